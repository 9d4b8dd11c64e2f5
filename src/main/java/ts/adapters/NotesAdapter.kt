package ts.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ts.R
import ts.models.Note

class NotesAdapter (private var notes: List<Note>?) : BaseAdapter() {

    /**
     * A null or empty list still reports one row, so the placeholder text can be shown.
     */
    override fun getCount(): Int {
        return when {
            notes == null      -> 1
            notes?.size == 0   -> 1
            else               -> notes!!.size
        }
    }

    override fun getItem(i: Int): Any {
        return when {
            // Returns -1 instead of a Note when nothing is found, so callers must check the type.
            notes != null -> notes!!.getOrNull(i) ?: -1
            else  -> -1
        }
    }

    override fun getItemId(i: Int): Long {
        val note = notes?.getOrNull(i)
        return note?.id ?: -1
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        var view = view

        // Inflated with no parent, so layout params from the row's root are not applied.
        view = view ?: LayoutInflater.from(viewGroup.context).inflate(R.layout.row_note, null)

        (view.findViewById(R.id.row_note_text) as TextView).text = notes?.getOrNull(i)?.text
            ?: viewGroup.context.getString(R.string.no_suggestion)

        return view
    }

    fun updateData(notes: List<Note>?) {
        this.notes = notes
        notifyDataSetChanged()
    }
}
