/*
 * Feeds a list widget with note texts and always shows at least one row. With a null or empty
 * list, a single placeholder row shows the no_suggestion string.
 */
package ts.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ts.R
import ts.models.Note

class NotesAdapter (private var notes: List<Note>?) : BaseAdapter() {

    override fun getCount(): Int {
        return when {
            notes == null      -> 1
            notes?.size == 0   -> 1
            else               -> notes!!.size
        }
    }

    override fun getItem(position: Int): Any {
        return when {
            // The placeholder row's item and id are both -1.
            notes != null -> notes!!.getOrNull(position) ?: -1
            else  -> -1
        }
    }

    override fun getItemId(position: Int): Long {
        return notes?.getOrNull(position)?.id ?: -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        view = view ?: LayoutInflater.from(parent.context).inflate(R.layout.row_note, null)

        (view.findViewById(R.id.row_note_text) as TextView).text = notes?.getOrNull(position)?.text
            ?: parent.context.getString(R.string.no_suggestion)

        return view
    }

    /**
     * Replacing the list and notifying redraws every row, including the switch to or from the
     * placeholder.
     */
    fun updateData(notes: List<Note>?) {
        this.notes = notes
        notifyDataSetChanged()
    }
}
