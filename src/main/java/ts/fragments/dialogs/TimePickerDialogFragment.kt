/*
 * Shows a 24-hour time picker starting at 00:00 and passes the chosen hour and minute to the host
 * activity as a duration, only if it implements CommonsInterface.
 */
package ts.fragments.dialogs

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import ts.activities.CommonsInterface

class TimePickerDialogFragment : DialogFragment(),TimePickerDialog.OnTimeSetListener {




    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return TimePickerDialog(context, this, 0, 0, true)
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        (activity as? CommonsInterface)?.onDurationSelected(hourOfDay,minute)
    }

}
