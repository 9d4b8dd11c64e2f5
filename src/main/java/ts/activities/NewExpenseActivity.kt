/*
 * Hosts a NewExpenseFragment for the date, item id, customer and contract given in the intent, and
 * lays customer, contract, item, amount, distance and notes inputs over it. Each input is added
 * over the hidden form on the back stack; its result callback writes into the form and calls
 * onBackPressed to return. Storage permission is requested at start, and camera permission after
 * that answer or whenever a photo is chosen. The save menu shows only for an editable day and an
 * expense that is new or may be edited; creating the expense counts one more element to sync,
 * returns RESULT_OK and finishes.
 */
package ts.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import java.time.LocalDate
import ts.CAMERA_PERMISSION_REQUEST
import ts.R
import ts.WRITE_PERMISSION_REQUEST
import ts.databinding.ActivityNewElementBinding
import ts.fragments.AllContractsFragment
import ts.fragments.ContractsTabContainerFragment
import ts.fragments.CustomerPickerFragment
import ts.fragments.ExpenseNumberFragment
import ts.fragments.NewExpenseFragment
import ts.fragments.NotesFragment
import ts.fragments.SimplePickerFragment
import ts.fragments.dialogs.PhotoActionDialog
import ts.models.Contract
import ts.models.Customer
import ts.models.Day
import ts.models.users.UserExpense
import ts.tools.Preferences
import ts.utils.PickerType

