/*
 * UI tests for the SIC screens reached from the home grid: profile, scores, attendance, faculty,
 * books and tasks. Tests log a student in, open a screen through TestSupport, wait for its list,
 * and compare shown texts, icons, dialogs and view states. Several tests change the stored student
 * or school through preferences and reopen a screen, because screens read those stored values when
 * they load. The tall screen qualifier lets more rows be attached at once, and row scrolls to any
 * position whose view is needed.
 */
package com.normerix.app.user.sic;

import static com.normerix.app.user.TestSupport.STUDENT;
import static com.normerix.app.user.TestSupport.open;
import static com.normerix.app.user.TestSupport.snackbar;
import static com.normerix.app.user.TestSupport.tapRow;
import static com.normerix.app.user.TestSupport.texts;
import static com.normerix.app.user.TestSupport.top;
import static com.normerix.app.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.Student;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.TestSupport;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.sic.attendance.BaseAttendanceFragment;
import com.normerix.app.user.sic.faculty.FacultyFragment;
import com.normerix.app.user.sic.profile.ProfileFragment;
import com.normerix.app.user.sic.score.ScoreFragment;
import com.normerix.app.user.sic.stationary.BooksAndStationaryFragment;
import com.normerix.app.user.sic.tasks.TasksFragment;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.widgets.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SicTest extends TestSupport {

    private static UserPreferences preferences() {
        return AppController.getInstance().getUserPreferences();
    }

    @Test
    public void gridOpensTheCentersScreens() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        // The classes are listed in grid order, so grid row i must open screens[i].
        Class<?>[] screens = {ProfileFragment.class, ScoreFragment.class, BaseAttendanceFragment.class,
                FacultyFragment.class, BooksAndStationaryFragment.class, TasksFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The grid is reopened on every pass because each tap replaces it with the chosen
            // screen.
            View grid = open(home, 1, SICHomeFragment.class).getView();
            tapRow(grid, i);
            Class<?> screen = screens[i];
            waitUntil(() -> screen.isInstance(top(home)));
        }
    }

    @Test
    public void profileShowsTheStudentAndRefreshesFromTheServer() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        Student student = preferences().getStudent();
        // Only the stored copy is changed, so the first display shows "Old Sharma". The empty
        // father's name is shown as "NA".
        student.firstname = "Old";
        student.fathersname = "";
        preferences().setStudent(student);
        ProfileFragment profile = open(home, 6, ProfileFragment.class);
        waitUntil(() -> list(profile.getView()).getChildCount() == 6);
        List<String> shown = texts(profile.getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("STU1001", "Old Sharma", "Father's Name", "NA", "Gender", "Male", "1")));

        // The server call replaces both the displayed values and the stored student, as the last
        // assertion checks.
        profile.callServer();
        waitUntil(() -> texts(profile.getView()).contains("Aarav Sharma"));
        assertTrue(texts(profile.getView()).contains("Rajesh Sharma"));
        assertEquals("Aarav", preferences().getStudent().firstname);
    }

    @Test
    public void facultyListsTeachersWithTheirSubjectsAndDialButton() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        View screen = open(home, 9, FacultyFragment.class).getView();
        waitUntil(() -> list(screen).getChildCount() == 3);
        assertTrue(texts(screen).containsAll(Arrays.asList("Sunita Verma", "Mathematics", "Science, Social Studies",
                "david.thomas@greenwood.example.org")));
        // The third teacher's call icon is INVISIBLE rather than GONE, so the row keeps its
        // layout.
        assertEquals(View.INVISIBLE, list(screen).getChildAt(2).findViewById(R.id.imageViewCall).getVisibility());
        list(screen).getChildAt(0).findViewById(R.id.imageViewCall).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the first teacher's call icon starts ACTION_DIAL with that teacher's number as a
        // tel URI.
        assertEquals("tel:9811100001", dial.getData().toString());

        Schools.School school = preferences().getSchool();
        // An unknown school ID makes the retry fail. The error state then shows the server's
        // message text.
        school.uuid = "NO-SUCH-SCHOOL";
        preferences().setSchool(school);
        FacultyFragment again = (FacultyFragment) top(home);
        again.onRetryClicked();
        waitUntil(() -> state(screen) == MultiStateView.VIEW_STATE_ERROR);
        assertTrue(texts(screen).contains("No school found with this id"));
    }

    @Test
    public void booksOfTheStudentsClassInTwoColumns() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        View screen = open(home, 10, BooksAndStationaryFragment.class).getView();
        waitUntil(() -> list(screen).getChildCount() == 2);
        // Books are laid out in a two-column grid.
        assertEquals(2, ((GridLayoutManager) list(screen).getLayoutManager()).getSpanCount());
        assertTrue(texts(screen).containsAll(Arrays.asList("Mathematics for Class 5", "English Reader 5")));

        Student student = preferences().getStudent();
        // A class with no books must give the empty state. The screen is reopened so that it reads
        // the changed student.
        student._class = "Class 9";
        preferences().setStudent(student);
        View none = open(home, 10, BooksAndStationaryFragment.class).getView();
        waitUntil(() -> state(none) == MultiStateView.VIEW_STATE_EMPTY);

        Schools.School school = preferences().getSchool();
        // With no school ID, the snackbar asking to log in again is checked straight after open,
        // without any wait.
        school.uuid = null;
        preferences().setSchool(school);
        open(home, 10, BooksAndStationaryFragment.class);
        assertEquals(home.getString(R.string.login_again_text), snackbar(home));
    }

    private static View row(RecyclerView rows, int position) {
        // After scrolling, the child index no longer matches the adapter position. The view holder
        // is looked up by position and stays null until that row is laid out.
        rows.scrollToPosition(position);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View row) {
        // The shadow drawable reports the resource ID it was created from, so rows can be compared
        // against R.drawable values.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tasksNewestFirstWithFileIconsSubjectFilterAndDialog() {
        HomeActivity home = TestSupport.loginAndOpenHome(STUDENT);
        TasksFragment tasks = open(home, 11, TasksFragment.class);
        View screen = tasks.getView();
        // The adapter's count is used here, not the number of children, because all five rows may
        // not be attached.
        waitUntil(() -> list(screen).getAdapter().getItemCount() == 5);
        // A pull with no subject picked lists all of them again.
        SwipeRefreshLayout swipe = TestSupport.pull(home);
        // Pulling to refresh must keep the content state and all five tasks.
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, state(screen));
        assertEquals(5, list(screen).getAdapter().getItemCount());
        RecyclerView rows = list(screen);
        // A task lacking a field shows "NA" in that place.
        assertTrue(texts(row(rows, 0)).containsAll(Arrays.asList("Build a model of the water cycle.", "NA")));
        // Rows 2 to 4 carry attachments, each shown with the Excel, Word or PDF icon.
        assertEquals(R.drawable.excel_icon, icon(row(rows, 2)));
        assertEquals(R.drawable.doc_icon, icon(row(rows, 3)));
        assertEquals(R.drawable.pdf_icon, icon(row(rows, 4)));

        tasks.setSubjectActive("English");
        // The English filter leaves one task. Its dialog joins subject, submit date, given date
        // and attachment path as newline-separated lines.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        tapRow(screen, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                "Subject: English\nSubmit by: 11 Dec 2026 09:30 AM\nGiven on: 7 Dec 2026 09:00 AM\nAttachment: files/essay_guidelines.docx"));

        // A task without an attachment shows the row's own icon, not the recycled row's.
        ShadowDialog.getLatestDialog().dismiss();
        tasks.setSubjectActive("Science");
        waitUntil(() -> texts(list(screen)).contains("Build a model of the water cycle."));
        // The water-cycle task has no attachment, so row 0 must show ic_assignments_icn.
        assertEquals(R.drawable.ic_assignments_icn, icon(row(rows, 0)));
    }

    @Test
    public void aClassWithoutTasksShowsNoContent() {
        HomeActivity home = TestSupport.loginAndOpenHome("STU2001");
        // This student's class has no tasks, so the screen settles on the empty state.
        View screen = open(home, 11, TasksFragment.class).getView();
        waitUntil(() -> state(screen) == MultiStateView.VIEW_STATE_EMPTY);
    }
}
