/*
 * Fetches a school's faculty asynchronously from the StudentInformationCenter service. The
 * response is a single Faculty object (the total plus the teacher list), not a list. It goes to
 * the FacultyListener set at construction, together with the caller's requestMode.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Faculty;

import retrofit2.Call;

public class FacultyApi {

    private final FacultyListener mFacultyListener;

    public interface FacultyListener {

        /**
         * facultyList is the whole Faculty wrapper; the individual entries are in its faculties
         * field.
         */
        void onFacultySuccess(Faculty facultyList, byte requestMode);

        void onFacultyFailure(RetrofitException exception, byte requestMode);

    }

    public FacultyApi(FacultyListener facultyListener) {
        this.mFacultyListener = facultyListener;
    }

    public void getFaculty(String schoolUuid, final byte requestMode) {

        Call<Faculty> facultyCall = RetrofitApiClient.createService(Manager.StudentInformationCenter.class).getFaculty(schoolUuid);

        facultyCall.enqueue(new RetrofitCallbackListener<Faculty>() {
            @Override
            public void success(Faculty faculty) {
                mFacultyListener.onFacultySuccess(faculty, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                // Failures forward the RetrofitException received by the callback, along with the
                // same requestMode.
                mFacultyListener.onFacultyFailure(exception, requestMode);
            }
        });
    }
}
