/*
 * Shows the class time table. On view creation and on retry, it checks connectivity, asks
 * ScheduleApi for entries of type timetable using the stored student's class, school and uuid, and
 * fills a ScheduleAdapter that shares mList. MultiStateView switches between the loading, content,
 * no-content, no-internet and error states.
 */
package com.normerix.app.user.schedule.TimeTable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.userapi.ScheduleApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.schedule.ScheduleAdapter;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The time table of the student's class: the schedule entries of type "timetable".
 */
public class TimeTableFragment extends BaseFragment implements ScheduleApi.ScheduleListener,
        MultiStateView.ErrorClickListener {

    /**
     * Also serves as the toolbar title returned by getToolbarTitle.
     */
    private static final String TAG = "Time Table";
    private MultiStateView mMultiStateView;
    /**
     * Shared by reference with mScheduleAdapter; it is only changed in place, followed by
     * notifyDataSetChanged.
     */
    private final List<Schedule> mList = new ArrayList<>();
    private ScheduleAdapter mScheduleAdapter;

    public static TimeTableFragment getInstance() {
        return new TimeTableFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        mMultiStateView.setRetryListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mScheduleAdapter = new ScheduleAdapter(getActivity(), mList, null);
        recyclerView.setAdapter(mScheduleAdapter);
        // Each time the view is created, a fresh request is made.
        callServer();
    }

    private void callServer() {
        // Without a connection no request is sent, and the no-internet state stays until retry.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
            // A stored student is a precondition here, since its fields fill the request.
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("class_name", student._class);
            requestMap.put("school_uuid", student.schoolUuid);
            requestMap.put("uuid", student.uuid);
            requestMap.put("type", "timetable");
            // A new ScheduleApi is made for each request; the callbacks below ignore the
            // requestMode passed here.
            new ScheduleApi(this).getExamSchedule(requestMap, (byte) 19);
        } else {
            mMultiStateView.setNoInternet();
        }
    }

    @Override
    public void onScheduleFetched(List<Schedule> scheduleList, byte requestMode) {
        // A null or empty result shows the no-content state rather than an empty list.
        if (scheduleList != null && scheduleList.size() > 0) {
            mList.clear();
            mList.addAll(scheduleList);
            mScheduleAdapter.notifyDataSetChanged();
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        } else {
            mMultiStateView.setNoContent();
        }
    }

    @Override
    public void onScheduleFailure(RetrofitException exception, byte requestMode) {
        // Shows the exception's message, the user-facing text that RetrofitException carries.
        mMultiStateView.setErrorView(R.drawable.ic_error_unkown, exception.getMessage());
    }

    @Override
    public void onRetryClicked() {
        // Retry repeats the whole connectivity check and request.
        callServer();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_faculty;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }
}
