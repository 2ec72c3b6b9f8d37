/*
 * Robolectric tests that log in as the student, open the attendance screen and drive its By Date
 * and By Subject tabs by clicks: pick a December 2026 day in the date picker, press Go, then read
 * back either the attendance dialog's texts or the snackbar. setUp runs before each test and keeps
 * the home activity and the pager's adapter, from which every test takes its tab by position.
 * lookUp builds on pick and waits for whichever answer comes first. One test also calls the
 * fragment's fetch callback directly with an entry parsed by Gson.
 */
package com.normerix.app.user.sic.attendance;

import static com.normerix.app.user.TestSupport.STUDENT;
import static com.normerix.app.user.TestSupport.open;
import static com.normerix.app.user.TestSupport.snackbar;
import static com.normerix.app.user.TestSupport.texts;
import static com.normerix.app.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normerix.app.network.models.Attendance;
import com.normerix.app.user.R;
import com.normerix.app.user.TestSupport;
import com.normerix.app.user.common.ViewPagerAdapter;
import com.normerix.app.user.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends TestSupport {

    private HomeActivity mHome;
    private ViewPagerAdapter mTabs;

    @Before
    public void setUp() {
        mHome = TestSupport.loginAndOpenHome(STUDENT);
        BaseAttendanceFragment base = open(mHome, 8, BaseAttendanceFragment.class);
        ViewPager pager = base.getView().findViewById(R.id.viewPager);
        mTabs = (ViewPagerAdapter) pager.getAdapter();
        TabLayout tabs = base.getView().findViewById(R.id.tabs);
        // These checks pin the tab order the tests rely on: position 0 is By Date and position 1
        // is By Subject.
        assertEquals("By Date", tabs.getTabAt(0).getText().toString());
        assertEquals("By Subject", tabs.getTabAt(1).getText().toString());
        // getRegisteredFragment(1), or its view, can be null until the pager builds that page, so
        // setUp waits for both.
        waitUntil(() -> mTabs.getRegisteredFragment(1) != null && mTabs.getRegisteredFragment(1).getView() != null);
    }

    /**
     * Opens the date picker with the button, picks the day (December 2026) and checks that the
     * button shows it.
     */
    private static void pick(AttendanceFragment tab, int button, int day) {
        tab.getView().findViewById(button).performClick();
        // The click only schedules the picker, a DialogFragment tagged datePicker in the tab's
        // child fragment manager, so the test waits for it before reaching its dialog.
        waitUntil(() -> tab.getChildFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) tab.getChildFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months start at 0, so 11 is December; the check below expects no
        // leading zero, so day 1 shows as 1/12/2026.
        picker.updateDate(2026, 11, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertEquals(day + "/12/2026", ((TextView) tab.getView().findViewById(button)).getText().toString());
    }

    /**
     * Picks the day (December 2026) in the date picker the tab opens, presses Go and returns what
     * the app shows: the attendance dialog's texts, or the snackbar.
     */
    private String lookUp(AttendanceFragment tab, int day) {
        pick(tab, R.id.buttonStartDate, day);

        // The snackbar text before Go and the latest dialog right after it are the baselines: the
        // wait ends once a newer dialog appears or the snackbar text changes.
        String before = snackbar(mHome);
        tab.getView().findViewById(R.id.buttonGo).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() != progress || !Objects.equals(before, snackbar(mHome)));
        // If the dialog is unchanged the answer was a snackbar; otherwise the new dialog's texts
        // come back as one string from the list's toString, so callers check them with contains.
        return ShadowDialog.getLatestDialog() == progress ? snackbar(mHome)
                : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void byDateShowsPresentOrAbsentForThePickedDay() {
        AttendanceFragment byDate = (AttendanceFragment) mTabs.getRegisteredFragment(0);
        String present = lookUp(byDate, 1);
        assertTrue(present, present.contains("Aarav Sharma") && present.contains("Present") && present.contains("01 December"));
        ShadowDialog.getLatestDialog().dismiss();
        // The server reads English day and month names, whatever the device's language.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            String absent = lookUp(byDate, 3);
            assertTrue(absent, absent.contains("Absent"));
        } finally {
            // Locale.setDefault changes the whole JVM, so finally restores it for later tests even
            // when the assertion fails.
            Locale.setDefault(device);
        }
    }

    @Test
    public void endDateOpensThePickerAndShowsThePickedDay() {
        // pick asserts the button's text itself, so this test needs nothing more.
        pick((AttendanceFragment) mTabs.getRegisteredFragment(0), R.id.buttonEndDate, 20);
    }

    @Test
    public void goWithoutADateOrForADayWithoutRecordSaysSo() {
        AttendanceFragment byDate = (AttendanceFragment) mTabs.getRegisteredFragment(0);
        // Go before any start date is picked must answer with the error_start_date snackbar.
        byDate.getView().findViewById(R.id.buttonGo).performClick();
        TestSupport.idleFor(100);
        assertEquals(mHome.getString(R.string.error_start_date), snackbar(mHome));
        // For day 5 the answer is a snackbar rather than a dialog.
        assertEquals("Not specified by the admin", lookUp(byDate, 5));

        // The student's entry without a month.
        Attendance noMonth = new Gson().fromJson("{\"attendance\": {\"present_days\": 1}, \"student\": {\"uuid\": \"" + STUDENT + "\"}}", Attendance.class);
        // The callback is called directly to reach an entry without a month, which the app reports
        // with a toast.
        byDate.onAttendanceFetched(Collections.singletonList(noMonth), (byte) 8);
        assertEquals("Not specified by the admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bySubjectAsksForThePickedSubject() {
        AttendanceFragment bySubject = (AttendanceFragment) mTabs.getRegisteredFragment(1);
        // Only the size, 4, is compared; the names are not checked against the spinner.
        assertEquals(Arrays.asList("Mathematics", "English", "Science", "Social Studies").size(),
                ((android.widget.Spinner) bySubject.getView().findViewById(R.id.spinnerSubjects)).getAdapter().getCount());
        // With the spinner left at its first item, the same start date and Go flow on this tab
        // must show Present for day 4.
        String shown = lookUp(bySubject, 4);
        assertTrue(shown, shown.contains("Present"));
    }
}
