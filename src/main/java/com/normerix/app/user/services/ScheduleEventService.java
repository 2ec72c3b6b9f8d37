/*
 * Copies the logged-in student's exam schedule into the device calendar. onHandleIntent checks
 * calendar permission and login, then asks ScheduleApi for the schedule of the student's class,
 * school and uuid. The results come back through onScheduleFetched, which turns each entry into a
 * calendar event unless an event with the same title already lies in its time span. The sdf parser
 * is built in onCreate and shared by every entry of a fetch.
 */
package com.normerix.app.user.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.userapi.ScheduleApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.utils.CalendarHelper;
import com.normerix.app.user.utils.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ScheduleEventService extends IntentService implements ScheduleApi.ScheduleListener {
    private static final String TAG = "ScheduleEventService";
    private SimpleDateFormat sdf;
    public ScheduleEventService() {
        super("ScheduleEventService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        UserPreferences userPreferences = AppController.getInstance().getUserPreferences();

        if (CalendarHelper.haveCalendarReadWritePermissions(this)
                && userPreferences.isLoggedIn()) {
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("class_name", student._class);
            paramMap.put("school_uuid", student.schoolUuid);
            paramMap.put("uuid", student.uuid);

            // Request id 12 is passed along to the listener callbacks, which do not look at it.
            new ScheduleApi(this).getExamSchedule(paramMap, (byte) 12);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent, so sdf is ready when results arrive. The 'Z'
        // marks the server's times as UTC, so they are read in UTC.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onScheduleFetched(List<Schedule> scheduleList, byte requestId) {
        // Each entry has its own try block, so a date that fails to parse or a calendar error
        // skips only that entry and the loop goes on.
        for (int i = 0; i < scheduleList.size(); i++){
            Schedule schedule = scheduleList.get(i);
            try {
                Log.e(TAG, "onScheduleFetched: " + schedule.name);
                Date date = sdf.parse(schedule.date);
                // The event ends at the scheduled instant and starts at local midnight of the same
                // day, both in the device's default zone. For example, a date ending in
                // T09:30:00.000Z on a device at UTC+05:30 gives an event from 00:00 to 15:00 local
                // time.
                Calendar eventTime = Calendar.getInstance();
                eventTime.setTime(date);

                // start of the day of the scheduled date
                Calendar dayStart = Calendar.getInstance();
                dayStart.setTime(date);
                dayStart.set(Calendar.HOUR_OF_DAY, 0);
                dayStart.set(Calendar.MINUTE, 0);
                dayStart.set(Calendar.SECOND, 0);
                dayStart.set(Calendar.MILLISECOND, 0);

                List<String> calendarEvents = CalendarHelper.readCalendarEvent(this,dayStart.getTimeInMillis(),eventTime.getTimeInMillis());
                Log.e(TAG, "onScheduleFetched: "+calendarEvents + " "+schedule.name);
                // The title is the name and type joined by a space, so name Maths and type Exam
                // give Maths Exam. If an event with that exact title already lies in the span, the
                // entry is not added again, which keeps repeated runs from duplicating it.
                if (!calendarEvents.contains(schedule.name+" "+schedule.type))
                    CalendarHelper.addEvent(this,schedule.name+" "+schedule.type,schedule.name+" "+schedule.type,dayStart.getTimeInMillis(),eventTime.getTimeInMillis());

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onScheduleFetched: " + e.getMessage());
            }
        }
    }

    @Override
    public void onScheduleFailure(RetrofitException error, byte requestId) {

    }
}
