/*
 * Wraps any adapter passed to setAdapter in HintAdapter, which puts the hint at row 0 and shifts
 * the caller's rows down by one. The wrapped item-selected listener undoes that shift, so with 3
 * items, spinner row 2 reaches the caller as 1. Changes to the caller's BaseAdapter are forwarded
 * so the spinner redraws.
 */
package com.normerix.app.util.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A spinner whose first row is a hint. Positions given to setSelection count the hint as 0; the
 * item-selected listener gets the position in the caller's adapter, -1 for the hint.
 */
public class MaterialSpinner extends AppCompatSpinner {

    /**
     * Empty until setHint is called; it is read on every draw, so a later setHint shows on the
     * next redraw.
     */
    private CharSequence mHint = "";

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHint(int hint) {
        mHint = getContext().getString(hint);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A null adapter is passed through without wrapping.
        super.setAdapter(adapter == null ? null : new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is passed on as given, which is -1 for the hint from getItemId.
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    private class HintAdapter extends BaseAdapter {

        private final SpinnerAdapter mAdapter;

        HintAdapter(SpinnerAdapter adapter) {
            mAdapter = adapter;
            // Adapters that are not a BaseAdapter are not observed, so changes to them reach the
            // spinner only when setAdapter is called again.
            if (adapter instanceof BaseAdapter) {
                // The caller notifies its own adapter when its list changes.
                ((BaseAdapter) adapter).registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        // Passes the change on to the spinner, which observes this wrapper.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getCount() {
            // One extra row for the hint, so an empty list still shows the hint.
            return mAdapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? mHint : mAdapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : mAdapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not passed on, because HintAdapter declares a single view type and
            // the recycled view may be the hint's TextView; the caller's adapter always builds a
            // fresh view.
            return position == 0 ? hintView(parent, android.R.layout.simple_spinner_item)
                    : mAdapter.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent, android.R.layout.simple_spinner_dropdown_item)
                    : mAdapter.getDropDownView(position - 1, null, parent);
        }

        private View hintView(ViewGroup parent, int layout) {
            // Inflated fresh each time from the platform's spinner layouts, so the hint looks like
            // a plain item.
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setText(mHint);
            return view;
        }
    }
}
