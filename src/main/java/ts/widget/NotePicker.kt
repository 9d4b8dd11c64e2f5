package ts.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import ts.R

/**
 * A notes row: the label (app:label) above the multi-line note. The children are not clickable,
 * so a click listener set on the row receives the taps.
 */
class NotePicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val value = TextView(context)

    var text: String?
        get() = value.text.toString()
        set(text) {
            value.text = text
        }

    init {
        orientation = VERTICAL
        // Recycled once read, as TypedArrays are pooled.
        val a = context.obtainStyledAttributes(attrs, R.styleable.NotePicker)
        label.text = a.getString(R.styleable.NotePicker_label)
        a.recycle()
        // In a vertical layout the first child added is on top, so the label sits above the note.
        addView(label)
        addView(value)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        label.isEnabled = enabled
        value.isEnabled = enabled
    }
}
