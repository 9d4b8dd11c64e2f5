/*
 * Draws a stroked circle centred in the view, black until a colour is set.
 */
package ts.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Draws a ring inside its bounds in the colour given to setOnRingColor.
 */
class RingMaskView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    fun setOnRingColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Half the stroke lies outside the radius. A 100x80 px view with a 6 px stroke gives
        // (80-6)/2 = 37, so the ring touches the 80 px edges.
        val radius = (min(width, height) - paint.strokeWidth) / 2
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
