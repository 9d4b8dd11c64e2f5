/*
 * Shows the user tasks for one date in a list with sticky headers and handles the context menu
 * actions on them. onViewCreated reads the date that newInstance stored in the arguments, loads
 * the Day and that date's tasks, and hands this same mutable list to the adapter, whose position
 * field the menu handler reads later. Tapping a task opens NewTaskActivity for its id and date.
 * Deleting asks for confirmation, subtracts the task's time from the Day's worked time, removes
 * the task and counts one more element to sync.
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
import ts.activities.NewTaskActivity
import ts.adapters.TaskListAdapter
import ts.databinding.LayoutDetailTaskBinding
import ts.models.Day
import ts.models.users.UserTask
import ts.tools.Preferences

/**
 * This fragment shows the tasks in a given day
 */
class TaskListFragment: BaseFragment<LayoutDetailTaskBinding>(LayoutDetailTaskBinding::class.java, R.layout.layout_detail_task) {

    private lateinit var adapter: TaskListAdapter
    private lateinit var tasks: MutableList<UserTask>

    private var date = LocalDate.now()
    private var day: Day? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to today's date when there are no arguments or the stored value is not a
        // LocalDate.
        date = arguments?.getSerializable("DATE") as? LocalDate ?: date
        day = Day.byDate(date)
        // The adapter sorts and deletes in this same list, so its positions index tasks.
        tasks = UserTask.byDate(date).toMutableList()
        // Editing is allowed only when a Day exists for the date and is editable, so a missing Day
        // counts as read-only; the click callback receives an adapter position, used directly as
        // an index into tasks.
        adapter = TaskListAdapter(context, tasks, day?.isEditable == true) {
            val intent = Intent(context, NewTaskActivity::class.java)

            val idTask = tasks[it].id
            // Passes both the task id and the date, so the opened activity works on this task of
            // this day.
            startActivityForResult(intent.putExtra("ITEM_ID", idTask).putExtra("DATE", date), 0)
        }


       ui.recycler.let {
            it.layoutManager = LinearLayoutManager(context)
            // The header decoration takes the adapter, so the adapter has to be built before this
            // block runs.
            it.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
            it.adapter = adapter
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {

        // Position of the item the context menu was opened on, as recorded by the adapter.
        val position = adapter.position
        val detailsInterface = activity as? DetailsInterface

        when (item.itemId) {
            R.id.action_new_expense -> {
                detailsInterface?.let {
                    // Hands the selected task's customer and contract to the host; nothing happens
                    // when the activity does not implement DetailsInterface.
                    it.createNewExpense(tasks[position].customer, tasks[position].contract)
                }
            }
            R.id.action_delete_task -> {
                if (adapter.itemCount == 0) {
                    // nothing to delete
                    return super.onContextItemSelected(item)
                }

                // ask the user to confirm the deletion
                MaterialAlertDialogBuilder(requireActivity())
                        .setMessage(getString(R.string.are_you_sure))
                        .setPositiveButton(getString(R.string.yes)) {_, _ ->
                            Day.byDate(date)?.let {
                                // The item's time is read before deleteItemAtPos below removes it,
                                // so it must stay ahead of the deletion; e.g. worked time 5 and an
                                // item time of 2 leave 3.
                                it.workedTime = it.workedTime - adapter.getTimeForItem(position)
                                it.save()
                            }
                            adapter.deleteItemAtPos(position)
                            adapter.notifyDataSetChanged()
                            detailsInterface?.onItemDeleted()
                            // Each confirmed deletion adds one to the count of elements awaiting
                            // sync.
                            Preferences.numberElementsToSync = Preferences.numberElementsToSync + 1
                        }
                        .setNegativeButton(getString(R.string.no_message), null).show()
            }
            else -> return super.onContextItemSelected(item)
        }

        // Both handled actions also end here and return the superclass result.
        return super.onContextItemSelected(item)
    }

    companion object {
        /**
         * Stores the date under "DATE", the key onViewCreated reads back.
         */
        fun newInstance(date: LocalDate): TaskListFragment {
            val fragment = TaskListFragment()
            val bundle = Bundle()
            bundle.putSerializable("DATE", date)
            fragment.arguments = bundle

            return fragment
        }
    }
}
