/*
 * Pairs each picker request with a callback that returns the chosen value. It also signals
 * creation of tasks, absences and expenses and displays images.
 */
package ts.activities

import android.widget.ImageView
import ts.utils.PickerType

interface CommonsInterface {

    fun selectCustomer(currentId: Long?)
    fun onCustomerSelected(customerId: Long?)

    fun selectNotes(text: String?)
    fun onNotesCreated(notes: String?)

    fun selectDuration()
    fun onDurationSelected(hourOfDay: Int, minute: Int)

    /**
     * The type argument selects which list is shown; onItemSelected returns the same type with the
     * chosen id.
     */
    fun selectItem(clientId: String?, businessArea: String?, taskType: String?, type: PickerType, currentId: Long?)
    fun onItemSelected(type: PickerType, itemId: Long?)

    fun onTaskCreated()
    fun onAbsenceCreated()
    fun onExpenseCreated()

    fun showImage(path: String?, iv: ImageView)
}
