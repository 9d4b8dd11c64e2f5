package ts.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import ts.R

/**
 * A row with a label (app:label) and the picked value. The children are not clickable, so a
 * click listener set on the row receives the taps.
 */
class TextPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val value = TextView(context)

    var text: String?
        get() = value.text.toString()
        set(text) {
            value.text = text
        }

    init {
        orientation = HORIZONTAL
        setGravity(Gravity.CENTER_VERTICAL)
        // Recycled right after reading, as TypedArrays are pooled.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextPicker)
        label.text = a.getString(R.styleable.TextPicker_label)
        a.recycle()
        value.gravity = Gravity.END
        // Equal weights split the row in half between label and value. The value is end-aligned
        // within its half.
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(value, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Disabled children take the disabled text colour, so the whole row greys out. */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        label.isEnabled = enabled
        value.isEnabled = enabled
    }
}
