/*
 * Shows an about screen with a fixed version string, plus the current user and base URL read from
 * Preferences. The company row is hidden when no company is stored, and the home action acts as
 * back.
 */
package ts.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import ts.R
import ts.databinding.ActivityAboutBinding
import ts.tools.Preferences

class AboutActivity : BaseActivity<ActivityAboutBinding>(ActivityAboutBinding::class.java, R.layout.activity_about) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // The version text is a literal; it is not read from the installed package.
        ui.version.text = "1.77"
        ui.email.text = Preferences.currentUser
        ui.url.text = Preferences.baseUrl

        if (!Preferences.company.isNullOrEmpty()) {
            ui.company.text = Preferences.company
        } else {
            // GONE removes the whole row from the layout instead of showing an empty value.
            ui.rowCompany.visibility = View.GONE
        }
    }

    /**
     * Manage click on back navigation button
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow closes the screen like back rather than opening a parent activity.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
