/*
 * Application subclass that records itself as a static instance in onCreate and lazily creates one
 * shared UserPreferences.
 */
package com.normerix.app.user;

import android.app.Application;

import com.normerix.app.user.utils.UserPreferences;

/**
 * The application: holds the one UserPreferences instance every screen and service reads.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private UserPreferences mUserPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public synchronized UserPreferences getUserPreferences() {
        // Created on first request and reused afterwards; the method is synchronized, so
        // concurrent first calls share one instance.
        if (mUserPreferences == null) {
            mUserPreferences = new UserPreferences(this);
        }
        return mUserPreferences;
    }
}
