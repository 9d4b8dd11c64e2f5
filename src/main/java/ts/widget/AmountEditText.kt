package ts.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An amount field. Decimal number input gives '.' as the only separator, which String.toFloat
 * parses.
 */
class AmountEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        // Runs after the super constructor has applied the XML, so this replaces any inputType set
        // there.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }
}
