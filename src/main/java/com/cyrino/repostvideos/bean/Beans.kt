package com.cyrino.repostvideos.bean

/** A parsed post: retCode 200 with succ set means data holds what can be downloaded. */
data class VideoInfoBean(val retCode: Int, val succ: Boolean, val data: VideoInfoData)

data class VideoInfoData(
    val text: String?,
    val cover: String?,
    val video: String?,
    val videos: List<String>?,
    val imgs: List<String>?,
    val formats: MutableList<VideoInfoFormat>?,
    val duration: String?,
    var downTag: String? = null
)

/** One quality of a video; progress -1 shows its download control, 100 its open control. */
data class VideoInfoFormat(
    val quality: String?,
    val vsize: Int?,
    val video: String?,
    var progress: Int = -1,
    var downTag: String? = null
)

/** A file to download: its web address and the local path it is saved to. */
data class DownInfoBean(val url: String, val fileUrl: String)

/** Download progress of the item with this downTag: 0..100, -1 on failure. */
data class BusProgressBean(val downTag: String, val progress: Int)
