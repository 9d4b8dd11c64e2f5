/*
 * Draws the header above a day's details: a pager with one page per day from App.instance.minDate
 * to maxDate, a status ring, and the expense and worked-hours texts. Turning a page changes the
 * date, tells the host through DetailsInterface and redraws the header. updateHeader rebuilds
 * everything from the current date and the enabled function type, which decides what the two text
 * fields show.
 */
package ts.fragments

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.squareup.timessquare.FunctionModes
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import ts.App
import ts.R
import ts.activities.DetailsInterface
import ts.adapters.DaysPagerAdapter
import ts.databinding.FragmentHeaderDetailsBinding
import ts.models.Day
import ts.models.Environment
import ts.models.Expense
import ts.models.users.UserExpense
import ts.toTSDate
import ts.utils.FunctionModeUtils

class HeaderDetailsFragment : BaseFragment<FragmentHeaderDetailsBinding>(FragmentHeaderDetailsBinding::class.java,
    R.layout.fragment_header_details
) {

    companion object {
        fun newInstance(date: LocalDate): HeaderDetailsFragment {
            val fragment = HeaderDetailsFragment()
            val args = Bundle()
            args.putSerializable("DATE", date)
            fragment.arguments = args
            return fragment
        }
    }

    private var date: LocalDate = LocalDate.now()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            date = it.getSerializable("DATE") as? LocalDate ?: date
        }

        ui.close.setOnClickListener { (context as? DetailsInterface)?.close() }
        // Page index equals the number of days after minDate.
        ui.pager.adapter = DaysPagerAdapter(activity, App.instance.minDate, App.instance.maxDate)
        ui.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Page 0 is minDate, and for example page 3 is minDate plus three days.
                date = App.instance.minDate.plusDays(position.toLong()).toLocalDate()
                (context as? DetailsInterface)?.onDateSelected(date)
                updateHeader()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // This is the inverse of the page-to-date mapping. onPageSelected may not fire when the
        // target page is already the current one, so updateHeader is called explicitly next.
        ui.pager.currentItem = ChronoUnit.DAYS.between(App.instance.minDate.toLocalDate(), date).toInt()
        updateHeader()
    }

    fun updateHeader() {
        val totalExpense : String
        val day = Day.byDate(date)
        val type = FunctionModeUtils.getEnabledFunctions().getType()

        ui.headerDetailsRingView.setOnRingColor(FunctionModeUtils.getHeaderRingColor(type, requireContext(), day))

        // Starts from the Day's stored total, or 0 when no Day exists for the date.
        var expenseForDay = day?.totalUserExpenses ?: 0.0f
        // do not include distance in the total
        for(exp in UserExpense.byDate(date)) {
            // The expense definition is looked up by the server id stored on the user expense.
            val expense = Expense.byServerId(exp.expense)
            // For example, a stored total of 50 with a 20 distance entry gives 30.
            if(expense?.isDistance == true) expenseForDay -= exp.amount
        }

        // Uses locale separators, so 30 becomes "30.00" or "30,00", with the currency appended
        // when one is set.
        totalExpense = String.format(Locale.getDefault(), "%.2f", expenseForDay).run {
            "${Environment.currency?.let { this.plus(it) } ?: this}"
        }

        // These four types hide the expense field; every other type shows the total there.
        if(type == FunctionModes.Type.UT_UA || type == FunctionModes.Type.UE || type == FunctionModes.Type.UA || type == FunctionModes.Type.UT) {
            ui.expense.visibility = View.GONE
        } else ui.expense.text = totalExpense

        // In UE mode the worked field shows the expense total instead of the hours.
        if(type != FunctionModes.Type.UE) {
            ui.worked.text = FunctionModeUtils.getWorkedHours(day?.date?.toTSDate())
        } else ui.worked.text = totalExpense
    }
}
