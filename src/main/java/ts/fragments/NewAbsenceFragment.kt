/*
 * Lets the user create or edit one absence entry for a single day and save it locally for later
 * upload. newInstance puts a date and an item id into the arguments. onViewCreated reads them,
 * loads an existing UserAbsence when the id is nonzero, and hooks the type, duration and notes
 * fields to pickers on the hosting activity. The activity answers through setAbsenceId,
 * setDuration and setNotes. The save action checks the input, fills in the UserAbsence, may store
 * the notes for autocomplete, saves, refreshes the day and tells the host.
 */
package ts.fragments

import android.os.Bundle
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
import ts.databinding.FragmentNewAbsenceBinding
import ts.models.Absence
import ts.models.Day
import ts.models.Environment
import ts.models.Note
import ts.models.users.UserAbsence
import ts.utils.DayUtils
import ts.utils.PickerType
import ts.toDuration
import ts.toTSDate
import ts.toTSString

/**
 * A simple [BaseFragment] subclass.
 */
class NewAbsenceFragment : BaseFragment<FragmentNewAbsenceBinding>(FragmentNewAbsenceBinding::class.java, R.layout.fragment_new_absence) {

    /**
     * Stays today's date when the arguments carry no DATE value.
     */
    private var date: LocalDate = LocalDate.now()
    private var absence: Absence? = null
    private var minutesDuration: Int = 0
    private var notes: String? = null
    private var userAbsence: UserAbsence? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        date = arguments?.getSerializable("DATE") as? LocalDate ?: date
        val selectedId = arguments?.getLong("ITEM_ID")

        val day = Day.byDate(date)
        // Pickers are hooked up only when a Day exists for this date and is editable. Otherwise
        // the fields cannot be changed, but the date is still shown.
        if (day?.isEditable == true) {
            // newInstance always stores ITEM_ID, so an id of 0 means a new absence rather than an
            // edit.
            if (selectedId != null && selectedId != 0L) {
                setFieldsWithUserAbsence(selectedId)
            } else {
                // Setting default value for Absence
                val absences = Absence.all()
                // A type is preselected only when exactly one absence type exists.
                if (absences.size == 1) setAbsenceId(absences.first().id)
            }

            ui.type.setOnClickListener {
                (context as? CommonsInterface)?.selectItem(null, null, null, PickerType.ABSENCE_TYPE, absence?.id)
            }
            ui.duration.setOnClickListener {
                (context as? CommonsInterface)?.selectDuration()
            }
            ui.notes.setOnClickListener {
                (context as? CommonsInterface)?.selectNotes(notes)
            }
        }
        ui.date.text = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))
    }

    private fun setFieldsWithUserAbsence(selectedId: Long) {
        userAbsence = UserAbsence.byId(selectedId)
        // The stored absence field holds a server id, so the lookup goes through byServerId rather
        // than the local row id.
        absence = Absence.byServerId(userAbsence?.absence)

        minutesDuration = userAbsence?.duration ?: 0
        notes = userAbsence?.notes

        ui.type.text = absence?.title
        ui.duration.text = minutesDuration.toDuration()
        ui.notes.text = notes
    }

    fun setAbsenceId(id: Long?) {
        // Unlike setFieldsWithUserAbsence, this id is a local row id passed back by the type
        // picker.
        absence = if (id == null) null else Model.load(Absence::class.java, id)
        ui.type.text = absence?.title
    }

    fun setDuration(hourOfDay: Int, minute: Int) {
        // For example, a picker result of 1 hour and 30 minutes becomes 90 minutes.
        minutesDuration = hourOfDay * 60 + minute
        ui.duration.text = minutesDuration.toDuration()
    }

    fun setNotes(notes: String?) {
        this.notes = notes
        ui.notes.text = notes
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                // Save data
                if (absence == null || minutesDuration == 0) {
                    Toast.makeText(context, R.string.insert_all_fields, Toast.LENGTH_SHORT).show()
                } else {
                    // Reusing the record loaded for editing updates it instead of creating a
                    // second one.
                    if (userAbsence == null) {
                        userAbsence = UserAbsence()
                    }
                    userAbsence?.date = date.toTSString()
                    userAbsence?.absence = absence!!.serverId
                    userAbsence?.duration = minutesDuration
                    userAbsence?.notes = notes
                    userAbsence?.needUpload = true

                    // Save Note for autocomplete use
                    if (Environment.useAutocomplete) {
                        if (!notes.isNullOrEmpty()) {
                            // If a note with the same text exists, only its last use time is
                            // refreshed. Otherwise a new note is created.
                            val note = Note.byText(notes!!)?.apply {
                                lastUseTime = Date()
                            } ?: Note().apply{
                                text = notes
                                // Before a new note is added, the count is trimmed. With
                                // autocompleteSize 10 and 12 notes stored, 12 − 9 = 3 notes from
                                // Note.useless are deleted, leaving room for the new one.
                                if (Note.all().size > Environment.autocompleteSize - 1) {
                                    Note.useless(Note.all().size - (Environment.autocompleteSize - 1)).forEach {
                                        it.delete()
                                    }
                                }

                            }
                            note.save()

                        }
                    }

                    userAbsence?.save()
                    // The day's data is recomputed from the stored date string, so the day
                    // reflects the saved absence.
                    DayUtils.updateDayData(userAbsence!!.date!!.toTSDate())
                    (context as? CommonsInterface)?.onAbsenceCreated()
                }
                // The item is consumed even when the check fails and only the toast is shown.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment NewAbsenceFragment.
         */
        fun newInstance(selectedDate: LocalDate, selectedId: Long): NewAbsenceFragment {
                // Both arguments are always set, so onViewCreated can read DATE and ITEM_ID
                // without extra checks.
                val fragment = NewAbsenceFragment()
                val args = Bundle()
                args.putSerializable("DATE", selectedDate)
                args.putLong("ITEM_ID", selectedId)
                fragment.arguments = args
                return fragment
        }
    }
}
