// Stand-in for com.l4digital.fastscroll.FastScrollRecyclerView of L4Digital FastScroll (written from
// this project's callers).
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * While the list is scrolled, shows a bubble in the parent ViewGroup with the adapter's section text
 * (FastScroller.SectionIndexer) for the first visible position.
 */
public class FastScrollRecyclerView extends RecyclerView {
    private boolean fastScrollEnabled = true;
    private TextView bubble;

    /**
     * No track or draggable handle is drawn, unlike the library's FastScroller, which adds a
     * handle the user can drag; here the bubble only follows ordinary scrolling and hides when the
     * list comes to rest.
     */
    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    hideBubble();
                } else {
                    updateBubble();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (bubble != null && bubble.getVisibility() == VISIBLE) {
                    updateBubble();
                }
            }
        });
    }

    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (!enabled) {
            hideBubble();
        }
    }

    private void hideBubble() {
        if (bubble != null) {
            bubble.setVisibility(GONE);
        }
    }

    private void updateBubble() {
        if (!fastScrollEnabled || !(getAdapter() instanceof FastScroller.SectionIndexer)
                || !(getLayoutManager() instanceof LinearLayoutManager) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        int position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (position == NO_POSITION) {
            return;
        }
        if (bubble == null) {
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCC424242);
            background.setCornerRadius(24 * density);
            bubble = new TextView(getContext());
            bubble.setBackground(background);
            bubble.setTextColor(Color.WHITE);
            bubble.setTextSize(24);
            bubble.setGravity(Gravity.CENTER);
            bubble.setMinWidth((int) (48 * density));
            bubble.setMinHeight((int) (48 * density));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
            params.setMarginEnd((int) (24 * density));
            ((ViewGroup) getParent()).addView(bubble, params);
        }
        bubble.setText(((FastScroller.SectionIndexer) getAdapter()).getSectionText(position));
        bubble.setVisibility(VISIBLE);
    }
}
