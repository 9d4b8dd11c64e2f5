/*
 * Hosts a two-tab pager for choosing a contract. The first tab gets a SimplePickerFragment of type
 * CONTRACTS, given the client id, business area, task type, selected id and mandatory flag. The
 * second gets an AllContractsFragment that receives only the selected id. Arguments written by
 * newInstance are read back in onViewCreated before the pager adapter is built, so both tabs see
 * the same values.
 */
package ts.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import ts.R
import ts.databinding.FragmentContractsTabsBinding
import ts.utils.PickerType

class ContractsTabContainerFragment : BaseFragment<FragmentContractsTabsBinding>(FragmentContractsTabsBinding::class.java, R.layout.fragment_contracts_tabs) {
    private var clientId: String? = null
    private var businessArea: String? = null
    private var taskType: String? = null
    private var selectedId: Long = -1
    private var mandatory: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        clientId = arguments?.getString("CLIENT_ID")
        businessArea = arguments?.getString("BUSINESS_AREA", null)
        taskType = arguments?.getString("TASK_TYPE", null)
        // Defaults of -1 and false apply when newInstance left the key out because the value was
        // null.
        selectedId = arguments?.getLong("SELECTED_ID", selectedId) ?: selectedId
        mandatory = arguments?.getBoolean("MANDATORY", mandatory) ?: mandatory

        activity?.setTitle(R.string.label_contract)

        ui.tab.setupWithViewPager(ui.viewpager)

        // With this behaviour only the visible tab reaches the resumed state; the other page stays
        // at most started.
        ui.viewpager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            private var forCustomer: Fragment? = null
            private var allContracts: Fragment? = null

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> getString(R.string.tab_contract_selected_customer)
                    else -> getString(R.string.tab_contract_all)
                }
            }

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        // Each tab fragment is created once and then reused by this adapter
                        // instance, so repeated getItem calls return the same object.
                        if (forCustomer == null) {
                            forCustomer = SimplePickerFragment.newInstance(clientId, businessArea, taskType, PickerType.CONTRACTS, selectedId, mandatory, true)
                        }
                        forCustomer as Fragment
                    }
                    1 -> {
                        if (allContracts == null) {
                            allContracts = AllContractsFragment.newInstance(selectedId)
                        }
                        allContracts as Fragment
                    }
                    else -> Fragment()
                }
            }

            override fun getCount(): Int = 2
        }
    }

    companion object {
        /**
         * Null parameters add no key, leaving the fields' defaults: null strings, -1 for the
         * selection, false for mandatory.
         */
        fun newInstance(clientId: String?, businessArea: String?, taskType: String?, selectedId: Long?, mandatory: Boolean?): ContractsTabContainerFragment {
            val fragment = ContractsTabContainerFragment()

            val args = Bundle()
            clientId?.let { args.putString("CLIENT_ID", it) }
            businessArea?.let { args.putString("BUSINESS_AREA", it) }
            taskType?.let { args.putString("TASK_TYPE", it) }
            selectedId?.let { args.putLong("SELECTED_ID", it) }
            mandatory?.let { args.putBoolean("MANDATORY", it) }
            fragment.arguments = args

            return fragment
        }
    }
}
