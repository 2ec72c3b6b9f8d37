/*
 * Fetches a school's gallery asynchronously from the Home service and passes the list of Gallery
 * items to the GalleryListener given at construction. The requestMode byte handed to getGallery
 * comes back unchanged in both the success and failure callbacks.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.Gallery;

import java.util.List;

import retrofit2.Call;

public class GalleryApi {

    public interface GalleryListener {

        void onGalleryListFetched(List<Gallery> galleryList, byte requestMode);

        void onFailure(RetrofitException exception, byte requestMode);
    }

    private final GalleryListener mGalleryListener;

    public GalleryApi(GalleryListener galleryListener) {
        this.mGalleryListener = galleryListener;
    }

    public void getGallery(String schoolUUId, final byte requestMode) {

        // This only builds the call; nothing is sent until enqueue below.
        Call<List<Gallery>> galleryCall = RetrofitApiClient.createService(Manager.Home.class).getGallery(schoolUUId);

        galleryCall.enqueue(new RetrofitCallbackListener<List<Gallery>>() {
            @Override
            public void success(List<Gallery> galleries) {
                // Gallery items are Parcelable, so the receiver can forward them to other Android
                // components.
                mGalleryListener.onGalleryListFetched(galleries, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mGalleryListener.onFailure(exception, requestMode);
            }
        });
    }
}
