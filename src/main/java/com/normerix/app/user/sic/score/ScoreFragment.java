/*
 * Lists the student's exams from ScoreApi, filters them by the subject chosen in a spinner, and
 * passes a tapped exam on to HomeActivity. The host must be HomeActivity: onAttach casts it, and
 * its subjectList seeds the spinner before the stored subjects are tried. setSubjectActive and
 * setActiveId may come before or after the view exists; the values are kept in fields and applied
 * once the spinner and adapter are built. The filter is reapplied whenever exams arrive, so a
 * choice made while loading still holds.
 */
package com.normerix.app.user.sic.score;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Schedule;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.userapi.ScoreApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.customviews.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The student's exams, for all subjects or the one picked in the spinner. A tap on an exam goes to
 * the host, which opens its score details.
 */
public class ScoreFragment extends BaseFragment implements ScoreApi.ScoreListner,
        ExamsAdapter.ExamsClickListener, MultiStateView.ErrorClickListener {

    private static final String TAG = "Score";

    public interface ScoreItemClickListener {
        void onScoreItemClicked(Schedule schedule);
    }

    private ScoreItemClickListener mScoreItemClickListener;
    private HomeActivity mHomeActivity;
    private MultiStateView mMultiStateView;
    private MaterialSpinner mSpinnerSubjects;
    private List<String> mListOfSubjects;
    private ExamsAdapter mExamsAdapter;
    private String mSelectedSubject;
    private String subjectActive;
    private String activeId;

    public static ScoreFragment newInstance() {
        return new ScoreFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity; the same object
        // serves as the click target.
        mHomeActivity = (HomeActivity) context;
        mScoreItemClickListener = mHomeActivity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        mMultiStateView.setRetryListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An activeId set before the view existed reaches the adapter here; later values go
        // through setActiveId.
        mExamsAdapter = new ExamsAdapter(getActivity(), new ArrayList<Schedule>(), activeId, this);
        recyclerView.setAdapter(mExamsAdapter);

        mListOfSubjects = new ArrayList<>();
        // The host's subjects come first; addSubjectToList below adds stored subject names only if
        // this copy is still empty.
        mListOfSubjects.addAll(mHomeActivity.subjectList);
        addSubjectToList(mListOfSubjects);
        ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mListOfSubjects);
        subjectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSubjects = view.findViewById(R.id.spinnerSubjects);
        mSpinnerSubjects.setHint(R.string.select_subject);
        mSpinnerSubjects.setAdapter(subjectsAdapter);
        mSpinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // -1 is the hint: every subject.
                mSelectedSubject = position == -1 ? null : mListOfSubjects.get(position);
                // Picking a subject before the response arrives still records mSelectedSubject,
                // which onScoreFetched reapplies to the new exams.
                mExamsAdapter.filter(mSelectedSubject);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The selection is applied before the request, so the chosen subject is in place when
        // exams arrive.
        setSelection();
        callServer();
    }

    private void setSelection() {
        if (mSpinnerSubjects != null && !TextUtils.isEmpty(subjectActive)) {
            // indexOf returns -1 for a subject missing from the list, so the call then passes 0; a
            // subject at index 2 passes 3.
            mSpinnerSubjects.setSelection(mListOfSubjects.indexOf(subjectActive) + 1);
        }
    }

    private void callServer() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("class_name", student._class);
            requestMap.put("school_uuid", student.schoolUuid);
            requestMap.put("uuid", student.uuid);
            // The callbacks here ignore the requestMode given.
            new ScoreApi(this).getExams(requestMap, (byte) 7);
        } else {
            mMultiStateView.setNoInternet();
        }
    }

    @Override
    public void onScoreFetched(List<Schedule> scores, byte requestMode) {
        // A null result becomes an empty list, so the adapter and the filter always get a list.
        mExamsAdapter.setFilter(scores == null ? new ArrayList<Schedule>() : scores);
        // Nothing here leaves the loading state; the view state is set in isEmptyScoreList.
        mExamsAdapter.filter(mSelectedSubject);
    }

    @Override
    public void onScoreFailure(RetrofitException exception, byte requestMode) {
        // Shows the user-facing message the exception carries.
        mMultiStateView.setErrorView(R.drawable.ic_error_unkown, exception.getMessage());
    }

    @Override
    public void onItemClicked(Schedule schedule) {
        mScoreItemClickListener.onScoreItemClicked(schedule);
    }

    @Override
    public void isEmptyScoreList(boolean isEmpty) {
        if (isEmpty) {
            mMultiStateView.setNoContent();
        } else {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }
    }

    @Override
    public void onRetryClicked() {
        callServer();
    }

    /**
     * Before the view exists, only the field is set; onViewCreated later applies it through
     * setSelection.
     */
    public void setSubjectActive(String subject) {
        subjectActive = subject;
        setSelection();
    }

    /**
     * Stored for the adapter created in onViewCreated, and forwarded at once when the adapter
     * already exists.
     */
    public void setActiveId(String id) {
        activeId = id;
        if (mExamsAdapter != null) {
            mExamsAdapter.setActiveId(id);
        }
    }

    @Override
    protected int getLayout() {
        // Reuses the tasks layout, which must contain multiStateView, recycler_view and
        // spinnerSubjects for onViewCreated to work.
        return R.layout.fragment_tasks;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }
}
