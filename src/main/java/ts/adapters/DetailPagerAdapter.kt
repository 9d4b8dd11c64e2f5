/*
 * Builds the tabs of a day's detail pager: for each enabled function it adds a title, suffixed
 * with that date's record count when there are any, plus a list fragment for the date. Tabs come
 * in task, absence, expense order, and disabled functions are skipped, so later tabs move down.
 * createFragment replaces the stored fragment with a new one of the same kind. getItemPosition
 * turns the TASK, ABSENCE and EXPENSE keys into the current tab index.
 */
package ts.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.time.LocalDate

import ts.R
import ts.fragments.AbsenceListFragment
import ts.fragments.ExpenseListFragment
import ts.fragments.TaskListFragment
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.utils.FunctionModeUtils

class DetailPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    context: Context,
    private val date: LocalDate
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    companion object {
        /**
         * These are keys for getItemPosition, not fixed positions.
         */
        const val TASK = 0
        const val ABSENCE = 1
        const val EXPENSE = 2
    }

    /**
     * Parallel lists: titles[i] labels the page held at fragments[i].
     */
    private val titles: MutableList<String> = ArrayList()
    private val fragments: MutableList<Fragment> = ArrayList()

    /**
     * Fragments are created eagerly here, one per page, and createFragment hands out a new one of
     * the same kind in its place each time; titles and fragments are appended together so each
     * index pairs a title with its page.
     */
    init {
        // These are vars because each is swapped below for a form that includes the count when the
        // date has records.
        var taskTitle = context.getString(R.string.detail_tab_task)
        var absenceTitle = context.getString(R.string.detail_tab_absence)
        var expenseTitle = context.getString(R.string.detail_tab_expense)

        // Records are read once here, so the counts in the titles stay as they were when the
        // adapter was built.
        val tasks = UserTask.byDate(date)
        val absences = UserAbsence.byDate(date)
        val expenses = UserExpense.byDate(date)

        // With 3 tasks the title becomes format_titles applied to the base title and the
        // format_titles_number text for 3; with none the plain title stays.
        if (tasks.isNotEmpty()) taskTitle =
            context.getString(
                R.string.format_titles,
                taskTitle,
                context.getString(R.string.format_titles_number, tasks.size)
            )
        if (absences.isNotEmpty()) absenceTitle =
            context.getString(
                R.string.format_titles,
                absenceTitle,
                context.getString(R.string.format_titles_number, absences.size)
            )
        if (expenses.isNotEmpty()) expenseTitle =
            context.getString(
                R.string.format_titles,
                expenseTitle,
                context.getString(R.string.format_titles_number, expenses.size)
            )

        // The order of these checks sets the tab order; with tasks disabled, absence is position 0
        // and expense is 1.
        val enabledFunctions = FunctionModeUtils.getEnabledFunctions()
        if(enabledFunctions.isUserTask) {
            titles.add(taskTitle)
            fragments.add(TaskListFragment.newInstance(date))
        }
        if(enabledFunctions.isUserAbsences) {
            titles.add(absenceTitle)
            fragments.add(AbsenceListFragment.newInstance(date))
        }
        if(enabledFunctions.isUserExpenses) {
            titles.add(expenseTitle)
            fragments.add(ExpenseListFragment.newInstance(date))
        }
    }

    /**
     * This is zero when no function is enabled.
     */
    override fun getItemCount(): Int = titles.size

    // ViewPager2 asks again for a page it dropped and wants a new fragment each time
    override fun createFragment(position: Int): Fragment = when (fragments[position]) {
        is TaskListFragment -> TaskListFragment.newInstance(date)
        is AbsenceListFragment -> AbsenceListFragment.newInstance(date)
        else -> ExpenseListFragment.newInstance(date)
    }.also { fragments[position] = it }

    /**
     * Returns the eager instance from init until createFragment has replaced it with the one
     * handed to ViewPager2.
     */
    fun getItem(position: Int): Fragment = fragments[position]

    /**
     * Returns the index of the first fragment of the requested kind, or -1 when that tab is
     * disabled. Any value other than the three keys falls through and returns 0.
     */
    fun getItemPosition(obj: Any): Int {
        var index = 0
        when (obj) {
            TASK -> {
                for (fragment in fragments) {
                    if (fragment is TaskListFragment) {
                        return index
                    }
                    index++
                }
                return -1
            }
            ABSENCE -> {
                for (fragment in fragments) {
                    if (fragment is AbsenceListFragment) {
                        return index
                    }
                    index++
                }
                return -1
            }
            EXPENSE -> {
                for (fragment in fragments) {
                    if (fragment is ExpenseListFragment) {
                        return index
                    }
                    index++
                }
                return -1
            }
        }
        return index
    }

    fun getPageTitle(position: Int): String = titles[position]

}
