// Stand-in for Firebase's FirebaseInstanceId (Firebase needs Google Play services and Google's
// servers, which cannot be had here): each installed app, here each Application instance, gets a
// random token.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final Application mApplication;
    private final String mToken = "stub-" + UUID.randomUUID();

    private FirebaseInstanceId(Application application) {
        mApplication = application;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new FirebaseInstanceId(application);
        }
        return sInstance;
    }

    /**
     * The instance token.
     */
    public String getToken() {
        // Never null, unlike Firebase, which returns null until the token is generated.
        return mToken;
    }
}
