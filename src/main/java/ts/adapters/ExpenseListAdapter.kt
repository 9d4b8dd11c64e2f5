/*
 * Shows a user's expenses in a RecyclerView under sticky per-customer headers that give each
 * customer's summed non-distance amount. The constructor sorts the list by customer and builds
 * those totals once, and rows are dimmed, italic and locked when editing is not allowed. A long
 * press records the row's position and may open a delete menu. deleteItemAtPos then saves the
 * expense as deleted, lowers its customer's total and removes it from the list.
 */
package ts.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import java.util.Locale
import ts.R
import ts.models.Contract
import ts.models.Customer
import ts.models.Environment
import ts.models.Expense
import ts.models.users.UserExpense

class ExpenseListAdapter(
        context: Context?,
        private val expenses: MutableList<UserExpense>,
        private val canInsertRecords: Boolean,
        private val clickOnList: (Int) -> Unit
) :
        RecyclerView.Adapter<ExpenseListAdapter.ExpenseViewHolder>(),
        StickyRecyclerHeadersAdapter<ExpenseListAdapter.ExpenseHeaderHolder>{

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Keyed by customer id, null included; holds the sum of non-distance amounts per customer,
     * computed at construction and reduced by deleteItemAtPos.
     */
    private val totalExpenses: MutableMap<String?, Float> = mutableMapOf()
    /**
     * Adapter position of the last long-pressed row, set just before its context menu opens; it
     * stays 0 until a row is long-pressed.
     */
    var position: Int = 0
        private set

    init {
        // Sorting puts each customer's expenses next to each other, which the sticky headers need
        // to show one header per customer; null customers sort first.
        if(expenses.size > 1)
            expenses.sortBy { it.customer }


        // Distance entries are not added to the per-customer total
        expenses.forEach {
            // For example, customer "5" with non-distance amounts 12.5 and 7.5 and a distance
            // entry of 30 ends with a total of 20.
            totalExpenses[it.customer] = (totalExpenses[it.customer]?:0f) + amountInTotal(it)
        }
    }

    /**
     * An expense type that byServerId cannot find compares null with false, so it counts as 0,
     * just like a distance entry.
     */
    private fun amountInTotal(expense: UserExpense) = if (Expense.byServerId(expense.expense)?.isDistance == false) expense.amount else 0f

    inner class ExpenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lock: ImageView = itemView.findViewById(R.id.lock)
        var contract: TextView = itemView.findViewById(R.id.contract)
        var type: TextView = itemView.findViewById(R.id.type)
        var amount: TextView = itemView.findViewById(R.id.amount)

        init {
            itemView.setOnClickListener {
                // Locked rows ignore taps, and only unlocked rows report their position.
                if(lock.visibility != View.VISIBLE) {
                    clickOnList(bindingAdapterPosition)
                }
            }
            if(canInsertRecords) {
                itemView.setOnCreateContextMenuListener { menu, v, menuInfo ->
                    menu.add(0, R.id.action_delete_expense, 0, R.string.delete_item)
                }
            }
        }
    }

    inner class ExpenseHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var customer: TextView = itemView.findViewById(R.id.customer)
        var count: TextView = itemView.findViewById(R.id.count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpenseViewHolder {
        val view = inflater.inflate(R.layout.item_task_expense, parent, false)
        return ExpenseViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExpenseViewHolder, position: Int) {
        val expense = expenses[position]

        // A contract not found here leaves no lock or style of a recycled row's expense
        val contract = Contract.byServerId(expense.contract)
        // && binds tighter than ||, so the row is editable when there is no contract, or when both
        // the contract and the expense allow editing.
        if(contract == null || contract.canEdit() && expense.isEditable) {
            holder.lock.visibility = View.INVISIBLE

            holder.type.setTypeface(null, Typeface.NORMAL)
            holder.type.alpha = 1f

            holder.contract.alpha = 1f
            holder.contract.setTypeface(null, Typeface.NORMAL)
        } else {
            holder.lock.visibility = View.VISIBLE

            holder.contract.setTypeface(null, Typeface.ITALIC)
            holder.contract.alpha = 0.4f

            holder.type.setTypeface(null, Typeface.ITALIC)
            holder.type.alpha = 0.4f
        }
        holder.contract.text = Contract.nameByServerId(expense.contract)
        holder.type.text = Expense.titleByServerId(expense.expense)
        holder.amount.text = getFormattedExpense(expense.amount)

        // Amounts show only for known non-distance types, which matches what the header totals
        // include.
        holder.amount.visibility = if(Expense.byServerId(expense.expense)?.isDistance == false) View.VISIBLE else View.GONE

        // Returning false leaves the long press unhandled, so the view goes on to open the context
        // menu set up in ExpenseViewHolder.
        holder.itemView.setOnLongClickListener {
            this.position = holder.bindingAdapterPosition
            false
        }
    }

    /**
     * Customer ids are parsed as numbers to group rows under one header; a null customer or an
     * out-of-range position gives header id 0.
     */
    override fun getHeaderId(position: Int): Long = expenses.getOrNull(position)?.customer?.toLong() ?: 0L

    override fun onCreateHeaderViewHolder(parent: ViewGroup): ExpenseHeaderHolder {
        val view = inflater.inflate(R.layout.header_lists, parent, false)
        return ExpenseHeaderHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: ExpenseHeaderHolder, position: Int) {
        expenses.getOrNull(position)?.let {
            holder.customer.text = Customer.byServerId(it.customer)?.title
            // position is an item position, so the header shows that item's customer and the total
            // kept for that customer.
            holder.count.text = getFormattedExpense(totalExpenses[it.customer])
        }
    }

    override fun getItemCount(): Int = expenses.size

    private fun getFormattedExpense(amount: Float?): String {
        // The amount gets two decimals in the device locale, followed by Environment.currency or
        // nothing; for example, 12.5 gives "12.50" plus the currency in an English locale.
        return String.format(Locale.getDefault(), "%.2f", amount?:0)+ (Environment.currency?:"")
    }

    /**
     * Returns the removed expense, or null when position is out of range. The customer's total
     * drops by the same amountInTotal rule that built it.
     */
    fun deleteItemAtPos(position: Int) =
        expenses.getOrNull(position)?.run {
            isDeleted = true
            needUpload = true
            save()
            totalExpenses[customer] = (totalExpenses[customer] ?: 0f) - amountInTotal(this)
            expenses.remove(this)
            this
        }

    fun getAmountForItem(position: Int) = expenses.getOrNull(position)?.amount?:0f
}
