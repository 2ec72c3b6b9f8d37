/*
 * Shows the home screen: a two-column grid of fixed home items and a looping slide pager. The
 * pager adapter shares mPagerImagesList, so every update clears and refills that same list and
 * then notifies the pager. Slides are shown first from the copy kept in UserPreferences; when none
 * are kept, SlidesApi fetches them and onSlidesFetched stores and shows them. Separately, each
 * view creation starts a worker thread that requests the slides over Volley, and the parsed result
 * is stored and redrawn on the UI thread. Auto-play is started in onResume and stopped in onPause
 * and after a failed SlidesApi fetch.
 */
package com.normerix.app.user.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Slides;
import com.normerix.app.network.userapi.SlidesApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.common.HomeItem;
import com.normerix.app.user.common.HomePageClicksListener;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.VolleyServerCall;
import com.normerix.app.user.utils.recyclerviewpager.LoopRecyclerViewPager;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Home screen
 */
public class HomeFragment extends BaseFragment implements HomeAdapter.OnItemClickListener, SlidesApi.SlidesListener {

    private LoopRecyclerViewPager mLoopRecyclerViewPager;
    private static final String TAG = "Home";
    private HomePageClicksListener mHomePageClicksListener;
    private ArrayList<Slides> mPagerImagesList;

    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; attaching to any other context fails this cast with
        // ClassCastException. Grid taps are forwarded to it in onItemClicked.
        this.mHomePageClicksListener = (HomeActivity) context;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MultiStateView multiStateView = view.findViewById(R.id.multiStateView);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // HomeItem.getHomeItems supplies the tiles; the fragment itself receives tile taps through
        // onItemClicked.
        HomeAdapter adapter = new HomeAdapter(getActivity(), HomeItem.getHomeItems(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Show the content state
        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);

        // Set Loop paging
        mLoopRecyclerViewPager = view.findViewById(R.id.recycler_view_pager);
        mLoopRecyclerViewPager.setupFling(getActivity());
        mPagerImagesList = new ArrayList<>();
        HomeLoopPagerAdapter loopPagerAdapter = new HomeLoopPagerAdapter(getActivity(), mPagerImagesList);
        mLoopRecyclerViewPager.setAdapter(loopPagerAdapter);
        // Runs before the network thread starts, so a stored slide list appears at once; with
        // nothing stored it starts the SlidesApi request.
        setSlides();

        //Fetch slides from server everytime
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSlides();
            }
        }).start();
    }

    /**
     * Builds the request path from GET_SLIDES plus the stored school's uuid; called from the
     * worker thread started in onViewCreated.
     */
    public void getSlides() {
        // Captured once, so the UI-thread hand-off below uses the activity present when the
        // request began; null means the fragment was detached and the result is dropped.
        final FragmentActivity activity = getActivity();
        final UserPreferences userPreferences = AppController.getInstance().getUserPreferences();
        new VolleyServerCall(activity).
                jsonArrayReq(VolleyServerCall.GET_SLIDES + userPreferences.getSchool().uuid, new VolleyServerCall.ResponseListener() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        Log.e(TAG, "onSuccess: " + response);
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the List<Slides> element type,
                        // which Gson needs to build Slides objects instead of generic maps.
                        Type collectionType = new TypeToken<List<Slides>>() {
                        }.getType();
                        final List<Slides> list = gson.fromJson(response.toString(), collectionType);
                        Log.e(TAG, "onSuccess: " + list.size());
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userPreferences.setSlides(list);
                                    // Reads the just-stored list back from preferences, so an
                                    // empty response falls through to callServerToFetchSlides.
                                    setSlides();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void setSlides() {
        UserPreferences userPreferences = AppController.getInstance().getUserPreferences();
        List<Slides> slides = userPreferences.getSlides();
        // Clearing and refilling keeps the instance the pager adapter holds; assigning a new list
        // to the field would leave the pager on the old one.
        if (slides != null && slides.size() > 0) {
            mPagerImagesList.clear();
            mPagerImagesList.addAll(slides);
            mLoopRecyclerViewPager.notifyDataSetChanged();
        } else {
            callServerToFetchSlides();
        }
    }

    public void callServerToFetchSlides() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            new SlidesApi(this).getSlides(AppController.getInstance().getUserPreferences().getSchool().uuid);
        } else {
            // Offline, the toolbar listener is still told the refresh has finished.
            Utils.showLongSnackBar(getString(R.string.no_internet_connection), mRootView);
            mUpdateToolbarListener.onRefreshed();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }


    @Override
    public String getToolbarTitle() {
        return TAG;
    }


    @Override
    public void onItemClicked(byte position) {
        mHomePageClicksListener.onHomePageItemClicked(position);
    }

    @Override
    public void onSlidesFetched(List<Slides> list) {
        // A null or empty response keeps both the current slides and the stored copy.
        if (list != null && list.size() > 0) {
            mPagerImagesList.clear();
            mPagerImagesList.addAll(list);
            mLoopRecyclerViewPager.notifyDataSetChanged();
            AppController.getInstance().getUserPreferences().setSlides(list);
        }
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onSlidesFailure(RetrofitException retrofitException) {
        // Stops cycling after a failed fetch; the next onResume starts it again.
        mLoopRecyclerViewPager.stopAutoPlay();
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start auto play
        mLoopRecyclerViewPager.startAutoPlay();
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop auto play
        mLoopRecyclerViewPager.stopAutoPlay();
        mUpdateToolbarListener.onRefreshed();
    }
}
