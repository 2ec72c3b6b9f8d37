/*
 * Handles incoming Firebase Cloud Messaging messages: each one raises a short toast, and its type,
 * title, message, subject and id entries are read from the data payload. When a user is logged in,
 * sendNotification posts a notification under a random id, and tapping it opens HomeActivity with
 * type, subject and id as extras. playNotificationSound plays the bundled raw notification
 * resource and swallows any error.
 */
package com.normerix.app.user.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.home.HomeActivity;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingServ";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages arrive on a worker thread without a Looper, so the toast is shown from the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyFirebaseMessagingService.this, "Message received", Toast.LENGTH_SHORT).show();
            }
        });
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData());
        Map<String, String> data = remoteMessage.getData();
        // Each entry starts empty, but Map.get returns null for an absent key, so a missing key
        // leaves null, not the empty string, in the variable.
        String type = "";
        try {
            type = data.get("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = "";
        try {
            title = data.get("title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String message = "";
        try {
            message = data.get("message");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String subject = "";

        try {
            subject = data.get("subject");
        } catch (Exception e) {
            e.printStackTrace();
        }


        String id = "";

        try {
            id = data.get("id");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Signed-out users still see the toast but get no notification.
        if (AppController.getInstance().getUserPreferences().isLoggedIn()) {
            sendNotification(title, message, type, subject, id);
        }

    }

    public void sendNotification(String title, String msg, String type, String subject, String id) {
        Intent intent = new Intent(this, HomeActivity.class);
        // Only type, subject and id travel to HomeActivity; title and message appear only in the
        // notification itself.
        intent.putExtra("type", type);
        intent.putExtra("subject", subject);
        intent.putExtra("id", id);

        Random random = new Random();

        // nextInt(2000) gives an id from 0 to 1999, and posting under an id already on screen
        // replaces that notification.
        int notificationId = random.nextInt(2000);
        // The id is also the request code, so each notification keeps its own PendingIntent and
        // extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibrate pattern alternates wait and vibrate times in milliseconds, so five 500s mean
        // wait 0.5 s, buzz 0.5 s, wait, buzz, wait. The action button and the body tap share
        // pIntent, so both open HomeActivity with the same extras, and auto-cancel dismisses the
        // notification on tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.alt_launcher)
                .setTicker(msg)
                .setContentTitle(title)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(msg)

                .addAction(R.drawable.refresh, "Action Button", pIntent)
                .setContentIntent(pIntent).setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, builder.build());
    }


    public void playNotificationSound() {
        try {
            //Play the bundled notification sound
            Uri notificationSound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/notification");
            // The URI names the raw resource called notification inside this app's own package,
            // and any exception from looking it up or playing it is caught and printed.
            Ringtone ringtone = RingtoneManager.getRingtone(AppController.getInstance().getApplicationContext(), notificationSound);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
