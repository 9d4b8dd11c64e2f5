package ts.adapters

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import ts.App
import ts.R
import ts.fragments.BaseFragment
import ts.fragments.CalendarGridFragment
import ts.fragments.CalendarListFragment

/**
 * Both fragments are built once, when the adapter is created, and createFragment always returns
 * those same two instances.
 */
class MainPagerAdapter (private val fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle){
    private var calendarGridFragment: CalendarGridFragment = CalendarGridFragment.newInstance(App.instance.minDate, App.instance.maxDate)
    private var calendarListFragment: CalendarListFragment = CalendarListFragment.newInstance(App.instance.minDate, App.instance.maxDate)

    /**
     * Position 1 is the list view; every other position gets the grid.
     */
    override fun createFragment(position: Int): BaseFragment<out ViewBinding> = if(position == 1) calendarListFragment else calendarGridFragment
    fun showToday() {
        // After a recreation the pages are the ones the fragment manager restored, which the
        // pager keeps under the tags "f" + position.
        val calendarListFragment = fragmentManager.findFragmentByTag("f1") as? CalendarListFragment ?: calendarListFragment
        val calendarGridFragment = fragmentManager.findFragmentByTag("f0") as? CalendarGridFragment ?: calendarGridFragment
        // The list has no view until its tab has been shown.
        if (calendarListFragment.view != null) calendarListFragment.showToday()
        calendarGridFragment.scrollToToday()
    }
    /**
     * Uses the same position mapping as createFragment.
     */
    fun getIcon(position: Int) = if(position == 1) R.drawable.tab_week else R.drawable.tab_month
    override fun getItemCount(): Int = 2
}
