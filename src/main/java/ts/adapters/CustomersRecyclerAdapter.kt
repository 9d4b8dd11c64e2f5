/*
 * Lists customers sorted by title in a RecyclerView, with a sticky header for each leading
 * character and the same character as fast-scroll section text. setData sorts the list and
 * refreshes the view. Each bind stores the row's Customer in the text view tag, so the click
 * listener set once per holder reports the id of whatever customer is bound at click time. The row
 * whose id equals currentItem is drawn as selected.
 */
package ts.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.l4digital.fastscroll.FastScroller
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import ts.R
import ts.models.Customer

class CustomersRecyclerAdapter(
    context: Context?,
    private val currentItem: Long,
    private val onCustomerSelected: (Long) -> Unit
) : RecyclerView.Adapter<CustomersRecyclerAdapter.CustomersViewHolder>(),
    StickyRecyclerHeadersAdapter<CustomersRecyclerAdapter.HeaderViewHolder>,
    FastScroller.SectionIndexer {

    private var data: List<Customer>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setData(customers: List<Customer>?) {
        // Sorting by title keeps titles with the same first character next to each other, so
        // header ids form contiguous groups; null input leaves data null and the count at 0.
        data = customers?.sortedBy { it.title }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomersViewHolder =
        CustomersViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_selector, parent, false)
        )

    override fun onBindViewHolder(holder: CustomersViewHolder, position: Int) {
        holder.textView.text = data!![position].title
        holder.textView.tag = data!![position]
        // This is set on every bind, true or false, because recycled holders keep the selection
        // state of their previous row.
        holder.textView.isSelected = data!![position].id == currentItem
    }

    override fun getItemCount(): Int = data?.size ?: 0

    // Sticky headers group customers by the first character of their title
    override fun getHeaderId(position: Int): Long = data?.getOrNull(position)?.title?.getOrNull(0)?.code?.toLong() ?: 0

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder =
        HeaderViewHolder(inflater.inflate(R.layout.header_lists, parent, false))

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.customer.text = data?.getOrNull(position)?.title?.getOrNull(0).toString()
    }

    /**
     * A title "Acme" gives "A"; a missing row or empty title gives null, and toString on null
     * yields the text "null".
     */
    override fun getSectionText(position: Int): String = data?.getOrNull(position)?.title?.getOrNull(0).toString()

    inner class CustomersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var textView: TextView = itemView.findViewById(R.id.text)

        init {
            // The tag is read at click time rather than captured here, since the holder is rebound
            // to other customers.
            textView.setOnClickListener { onCustomerSelected((it.tag as Customer).id) }
        }

    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var customer: TextView = itemView.findViewById(R.id.customer)

    }

}
