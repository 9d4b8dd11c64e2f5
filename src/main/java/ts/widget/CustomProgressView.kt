package ts.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.min

import ts.R

/**
 * A circular progress arc of the logged minutes against the day's working minutes, drawn
 * clockwise from the top; absence mode changes its colour. Nothing is drawn for zero minutes.
 */
class CustomProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var maxMinutes = 0
    private var minutes = 0
    private var absence = false
    private val oval = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 3dp, whatever the screen density.
        strokeWidth = 3 * resources.displayMetrics.density
    }

    fun setMax(max: Int) {
        maxMinutes = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        minutes = progress
        invalidate()
    }

    fun setAbsence(absence: Boolean) {
        this.absence = absence
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (minutes <= 0) return
        // A day without working time shows any logged time as a full ring.
        val sweep = if (maxMinutes > 0) 360f * min(minutes, maxMinutes) / maxMinutes else 360f
        paint.color = ContextCompat.getColor(
            context, if (absence) R.color.absenceDark else R.color.green_dark
        )
        // Insetting by half the stroke keeps the whole stroke inside the view.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        // -90° starts at twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90f, sweep, false, paint)
    }
}
