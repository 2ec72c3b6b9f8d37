/*
 * DialogFragment that opens a DatePickerDialog on today's date and reports the choice through
 * DatePickerListener.
 */
package com.normerix.app.user.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog that hands the picked day (at midnight), with its year, month (1-12) and
 * day, to its listener together with the pickerId it was opened with.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerListener {
        void onDateSelected(Date date, int year, int month, int day, int pickerId);
    }

    private DatePickerListener mListener;
    private byte mPickerId;

    /**
     * The listener and id live in fields, not in arguments, so an instance recreated by the system
     * has a null listener and reports nothing.
     */
    public static DatePickerFragment newInstance(DatePickerListener listener, byte pickerId) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.mListener = listener;
        fragment.mPickerId = pickerId;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar picked = Calendar.getInstance();
        // clear unsets every field first, so the current hour, minute and milliseconds do not leak
        // into getTime.
        picked.clear();
        picked.set(year, month, day);
        if (mListener != null) {
            // Only the reported month is shifted; the Date is built from the dialog's zero-based
            // month, which is what Calendar expects.
            mListener.onDateSelected(picked.getTime(), year, month + 1, day, mPickerId);
        }
    }
}
