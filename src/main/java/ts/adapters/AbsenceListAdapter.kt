/*
 * Shows a mutable list of user absences in a RecyclerView, one row per absence with its name and
 * duration as hours and minutes. A tap passes the row's position to clickOnList. A long press
 * stores the row's position in the position field. When canInsertRecords is true, that long press
 * also opens a context menu with a delete entry. deleteItemAtPos then flags that entry as deleted
 * and needing upload, saves it, and removes it from the list.
 */
package ts.adapters

import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ts.R
import ts.models.Absence
import ts.models.users.UserAbsence

class AbsenceListAdapter(private val absences: MutableList<UserAbsence>, private val canInsertRecords: Boolean,
                         private val clickOnList: (Int) -> Unit) :
    RecyclerView.Adapter<AbsenceListAdapter.AbsenceViewHolder>() {

    var position = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsenceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_absence, parent, false)
        return AbsenceViewHolder(view)
    }

    override fun onBindViewHolder(holder: AbsenceViewHolder, position: Int) {
        absences.getOrNull(position)?.let { absence ->
            holder.absence.text = Absence.nameByServerId(absence.absence)
            // Treats duration as minutes and splits it into whole hours and zero-padded minutes,
            // so 135 becomes 2:15 and 45 becomes 0:45.
            holder.hours.text = String.format("%1\$d:%2\$02d", (absence.duration / 60), (absence.duration % 60))
            holder.itemView.setOnLongClickListener {
                // Returning false leaves the long press unconsumed, so the context menu from
                // onCreateContextMenu can still open, and position keeps the row that menu acts
                // on.
                this.position = holder.bindingAdapterPosition
                return@setOnLongClickListener false
            }
        }
    }

    override fun getItemCount(): Int = absences.size

    fun deleteItemAtPos(position: Int) : UserAbsence {
        absences[position].apply {
            isDeleted = true
            needUpload = true
            save()

            absences.removeAt(position)
            return this
        }
    }

    fun getTimeForItem(position: Int) : Int {
        return absences[position].duration
    }

    inner class AbsenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnCreateContextMenuListener {

        var absence: TextView = itemView.findViewById(R.id.absence)
        var hours : TextView = itemView.findViewById(R.id.hours)

        init {
            // Without this registration a long press only records position and no delete entry is
            // offered.
            if (canInsertRecords) {
                itemView.setOnCreateContextMenuListener(this)
            }
            itemView.setOnClickListener {
                clickOnList(bindingAdapterPosition)
            }
        }

        override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
            menu.add(0, R.id.action_delete_absence, 0, R.string.delete_item)
        }
    }
}
