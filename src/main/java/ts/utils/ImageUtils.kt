/*
 * Decodes a picture from a file or a content URI and reads its EXIF orientation. When that
 * orientation is non-zero, it returns a rotated copy.
 */
package ts.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File

/**
 * Decodes a picture and turns it upright as its EXIF orientation says.
 */
object ImageUtils {

    fun checkRotation(context: Context, file: File): Bitmap? =
        rotate(BitmapFactory.decodeFile(file.path), ExifInterface(file.path))

    fun checkRotation(context: Context, uri: Uri): Bitmap? {
        // The URI is opened twice because decoding consumes the stream and ExifInterface must read
        // from its start. A null stream gives null.
        val bmp = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        val exif = context.contentResolver.openInputStream(uri)?.use { ExifInterface(it) }
        return rotate(bmp, exif)
    }

    private fun rotate(bmp: Bitmap?, exif: ExifInterface?): Bitmap? {
        val degrees = exif?.rotationDegrees ?: 0
        // With no EXIF object or 0 degrees, the decoded bitmap is returned as is; a failed decode
        // gives null.
        if (bmp == null || degrees == 0) return bmp
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    }
}
