/*
 * Defines the Room row for one download, plus the converters that store its file fields as JSON
 * text columns and read them back. Room applies Converters to images, cover and video, since
 * DownInfoBean and lists of it have no column type of their own.
 */
package com.cyrino.repostvideos.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.cyrino.repostvideos.bean.DownInfoBean
import org.json.JSONArray
import org.json.JSONObject

/** A download: its images, or its video and cover, with the progress reached. */
@Entity
@TypeConverters(DownInfo.Converters::class)
class DownInfo {
    /**
     * An id of 0 tells Room to assign a new one on insert; the DAO's insert returns that id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var downTag: String? = null
    var downUrl: String? = null
    var text: String? = null
    var quality: String? = null
    /**
     * Is 0 in a new row; DownloadUtils writes 0..100 here, or -1 on failure.
     */
    var progress: Int = 0
    var images: List<DownInfoBean>? = null
    var cover: DownInfoBean? = null
    var video: DownInfoBean? = null

    /** Keeps the files as JSON: {"url", "fileUrl"} each. */
    class Converters {
        @TypeConverter
        fun fromBean(bean: DownInfoBean?) = bean?.let { toJson(it).toString() }

        @TypeConverter
        fun toBean(json: String?) = json?.let { fromJson(JSONObject(it)) }

        @TypeConverter
        fun fromList(list: List<DownInfoBean>?) = list?.let { JSONArray(it.map(::toJson)).toString() }

        /**
         * Rebuilds the list in stored order: [{"url":"u","fileUrl":"f"}] gives one DownInfoBean(u,
         * f). An entry missing either key makes getString throw a JSONException.
         */
        @TypeConverter
        fun toList(json: String?) = json?.let { JSONArray(it) }?.let { array ->
            List(array.length()) { fromJson(array.getJSONObject(it)) }
        }

        private fun toJson(bean: DownInfoBean) = JSONObject().put("url", bean.url).put("fileUrl", bean.fileUrl)

        private fun fromJson(json: JSONObject) = DownInfoBean(json.getString("url"), json.getString("fileUrl"))
    }
}
