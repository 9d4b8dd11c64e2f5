/*
 * Exercises the calendar screens under Robolectric: the month grid on MainActivity, the scrolling
 * day list, DetailActivity for one day, and the list adapter and grid fragment on their own. The
 * first three tests sign in through Host, save tasks and expenses for yesterday with record, which
 * recomputes the day's totals through DayUtils, and read the screen back as visible texts. The
 * private helpers at the top find the shown CalendarPickerView, tap a day cell at computed
 * coordinates, give the main looper time for frames and read the DATE extra of the next started
 * activity. The last three tests save Environment and Day rows directly and never touch main, so
 * they run without a sign-in.
 */
package ts

import android.content.Intent
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.squareup.timessquare.CalendarPickerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.*
import java.time.format.DateTimeFormatter.ofPattern
import java.time.temporal.ChronoUnit.*
import java.time.temporal.WeekFields
import ts.activities.*
import ts.adapters.*
import ts.fragments.*
import ts.models.*
import ts.models.users.*
import ts.utils.DayUtils

/**
 * Runs the main looper over 100 ms of clock time, so posted scrolls and animations that wait on
 * time get to run; Host.idle only runs what is due now.
 */
private fun frames() = ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
/**
 * Collects TextView texts depth-first in child order. Invisible or gone TextViews are dropped, but
 * hidden parents are still walked, unlike Host.texts, which stops at views that are not shown and
 * also drops blank texts.
 */
private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())
/**
 * Picks the first of the grid's first three children that is shown. first throws if none of them
 * is shown, and the cast fails if the shown one is not a CalendarPickerView.
 */
private fun grid(a: AppCompatActivity) = a.findViewById<ViewGroup>(R.id.grid).let { g -> (0..2).map { g.getChildAt(it) }.first { it.isShown } as CalendarPickerView }
/**
 * nextStartedActivity takes the intent off Robolectric's queue, so a second call sees the
 * following start; with nothing started it is null and this call throws.
 */
private fun started(a: AppCompatActivity) = shadowOf(a).nextStartedActivity.getSerializableExtra("DATE")

/** Taps a day of the first month shown, where the month view draws it (40dp title, 24dp weekdays, 44dp rows). */
private fun CalendarPickerView.tap(day: Int): LocalDate {
    val month = getItemAtPosition(firstVisiblePosition) as YearMonth
    // Cell index of the day: the 1st's weekday offset from the locale's first weekday, plus day -
    // 1. Adding 7 before % 7 keeps the offset non-negative. Example: a month starting on Wednesday
    // (3) with Monday (1) first gives offset 2, so day 10 is cell 11, which is row 1, column 4.
    val cell = (month.atDay(1).dayOfWeek.value - WeekFields.of(java.util.Locale.getDefault()).firstDayOfWeek.value + 7) % 7 + day - 1
    // Vertical centre of the cell's row in pixels: 64dp of title and weekday header, then half a
    // 44dp row past the rows above. Row 1 gives (64 + 1.5 * 44) = 130dp, times density.
    val y = (64 + (cell / 7 + 0.5f) * 44) * resources.displayMetrics.density
    // Sends a lone ACTION_UP at the cell centre to the first child. x is the middle of the column,
    // with each column a seventh of the list width.
    getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + 0.5f) * width / 7, y, 0))
    // Drains the looper and the service requests, so the dialog or started activity that the tap
    // causes is in place before the caller checks it.
    Host.idle()
    return month.atDay(day)
}

/** The month grid, the day list and the day's detail with synced data; the day states. */
@RunWith(RobolectricTestRunner::class)
class CalendarJobTest {
    private val today = LocalDate.now()
    private val day = today.minusDays(1)
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and stop ends
     * it.
     */
    private val server = Host.startServer()
    /**
     * Lazy, so the tests that never touch main skip the sign-in. The first access signs in and
     * follows the launcher into MainActivity.
     */
    private val main: MainActivity by lazy { Host.follow(Host.signIn(server)) }

    @After
    fun stop() = server.stop()

    /**
     * Saves one task of minutes for yesterday under contract, with task T2, and one expense for
     * each type and amount pair. It then recomputes the day with DayUtils.updateDayData, so the
     * lists and the detail read the new sums.
     */
    private fun record(minutes: Int, contract: String, vararg amounts: Pair<String, Float>) {
        UserTask().also { it.date = day.toTSString(); it.contract = contract; it.task = "T2"; it.duration = minutes; it.save() }
        amounts.forEach { (type, a) -> UserExpense().also { it.date = day.toTSString(); it.contract = contract; it.expense = type; it.amount = a; it.save() } }
        DayUtils.updateDayData(day)
    }

    /**
     * Builds DetailActivity with the DATE extra and drains pending work before returning it.
     */
    private fun open(date: LocalDate) = Robolectric.buildActivity(DetailActivity::class.java,
        Intent(main, DetailActivity::class.java).putExtra("DATE", date)).setup().get().also { Host.idle() }

