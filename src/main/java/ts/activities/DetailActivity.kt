package ts.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import java.time.LocalDate
import ts.KEY_CONTRACT
import ts.KEY_CUSTOMER
import ts.KEY_DATE
import ts.R
import ts.adapters.DetailPagerAdapter
import ts.fragments.HeaderDetailsFragment
import ts.utils.FunctionModeUtils

/**
 * One day: the header with its day pager, above tabs of the day's tasks, absences and expenses.
 */
class DetailActivity : AppCompatActivity(R.layout.activity_detail), DetailsInterface {

    private var date: LocalDate = LocalDate.now()
    private lateinit var header: HeaderDetailsFragment
    private lateinit var pager: ViewPager2
    private var mediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or non-LocalDate extra keeps today.
        date = intent.getSerializableExtra(KEY_DATE) as? LocalDate ?: date
        // Looked up before the header is added: its day pager has the id R.id.pager too.
        pager = findViewById(R.id.pager)
        header = HeaderDetailsFragment.newInstance(date)
        supportFragmentManager.beginTransaction().replace(R.id.header_container, header).commit()

        // Each add button is hidden when its function is off.
        val enabledFunctions = FunctionModeUtils.getEnabledFunctions()
        setAddButton(R.id.add_task, enabledFunctions.isUserTask, NewTaskActivity::class.java)
        setAddButton(R.id.add_absence, enabledFunctions.isUserAbsences, NewAbsenceActivity::class.java)
        setAddButton(R.id.add_expense, enabledFunctions.isUserExpenses, NewExpenseActivity::class.java)
        refresh()
    }

    private fun setAddButton(id: Int, enabled: Boolean, activity: Class<*>) {
        val button = findViewById<View>(id)
        button.visibility = if (enabled) View.VISIBLE else View.GONE
        // The result comes back to onActivityResult, which reloads the screen on RESULT_OK.
        button.setOnClickListener { startActivityForResult(Intent(this, activity).putExtra(KEY_DATE, date), 0) }
    }

    /**
     * A new adapter reloads the day's lists and the counts in the tab titles; the tab stays.
     */
    private fun refresh() {
        // Read before the adapter swap so the same tab can be restored after it.
        val current = pager.currentItem
        val adapter = DetailPagerAdapter(supportFragmentManager, lifecycle, this, date)
        // The old mediator is detached before the adapter changes, so only the new one drives the
        // tabs.
        mediator?.detach()
        pager.adapter = adapter
        // Titles are read from the new adapter, so the counts follow the reloaded lists.
        mediator = TabLayoutMediator(findViewById(R.id.tab), pager) { tab, position -> tab.text = adapter.getPageTitle(position) }
        mediator?.attach()
        // false restores the tab without a scroll animation.
        pager.setCurrentItem(current, false)
    }

    /**
     * Also receives the results of the edit screens that the lists open themselves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK, from an add or edit screen too, reloads as after a delete.
        if (resultCode == Activity.RESULT_OK) onItemDeleted()
    }

    override fun close() = finish()

    /**
     * The header's day pager reports its first page too, which is the date already shown.
     */
    override fun onDateSelected(date: LocalDate) {
        if (date == this.date) return
        this.date = date
        refresh()
    }

    override fun onItemDeleted() {
        refresh()
        // The header is told to update as well, not only the lists.
        header.updateHeader()
    }

    override fun createNewExpense(customer: String?, contract: String?) {
        // Same request code 0, so its result reloads the screen like the add buttons.
        startActivityForResult(Intent(this, NewExpenseActivity::class.java).putExtra(KEY_DATE, date)
            .putExtra(KEY_CUSTOMER, customer).putExtra(KEY_CONTRACT, contract), 0)
    }
}
