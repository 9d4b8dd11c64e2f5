/*
 * Shows the user expenses recorded for one date as a list with sticky headers, and lets the user
 * open or delete them. newInstance puts the date into the arguments, and onViewCreated reads it
 * back, loads that date's Day and expenses, and builds the adapter. Tapping a row opens
 * NewExpenseActivity for that expense. The context-menu delete asks for confirmation, then lowers
 * the Day's stored total, removes the row, tells the host activity and counts one more element to
 * sync.
 */
package ts.fragments

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.time.LocalDate
import ts.R
import ts.activities.DetailsInterface
import ts.activities.NewExpenseActivity
import ts.adapters.ExpenseListAdapter
import ts.databinding.LayoutDetailExpenseBinding
import ts.models.Day
import ts.models.users.UserExpense
import ts.tools.Preferences

class ExpenseListFragment : BaseFragment<LayoutDetailExpenseBinding>(
    LayoutDetailExpenseBinding::class.java, R.layout.layout_detail_expense
) {

    companion object {
        fun newInstance(date: LocalDate): ExpenseListFragment {
            val fragment = ExpenseListFragment()
            val args = Bundle()
            args.putSerializable("DATE", date)
            fragment.arguments = args
            return fragment
        }
    }

    private var date: LocalDate = LocalDate.now()
    private var day : Day? = null
    private lateinit var expenses: MutableList<UserExpense>
    private lateinit var adapter: ExpenseListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to today when the argument is missing or is not a LocalDate.
        date = arguments?.getSerializable("DATE") as? LocalDate ?: date

        day = Day.byDate(date)
        // The click handler and the adapter both get this same list object, and the handler
        // indexes it by row position.
        expenses = UserExpense.byDate(date).toMutableList()

        adapter = ExpenseListAdapter(
            context,
            expenses,
            day?.isEditable ?: false,

        ) {
            val intent = Intent(context, NewExpenseActivity::class.java)
            val id = expenses[it].id
            // The editor receives the tapped expense's id and the list's date, under request code
            // 2.
            startActivityForResult(intent.putExtra("ITEM_ID", id).putExtra("DATE", date), 2)
        }

        ui.recycler.apply {
            layoutManager = LinearLayoutManager(this@ExpenseListFragment.context)
            // The decoration takes the adapter as its header source, so the adapter must supply
            // the sticky headers.
            addItemDecoration(StickyRecyclerHeadersDecoration(this@ExpenseListFragment.adapter))
            adapter = this@ExpenseListFragment.adapter
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The position is read now and captured by the confirm lambda, so it is the row that
        // opened the context menu.
        val pos = adapter.position

        if (item.itemId == R.id.action_delete_expense) {
            MaterialAlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton(getString(R.string.yes)) { dialog, which ->

                    Day.byDate(date)?.run {
                        // The amount is read while the item is still at pos, which is why this
                        // step runs before deleteItemAtPos.
                        totalUserExpenses -= adapter.getAmountForItem(pos)
                        save()
                    }

                    adapter.deleteItemAtPos(pos)
                    adapter.notifyDataSetChanged()

                    (activity as? DetailsInterface)?.onItemDeleted()
                    // Each delete adds one to the pending-sync count.
                    Preferences.numberElementsToSync++

                }
                .setNegativeButton(getString(R.string.no_message), null)
                .show()
        }

        return super.onContextItemSelected(item)
    }
}
