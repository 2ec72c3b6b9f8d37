/*
 * Binds a list of Facility entries to RecyclerView rows, each inflated from item_facilities and
 * showing the facility's image, loaded from its path, and its name. The list is kept by reference,
 * not copied, so the owner changes rows by editing that same list and then notifying the adapter.
 */
package com.normerix.app.user.facilities;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.network.models.Facility;
import com.normerix.app.user.R;
import com.normerix.app.util.glide.ImageUtil;

import java.util.List;

public class FacilitiesAdapter extends RecyclerView.Adapter<FacilitiesAdapter.ViewHolder> {
    private Context mContext;
    private List<Facility> mList;

    public FacilitiesAdapter(Context context, List<Facility> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_facilities, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row image is loaded through ImageUtil from the facility's path, with the placeholder
        // drawable passed along for that call.
        ImageUtil.loadFromUrl(mContext, holder.imageViewProfile, mList.get(position).path, R.drawable.placeholder);
        holder.textViewFacilitiesName.setText(mList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the image and name views once, when a row is inflated, so rebinding a recycled row
     * only sets their content.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView imageViewProfile;
        private final AppCompatTextView textViewFacilitiesName;

        public ViewHolder(View itemView) {
            super(itemView);

            imageViewProfile = itemView.findViewById(R.id.profile_image);
            textViewFacilitiesName = itemView.findViewById(R.id.facilitiesName);
        }
    }
}
