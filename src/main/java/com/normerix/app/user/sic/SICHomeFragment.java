/*
 * Shows the Student Information Center home page as a two-column grid of tiles and hands each tap
 * to the hosting activity. onAttach keeps the host as the click listener. onViewCreated builds the
 * grid from the SIC home items and switches the state view to its content, and onItemClicked
 * forwards the tapped item id.
 */
package com.normerix.app.user.sic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.common.HomeItem;
import com.normerix.app.user.common.HomePageClicksListener;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.home.HomeAdapter;
import com.normerix.app.user.utils.widgets.MultiStateView;

public class SICHomeFragment extends BaseFragment implements HomeAdapter.OnItemClickListener {
    private static final String TAG = "Student Information Center";
    private HomePageClicksListener mHomePageClicksListener;

    public static SICHomeFragment newInstance() {
        return new SICHomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be HomeActivity; any other host throws ClassCastException
        // when the fragment attaches.
        mHomePageClicksListener = (HomeActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MultiStateView multiStateView = view.findViewById(R.id.multiStateView);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        HomeAdapter homeAdapter = new HomeAdapter(getActivity(), HomeItem.getSICHomeItems(getActivity()));
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(this);

        // The item list is built locally, so there is no loading phase and the content state is
        // set at once.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }


    @Override
    public void onItemClicked(byte itemId) {

        // The listener is null until onAttach has run; a click in that case is dropped.
        if (mHomePageClicksListener != null)
            mHomePageClicksListener.onHomePageItemClicked(itemId);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sic_home;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }



}
