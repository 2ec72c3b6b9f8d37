/*
 * Fetches attendance asynchronously and hands the outcome to an AttendanceListener. getAttendance
 * asks the StudentInformationCenter service for a list using the given request map and queues the
 * call. It then routes success or failure to the listener together with the caller's requestMode
 * byte. The listener is fixed at construction and receives every result from this instance.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Attendance;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class AttendanceApi {

    private AttendanceListener mAttendanceListener;

    public interface AttendanceListener {

        /**
         * requestMode is the byte passed to getAttendance, returned unchanged so the caller can
         * tell which request this result answers.
         */
        void onAttendanceFetched(List<Attendance> attendanceList, byte requestMode);

        void onAttendanceFailure(RetrofitException exception, byte requestMode);
    }

    public AttendanceApi(AttendanceListener attendanceListener) {
        this.mAttendanceListener = attendanceListener;
    }

    public void getAttendance(HashMap<String, String> body, final byte requestMode) {

        Call<List<Attendance>> attendanceCall = RetrofitApiClient.createService(Manager.StudentInformationCenter.class).getAttendance(body);

        attendanceCall.enqueue(new RetrofitCallbackListener<List<Attendance>>() {
            @Override
            public void success(List<Attendance> attendances) {
                mAttendanceListener.onAttendanceFetched(attendances, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mAttendanceListener.onAttendanceFailure(exception, requestMode);
            }
        });
    }
}
