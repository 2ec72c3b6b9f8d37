package com.normerix.app.user.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Keeps a position-to-fragment map of the pages the pager currently holds, so callers can reach a
 * live page fragment without a FragmentManager lookup.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    //Sparse array to keep registered fragments in
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Register the fragment when instantiated
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    /**
     * Unregister the fragment when it gets destroyed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing before super keeps the map from handing out a fragment that is being destroyed.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the fragment registered at the position
     *
     * @param position Position of the fragment
     */
    public Fragment getRegisteredFragment(int position) {
        // Returns null when the page at this position is not currently instantiated.
        return registeredFragments.get(position);
    }
}
