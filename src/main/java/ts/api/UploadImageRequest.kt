/*
 * Builds the POST body for uploading an expense image: it finds the local file, decodes it to a
 * bitmap, re-encodes it as JPEG and wraps the Base64 text with the original path in a JSON object.
 */
package ts.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.Serializable

import ts.gson
import ts.utils.FileUtils

class UploadImageRequest(private val fileUrl: String): BaseRequest() {
    override val url: String = Urls.uploadUserExpenseImage!!
    override val method: String = "POST"
    override val responseType: Class<*> = UploadImageResponse::class.java
    /**
     * The getter runs on each read, so every access decodes and compresses the file again.
     */
    override val body: String
        get() {
        val options = BitmapFactory.Options()
        var file = FileUtils.getPrivateFile(fileUrl)
        // The fallback is tried only when a private file object exists but is absent on disk.
        if(file != null && file.exists().not()) {
            file = FileUtils.getFile(fileUrl)
        }
        val bm = BitmapFactory.decodeFile(file?.absolutePath, options)
        ByteArrayOutputStream().use {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, it)
            // Base64.DEFAULT inserts line breaks into the encoded image text.
            return gson.toJson(UploadImageRequestModel(
                    Base64.encode(it.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8),
                    fileUrl))
        }
    }

    private inner class UploadImageRequestModel(var image: String,
                                                var localImagePath: String) : Serializable
}
