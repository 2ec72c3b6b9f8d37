/*
 * Shows the faculty of the user's saved school in a list, with loading, no-internet and error
 * states handled by a MultiStateView. The fragment owns the list the adapter displays. When the
 * request succeeds it refills that list in place and then tells the adapter to redraw. Every
 * outcome of a request (success, failure or no connection) ends by telling the toolbar listener
 * that refreshing is over.
 */
package com.normerix.app.user.sic.faculty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Faculty;
import com.normerix.app.network.models.Schools;
import com.normerix.app.network.userapi.FacultyApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class FacultyFragment extends BaseFragment implements FacultyApi.FacultyListener, MultiStateView.ErrorClickListener {

    private static final String TAG = "Faculty";
    private MultiStateView mMultiStateView;
    private List<Faculty.FacultyDetails> mFacultyDetailsList;
    private FacultyAdapter mFacultyAdapter;
    private FacultyApi mFacultyApi;
    /**
     * Passed as the callback code of the faculty request; the callbacks here do not read it.
     */
    private static final byte FACULTY = 1;


    public static FacultyFragment newInstance() {
        return new FacultyFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        mMultiStateView.setRetryListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mFacultyDetailsList = new ArrayList<>();
        // The adapter keeps this same list object, so later updates must change it in place rather
        // than replace it. The cast requires the host activity to be a HomeActivity.
        mFacultyAdapter = new FacultyAdapter(getActivity(), mFacultyDetailsList, ((HomeActivity) getActivity()).subjectModelList);
        recyclerView.setAdapter(mFacultyAdapter);
        callServer();
    }

    /**
     * Sends one faculty request for the school stored in user preferences, which must be set. The
     * answer arrives in onFacultySuccess or onFacultyFailure. Without a connection no request is
     * made and the no-internet state is shown instead.
     */
    public void callServer() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            mFacultyApi = new FacultyApi(this);
            Schools.School school = AppController.getInstance().getUserPreferences().getSchool();
            mFacultyApi.getFaculty(school.uuid, FACULTY);
        } else {
            mMultiStateView.setNoInternet();
            mUpdateToolbarListener.onRefreshed();
        }
    }

    @Override
    public void onFacultySuccess(Faculty faculty, byte callBackCode) {
        if (faculty != null && faculty.faculties != null && faculty.faculties.size() > 0) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            // Results replace earlier entries. A null or empty reply leaves the list untouched and
            // shows the no-content error.
            mFacultyDetailsList.clear();
            mFacultyDetailsList.addAll(faculty.faculties);
            mFacultyAdapter.notifyDataSetChanged();
        } else {
            mMultiStateView.setErrorView(R.drawable.placeholder, getString(R.string.no_content));
        }
        mUpdateToolbarListener.onRefreshed();
    }

    /**
     * mFacultyDetailsList is not cleared here, so results from an earlier success remain in the
     * adapter.
     */
    @Override
    public void onFacultyFailure(RetrofitException e, byte callBackCode) {
        mMultiStateView.setErrorView(R.drawable.placeholder, e.getMessage());
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_faculty;
    }

    @Override
    public String getToolbarTitle() {
        return "Faculty";
    }

    @Override
    public void onRetryClicked() {
        // The loading state is set before the request so progress shows until a callback or the
        // no-internet branch replaces it.
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        callServer();
    }
}
