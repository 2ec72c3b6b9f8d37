/*
 * Binds slide images into the home screen's looping pager, one item per Slides entry. The list is
 * the fragment's own instance, which the fragment clears and refills before notifying, so this
 * adapter only reads it. Each bind loads the slide's path through ImageUtil, with the row's
 * progress bar shown while loading and an error drawable on failure.
 */
package com.normerix.app.user.home;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.normerix.app.network.models.Slides;
import com.normerix.app.user.R;
import com.normerix.app.util.glide.ImageUtil;

import java.util.ArrayList;

/**
 * Loop between pages
 */
class HomeLoopPagerAdapter extends RecyclerView.Adapter<HomeLoopPagerAdapter.LoopViewHolder> {

    private final ArrayList<Slides> mList;
    private final Context mContext;

    public HomeLoopPagerAdapter(Context context, ArrayList<Slides> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public LoopViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_home_loop_pager, viewGroup, false);
        return new LoopViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LoopViewHolder viewHolder, final int position) {
        // position indexes mList directly, so it is always below getItemCount when the pager asks
        // for it.
        ImageUtil.loadWithProgressBar(mContext, viewHolder.imageView, mList.get(position).path,
                viewHolder.progressBar, R.drawable.ic_error_unkown);
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty so the pager shows nothing rather than failing.
        return mList == null ? 0 : mList.size();
    }

    protected static class LoopViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView imageView;
        private final ProgressBar progressBar;

        public LoopViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }

    }
}
