/*
 * Fetches a school's facilities asynchronously from the Home service and reports them to the
 * FacilitiesListener fixed at construction. Both success and failure pass back the requestMode
 * given to getFacilities, so one listener can serve several requests.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Facility;

import java.util.List;

import retrofit2.Call;

public class FacilitiesApi {

    private static final String TAG = "FacilitiesApi";

    public interface FacilitiesListener {

        void onFacilitiesFetched(List<Facility> facilities, byte requestMode);

        /**
         * The listener's failure method is simply named onFailure, the same name as the callback
         * method that calls it.
         */
        void onFailure(RetrofitException exception, byte requestMode);
    }

    private final FacilitiesListener mFacilitiesListener;

    public FacilitiesApi(FacilitiesListener facilitiesListener) {
        this.mFacilitiesListener = facilitiesListener;
    }

    public void getFacilities(String schoolUuid, final byte requestMode) {

        // enqueue sends the request asynchronously, so getFacilities returns before either
        // listener method runs.
        Call<List<Facility>> facilitiesCall = RetrofitApiClient.createService(Manager.Home.class).getFacilities(schoolUuid);

        facilitiesCall.enqueue(new RetrofitCallbackListener<List<Facility>>() {
            @Override
            public void success(List<Facility> facilities) {
                mFacilitiesListener.onFacilitiesFetched(facilities, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mFacilitiesListener.onFailure(exception, requestMode);
            }
        });


    }
}
