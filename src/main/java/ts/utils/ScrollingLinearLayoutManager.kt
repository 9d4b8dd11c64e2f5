/*
 * LinearLayoutManager whose smooth scrolls end with the target item aligned to the start edge
 * instead of the default nearest-edge alignment. Each smoothScrollToPosition call builds a new
 * TopSnappedSmoothScroller, which borrows the manager's own scroll direction.
 */
package ts.utils

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollingLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
        super(context, attrs, defStyleAttr, defStyleRes) {
    }

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) :
        super(context, orientation, reverseLayout) {
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        // Starting a new scroller stops any smooth scroll still running.
        startSmoothScroll(smoothScroller)
    }

    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegating to the outer manager keeps the direction consistent with its orientation
            // and reverseLayout.
            return this@ScrollingLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * Only vertical alignment is overridden; horizontal lists keep the default horizontal snap
         * preference.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
}
