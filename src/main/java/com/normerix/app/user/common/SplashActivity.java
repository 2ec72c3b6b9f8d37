/*
 * Shows the splash layout, then after a fixed delay either sends a signed-out user to
 * LoginActivity or, for a stored login, calls LoginApi.createLogin with the student's uuid. The
 * reply is handled in the listener callbacks below. A reply carrying a school saves it to
 * UserPreferences and opens the home screen. A failed request shows a snackbar and also opens the
 * home screen, while a reply without a school only shows a snackbar. Pausing finishes the
 * activity, and onDestroy then drops the delayed check.
 */
package com.normerix.app.user.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.LoginDetails;
import com.normerix.app.network.userapi.LoginApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.login.LoginActivity;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.UserUtils;
import com.normerix.app.util.Utils;

public class SplashActivity extends AppCompatActivity implements LoginApi.LoginApiListener {

    /**
     * Delay in milliseconds before the login check runs, so 1200 means 1.2 seconds.
     */
    private static final long SPLASH_DISPLAY_LENGTH = 1200;
    private static final String TAG = "SplashActivity";

    private UserPreferences mUserPreferences;
    private View mRootView;
    private static final byte REFRESH = 1;
    LoginApi mLoginApi;
    private Handler mHandler;

    public SplashActivity() {
        // Preferences are read at construction, so AppController's instance must already exist
        // before the system creates this activity.
        mUserPreferences = AppController.getInstance().getUserPreferences();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Passing this makes the activity the LoginApiListener whose onSuccess and onFailure
        // handle the login reply.
        mLoginApi = new LoginApi(this);
        mRootView = findViewById(R.id.splash);

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (mUserPreferences.isLoggedIn()) {
                    Log.e(TAG, "initViews: LoggedIn");
                    Log.d("LoginDetails", mUserPreferences.getStudent().uuid + "\t" + mUserPreferences.getStudent().schoolUuid + "\t" + REFRESH);
                    mLoginApi.createLogin(mUserPreferences.getStudent().uuid,  REFRESH);
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }

            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the one caused by starting the next activity, finishes the splash,
        // so Back does not return to it.
        finish();
    }

    /**
     * A splash left before its delay ends opens nothing.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onSuccess(LoginDetails loginDetails, final byte requestCode) {

        // Without a school there is nothing to store, so the user stays on the splash with the
        // error shown and no other screen is opened.
        if (loginDetails.school == null) {
            Utils.showIntermediateSnackbar(getString(R.string.school_details_error), mRootView);
            return;
        }
        mUserPreferences.setSchool(loginDetails.school);
        UserUtils.startHomeActivity(this);
    }

    @Override
    public void onFailure(RetrofitException e, byte requestCode) {
        Utils.showLongSnackBar(e.getMessage(), mRootView);

        // A failed refresh still opens the home screen and leaves the school stored in preferences
        // unchanged.
        UserUtils.startHomeActivity(this);
    }
}
