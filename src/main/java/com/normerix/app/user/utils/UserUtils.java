/*
 * Opens the home screen and builds the read-only detail dialogs for schedule and task items. Each
 * message is built as labelled lines, with every missing value shown as "NA". The message is then
 * passed to one shared AlertDialog builder whose single OK button just closes the dialog.
 */
package com.normerix.app.user.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.models.Tasks;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.util.Utils;

public class UserUtils {

    public static void startHomeActivity(Context context) {
        // No new-task flag is set, so the context should be an Activity.
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * Shows one exam or program entry: its name as the title, then subject, type, status and date.
     */
    public static void showScheduleDialog(Context context, Schedule schedule) {
        // Utils.parse returns null for a missing or unreadable date, and orNA then shows that as
        // NA.
        String message = "Subject: " + orNA(schedule.subject)
                + "\nType: " + orNA(schedule.type)
                + "\nStatus: " + orNA(schedule.status)
                + "\nDate: " + orNA(Utils.parse(schedule.date));
        showDialog(context, schedule.name, message);
    }

    /**
     * Shows one task: its detail as the title, then subject, due date, creation date and the
     * attached file.
     */
    public static void showTaskDialog(Context context, Tasks task) {
        String message = "Subject: " + orNA(task.subject)
                + "\nSubmit by: " + orNA(Utils.parse(task.date))
                + "\nGiven on: " + orNA(Utils.parse(task.creationDate))
                + "\nAttachment: " + orNA(task.img);
        showDialog(context, task.taskDetail, message);
    }

    private static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String orNA(String value) {
        // Empty text counts as missing, but text made only of spaces is shown as it is.
        return value == null || value.isEmpty() ? "NA" : value;
    }
}
