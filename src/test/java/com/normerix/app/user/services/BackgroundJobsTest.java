/*
 * Tests the background work around the logged-in student. AppRegService sends the Firebase token
 * to the server. ScheduleEventService and TaskEventService copy exams and tasks into a stubbed
 * calendar provider. HomeActivity starts those two services after a permission result, and
 * MyFirebaseMessagingService turns push data into notifications. setUp starts the server and
 * registers CalendarProviderStub before every test. Services are driven directly through
 * onHandleIntent or startCommand. The results are read back through the server login check, the
 * calendar content resolver and the shadow NotificationManager.
 */
package com.normerix.app.user.services;

import static com.normerix.app.user.TestSupport.STUDENT;
import static com.normerix.app.user.TestSupport.idleFor;
import static com.normerix.app.user.TestSupport.top;
import static com.normerix.app.user.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.google.firebase.iid.FirebaseInstanceId;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.LoginDetails;
import com.normerix.app.network.userapi.LoginApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.TestSupport;
import com.normerix.app.user.fcm.MyFirebaseMessagingService;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.login.LoginActivity;
import com.normerix.app.user.schedule.ScheduleListFragment;
import com.normerix.app.user.sic.tasks.TasksFragment;
import com.normerix.app.user.utils.CalendarHelper;
import com.normerix.stubs.CalendarProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends TestSupport {

    /**
     * The application instance supplies the content resolver, the permission grants, started
     * services and the notification manager for every test.
     */
    private Application mApp;

    @Before
    public void setUp() {
        TestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
        // Registering the stub under CalendarContract.AUTHORITY makes every calendar insert and
        // query in these tests reach CalendarProviderStub.
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
    }

    private void logIn(String studentId) {
        // A fresh LoginActivity is built for every login, so each call submits the form from a new
        // screen.
        TestSupport.submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), studentId);
    }

    /**
     * The token the server holds for the student, read back through the login check.
     */
    private String serverToken(String studentId) {
        // A one-element array is used as a holder because the anonymous listener can only write to
        // an effectively final local.
        LoginDetails[] answer = new LoginDetails[1];
        new LoginApi(new LoginApi.LoginApiListener() {
            @Override
            public void onSuccess(LoginDetails loginDetails, byte requestMode) {
                answer[0] = loginDetails;
            }

            @Override
            public void onFailure(RetrofitException exception, byte requestMode) {
            }
        }).createLogin(studentId, (byte) 0);
        waitUntil(() -> answer[0] != null);
        // The token is read from the student record in the login reply.
        return answer[0].student.token;
    }

    @Test
    public void theTokenIsSentForTheLoggedInStudentOnly() {
        logIn(STUDENT);
        // The handler is called directly with a null intent, so the token upload works without any
        // intent extras.
        Robolectric.buildIntentService(AppRegService.class).create().get().onHandleIntent(null);
        String token = FirebaseInstanceId.getInstance().getToken();
        // serverToken runs a fresh login check on every poll until the server's copy matches the
        // local Firebase token.
        waitUntil(() -> token.equals(serverToken(STUDENT)));

        logIn("STU1002");
        // Clearing the stored preferences after the second login leaves no logged-in student when
        // the service runs.
        AppController.getInstance().getUserPreferences().clear();
        Robolectric.buildIntentService(AppRegService.class).create().get().onHandleIntent(null);
        idleFor(500);
        // There is no event to wait for when nothing is sent, so after idling the server token for
        // STU1002 must still be empty.
        assertEquals("", serverToken("STU1002"));
    }

    private List<String> calendarTitles() {
        List<String> titles = new ArrayList<>();
        // With no selection, the query returns the title of every event in the stub, in the stub's
        // order.
        Cursor cursor = mApp.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null);
        while (cursor.moveToNext()) titles.add(cursor.getString(0));
        cursor.close();
        return titles;
    }

    private long eventEnd(String title) {
        Cursor cursor = mApp.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.DTEND}, CalendarContract.Events.TITLE + " = ?", new String[]{title}, null);
        assertTrue(title, cursor.moveToFirst());
        long end = cursor.getLong(0);
        cursor.close();
        return end;
    }

    @Test
    public void examsAndTasksGoIntoTheCalendarOnceAtTheirUtcTimes() {
        TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone is set so that the UTC comparisons below mean something. A time
        // read as Asia/Kolkata local time would land five and a half hours away from the expected
        // instant.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Both read and write calendar permissions are granted; the next test shows that
            // without them nothing is written.
            shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
            logIn(STUDENT);
            Robolectric.buildIntentService(ScheduleEventService.class).create().get().onHandleIntent(null);
            // The first schedule run writes seven events.
            waitUntil(() -> calendarTitles().size() == 7);
            assertEquals(Instant.parse("2026-11-17T09:30:00Z").toEpochMilli(), eventEnd("Mid Term exam"));
            // Running the schedule job again together with the first task run brings the total to
            // 11 and no further. Re-running the schedule job therefore adds no duplicates.
            Robolectric.buildIntentService(ScheduleEventService.class).create().get().onHandleIntent(null);
            Robolectric.buildIntentService(TaskEventService.class).create().get().onHandleIntent(null);
            waitUntil(() -> calendarTitles().size() == 11);
            // The calendar title is the task text followed by " Task", just as an exam becomes
            // "Mid Term exam".
            assertEquals(Instant.parse("2026-12-10T09:30:00Z").toEpochMilli(), eventEnd("Complete the fractions worksheet. Task"));
            Robolectric.buildIntentService(TaskEventService.class).create().get().onHandleIntent(null);
            // A repeated task run has nothing to wait for, so the test idles and then checks that
            // the count has stayed at 11.
            idleFor(1000);
            assertEquals(11, calendarTitles().size());
        } finally {
            // The default zone is restored in finally, so later tests see the original zone even
            // if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void nothingGoesIntoTheCalendarWithoutPermissionOrLogin() {
        logIn(STUDENT);
        // This first run happens before any permission is granted.
        Robolectric.buildIntentService(ScheduleEventService.class).create().get().onHandleIntent(null);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AppController.getInstance().getUserPreferences().clear();
        // This run has the permission but no logged-in student. The zero count below shows that
        // either gap alone keeps the calendar empty.
        Robolectric.buildIntentService(TaskEventService.class).create().get().onHandleIntent(null);
        idleFor(1000);
        assertEquals(0, calendarTitles().size());
    }

    @Test
    public void homeStartsTheCalendarJobsOnceThePermissionIsGiven() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        // Services started while logging in and opening home are cleared, so the next two come
        // only from the permission result.
        shadowOf(mApp).clearStartedServices();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The grant arrays are empty, so starting the jobs depends on the permissions granted
        // above and not on the result arrays.
        home.onRequestPermissionsResult(CalendarHelper.CALENDAR_PERMISSION_REQUEST, new String[0], new int[0]);
        assertEquals(ScheduleEventService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        // The schedule job is started before the task job.
        assertEquals(TaskEventService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    private static Intent push(Context context) {
        // The extras stand in for the push payload that the messaging service reads. It defaults
        // to a mathematics task.
        return new Intent(context, MyFirebaseMessagingService.class).putExtra("type", "task").putExtra("title", "New task")
                .putExtra("message", "Fractions worksheet").putExtra("subject", "Mathematics").putExtra("id", "tsk_fractions");
    }

    @Test
    public void pushMessagesBecomeNotificationsThatOpenTheirOwnScreens() {
        logIn(STUDENT);
        // putExtra replaces the type, title and id, turning the task push into an exam reminder.
        // The message and subject stay as they were.
        Intent exam = push(mApp).putExtra("type", "exam").putExtra("title", "Exam reminder").putExtra("id", "sch_mid_math5");
        Robolectric.buildService(MyFirebaseMessagingService.class, exam).create().startCommand(0, 1);
        Robolectric.buildService(MyFirebaseMessagingService.class, push(mApp)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 2);
        // Each handled message also shows this toast, whether or not a notification follows.
        assertEquals("Message received", ShadowToast.getTextOfLatestToast());
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        for (Notification notification : notifications) {
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            // The pending intent's saved intent is the one the notification would launch. Building
            // HomeActivity with it shows which screen a tap opens.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
            if (title.equals("New task")) {
                assertEquals("Fractions worksheet", notification.extras.getString(Notification.EXTRA_TEXT));
                waitUntil(() -> top(home) instanceof TasksFragment);
            } else {
                assertEquals("Exam reminder", title);
                waitUntil(() -> top(home) instanceof ScheduleListFragment);
                // An exam push must open the schedule list with type "Exam", not the program list.
                assertEquals("Exam", ((ScheduleListFragment) top(home)).type);
            }
        }
    }

    @Test
    public void noNotificationWhileLoggedOut() {
        // No student is logged in here.
        Robolectric.buildService(MyFirebaseMessagingService.class, push(mApp)).create().startCommand(0, 1);
        // The toast proves the message was handled before the notification list is checked, so the
        // empty list below is not just an early read.
        waitUntil(() -> "Message received".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void theNotificationSoundIsShipped() throws Exception {
        // The android.resource URI points at the raw resource named notification in this app's
        // package.
        Uri sound = Uri.parse("android.resource://" + mApp.getPackageName() + "/raw/notification");
        try (InputStream in = mApp.getContentResolver().openInputStream(sound)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // The first four bytes must be the RIFF container header.
            assertArrayEquals("RIFF".getBytes(), head);
        }
        // The sound is played only to show that the call completes without throwing.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().playNotificationSound();
    }
}
