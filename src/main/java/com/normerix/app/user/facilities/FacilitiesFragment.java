/*
 * Lists the current school's facilities, seeding the rows from the school stored in
 * UserPreferences when the view is created and replacing them with a network fetch when callServer
 * runs. The fragment and its FacilitiesAdapter share one mList, so every change edits that list
 * and then calls notifyDataSetChanged. The fragment passes itself to FacilitiesApi as the
 * listener, and its onFacilitiesFetched and onFailure switch the MultiStateView between content
 * and error states. Each finished attempt ends by calling mUpdateToolbarListener.onRefreshed.
 * callServer and onSchoolRefreshed use views and the adapter set up in onViewCreated, so they must
 * run after it.
 */
package com.normerix.app.user.facilities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Facility;
import com.normerix.app.network.models.Schools;
import com.normerix.app.network.userapi.FacilitiesApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.glide.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesFragment extends BaseFragment implements MultiStateView.ErrorClickListener,FacilitiesApi.FacilitiesListener {

    private static final String TAG = "Facilities";
    private List<Facility> mList;
    private FacilitiesAdapter mAdapter;
    private MultiStateView mMultiStateView;
    private FacilitiesApi mFacilitiesApi;
    private static final byte FACILITIES = 1;


    public FacilitiesFragment() {
        // The list is created once per fragment instance and later handed to the adapter, which
        // keeps that same reference.
        mList = new ArrayList<>();
    }

    public static FacilitiesFragment newInstance() {
        return new FacilitiesFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_facilies;
    }

    @Override
    public String getToolbarTitle() {
        return "Facilities";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatImageView imageView = view.findViewById(R.id.imageViewTitle);
        ImageUtil.loadFromDrawable(getActivity(), imageView, R.drawable.bg_image);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        mMultiStateView.setRetryListener(this);
        // When the stored school's facilites is null, nothing is added and the list starts empty.
        List<Facility> facilitesList = AppController.getInstance().getUserPreferences().getSchool().facilites;

        if (facilitesList != null) {
            mList.addAll(facilitesList);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        mAdapter = new FacilitiesAdapter(getActivity(), mList);
        recyclerView.setAdapter(mAdapter);

    }

    public void callServer() {
        // When offline, no request is made: the view shows the no-internet state and the toolbar
        // is told at once that the refresh is over.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            mFacilitiesApi = new FacilitiesApi(this);
            final Schools.School school = AppController.getInstance().getUserPreferences().getSchool();
            mFacilitiesApi.getFacilities(school.uuid, FACILITIES);

        } else {
            mMultiStateView.setNoInternet();
            mUpdateToolbarListener.onRefreshed();
        }
    }


    @Override
    public void onSchoolRefreshed() {
        // Clearing before adding keeps only the freshly stored facilities, so a repeated refresh
        // does not stack copies.
        mList.clear();
        List<Facility> facilitesList = AppController.getInstance().getUserPreferences().getSchool().facilites;
        if (facilitesList != null) {
            mList.addAll(facilitesList);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRetryClicked() {
        // Loading is shown first; if callServer finds no connection, it replaces this with the
        // no-internet state straight away.
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        callServer();
    }


    @Override
    public void onFacilitiesFetched(List<Facility> list, final byte requestMode) {

        if (list != null && list.size() > 0) {
            for (Facility facility : list) {
                Log.e(TAG, "onFacilitiesFetched: " + facility.name);
            }

            // Fetched items replace whatever mList holds, entries loaded from preferences
            // included, so each row shows once.
            mList.clear();
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        } else {
            // A null or empty result leaves mList and the adapter untouched and switches to the
            // no-content error with the placeholder image.
            mMultiStateView.setErrorView(R.drawable.placeholder, getString(R.string.no_content));
        }

        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onFailure(RetrofitException e, byte requestMode) {
        // The request's error message goes to the error view, and the rows already in mList are
        // kept.
        mMultiStateView.setErrorView(R.drawable.placeholder, e.getMessage());

        mUpdateToolbarListener.onRefreshed();
    }
}
