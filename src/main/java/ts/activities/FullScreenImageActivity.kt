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
        // The expense form passes the photo's stored file name (UserExpense.localImagePath).
        FileUtils.getPrivateFile(intent.getStringExtra(KEY_IMAGE_URL))?.let {
            // A null file leaves the view empty. Picasso loads the image off the main thread and
            // then sets it.
            Picasso.get().load(it).into(findViewById<ImageView>(R.id.image))
        }
    }
}