    @Test
    fun monthGrid() {
        // Built here without Host.follow, whose idle after setup would run pending work, so the
        // first tap comes before any idle.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(Host.signIn(server)).nextStartedActivity).setup().get()
        grid(main).tap(1)
        // The first tap shows the sync alert; its texts are read from the dialog's decor view.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.alert_sync)))
        Host.idle()
        val calendar = grid(main)
        // The month list starts at minDate's month, so the current month's position is the count
        // of months between them. For example, minDate in January and now in March gives 2.
        val month = MONTHS.between(YearMonth.from(App.instance.minDate), YearMonth.now()).toInt()
        assertEquals(month, calendar.firstVisiblePosition)
        // Tapping day 1 now starts an activity whose DATE extra is that date.
        assertEquals(calendar.tap(1), started(main))
        val fab = main.findViewById<View>(R.id.fab)
        // Scrolled to the first month, the today button shows; tapping it scrolls back to the
        // current month and hides the button again.
        calendar.setSelection(0); frames()
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick(); frames()
        assertEquals(listOf(month, View.INVISIBLE), listOf(calendar.firstVisiblePosition, fab.visibility))
        // after a rotation the button acts on the pages the activity got back
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().also { Host.idle() }.get()
        grid(again).setSelection(0); frames()
        again.findViewById<View>(R.id.fab).performClick(); frames()
        assertEquals(month, grid(again).firstVisiblePosition)
    }

    @Test
    fun dayList() {
        // Touches main first, so the sign-in and its sync run before the day is recorded.
        main
        record(90, "K1", "E1" to 12.5f)
        // Page 1 of the main pager holds the day list.
        main.findViewById<ViewPager2>(R.id.pager).currentItem = 1; frames()
        val list = main.findViewById<RecyclerView>(R.id.list)
        // The list has one row for each day from minDate, so yesterday's position is its count of
        // days from minDate's date.
        val at = DAYS.between(App.instance.minDate.toLocalDate(), day).toInt()
        val row = list.findViewHolderForAdapterPosition(at)!!.itemView
        // Expected row texts: the weekday abbreviation, the day of month, 90 minutes as 1:30, and
        // 12.5 as 12.50EUR.
        assertEquals(listOf(ofPattern("EE").format(day), "${day.dayOfMonth}", "1:30", "12.50EUR"), texts(row))
        // The month header is drawn by the sticky headers decoration, not by a row, so it is read
        // from the decoration's header view for that position.
        val header = (list.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration).getHeaderView(list, at)
        assertEquals(listOf(ofPattern("MMMM yyyy").format(day)), texts(header))
        row.performClick(); Host.idle()
        assertEquals(day, started(main))
        val last = list.adapter!!.itemCount - 2
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is
        // scrolled there and given frames before the lookup.
        list.scrollToPosition(last); frames()
        assertTrue(texts(list.findViewHolderForAdapterPosition(last)!!.itemView).contains("${App.instance.maxDate.dayOfMonth}"))
    }

