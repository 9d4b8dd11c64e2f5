/*
 * Serves as a Picasso load target that writes the loaded bitmap to the given file as a JPEG at
 * quality 100. The failure and prepare callbacks do nothing here. Subclasses can override them to
 * react, since the class is open.
 */
package ts.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

open class DownloadTarget(val file: File) : Target {


    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        saveBitmapToFile(bitmap, file)
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        //to override
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        //to override
    }

    /**
     * FileOutputStream replaces any existing file, and use closes the stream even if compress
     * throws. Errors are only printed, so a failed write leaves the caller unaware.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, outFile: File) {
        try {
            FileOutputStream(outFile)
                .use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
