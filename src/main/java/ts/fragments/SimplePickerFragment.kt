/*
 * Shows a list of one kind of record, chosen by PickerType, and reports the picked id to the host
 * activity through CommonsInterface. All options arrive through the arguments Bundle built by
 * newInstance and are read in onViewCreated before the adapter is created. Every list load goes
 * through prepareItems, which builds display items and also sets the activity title. Search text
 * from the options-menu SearchView flows through updateStringQuery or clearQuery into the adapter.
 * The search menu, fast scroll and sticky headers exist only when the picker is indexable.
 */
package ts.fragments

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import ts.R
import ts.activities.CommonsInterface
import ts.activities.OnItemPickedListener
import ts.adapters.SimplePickerRecyclerAdapter
import ts.databinding.FragmentFastScrollBinding
import ts.models.Absence
import ts.models.Contract
import ts.models.Expense
import ts.models.PaymentMethod
import ts.models.Task
import ts.models.Vehicle
import ts.utils.PickerType

class SimplePickerFragment : BaseFragment<FragmentFastScrollBinding>(FragmentFastScrollBinding::class.java,
        R.layout.fragment_fast_scroll), MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

    private var clientId: String? = null
    private var taskType: String? = null
    private var businessArea: String? = null
    private var query: String? = null
    private lateinit var adapter: SimplePickerRecyclerAdapter
    /**
     * -1 stands for no current selection when the caller passed null.
     */
    private var selectedId: Long = -1L
    private var mandatory: Boolean = false
    private var indexable: Boolean = false
    private lateinit var type: PickerType

    companion object {
        fun newInstance(clientId: String?, businessArea: String?, taskType: String?, type: PickerType, selectedId: Long?,
                        mandatory: Boolean = false, indexable: Boolean = false): SimplePickerFragment {
            return SimplePickerFragment().apply {
                arguments = Bundle().apply {
                    putString("CLIENT_ID", clientId)
                    businessArea?.let { putString("BUSINESS_AREA", it) }
                    taskType?.let { putString("TASK_TYPE", it) }
                    putSerializable("TYPE", type)
                    // SELECTED_ID is only stored when non-null, so a missing key falls back to -1
                    // on read.
                    selectedId?.let { putLong("SELECTED_ID", it) }
                    putBoolean("MANDATORY", mandatory)
                    putBoolean("INDEXABLE", indexable)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        clientId = arguments?.getString("CLIENT_ID")
        businessArea = arguments?.getString("BUSINESS_AREA")
        taskType = arguments?.getString("TASK_TYPE")
        type = (arguments?.getSerializable("TYPE") as PickerType)
        selectedId = arguments?.getLong("SELECTED_ID", selectedId) ?: selectedId
        mandatory = arguments?.getBoolean("MANDATORY", mandatory) ?: mandatory
        indexable = arguments?.getBoolean("INDEXABLE", indexable) ?: indexable

        // Only indexable pickers get the search menu, so only they can change the query after the
        // first load.
        setHasOptionsMenu(indexable)

        adapter = SimplePickerRecyclerAdapter(type, selectedId)
        ui.recycler.isFastScrollEnabled = indexable
        if (indexable)
            // The adapter doubles as the header source, so headers follow the same items it shows.
            ui.recycler.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
        ui.recycler.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        ui.recycler.layoutManager = LinearLayoutManager(activity)
        adapter.setOnItemPickedListener(object : OnItemPickedListener{
            override fun onItemPicked(type: PickerType, itemId: Long?) {
                // Example: with selectedId 5 and mandatory false, tapping item 5 reports null,
                // while tapping item 7 reports 7. With mandatory true, item 5 is reported again.
                var id = itemId

                // Picking the already selected item again deselects it, unless a choice is mandatory
                if (!mandatory) {
                    if(id == selectedId)
                        id = null
                }

                (context as? CommonsInterface)?.onItemSelected(type, id)
            }
        })
        ui.recycler.adapter = adapter
        // Performs the initial unfiltered load. It must follow the adapter assignment because
        // clearQuery uses adapter.
        clearQuery()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears existing menu items first so only the search action appears while this fragment
        // is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_search, menu)
        menu.findItem(R.id.action_search)?.let { item ->
            item.setOnActionExpandListener(this)
            (item.actionView as? SearchView)?.let { searchView ->
                searchView.setOnQueryTextListener(this)
                // If the search view already holds text, for example after the menu is rebuilt,
                // the action is expanded again with the same query. Focus is dropped so the
                // keyboard does not pop up.
                searchView.query?.let {
                    if(it.isNotEmpty()) {
                        item.expandActionView()
                        searchView.setQuery(searchView.query, false)
                        searchView.clearFocus()
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Submit and change both filter immediately, so results follow each keystroke.
     */
    override fun onQueryTextSubmit(newText: String): Boolean {
        updateStringQuery(newText)
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        updateStringQuery(newText)
        return true
    }

    /**
     * Only the CONTRACTS branch uses query; every other type always lists all its records. Each
     * call also resets the activity title, and any type not listed here yields an empty list.
     */
    private fun prepareItems(query: String?): List<SimplePickerRecyclerAdapter.SimpleItem> {
        val result = mutableListOf<SimplePickerRecyclerAdapter.SimpleItem>()
        when(type) {
            PickerType.CONTRACTS -> {
                activity?.run {
                    setTitle(getString(R.string.label_contract))
                }
                // A null query lists every contract of clientId; a non-null query narrows by title
                // within that customer.
                val items = if(query == null) Contract.byCustomerId(clientId)
                else Contract.byTitleFromCustomer(clientId, query)
                items.forEach {
                    result += SimplePickerRecyclerAdapter.SimpleItem(it.id, type, it.title)
                }
            }
            PickerType.TASK_TYPE -> {
                activity?.run {
                    setTitle(getString(R.string.task))
                }
                Task.byBusinessAreaAndTaskType(businessArea, taskType).forEach { task ->
                    result += SimplePickerRecyclerAdapter.SimpleItem(task.id, type, task.title)
                }
            }
            PickerType.ABSENCE_TYPE -> {
                activity?.run {
                    setTitle(getString(R.string.absence_label_type))
                }
                Absence.all().forEach { absence ->
                    result += SimplePickerRecyclerAdapter.SimpleItem(absence.id, type, absence.title)
                }
            }
            PickerType.EXPENSE_TYPE -> {
                activity?.run {
                    setTitle(getString(R.string.expense_label_type))
                }
                Expense.all().forEach { expense ->
                    result += SimplePickerRecyclerAdapter.SimpleItem(expense.id, type, expense.title)
                }
            }
            PickerType.VEHICLES -> {
                activity?.run {
                    setTitle(getString(R.string.expense_label_vechicle))
                }
                Vehicle.notDeleted().forEach { vehicle ->
                    result += SimplePickerRecyclerAdapter.SimpleItem(vehicle.id, type, vehicle.title)
                }
            }
            PickerType.PAYMENT_METHOD -> {
                activity?.run {
                    setTitle(getString(R.string.expense_label_payment_method))
                }
                PaymentMethod.notDeleted().forEach { method ->
                    result += SimplePickerRecyclerAdapter.SimpleItem(method.id, type, method.title)
                }
            }
            else -> {}
        }
        return result
    }

    private fun clearQuery() {
        // Resetting to null makes prepareItems take the unfiltered path.
        query = null
        adapter.updateData(prepareItems(null))
    }

    private fun updateStringQuery(newText: String) {
        // Blank input such as "   " counts as no query. Non-blank input is passed untrimmed, so "
        // ab" is searched with its leading space.
        if(newText.trim().isNotEmpty()) {
            query = newText
            adapter.updateData(prepareItems(query))
        }
        else {
            clearQuery()
        }
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // Returning true lets the search action collapse; the current query is not reset here.
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        // Returning true lets the search action expand.
        return true
    }
}
