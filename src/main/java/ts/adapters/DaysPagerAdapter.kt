/*
 * Shows one pager page per calendar day from startDate to finishDate, each page inflated on demand
 * with the weekday abbreviation, day number and month with year in the default locale.
 * instantiateItem adds the page view to the container and returns that same view as the page key.
 * destroyItem removes it again, and isViewFromObject matches pages by identity.
 */
package ts.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

import ts.R

/**
 * The page count is the number of whole days between the two dates plus one, so a finish 23 hours
 * after the start gives 1 page.
 */
class DaysPagerAdapter(
    context: Context?,
    private val startDate: LocalDateTime,
    private val finishDate: LocalDateTime
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * One page per day from the start day to the finish day, both included.
     */
    override fun getCount(): Int = ChronoUnit.DAYS.between(startDate, finishDate).toInt() + 1

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val date = getCurrentDate(position)
        // The view is inflated without a parent and attached by addView below.
        val view = inflater.inflate(R.layout.item_days_pager, null)
        view.findViewById<TextView>(R.id.name).text =
            date.format(DateTimeFormatter.ofPattern("EEE", Locale.getDefault()))
        view.findViewById<TextView>(R.id.number).text =
            date.format(DateTimeFormatter.ofPattern("d", Locale.getDefault()))
        view.findViewById<TextView>(R.id.month).text =
            date.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.getDefault()))
        container.addView(view)
        return view
    }

    /**
     * Position 3 maps to startDate plus 3 days, keeping startDate's time of day.
     */
    private fun getCurrentDate(position: Int): LocalDateTime = startDate.plusDays(position.toLong())

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) =
        collection.removeView(view as View)

    /**
     * instantiateItem returns the view itself as the key, so reference equality is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

}
