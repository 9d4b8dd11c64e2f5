/*
 * Collects one number from the keyboard and hands it to the host activity as either an expense
 * amount or a distance. newInstance stores the current value and the mode in the arguments.
 * onViewCreated focuses the field, opens the keyboard and pre-fills any existing value. The save
 * menu action parses the text and calls onDistanceSelected or onAmountSelected on
 * NewExpenseInterface, depending on the mode.
 */
package ts.fragments

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import ts.R
import ts.activities.NewExpenseInterface
import ts.activities.showKeyboard
import ts.databinding.FragmentAmountPickerBinding

class ExpenseNumberFragment : BaseFragment<FragmentAmountPickerBinding>(
    FragmentAmountPickerBinding::class.java, R.layout.fragment_amount_picker
) {

    companion object {
        fun newInstance(currentValue: Float, isDistance: Boolean): ExpenseNumberFragment {
            val fragment = ExpenseNumberFragment()
            val args = Bundle()
            args.putFloat("VALUE", currentValue)
            args.putBoolean("IS_DISTANCE", isDistance)
            fragment.arguments = args
            return fragment
        }
    }

    private var value: Float = 0.0f
    private var isDistance: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this the fragment's options menu callbacks, including the save action, are not
        // delivered.
        setHasOptionsMenu(true)

        // The -1 default marks a missing key; value stays 0 only when there are no arguments at
        // all.
        value = arguments?.getFloat("VALUE", -1.0f) ?: value
        isDistance = arguments?.getBoolean("IS_DISTANCE") ?: isDistance

        ui.edit.isFocusable = true
        ui.edit.requestFocus()
        activity?.showKeyboard(ui.edit)

        if (isDistance) {
            ui.edit.hint = getString(R.string.hint_distance)
        }

        // A -1 or 0 value leaves the field empty so the hint shows.
        if (value != -1.0f && value != 0.0f) {
            val symbols = DecimalFormatSymbols(Locale.getDefault())
            // A dot separator is forced so the text later parses with toFloat in any locale; for
            // example, 12.5 becomes "12.50" and 0.5 becomes ".50", because "##.00" has no required
            // integer digit.
            symbols.decimalSeparator = '.'
            val amount = DecimalFormat("##.00", symbols).format(value)
            ui.edit.setText(amount)
            ui.edit.setSelection(amount.length)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.action_save) {
            try {
                // Empty or non-numeric text throws here and shows the toast, and the host is not
                // called.
                val amount = ui.edit.text.toString().toFloat()
                if(isDistance) (activity as? NewExpenseInterface)?.onDistanceSelected(amount)
                else (activity as? NewExpenseInterface)?.onAmountSelected(amount)
            } catch (e: NumberFormatException) {
                Toast.makeText(context, R.string.invalid_value, Toast.LENGTH_SHORT).show()
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
