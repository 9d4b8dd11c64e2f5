/*
 * Lists a user's time entries in sticky sections per customer. The constructor sorts the given
 * list by customer in place and sums each customer's durations into totalWorkedTime, which section
 * headers show as HH:MM. Tapping a row sends its adapter position to clickOnList. A long press
 * first stores the row position in `position`, and then the context menu opens if canInsertRecords
 * is set, so menu handlers can read which row was chosen. deleteItemAtPos saves the entry flagged
 * for deletion, lowers its customer's total and drops it from the list, but makes no notify call
 * of its own.
 */
package ts.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.timessquare.FunctionModes
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import ts.R
import ts.models.Contract
import ts.models.Customer
import ts.models.Task
import ts.models.users.UserTask
import ts.utils.FunctionModeUtils

class TaskListAdapter(
    context: Context?,
    private val taskList: MutableList<UserTask>,
    private val canInsertRecords: Boolean,
    internal val clickOnList: (Int) -> Unit,
) : RecyclerView.Adapter<TaskListAdapter.TaskViewHolder>(),
    StickyRecyclerHeadersAdapter<TaskListAdapter.TaskHeaderHolder> {
    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnCreateContextMenuListener {

        var customer: TextView? = null
        var contract: TextView = itemView.findViewById(R.id.contract)
        var type: TextView = itemView.findViewById(R.id.type)
        var amount: TextView = itemView.findViewById(R.id.amount)
        var lock: ImageView = itemView.findViewById(R.id.lock)

        init {
            // The position is read when the click happens, so it follows later inserts and
            // removals.
            itemView.setOnClickListener { clickOnList.invoke(bindingAdapterPosition) }
            if (canInsertRecords) {
                itemView.setOnCreateContextMenuListener(this)
            }
        }

        override fun onCreateContextMenu(
            menu: ContextMenu,
            v: View,
            menuInfo: ContextMenu.ContextMenuInfo?
        ) {
            // "New expense" is left out when the enabled function type is UT_UA, while "delete" is
            // always offered.
            if (FunctionModeUtils.getEnabledFunctions().getType() != FunctionModes.Type.UT_UA)
                menu.add(0, R.id.action_new_expense, 0, R.string.new_expense)
            menu.add(0, R.id.action_delete_task, 0, R.string.delete_item)

        }
    }

    /**
     * Written by the long-click listener set in onBindViewHolder and holds the last long-pressed
     * row.
     */
    var position = 0

    /**
     * Keys are customer values, and entries with a null customer are summed under the null key.
     */
    private val totalWorkedTime = mutableMapOf<String?, Int>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Sorting puts each customer's entries next to each other, so each customer gets one
        // header section. It also reorders the caller's own list.
        if (taskList.size > 1)
            taskList.sortBy { it.customer }
        taskList.forEach {
            // Adds to the running total or starts from 0, so entries of 30 and 45 minutes for one
            // customer give 75.
            totalWorkedTime[it.customer] = ((if (totalWorkedTime.containsKey(it.customer))
                totalWorkedTime[it.customer] else null) ?: 0) + it.duration
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = TaskViewHolder(
        inflater.inflate(
            R.layout.item_task_expense,
            parent, false
        )
    )

    override fun getItemCount() = taskList.size

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val userTask = taskList[position]
        // A contract not found here leaves no title, lock or style of a recycled row's task
        val contract = Contract.byServerId(userTask.contract)
        holder.contract.text = contract?.title
        // A null contract takes the else branch and is shown in normal style.
        if (contract?.canEdit() == false) {
            holder.lock.visibility = View.VISIBLE
            holder.contract.setTypeface(null, Typeface.ITALIC)
            holder.contract.alpha = 0.4f
            holder.type.setTypeface(null, Typeface.ITALIC)
            holder.type.alpha = 0.4f
        } else {
            // INVISIBLE keeps the icon's space, so the text does not shift between locked and
            // unlocked rows.
            holder.lock.visibility = View.INVISIBLE
            holder.type.setTypeface(null, Typeface.NORMAL)
            holder.type.alpha = 1f
            holder.contract.alpha = 1f
            holder.contract.setTypeface(null, Typeface.NORMAL)
        }
        holder.type.text = Task.nameByServerId(userTask.task)
        holder.amount.text = formatHoursAndMinutes(userTask.duration)

        // Returning false leaves the long click unconsumed, so the registered context menu still
        // opens after the position is stored.
        holder.itemView.setOnLongClickListener {
            this@TaskListAdapter.position = holder.bindingAdapterPosition
            false
        }
    }

    fun deleteItemAtPos(position: Int): UserTask {
        val userTask = taskList[position]
        userTask.isDeleted = true
        userTask.needUpload = true
        userTask.save()
        // For example, a total of 75 minus a 30-minute entry leaves 45 for that customer.
        totalWorkedTime[userTask.customer] = (totalWorkedTime[userTask.customer] ?: 0) - userTask.duration
        taskList.remove(userTask)
        return userTask
    }

    fun getTimeForItem(position: Int): Int {
        return taskList[position].duration
    }

    /**
     * The customer string is parsed as a number, so a non-numeric value throws and a null customer
     * maps to 0.
     */
    override fun getHeaderId(position: Int) =
        taskList[position].customer?.toLong() ?: 0L

    override fun onCreateHeaderViewHolder(parent: ViewGroup) = TaskHeaderHolder(
        inflater.inflate(R.layout.header_lists, parent, false)
    )

    override fun onBindHeaderViewHolder(holder: TaskHeaderHolder, position: Int) {
        val userTask = taskList[position]
        // The title is empty when no customer matches the stored id.
        holder.customer.text = Customer.byServerId(userTask.customer)?.title
        holder.count.text = formatHoursAndMinutes(totalWorkedTime[userTask.customer] ?: 0)
    }

    inner class TaskHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var customer: TextView = itemView.findViewById(R.id.customer)
        var count: TextView = itemView.findViewById(R.id.count)
    }

    companion object {
        /**
         * Hours are not capped at 24, so 135 gives "02:15" and 1500 gives "25:00".
         */
        fun formatHoursAndMinutes(totalMinutes: Int) =
            String.format(
                "%1\$02d:%2\$02d",
                totalMinutes / 60,
                totalMinutes % 60
            )
    }
}
