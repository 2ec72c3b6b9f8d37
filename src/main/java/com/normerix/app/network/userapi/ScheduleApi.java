/*
 * Fetches exam schedules asynchronously from the Home service, using a map of request values that
 * the caller builds. It passes the resulting Schedule list, or the failure, to the
 * ScheduleListener set at construction. Each callback returns the requestMode passed in, so
 * callers can issue several requests through one listener.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Schedule;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ScheduleApi {

    public interface ScheduleListener {
        void onScheduleFetched(List<Schedule> scheduleList, byte requestMode);

        void onScheduleFailure(RetrofitException exception, byte requestMode);
    }

    private ScheduleListener mScheduleListener;

    public ScheduleApi(ScheduleListener scheduleListener) {
        this.mScheduleListener = scheduleListener;
    }

    public void getExamSchedule(Map<String, String> map, final byte requestMode) {

        // The map is handed to the service unchanged.
        Call<List<Schedule>> scheduleCall = RetrofitApiClient.createService(Manager.Home.class).getExamSchedule(map);

        scheduleCall.enqueue(new RetrofitCallbackListener<List<Schedule>>() {

            @Override
            public void success(List<Schedule> scheduleList) {
                // Schedule equality compares names only, so list operations on this result treat
                // entries with the same name as equal.
                mScheduleListener.onScheduleFetched(scheduleList, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mScheduleListener.onScheduleFailure(exception, requestMode);
            }
        });
    }
}
