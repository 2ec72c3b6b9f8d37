/*
 * Drives the schedule screens end to end under Robolectric. Each test logs a student in through
 * TestSupport, opens or adds a schedule fragment on HomeActivity, and waits for its RecyclerView
 * to fill. It then checks row names, order, highlight colours, dialogs and empty states. The names
 * helper is the shared read-out that every order assertion goes through. Each check is preceded by
 * waitUntil because the lists fill asynchronously, and asserting earlier would see too few rows.
 */
package com.normerix.app.user.schedule;

import static com.normerix.app.user.TestSupport.STUDENT;
import static com.normerix.app.user.TestSupport.open;
import static com.normerix.app.user.TestSupport.tapRow;
import static com.normerix.app.user.TestSupport.texts;
import static com.normerix.app.user.TestSupport.top;
import static com.normerix.app.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.normerix.app.user.R;
import com.normerix.app.user.TestSupport;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.schedule.TimeTable.TimeTableFragment;
import com.normerix.app.user.utils.widgets.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends TestSupport {

    /**
     * The names of the rows the screen lists, top to bottom.
     */
    private static List<String> names(View screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Only the children currently attached to the RecyclerView are read, not the adapter's
        // items. Rows scrolled off screen are therefore missing, and an unfilled list gives an
        // empty result rather than an error.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewExamName)).getText().toString());
        }
        return names;
    }

    @Test
    public void scheduleMenuOpensExamProgramAndTimeTable() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        int[] buttons = {R.id.examSchedule, R.id.programSchedule, R.id.timetable};
        String[] titles = {"Exam", "Program", "Time Table"};
        // The menu is reopened on every pass because the previous click replaced it with the
        // chosen screen.
        for (int i = 0; i < buttons.length; i++) {
            View menu = open(home, 5, ScheduleFragment.class).getView();
            menu.findViewById(buttons[i]).performClick();
            String title = titles[i];
            TextView toolbar = home.findViewById(R.id.textViewTitle);
            // The title is copied into a local first because the lambda can only capture an
            // effectively final variable.
            waitUntil(() -> title.contentEquals(toolbar.getText()));
        }
        // The last button pressed in the loop is the timetable, so the screen left on top has to
        // be a TimeTableFragment.
        assertTrue(top(home) instanceof TimeTableFragment);
        waitUntil(() -> names(top(home).getView()).size() == 3);
        assertEquals(Arrays.asList("Monday Period 1", "Monday Period 2", "Tuesday Period 1"), names(top(home).getView()));
        // A finished load must also have ended the pull-to-refresh spinner.
        assertFalse(TestSupport.pull(home).isRefreshing());
    }

    @Test
    public void programScheduleListsNewestFirstAndOpensTheDialog() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        View screen = open(home, 13, ScheduleListFragment.class).getView();
        waitUntil(() -> names(screen).size() == 2);
        assertEquals(Arrays.asList("Sports Day", "Annual Day"), names(screen));
        // The program list has no subject filter, so its spinner row stays hidden. The exam screen
        // in the last test does have one.
        assertEquals(View.GONE, screen.findViewById(R.id.spinnerLayout).getVisibility());
        // Child 1 is the second row, "Annual Day", following the order asserted above.
        TextView date = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.submitDate);
        assertEquals("20 Dec 2026 05:00 PM", date.getText().toString());

        tapRow(screen, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog body is a single text of four newline-separated lines: subject, type, status
        // and date. A missing subject is shown as "NA".
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Annual Day",
                "Subject: NA\nType: program\nStatus: upcoming\nDate: 20 Dec 2026 05:00 PM")));
        // The first dialog is dismissed so that getLatestDialog returns the one opened by the next
        // tap.
        dialog.dismiss();
        tapRow(screen, 0);
        // Row 0 is a planned program without a date, so its Date line falls back to "NA".
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                "Subject: NA\nType: program\nStatus: planned\nDate: NA"));
    }

    @Test
    public void aClassWithoutProgramsShowsNoContent() {
        // This student's class has no programs, so the list has to settle on the empty state
        // rather than on content.
        HomeActivity home = TestSupport.loginAndOpenHome("STU2001");
        View screen = open(home, 13, ScheduleListFragment.class).getView();
        waitUntil(() -> state(screen) == MultiStateView.VIEW_STATE_EMPTY);
        assertTrue(texts(screen).contains(home.getString(R.string.no_content)));
    }

    @Test
    public void examScheduleFiltersBySubjectAndHighlightsTheNotifiedExam() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        ScheduleListFragment exams = ScheduleListFragment.newInstance("Exam");
        // The active ID is set before the fragment is added, so the first binding already knows
        // which row to highlight.
        exams.setActiveID("sch_mid_eng5");
        home.addFragment(exams);
        // getView is null until the fragment is attached, so that is tested before names reads the
        // rows.
        waitUntil(() -> exams.getView() != null && names(exams.getView()).size() == 3);
        View screen = exams.getView();
        assertEquals(Arrays.asList("Final Term", "Mid Term", "Unit Test 1"), names(screen));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        int highlight = ContextCompat.getColor(home, R.color.retry_button_bg);
        // Row 1 is "Mid Term", the row whose ID was set as active. It is drawn in the
        // retry_button_bg colour while the other rows stay black.
        assertEquals(highlight, ((TextView) list.getChildAt(1).findViewById(R.id.textViewExamName)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(home, R.color.black),
                ((TextView) list.getChildAt(0).findViewById(R.id.textViewExamName)).getCurrentTextColor());

        Spinner spinner = screen.findViewById(R.id.spinnerSubjects);
        assertEquals(5, spinner.getAdapter().getCount());
        // Choosing English narrows three rows to one. Selecting spinner position 0 afterwards
        // brings all three back, so that position applies no subject filter.
        exams.setSubjectActive("English");
        waitUntil(() -> names(screen).equals(Arrays.asList("Mid Term")));
        spinner.setSelection(0);
        waitUntil(() -> names(screen).size() == 3);

        // Opening the highlighted row and closing its dialog clears the highlight; the wait below
        // expects row 1's colour to change.
        tapRow(screen, 1);
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(() -> ((TextView) list.getChildAt(1).findViewById(R.id.textViewExamName)).getCurrentTextColor() != highlight);

        // The screen as the system recreates it, from its class and arguments.
        Fragment recreated = Fragment.instantiate(home, ScheduleListFragment.class.getName(), exams.getArguments());
        home.addFragment(recreated);
        // The recreated fragment receives only the arguments, not the active ID. The "Exam" title
        // it shows must therefore come from its arguments.
        waitUntil(() -> recreated.getView() != null);
        assertEquals("Exam", ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString());
    }
}
