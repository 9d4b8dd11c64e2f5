package ts.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import ts.R
import ts.tools.Preferences

/**
 * Edits the reminder thresholds MainActivity checks at start; 0 (or an empty field) turns one off.
 */
class SettingsActivity : AppCompatActivity(R.layout.activity_settings) {

    /**
     * Each field id with the Int preference it shows and saves.
     */
    private val fields = listOf(
        R.id.days_from_last_sync to Preferences::daysFromLastSyncToNotify,
        R.id.elements_to_sync to Preferences::numberElementsToSyncToNotify,
        R.id.days_before_end_month to Preferences::daysBeforeEndMonth,
        R.id.days_after_end_month to Preferences::daysAfterEndMonth
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the stored value as text, so a turned-off threshold reads 0.
        fields.forEach { (id, pref) -> findViewById<EditText>(id).setText(pref.get().toString()) }
    }

    // Leaving the screen saves, so the save action only has to close it.
    override fun onPause() {
        super.onPause()
        // Empty, non-numeric or out-of-Int text saves 0, e.g. "abc" or "3000000000".
        fields.forEach { (id, pref) -> pref.set(findViewById<EditText>(id).text.toString().toIntOrNull() ?: 0) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            // finish leads to onPause, which does the saving.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
