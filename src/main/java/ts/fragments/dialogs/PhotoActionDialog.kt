/*
 * Lets the user take a photo with the camera or pick one from the gallery, then re-encodes the
 * image, with its rotation checked, as a JPEG into a new file, adds that file to the media store
 * and passes its path to the host activity. capturePhoto first creates the target file through
 * createImageFile, which records its path in mCurrentPhotoPath, and starts the camera writing to a
 * FileProvider URI for that file. Picking starts a gallery intent whose result carries a content
 * URI instead. onActivityResult tells the two results apart by request code, and the host hears of
 * a photo only if it implements NewExpenseInterface.
 */
package ts.fragments.dialogs

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import ts.R
import ts.activities.NewExpenseInterface
import ts.utils.FileUtils
import ts.utils.ImageUtils

class PhotoActionDialog: DialogFragment(R.layout.dialog_photo_action) {

    companion object {

        /**
         * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
         */
        private const val REQUEST_GALLERY_PHOTO: Int = 1
        private const val REQUEST_TAKE_PHOTO: Int = 2
    }

    /**
     * Holds the camera's target path between capturePhoto and the camera result; after a gallery
     * pick it holds the written copy's path.
     */
    private var mCurrentPhotoPath: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.take_photo).setOnClickListener {
            capturePhoto()
        }
        view.findViewById<TextView>(R.id.choose_photo).setOnClickListener {
            choosePhoto()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    private fun capturePhoto() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The capture starts only if some activity can handle the intent; otherwise the click does
        // nothing.
        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // When file creation fails, photoFile stays null and the camera is not started.
                Log.i("PHOTO_EXCEPTION", ex.message!!)
            }

            if (photoFile != null) {
                // The authority is the package name plus ".ts.tools.provider"; FileProvider throws
                // if no provider is declared with that authority.
                val photoURI = FileProvider.getUriForFile(requireContext(),
                        activity?.applicationContext?.packageName + ".ts.tools.provider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // after taking a photo
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // A second new file receives the compressed copy, while the camera's file is only the
            // source.
            val newFile = FileUtils.newFile
            try {

                // mCurrentPhotoPath was set by createImageFile before the camera started, so it
                // points at the captured picture; it is read first, as a capture within the same
                // second has newFile's name.
                val bmp = ImageUtils.checkRotation(requireContext(), File(mCurrentPhotoPath!!))
                // compress the photo
                FileOutputStream(newFile).use {
                    // Quality 100 keeps full JPEG quality; a null bitmap or a failed compress
                    // throws, so the catch below skips both the media store insert and the
                    // listener.
                    if (bmp?.compress(Bitmap.CompressFormat.JPEG, 100, it) != true) throw IOException("photo not written")
                    it.run {
                        flush()
                    }
                }

                // save the new file in the phone memory
                MediaStore.Images.Media.insertImage(activity?.contentResolver, newFile.absolutePath, newFile.name, newFile.name)

                // warn the listener if any, only of a written photo
                (activity as? NewExpenseInterface)?.onPhotoSelected(newFile.absolutePath)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } else if (requestCode == REQUEST_GALLERY_PHOTO && resultCode == RESULT_OK) {
            // A result without data is ignored, and if the host does not implement
            // NewExpenseInterface no file is written at all.
            if (data != null) {
                (activity as? NewExpenseInterface)?.let {
                    try {
                        val newFile = FileUtils.newFile
                        val imageUri = data.data
                        // A missing data URI gives a null bitmap, so nothing is written to the new
                        // file and the listener is not told.
                        val bmp = imageUri?.let { ImageUtils.checkRotation(requireContext(), it) }
                        try {
                            FileOutputStream(newFile).use {
                                // Same rule as for the camera: nothing is inserted or reported
                                // unless compress succeeds.
                                if (bmp?.compress(Bitmap.CompressFormat.JPEG, 100, it) != true) throw IOException("photo not written")
                                it.run {
                                    flush()
                                }
                            }

                            MediaStore.Images.Media.insertImage(activity?.contentResolver, newFile.absolutePath, newFile.name, newFile.name)
                            // The listener is told of the new file only once it is written
                            mCurrentPhotoPath = newFile.absolutePath
                            it.onPhotoSelected(mCurrentPhotoPath!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The returned file and mCurrentPhotoPath refer to the same new file, which the camera
        // result reads back.
        val newFile = FileUtils.newFile
        mCurrentPhotoPath = newFile.absolutePath
        return newFile
    }

    private fun choosePhoto() {
        // Asks for an image from external media; the chosen item's URI comes back as the result's
        // data.
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(photoPickerIntent, REQUEST_GALLERY_PHOTO)
    }
}
