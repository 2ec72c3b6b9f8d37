/*
 * Fetches a school's slides asynchronously from the Home service's getSchoolSlides call. It passes
 * the list, or the failure, to the SlidesListener fixed at construction. No requestMode is taken
 * or returned, so the listener cannot tell overlapping requests apart.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Slides;

import java.util.List;

import retrofit2.Call;

public class SlidesApi {

    private final SlidesListener mSlidesListener;

    public interface SlidesListener {

        void onSlidesFetched(List<Slides> slides);

        void onSlidesFailure(RetrofitException exception);
    }

    public SlidesApi(SlidesListener slidesListener) {
        this.mSlidesListener = slidesListener;
    }

    /**
     * Returns as soon as the call is queued; the listener is called later.
     */
    public void getSlides(String schoolUuid) {

        Call<List<Slides>> slidesCall = RetrofitApiClient.createService(Manager.Home.class).getSchoolSlides(schoolUuid);

        slidesCall.enqueue(new RetrofitCallbackListener<List<Slides>>() {
            @Override
            public void success(List<Slides> s) {
                mSlidesListener.onSlidesFetched(s);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mSlidesListener.onSlidesFailure(exception);
            }
        });
    }

}
