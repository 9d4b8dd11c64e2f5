/*
 * Lists failed sync reports in a RecyclerView under sticky headers, one header per report type.
 * Each row shows the error message and the failure date in the full localized date style, and a
 * tap passes the row's position to clickOnReportItem. Each header takes a type-specific tint and
 * title from the item at its position.
 */
package ts.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import ts.R
import ts.models.users.ReportItem
import ts.toTSDateTime

/**
 * items is shown in the order given, so rows of the same type share a header only when they sit
 * next to each other.
 */
class ReportAdapter(private val context: Context, private val items: List<ReportItem>, private val clickOnReportItem: (Int) -> Unit):
    RecyclerView.Adapter<ReportAdapter.ReportItemHolder>(),
    StickyRecyclerHeadersAdapter<ReportAdapter.ReportHeaderHolder> {

    inner class ReportItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.date)
        val message: TextView = itemView.findViewById(R.id.message)

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is read at tap time, so the callback gets the row's
                // current position rather than the one it was bound at.
                clickOnReportItem(bindingAdapterPosition)
            }
        }
    }

    inner class ReportHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.image)
        var header: TextView = itemView.findViewById(R.id.header)
    }

    /**
     * Rows are inflated with parent for layout params but are not attached; the RecyclerView
     * attaches them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportItemHolder = ReportItemHolder(LayoutInflater.from(context).inflate(R.layout.item_report, parent, false))

    override fun onBindViewHolder(holder: ReportItemHolder, position: Int) {
        val item = items[position]

        holder.message.text = item.error
        // With no failure date, the date text is cleared.
        holder.date.text = item.dateFailSync?.toTSDateTime()?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))
    }

    /**
     * The enum ordinal serves as the header id, so reordering the TYPE constants changes the ids
     * but not the grouping.
     */
    override fun getHeaderId(position: Int) = items[position].type.ordinal.toLong()

    override fun onCreateHeaderViewHolder(parent: ViewGroup): ReportHeaderHolder = ReportHeaderHolder(LayoutInflater.from(context).inflate(R.layout.header_report, parent, false))

    override fun onBindHeaderViewHolder(holder: ReportHeaderHolder, position: Int) {
        when (items[position].type) {
            ReportItem.TYPE.TASK -> {
                holder.image.setColorFilter(ContextCompat.getColor(context, R.color.newTaskPrimary))
                holder.header.text = context.getString(R.string.error_task)
            }
            ReportItem.TYPE.ABSENCE -> {
                holder.image.setColorFilter(ContextCompat.getColor(context, R.color.absencePrimary))
                holder.header.text = context.getString(R.string.error_absence)
            }
            ReportItem.TYPE.EXPENSE -> {
                holder.image.setColorFilter(ContextCompat.getColor(context, R.color.expensePrimary))
                holder.header.text = context.getString(R.string.error_expense)
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
