package ts.activities

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import ts.KEY_IMAGE_URL
import ts.R
import ts.utils.FileUtils

/**
 * Shows an expense photo full screen; the image view shares its transition name with the form's.
 */
class FullScreenImageActivity : AppCompatActivity(R.layout.activity_full_screen_image) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = findViewById<ImageView>(R.id.image)
        // The form passes a stored file name; anything not found as a file is loaded as a URL.
        val path = intent.getStringExtra(KEY_IMAGE_URL)
        val file = FileUtils.getPrivateFile(path)
        if (file?.exists() == true) Picasso.get().load(file).into(image) else Picasso.get().load(path).into(image)
    }
}
