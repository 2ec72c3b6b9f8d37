/*
 * A TextView that is its own click listener: each tap flips mExpanded and sets the line limit to
 * match, four lines when folded and no limit when open.
 */
package com.normerix.app.user.utils.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text that shows its first lines only, and all of it after a tap (a second tap folds it again).
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    /**
     * This is also the starting state, set in the constructor.
     */
    private static final int COLLAPSED_LINES = 4;
    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        // Passing null attrs gives the same setup as inflation from XML.
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        // Integer.MAX_VALUE lifts the line limit.
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
