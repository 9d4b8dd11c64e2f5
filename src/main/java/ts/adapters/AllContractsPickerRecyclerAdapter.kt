/*
 * Lists contracts for picking, grouped under sticky headers by the uppercase first letter of each
 * title; the fast-scroll bubble shows the same letter. updateContracts replaces the whole list and
 * redraws it, and the list stays empty until it is called. Each row holder keeps the contract and
 * listener it was last bound with, so a tap reports that contract's id under PickerType.CONTRACTS.
 * The row whose id equals selectedId is shown as selected with a trailing icon.
 */
package ts.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.l4digital.fastscroll.FastScroller
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import ts.R
import ts.activities.OnItemPickedListener
import ts.models.Contract
import ts.utils.PickerType

class AllContractsPickerRecyclerAdapter(private val listener: OnItemPickedListener, private val selectedId: Long) :
    RecyclerView.Adapter<AllContractsPickerRecyclerAdapter.ContractHolder>(), StickyRecyclerHeadersAdapter<AllContractsPickerRecyclerAdapter.HeaderViewHolder>,
    FastScroller.SectionIndexer {

    /**
     * Stays null until updateContracts runs, and getItemCount reports 0 while it is null.
     */
    private var contracts: List<Contract>? = null

    fun updateContracts(contracts: List<Contract>?) {
        this.contracts = contracts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContractHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selector, parent, false)
        return ContractHolder(view)
    }

    override fun onBindViewHolder(holder: ContractHolder, position: Int) {
        contracts?.get(position)?.let {
            holder.bind(it, listener, selectedId) }
    }

    override fun getItemCount(): Int {
        return contracts?.size ?: 0
    }

    override fun getHeaderId(position: Int): Long {
        // The header id is the character code of the title's first letter after uppercasing, so
        // apple and Avocado both get 65 and share one header. A null or empty title yields 0.
        return contracts?.get(position)?.title?.uppercase()?.getOrNull(0)?.code?.toLong() ?: 0
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.header_lists, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        contracts?.get(position)?.let {
            holder.bind(it)
        }
    }

    override fun getSectionText(position: Int): String {
        return contracts?.get(position)?.title?.uppercase()?.getOrNull(0).toString()
    }

    class ContractHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var contract: Contract? = null
        private var listener: OnItemPickedListener? = null

        private val textView : TextView = itemView.findViewById(R.id.text)

        init {
            itemView.setOnClickListener {
                // contract and listener are read when the tap happens, so a recycled holder
                // reports whatever bind set last.
                listener?.onItemPicked(PickerType.CONTRACTS, contract?.id)
            }
        }

        fun bind(contract: Contract, listener: OnItemPickedListener, selectedId: Long) {
            // Both branches set the selection state and the drawable, so a recycled holder never
            // keeps the mark of a previously selected row.
            if (contract.id == selectedId) {
                textView.isSelected = true
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_save, 0)
            } else {
                textView.isSelected = false
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            this.contract = contract
            this.listener = listener
            this.textView.text = contract.title
        }
    }

    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val customer : TextView = itemView.findViewById(R.id.customer)

        fun bind(contract: Contract) {
            // Uses the same first-letter rule as getHeaderId, so each header shows the letter its
            // group was formed by.
            customer.text = contract.title?.uppercase()?.getOrNull(0)?.toString()
        }
    }
}
