/*
 * Holds the steps that the tests and the start run share. startServer starts the stub school
 * server and points the HTTP proxy properties at it. waitUntil and idleFor alternate advancing the
 * paused main looper with real sleeps, so background network threads can answer and their
 * callbacks run. submitLogin, loginAndOpenHome and open drive the screens the way taps do, while
 * texts, snackbar, state and list read what a screen shows. Subclasses inherit the @After settle
 * step.
 */
package com.normerix.app.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.login.LoginActivity;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.stubs.StubSchoolServer;

import org.junit.After;
import org.robolectric.Robolectric;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests and the start run: the stub server, waiting for answers on the main
 * looper, logging in through the login screen, and reading what a screen shows. Tests extend it,
 * so that the answers a test asked for reach it, and not the test after it.
 */
public abstract class TestSupport {

    /**
     * These are the stub's known student and that student's school uuid, which the tests assert
     * against.
     */
    public static final String STUDENT = "STU1001";
    public static final String SCHOOL = "SCH-GREENWOOD";

    /**
     * Starts the stub school server, and sends the app's requests to hosts outside this machine
     * (the map's geocoding fallback) to it as their proxy, which refuses them.
     */
    @After
    public void settle() {
        // Idles 300 ms, which is six rounds of idleFor's 50 ms steps.
        idleFor(300);
    }

    public static void startServer() {
        // ensureStarted gives the server's URI, and only its host and port are used. These are the
        // standard JVM proxy properties, so plain HTTP connections opened after this call use the
        // stub as their proxy.
        URI server = URI.create(StubSchoolServer.ensureStarted());
        System.setProperty("http.proxyHost", server.getHost());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * Runs the main looper until the condition holds (at most ten seconds); fails otherwise.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // Each round advances the looper 20 ms of fake time, then sleeps 25 ms of real time. 400
        // rounds is about ten seconds of real sleeping. The condition is checked before each
        // round, so one that already holds costs nothing.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(25);
        }
        // A final idle runs whatever was posted in the last round; a condition that held at the
        // end still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /**
     * Lets the clock and the background threads run for this long.
     */
    public static void idleFor(long millis) {
        // Works in steps of 50 ms, rounding up. 1300 gives 26 steps and 650 ms of real sleep,
        // while 120 runs three steps.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets background threads make progress between the looper steps.
            sleep(25);
        }
    }

    /**
     * Types the id on the login screen and submits it; returns the intent the screen started,
     * or null when it stayed.
     */
    public static Intent submitLogin(LoginActivity login, String studentId) {
        // The started activities are the application's, so an earlier login's would count too.
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.edittext_student_id)).setText(studentId);
        // The click runs the screen's submit handler synchronously; any network answer arrives
        // later through the looper.
        login.findViewById(R.id.buttonSubmit).performClick();
        // Done when either a new activity was started or a snackbar appeared, the two ways the
        // screen reports an outcome.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || snackbar(login) != null);
        // peek leaves the intent queued, so a caller can still take it with
        // getNextStartedActivity, as AppStart does.
        return shadowOf(login).peekNextStartedActivity();
    }

    /**
     * Logs the student in through the login screen and opens the home screen it starts.
     */
    public static HomeActivity loginAndOpenHome(String studentId) {
        // Starts the server again, or reuses it, and resets both proxy properties, since an
        // earlier test may have changed the port.
        startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent home = submitLogin(login, studentId);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // A filled subject list shows that the home screen's start-up fetch has answered, so tests
        // start from a loaded screen.
        waitUntil(() -> !activity.subjectList.isEmpty());
        // The calendar permission request it started is no screen of the app.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * The screen on top of the home activity's stack.
     */
    public static Fragment top(HomeActivity home) {
        // findFragmentById returns the fragment most recently added to the container, which is the
        // one shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Opens a tile's screen (as a tap on it does) and waits until its view is there.
     */
    public static <T extends Fragment> T open(HomeActivity home, int tile, Class<T> type) {
        // The tile id is cast to byte, so callers must pass values within byte range.
        home.onHomePageItemClicked((byte) tile);
        // Waits for both the fragment type and its view, because the transaction and onCreateView
        // run through the looper.
        waitUntil(() -> type.isInstance(top(home)) && top(home).getView() != null);
        return type.cast(top(home));
    }

    /**
     * Pulls the home screen down to refresh the screen on top, and returns its spinner.
     */
    public static SwipeRefreshLayout pull(HomeActivity home) {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefresh);
        // The gesture would show the spinner before calling the listener; doing the same here
        // means the screen itself must turn it off.
        swipe.setRefreshing(true);
        home.onRefresh();
        return swipe;
    }

    /**
     * Taps the row at this position of the RecyclerView under the root.
     */
    public static void tapRow(View root, int position) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // RecyclerView only has holders for rows that are laid out, so the list scrolls first and
        // the wait lets layout run.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click posted, such as a fragment transaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list of a screen.
     */
    public static RecyclerView list(View screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /**
     * The MultiStateView state of a screen.
     */
    public static int state(View screen) {
        return ((MultiStateView) screen.findViewById(R.id.multiStateView)).getViewState();
    }

    /**
     * A finger's tap on the view at (x, y).
     */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart, which is short enough to count as a tap
        // rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the touch runs what the tap posted, such as a click callback or fragment
        // transaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the snackbar the activity shows, or null.
     */
    public static String snackbar(Activity activity) {
        // The id belongs to the support design library's snackbar; the lookup gives null when no
        // snackbar is in the window.
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /**
     * Every non-empty text shown under the view, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with all their children, so texts of
        // hidden states are never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // The walk is depth-first, visiting a parent before its children, which gives the layout
        // order that tests index into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so the waiting helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
