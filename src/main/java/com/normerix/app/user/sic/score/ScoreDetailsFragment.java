/*
 * Shows the marks one exam gave the student, fetched from the server in two steps that must run in
 * this order. onViewCreated reads the ExamScore from the arguments and calls getSubjects. That
 * posts the student's class id, collects the subjects of every returned class into subjectList,
 * and only then calls getMarks. getMarks posts the student's uuid and the exam name, and on
 * success hands marksList and subjectList to ScoreDetailsAdapter, which needs the subjects to name
 * each row. mMultiStateView shows content, no content or an error, depending on how the calls end.
 */
package com.normerix.app.user.sic.score;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.models.Subjects;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.db.ExamScore;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.utils.VolleyServerCall;
import com.normerix.app.user.utils.widgets.MultiStateView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one ExamScore's exam name and the student's marks in it, each with its subject's name
 * from the subjects of the student's class.
 */
public class ScoreDetailsFragment extends BaseFragment {
    private static final String TAG = "Score Details";
    private static final String EXAM_SCORE = "examScore";
    private HomeActivity mHomeActivity;
    private MultiStateView mMultiStateView;
    private RecyclerView recyclerView;
    private List<ExamScore.Marks> marksList = new ArrayList<>();
    private ScoreDetailsAdapter adapter;
    private ArrayList<Subjects> subjectList = new ArrayList<>();
    private ExamScore examScore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity or this cast throws; it serves as the Context for the
        // layout manager, the adapter and both server calls.
        this.mHomeActivity = (HomeActivity) context;
    }

    @Override
    protected int getLayout() {
        return R.layout.score_details_fragment;
    }

    @Override
    public String getToolbarTitle() {
        // The toolbar title is the same text as the log tag.
        return TAG;
    }

    /**
     * Build the fragment only through this method, because onViewCreated reads examScore. It is
     * kept as an argument, so a fragment the system recreates has it too.
     */
    public static ScoreDetailsFragment getInstance(ExamScore examScore) {
        ScoreDetailsFragment fragment = new ScoreDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXAM_SCORE, examScore);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        examScore = (ExamScore) getArguments().getSerializable(EXAM_SCORE);
        TextView txtExamName = view.findViewById(R.id.examName);
        txtExamName.setText(examScore.examName);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));
        getSubjects();
    }

    private void getSubjects() {
        try {
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            HashMap<String, String> params = new HashMap<>();
            // The class id is the third '&'-separated part of student.gender; a value with fewer
            // than three parts throws here and falls to the catch below. Example: class id "7" is
            // sent as class_ids ["7"], a JSON array with one element.
            String classId = student.gender.split("&")[2];
            params.put("class_ids", "[\"" + classId + "\"]");
            new VolleyServerCall(mHomeActivity).postCall(VolleyServerCall.GET_ALL_CLASSES, params, new VolleyServerCall.VolleyServerCallBack() {
                @Override
                public void onSuccess(JSONArray response) {
                    Log.e(TAG, "onSuccess class: " + response);
                    // Each returned object's "subjects" array is parsed with Gson and appended; an
                    // object without that key throws JSONException, which is logged and skips only
                    // that object.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject innerObject = response.getJSONObject(i);
                            JSONArray array = innerObject.getJSONArray("subjects");
                            Type type = new TypeToken<List<Subjects>>() {
                            }.getType();
                            List<Subjects> subjectsList = new Gson().fromJson(array.toString(), type);
                            Log.e(TAG, "onSuccess: " + subjectsList);
                            subjectList.addAll(subjectsList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after the loop whatever it parsed, so marks are requested even when no
                    // subjects arrived, and rows can then only be named from what subjectList
                    // holds.
                    getMarks();
                }

                @Override
                public void onError(Exception exception) {
                    Log.e(TAG, "onError: " + exception.getMessage());
                    mMultiStateView.setErrorView(R.drawable.ic_error_unkown, exception.getMessage());
                }
            });
        } catch (Exception e) {
            // Reached by exceptions thrown while building and sending the request, such as a
            // gender value with too few parts, and shows the no-content state instead of the list.
            e.printStackTrace();
            mMultiStateView.setNoContent();
        }
    }

    /**
     * Loads the student's marks in this exam and lists them, one row a subject.
     */
    private void getMarks() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", AppController.getInstance().getUserPreferences().getStudent().uuid);
        // The exam is identified to the server by examScore.examName, not by an id.
        params.put("exam", examScore.examName);
        new VolleyServerCall(mHomeActivity).postCall(VolleyServerCall.GET_MARKS, params, new VolleyServerCall.VolleyServerCallBack() {
            @Override
            public void onSuccess(JSONArray response) {
                Type type = new TypeToken<List<ExamScore.Marks>>() {
                }.getType();
                List<ExamScore.Marks> marks = new Gson().fromJson(response.toString(), type);
                marksList.addAll(marks);
                // Empty here means the server returned an empty array, and then no adapter is set.
                if (marksList.isEmpty()) {
                    mMultiStateView.setNoContent();
                } else {
                    adapter = new ScoreDetailsAdapter(mHomeActivity, marksList, subjectList);
                    recyclerView.setAdapter(adapter);
                    mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                }
            }

            @Override
            public void onError(Exception exception) {
                mMultiStateView.setErrorView(R.drawable.ic_error_unkown, exception.getMessage());
            }
        });
    }
}
