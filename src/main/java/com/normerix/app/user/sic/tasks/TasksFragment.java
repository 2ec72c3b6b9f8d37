/*
 * Shows tasks for the stored student's class, optionally narrowed to one subject chosen in a
 * spinner filled from HomeActivity's subject list. Choosing or clearing a subject calls
 * callServer, which builds query parameters and asks a new TasksApi. onTasksFetched replaces the
 * shared mTasksList with the results in reverse order, and onTasksFailure shows an error view. The
 * host can preselect a subject with setSubjectActive and highlight a task with setActiveId.
 * setActiveId must come before onViewCreated, because the adapter copies idActive only when it is
 * built.
 */
package com.normerix.app.user.sic.tasks;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.models.Tasks;
import com.normerix.app.network.userapi.TasksApi;
import com.normerix.app.network.utils.Constants;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.customviews.MaterialSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TasksFragment extends BaseFragment implements MultiStateView.ErrorClickListener, Constants.Params, TasksApi.TasksListener {

    private static final String TAG = "Tasks";

    /**
     * Public so the host can reach the adapter, for example to call setIdActive after the view
     * exists.
     */
    public TasksAdapter mTasksAdapter;
    private MultiStateView mMultiStateView;
    private TasksApi mTasksApi;
    private List<Tasks> mTasksList;
    private MaterialSpinner mSpinnerSubjects;
    private ArrayAdapter<String> mSubjectsAdapter;
    private List<String> mListOfSubjects;
    private String mSelectedSubject;

    private String subjectActive;
    private String idActive;
    private HomeActivity mHomeActivity;

    public static TasksFragment newInstance() {
        return new TasksFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; any other host makes this cast throw
        // ClassCastException. Its subjectList feeds the spinner below.
        mHomeActivity = (HomeActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        mMultiStateView.setRetryListener(this);

        mSpinnerSubjects = view.findViewById(R.id.spinnerSubjects);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));

        mTasksList = new ArrayList<>();
        // idActive is read once here. Later calls to setActiveId do not reach this adapter, which
        // has its own setIdActive.
        mTasksAdapter = new TasksAdapter(getActivity(), mTasksList, idActive);
        recyclerView.setAdapter(mTasksAdapter);

        mListOfSubjects = new ArrayList<>();
        // The subjects are copied into a new list, so the additions below leave HomeActivity's
        // list unchanged.
        mListOfSubjects.addAll(mHomeActivity.subjectList);

        addSubjectToList(mListOfSubjects);

        mSubjectsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mListOfSubjects);
        mSubjectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerSubjects.setHint(R.string.select_subject);
        mSpinnerSubjects.setAdapter(mSubjectsAdapter);
        mSpinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A position of -1 is taken as no subject: mSelectedSubject is cleared and tasks
                // for all subjects are requested.
                if (position != -1) {
                    mSelectedSubject = mListOfSubjects.get(position);
                    callServer(false);
                } else {
                    mSelectedSubject = null;
                    callServer(true);
                }

                Log.e(TAG, "onItemSelected: " + position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                callServer(true);
                Log.e(TAG, "onNothingSelected: ");
            }
        });

        setSelection();
    }

    public void setSelection() {
        // This can run before the view exists, when it is called from setSubjectActive. In that
        // case nothing happens, and onViewCreated calls it again once the spinner is built.
        if (mSpinnerSubjects != null && !TextUtils.isEmpty(subjectActive)) {
            try {
                // The index is shifted by one. If "Math" sits at index 2, setSelection(3) is
                // called; a subject not in the list gives indexOf -1 and setSelection(0). Any
                // exception from the spinner is printed and swallowed.
                mSpinnerSubjects.setSelection(mListOfSubjects.indexOf(subjectActive) + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void callServer(boolean isAllSubjects) {
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            mMultiStateView.setNoInternet();
            mUpdateToolbarListener.onRefreshed();
            return;
        }

        // A new TasksApi is made on each call, with this fragment as its listener.
        mTasksApi = new TasksApi(this);
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);

        Student student = AppController.getInstance().getUserPreferences().getStudent();

        Map<String, String> params = new HashMap<>();
        // The class comes from the stored student, so the results match that student's class.
        params.put("class_name", student._class);

        // With no subject picked the parameter is left out, as Retrofit refuses a null value.
        if (!isAllSubjects && mSelectedSubject != null) {
            params.put("subject", mSelectedSubject);
        }

        // Both school_uuid and uuid carry the student's schoolUuid.
        params.put("school_uuid", student.schoolUuid);
        params.put("uuid", student.schoolUuid);

        // The value 11 is passed as the type and handed back to the callbacks, which here do not
        // read it.
        mTasksApi.getTasks(params, (byte) 11);
    }

    @Override
    public void onRetryClicked() {
        // A retry asks with the current mSelectedSubject, or for all subjects when none is picked.
        callServer(false);
    }

    @Override
    public void onTasksFetched(List<Tasks> tasksList, byte type) {

        // A null or empty result shows no content and leaves earlier rows in the list; the toolbar
        // is told the refresh ended either way.
        if (tasksList != null && tasksList.size() > 0) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            mTasksList.clear();
            mTasksList.addAll(tasksList);
            // The results are shown in reverse of the server's order: [A, B, C] is displayed as C,
            // B, A.
            Collections.reverse(mTasksList);
            mTasksAdapter.notifyDataSetChanged();
        } else {
            mMultiStateView.setNoContent();
        }
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onTasksFailure(RetrofitException error, byte type) {
        // The list is left unchanged; only the error view and its message are shown.
        mMultiStateView.setErrorView(R.drawable.placeholder, error.getMessage());
        mUpdateToolbarListener.onRefreshed();
    }

    public void setSubjectActive(String subject) {
        // The subject is stored so onViewCreated can apply it later if the view is not built yet.
        // If the spinner already exists, setSelection selects the subject now.
        subjectActive = subject;
        setSelection();
    }

    public void setActiveId(String id) {
        // Only stored. It reaches the adapter only if set before onViewCreated builds it.
        idActive = id;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tasks;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }
}
