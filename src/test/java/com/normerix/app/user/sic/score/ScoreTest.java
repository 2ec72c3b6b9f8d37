/*
 * Robolectric tests of the student's scores screen, run on a 360 by 1000 dp screen so the exam
 * list lays out every row as a child view, which the child-count waits rely on. The first test
 * presets a subject and an exam id, then changes the subject spinner and checks when the filtered
 * rows reach the adapter. The second taps exams to open their details, once through a copy
 * recreated from the fragment's arguments, and goes back for an exam whose details are empty.
 */
package com.normerix.app.user.sic.score;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.normerix.app.user.R;
import com.normerix.app.user.TestSupport;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.utils.widgets.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ScoreTest extends TestSupport {

    @Test
    public void examsFollowTheSubjectAndTheNotifiedExamIsHighlighted() throws Exception {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        ScoreFragment score = ScoreFragment.newInstance();
        // Both are set before addFragment, so the first load already shows only English and marks
        // sch_mid_eng5.
        score.setSubjectActive("English");
        score.setActiveId("sch_mid_eng5");
        home.addFragment(score);
        waitUntil(() -> score.getView() != null && texts(list(score.getView())).equals(Arrays.asList("Mid Term")));
        View screen = score.getView();
        // The marked exam's row text takes the retry_button_bg color.
        assertEquals(ContextCompat.getColor(home, R.color.retry_button_bg), ((TextView) list(screen).getChildAt(0)).getCurrentTextColor());

        Spinner spinner = screen.findViewById(R.id.spinnerSubjects);
        // Spinner position 0 yields 3 rows and position 4 the empty state.
        spinner.setSelection(0);
        waitUntil(() -> list(screen).getChildCount() == 3);
        spinner.setSelection(4);
        waitUntil(() -> state(screen) == MultiStateView.VIEW_STATE_EMPTY);

        // The filter picks its rows on a worker thread; the list's rows change on the UI thread.
        RecyclerView.Adapter exams = list(screen).getAdapter();
        spinner.setSelection(0);
        // Sleeping blocks the test's thread, which is Robolectric's UI thread, so the worker's
        // rows cannot land: the count stays 0 until waitUntil lets that thread run.
        Thread.sleep(300);
        assertEquals(0, exams.getItemCount());
        waitUntil(() -> exams.getItemCount() == 3);
    }

    @Test
    public void anExamOpensTheStudentsMarksPerSubject() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        View screen = open(home, 7, ScoreFragment.class).getView();
        waitUntil(() -> list(screen).getChildCount() == 3);
        assertEquals("Mid Term", texts(list(screen)).get(1));
        tapRow(screen, 1);
        waitUntil(() -> top(home) instanceof ScoreDetailsFragment && top(home).getView() != null);
        // The screen as the system recreates it, from its class and arguments.
        Fragment recreated = Fragment.instantiate(home, ScoreDetailsFragment.class.getName(), top(home).getArguments());
        // Showing the copy checks that the details screen loads from its arguments alone.
        home.addFragment(recreated);
        waitUntil(() -> recreated.getView() != null && list(recreated.getView()).getChildCount() == 4);
        View details = recreated.getView();
        assertEquals("Score Details", ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString());
        // The pull-to-refresh indicator must be off once the marks are shown.
        assertFalse(TestSupport.pull(home).isRefreshing());
        // Each row reads subject, marks and out-of, e.g. Mathematics, 78 of 100.
        assertEquals(Arrays.asList("Mathematics", "78", "100"), texts(list(details).getChildAt(0)));
        assertEquals(Arrays.asList("Social Studies", "80", "100"), texts(list(details).getChildAt(3)));
        assertTrue(texts(details).contains("Mid Term"));

        // One back pops the recreated copy, the other the details screen opened from the list.
        home.onBackPressed();
        home.onBackPressed();
        waitUntil(() -> top(home) instanceof ScoreFragment);
        // screen still holds the list's view; the third exam's details must show the empty state.
        tapRow(screen, 2);
        waitUntil(() -> top(home) instanceof ScoreDetailsFragment && top(home).getView() != null
                && state(top(home).getView()) == MultiStateView.VIEW_STATE_EMPTY);
    }
}
