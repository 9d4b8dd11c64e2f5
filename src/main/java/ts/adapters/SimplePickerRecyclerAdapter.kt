/*
 * Shows a pickable list of items that is set through updateData and may be null. Each row shows
 * its item's text, and the row whose id equals currentSelectedId is marked selected and gets a
 * trailing icon. Tapping a row sends the picker type and item id to the listener. Sticky header
 * ids, header labels and fast-scroll bubble text all come from the uppercased first character of
 * each item's text. Holders only capture the listener when they are bound, so set it before rows
 * are bound.
 */
package ts.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.l4digital.fastscroll.FastScroller
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import java.util.Locale

import ts.R
import ts.activities.OnItemPickedListener
import ts.utils.PickerType

class SimplePickerRecyclerAdapter(
    private val type: PickerType,
    private val currentSelectedId: Long?
) :
    RecyclerView.Adapter<SimplePickerRecyclerAdapter.SimpleViewHolder>(),
    StickyRecyclerHeadersAdapter<SimplePickerRecyclerAdapter.HeaderViewHolder>,
    FastScroller.SectionIndexer {

    /**
     * Stays null until updateData runs, and getItemCount then reports 0.
     */
    private var listData: List<SimpleItem>? = null
    private var onItemPickedListener: OnItemPickedListener? = null

    class SimpleItem(val id: Long, val type: PickerType, val text: String?)

    /**
     * Only replaces the reference, then redraws every row and header.
     */
    fun updateData(items: List<SimpleItem>?) {
        this.listData = items
        notifyDataSetChanged()
    }

    fun setOnItemPickedListener(onItemPickedListener: OnItemPickedListener?) {
        this.onItemPickedListener = onItemPickedListener
    }

    class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var item: SimpleItem? = null
        private var type: PickerType? = null
        private var listener: OnItemPickedListener? = null

        var textView: TextView = itemView.findViewById(R.id.text)

        /**
         * The click listener is attached once per holder and reads the fields written by bind, so
         * a recycled holder reports the item it was last bound to.
         */
        init {
            textView.setOnClickListener {
                listener?.onItemPicked(type, item?.id)
            }
        }

        fun bind(
            currentSelectedId: Long?,
            type: PickerType?,
            item: SimpleItem?,
            onItemPickedListener: OnItemPickedListener?
        ) {
            this.item = item
            this.type = type
            this.listener = onItemPickedListener

            textView.text = item?.text
            textView.isSelected = currentSelectedId == item?.id

            // Non-selected rows clear all drawables, so a recycled row does not keep the icon from
            // an earlier selected item.
            if (currentSelectedId == item?.id)
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.menu_save,
                    0
                )
            else textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selector, parent, false)
        )

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        // getOrNull gives null past the end of the list, so bind then shows empty text.
        holder.bind(currentSelectedId, type, listData?.getOrNull(position), onItemPickedListener)
    }

    override fun getItemCount() = listData?.size ?: 0

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val customer: TextView = itemView.findViewById(R.id.customer)

        fun bind(item: SimpleItem?) {
            // For example "apple" shows "A", while null or empty text leaves the header blank.
            customer.text = item?.text?.uppercase(Locale.ROOT)?.getOrNull(0)?.toString()
        }
    }

    /**
     * The id is the character code of the uppercased first letter, so "banana" gives 'B', which is
     * 66. Rows with null or empty text all share id 0. Adjacent rows with equal ids are grouped
     * under one header.
     */
    override fun getHeaderId(position: Int) =
        listData?.getOrNull(position)?.text?.uppercase(Locale.ROOT)?.getOrNull(0)?.code?.toLong()
            ?: 0L

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder =
        HeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.header_lists, parent, false)
        )

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.bind(listData?.getOrNull(position))
    }

    /**
     * The fast scroller shows this letter, or an empty string when the item or its text is
     * missing.
     */
    override fun getSectionText(position: Int) =
        listData?.getOrNull(position)?.text?.uppercase(Locale.ROOT)?.getOrNull(0)?.toString()
            ?: ""
}