class NewExpenseActivity : BaseActivity<ActivityNewElementBinding>(ActivityNewElementBinding::class.java, R.layout.activity_new_element),
        NewExpenseInterface, CommonsInterface {

    private lateinit var fragment: NewExpenseFragment
    private var photoActionDialog: PhotoActionDialog? = null
    /**
     * Loaded from the intent's item id in onCreate and read only by onCreateOptionsMenu to decide
     * whether saving is offered.
     */
    private var userExpense: UserExpense? = null
    private var date: LocalDate = LocalDate.now()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate because window features must be requested before content
        // is set; it allows the shared-element transition used by showImage.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing "ITEM_ID" extra gives 0; the same id feeds both the fragment and the
        // UserExpense lookup.
        val itemId = intent.getLongExtra("ITEM_ID", 0)
        val customer = intent.getStringExtra("CUSTOMER")
        val contract = intent.getStringExtra("CONTRACT")
        date = intent.getSerializableExtra("DATE") as? LocalDate ?: date
        fragment = NewExpenseFragment.newInstance(date, itemId, customer, contract)
        supportFragmentManager.beginTransaction().add(R.id.frame, fragment).commit()

        userExpense = UserExpense.byId(itemId)

        // Asks for storage access up front; camera access is requested only after that answer
        // (WRITE_PERMISSION_REQUEST) or when a photo is chosen.
        checkWritePermissions()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        title = getString(R.string.detail_tab_expense)
        hideKeyboard(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request codes other than the storage one, including the camera one, are ignored here.
        when (requestCode) {
            // After the storage answer, granted or not, the camera is requested next; a denial of
            // either is not asked again here (the camera is asked again when a photo is chosen).
            WRITE_PERMISSION_REQUEST -> {
                checkCameraPermission()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val day = Day.byDate(date)
        if (day != null && day.isEditable == true) {
            // A null userExpense is treated as a new expense, so save is offered whenever the day
            // itself is editable.
            if (userExpense == null || userExpense!!.canEdit()) {
                menuInflater.inflate(R.menu.menu_save, menu)
            }
        }
        return true
    }

    private fun checkWritePermissions() {
        // When storage is already granted no permission result arrives, so the camera is not asked
        // for at start and is asked only from selectPhoto.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    WRITE_PERMISSION_REQUEST)
        }
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                    CAMERA_PERMISSION_REQUEST)
        }
    }

    override fun selectCustomer(currentId: Long?) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.in_anim, R.anim.out_anim, R.anim.in_anim_pop, R.anim.out_anim_pop)
        ft.hide(fragment)
        ft.add(R.id.frame, CustomerPickerFragment.newInstance(currentId))
        ft.addToBackStack("main")
        ft.commit()
    }

    override fun onCustomerSelected(customerId: Long?) {
        fragment.setCustomerId(customerId)
        // A customer that is not found gives a null serverId passed to the contract lookup.
        val customer = Customer.byId(customerId)
        val contracts: List<Contract> = Contract.byCustomerId(customer?.serverId)
        // Auto-selects the contract only when the customer has exactly one, e.g. a customer with
        // one contract fills CONTRACTS with its id; zero or several leave the contract as it was.
        if (contracts.size == 1) {
            fragment.setItemId(PickerType.CONTRACTS, contracts.first().id)
        }
        onBackPressed()
    }

    override fun selectAmount(isDistance: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.in_anim, R.anim.out_anim, R.anim.in_anim_pop, R.anim.out_anim_pop)
        ft.hide(fragment)
        // Prefills the number screen with the form's current distance or amount, depending on
        // isDistance.
        ft.add(R.id.frame, ExpenseNumberFragment.newInstance(if (isDistance) fragment.distance else fragment.amount, isDistance))
        ft.addToBackStack("main")
        ft.commit()
    }

    override fun onAmountSelected(amount: Float) {
        fragment.amount = amount
        onBackPressed()
    }

    override fun onDistanceSelected(distance: Float) {
        fragment.distance = distance
        onBackPressed()
    }

    override fun selectPhoto() {
        // The permission request is asynchronous, so the photo dialog is shown at once whatever
        // the answer.
        checkCameraPermission()
        photoActionDialog = PhotoActionDialog()
        photoActionDialog!!.show(supportFragmentManager, "dialog")
    }

    override fun onPhotoSelected(path: String?) {
        fragment.setPhoto(path)
        photoActionDialog?.dismiss()
    }

    override fun showImage(path: String?, iv: ImageView) {
        // Opens the image path full screen under "IMAGE_URL", animating from the tapped ImageView
        // as the shared element.
        startActivity(Intent(this, FullScreenImageActivity::class.java)
            .putExtra("IMAGE_URL", path), ActivityOptionsCompat.makeSceneTransitionAnimation(this, iv,
                getString(R.string.fragment_image_trans)
            ).toBundle())
    }

    override fun selectItem(clientId: String?, businessArea: String?, taskType: String?, type: PickerType, currentId: Long?) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.in_anim, R.anim.out_anim, R.anim.in_anim_pop, R.anim.out_anim_pop)
        ft.hide(fragment)
        // Extra info is editable only for the expense type and contract pickers.
        val editableInfos = type == PickerType.EXPENSE_TYPE || type == PickerType.CONTRACTS
        // Contracts with no client open AllContractsFragment with -1, contracts with a client open
        // the tabbed contract picker, and every other type opens SimplePickerFragment with the
        // same filters.
        val frag = if (type == PickerType.CONTRACTS)
            if (clientId==null)
                AllContractsFragment.newInstance(-1)
            else
                ContractsTabContainerFragment.newInstance(clientId, businessArea, taskType, currentId, editableInfos)
        else
            SimplePickerFragment.newInstance(clientId, businessArea, taskType, type, currentId, editableInfos, false)
        ft.add(R.id.frame, frag)
        ft.addToBackStack("main")
        ft.commit()
    }

    override fun onItemSelected(type: PickerType, itemId: Long?) {
        // The picker type tells the form which field receives the chosen id.
        fragment.setItemId(type, itemId)
        onBackPressed()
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

    override fun onExpenseCreated() {
        // The counter is raised before finish, so the count already includes this expense when the
        // result reaches the caller.
        Preferences.numberElementsToSync++
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Left empty because the expense form has no duration, absence or task input.
     */
    override fun selectDuration() {}
    override fun onDurationSelected(hourOfDay: Int, minute: Int) {}
    override fun onAbsenceCreated() {}
    override fun onTaskCreated() {}
}
