/*
 * Wraps the map's view in a FrameLayout whose dispatchTouchEvent sees each touch before the map
 * does. On a press or a drag it calls the listener set by setListener, then passes the event on
 * unchanged, so the map still pans and zooms as usual.
 */
package com.normerix.app.user.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when the map is touched, so a scrolling parent can stop
 * taking the map's drags as its own.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    /**
     * Null until setListener is called; it is read on every event, so it can be set or replaced at
     * any time.
     */
    private OnTouchListener mListener;

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper takes the map view as its only child and is returned in its place.
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(mapView);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // Releases and cancels are not reported to the listener.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mListener != null) {
                mListener.onTouch();
            }
            // The event always continues to the map, because the listener has no way to consume
            // it.
            return super.dispatchTouchEvent(event);
        }
    }
}
