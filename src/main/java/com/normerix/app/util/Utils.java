/*
 * Shared UI helpers: snackbars of three lengths, a modal spinner dialog and its dismissal, and the
 * conversion of server timestamps into display text. showProgressDialog returns the dialog that
 * the caller later passes to hideProgressDialog. showLoginSnackBar ends the session through
 * AppController's UserPreferences before opening the login screen.
 */
package com.normerix.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.normerix.app.user.AppController;
import com.normerix.app.user.login.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * The server's dates, in UTC as their 'Z' says.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * A twelve-hour clock with AM or PM; parse applies Locale.ENGLISH, so month names are always
     * English.
     */
    private static final String DISPLAY_DATE = "d MMM yyyy hh:mm a";

    public static void showLongSnackBar(String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A snackbar that stays until it is dismissed.
     */
    public static void showIntermediateSnackbar(String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * A snackbar that stays, with a Login action that clears the stored login and opens the login
     * screen.
     */
    public static void showLoginSnackBar(String message, final View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setAction("Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that isLoggedIn is false once the login screen opens.
                AppController.getInstance().getUserPreferences().clear();
                Intent intent = new Intent(view.getContext(), LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back
                // does not return to the logged-in screens; NEW_TASK also lets a non-Activity
                // context start the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                view.getContext().startActivity(intent);
            }
        }).show();
    }

    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // The transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cannot close the dialog; only hideProgressDialog does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void hideProgressDialog(Context context, Dialog dialog) {
        // A null or already closed dialog is ignored, so repeated calls do nothing.
        if (dialog == null || !dialog.isShowing()) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        dialog.dismiss();
    }

    /**
     * A server date as the text the screens show (e.g. "10 Dec 2026 09:30 AM"), or null when it
     * cannot be read.
     */
    public static String parse(String serverDate) {
        if (serverDate == null) return null;
        try {
            // New formatters are made on every call, because SimpleDateFormat is not thread-safe
            // and cannot be shared.
            SimpleDateFormat server = new SimpleDateFormat(SERVER_DATE, Locale.ENGLISH);
            // The text is parsed as UTC but formatted in the device's default zone, so a server
            // time of 09:30 shows as 03:00 PM on a device at UTC+5:30.
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat(DISPLAY_DATE, Locale.ENGLISH).format(server.parse(serverDate));
        } catch (ParseException e) {
            return null;
        }
    }
}
