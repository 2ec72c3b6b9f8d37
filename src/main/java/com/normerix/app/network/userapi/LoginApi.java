/*
 * Validates a student token with the Login service and reports the resulting LoginDetails or
 * RetrofitException to the listener given at construction. createLogin checks the listener first,
 * then queues the asynchronous call. Whichever callback fires receives the requestMode back.
 */
package com.normerix.app.network.userapi;

import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.interfaces.Manager;
import com.normerix.app.network.interfaces.RetrofitCallbackListener;
import com.normerix.app.network.models.LoginDetails;

import retrofit2.Call;

public class LoginApi {

    public interface LoginApiListener {

        void onSuccess(LoginDetails loginDetails, byte requestMode);

        void onFailure(RetrofitException exception, byte requestMode);
    }

    private final LoginApiListener mLoginInterface;

    public LoginApi(LoginApiListener loginInterface) {
        this.mLoginInterface = loginInterface;
    }

    public void createLogin(String token, final byte requestMode) {

        // Throws a RuntimeException if the constructor received null, before any request is built,
        // instead of failing later inside the callback.
        if (mLoginInterface == null) throw new RuntimeException("Please initialise login interface first");

        Call<LoginDetails> loginDetailsCall = RetrofitApiClient.createService(Manager.Login.class).validateStudent(token);

        loginDetailsCall.enqueue(new RetrofitCallbackListener<LoginDetails>() {

            @Override
            public void success(LoginDetails loginDetails) {
                // loginDetails carries both the school and the student.
                mLoginInterface.onSuccess(loginDetails, requestMode);
            }

            @Override
            public void onFailure(RetrofitException exception) {
                mLoginInterface.onFailure(exception, requestMode);
            }
        });
    }
}
