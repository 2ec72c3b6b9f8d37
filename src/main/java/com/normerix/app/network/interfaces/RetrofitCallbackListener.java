/*
 * Adapts Retrofit's two callback methods into success(T) and a single
 * onFailure(RetrofitException), so callers handle one error type whose message is ready to show.
 */
package com.normerix.app.network.interfaces;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normerix.app.network.error.RetrofitException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A retrofit2.Callback that hands a successful body to success(T) and every failure, an error
 * status as well as an I/O failure, to onFailure(RetrofitException).
 */
public abstract class RetrofitCallbackListener<T> implements Callback<T> {

    public abstract void success(T t);

    public abstract void onFailure(RetrofitException exception);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful covers statuses 200 to 299; a response without a body passes null to
        // success.
        if (response.isSuccessful()) {
            success(response.body());
        } else {
            onFailure(new RetrofitException(errorMessage(response), null));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(new RetrofitException("Unable to reach the school server", t));
    }

    /**
     * The server's {"message": ...} text when the error body carries one, else the HTTP status.
     */
    private static String errorMessage(Response<?> response) {
        try {
            // Any failure here, such as a missing or non-JSON error body, a body that is not an
            // object, or no message key, falls to the catch; for example, a 404 with an HTML page
            // yields Server error 404.
            JsonObject body = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
            return body.get("message").getAsString();
        } catch (Exception e) {
            return "Server error " + response.code();
        }
    }
}
