/*
 * Shows a scrollable, sticky-headed list of days between a start and end date, filled from all
 * stored Day records keyed by their date string. onViewCreated reads the range, builds the adapter
 * with a tap handler, loads data, wires layout, headers and a scroll listener, then scrolls to
 * today. The scroll listener tells the host whether to show a button for returning to today.
 * onResume reloads the records so edits made elsewhere appear. updateData and showToday depend on
 * adapter and layout, so they may only run after onViewCreated has set them.
 */
package ts.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.time.LocalDate
import java.time.LocalDateTime
import ts.R
import ts.activities.CalendarListInterface
import ts.activities.DetailActivity
import ts.activities.MainActivity
import ts.adapters.CalendarListAdapter
import ts.databinding.FragmentCalendarListBinding
import ts.models.Day
import ts.tools.Preferences
import ts.utils.ScrollingLinearLayoutManager

class CalendarListFragment : BaseFragment<FragmentCalendarListBinding>(FragmentCalendarListBinding::class.java, R.layout.fragment_calendar_list) {
    private lateinit var minDate: LocalDate
    private lateinit var maxDate: LocalDate

    private var map: HashMap<String, Day> = hashMapOf()
    private lateinit var adapter: CalendarListAdapter

    private lateinit var layout: ScrollingLinearLayoutManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing or wrongly typed arguments fall back to a range from today to one year ahead.
        minDate = arguments?.getSerializable("MIN_DATE") as? LocalDate ?: LocalDate.now()
        maxDate = arguments?.getSerializable("MAX_DATE") as? LocalDate ?: LocalDate.now().plusYears(1)

        // Posting defers a second showToday until after the list has laid out, when the visible
        // positions it centres on are known.
        ui.list.post {
            showToday()
        }

        // Tapping a day opens its details only if a sync date is recorded; otherwise a dialog
        // offers to start a sync through MainActivity.
        adapter = CalendarListAdapter(requireContext(), minDate, maxDate, map) { date ->
            // Details are only available after a first sync
            if (Preferences.dateLastSync.isNullOrEmpty()) {
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.alert_sync)
                    .setPositiveButton(android.R.string.ok) { dialogInterface: DialogInterface, _: Int ->
                        (activity as? MainActivity)?.forceSync()
                        dialogInterface.dismiss()
                    }.show()
            } else {
                activity?.startActivity(
                    Intent(context, DetailActivity::class.java)
                        .putExtra("DATE", date)
                )
            }
        }
        // Must follow the adapter's construction, since updateData hands the fresh map to it.
        updateData()

        layout = ScrollingLinearLayoutManager(requireContext())
        ui.list.layoutManager = layout
        ui.list.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
        ui.list.adapter = adapter

        ui.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // No bound view holder at todayPosition means today's row is off screen, so the
                // host is asked to show its today button; hosts not implementing
                // CalendarListInterface get nothing.
                if (recyclerView.findViewHolderForAdapterPosition(adapter.todayPosition) == null)
                    (context as? CalendarListInterface)?.showTodayButton()
                else
                    (context as? CalendarListInterface)?.hideTodayButton()
            }
        })

        showToday()
    }

    override fun onResume() {
        super.onResume()
        updateData()
    }

    /**
     * Scrolls so today lands near the middle, not at an edge. With rows 10..20 visible (half = 5)
     * and today at 40, it scrolls to 45, which brings 40 into view about mid-screen; scrolling
     * back up to today at 4 targets 4 - 5 = -1, held at the first row 0, as a target past the last
     * row is held at that row.
     */
    fun showToday() {
        val visibleItemsHalf = (layout.findLastVisibleItemPosition() - layout.findFirstVisibleItemPosition()) / 2

        ui.list.scrollToPosition(
            if (layout.findLastVisibleItemPosition() > adapter.todayPosition) {
                (adapter.todayPosition - visibleItemsHalf).coerceAtLeast(0)
            } else {
                (adapter.todayPosition + visibleItemsHalf).coerceAtMost(adapter.itemCount - 1)
            }
        )
    }

    fun updateData() {
        // Days without a date are dropped; if two days share a date string, the later one in
        // Day.all() wins.
        map = Day.all().filter { it.date != null }.associateBy { it.date!! } as HashMap<String, Day>
        adapter.updateData(map)
    }

    companion object {
        /**
         * Only the date part of each LocalDateTime is kept in the arguments.
         */
        fun newInstance(minDate: LocalDateTime, maxDate: LocalDateTime): CalendarListFragment {
            val fragment = CalendarListFragment()

            val args = Bundle()
            args.putSerializable("MIN_DATE", minDate.toLocalDate())
            args.putSerializable("MAX_DATE", maxDate.toLocalDate())
            fragment.arguments = args

            return fragment
        }
    }
}
