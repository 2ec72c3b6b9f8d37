/*
 * Loads images into ImageView widgets through Glide, either from a drawable resource or from a
 * server path joined to the API client's base URL. Each call builds its own request with animation
 * turned off. The URL variants show a fallback drawable when the load fails. The progress-bar
 * variant hides its bar from a listener that Glide calls when the load ends, whether it succeeded
 * or failed.
 */
package com.normerix.app.util.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.normerix.app.network.RetrofitApiClient;

/**
 * Loads images with Glide. Image paths from the server are relative: they are appended to
 * BASE_URL.
 */
public class ImageUtil {

    /**
     * Paths are joined by plain string concatenation. A path "img/a.png" therefore loads BASE_URL
     * followed directly by "img/a.png", so any slash between the two must come from one of them.
     */
    public static final String BASE_URL = RetrofitApiClient.BASE_URL;

    public static void loadFromDrawable(Context context, ImageView imageView, int drawable) {
        Glide.with(context).load(drawable).dontAnimate().into(imageView);
    }

    public static void loadFromUrl(Context context, ImageView imageView, String path, int placeholder) {
        // The same drawable serves as the placeholder while loading and as the error image.
        Glide.with(context).load(BASE_URL + path).dontAnimate().placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Shows the progress bar until the image is there, and the error drawable when it cannot be
     * loaded.
     */
    public static void loadWithProgressBar(Context context, ImageView imageView, String path, final ProgressBar progressBar, int error) {
        // The bar is made visible before the request starts, so it stays up for the whole load;
        // both listener callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(context).load(BASE_URL + path).dontAnimate().error(error)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on and set the error drawable itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        return false;
                    }
                }).into(imageView);
    }
}
