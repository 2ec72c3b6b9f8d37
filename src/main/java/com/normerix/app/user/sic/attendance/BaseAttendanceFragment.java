/*
 * Shows attendance as two tabs in a ViewPager, By Date and By Subject, each holding its own
 * AttendanceFragment in date or subject mode. onViewCreated links the tab bar to the pager and
 * then fills the pager through setUpPager.
 */
package com.normerix.app.user.sic.attendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.normerix.app.user.R;
import com.normerix.app.user.common.BaseFragment;
import com.normerix.app.user.common.ViewPagerAdapter;

public class BaseAttendanceFragment extends BaseFragment {
    private ViewPager pager;

    @Override
    protected int getLayout() {
        return R.layout.base_attendance;
    }

    @Override
    public String getToolbarTitle() {

        return "Attendance";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabs = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.viewPager);
        tabs.setupWithViewPager(pager);
        setUpPager(pager);
    }

    public  void setUpPager(ViewPager pager) {
        // The child fragment manager makes the two pages belong to this fragment, so they are
        // managed along with it rather than with the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(AttendanceFragment.getInstance(false), "By Date");
        adapter.addFragment(AttendanceFragment.getInstance(true), "By Subject");
        pager.setAdapter(adapter);

    }
    public static Fragment newInstance() {
        return new BaseAttendanceFragment();
    }
}
