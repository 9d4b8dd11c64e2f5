/*
 * Lists the absences of one date, opens NewAbsenceActivity when an item is tapped, and deletes an
 * item through a confirmed context-menu action. The date comes from the "DATE" argument set by
 * newInstance. Deleting subtracts the item's time from that date's Day, saves it, and removes the
 * item from the adapter. It then tells the host activity and counts one more element to sync.
 * onViewCreated must run before any context menu, since the adapter is lateinit.
 */
package ts.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.LocalDate
import ts.R
import ts.activities.DetailsInterface
import ts.activities.NewAbsenceActivity
import ts.adapters.AbsenceListAdapter
import ts.databinding.LayoutDetailAbsenceBinding
import ts.models.Day
import ts.models.users.UserAbsence
import ts.tools.Preferences

class AbsenceListFragment : BaseFragment<LayoutDetailAbsenceBinding>(
    LayoutDetailAbsenceBinding::class.java,
    R.layout.layout_detail_absence
) {

    /**
     * Starts as today and is replaced in onViewCreated by the "DATE" argument when one is present.
     */
    private var date: LocalDate = LocalDate.now()
    /**
     * When no Day exists for the date this stays null, and the adapter is then created as not
     * editable.
     */
    private var day: Day? = null

    private lateinit var adapter: AbsenceListAdapter
    private lateinit var absences: MutableList<UserAbsence>

    companion object {
        fun newInstance(date: LocalDate): AbsenceListFragment {
            val frag = AbsenceListFragment()
            val args = Bundle()
            args.putSerializable("DATE", date)
            frag.arguments = args

            return frag
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe cast means a missing or non-LocalDate argument keeps today's date.
        date = (arguments?.getSerializable("DATE") as? LocalDate) ?: date
        day = Day.byDate(date)
        // The adapter deletes in this same list, so its positions index absences.
        absences = UserAbsence.byDate(date).toMutableList()

        ui.recycler.apply {
            layoutManager = LinearLayoutManager(this@AbsenceListFragment.context)

            // The click callback opens the editor for the tapped absence's id and this fragment's
            // date, with request code 1.
            adapter = AbsenceListAdapter(
                absences,
                day?.isEditable == true,
                { position ->
                    this@AbsenceListFragment.startActivityForResult(
                        Intent(this@AbsenceListFragment.context, NewAbsenceActivity::class.java).apply {
                            putExtra("ITEM_ID", absences[position].id)
                            putExtra("DATE", date)
                        },
                        1
                    )
                }
            ).apply {
                // Kept in the field so that onContextItemSelected can read the adapter's selected
                // position.
                this@AbsenceListFragment.adapter = this
            }
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The position is read once, before the dialog opens, and the confirm lambda uses that
        // captured value.
        val pos: Int = adapter.position
        if (item.itemId == R.id.action_delete_absence) {
            MaterialAlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton(
                    getString(R.string.yes)
                ) { dialog: DialogInterface?, which: Int ->
                    if (adapter.itemCount != 0) {
                        // The Day is looked up again by date rather than through the day field.
                        // Its time is reduced while pos still points at the item, because
                        // deleteItemAtPos follows.
                        Day.byDate(date)?.apply {
                            workedTime -= adapter.getTimeForItem(pos)
                            save()
                        }
                        adapter.deleteItemAtPos(pos)
                        adapter.notifyDataSetChanged()

                        if (activity is DetailsInterface) {
                            (activity as DetailsInterface).onItemDeleted()
                        }

                        // Each confirmed delete adds one pending element for synchronization.
                        Preferences.numberElementsToSync = Preferences.numberElementsToSync + 1
                    }
                }
                .setNegativeButton(getString(R.string.no_message), null)
                .show()
        }
        // The superclass result is returned even when the delete item was handled here.
        return super.onContextItemSelected(item)
    }

}
