// Stand-in for the Share2 library: shares a file or text through the system chooser.
package gdut.bsx.share2

import android.app.Activity
import android.content.Intent
import android.net.Uri

class Share2 private constructor(private val builder: Builder) {
    fun shareBySystem() {
        val send = Intent(Intent.ACTION_SEND).setType(builder.contentType)
        builder.fileUri?.let {
            send.putExtra(Intent.EXTRA_STREAM, it).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        builder.text?.let { send.putExtra(Intent.EXTRA_TEXT, it) }
        builder.activity.startActivity(Intent.createChooser(send, builder.title))
    }

    class Builder(val activity: Activity) {
        var contentType = "*/*"
        var fileUri: Uri? = null
        var text: String? = null
        var title: String? = null

        fun setContentType(contentType: String) = apply { this.contentType = contentType }
        fun setShareFileUri(uri: Uri) = apply { fileUri = uri }
        fun setTextContent(text: String) = apply { this.text = text }
        fun setTitle(title: String) = apply { this.title = title }
        fun build() = Share2(this)
    }
}
