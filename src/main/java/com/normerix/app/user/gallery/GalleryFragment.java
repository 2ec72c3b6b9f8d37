/*
 * Shows the school's gallery images in a three-column grid and opens a full-screen slideshow when
 * one is tapped. onViewCreated builds the grid around mList, whose instance is shared with the
 * adapter, then calls callServer. The GalleryApi result comes back through onGalleryListFetched or
 * onFailure. Each of these switches the MultiStateView and calls onRefreshed so the host can stop
 * its refresh spinner. The host activity can also call callServer directly on pull-to-refresh, and
 * the error view's retry calls it again.
 */
package com.normerix.app.user.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Gallery;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.userapi.GalleryApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.utils.GridSpacingItemDecoration;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseFragment implements GalleryApi.GalleryListener,
        MultiStateView.ErrorClickListener, GalleryAdapter.ClickListener {

    private static final String TAG = "Gallery";
    private MultiStateView mMultiStateView;
    private GalleryAdapter mAdapter;
    private ArrayList<Gallery> mList;

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMultiStateView = view.findViewById(R.id.multiStateView);
        // Retry taps on the error view come back to onRetryClicked.
        mMultiStateView.setRetryListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The span count given to the spacing decoration matches the layout manager's three
        // columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 15, true));
        // Taps on grid cells become onClick and onLongClick calls with the cell's adapter
        // position, which indexes mList because the adapter holds that list.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getActivity(), recyclerView,
                this));

        // The adapter holds this same list instance, so later results refill mList in place and
        // are then notified rather than replaced.
        mList = new ArrayList<>();
        mAdapter = new GalleryAdapter(getActivity(), mList);
        recyclerView.setAdapter(mAdapter);

        callServer();
    }

    public void callServer() {
        // Offline, no request is made: the view shows its no-internet state, and onRefreshed is
        // still called so a running pull-to-refresh spinner stops.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            GalleryApi galleryApi = new GalleryApi(this);
            // The request is scoped to the school of the student stored in user preferences.
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            galleryApi.getGallery(student.schoolUuid, (byte) 3);
        } else {
            mMultiStateView.setNoInternet();
            mUpdateToolbarListener.onRefreshed();
        }
    }

    @Override
    public void onGalleryListFetched(List<Gallery> list, byte status) {
        // A null or empty result shows the no-content error view and leaves mList and the adapter
        // untouched, so any earlier items stay behind the error view.
        if (list != null && list.size() > 0) {
            mList.clear();
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        } else {
            mMultiStateView.setErrorView(R.drawable.placeholder, getString(R.string.no_content));
        }
        // Called on both branches so the refresh spinner ends whether or not content arrived.
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onFailure(RetrofitException e, byte status) {
        // The exception's message becomes the error text shown to the user.
        mMultiStateView.setErrorView(R.drawable.placeholder, e.getMessage());
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onRetryClicked() {
        // The loading state is shown before the request; when offline, callServer replaces it with
        // the no-internet state right away.
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        callServer();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_faculty;
    }

    @Override
    public String getToolbarTitle() {
        return "Gallery";
    }

    @Override
    public void onClick(View view, int position) {
        // The slideshow gets the whole list plus the tapped position, so it can page through every
        // image starting from the tapped one; it is shown through the child fragment manager.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance(mList, position);
        newFragment.show(ft, "slideshow");
    }

    @Override
    public void onLongClick(View view, int position) {
    }
}
