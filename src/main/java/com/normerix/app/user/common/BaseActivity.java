/*
 * Keeps mFragmentStack and mFragment in step with fragment transactions: adding hides the current
 * top and pushes the new one, and Back pops the top and shows the one beneath, so only the top
 * fragment is visible.
 */
package com.normerix.app.user.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.normerix.app.user.R;

import java.util.Stack;

/**
 * Sets the layout, then runs initViews and onActivityStarted. Screens added with addFragment
 * stack up in the layout's container; Back takes the top one off while more than one is there.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The fragment on top of the stack.
     */
    protected Fragment mFragment;
    /**
     * The bottom entry is the first fragment added. The stack lives only in memory, and nothing
     * here rebuilds it when the activity is recreated.
     */
    protected final Stack<Fragment> mFragmentStack = new Stack<>();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void onActivityStarted();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, so views can be found there.
        setContentView(getLayoutId());
        initViews();
        onActivityStarted();
    }

    /**
     * Puts the fragment on top; the one below is hidden and keeps its state.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mFragment != null) {
            transaction.hide(mFragment);
        }
        // commitAllowingStateLoss lets this run after state has been saved, though the change may
        // then be lost on restore; the stack is updated either way.
        transaction.add(R.id.container, fragment).commitAllowingStateLoss();
        mFragmentStack.push(fragment);
        mFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // With two fragments, Back removes the top one and shows the first; with one, the
        // activity's default Back handling runs.
        if (mFragmentStack.size() > 1) {
            Fragment top = mFragmentStack.pop();
            mFragment = mFragmentStack.peek();
            getSupportFragmentManager().beginTransaction().remove(top).show(mFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }
}
