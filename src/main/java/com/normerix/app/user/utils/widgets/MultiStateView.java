/*
 * A FrameLayout that builds its own spinner and error panel in the constructor and treats every
 * other child as content. setViewState walks all children and shows only the group that matches
 * the state, so content views need no registration. The error panel serves both the error and the
 * empty states; showMessage fills its image, text and retry button first, then switches the state.
 * A retry tap goes to the listener set by setRetryListener.
 */
package com.normerix.app.user.utils.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normerix.app.user.R;

/**
 * Shows either its content (the children given in the layout), a loading spinner, or an error or
 * empty view made of an image, a message and an optional retry button.
 */
public class MultiStateView extends FrameLayout {

    /**
     * Only these four values are expected; any other value hides every child.
     */
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    public interface ErrorClickListener {
        void onRetryClicked();
    }

    private final ProgressBar mLoadingView;
    private final LinearLayout mErrorView;
    private final ImageView mErrorImage;
    private final TextView mErrorText;
    private final Button mRetryButton;
    private ErrorClickListener mRetryListener;
    /**
     * Holds the value of the last setViewState call; it is not derived from child visibility.
     */
    private int mViewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingView = new ProgressBar(context);
        // Added before the layout's own children, which the inflater adds after the constructor
        // runs, and centered over the content.
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mErrorView = new LinearLayout(context);
        mErrorView.setOrientation(LinearLayout.VERTICAL);
        mErrorView.setGravity(Gravity.CENTER_HORIZONTAL);
        // 96 dp in pixels, so on a screen of density 2.0 the image is 192 px square.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        mErrorImage = new ImageView(context);
        mErrorView.addView(mErrorImage, new LinearLayout.LayoutParams(size, size));
        mErrorText = new TextView(context);
        mErrorText.setGravity(Gravity.CENTER);
        mErrorText.setTextColor(ContextCompat.getColor(context, R.color.black));
        mErrorView.addView(mErrorText);
        mRetryButton = new Button(context);
        mRetryButton.setText("Retry");
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (mRetryListener != null) mRetryListener.onRetryClicked();
            }
        });
        mErrorView.addView(mRetryButton);
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // At this point only the spinner and the panel exist, so both are hidden; content added
        // later keeps its default visibility.
        setViewState(VIEW_STATE_CONTENT);
    }

    public int getViewState() {
        return mViewState;
    }

    public void setViewState(int state) {
        mViewState = state;
        // Children are matched by identity against the two built-in views; everything else counts
        // as content, even views added at run time.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == mLoadingView) {
                visible = state == VIEW_STATE_LOADING;
            } else if (child == mErrorView) {
                // Error and empty share one panel, and only the stored state tells them apart.
                visible = state == VIEW_STATE_ERROR || state == VIEW_STATE_EMPTY;
            } else {
                visible = state == VIEW_STATE_CONTENT;
            }
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setRetryListener(ErrorClickListener listener) {
        mRetryListener = listener;
    }

    /**
     * Keeps the retry button shown.
     */
    public void setErrorView(int drawable, String message) {
        setErrorView(drawable, message, false);
    }

    /**
     * Shows the error view with this image and message; hideRetry leaves the retry button out.
     */
    public void setErrorView(int drawable, String message, boolean hideRetry) {
        showMessage(drawable, message, hideRetry, VIEW_STATE_ERROR);
    }

    private void showMessage(int drawable, String message, boolean hideRetry, int state) {
        mErrorImage.setImageResource(drawable);
        mErrorText.setText(message);
        // The button's visibility is set on every call, so hiding it for the empty state does not
        // leave it hidden for a later error.
        mRetryButton.setVisibility(hideRetry ? GONE : VISIBLE);
        setViewState(state);
    }

    public void setNoInternet() {
        // No internet counts as an error, so the retry button stays visible.
        setErrorView(R.drawable.ic_error_unkown, getContext().getString(R.string.no_internet_connection));
    }

    public void setNoContent() {
        // getViewState reports VIEW_STATE_EMPTY afterwards, although the same panel is shown as
        // for errors.
        showMessage(R.drawable.placeholder, getContext().getString(R.string.no_content), true, VIEW_STATE_EMPTY);
    }

}
