/*
 * Shows a form for creating or editing one user task on a date, filled through public setters
 * after pickers are opened via CommonsInterface. Picking a customer clears contract and task, and
 * picking a contract clears the task; each step auto-selects the next when only one candidate
 * exists. Choices live both in properties and in the bound views. The save action copies the
 * properties into a UserTask, optionally records the notes for autocomplete, refreshes that day's
 * data and notifies the host.
 */
package ts.fragments

import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.activeandroid.Model
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date
import ts.R
import ts.activities.CommonsInterface
import ts.databinding.FragmentNewTaskBinding
import ts.models.Contract
import ts.models.Customer
import ts.models.Day
import ts.models.Environment
import ts.models.Note
import ts.models.Task
import ts.models.users.UserTask
import ts.toDuration
import ts.toTSDate
import ts.toTSString
import ts.utils.DayUtils
import ts.utils.PickerType

class NewTaskFragment : BaseFragment<FragmentNewTaskBinding>(FragmentNewTaskBinding::class.java, R.layout.fragment_new_task) {
	private var customer: Customer? = null
	private var contract: Contract? = null
	private var task: Task? = null
	/**
	 * Total minutes. A value of 0 means no duration is set, and save rejects it.
	 */
	private var minutesDuration: Int = 0
	private var date: LocalDate = LocalDate.now()
	private var userTask: UserTask? = null
	private var itemId: Long? = null
	private var notes: String? = ""
	
