package ts.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.activeandroid.Model
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.squareup.picasso.Picasso

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import ts.App
import ts.R
import ts.toTSDate
import ts.toTSString
import ts.activities.CommonsInterface
import ts.activities.NewExpenseInterface
import ts.databinding.FragmentNewExpenseBinding
import ts.models.Contract
import ts.models.Customer
import ts.models.Day
import ts.models.Environment
import ts.models.Expense
import ts.models.Note
import ts.models.PaymentMethod
import ts.models.Vehicle
import ts.models.users.UserExpense
import ts.utils.DayUtils
import ts.utils.FileUtils
import ts.utils.PickerType

class NewExpenseFragment : BaseFragment<FragmentNewExpenseBinding>(
    FragmentNewExpenseBinding::class.java, R.layout.fragment_new_expense
) {
    var amount = 0f
        set(value) {
            field = value
            setAmountText(amount, Environment.currency)
        }
    private var billToCustomer = false
    private var contract: Contract? = null
    private var contractId: String? = null
    private var customer: Customer? = null
    private var customerId: String? = null
    var distance = 0f
        set(value) {
            field = value
            setDistanceText(distance, Environment.distanceUnit)
            // Only a distance expense takes its amount from the distance
            if (expense?.isDistance != true) return
            ui.amount.isEnabled = vehicle != null
            var amount = distance * Environment.costPerKm
            if (vehicle?.distanceCost != null && vehicle!!.distanceCost!!.toFloat() != 0f) {
                amount = distance * (vehicle?.distanceCost?.toFloat() ?: 0f)
            }
            this.amount = amount
        }
    private var expense: Expense? = null
    private var date = LocalDate.now()
    private var itemId: Long? = null
    private var notes: String? = null
    private var path: String? = null
    private var paymentMethod: PaymentMethod? = null
    private var userExpense: UserExpense? = null
    private var vehicle: Vehicle? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        date = getArguments()?.getSerializable("DATE") as? LocalDate ?: date
        itemId = getArguments()?.getLong("ITEM_ID")
        customerId = getArguments()?.getString("CUSTOMER")
        contractId = getArguments()?.getString("CONTRACT")
        val day = Day.byDate(date)
        val canUpdate = day?.isEditable ?: false
        ui.paymentMethod.setVisibility(if (Environment.usePaymentMethod) View.VISIBLE else View.GONE)
        setAmountText(amount, Environment.currency)
        setDistanceText(distance, Environment.distanceUnit)
        if (itemId == null || itemId == 0L) {
            if (customerId == null || contractId == null) {
                if (Customer.all().size == 1) {
                    setCustomerId(Customer.all().first().id)
                    if (Contract.byCustomerId(customer?.serverId).size == 1) {
                        setItemId(PickerType.CONTRACTS, Contract.byCustomerId(customer?.serverId).first().id)
                    }
                }
                if (PaymentMethod.notDeleted().size == 1) {
                    setItemId(PickerType.PAYMENT_METHOD, PaymentMethod.notDeleted().first().id)
                }
                if (Expense.all().size == 1) {
                    setItemId(PickerType.EXPENSE_TYPE, Expense.all().first().id)
                }
            } else {
                setFieldsFromTask(customerId, contractId)
            }
        } else {
            setFieldsWithUserExpense(itemId!!)
        }
        if (canUpdate && contract?.canEdit() != false) {
            ui.image.setOnClickListener {
                if (userExpense != null && !path.isNullOrEmpty()) {
                    (context as? CommonsInterface)?.showImage(path!!, ui.image) ?: return@setOnClickListener
                } else if (!path.isNullOrEmpty()) {
                    (context as? CommonsInterface)?.showImage(path!!, ui.image)
                }
            }
            ui.customer.setOnClickListener {
                (context as? NewExpenseInterface)?.selectCustomer(customer?.id)
            }
            ui.contract.setOnClickListener {
                (context as? CommonsInterface)?.selectItem(
                    customer?.serverId,
                    null,
                    null,
                    PickerType.CONTRACTS,
                    contract?.id
                )
            }
            ui.type.setOnClickListener {
                (context as? CommonsInterface)?.selectItem(
                    null,
                    null,
                    null,
                    PickerType.EXPENSE_TYPE,
                    expense?.id
                )
            }
            ui.vehicle.setOnClickListener {
                (context as? CommonsInterface)?.selectItem(
                    null,
                    null,
                    null,
                    PickerType.VEHICLES,
                    vehicle?.id
                )
            }
            ui.paymentMethod.setOnClickListener {
                (context as? CommonsInterface)?.selectItem(
                    null,
                    null,
                    null,
                    PickerType.PAYMENT_METHOD,
                    paymentMethod?.id
                )
            }
            ui.amount.setOnClickListener {
                (context as? NewExpenseInterface)?.selectAmount(false)
            }
            ui.distance.setOnClickListener {
                (context as? NewExpenseInterface)?.selectAmount(true)
            }
            ui.photo.setOnClickListener {
                (context as? NewExpenseInterface)?.selectPhoto()
            }
            ui.notes.setOnClickListener {
                (context as? CommonsInterface)?.selectNotes(notes)
            }
            ui.billToCustomer.setOnCheckedChange {
                billToCustomer = it
            }
            if (expense != null) {
                toggleRowClick(expense!!.isDistance)
            } else {
                ui.distance.isEnabled = false
                ui.amount.isEnabled = false
            }
        } else {
            ui.billToCustomer.setOnTouchListener(null)
            ui.billToCustomer.isEnabled = false
        }
        ui.date.text = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            if (customer == null || contract == null || expense == null || (!expense!!.isDistance && amount == 0f)) {
                Toast.makeText(context, R.string.insert_all_fields, Toast.LENGTH_SHORT).show()
                return true
            }
            if (!isExpenseNoteValid()) {
                Toast.makeText(context, R.string.expense_note_is_mandatory, Toast.LENGTH_SHORT).show()
                return true
            }
            if (!Environment.allowKm0) {
                if (expense!!.isDistance && distance == 0f) {
                    Toast.makeText(context, R.string.expense_distance_is_mandatory, Toast.LENGTH_SHORT).show()
                    return true
                }
            }
            if (userExpense == null) userExpense = UserExpense()
            userExpense?.let {
                it.date = date.toTSString()
                it.billToCustomer = billToCustomer
                it.distance = distance
                it.amount = amount
                it.notes = notes
                it.localImagePath = path?.let { path -> File(path).name } ?: ""
                it.expense = expense?.serverId
                it.contract = contract?.serverId
                it.customer = customer?.serverId
                it.vehicle = if (vehicle != null) vehicle?.myId else ""
                it.paymentMethod = if (paymentMethod != null) paymentMethod?.myId else ""
                it.needUpload = true
                if (Environment.useAutocomplete && !notes.isNullOrEmpty()) {
                    var note = Note.byText(notes)
                    if (note == null) {
                        note = Note()
                        note.text = notes
                        if (Note.all().size > (Environment.autocompleteSize - 1)) {
                            val toDelete = Note.useless(Note.all().size - (Environment.autocompleteSize - 1))
                            for (n in toDelete) n.delete()
                        }
                    } else {
                        note.lastUseTime = Date()
                    }
                    note.save()
                }
                it.save()
                if (!it.localImagePath.isNullOrEmpty()) scaleImage(it)
                DayUtils.updateDayData(it.date!!.toTSDate())
            } ?: return true
            (context as? CommonsInterface)?.onExpenseCreated()
            return true
        }
        return true
    }

    fun setFieldsFromTask(customerId: String?, contractId: String?) {
        customer = Customer.byServerId(customerId)
        contract = Contract.byServerId(contractId)
        ui.customer.text = customer?.title
        ui.contract.text = contract?.title
        ui.customer.setOnClickListener(null)
        ui.contract.setOnClickListener(null)
    }

    fun setCustomerId(customerId: Long?) {
        customer = customerId?.let { Model.load(Customer::class.java, it) }
        ui.customer.text = customer?.title
        distance = if (expense?.isDistance == true) customer?.kmDefault ?: 0f else 0f
        contract = null
        ui.contract.text = null
        ui.contract.isEnabled = true
    }

    fun setItemId(type: PickerType?, id: Long?) {
        when (type) {
            PickerType.CONTRACTS -> {
                if (id != null) {
                    contract = Model.load(Contract::class.java, id)
                    customer = Customer.byServerId(contract?.customer)
                    ui.customer.text = customer?.title
                    ui.contract.text = contract?.title
                } else {
                    contract = null
                    ui.contract.text = null
                }
            }
            PickerType.EXPENSE_TYPE -> {
                if (id != null) {
                    expense = Model.load(Expense::class.java, id)
                    ui.type.text = expense?.title
                    amount = 0f
                    setAmountText(amount, Environment.currency)
                    if (expense?.needVehicle == true) {
                        ui.vehicle.visibility = View.VISIBLE
                    } else {
                        vehicle = null
                        ui.vehicle.visibility = View.GONE
                        ui.vehicle.text = getString(R.string.hint_select_value)
                    }
                    // Set after the vehicle, so the amount takes the rate of the vehicle kept
                    distance = if (expense?.isDistance == true) customer?.kmDefault ?: 0f else 0f
                    toggleRowClick(expense?.isDistance == true)
                } else {
                    expense = null
                    ui.type.text = null
                    ui.vehicle.visibility = View.GONE
                }
            }
            PickerType.VEHICLES -> {
                if (id != null) {
                    vehicle = Model.load(Vehicle::class.java, id)
                    ui.vehicle.text = vehicle?.title
                } else {
                    vehicle = null
                    ui.vehicle.text = null
                }
                distance = distance
            }
            PickerType.PAYMENT_METHOD -> {
                if (id != null) {
                    paymentMethod = Model.load(PaymentMethod::class.java, id)
                    ui.paymentMethod.text = paymentMethod?.title
                } else {
                    paymentMethod = null
                    ui.paymentMethod.text = null
                }
            }
            else -> {}
        }
    }

    fun setNotes(notes: String?) {
        this.notes = notes
        ui.notes.text = notes
    }

    fun setPhoto(path: String?) {
        try {
            val f = File(path)
            Picasso.get().load(f).into(ui.image)
            this.path = f.name
        } catch (e: Exception) {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(e.localizedMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    private fun toggleRowClick(isDistance: Boolean) {
        ui.distance.isClickable = isDistance
        ui.distance.isEnabled = isDistance
        ui.distance.isEnabled = isDistance
        ui.rowPhoto.isClickable = !isDistance
        ui.rowPhoto.isEnabled = !isDistance
        ui.photo.isEnabled = !isDistance
        ui.amount.isClickable = !isDistance
        ui.amount.isEnabled = !isDistance
        ui.amount.isEnabled = !isDistance
    }

    private fun isExpenseNoteValid(): Boolean {
        return if (Environment.expenseNoteMandatory) {
            !notes.isNullOrEmpty()
        } else {
            true
        }
    }

    private fun setFieldsWithUserExpense(selectedId: Long) {
        userExpense = UserExpense.byId(selectedId)
        path = userExpense?.localImagePath
        expense = Expense.byServerId(userExpense?.expense)
        distance = userExpense?.distance ?: 0f
        customer = Customer.byServerId(userExpense?.customer)
        contract = Contract.byServerId(userExpense?.contract)
        amount = userExpense?.amount ?: 0f
        billToCustomer = userExpense?.billToCustomer ?: false
        notes = userExpense?.notes
        ui.type.text = expense?.title
        ui.customer.text = customer?.title
        ui.contract.text = contract?.title
        ui.contract.isEnabled = true
        setDistanceText(distance, Environment.distanceUnit)
        setAmountText(amount, Environment.currency)
        if (expense?.needVehicle == true) {
            ui.vehicle.visibility = View.VISIBLE
            if (!userExpense?.vehicle.isNullOrEmpty()) {
                vehicle = Vehicle.byId(userExpense?.vehicle)
                ui.vehicle.text = vehicle?.title
            }
        }
        if (!userExpense?.paymentMethod.isNullOrEmpty()) {
            paymentMethod = PaymentMethod.byId(userExpense?.paymentMethod)
            ui.paymentMethod.text = paymentMethod?.title
        }
        ui.billToCustomer.setChecked(billToCustomer)
        toggleRowClick(expense?.isDistance == true)
        if (!userExpense?.localImagePath.isNullOrEmpty()) {
            val f: File? = FileUtils.getPrivateFile(userExpense?.localImagePath!!)
            if (f != null) {
                Picasso.get().load(f).fetch()
                Picasso.get().load(f).fit().centerCrop().into(ui.image)
            }
        }
        ui.notes.text = notes
    }

    private fun setAmountText(amount: Float, currency: String?) {
        ui.amount.text = String.format(Locale.getDefault(), "%s%.02f", currency.orEmpty(), amount)
        ui.amount.visibility = if (expense?.isDistance == true) View.GONE else View.VISIBLE
    }

    private fun setDistanceText(distance: Float, distanceUnit: String?) {
        ui.distance.text = String.format(Locale.getDefault(), "%.02f%s", distance, distanceUnit.orEmpty())
    }

    // Downscales the stored photo so its longer side is at most 960px and points the expense at the
    // new file once it is written
    private fun scaleImage(userExpense: UserExpense): Job {
        return CoroutineScope(Dispatchers.IO + Job()).launch {
            val f: File? = FileUtils.getFile(userExpense.localImagePath)
            if (f?.exists() == true) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(f.absolutePath, options)
                val imageWidth = options.outWidth
                val imageHeight = options.outHeight
                val imageDimension = if (imageWidth > imageHeight) imageWidth else imageHeight
                val scale = (960f / imageDimension).coerceAtMost(1f)
                val bitmap = BitmapFactory.decodeFile(f.absolutePath)
                val scaledWidth = (imageWidth * scale).toInt()
                val scaledHeight = (imageHeight * scale).toInt()
                val scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)
                val newFileName = FileUtils.newFileName
                try {
                    App.instance.openFileOutput(newFileName, Context.MODE_PRIVATE)
                        ?.use { output ->
                            scaled.compress(Bitmap.CompressFormat.JPEG, 100, output)
                            output.flush()
                        }
                    bitmap.recycle()
                    scaled.recycle()
                    userExpense.localImagePath = newFileName
                    userExpense.save()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        fun newInstance(selectedDate: LocalDate, itemId: Long, customerId: String?, contractId: String?): NewExpenseFragment {
            val fragment = NewExpenseFragment()
            val args = Bundle()
            args.putSerializable("DATE", selectedDate)
            args.putLong("ITEM_ID", itemId)
            args.putString("CUSTOMER", customerId)
            args.putString("CONTRACT", contractId)
            fragment.arguments = args
            return fragment
        }
    }
}
