/*
 * Shows the signed-in student's profile, read from user preferences, as a photo, an id line and a
 * list of titled rows. fillUpData turns a Student into title and content pairs stored in the
 * fragment's list field. The inner adapter reads that field directly at bind time. callServer asks
 * the login API again for the stored student. On success it saves the returned school and student
 * to preferences and rebuilds the rows from the saved student.
 */
package com.normerix.app.user.sic.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normerix.app.network.error.RetrofitException;
import com.normerix.app.network.models.LoginDetails;
import com.normerix.app.network.models.Student;
import com.normerix.app.network.userapi.LoginApi;
import com.normerix.app.user.AppController;
import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.utils.UserPreferences;
import com.normerix.app.user.utils.widgets.MultiStateView;
import com.normerix.app.util.NetworkUtil;
import com.normerix.app.util.StringUtil;
import com.normerix.app.util.Utils;
import com.normerix.app.util.glide.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment implements LoginApi.LoginApiListener {

    /**
     * Captured when the fragment object is created; onViewCreated and onSuccess read the student
     * through it.
     */
    UserPreferences userPreferences = AppController.getInstance().getUserPreferences();
    private static final String TAG = "Student Profile";
    private static final String NA = "NA";
    private MultiStateView mMultiStateView;
    /**
     * One row of the profile: a fixed label and the text shown for it.
     */
    protected class ProfileModel {
        protected String title;
        protected String content;

        public ProfileModel(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    private CircleImageView mImageViewProfile;
    private RecyclerView mRecyclerView;
    /**
     * Replaced with a new list on each fillUpData call and read by ProfileAdapter at bind time;
     * null until the first call.
     */
    private List<ProfileModel> list;

    public static ProfileFragment newInstance() {

        return new ProfileFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMultiStateView = view.findViewById(R.id.multiStateView);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mImageViewProfile = view.findViewById(R.id.imageViewProfile);

        // The stored student must be present, since its uuid and fields are read without a null
        // check.
        Student student = userPreferences.getStudent();
        TextView id = view.findViewById(R.id.id);
        id.setText(student.uuid);
        fillUpData(student);

    }

    private void fillUpData(Student student) {
        ImageUtil.loadFromUrl(getActivity(), mImageViewProfile, student.profile_img, 0);

        // If a step throws, the rows added before it stay in the list and are still shown, because
        // the size check below runs after the catch.
        try {
            list = new ArrayList<>();
            // The last name is added only when present, so first name "Ann" with no last name
            // gives "Ann " with a trailing space.
            list.add(new ProfileModel("Name", student.firstname + " "+(StringUtil.isNotEmpty(student.lastname) ? student.lastname: "")));
            list.add(new ProfileModel("Father's Name", addInfoToList(student.fathersname)));
            list.add(new ProfileModel("Contact", addInfoToList(student.contact)));
            list.add(new ProfileModel("Date of Birth", addInfoToList(student.dob)));
            // Only the text before the first '&' is shown. "Male&x" shows "Male", a value without
            // '&' is shown whole, and "&x" or no gender at all is shown as NA.
            list.add(new ProfileModel("Gender", addInfoToList(student.gender == null ? null : student.gender.split("&")[0])));
            list.add(new ProfileModel("Roll No.", addInfoToList(student.rollno)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The content state and a fresh adapter are set only when at least one row was built. A
        // new adapter is attached on every call so a refresh shows the rebuilt list.
        if (list.size() > 0) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            mRecyclerView.setAdapter(new ProfileAdapter());
        }
    }

    /**
     * Refreshes the student by calling the login API with the stored uuid and callback code 6;
     * results come back in onSuccess or onFailure. Without a connection a snackbar is shown and
     * the toolbar refresh is ended at once.
     */
    public void callServer() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Student student = AppController.getInstance().getUserPreferences().getStudent();
            LoginApi loginApi = new LoginApi(this);
            loginApi.createLogin(student.uuid, (byte) 6);
        } else {
            Utils.showLongSnackBar(getString(R.string.no_internet_connection), mRootView);
            mUpdateToolbarListener.onRefreshed();
        }
    }


    /**
     * Returns NA for any value StringUtil.isNotEmpty rejects and the value itself otherwise, so
     * every row has visible text.
     */
    private String addInfoToList(String s) {
        return !StringUtil.isNotEmpty(s) ? NA : s;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_profile;
    }

    @Override
    public String getToolbarTitle() {
        return "Student Profile";
    }

    /**
     * The school and the student from the reply are both stored before the rows are rebuilt, and
     * the rebuild reads the student back from preferences.
     */
    @Override
    public void onSuccess(LoginDetails login, byte callBackCode) {
        mUpdateToolbarListener.onRefreshed();
        AppController.getInstance().getUserPreferences().setSchool(login.school);
        AppController.getInstance().getUserPreferences().setStudent(login.student);
        fillUpData(userPreferences.getStudent());
    }

    /**
     * Stored data and the shown rows are left as they were; only a snackbar reports the error.
     */
    @Override
    public void onFailure(RetrofitException e, byte callBackCode) {
        mUpdateToolbarListener.onRefreshed();
        Utils.showLongSnackBar(e.getMessage(), mRootView);
    }


    private class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_profile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ProfileModel profile = list.get(position);
            holder.title.setText(profile.title);
            holder.content.setText(profile.content);
        }

        /**
         * Guards against list still being null before fillUpData has run.
         */
        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }


        protected class ViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView title, content;


            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                content = itemView.findViewById(R.id.content);
            }
        }
    }
}
