/*
 * Loads school data from the Home service in two shapes. getSchool fetches a bare Schools.School
 * and reports to the SchoolListener fixed at construction. getWithinSchool fetches the wrapping
 * Schools object and reports to a listener passed with each call. Neither path carries a
 * requestMode byte, and both calls are queued asynchronously, so results arrive after the method
 * returns.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Schools;

import retrofit2.Call;

public class SchoolApi {

    public interface SchoolListener {

        void onSchoolFetched(Schools.School school);

        void onSchoolFailure(RetrofitException exception);
    }

    /**
     * Uses the same method names as SchoolListener but receives the wrapper; the school itself is
     * in its schools field.
     */
    public interface SchoolRefreshListener {

        void onSchoolFetched(Schools school);

        void onSchoolFailure(RetrofitException exception);
    }

    private final SchoolListener mSchoolListener;

    public SchoolApi(SchoolListener schoolListener) {
        this.mSchoolListener = schoolListener;
    }

    public void getSchool(String schoolUuid) {

        Call<Schools.School> school = RetrofitApiClient.createService(Manager.Home.class).getSchool(schoolUuid);

        school.enqueue(new RetrofitCallbackListener<Schools.School>() {
            @Override
            public void success(Schools.School school) {
                mSchoolListener.onSchoolFetched(school);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mSchoolListener.onSchoolFailure(exception);
            }
        });

    }

    /**
     * Uses the listener passed with this call and never touches mSchoolListener, so it works even
     * if the constructor received a different or null listener.
     */
    public void getWithinSchool(String schoolUuid, final SchoolRefreshListener listener) {

        Call<Schools> school = RetrofitApiClient.createService(Manager.Home.class).getWithinSchool(schoolUuid);

        school.enqueue(new RetrofitCallbackListener<Schools>() {
            @Override
            public void success(Schools s) {
                listener.onSchoolFetched(s);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                listener.onSchoolFailure(exception);
            }
        });

    }
}
