/*
 * Shows a searchable contract list with sticky headers and dividers, and hands a picked contract
 * to the host activity. Text typed in the search view filters the list by title. Blank or
 * whitespace-only text resets it to all valid contracts. The last non-blank query is kept in a
 * field, so a rebuilt options menu reopens the search view with that text.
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
import ts.adapters.AllContractsPickerRecyclerAdapter
import ts.databinding.FragmentFastScrollBinding
import ts.models.Contract
import ts.utils.PickerType

class AllContractsFragment : BaseFragment<FragmentFastScrollBinding>(
    FragmentFastScrollBinding::class.java,
    R.layout.fragment_fast_scroll
), OnItemPickedListener, SearchView.OnQueryTextListener,
    MenuItem.OnActionExpandListener {

    /**
     * Null until onViewCreated creates it, so the updateContracts calls do nothing before then.
     */
    private var adapter: AllContractsPickerRecyclerAdapter? = null
    /**
     * Non-null only after a non-blank search, and onCreateOptionsMenu uses it to restore the
     * search view.
     */
    private var query: String? = null

    companion object {
        /**
         * The preselected contract id is stored under "SELECTED_ID", and onViewCreated falls back
         * to 0L when the arguments are missing.
         */
        fun newInstance(selectedId: Long): AllContractsFragment {
            return AllContractsFragment().apply {
                arguments = Bundle().apply {
                    putLong("SELECTED_ID", selectedId)
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this call, onCreateOptionsMenu would not be called, so no search view would
        // appear.
        setHasOptionsMenu(true)

        ui.recycler.apply {
            // The fragment passes itself as the OnItemPickedListener, so picks come back through
            // onItemPicked.
            val pickerAdapter = AllContractsPickerRecyclerAdapter(
                this@AllContractsFragment,
                arguments?.getLong("SELECTED_ID") ?: 0L
            ).apply {
                this@AllContractsFragment.adapter = this
            }

            layoutManager = LinearLayoutManager(this@AllContractsFragment.context)
            addItemDecoration(StickyRecyclerHeadersDecoration(pickerAdapter))
            addItemDecoration(
                DividerItemDecoration(this@AllContractsFragment.context, DividerItemDecoration.VERTICAL)
            )

            adapter = pickerAdapter
        }

        // This runs after the adapter is assigned, so it fills the list with all valid contracts
        // and resets any earlier query on each new view.
        clearQuery()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Existing menu items are cleared so that only the search menu is shown.
        menu.clear()

        inflater.inflate(R.menu.menu_search, menu)
        menu.findItem(R.id.action_search)?.apply {
            setOnActionExpandListener(this@AllContractsFragment)
            (actionView as? SearchView)?.apply {
                setOnQueryTextListener(this@AllContractsFragment)
                // A saved query expands the view and refills the text without submitting it
                // (false), and clearFocus takes focus off the search field.
                if (!query.isNullOrEmpty()) {
                    expandActionView()
                    setQuery(query, false)
                    clearFocus()
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The pick is forwarded only when the context implements CommonsInterface; otherwise it is
     * dropped.
     */
    override fun onItemPicked(type: PickerType, itemId: Long?) {
        (context as? CommonsInterface)?.onItemSelected(type, itemId)
    }

    /**
     * true.apply runs the update and then returns true, marking the event as handled.
     */
    override fun onQueryTextSubmit(newText: String) = true.apply {
        updateStringQuery(newText)
    }

    override fun onQueryTextChange(newText: String) = true.apply {
        updateStringQuery(newText)
    }

    private fun clearQuery() {
        query = null
        adapter?.updateContracts(Contract.allValid())
    }

    private fun updateStringQuery(query: String) {
        // Only the emptiness check trims the text, so "  " clears the search but "ab " is stored
        // and searched with its trailing space.
        if (query.trim().isNotEmpty()) {
            this.query = query
            adapter?.updateContracts(Contract.byTitle(query))
        } else {
            clearQuery()
        }
    }

    /**
     * Returning true lets the search item expand and collapse, and neither action clears the
     * query.
     */
    override fun onMenuItemActionExpand(item: MenuItem) = true

    override fun onMenuItemActionCollapse(item: MenuItem) = true

}
