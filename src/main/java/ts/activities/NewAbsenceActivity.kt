/*
 * Hosts a NewAbsenceFragment for the date and item id given in the intent, and lays picker, notes
 * and duration inputs over it on request. Each full-screen input is added over the hidden form on
 * the back stack; its result callback writes the value into the form and then calls onBackPressed
 * to pop back to it. The save menu appears only when the date's Day exists and is editable.
 * Creating the absence counts one more element to sync, returns RESULT_OK and closes the activity.
 */
package ts.activities

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import java.time.LocalDate
import ts.R
import ts.databinding.ActivityNewElementBinding
import ts.fragments.NewAbsenceFragment
import ts.fragments.NotesFragment
import ts.fragments.SimplePickerFragment
import ts.fragments.dialogs.TimePickerDialogFragment
import ts.models.Day
import ts.tools.Preferences
import ts.utils.PickerType

class NewAbsenceActivity : BaseActivity<ActivityNewElementBinding>(ActivityNewElementBinding::class.java, R.layout.activity_new_element),
        CommonsInterface {

    private lateinit var fragment: NewAbsenceFragment
    private var timePicker: TimePickerDialogFragment? = null
    /**
     * Defaults to today and is replaced in onCreate when the intent carries a LocalDate under
     * "DATE"; onCreateOptionsMenu reads it.
     */
    private var date: LocalDate = LocalDate.now()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The safe cast means a missing extra, or one of another type, keeps today's date.
        date = intent.getSerializableExtra("DATE") as? LocalDate ?: date

        // A missing "ITEM_ID" extra gives 0.
        fragment = NewAbsenceFragment.newInstance(date, intent.getLongExtra("ITEM_ID", 0))
        // Added without a back stack entry, so back from the form itself leaves the activity.
        supportFragmentManager.beginTransaction().add(R.id.frame, fragment).commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The title is reset after a picker or notes screen is popped, since the form is shown
        // again.
        title = getString(R.string.detail_tab_absence)
        hideKeyboard(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val day = Day.byDate(date)
        // isEditable is compared with true, so a null value counts as not editable and no save
        // item is shown.
        if (day != null && day.isEditable == true) {
            menuInflater.inflate(R.menu.menu_save, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The client, business area and task type arguments are not used; the picker always gets nulls
     * for them.
     */
    override fun selectItem(clientId: String?, businessArea: String?, taskType: String?, type: PickerType, currentId: Long?) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.in_anim, R.anim.out_anim, R.anim.in_anim_pop, R.anim.out_anim_pop)
        ft.hide(fragment)
        ft.add(R.id.frame, SimplePickerFragment.newInstance(null, null, null, type, currentId, true, false))
        // The back stack entry lets a later pop remove the picker and show the hidden form again
        // with the pop animations.
        ft.addToBackStack("main")
        ft.commit()
    }

    override fun onItemSelected(type: PickerType, itemId: Long?) {
        fragment.setAbsenceId(itemId)
        // Pops the picker so the updated form is visible again.
        onBackPressed()
    }

    override fun selectDuration() {
        timePicker = TimePickerDialogFragment()
        timePicker!!.show(supportFragmentManager, "")
    }

    override fun onDurationSelected(hourOfDay: Int, minute: Int) {
        fragment.setDuration(hourOfDay, minute)
        // Safe call, so a duration result with no dialog created does nothing here.
        timePicker?.dismiss()
    }

    override fun selectNotes(text: String?) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.in_anim, R.anim.out_anim, R.anim.in_anim_pop, R.anim.out_anim_pop)
        ft.hide(fragment)
        ft.add(R.id.frame, NotesFragment.newInstance(text))
        ft.addToBackStack("main")
        ft.commit()
    }

    override fun onNotesCreated(notes: String?) {
        fragment.setNotes(notes)
        onBackPressed()
    }

    override fun onAbsenceCreated() {
        // The counter is raised before finish, so the count already includes this absence when the
        // result reaches the caller.
        Preferences.numberElementsToSync++
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Left empty because the absence form has no customer, task, expense or image input.
     */
    override fun onCustomerSelected(customerId: Long?) {}
    override fun selectCustomer(currentId: Long?) {}
    override fun onTaskCreated() {}
    override fun onExpenseCreated() {}
    override fun showImage(path: String?, iv: ImageView) {}
}
