/*
 * Lists schedules of one type for the signed-in student, in reverse of the order the server
 * returns them. For an exam list, a subject spinner is filled from HomeActivity.subjectList, and
 * picking a subject calls callServer. callServer builds a request from the stored student, the
 * type and the subject, and sends it through ScheduleApi. onScheduleFetched refills the list
 * shared with ScheduleAdapter, and MultiStateView shows loading, content, empty, offline or error.
 * A program list hides the spinner and loads at once. callServerToFetchSubjects is a second path:
 * it asks HomeActivity for subjects and appends the ones for the student's class.
 */
package com.normerix.app.user.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.models.Subjects;
import com.normerix.app.network.userapi.ScheduleApi;
import com.normerix.app.network.userapi.SubjectsApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.Utils;
import com.normerix.app.util.customviews.MaterialSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleListFragment extends BaseFragment implements MultiStateView.ErrorClickListener, SubjectsApi.SubjectsListner, ScheduleApi.ScheduleListener {

    /**
     * Used as the title when the type matches neither "Program" nor "Exam".
     */
    private static final String TAG = "Exam Schedule";
    private static final String TYPE = "type";
    public ScheduleAdapter mScheduleAdapter;
    public String type;
    private MultiStateView mMultiStateView;
    private Dialog mProgressDialog;
    /**
     * The same list object is handed to the adapter and is only cleared and refilled in place, so
     * the adapter always sees the current rows.
     */
    private List<Schedule> mExamSchedulesList;
    private MaterialSpinner mSpinnerSubjects;
    private Student mStudent;
    private ArrayAdapter<String> mSubjectsAdapter;
    private String mSelectedSubject;
    /**
     * Backs the spinner adapter; indices chosen in the spinner index into this list.
     */
    private ArrayList<String> mListOfSubjects;
    /**
     * Name of a subject to preselect in the spinner; it stays pending until the list and spinner
     * exist.
     */
    private String subjectActive;
    /**
     * Read only once, when onViewCreated builds the adapter; setActiveID after that changes only
     * this field.
     */
    public String idActive;
    private HomeActivity mHomeActivity;
    private LinearLayout spinnerLayout;

    /**
     * type must be non-null. Below it is used as a regex pattern in matches() and is lowercased
     * for the request. It is kept as an argument too, so a fragment the system recreates has it.
     */
    public static ScheduleListFragment newInstance(String type) {
        ScheduleListFragment fragment = new ScheduleListFragment();
        fragment.type = type;
        Bundle arguments = new Bundle();
        arguments.putString(TYPE, type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; without them getArguments returns null
        // here.
        type = getArguments().getString(TYPE);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tasks;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a HomeActivity throws ClassCastException, and onViewCreated later
        // reads this host's subjectList.
        mHomeActivity = (HomeActivity) context;
    }

    @Override
    public String getToolbarTitle() {
        // matches treats type as a regex tested against the literal, so a type of "Program" or a
        // pattern such as "Prog.*" both give "Program".
        if (("Program").matches(type)) {
            return "Program";
        } else if (("Exam").matches(type)) {
            return "Exam";
        }
        return TAG;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        spinnerLayout = view.findViewById(R.id.spinnerLayout);
        mMultiStateView.setRetryListener(this);
        mSpinnerSubjects = view.findViewById(R.id.spinnerSubjects);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mExamSchedulesList = new ArrayList<>();
        mScheduleAdapter = new ScheduleAdapter(getActivity(), mExamSchedulesList, idActive);
        recyclerView.setAdapter(mScheduleAdapter);
        mListOfSubjects = new ArrayList<>();
        // Copies the host's subjects when the view is created, so entries added to the host's list
        // later do not show up here.
        mListOfSubjects.addAll(mHomeActivity.subjectList);
        addSubjectToList(mListOfSubjects);
        mSubjectsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mListOfSubjects);
        mSubjectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSubjects.setHint(R.string.select_subject);
        mSpinnerSubjects.setAdapter(mSubjectsAdapter);
        // Each selection triggers a new request, so changing the subject reloads the schedule.
        mSpinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position -1 clears the chosen subject, and the request then goes out without a
                // subject filter.
                if (i != -1) {
                    mSelectedSubject = mListOfSubjects.get(i);
                    callServer();
                } else {
                    mSelectedSubject = null;
                    callServer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the prompt to pick a subject is shown in place of
                // content.
                mMultiStateView.setErrorView(R.drawable.placeholder, getString(R.string.select_subject), true);
            }
        });
        // The initial state is the prompt to pick a subject; for an exam list, no request is made
        // until a subject is picked.
        mMultiStateView.setErrorView(R.drawable.placeholder, getString(R.string.select_subject), true);
        setSpinnerVisibility();
        // Runs after the spinner has its adapter, so a subject set through setSubjectActive before
        // the view existed is applied now.
        setSelection();
        // An exact equals test, unlike the regex matches used elsewhere; only the literal
        // "Program" loads here at once, because it has no spinner to trigger a load.
        if ("Program".equals(type)) {
            callServer();
        }

    }

    public void setSpinnerVisibility() {
        // The same regex test as the title: a program type hides the subject row, and any other
        // type shows it.
        if (("Program").matches(type))
            spinnerLayout.setVisibility(View.GONE);
        else
            spinnerLayout.setVisibility(View.VISIBLE);
    }

    public void setSelection() {
        // Before onViewCreated the list is null and this does nothing, which leaves subjectActive
        // pending.
        if (mListOfSubjects != null && !TextUtils.isEmpty(subjectActive)) {
            try {
                int index = mListOfSubjects.indexOf(subjectActive);
                // Selection is offset by one: a subject at index 2 selects spinner position 3, and
                // a missing subject (indexOf -1) selects position 0.
                mSpinnerSubjects.setSelection(index + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRetryClicked() {
        callServer();
    }

    public void callServerToFetchSubjects() {
        // Offline, only a snackbar is shown and no progress dialog opens.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            mProgressDialog = Utils.showProgressDialog(getActivity());
            // This fragment is passed as the listener, so HomeActivity's result comes back to
            // onSubjectsFetched or onSubjectsFailure.
            mHomeActivity.fetchSubjects(this);
        } else
            Utils.showLongSnackBar(getString(R.string.no_internet_connection), mRootView);

    }

    @Override
    public void onSubjectsFetched(List<Subjects> subjectsList, byte requestCode) {
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        // The student is read from preferences once and reused on later fetches.
        if (mStudent == null) {
            mStudent = AppController.getInstance().getUserPreferences().getStudent();
        }
        Subjects selectedSubjects = null;
        // The first entry whose class name equals the student's class exactly wins, and later
        // matches are ignored.
        for (Subjects subjects : subjectsList) {
            if (mStudent._class.equals(subjects.className)) {
                selectedSubjects = subjects; //Fetch Subjects for that class of Student.
                break;
            }
        }

        if (selectedSubjects != null) {
            addSubjectsToSpinner(selectedSubjects);
            // The chosen subjects are saved to preferences as well as shown in the spinner.
            AppController.getInstance().getUserPreferences().setSubjects(selectedSubjects);
        } else {
            Utils.showLongSnackBar(getString(R.string.subjects_error_message), mRootView);
        }
    }

    private void addSubjectsToSpinner(Subjects subjects) {
        //Add the subjects to the list backing the spinner adapter.
        for (Subjects.SubjectDetails subjectDetails : subjects.subjects) {
            // New names are appended after the entries already present, including those copied
            // from the host.
            mListOfSubjects.add(subjectDetails.name);
        }
        mSubjectsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubjectsFailure(RetrofitException e, byte requestCode) {
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        Utils.showLongSnackBar(getString(R.string.subjects_error_message), mRootView);
    }

    private void callServer() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // The loading state shows until one of the schedule callbacks replaces it.
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
            // Reads the student saved at login each time, so every request uses the current stored
            // values.
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            //Fetch Schedule for the student's class, subject and type.
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("class_name", student._class);
            requestMap.put("school_uuid", student.schoolUuid);
            requestMap.put("uuid", student.uuid);
            // The server gets the type in lower case, for example "Exam" becomes "exam".
            requestMap.put("type", type.toLowerCase());
            // A subject is sent only for exam schedules and only once one is chosen; program
            // requests never carry one.
            if (("Exam").matches(type)) {
                if (mSelectedSubject != null)
                    requestMap.put("subject", mSelectedSubject);
            }
            // The request code 12 comes back to the callbacks, but neither of them reads it.
            new ScheduleApi(this).getExamSchedule(requestMap, (byte) 12);
        } else {
            mMultiStateView.setNoInternet();
        }
    }

    @Override
    public void onScheduleFetched(List<Schedule> schedulesList, byte requestCode) {
        // A null or empty reply shows the empty state and leaves the current rows in the list.
        if (schedulesList != null && schedulesList.size() > 0) {
            mExamSchedulesList.clear();
            mExamSchedulesList.addAll(schedulesList);
            // Reverses the server order, so [A, B, C] is displayed as C, B, A.
            Collections.reverse(mExamSchedulesList);
            mScheduleAdapter.notifyDataSetChanged();
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        } else
            mMultiStateView.setNoContent();
    }

    @Override
    public void onScheduleFailure(RetrofitException e, byte requestCode) {
        // The error view shows the exception's own message.
        mMultiStateView.setErrorView(R.drawable.ic_error_unkown, e.getMessage());
    }

    public void setSubjectActive(String subject) {
        this.subjectActive = subject;
        // Applies the subject straight away when the spinner already exists; otherwise
        // onViewCreated applies it later.
        setSelection();
    }

    public void setActiveID(String activeId) {
        // Has an effect only before onViewCreated, because an existing adapter is not updated from
        // here.
        this.idActive = activeId;
    }
}
