/*
 * Shows a calendar grid between two dates and marks each day with a state code built from the
 * stored Day records. onViewCreated reads the date range from the arguments, picks one of three
 * calendar views for the enabled function mode, sets it up, fills the state map and attaches the
 * selection and scroll listeners. updateData runs again on every resume and uses the same mode to
 * choose one of three builders. Each builder replaces workedMap with a new map and hands it to the
 * grid, so functionMode and calendar must be set in onViewCreated before updateData or
 * scrollToToday run.
 */
package ts.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.squareup.timessquare.CalendarPickerView
import com.squareup.timessquare.FunctionModes.Type

import java.time.LocalDate
import java.time.LocalDateTime

import ts.R
import ts.activities.CalendarListInterface
import ts.activities.DetailActivity
import ts.activities.MainActivity
import ts.databinding.FragmentCalendarGridBinding
import ts.models.Day
import ts.models.users.UserAbsence
import ts.tools.Preferences
import ts.utils.FunctionModeUtils
import ts.toTSDate
import ts.toTSDateTime

class CalendarGridFragment : BaseFragment<FragmentCalendarGridBinding>(
    FragmentCalendarGridBinding::class.java, R.layout.fragment_calendar_grid
) {

    private val today = LocalDateTime.now()
    /**
     * Keys are the date strings stored on each Day. Values are one of the state codes below, or 3
     * for days that are not editable.
     */
    private var workedMap: MutableMap<String, Int> = mutableMapOf()
    private lateinit var calendar: CalendarPickerView
    private lateinit var minDate: LocalDateTime
    private lateinit var maxDate: LocalDateTime
    private lateinit var functionMode: Type

    companion object {
        // day states stored in the worked map
        private const val EDITED_ENOUGH = 0
        private const val EDITED_OVERTIME = 1
        private const val EDITED_NOT_ENOUGH = -1
        private const val EDITED_NOTHING = 2
        
        /**
         * A null date is left out of the bundle, so onViewCreated falls back to now for the start
         * and to now plus one year for the end.
         */
        fun newInstance(
            minDate: LocalDateTime?, maxDate: LocalDateTime?
        ): CalendarGridFragment {
            val fragment = CalendarGridFragment()
            val args = Bundle()
            if (minDate != null) {
                args.putSerializable("MIN_DATE", minDate)
            }
            if (maxDate != null) {
                args.putSerializable("MAX_DATE", maxDate)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fallback also applies when the stored value is not a LocalDateTime.
        minDate = arguments?.getSerializable("MIN_DATE") as? LocalDateTime ?: LocalDateTime.now()

        maxDate =
            arguments?.getSerializable("MAX_DATE") as? LocalDateTime ?: LocalDateTime.now()
                .plusYears(1)

        functionMode = FunctionModeUtils.getEnabledFunctions().getType()
        // UA and UA_UE share the absences calendar, and every mode other than UE uses the standard
        // one. updateData branches the same way, so the map always matches the view it fills.
        calendar = when (functionMode) {
            Type.UA, Type.UA_UE -> {
                ui.grid.absencesCalendar
            }
            Type.UE -> {
                ui.grid.expensesCalendar
            }
            else -> {
                ui.grid.calendar
            }
        }
        calendar.setFunctionMode(functionMode)
        // The footer is inflated with no parent. If the fragment has no activity, null is passed
        // to addFooterView.
        val footerView = activity?.layoutInflater?.inflate(R.layout.footer_calendar_grid_view, null)
        calendar.addFooterView(footerView)
        // Only the date parts of the range are used, and today is preselected.
        calendar.init(minDate.toLocalDate(), maxDate.toLocalDate()).withSelectedDate(LocalDate.now())
        updateData()

        calendar.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: LocalDate) {
                // When no last sync is recorded, tapping a day asks for a sync instead of opening
                // the detail screen. OK starts a sync only if the host is MainActivity.
                if (TextUtils.isEmpty(Preferences.getDateLastSync())) {
                    val builder = MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.alert_sync)

                    builder.setPositiveButton(android.R.string.ok) {
                            dialogInterface, _ ->
                        (activity as? MainActivity)?.forceSync()
                        dialogInterface.dismiss()
                    }
                    builder.show()
                } else {
                    // The selected LocalDate is sent as the "DATE" extra.
                    activity?.startActivity(
                        Intent(context, DetailActivity::class.java).putExtra(
                            "DATE", date
                        )
                    )
                }
            }

            override fun onDateUnselected(date: LocalDate) {
            }
        })

        calendar.setOnTodayScrollListener(object : CalendarPickerView.OnTodayScrollListener {
            override fun onTodayPositionChanged(newPosition: Int) {
                (context as? CalendarListInterface)?.let {
                    // Position 0 hides the today button and any other position shows it. Nothing
                    // happens if the context does not implement CalendarListInterface.
                    if (newPosition == 0) {
                        it.hideTodayButton()
                    } else {
                        it.showTodayButton()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The map is rebuilt on every resume, so day data changed while the fragment was hidden
        // shows up on return.
        updateData()
    }

    /**
     * Scroll to today
     */
    fun scrollToToday(): Boolean {
        // Returns the calendar's result for selecting today. This needs onViewCreated to have
        // initialised calendar.
        return calendar.selectDate(LocalDate.now())
    }

    private fun updateData() {
        when (functionMode) {
            Type.UA, Type.UA_UE -> updateAbsences()
            Type.UE -> updateExpenses()
            else -> updateStandard()
        }
    }

    private fun updateStandard() {
        workedMap = HashMap()

        // isEditable is compared with true, so a null flag takes the non-editable branch.
        for (day: Day in Day.all()) {
            if (day.isEditable == true) {
                val date = day.date?.toTSDateTime()
                // Any non-zero worked time, negative included, goes through the comparison below.
                if (day.workedTime != 0) {
                    val timeForMode = FunctionModeUtils.getTimeForMode(day.date?.toTSDate())
                    // Compares the time the mode counts for the day against its working time, e.g.
                    // 450 counted against 480 working gives EDITED_NOT_ENOUGH, 500 against 480 gives
                    // EDITED_OVERTIME.
                    workedMap[day.date!!] = when {
                        timeForMode < day.workingTime -> EDITED_NOT_ENOUGH
                        timeForMode > day.workingTime -> EDITED_OVERTIME
                        else -> EDITED_ENOUGH
                    }
                } else {
                    // A date with no worked time is marked only once it is before the day the
                    // fragment was created, so today and future days stay out of the map and keep
                    // the default look.
                    if (date != null && date.toLocalDate().isBefore(today.toLocalDate())) {
                        workedMap[day.date!!] = EDITED_NOTHING
                    }
                }
            } else {
                // Days that are not editable get 3, a value none of the named constants use.
                workedMap[day.date!!] = 3
            }
        }

        // The cast holds because workedMap was just assigned a HashMap.
        ui.grid.setWorkedMap(workedMap as HashMap<String, Int>?)
    }

    private fun updateExpenses() {
        workedMap = HashMap()

        for (day: Day in Day.all()) {
            if (day.isEditable == true) {
                when {
                    // Any total above zero counts as enough, while zero or a negative total counts
                    // as nothing. Unlike updateStandard, every editable day gets an entry here,
                    // future ones included.
                    day.totalUserExpenses > 0F -> {
                        workedMap[day.date!!] = EDITED_ENOUGH
                    }
                    else -> {
                        workedMap[day.date!!] = EDITED_NOTHING
                    }
                }
            } else {
                workedMap[day.date!!] = 3
            }
        }

        ui.grid.setWorkedMap(workedMap as HashMap<String, Int>?)
    }

    private fun updateAbsences() {
        workedMap = HashMap()

        for (day: Day in Day.all()) {
            if (day.isEditable == true) {
                when {
                    // One absence on the date is enough to mark the day.
                    UserAbsence.byDate(day.date?.toTSDate()).isNotEmpty() -> {
                        workedMap[day.date!!] = EDITED_ENOUGH
                    }
                    else -> {
                        workedMap[day.date!!] = EDITED_NOTHING
                    }
                }
            } else {
                workedMap[day.date!!] = 3
            }
        }

        ui.grid.setWorkedMap(workedMap as HashMap<String, Int>?)
    }
}
