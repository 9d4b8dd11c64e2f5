/*
 * Lets the user pick a customer from a list with sticky headers, dividers and a search action in
 * the toolbar. The id passed as CURRENT_ITEM goes to the adapter, and a tap is forwarded to the
 * host through CommonsInterface.onCustomerSelected. Typing or submitting non-blank text replaces
 * the list with Customer.byName results, and collapsing the search item restores Customer.all().
 * Blank text changes nothing, so after typing "ab" and deleting back to "" the list still shows
 * the matches for "a" until the search is collapsed.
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
import ts.adapters.CustomersRecyclerAdapter
import ts.databinding.FragmentFastScrollBinding
import ts.models.Customer

class CustomerPickerFragment : BaseFragment<FragmentFastScrollBinding>(FragmentFastScrollBinding::class.java, R.layout.fragment_fast_scroll), SearchView.OnQueryTextListener {

    private var currentItem: Long = -1
    private lateinit var adapter: CustomersRecyclerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked for this fragment and no search
        // item appears.
        setHasOptionsMenu(true)

        activity?.title = getString(R.string.label_customer)

        // Stays -1 when no current item was passed.
        currentItem = arguments?.getLong("CURRENT_ITEM", currentItem) ?: currentItem

        adapter = CustomersRecyclerAdapter(activity, currentItem) {
            (context as? CommonsInterface)?.onCustomerSelected(it)
        }

        adapter.setData(Customer.all())

        ui.recycler.layoutManager = LinearLayoutManager(activity)
        ui.recycler.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
        ui.recycler.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        ui.recycler.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Replace any existing items with the search menu
        menu.clear()

        inflater.inflate(R.menu.menu_search, menu)

        val searchItem = menu.findItem(R.id.action_search)
        createSearch(searchItem)

        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun clearQuery() {
        adapter.setData(Customer.all())
    }

    private fun createSearch(searchItem: MenuItem) {
        // If the action view is not a SearchView, no listeners are attached and searching has no
        // effect.
        val searchView = searchItem.actionView as? SearchView
        if (searchView != null) {
            searchView.setOnQueryTextListener(this)

            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                // Returning true lets the search item expand; the matching collapse handler resets
                // the list before allowing the collapse.
                override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                    return true
                }

                override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                    clearQuery()
                    return true
                }
            })
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Whitespace-only queries are ignored, leaving the current results in place.
        if (query.trim().isNotEmpty()) adapter.setData(Customer.byName(query))

        // True marks the submission as handled, so the SearchView performs no default search
        // action of its own.
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        if (newText.trim().isNotEmpty()) adapter.setData(Customer.byName(newText))

        return true
    }

    companion object {
        /**
         * A null id adds no key, so the picker starts with -1 as its current item.
         */
        fun newInstance(currentItem: Long?): CustomerPickerFragment {
            val fragment = CustomerPickerFragment()

            val args = Bundle()
            currentItem?.let { args.putLong("CURRENT_ITEM", it) }
            fragment.arguments = args

            return fragment
        }
    }
}
