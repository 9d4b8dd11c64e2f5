/*
 * Hosts the task form and every screen it opens. Each picker (customer, contract, simple list,
 * notes) is added over the hidden form with a back-stack entry. Its choice goes back to the form
 * through a setter, then onBackPressed pops the picker to show the form again. The duration comes
 * from a dialog instead, which is dismissed once a time is picked. A saved task finishes the
 * activity with RESULT_OK.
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
import ts.fragments.AllContractsFragment
import ts.fragments.ContractsTabContainerFragment
import ts.fragments.CustomerPickerFragment
import ts.fragments.NewTaskFragment
import ts.fragments.NotesFragment
import ts.fragments.SimplePickerFragment
import ts.fragments.dialogs.TimePickerDialogFragment
import ts.models.Day
import ts.tools.Preferences
import ts.utils.PickerType

class NewTaskActivity : BaseActivity<ActivityNewElementBinding>(ActivityNewElementBinding::class.java, R.layout.activity_new_element),
        CommonsInterface {

    private lateinit var fragment: NewTaskFragment
    /**
     * Kept so that onDurationSelected can dismiss the dialog it opened; null until the first
     * selectDuration.
     */
    private var timePicker: TimePickerDialogFragment? = null
    private var date: LocalDate = LocalDate.now()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        date = intent.getSerializableExtra("DATE") as? LocalDate ?: date

        // A missing "ITEM_ID" arrives as 0, which the fragment takes as a new task.
        fragment = NewTaskFragment.newInstance(date, intent.getLongExtra("ITEM_ID", 0))
        supportFragmentManager.beginTransaction().add(R.id.frame, fragment).commit()
    }

    /**
     * Every picker returns through here: super pops the picker's back-stack entry, which shows the
     * hidden form again, and with an empty back stack it finishes the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        title = getString(R.string.detail_tab_task)
        hideKeyboard(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val day = Day.byDate(date)
        // isEditable is nullable, so null counts as not editable and, like a null Day, leaves the
        // save action out; the menu is still reported as shown.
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

    override fun selectCustomer(currentId: Long?) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.in_anim, R.anim.out_anim, R.anim.in_anim_pop, R.anim.out_anim_pop)
        // hide, rather than replace, keeps the form and whatever was typed into it alive beneath
        // the picker.
        ft.hide(fragment)
        ft.add(R.id.frame, CustomerPickerFragment.newInstance(currentId))
        ft.addToBackStack("main")
        ft.commit()
    }

    override fun onCustomerSelected(customerId: Long?) {
        // The fragment preselects a lone contract and task itself.
        fragment.setCustomerId(customerId)
        onBackPressed()
    }

    override fun selectItem(clientId: String?, businessArea: String?, taskType: String?, type: PickerType, currentId: Long?) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.in_anim, R.anim.out_anim, R.anim.in_anim_pop, R.anim.out_anim_pop)
        ft.hide(fragment)
        // Without a customer the contract picker lists every contract; with one it has the
        // customer's contracts and all contracts as tabs.
        val frag = if (type == PickerType.CONTRACTS)
            if (clientId == null)
                // A missing current contract is passed as -1.
                AllContractsFragment.newInstance(currentId ?: -1)
            else
                ContractsTabContainerFragment.newInstance(clientId, businessArea, taskType, currentId, true)
        else
            SimplePickerFragment.newInstance(clientId, businessArea, taskType, type, currentId, true, false)
        ft.add(R.id.frame, frag)
        ft.addToBackStack("main")
        ft.commit()
    }

    /**
     * The picker type goes along so the form can tell which selection itemId belongs to.
     */
    override fun onItemSelected(type: PickerType, itemId: Long?) {
        fragment.setItemId(type, itemId)
        onBackPressed()
    }

    override fun selectDuration() {
        timePicker = TimePickerDialogFragment()
        timePicker!!.show(supportFragmentManager, "")
    }

    override fun onDurationSelected(hourOfDay: Int, minute: Int) {
        fragment.setDuration(hourOfDay, minute)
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

    override fun onTaskCreated() {
        // One more record waits to be synced; RESULT_OK lets a caller such as the detail screen
        // reload its lists.
        Preferences.numberElementsToSync++
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * These CommonsInterface callbacks do nothing on the task screen.
     */
    override fun onAbsenceCreated() {}
    override fun onExpenseCreated() {}
    override fun showImage(path: String?, iv: ImageView) {}
}