	companion object {
		/**
		 * Packs the date and the id of the task to edit. Passing 0 as itemId opens an empty form
		 * for a new task.
		 */
		fun newInstance(selectedDate: LocalDate, itemId: Long): NewTaskFragment {
			val fragment = NewTaskFragment()
			val args = Bundle()
			args.putSerializable("DATE", selectedDate)
			args.putLong("ITEM_ID", itemId)
			fragment.arguments = args
			
			return fragment
		}
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		setHasOptionsMenu(true)
		
		// Falls back to today when the argument is missing or not a LocalDate.
		date = arguments?.getSerializable("DATE") as? LocalDate ?: date
		// Bundle.getLong returns 0 when the key is absent, so a missing id reads as a new task.
		itemId = arguments?.getLong("ITEM_ID")
		
		// A date with no Day record is treated as read-only.
		val editable = Day.byDate(date)?.isEditable ?: false
		
		// The planned switch only appears in this flavor and for today or later dates.
		if (resources.getBoolean(R.bool.is_ts_flavor) && !date.isBefore(LocalDate.now())) {
			ui.planned.visibility = View.VISIBLE
			ui.planned.checked = Environment.defaultTaskIsPlanned
		}
		
		// Editing path: all fields come from the stored task. Otherwise the customer → contract →
		// task cascade is auto-filled when each level has exactly one entry.
		if (itemId != 0L && itemId != null) {
			itemId?.let { setFieldsWithUserTask(it) }
		} else {
			val customers = Customer.all()
			if (customers.size == 1) {
				setCustomerId(customers.first().id)
				val contracts = Contract.byCustomerId(customers.first().serverId)
				if (contracts.size == 1) {
					setItemId(PickerType.CONTRACTS, contracts.first().id)
					
					val businessAreaId = contract?.businessArea
					val taskTypeId = contract?.taskType
					val tasks = Task.byBusinessAreaAndTaskType(businessAreaId, taskTypeId)
					if (tasks.size == 1) {
						setItemId(PickerType.TASK_TYPE, tasks.first().id)
					}
				}
			}
		}
		
		// A local copy lets Kotlin smart-cast the nullable property in the checks below.
		val contract = contract
		if (contract?.canEdit() == false) {
			ui.header.visibility = View.VISIBLE
			ui.headerText.text = Html.fromHtml(String.format(getString(R.string.cannot_edit), this.contract?.title))
		}
		
		// Pickers are wired only when both the day and the contract allow edits. Otherwise the
		// fields show values but cannot be changed.
		if (editable && (contract == null || contract.canEdit())) {
			ui.customer.setOnClickListener {
				(context as? CommonsInterface)?.selectCustomer(customer?.id)
			}
			
			ui.contract.setOnClickListener {
				(context as? CommonsInterface)?.selectItem(customer?.serverId, null, null, PickerType.CONTRACTS, this.contract?.id)
			}
			
			ui.task.setOnClickListener {
				// Tasks are filtered by the contract's business area and task type, so the picker
				// needs a contract first.
				if (this.contract != null) {
					(context as? CommonsInterface)?.selectItem(null, this.contract?.businessArea, this.contract?.taskType, PickerType.TASK_TYPE, task?.id)
				}
			}
			
			ui.duration.setOnClickListener {
				(context as? CommonsInterface)?.selectDuration()
			}
			
			ui.notes.setOnClickListener {
				(context as? CommonsInterface)?.selectNotes(notes)
			}
		} else {
			// On a read-only screen the planned switch is disabled too, so save keeps its value.
			ui.planned.isEnabled = false
		}
		
		ui.date.text = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))
	}
	
	fun setCustomerId(id: Long?) {
		// A null id leaves the customer empty, and the downstream fields are still cleared.
		customer = id?.let { Model.load(Customer::class.java, it) }
		
		ui.customer.text = customer?.title
		
		// contratto e task vengono azzerati, il task diventa inaccessibile
		contract = null
		ui.contract.isEnabled = true
		ui.contract.text = null
		
		task = null
		ui.task.isEnabled = false
		ui.task.text = null
		
		// With exactly one contract for the customer, selection continues into setItemId, which
		// may also pick the single task.
		val contracts = Contract.byCustomerId(customer?.serverId)
		if (contracts.size == 1) {
			setItemId(PickerType.CONTRACTS, contracts.first().id)
			
			val businessAreaId = contract?.businessArea
			val taskTypeId = contract?.taskType
			val tasks = Task.byBusinessAreaAndTaskType(businessAreaId, taskTypeId)
			if (tasks.size == 1) {
				setItemId(PickerType.TASK_TYPE, tasks.first().id)
			}
		}
	}
	
	/**
	 * Funzione che imposta il titolo del contratto e richiede le informazioni del cliente relativo
	 */
	fun setItemId(listType: PickerType?, id: Long?) {
		when (listType) {
			PickerType.CONTRACTS -> {
				// A null id clears the contract, and the lookups below then run with null keys.
				contract = id?.let { Model.load(Contract::class.java, it) }
				ui.contract.text = contract?.title
				
				// Reinitialize Customer
				customer = Customer.byServerId(contract?.customer)
				ui.customer.text = customer?.title
				
				// il task viene azzerato e diventa accessibile
				task = null
				ui.task.isEnabled = true
				ui.task.text = null
				
				val businessAreaId = contract?.businessArea
				val taskTypeId = contract?.taskType
				val tasks = Task.byBusinessAreaAndTaskType(businessAreaId, taskTypeId)
				if (tasks.size == 1) {
					setItemId(PickerType.TASK_TYPE, tasks.first().id)
				}
			}
			
			PickerType.TASK_TYPE -> {
				
				if (id != null) {
					task = Model.load(Task::class.java, id)
					ui.task.text = task?.title
					
				} else {
					task = null
					ui.task.text = null
				}
			}
			
			else -> {}
		}
	}
	
	/**
	 * Funzione che imposta tutti i campi richiesti con il task relativo all'id passato
	 */
	private fun setFieldsWithUserTask(selectedId: Long) {
		userTask = UserTask.byId(selectedId)
		
		// UserTask stores server ids, so each model is found by serverId. The setters load by
		// local id.
		customer = Customer.byServerId(userTask?.customer)
		contract = Contract.byServerId(userTask?.contract)
		task = Task.byServerId(userTask?.task)
		
		minutesDuration = userTask?.duration ?: 0
		notes = userTask?.notes
		
		if (customer != null) ui.customer.text = customer?.title
		
		ui.contract.isEnabled = true
		if (contract != null) ui.contract.text = contract?.title
		
		ui.task.isEnabled = true
		if (task != null) ui.task.text = task?.title
		
		ui.duration.text = minutesDuration.toDuration()
		
		ui.planned.checked = userTask?.isPlanned == true
		
		ui.notes.text = notes
	}
	
	/**
	 * Funzione che imposta i minuti e le ore della durata che andranno a toccare al userTask.duration
	 */
	fun setDuration(hourOfDay: Int, minute: Int) {
		// For example, 1 hour and 30 minutes gives 90.
		minutesDuration = hourOfDay * 60 + minute
		ui.duration.text = minutesDuration.toDuration()
	}
	
	/**
	 * Ogni qualvolta salvo vado a salvare i campi richesti sullo userTask associato all'id
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.action_save) {
			// Every field is required, and a zero duration counts as missing.
			if (customer != null && contract != null && task != null && minutesDuration != 0) {
				if (userTask == null) {
					userTask = UserTask()
				}
				
				userTask?.date = date.toTSString()
				userTask?.duration = minutesDuration
				userTask?.task = task?.serverId
				userTask?.notes = notes
				userTask?.contract = contract?.serverId
				userTask?.customer = customer?.serverId
				userTask?.isPlanned = ui.planned.checked
				userTask?.needUpload = true
				
				// A date after today is saved as planned whatever the switch says.
				if (date.isAfter(LocalDate.now())) {
					userTask?.isPlanned = true
				}
				
				userTask?.save()
				if (Environment.useAutocomplete) {
					val text = notes
					if (!text.isNullOrEmpty()) {
						var note = Note.byText(text)
						
						if (note == null) {
							note = Note()
							note.text = text
							
							// Example: with autocompleteSize 10 and 12 stored notes, 3 notes
							// returned by Note.useless are deleted, leaving 9, and the new note
							// makes 10.
							if (Note.all().size > (Environment.autocompleteSize - 1)) {
								val toDelete = Note.useless(Note.all().size - (Environment.autocompleteSize - 1))
								for (n in toDelete) {
									n.delete()
								}
							}
						} else {
							// An existing note only has its last-use time refreshed, and no notes
							// are deleted.
							note.lastUseTime = Date()
						}
						note.save()
					}
				}
				
				// Reparses the date string just written so the day's aggregated data is
				// recomputed.
				DayUtils.updateDayData(userTask!!.date!!.toTSDate())
				
				(context as? CommonsInterface)?.onTaskCreated()
			} else {
				Toast.makeText(context, R.string.insert_all_fields, Toast.LENGTH_SHORT).show()
			}
		}
		
		// Falls through to the superclass result even after handling save.
		return super.onOptionsItemSelected(item)
	}
	
	fun setNotes(notes: String?) {
		this.notes = notes
		ui.notes.text = notes
	}
}
