/*
 * Sends the classes request through Manager.Subject and forwards either the result or a
 * RetrofitException to the listener given at construction, along with the caller's requestMode.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Subjects;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Loads the classes named in the request, each with its subjects, and reports to one fixed
 * listener.
 */
public class SubjectsApi {

    public interface SubjectsListner {

        void onSubjectsFetched(List<Subjects> subjectsList, byte requestMode);

        void onSubjectsFailure(RetrofitException exception, byte requestMode);
    }

    private final SubjectsListner mSubjectsListner;

    public SubjectsApi(SubjectsListner subjectsListner) {
        this.mSubjectsListner = subjectsListner;
    }

    /**
     * Each call enqueues its own request, and overlapping calls may answer in any order;
     * requestMode, passed back untouched, is how the listener tells them apart.
     */
    public void getSubjects(Map<String, Object> params, final byte requestMode) {

        Call<List<Subjects>> subjectsCall = RetrofitApiClient.createService(Manager.Subject.class).getSubjects(params);

        // Retrofit on Android runs these callbacks on the main thread, so the listener may touch
        // views.
        subjectsCall.enqueue(new RetrofitCallbackListener<List<Subjects>>() {
            @Override
            public void success(List<Subjects> subjects) {
                mSubjectsListner.onSubjectsFetched(subjects, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mSubjectsListner.onSubjectsFailure(exception, requestMode);
            }
        });
    }
}
