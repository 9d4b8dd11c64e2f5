/*
 * Merges the three per-kind error lists kept in Preferences into one list, ordered by kind and
 * then by time. The same adapter also supplies the sticky headers. A tap maps the item's kind to
 * its edit screen, which is started with the local record's id and the item's date.
 */
package ts.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import ts.KEY_DATE
import ts.KEY_ITEM_ID
import ts.R
import ts.adapters.ReportAdapter
import ts.databinding.FragmentReportListBinding
import ts.models.users.ReportItem
import ts.models.users.UserAbsence
import ts.models.users.UserExpense
import ts.models.users.UserTask
import ts.toTSDate
import ts.tools.Preferences

/**
 * Lists the records the server rejected at the last sync, grouped by kind; a tap opens the record.
 */
class ReportActivity : BaseActivity<FragmentReportListBinding>(FragmentReportListBinding::class.java, R.layout.fragment_report_list) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each error's id is the record's clientId; the failure date shown is the record's date.
        val items = (Preferences.userTaskErrors.orEmpty().map { ReportItem(it.id.orEmpty(), UserTask.byClientId(it.id)?.date, it.error, ReportItem.TYPE.TASK) } +
                Preferences.userAbsenceErrors.orEmpty().map { ReportItem(it.id.orEmpty(), UserAbsence.byClientId(it.id)?.date, it.error, ReportItem.TYPE.ABSENCE) } +
                Preferences.userExpenseErrors.orEmpty().map { ReportItem(it.id.orEmpty(), UserExpense.byClientId(it.id)?.date, it.error, ReportItem.TYPE.EXPENSE) })
            .sortedWith(compareBy({ it.type }, { it.time }))
        // The click gives only a position, so it indexes the same sorted list the adapter shows;
        // getOrNull drops a position outside it.
        val adapter = ReportAdapter(this, items) { position -> items.getOrNull(position)?.let { open(it) } }
        ui.recycler.layoutManager = LinearLayoutManager(this)
        ui.recycler.adapter = adapter
        ui.recycler.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
    }

    private fun open(item: ReportItem) {
        // The record is looked up again when tapped, and the when covers every TYPE, so it needs
        // no else branch.
        val (screen, record) = when (item.type) {
            ReportItem.TYPE.TASK -> NewTaskActivity::class.java to UserTask.byClientId(item.clientId)
            ReportItem.TYPE.ABSENCE -> NewAbsenceActivity::class.java to UserAbsence.byClientId(item.clientId)
            ReportItem.TYPE.EXPENSE -> NewExpenseActivity::class.java to UserExpense.byClientId(item.clientId)
        }
        // A record deleted since the sync has nothing left to open.
        record?.let {
            /**
             * A null dateFailSync sends a null date extra.
             */
            startActivity(Intent(this, screen).putExtra(KEY_ITEM_ID, it.id).putExtra(KEY_DATE, item.dateFailSync?.toTSDate()))
        }
    }

    /**
     * The up arrow behaves like back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
