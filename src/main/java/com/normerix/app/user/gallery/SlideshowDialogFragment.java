/*
 * Full-screen dialog that pages through gallery images with a ViewPager and shows an "n of total"
 * counter and the current image's name. newInstance packs the list and the start position into the
 * arguments bundle. onCreateView reads them back, attaches MyViewPagerAdapter and jumps to the
 * start page. After that, the page-change listener keeps the counter and title in step with the
 * visible page. The pager adapter and displayMetaInfo both read mList, so it has to be set before
 * either of them runs.
 */
package com.normerix.app.user.gallery;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.normerix.app.network.models.Gallery;
import com.normerix.app.user.R;
import com.normerix.app.util.glide.ImageUtil;

import java.util.ArrayList;

public class SlideshowDialogFragment extends DialogFragment {
    private ArrayList<Gallery> mList;
    private ViewPager mViewPager;
    /**
     * Zero-based index of the page to open first, read from the "position" argument.
     */
    private int mSelectedPosition = 0;
    private TextView mCount, mTitle;

    public SlideshowDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    public static SlideshowDialogFragment newInstance(ArrayList<Gallery> list, int selectedPosition) {
        SlideshowDialogFragment fragment = new SlideshowDialogFragment();
        Bundle args = new Bundle();
        // The list and the position travel in the arguments bundle, so onCreateView reads them
        // back from there instead of taking them through the constructor.
        args.putParcelableArrayList("images", list);
        args.putInt("position", selectedPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
        mViewPager = view.findViewById(R.id.viewpager);
        mCount = view.findViewById(R.id.lbl_count);
        mTitle = view.findViewById(R.id.title);
        // These keys must match the ones written in newInstance.
        mList = getArguments().getParcelableArrayList("images");
        mSelectedPosition = getArguments().getInt("position");
        if (mList == null) {
            dismiss();
        }

        mViewPager.setAdapter(new MyViewPagerAdapter());
        // The listener is added before the jump, so a move to a non-zero start page also reaches
        // onPageSelected.
        mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        setCurrentItem(mSelectedPosition);
        return view;
    }

    private void setCurrentItem(int position) {
        // Passing false jumps to the page without a scroll animation.
        mViewPager.setCurrentItem(position, false);
        // The counter and title are filled directly because a start page of 0 is already current
        // and does not fire onPageSelected.
        displayMetaInfo(mSelectedPosition);
    }

    //  page change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            displayMetaInfo(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void displayMetaInfo(int position) {
        // Converts the zero-based page to the one-based counter: page 2 of a five-item list shows
        // "3 of 5".
        int currentPosition = position + 1;
        mCount.setText(currentPosition + " of " + mList.size());
        Gallery gallery = mList.get(position);
        mTitle.setText(gallery.name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog and its view are built, so the dialog
        // opens full screen with no title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    //  adapter
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
            layoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = layoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);
            final AppCompatImageView imageViewPreview = view.findViewById(R.id.image_preview);
            final ProgressBar progressBar = view.findViewById(R.id.progressBar);
            // The progress bar is hidden straight away and the image view is shown; Glide's
            // placeholder covers the time until the real image loads.
            progressBar.setVisibility(View.GONE);
            imageViewPreview.setVisibility(View.VISIBLE);
            Gallery gallery = mList.get(position);

            // The image URL is ImageUtil.BASE_URL followed by the item's path; dontAnimate skips
            // the fade when the image replaces the placeholder.
            Glide.with(getActivity())
                    .load(ImageUtil.BASE_URL + gallery.path)
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_img)
                    .into(imageViewPreview);

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Reports zero pages when the list is missing.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // An identity test is enough because instantiateItem returns the inflated view as the
            // key.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
