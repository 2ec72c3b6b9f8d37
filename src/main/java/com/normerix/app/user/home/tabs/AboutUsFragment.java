/*
 * Shows the About Us tab: the school banner and description, a call button, and a horizontal strip
 * of team members. The school stored in UserPreferences is drawn first, then callServer fires two
 * requests, one for the team members and one for the school details. onTeamMembersFetched refills
 * the list shared with TeamMembersAdapter, and onSchoolFetched saves the new school and redraws
 * the banner and text. Both requests share one progress dialog, and both the retry button and the
 * error view's retry callback rerun callServer.
 */
package com.normerix.app.user.home.tabs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.Schools;
import com.normerix.app.network.models.TeamMembers;
import com.normerix.app.network.userapi.SchoolApi;
import com.normerix.app.network.userapi.TeamMembersApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.widgets.ExpandableTextView;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.StringUtil;
import com.normerix.app.util.Utils;
import com.normerix.app.util.glide.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * About Us tab
 */
public class AboutUsFragment extends BaseFragment implements TeamMembersApi.TeamMembersListener,
        SchoolApi.SchoolListener, MultiStateView.ErrorClickListener {

    private static final String TAG = "About Us";
    private Button buttonRetryError;
    private TeamMembersAdapter mAdapter;
    /**
     * Kept as the same instance for the fragment's lifetime because the adapter reads it.
     */
    private List<TeamMembers> mList;
    /**
     * Only the latest dialog is referenced; each callServer replaces it, and whichever callback
     * returns first hides it.
     */
    private Dialog mProgressDialog;
    private View errorTv;
    private AppCompatImageView mSchoolImageView;
    private ExpandableTextView mTextViewAboutUs;

    public AboutUsFragment() {
    }

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonRetryError = view.findViewById(R.id.buttonRetryError);
        errorTv = view.findViewById(R.id.errorTv);
        buttonRetryError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsFragment.this.callServer();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // One span in horizontal orientation gives a single row that scrolls sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Shared with the adapter; onTeamMembersFetched refills it and then notifies.
        mList = new ArrayList<>();
        mAdapter = new TeamMembersAdapter(mList, getActivity());
        recyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserPreferences userPref = AppController.getInstance().getUserPreferences();
                Schools.School school = userPref.getSchool();
                // Only a null phone is caught here; any other value, including an empty one, goes
                // to the dialer.
                if (school.phone == null) {
                    Toast.makeText(getActivity(), "No Contact available", Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.parse("tel:" + school.phone);
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                    getActivity().startActivity(dialIntent);
                }
            }
        });

        mSchoolImageView = view.findViewById(R.id.bannerImage);
        mTextViewAboutUs = view.findViewById(R.id.textAboutUs);

        // Draws the stored school before any reply arrives, so the tab is not blank while loading.
        loadData();
        callServer();
    }

    private void loadData() {
        UserPreferences userPref = AppController.getInstance().getUserPreferences();
        Schools.School school = userPref.getSchool();
        ImageUtil.loadFromUrl(getActivity(), mSchoolImageView, school.logo, R.drawable.placeholder);
        // An empty description leaves whatever text the view already shows.
        if (StringUtil.isNotEmpty(school.description)) {
            mTextViewAboutUs.setText(school.description);
        }
    }

    public void callServer() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            mProgressDialog = Utils.showProgressDialog(getActivity());
            TeamMembersApi api = new TeamMembersApi(this);
            UserPreferences userPref = AppController.getInstance().getUserPreferences();
            Schools.School school = userPref.getSchool();
            final HashMap<String, String> params = new HashMap<>();
            // Team members are selected by the school's pk, while the school lookup below uses its
            // uuid.
            params.put("school_pk", school.pk);
            api.getTeamMembers(params);
            new SchoolApi(this).getSchool(userPref.getSchool().uuid);
        } else {
            // Offline, the error text and retry button are made visible if hidden; if already
            // visible they stay as they are.
            if (errorTv.getVisibility() == View.GONE) {
                errorTv.setVisibility(View.VISIBLE);
                buttonRetryError.setVisibility(View.VISIBLE);
            }
            Utils.showLongSnackBar(getString(R.string.no_internet_connection), mRootView);
        }
        // Runs whether or not the requests were started, so the toolbar's refreshing state ends
        // before any reply arrives.
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_about_us;
    }

    @Override
    public String getToolbarTitle() {
        return TAG;
    }

    @Override
    public void onTeamMembersFetched(List<TeamMembers> list) {
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        if (list != null && list.size() != 0) {
            errorTv.setVisibility(View.GONE);
            buttonRetryError.setVisibility(View.GONE);
            // Replaces the shown items, so a refresh or retry lists each member once.
            mList.clear();
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
            mUpdateToolbarListener.onRefreshed();
        } else {
            // A null or empty list is shown as an error with a retry button, and the strip keeps
            // its current items.
            errorTv.setVisibility(View.VISIBLE);
            buttonRetryError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTeamMembersFailure(RetrofitException retrofitException) {
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        // The error text is left as it is; only the retry button is made visible.
        buttonRetryError.setVisibility(View.VISIBLE);
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onSchoolFetched(Schools.School school) {
        Log.e(TAG, "onSchoolFetched: " + school.uuid);
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        final UserPreferences userPreferences = AppController.getInstance().getUserPreferences();
        // Saving first makes loadData, and any later reader of the preferences, use the new
        // school.
        userPreferences.setSchool(school);
        loadData();
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onSchoolFailure(RetrofitException retrofitException) {
        Utils.hideProgressDialog(getActivity(), mProgressDialog);
        mUpdateToolbarListener.onRefreshed();
    }

    @Override
    public void onRetryClicked() {
        callServer();
    }
}
