// Stand-in for com.l4digital.fastscroll.FastScroller of L4Digital FastScroll (written from this
// project's callers): only the section interface adapters implement.
package com.l4digital.fastscroll;

public final class FastScroller {
    /** Implemented by the adapter; its text for the first visible position is shown in the bubble. */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }

    private FastScroller() {
    }
}
