/*
 * Drives the app through its start the way a user does, on Robolectric with native graphics,
 * against the stub server that TestSupport starts. The single test builds each activity from the
 * intent the previous one started. It idles the main looper long enough for that screen's delayed
 * work and network answers, then calls screen to draw the window into a numbered PNG. System
 * properties decide how far the run goes. Without a student id it stops at login; with one it logs
 * in, runs the started services, counts calendar events and opens each listed tile.
 */
package com.normerix.app.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import com.normerix.app.user.common.SplashActivity;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.login.LoginActivity;
import com.normerix.stubs.CalendarProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way its users do, on Robolectric against the stub school server: the
 * launcher's SplashActivity, then the login screen; given -Dstudent.id it types the id, submits
 * it and goes on to the home screen, and given -Dopen=ids (tile ids, comma separated) it taps
 * those tiles in turn. Each screen reached is saved as a PNG in -Dscreens.dir (target/screens).
 * The services the app starts are run (the calendar is allowed when the app asks for it).
 * Run: mvn -q test -Dtest=AppStart -Dstudent.id=STU1001
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The output folder comes from -Dscreens.dir. mCount numbers the files so that they sort in
     * the order the screens were reached.
     */
    private final File mDir = new File(System.getProperty("screens.dir", "target/screens"));
    private int mCount;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        mDir.mkdirs();
        // The device: a calendar, which the student allows the app to use when it asks.
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen(splash, "splash");
        // 1300 ms covers the splash's delay before it starts the login screen; LoginTest relies on
        // the same wait.
        TestSupport.idleFor(1300);
        // The login screen is built from the exact intent the splash started, so it receives
        // whatever extras the splash put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        TestSupport.idleFor(500);
        screen(login, "login");
        String studentId = System.getProperty("student.id", "");
        // The empty default means no login is attempted, so the run ends after the login
        // screenshot.
        if (studentId.isEmpty()) return;

        Intent next = TestSupport.submitLogin(login, studentId);
        // submitLogin returns null when the login screen stayed, for example on an unknown id, and
        // the snackbar text printed below says why.
        if (next == null) {
            screen(login, "login");
            System.out.println("Still on the login screen: " + TestSupport.snackbar(login));
            return;
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Services started by the app are only queued under Robolectric. They are run here, before
        // the wait, so any work they do has happened before the screenshot and the calendar count.
        runStartedServices();
        TestSupport.idleFor(1500);
        screen(home, "home");
        Cursor events = home.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        System.out.println("Calendar: " + events.getCount() + " events added");
        events.close();
        // The "open" value is split on commas, and blank entries such as those from "1,,3" or the
        // empty default are skipped. Each id is parsed as a byte, so a value outside -128..127 or
        // a non-number throws NumberFormatException.
        for (String tile : System.getProperty("open", "").split(",")) {
            if (tile.trim().isEmpty()) continue;
            home.onHomePageItemClicked(Byte.parseByte(tile.trim()));
            TestSupport.idleFor(1500);
            screen(home, "tile " + tile.trim());
        }
    }

    /**
     * Runs the services the app started, as the device would.
     */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // getNextStartedService removes each intent it returns. The loop therefore ends once every
        // queued start has been run, including starts made by the services run here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The component must name a Service class on the classpath; otherwise Class.forName
            // throws and the test fails.
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startCommand is called with no flags and start id 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            System.out.println("Service: " + service.getSimpleName());
        }
    }

    private void screen(Activity activity, String step) throws IOException {
        // Runs the pending main-looper tasks so that layout and posted updates are in place before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size; a window not yet laid out (width or
        // height 0) would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screen, reached from HomeActivity at step "tile 2", is saved as
        // "03-HomeActivity-tile-2.png".
        File file = new File(mDir, String.format("%02d-%s-%s.png", ++mCount, activity.getClass().getSimpleName(), step.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the home activity's toolbar title is read, so the printed line names the screen on
        // top of home.
        String title = activity instanceof HomeActivity
                ? " \"" + ((android.widget.TextView) activity.findViewById(R.id.textViewTitle)).getText() + "\"" : "";
        System.out.println("Screen: " + activity.getClass().getSimpleName() + title + " (" + step + ") -> " + file.getPath());
    }
}
