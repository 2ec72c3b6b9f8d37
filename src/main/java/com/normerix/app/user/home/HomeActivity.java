/*
 * Hosts the signed-in student's screens as a stack of fragments under one toolbar with a back
 * button, a title, pull-to-refresh and a log-out button. initViews loads the student's class
 * subjects, starts the calendar services once calendar permission is held, pushes HomeFragment,
 * and then opens any fragment named by a notification intent. Home-page item ids, score clicks and
 * notification types each map to addFragment calls. Fragments report back through setToolbarTitle
 * and onRefreshed, and onRefresh asks the current fragment, mFragment, to reload. Subject data is
 * kept both in the two public lists and in UserPreferences.
 */
package com.normerix.app.user.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.models.Subjects;
import com.normerix.app.network.userapi.SubjectsApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseActivity;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.common.HomePageClicksListener;
import com.normerix.app.user.db.ExamScore;
import com.normerix.app.user.facilities.FacilitiesFragment;
import com.normerix.app.user.gallery.GalleryFragment;
import com.normerix.app.user.home.tabs.AboutUsFragment;
import com.normerix.app.user.home.tabs.ContactUsFragment;
import com.normerix.app.user.login.LoginActivity;
import com.normerix.app.user.schedule.ScheduleFragment;
import com.normerix.app.user.schedule.ScheduleListFragment;
import com.normerix.app.user.schedule.TimeTable.TimeTableFragment;
import com.normerix.app.user.services.ScheduleEventService;
import com.normerix.app.user.services.TaskEventService;
import com.normerix.app.user.sic.SICHomeFragment;
import com.normerix.app.user.sic.attendance.BaseAttendanceFragment;
import com.normerix.app.user.sic.faculty.FacultyFragment;
import com.normerix.app.user.sic.profile.ProfileFragment;
import com.normerix.app.user.sic.score.ScoreDetailsFragment;
import com.normerix.app.user.sic.score.ScoreFragment;
import com.normerix.app.user.sic.stationary.BooksAndStationaryFragment;
import com.normerix.app.user.sic.tasks.TasksFragment;
import com.normerix.app.user.utils.CalendarHelper;
import com.normerix.app.user.utils.Constants;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.VolleyServerCall;
import com.normerix.app.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BaseFragment.UpdateToolbarListener,
        HomePageClicksListener, ScoreFragment.ScoreItemClickListener, Constants.HomePageItems,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "HomeActivity";

    /**
     * Taken from the app-wide singleton when the activity object is constructed; getSubjects and
     * logOut both use it.
     */
    private UserPreferences mUserPreferences = AppController.getInstance().getUserPreferences();
    private Toolbar mToolbar;
    private View imageViewBack;
    private AppCompatTextView mTextViewTitle;
    private LinearLayout mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Subject names filled by getSubjects in the same order as subjectModelList, so index i refers
     * to the same subject in both lists.
     */
    public ArrayList<String> subjectList=new ArrayList<>();
    public ArrayList<Subjects.SubjectDetails> subjectModelList=new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        // Started before the views are looked up; its result arrives later through a callback and
        // touches only preferences and the two subject lists.
        getSubjects();
        // Without calendar permission the services wait; the permission result is handled in
        // onRequestPermissionsResult, which starts them once access is granted.
        if(!CalendarHelper.haveCalendarReadWritePermissions(this)){
            CalendarHelper.requestCalendarReadWritePermission(this);
        } else {
            startCalendarServices();
        }

        mToolbar = findViewById(R.id.toolbar);
        imageViewBack = findViewById(R.id.imageViewBack);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTextViewTitle = findViewById(R.id.textViewTitle);
        mRootView = findViewById(R.id.rootView);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // HomeFragment is pushed first so it sits at the bottom of the stack, below any fragment
        // that a notification opens next.
        addFragment(HomeFragment.newInstance());//added home fragment to fragment stack
        // Handles a notification that launched the activity; notifications that arrive later come
        // in through onNewIntent.
        listenNotification(getIntent());
        findViewById(R.id.logOutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

    }

    /**
     * Puts the student's exams and tasks into the device calendar.
     */
    private void startCalendarServices() {
        startService(new Intent(this, ScheduleEventService.class));
        startService(new Intent(this, TaskEventService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permission itself rather than reading requestCode or grantResults, so any
        // permission result starts the services once calendar access is held.
        if (CalendarHelper.haveCalendarReadWritePermissions(this)) {
            startCalendarServices();
        }
    }

    private void logOut() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("Are you sure you want to Log out?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored preferences are cleared before login starts. NEW_TASK together
                        // with CLEAR_TASK removes this activity and the rest of the task, so Back
                        // cannot return to the signed-in screens.
                        mUserPreferences.clear();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // The negative button does nothing beyond closing the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers notifications that arrive while this activity already exists, so the new intent
        // is routed the same way as the launching one.
        listenNotification(intent);


    }

    private void listenNotification(Intent intent) {
        // Every step sits in one try block: an intent with no extras, or with no "type" extra,
        // throws, the exception is caught and printed, and no fragment is added.
        try {
            String notificationType = intent.getExtras().getString("type");
            String subject = intent.getExtras().getString("subject");
            String id = intent.getExtras().getString("id");
            Log.e(TAG, "onNewIntent: " + notificationType);
            if (notificationType.equalsIgnoreCase("attendance")) {
                addFragment(BaseAttendanceFragment.newInstance());
            } else if (notificationType.equalsIgnoreCase("score")) {
                // If the score screen is already current, it is pointed at the notified subject
                // and id in place instead of stacking a second score screen.
                if (mFragment instanceof ScoreFragment) {
                    ((ScoreFragment) mFragment).setSubjectActive(subject);
                    ((ScoreFragment) mFragment).setActiveId(id);
                } else {
                    ScoreFragment fragment = ScoreFragment.newInstance();
                    fragment.setSubjectActive(subject);
                    fragment.setActiveId(id);
                    addFragment(fragment);
                }
            } else if (notificationType.equalsIgnoreCase("task")) {
                // The same reuse rule applies to tasks; an existing fragment gets the id through
                // its adapter, while a new one gets it through setActiveId.
                if (mFragment instanceof TasksFragment) {
                    ((TasksFragment) mFragment).setSubjectActive(subject);
                    ((TasksFragment) mFragment).mTasksAdapter.setIdActive(id);
                } else {
                    final TasksFragment tasksFragment = TasksFragment.newInstance();
                    tasksFragment.setSubjectActive(subject);
                    tasksFragment.setActiveId(id);
                    addFragment(tasksFragment);
                }
            } else if (notificationType.equalsIgnoreCase("exam") || notificationType.equalsIgnoreCase("program")) {
                // An existing schedule list is reused only when its type matches the notification
                // type ignoring case, so an exam notification over a program list opens a new Exam
                // list.
                if (mFragment instanceof ScheduleListFragment &&
                        ((ScheduleListFragment) mFragment).type.equalsIgnoreCase(notificationType)) {
                    ScheduleListFragment scheduleListFragment = (ScheduleListFragment) this.mFragment;
                    scheduleListFragment.setSubjectActive(subject);
                    scheduleListFragment.mScheduleAdapter.setIdActive(id);
                } else {
                    // The type is rewritten to the capitalised "Exam" or "Program" form that the
                    // home page items 12 and 13 also pass.
                    final ScheduleListFragment scheduleListFragment = ScheduleListFragment.newInstance(notificationType.equalsIgnoreCase("exam") ? "Exam" : "Program");
                    scheduleListFragment.setSubjectActive(subject);
                    scheduleListFragment.setActiveID(id);
                    addFragment(scheduleListFragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all classes of the school and stores the subjects of the student's class.
     */


    public void getSubjects() {



        // The request body carries the school's class list serialized to a JSON string under
        // "class_ids"; the reply is read as a JSON array of classes, each with a name and a
        // subjects array.
        HashMap<String, String> params = new HashMap<>();
        params.put("class_ids", new Gson().toJson(mUserPreferences.getSchool().classes));
        new VolleyServerCall(this).postWithJsonArray(VolleyServerCall.GET_ALL_CLASSES, params, new VolleyServerCall.ResponseListener() {
            @Override
            public void onSuccess(final JSONArray jsonArray) {
                // Each array entry is parsed in its own try block, so a malformed class is printed
                // and skipped while the loop goes on.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String className = jsonObject.getString("name");
                        Log.e(TAG, "onSuccess: "+className+"   class"+mUserPreferences.getStudent()._class );
                        try {

                                // The student's class is matched by name ignoring case. The inner
                                // catch covers anything else thrown here, such as a matching class
                                // with no subjects field.
                                if (mUserPreferences.getStudent()._class.equalsIgnoreCase(className)) {
                                    final JSONArray subject=jsonObject.getJSONArray("subjects");
                                    Log.e(TAG, "Subject: JSON" + subject );
                                    // The raw subjects array is written to preferences on the UI
                                    // thread; if this callback runs on another thread, that write
                                    // may land after the lists below are filled.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mUserPreferences.setSubjectsJson(subject);

                                        }
                                    });
                                    // Both lists are cleared before refilling, so a later matching
                                    // class replaces the earlier one's subjects rather than adding
                                    // to them.
                                    subjectList.clear();
                                    subjectModelList.clear();
                                    for (int j=0;j<subject.length();j++){
                                        JSONObject subjectJson=subject.getJSONObject(j);
                                        Log.e(TAG, "onSuccess:subjectJson "+subjectJson );
                                        // Each subject needs _id, name and pk. A missing key
                                        // throws and ends this class's loop, leaving the lists
                                        // holding only the subjects read so far.
                                        Subjects.SubjectDetails subjectDetails=new Subjects.SubjectDetails();
                                        subjectDetails.id=subjectJson.getString("_id");
                                        subjectDetails.name=subjectJson.getString("name");
                                        subjectDetails.pk=subjectJson.getString("pk");

                                        subjectModelList.add(subjectDetails);


                                        subjectList.add(subjectDetails.name);
                                    }

                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onError() {
                // Errors are only logged; the lists and the stored subjects stay as they were.
                Log.e(TAG, "onError: " );

            }
        });



    }

    @Override
    protected void onActivityStarted() {
        // Captured once here for use inside the callback.
        final Student student = AppController.getInstance().getUserPreferences().getStudent();
        //If subject info is already stored don't make the server call
        if (AppController.getInstance().getUserPreferences().getSubjects() == null) {
            // fetchSubjects posts the school's class ids. The callback stores the first class
            // whose name equals the student's class exactly, case included. When no class matches
            // or the request fails, it shows a snackbar on mRootView instead.
            fetchSubjects(new SubjectsApi.SubjectsListner() {
                @Override
                public void onSubjectsFetched(List<Subjects> list, byte status) {
                    Subjects currentClass = null;
                    for (Subjects clazz : list) {
                        if (student._class.equals(clazz.className)) {
                            currentClass = clazz;
                            break;
                        }
                    }

                    if (currentClass != null) {
                        AppController.getInstance().getUserPreferences().setSubjects(currentClass);
                    } else {
                        Utils.showLongSnackBar(getString(R.string.subjects_error_message), mRootView);
                    }
                }

                @Override
                public void onSubjectsFailure(RetrofitException exception, byte status) {
                    Utils.showLongSnackBar(getString(R.string.subjects_error_message), mRootView);
                }
            });
        }
    }

    @Override
    public void setToolbarTitle(String title, boolean isRefreshed) {
        Log.e(TAG, "setToolbarTitle: " + title);
        // Skips the update while the title view has not been found yet.
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
        }
    }


    /**
     * Ends the pull-to-refresh spinner and shows the back button only when more than one fragment
     * is on the stack.
     */
    @Override
    public void onRefreshed() {
        Log.e(TAG, "onRefreshed: " + mFragmentStack.size());
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
        if (mFragmentStack.size() <= 1) {
            imageViewBack.setVisibility(View.INVISIBLE);
        } else {
            imageViewBack.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onHomePageItemClicked(byte itemId) {
        // Each id pushes a fresh fragment onto the stack, even when the same screen is already
        // current; an id with no case does nothing.
        switch (itemId) {
            case ABOUT_US:
                addFragment(AboutUsFragment.newInstance());
                break;
            case STUDENT_INFORMATION_CENTER:
                addFragment(SICHomeFragment.newInstance());
                break;
            case FACILITIES:
                addFragment(FacilitiesFragment.newInstance());
                break;
            case GALLERY:
                addFragment(GalleryFragment.newInstance());
                break;
            case CONTACT_US:
                addFragment(ContactUsFragment.newInstance());
                break;
            case SCHEDULE:
                addFragment(ScheduleFragment.newInstance());
                break;
            case PROFILE:
                addFragment(ProfileFragment.newInstance());
                break;
            case SCORE:
                addFragment(ScoreFragment.newInstance());
                break;
            case ATTENDANCE:
                addFragment(BaseAttendanceFragment.newInstance());
                break;

                // The literal 19 opens the time table; it is matched alongside the named constants
                // from Constants.HomePageItems.
                case 19:
                addFragment(TimeTableFragment.getInstance());
                break;
            case FACULTY:
                addFragment(FacultyFragment.newInstance());
                break;
            case BOOKS_AND_STATIONARY:
                addFragment(BooksAndStationaryFragment.newInstance());
                break;
            case TASKS:
                addFragment(TasksFragment.newInstance());
                break;
            // The literals 12 and 13 open the schedule list with the "Exam" and "Program" types
            // that listenNotification also uses.
            case 12:
                addFragment(ScheduleListFragment.newInstance("Exam"));
                break;
            case 13:
                addFragment(ScheduleListFragment.newInstance("Program"));
                break;

        }
    }



    @Override
    public void onScoreItemClicked(Schedule schedule) {
        // The score details screen receives only the exam name copied from the schedule; the other
        // ExamScore fields keep their defaults.
        ExamScore examScore = new ExamScore();
        examScore.examName = schedule.name;
        addFragment(ScoreDetailsFragment.getInstance(examScore));
    }

    /**
     * server call to fetch subjects based on the school chosen.
     */
    public void fetchSubjects(SubjectsApi.SubjectsListner subjectsListner) {
        // Sends the same class_ids body as getSubjects, but through SubjectsApi, whose result goes
        // to the listener passed in.
        Schools.School school = AppController.getInstance().getUserPreferences().getSchool();
        Map<String, Object> params = new HashMap<>();
        params.put("class_ids", new Gson().toJson(school.classes));

        SubjectsApi subjectsApi = new SubjectsApi(subjectsListner);
        subjectsApi.getSubjects(params, (byte) 14);
    }

    @Override
    public void onRefresh() {
        // Fragments that can reload do so and report back through onRefreshed. The listed
        // fragments that cannot reload only stop the spinner and reset the back button.
        if (mFragment instanceof AboutUsFragment) {
            ((AboutUsFragment)mFragment).callServer();
        } else if (mFragment instanceof ProfileFragment) {
            ((ProfileFragment) mFragment).callServer();
        } else if (mFragment instanceof FacilitiesFragment) {
            ((FacilitiesFragment) mFragment).callServer();
        } else if (mFragment instanceof GalleryFragment) {
            ((GalleryFragment) mFragment).callServer();
        } else if (mFragment instanceof BooksAndStationaryFragment) {
            ((BooksAndStationaryFragment) mFragment).callServer();
        } else if (mFragment instanceof FacultyFragment) {
            ((FacultyFragment) mFragment).callServer();
        } else if (mFragment instanceof TasksFragment) {
            ((TasksFragment) mFragment).callServer(false);
        } else if (mFragment instanceof HomeFragment) {
            ((HomeFragment) mFragment).callServerToFetchSlides();
        } else if (mFragment instanceof ContactUsFragment
                || mFragment instanceof ScheduleFragment || mFragment instanceof BaseAttendanceFragment ||
                mFragment instanceof SICHomeFragment || mFragment instanceof ScoreFragment || mFragment instanceof ScheduleListFragment
                || mFragment instanceof TimeTableFragment || mFragment instanceof ScoreDetailsFragment) {
            onRefreshed();
        }
    }


    @Override
    public void onBackPressed() {
        // Defers to BaseActivity; the toolbar's back image also comes through here.
        super.onBackPressed();
    }
}
