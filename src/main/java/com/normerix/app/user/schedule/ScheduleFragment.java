/*
 * Shows three schedule entry points and passes each tap to the hosting HomeActivity as a byte
 * code: 12 for the exam schedule, 13 for the program schedule and 19 for the timetable. The host
 * is cast in onAttach, so this fragment works only inside HomeActivity.
 */
package com.normerix.app.user.schedule;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.home.HomeActivity;

public class ScheduleFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "Schedule";
    private HomeActivity mHomePageClicksListener;

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a HomeActivity throws ClassCastException here.
        mHomePageClicksListener = (HomeActivity) context;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_schedule;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.examSchedule).setOnClickListener(this);
        view.findViewById(R.id.programSchedule).setOnClickListener(this);
        view.findViewById(R.id.timetable).setOnClickListener(this);
    }

    @Override
    public String getToolbarTitle() {
        // The TAG string doubles as the toolbar title.
        return TAG;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.examSchedule) {
            mHomePageClicksListener.onHomePageItemClicked((byte) 12);
        } else if (view.getId() == R.id.programSchedule) {
            mHomePageClicksListener.onHomePageItemClicked((byte) 13);
        } else if (view.getId() == R.id.timetable) {
            mHomePageClicksListener.onHomePageItemClicked((byte) 19);
        }
    }
}
