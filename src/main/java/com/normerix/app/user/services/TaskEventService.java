/*
 * Copies the logged-in student's tasks into the device calendar. onHandleIntent checks calendar
 * permission and login, then requests the tasks for the student's class, school and uuid through
 * TasksApi. onTasksFetched turns each task into a calendar event titled with its detail followed
 * by the word Task, skipping any title already present in that span. A failed fetch is only
 * logged.
 */
package com.normerix.app.user.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.models.Tasks;
import com.normerix.app.network.userapi.TasksApi;
import com.normerix.app.network.utils.Constants;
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

public class TaskEventService extends IntentService implements TasksApi.TasksListener, Constants.Params {
    private static final String TAG = "TaskEventService";
    private TasksApi mTasksApi;
    private SimpleDateFormat sdf;
    /**
     * Request id passed with the tasks call; the callbacks here do not check it.
     */
    private static final byte TASKS = 0;
    public TaskEventService() {
        super("TaskEventService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The 'Z' marks the server's task times as UTC, so they are parsed in UTC.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        UserPreferences userPreferences = AppController.getInstance().getUserPreferences();
        if (CalendarHelper.haveCalendarReadWritePermissions(this)
                && userPreferences.isLoggedIn()) {
            // mTasksApi is rebuilt for each intent with this service as its listener, so results
            // arrive in onTasksFetched or onTasksFailure below.
            mTasksApi = new TasksApi(this);
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("class_name", student._class);
            paramMap.put("school_uuid", student.schoolUuid);
            paramMap.put("uuid", student.uuid);
            mTasksApi.getTasks(paramMap, TASKS);
        }
    }


    @Override
    public void onTasksFetched(List<Tasks> tasksList, byte requestId) {
        Log.e(TAG, "onTasksFetched: "+tasksList.size() );
        // Each task is parsed in its own try block, so one bad date or calendar error drops only
        // that task.
        for (int i = 0; i < tasksList.size(); i++){
            Tasks tasks = tasksList.get(i);
            try {
                Log.e(TAG, "onTasksFetched: "+tasks.taskDetail);
                Date date = sdf.parse(tasks.date);

                // Both calendars use the device's default zone, so the event runs from local
                // midnight of the task's day up to the task's instant. For example, a UTC time of
                // 18:45 on a device at UTC-05:00 becomes 13:45 local, with the event starting at
                // 00:00 the same local day.
                Calendar eventTime = Calendar.getInstance();
                eventTime.setTime(date);

                // start of the day of the task date
                Calendar dayStart = Calendar.getInstance();
                dayStart.setTime(date);
                dayStart.set(Calendar.HOUR_OF_DAY, 0);
                dayStart.set(Calendar.MINUTE, 0);
                dayStart.set(Calendar.SECOND, 0);
                dayStart.set(Calendar.MILLISECOND, 0);

                List<String> calendarEvents = CalendarHelper.readCalendarEvent(this,dayStart.getTimeInMillis(),eventTime.getTimeInMillis());
                Log.e(TAG, "onTasksFetched: "+calendarEvents + " "+tasks.taskDetail);
                // A detail of Submit essay gives the title Submit essay Task. If the calendar
                // already holds that exact title between the two times, the task is skipped, so
                // repeated runs add it only once.
                if (!calendarEvents.contains( tasks.taskDetail+" Task"))
                    CalendarHelper.addEvent(this,tasks.taskDetail+" Task",tasks.taskDetail+" Task",dayStart.getTimeInMillis(),eventTime.getTimeInMillis());

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onTasksFetched: "+e.getMessage()  );
            }
        }
    }

    @Override
    public void onTasksFailure(RetrofitException error, byte requestId) {
        Log.e(TAG, "onTasksFailure: "+error   );
    }
}
