/*
 * Template for BaseActivity's stacked screens: subclasses supply the layout and the title. When
 * the host implements UpdateToolbarListener, it is given the title, followed by onRefreshed, on
 * first view creation and on every show after a hide. A helper also seeds spinner lists with the
 * stored class's subject names.
 */
package com.normerix.app.user.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.network.models.Subjects;
import com.normerix.app.user.AppController;

import java.util.List;

/**
 * A screen of the home activity: inflates getLayout() into mRootView and, each time it comes on
 * top, shows getToolbarTitle() in the host's toolbar.
 */
public abstract class BaseFragment extends Fragment {

    public interface UpdateToolbarListener {

        void setToolbarTitle(String title, boolean isRefreshed);

        /**
         * The screen finished loading or refreshing.
         */
        void onRefreshed();
    }

    protected View mRootView;
    protected UpdateToolbarListener mUpdateToolbarListener;

    protected abstract int getLayout();

    public abstract String getToolbarTitle();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener gets no title calls, and nothing fails.
        if (context instanceof UpdateToolbarListener) {
            mUpdateToolbarListener = (UpdateToolbarListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        mRootView = inflater.inflate(getLayout(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbarTitle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When BaseActivity.onBackPressed shows the fragment below, it arrives here with
            // hidden false and puts its title back.
            showToolbarTitle();
        }
    }

    private void showToolbarTitle() {
        if (mUpdateToolbarListener != null) {
            // isRefreshed is always false here, and onRefreshed follows at once.
            mUpdateToolbarListener.setToolbarTitle(getToolbarTitle(), false);
            mUpdateToolbarListener.onRefreshed();
        }
    }

    /**
     * Fills a spinner's still empty subject list with the stored class's subject names, in the
     * order the server gave them (the order of HomeActivity.subjectModelList).
     */
    protected void addSubjectToList(List list) {
        Subjects subjects = AppController.getInstance().getUserPreferences().getSubjects();
        // The emptiness check keeps repeat calls from adding names twice; without stored subjects
        // the list stays empty.
        if (list.isEmpty() && subjects != null && subjects.subjects != null) {
            for (Subjects.SubjectDetails details : subjects.subjects) {
                list.add(details.name);
            }
        }
    }

    /**
     * Does nothing. FacilitiesFragment overrides it with a reload from the stored school, but
     * nothing in the app calls it.
     */
    public void onSchoolRefreshed() {
    }
}
