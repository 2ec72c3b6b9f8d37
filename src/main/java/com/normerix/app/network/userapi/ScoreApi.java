/*
 * Fetches exam results asynchronously through the StudentInformationCenter getExams call and
 * delivers them to the ScoreListner given at construction. Results come back as Schedule objects,
 * the same model the exam schedule uses, along with the caller's requestMode. The class implements
 * Constants.Params, which makes that interface's constants available by simple name.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.utils.Constants;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ScoreApi implements Constants.Params {

    private static final String TAG = "ScoreApi";

    public interface ScoreListner {
        void onScoreFetched(List<Schedule> scores, byte requestMode);

        void onScoreFailure(RetrofitException exception, byte requestMode);
    }

    private ScoreListner mScoreListner;

    public ScoreApi(ScoreListner scoreListner) {
        this.mScoreListner = scoreListner;
    }

    public void getExams(Map<String, String> map, final byte requestMode) {

        // The request values are whatever map the caller built, passed through unchanged.
        Call<List<Schedule>> scheduleCall = RetrofitApiClient.createService(Manager.StudentInformationCenter.class).getExams(map);

        scheduleCall.enqueue(new RetrofitCallbackListener<List<Schedule>>() {
            @Override
            public void success(List<Schedule> scores) {
                mScoreListner.onScoreFetched(scores, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mScoreListner.onScoreFailure(exception, requestMode);
            }
        });

    }
}
