/*
 * Checks the home activity after a real login against the stub server. The tests cover re-login
 * from the splash, tile navigation, the slide cache and the subject list. They also cover the
 * toolbar and back stack, pull-to-refresh, log-out confirmation, notification intents and offline
 * messages. setUp logs in before every test and keeps the shared preferences, which tests edit and
 * then read back through newly built activities. Waits poll the main looper with waitUntil, and
 * tiles are opened with the same byte ids that the home screen's click handler takes.
 */
package com.normerix.app.user.home;

import static com.normerix.app.user.TestSupport.STUDENT;
import static com.normerix.app.user.TestSupport.idleFor;
import static com.normerix.app.user.TestSupport.list;
import static com.normerix.app.user.TestSupport.open;
import static com.normerix.app.user.TestSupport.pull;
import static com.normerix.app.user.TestSupport.snackbar;
import static com.normerix.app.user.TestSupport.tapRow;
import static com.normerix.app.user.TestSupport.texts;
import static com.normerix.app.user.TestSupport.top;
import static com.normerix.app.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.Student;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.TestSupport;
import com.normerix.app.user.common.SplashActivity;
import com.normerix.app.user.facilities.FacilitiesFragment;
import com.normerix.app.user.gallery.GalleryFragment;
import com.normerix.app.user.home.tabs.AboutUsFragment;
import com.normerix.app.user.home.tabs.ContactUsFragment;
import com.normerix.app.user.login.LoginActivity;
import com.normerix.app.user.schedule.ScheduleFragment;
import com.normerix.app.user.schedule.ScheduleListFragment;
import com.normerix.app.user.sic.SICHomeFragment;
import com.normerix.app.user.sic.attendance.BaseAttendanceFragment;
import com.normerix.app.user.sic.score.ScoreFragment;
import com.normerix.app.user.sic.tasks.TasksFragment;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.widgets.MultiStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    private HomeActivity mHome;
    private UserPreferences mPreferences;

    @Before
    public void setUp() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        mPreferences = AppController.getInstance().getUserPreferences();
    }

    private String title() {
        return ((TextView) mHome.findViewById(R.id.textViewTitle)).getText().toString();
    }

    /**
     * Builds a new splash each time. After its delay the splash has either started a screen or
     * shown a snackbar, and the method returns the started intent, or null for the snackbar.
     */
    private Intent splashOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1300);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || snackbar(splash) != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashLogsAStoredStudentInAgain() {
        Schools.School school = mPreferences.getSchool();
        // A stale name is stored, so the assertion below shows the splash fetched the school again
        // and stored it.
        school.name = "Old name";
        mPreferences.setSchool(school);
        assertEquals(HomeActivity.class.getName(), splashOpens().getComponent().getClassName());
        assertEquals("Greenwood Public School", mPreferences.getSchool().name);

        // A failed check still opens home; a student whose school is gone stays on the splash.
        Student student = mPreferences.getStudent();
        student.uuid = "GONE";
        mPreferences.setStudent(student);
        assertEquals(HomeActivity.class.getName(), splashOpens().getComponent().getClassName());
        student.uuid = "STU9001";
        mPreferences.setStudent(student);
        // A null intent shows that nothing was started; the snackbar is what satisfied the wait.
        assertNull(splashOpens());
    }

    @Test
    public void tilesOpenTheirScreens() {
        Class<?>[] screens = {AboutUsFragment.class, SICHomeFragment.class, FacilitiesFragment.class,
                GalleryFragment.class, ContactUsFragment.class, ScheduleFragment.class};
        // The tile index equals the row position in the home list. Each screen is closed with back
        // before the next row is tapped.
        for (int tile = 0; tile < screens.length; tile++) {
            tapRow(top(mHome).getView(), tile);
            Class<?> screen = screens[tile];
            waitUntil(() -> screen.isInstance(top(mHome)));
            // Lets the opened screen finish its loading before it is popped.
            idleFor(500);
            mHome.onBackPressed();
            waitUntil(() -> top(mHome) instanceof HomeFragment);
        }
    }

    @Test
    public void slidesAreFetchedStoredAndShownFromTheCache() {
        // A screen already gone drops the answer.
        new HomeFragment().getSlides();
        // The fragment is never attached, yet its answer must still be stored; the wait is for the
        // stub's two slides.
        waitUntil(() -> mPreferences.getSlides() != null && mPreferences.getSlides().size() == 2);
        // A second home activity reads the slides from preferences, so the pager has both at once
        // without waiting.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView pager = top(again).getView().findViewById(R.id.recycler_view_pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        LinearLayoutManager pages = (LinearLayoutManager) pager.getLayoutManager();
        assertEquals(0, pages.findFirstCompletelyVisibleItemPosition());
        // Within four seconds the pager has moved to the second slide by itself, with no touch.
        idleFor(4000);
        assertEquals(1, pages.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void subjectsOfTheStudentsClassAreLoaded() {
        assertEquals(Arrays.asList("Mathematics", "English", "Science", "Social Studies"), mHome.subjectList);
        // Subjects keep the server's order, so index 2 is the third subject.
        assertEquals("SUB-5-SCI", mHome.subjectModelList.get(2).pk);
        waitUntil(() -> mPreferences.getSubjects() != null);
        assertEquals("Class 5", mPreferences.getSubjects().className);

        // Clearing the cached subjects and choosing a class the stub has no subjects for makes the
        // next home activity fetch and fail.
        mPreferences.setSubjects(null);
        Student student = mPreferences.getStudent();
        student._class = "Class 9";
        mPreferences.setStudent(student);
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> snackbar(other) != null);
        assertEquals(other.getString(R.string.subjects_error_message), snackbar(other));
        // A failed fetch stores nothing and is reported only through the snackbar.
        assertNull(mPreferences.getSubjects());
    }

    @Test
    public void toolbarShowsTheTopScreenAndBackPopsIt() {
        View back = mHome.findViewById(R.id.imageViewBack);
        assertEquals("Home", title());
        assertEquals(View.INVISIBLE, back.getVisibility());
        open(mHome, 1, SICHomeFragment.class);
        assertEquals("Student Information Center", title());
        assertEquals(View.VISIBLE, back.getVisibility());
        // Tile 7 goes through the same click handler while SIC is on top, so the score screen
        // stacks above it, as the back step below shows.
        open(mHome, 7, ScoreFragment.class);
        assertEquals("Score", title());
        back.performClick();
        waitUntil(() -> top(mHome) instanceof SICHomeFragment);
        assertEquals("Student Information Center", title());
        mHome.onBackPressed();
        waitUntil(() -> top(mHome) instanceof HomeFragment);
        assertEquals("Home", title());
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheTopScreenOnceAndStops() throws Exception {
        SwipeRefreshLayout swipe = mHome.findViewById(R.id.swipeRefresh);
        // Reflection reads SwipeRefreshLayout's private listener field to prove the activity is
        // registered. pull calls onRefresh directly and would pass even without that registration.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        assertSame(mHome, listener.get(swipe));

        // About Us, Facilities, Gallery, Faculty, Books & Stationary and their rows.
        int[] tiles = {0, 2, 3, 9, 10};
        // The expected row counts, paired with the tiles by index.
        int[] rows = {3, 2, 3, 3, 2};
        for (int i = 0; i < tiles.length; i++) {
            mHome.onHomePageItemClicked((byte) tiles[i]);
            int count = rows[i];
            // Waiting for the full row count ensures the screen's first load is over before the
            // pull.
            waitUntil(() -> !(top(mHome) instanceof HomeFragment) && top(mHome).getView() != null
                    && list(top(mHome).getView()).getAdapter().getItemCount() == count);
            idleFor(500);
            pull(mHome);
            waitUntil(() -> !swipe.isRefreshing());
            // The extra second gives a second answer time to arrive. The unchanged count shows the
            // refresh replaced the rows once rather than appending.
            idleFor(1000);
            assertEquals(count, list(top(mHome).getView()).getAdapter().getItemCount());
            mHome.onBackPressed();
            waitUntil(() -> top(mHome) instanceof HomeFragment);
        }
    }

    @Test
    public void logOutAsksFirst() {
        mHome.findViewById(R.id.logOutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertTrue(mPreferences.isLoggedIn());
        assertNull(shadowOf(mHome).peekNextStartedActivity());

        mHome.findViewById(R.id.logOutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertFalse(mPreferences.isLoggedIn());
        assertNull(mPreferences.getStudent());
        Intent login = shadowOf(mHome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With both flags the login screen starts in a fresh task, so back cannot return to home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    private Intent notification(String type, String subject, String id) {
        // Builds a notification-style intent: type selects the screen, while subject and id select
        // what it shows.
        return new Intent(mHome, HomeActivity.class).putExtra("type", type).putExtra("subject", subject).putExtra("id", id);
    }

    @Test
    public void notificationsOpenOrUpdateTheirScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, notification("score", "English", "sch_mid_eng5")).setup().get();
        waitUntil(() -> top(home) instanceof ScoreFragment);
        Fragment score = top(home);
        // A second score notification while the score screen is on top updates that screen in
        // place instead of stacking another.
        home.onNewIntent(notification("score", "Science", "sch_final_sci5"));
        assertSame(score, top(home));

        // An intent without a type leaves the top screen unchanged.
        home.onNewIntent(new Intent(home, HomeActivity.class));
        assertSame(score, top(home));

        String[] types = {"task", "exam", "program", "attendance"};
        // exam and program both open the schedule list, and the check below expects its type field
        // to equal the notification type, ignoring case.
        Class<?>[] screens = {TasksFragment.class, ScheduleListFragment.class, ScheduleListFragment.class, BaseAttendanceFragment.class};
        for (int i = 0; i < types.length; i++) {
            home.onNewIntent(notification(types[i], "English", "x"));
            Class<?> screen = screens[i];
            waitUntil(() -> screen.isInstance(top(home)) && top(home).getView() != null);
            if (top(home) instanceof ScheduleListFragment) {
                assertTrue(((ScheduleListFragment) top(home)).type.equalsIgnoreCase(types[i]));
            }
        }
        home.onNewIntent(notification("task", "English", "x"));
        waitUntil(() -> top(home) instanceof TasksFragment);
        home.onBackPressed();
        // The task screen was stacked on the attendance screen, so back returns there and restores
        // its title.
        waitUntil(() -> top(home) instanceof BaseAttendanceFragment);
        assertEquals("Attendance", ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void offlineScreensSayNoInternet() {
        ConnectivityManager manager = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline before opening: the gallery shows its error state at once, and login shows the
        // no-internet snackbar instead of asking the server.
        shadowOf(manager).setActiveNetworkInfo(null);
        GalleryFragment gallery = open(mHome, 3, GalleryFragment.class);
        MultiStateView state = gallery.getView().findViewById(R.id.multiStateView);
        assertEquals(MultiStateView.VIEW_STATE_ERROR, state.getViewState());
        assertTrue(texts(state).contains(mHome.getString(R.string.no_internet_connection)));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.submitLogin(login, STUDENT);
        assertEquals(login.getString(R.string.no_internet_connection), snackbar(login));
    }
}
