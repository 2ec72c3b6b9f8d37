/*
 * setupFling must be called first: it installs the horizontal LinearLayoutManager that auto-play
 * needs, and a PagerSnapHelper so a fling stops on one page. startAutoPlay posts a Runnable that
 * scrolls one page on and then reposts itself, so it keeps running until stopAutoPlay removes it.
 */
package com.normerix.app.user.utils.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal RecyclerView that pages one item at a time and, while auto-play is on, moves to
 * the next page every few seconds, going back to the first after the last.
 */
public class LoopRecyclerViewPager extends RecyclerView {

    /**
     * Milliseconds between page moves.
     */
    private static final long AUTO_PLAY_DELAY = 3000;

    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
            // With zero or one item, or with another layout manager, the tick scrolls nothing but
            // still reposts itself.
            if (count > 1 && getLayoutManager() instanceof LinearLayoutManager) {
                int current = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                // With 5 items on page 4 this goes to (4 + 1) % 5 = 0; a position of -1, when
                // nothing is visible, also gives 0.
                smoothScrollToPosition((current + 1) % count);
            }
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public LoopRecyclerViewPager(Context context) {
        super(context);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setupFling(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void startAutoPlay() {
        // Removing first keeps a repeated start from running two loops at once.
        removeCallbacks(mAutoPlay);
        postDelayed(mAutoPlay, AUTO_PLAY_DELAY);
    }

    public void stopAutoPlay() {
        removeCallbacks(mAutoPlay);
    }
}
