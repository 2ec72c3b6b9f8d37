// Stand-in for Firebase's FirebaseMessagingService (Firebase cannot be had here): the push
// service delivers a data message by starting the service with the message's keys as string
// extras; each start hands them to onMessageReceived on a worker thread without a Looper, one
// message after the other, as a device's push service does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private static final Executor DELIVERY = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        DELIVERY.execute(new Runnable() {
            @Override
            public void run() {
                // Delivers any start intent's string extras, unlike Firebase, which acts only on
                // its own message intents.
                if (intent != null && intent.getExtras() != null) {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
