/*
 * Lists every calendar day of a fixed date range in a RecyclerView, drawing a ring, progress bar
 * and amounts from each day's record depending on the enabled function mode, then ends with one
 * footer row. The constructor builds listDates and a parallel listMonths once, so an adapter
 * position indexes both directly for every row but the footer. onBindViewHolder looks up each
 * day's Day in map by its "yyyy-MM-dd" string. updateData swaps the map, rereads the mode and
 * rebinds every row. Header text and header id for the footer row borrow the last day's month.
 */
package ts.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.squareup.timessquare.FunctionModes.Type
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import ts.R
import ts.models.Day
import ts.models.Environment
import ts.models.users.UserAbsence
import ts.toTSDate
import ts.utils.FunctionModeUtils
import ts.widget.CustomProgressView

/**
 * Shows one row per day from minDate to maxDate, both included, followed by a single footer row,
 * with sticky month headers.
 */
class CalendarListAdapter(
    context: Context,
    minDate: LocalDate,
    maxDate: LocalDate,
    map: HashMap<String, Day>,
    private val clickOnList: (LocalDate) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyRecyclerHeadersAdapter<CalendarListAdapter.CalendarHeaderHolder> {

    /**
     * View types returned by getItemViewType; the footer is only ever the last position.
     */
    companion object {
        private const val TYPE_VIEW_CALENDAR = 0
        private const val TYPE_VIEW_FOOTER = 1
    }

    /**
     * Index of today in listDates, set in init; it stays 0 when today lies outside the range, so 0
     * alone does not show that today is listed.
     */
    var todayPosition: Int = 0
    private val context: Context = context

    /**
     * Keys are dateFormat strings such as "2024-03-01"; updateData replaces the whole map.
     */
    private var map: HashMap<String, Day> = map
    /**
     * Read once, so today highlighting and the past-day check in onBindViewHolder use the date the
     * adapter was built on.
     */
    private val today: LocalDate = LocalDate.now()
    private val maxLocalDate: LocalDate = maxDate
    private val minLocalDate: LocalDate = minDate

    /**
     * Chooses which branch of onBindViewHolder fills a row; reread only by updateData.
     */
    private var functionModes: Type = FunctionModeUtils.getEnabledFunctions().getType()

    private val dateFormat: DateTimeFormatter
    private val dayFormat: DateTimeFormatter

    private val inflater = LayoutInflater.from(context)

    /**
     * Position i holds minDate plus i days.
     */
    private var listDates: MutableList<LocalDate> = mutableListOf()

    /**
     * One label per day, not per month, so a header for any position is a direct lookup.
     */
    private val listMonths: MutableList<String>

    init {
        dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.getDefault())
        dayFormat = DateTimeFormatter.ofPattern("EE", Locale.getDefault())

        // maxDate is included, so 2024-03-01 to 2024-03-04 gives four rows.
        val datesBetween = ChronoUnit.DAYS.between(minDate, maxDate) + 1
        for (i in 0 until datesBetween) {
            val date = minLocalDate.plusDays(i)
            listDates.add(date)
            // compareTo is 0 only for the same calendar date.
            if (date.compareTo(today) == 0) {
                todayPosition = i.toInt()
            }
        }
        listMonths = mutableListOf()
        for (date in listDates) {
            val formatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())
            listMonths.add(formatter.format(date))
        }
    }

    inner class CalendarHeaderHolder(itemView: View) : ViewHolder(itemView) {
        var header: TextView

        init {
            header = itemView.findViewById(R.id.header)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): CalendarHeaderHolder {
        return CalendarHeaderHolder(
            inflater.inflate(
                R.layout.item_calendar_list_header, parent, false
            )
        )
    }

    override fun onBindHeaderViewHolder(holder: CalendarHeaderHolder, position: Int) {
        // The footer row has no month of its own and shows the previous one
        if (position == itemCount - 1) {
            holder.header.text = listMonths[position - 1]
        } else {
            holder.header.text = listMonths[position]
        }
    }

    /**
     * Both the row and its ring forward a click with the date at the holder's current binding
     * position.
     */
    internal inner class CalendarItemHolder(itemView: View) : ViewHolder(itemView) {
        val day: TextView = itemView.findViewById(R.id.name)
        val number: TextView = itemView.findViewById(R.id.number)
        val hours: TextView = itemView.findViewById(R.id.hours)
        val expense: TextView = itemView.findViewById(R.id.expense)
        val bg: ImageView = itemView.findViewById(R.id.bg)
        val progress: CustomProgressView = itemView.findViewById(R.id.progress)

        init {
            itemView.setOnClickListener {
                clickOnList(listDates[bindingAdapterPosition])
            }

            bg.setOnClickListener {
                clickOnList(listDates[bindingAdapterPosition])
            }
        }
    }

    /**
     * viewType comes from getItemViewType, so only the last position inflates the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == TYPE_VIEW_CALENDAR) {
            val view = inflater.inflate(R.layout.item_calendar_list, parent, false)
            CalendarItemHolder(view)
        } else {
            val view = inflater.inflate(R.layout.footer_calendar_list_view, parent, false)
            FooterViewHolder(view)
        }
    }

    /**
     * Binding runs in three steps: reset, fill from the day's record if the map has one, then the
     * today override, which comes last so its drawable wins over any ring.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is CalendarItemHolder) {
            val dayNum = listDates[position].dayOfMonth
            holder.number.text = dayNum.toString()

            holder.day.text = (dayFormat.format(listDates[position]))

            val dayString = dateFormat.format(listDates[position])

            // A recycled row, bound before to another day or in another mode, starts as a new one
            holder.hours.text = ""
            holder.expense.visibility = View.GONE
            holder.bg.visibility = View.INVISIBLE
            holder.progress.visibility = View.VISIBLE
            holder.progress.setAbsence(false)
            holder.progress.setProgress(0)
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_calendar))

            // With no entry for this date the row keeps the reset state: blank hours, no ring,
            // default background.
            val day = map[dayString]

            day?.run {
                val entryDate = this.date!!.toTSDate()
                // Expense-only mode shows the day's expense total in the hours field and hides the
                // progress bar.
                if (functionModes == Type.UE) {
                    holder.hours.text = (formatExpense(totalUserExpenses))
                    holder.progress.visibility = ViewGroup.INVISIBLE
                    if (totalUserExpenses > 0) {
                        holder.bg.setBackgroundResource(R.drawable.ring_expenses)
                        holder.bg.visibility = View.VISIBLE
                    } else {
                        holder.bg.visibility = ViewGroup.INVISIBLE
                    }
                } else {
                    // timeForMode is compared against workingTime below, so the bar's maximum is
                    // set first.
                    holder.progress.setMax(workingTime)
                    val timeForMode = FunctionModeUtils.getTimeForMode(this.date?.toTSDate())
                    holder.hours.text = (FunctionModeUtils.getWorkedHours(entryDate))

                    // In absence modes the bar is filled only when the date has absences, and then
                    // the absence ring is shown.
                    if (functionModes == Type.UA_UE || functionModes == Type.UA) {
                        holder.progress.setAbsence(true)
                        if (UserAbsence.byDate(entryDate).isNotEmpty()) {
                            holder.bg.setBackgroundResource(R.drawable.ring_absences)
                            holder.bg.visibility = View.VISIBLE
                            holder.progress.setProgress(timeForMode)
                        } else {
                            holder.bg.visibility = ViewGroup.INVISIBLE
                            holder.progress.setProgress(0)
                        }
                    } else {
                        holder.progress.setProgress(timeForMode)
                        // Ring choice against workingTime: with workingTime 480, a time of 500
                        // gives ring_more, 480 gives ring_right and 300 gives ring_less.
                        if (timeForMode > 0) {
                            if (timeForMode > workingTime) {
                                holder.bg.setBackgroundResource(R.drawable.ring_more)
                                holder.bg.visibility = View.VISIBLE
                            } else if (timeForMode == workingTime) {
                                holder.bg.setBackgroundResource(R.drawable.ring_right)
                                holder.bg.visibility = View.VISIBLE
                            } else if (timeForMode < workingTime) {
                                holder.bg.setBackgroundResource(R.drawable.ring_less)
                                holder.bg.visibility = View.VISIBLE
                            }
                        } else if (entryDate.isBefore(today) && !entryDate.isWeekEndOrHoliday(this) && this.isEditable == true) {
                            holder.bg.setBackgroundResource(R.drawable.ring_less)
                            holder.bg.visibility = View.VISIBLE
                        } else {
                            holder.bg.visibility = ViewGroup.INVISIBLE
                        }
                    }
                }

                // Sets the background again from the date, overriding the reset colour for weekend
                // days.
                if (entryDate.isWeekEndOrHoliday(this)) {
                    holder.itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.weekend_calendar
                        )
                    )
                } else {
                    holder.itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.bg_calendar
                        )
                    )
                }

                // The expense badge appears only in modes outside this list; in UE mode the amount
                // is already in the hours field.
                if (totalUserExpenses > 0 && functionModes !in arrayOf(
                        Type.UT_UA, Type.UE, Type.UA, Type.UT
                    )
                ) {
                    holder.expense.visibility = View.VISIBLE
                    holder.expense.text = formatExpense(totalUserExpenses)
                } else {
                    holder.expense.visibility = View.GONE
                }
            }

            // Today is marked with a white number and the drawable from getTodayDrawable, set as
            // the ring view's background even when the map has no entry for today.
            if (listDates[position].compareTo(today) == 0) {
                holder.number.setTextColor(Color.WHITE)
                holder.bg.visibility = View.VISIBLE
                holder.bg.background = FunctionModeUtils.getTodayDrawable(context)
            } else {
                holder.number.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.calendar_text_color
                    )
                )
            }
        }
    }

    /**
     * Must agree with getItemCount, which adds exactly one row after the days.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) TYPE_VIEW_FOOTER else TYPE_VIEW_CALENDAR
    }

    /**
     * numDays equals listDates.size, so positions 0 to numDays minus 1 are days and numDays is the
     * footer.
     */
    override fun getItemCount(): Int {
        return numDays.toInt() + 1
    }

    /**
     * The date range and listDates stay as built; only the records and the mode change before a
     * full rebind.
     */
    fun updateData(dayMap: HashMap<String, Day>) {
        map = dayMap
        functionModes = FunctionModeUtils.getEnabledFunctions().getType()
        notifyDataSetChanged()
    }

    /**
     * True only for Saturday and Sunday, judged from the date itself.
     */
    private fun LocalDate.isWeekEndOrHoliday(day: Day): Boolean =
        this.dayOfWeek == DayOfWeek.SATURDAY || this.dayOfWeek == DayOfWeek.SUNDAY

    private inner class FooterViewHolder internal constructor(itemView: View) :
        ViewHolder(itemView)

    /**
     * Two decimals in the default locale, then the currency, for example 12.5 gives "12.50"
     * followed by the currency; a null currency appends nothing.
     */
    private fun formatExpense(amount: Float): String {
        return String.format(
            Locale.getDefault(), "%.2f", amount
        ) + (Environment.currency ?: "")
    }

    private val numMonths: Long
        get() = ChronoUnit.MONTHS.between(minLocalDate, maxLocalDate)

    /**
     * Same count as the init loop: 2024-03-01 to 2024-03-04 gives 4.
     */
    private val numDays: Long
        get() = ChronoUnit.DAYS.between(minLocalDate, maxLocalDate) + 1

    /**
     * Rows that return the same id share one sticky header, and the footer takes the previous
     * day's id so it joins the last month's group. The id is month times year, so March 2024 gives
     * 3 times 2024, which is 6072.
     */
    override fun getHeaderId(position: Int): Long {
        var month: Int
        var year: Int
        if (position == itemCount - 1) {
            month = listDates[position - 1].monthValue
            year = listDates[position - 1].year
        } else {
            month = listDates[position].monthValue
            year = listDates[position].year
        }
        return (month * year).toLong()
    }
}
