/*
 * Sends the device's Firebase Cloud Messaging token to the server so that the logged-in student's
 * record carries it. Each intent runs onHandleIntent on the IntentService worker thread. It reads
 * the current token and the saved login, and only when both are present does it post the token,
 * the student pk and the school uuid to the UPDATE_STUDENT endpoint. The reply is only logged, and
 * nothing is stored or retried on either success or error.
 */
package com.normerix.app.user.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.normerix.app.user.AppController;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.VolleyServerCall;

import java.util.HashMap;

import org.json.JSONArray;

public class AppRegService extends IntentService {
    private static final String TAG = "AppRegService";

    public AppRegService() {
        super("AppRegService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        UserPreferences userPreferences = AppController.getInstance().getUserPreferences();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token: " + refreshedToken);

        // A null token or a logged-out user skips the call entirely, so no request goes out
        // without a student and a school to attach it to.
        if (refreshedToken != null && userPreferences.isLoggedIn()) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("application_id", refreshedToken);
            paramMap.put("pk",userPreferences.getStudent().pk);
            paramMap.put("school_uuid",userPreferences.getSchool().uuid);

            VolleyServerCall volleyServerCall = new VolleyServerCall(this);
            volleyServerCall.postCall(VolleyServerCall.UPDATE_STUDENT, paramMap, new VolleyServerCall.VolleyServerCallBack() {

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    Log.e(TAG, "onSuccess: " + jsonArray);
                }
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onError: "+e.getMessage() );
                }
            });
        }
    }
}