    @Test
    fun dayDetail() {
        main
        // Two contracts on one day: 60 + 30 minutes give 1:30. The expenses would be 10 + 12.5 + 6
        // = 28.50; the expected 22.50 leaves out E3's 6. Two tasks and three expenses give the tab
        // counts.
        record(60, "K2", "E2" to 10f)
        record(30, "K1", "E1" to 12.5f, "E3" to 6f)
        val detail = open(day)
        // Two calls for the same position must give different fragment instances.
        DetailPagerAdapter(detail.supportFragmentManager, detail.lifecycle, detail, day).run { assertNotSame(createFragment(0), createFragment(0)) }
        // The distance expense is left out of the total
        assertTrue(Host.texts(detail).containsAll(listOf("1:30", "22.50EUR", "Attività (2)", "Assenze", "Spese (3)")))
        // The lists group the day's records by customer; the first row is Rossi Costruzioni's
        (detail.findViewById<TabLayout>(R.id.tab)).getTabAt(2)!!.select(); frames()
        // After tab 2 is selected, each task or expense list fragment in the manager has its first
        // row clicked, and the activity that click starts must show the customer's name.
        for (list in detail.supportFragmentManager.fragments.filter { it is TaskListFragment || it is ExpenseListFragment }) {
            (list.requireView() as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertTrue(Host.texts(Host.follow(detail)).contains("Rossi Costruzioni"))
        }
        // One page on is the next day, which has no records, so the totals read 0:00 and 0.00EUR
        // and the tasks tab shows no count.
        detail.findViewById<ViewPager>(R.id.pager).currentItem++; Host.idle()
        assertTrue(Host.texts(detail).containsAll(listOf("0:00", "0.00EUR", "Attività")))
        detail.findViewById<View>(R.id.add_task).performClick()
        // The add button starts task entry for the page's day, not for the day the activity was
        // opened with.
        assertEquals(day.plusDays(1), started(detail))
        detail.findViewById<View>(R.id.close).performClick()
        assertTrue(detail.isFinishing)
        // At maxDate the add button starts with maxDate itself.
        val end = open(App.instance.maxDate.toLocalDate())
        end.findViewById<View>(R.id.add_task).performClick()
        assertEquals(App.instance.maxDate.toLocalDate(), started(end))
    }

    @Test
    fun aRecycledDayRowShowsOnlyItsOwnDay() {
        val mode = Environment().also { it.key = "function_modes"; it.value = "ue"; it.save() }
        // Only yesterday has a Day entry, with 480 minutes of working time and an expense.
        val map = hashMapOf(day.toTSString() to Day().also { it.date = day.toTSString(); it.workingTime = 480; it.totalUserExpenses = 5f; it.isEditable = true })
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The range covers two days: the day before yesterday at position 0 and yesterday at
        // position 1.
        val adapter = CalendarListAdapter(host, day.minusDays(1), day, map) {}
        // A single holder is bound to yesterday and later rebound to the empty day, as a recycled
        // row would be.
        val row = adapter.onCreateViewHolder(android.widget.FrameLayout(host), 0)
        adapter.onBindViewHolder(row, 1)
        // the expense mode hides the ring; a time mode shows it again
        mode.value = "fm"; mode.save(); adapter.updateData(map)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.progress).visibility)
        // a day without an entry shows nothing of the day before
        adapter.onBindViewHolder(row, 0)
        // The empty day must clear the hours and hide the background and the expense mark, so
        // nothing is left from yesterday's binding.
        assertEquals(listOf("", View.INVISIBLE, View.GONE), listOf(row.itemView.findViewById<TextView>(R.id.hours).text.toString(),
            row.itemView.findViewById<View>(R.id.bg).visibility, row.itemView.findViewById<View>(R.id.expense).visibility))
    }

    @Test
    fun todayButtonScrollsToTodayNearEitherEndOfTheList() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Two ranges. In the first, today is two days after the start and the list is scrolled 100
        // rows away. In the second, today is the last day and the list is at the top. Each time,
        // showToday must bring today's row into the layout.
        for ((from, to, away) in listOf(Triple(today.minusDays(2), today.plusYears(1), 100), Triple(today.minusYears(1), today, 0))) {
            val f = CalendarListFragment.newInstance(from.atStartOfDay(), to.atStartOfDay())
            // commitNow attaches the fragment synchronously, so its list can be found right away.
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, f).commitNow(); frames()
            val list = host.findViewById<RecyclerView>(R.id.list)
            list.scrollToPosition(away); frames()
            f.showToday(); frames()
            assertNotNull(list.findViewHolderForAdapterPosition(DAYS.between(from, today).toInt()))
        }
    }

    @Test
    fun dayStatesFollowTheFunctionMode() {
        // Seven days, from five days ago to tomorrow: d[5] is today and d[6] is tomorrow.
        val d = (-5L..1L).map { today.plusDays(it).toTSString() }
        // Every Day has 480 minutes of working time, with worked times 0, 480, 500 and 100, then
        // zeros. Only d[0] is not editable, and only d[2] has an expense.
        listOf(0, 480, 500, 100, 0, 0, 0).forEachIndexed { i, worked ->
            Day().also { it.date = d[i]; it.workingTime = 480; it.workedTime = worked; it.isEditable = i > 0; it.totalUserExpenses = if (i == 2) 5f else 0f; it.save() }
        }
        // d[1] gets a 480-minute task and d[3] a 100-minute absence, the records the task and
        // absence modes are checked against.
        UserTask().also { it.date = d[1]; it.duration = 480; it.save() }
        UserAbsence().also { it.date = d[3]; it.duration = 100; it.save() }
        // 0 enough, 1 overtime, -1 not enough, 2 nothing, 3 not editable; today and later only count in ua and ue
        val standard = mapOf(d[0] to 3, d[1] to 0, d[2] to 1, d[3] to -1, d[4] to 2)
        // With tasks counted, d[2]'s 500 worked minutes are no longer overtime; with no task on
        // it, the day is not enough.
        val tasks = standard + (d[2] to -1)
        // The absence modes start every day at nothing. d[0] stays not editable, and d[3], with
        // its absence, is enough.
        val absences = d.associateWith { 2 } + (d[0] to 3) + (d[3] to 0)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val mode = Environment().also { it.key = "function_modes" }
        for ((modes, states) in listOf("fm" to standard, "ut" to tasks, "ut,ua" to tasks, "ut,ue" to tasks,
                "ua" to absences, "ua,ue" to absences, "ue" to d.associateWith { 2 } + (d[0] to 3) + (d[2] to 0))) {
            mode.value = modes; mode.save()
            // A fresh grid fragment is put in for each mode, after the mode is saved.
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, CalendarGridFragment.newInstance(null, null)).commitNow()
            // workedMap is private in CalendarPickerView, so reflection reads the map the grid
            // fragment set; the mode string is the failure message.
            assertEquals(modes, states, CalendarPickerView::class.java.getDeclaredField("workedMap").apply { isAccessible = true }.get(grid(host)))
        }
    }
}
