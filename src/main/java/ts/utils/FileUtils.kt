/*
 * Resolves and names the app's image files. A lazily created "Otto" folder sits under the external
 * pictures directory, new captures get timestamped .jpg names, and lookups check internal private
 * storage before falling back to that folder. Every path built on the folder goes through the
 * appDirectory getter, so the folder is created on first use.
 */
package ts.utils

import android.os.Environment

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Locale

import ts.App

object FileUtils {
    /**
     * Cached after first creation and never reset, so a folder removed later is not recreated by
     * the getter.
     */
    private var ottoDir: File? = null

    val appDirectory: File?
        get() {
            if (ottoDir == null) {
                val picturesDir = App.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                ottoDir = File(picturesDir, "Otto")
                if (!ottoDir!!.exists()) {
                    ottoDir!!.mkdir()
                }
            }
            return ottoDir
        }

    val newFileName: String
        get() {
            val currentDateTime = LocalDateTime.now()
            // Names have one-second resolution, so two calls within the same second give the same
            // name; a capture at 14:05:09 yields otto_yyyyMMdd_140509_.jpg with that day's digits.
            val formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss", Locale.getDefault())
            return "otto_" + currentDateTime.format(formatter) + "_.jpg"
        }

    val privateFiles: List<File>?
        get() {
            // Gives null when the internal files dir is not a directory, and an empty list when it
            // holds no matching files.
            if (App.instance.filesDir.isDirectory) {
                val files = ArrayList<File>()

                for (item in App.instance.filesDir.listFiles() ?: emptyArray()) {
                    // Only top-level entries count; the text after the last dot must be exactly
                    // jpg (case-sensitive), and a name without a dot is treated as its own
                    // extension.
                    val nameParts =
                        item.name.split(".")
                            .toTypedArray()
                    val ext =
                        nameParts[nameParts.size - 1]
                    if (ext == "jpg")
                        files.add(item)
                }
                return files
            }
            return null
        }


    fun deleteFile(fileName: String?): Boolean {
        if (fileName != null) {
            val privateFile = getPrivateFile(fileName)
            // False when delete fails, including when the fallback path from getPrivateFile points
            // at a file that does not exist.
            return privateFile?.delete() ?: false
        }
        return false
    }

    fun getPrivateFile(fileInput: String?): File? {
        val privateFile = App.instance.getFileStreamPath(fileInput)
        // Internal storage wins; the app-folder fallback is returned whether or not it exists, so
        // callers must check exists() themselves.
        return if (privateFile != null && privateFile.exists()) privateFile else getFile(fileInput)
    }

    val newFile: File
        get() {
            return File(appDirectory, newFileName)
        }


    fun haveFile(fileName: String?): Boolean {
        return if (fileName != null) {
           return File(appDirectory, fileName).exists()
        } else false
    }

    fun getFile(fileName: String?): File? {
        return if (fileName != null) {
            return File(appDirectory, fileName)
        } else null
    }
}
