/*
 * Fills the home grid from a list of HomeItem entries, inflating one tile per item and binding its
 * name and drawable icon. Each view holder registers itself as its tile's click handler and
 * forwards a tap to the single listener set through setOnItemClickListener. What it passes is the
 * item's own position field, not the adapter index. The list is held as given, so its size and
 * order decide the tiles.
 */
package com.normerix.app.user.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.user.R;
import com.normerix.app.user.common.HomeItem;

import java.util.List;

/**
 * Home screen grid
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

    private final List<HomeItem> list;
    private final Context mContext;

    public interface OnItemClickListener {
        /**
         * Receives the HomeItem's position byte, not the row index in the grid.
         */
        void onItemClicked(byte position);
    }

    /**
     * Stays null until setOnItemClickListener is called; taps before then are dropped by onClick.
     */
    private OnItemClickListener mOnItemClickListener;

    public HomeAdapter(Context context, List<HomeItem> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_home_layout, viewGroup, false);
        return new HomeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        HomeItem item = list.get(position);
        holder.textViewItemName.setText(item.name);
        // item.image is used as a drawable resource id, resolved against the adapter's context.
        holder.imageViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, item.image));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Holder class to hold a home item
    protected class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView imageViewIcon;
        AppCompatTextView textViewItemName;

        public HomeViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = itemView.findViewById(R.id.imageViewIcon);
            textViewItemName = itemView.findViewById(R.id.textViewItemName);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder whose row is being removed or not yet laid out reports NO_POSITION, and
            // list.get(-1) would throw, so the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (mOnItemClickListener == null) return;
            mOnItemClickListener.onItemClicked(list.get(getAdapterPosition()).position);
        }
    }
}
