/*
 * Shows a list of team members in a RecyclerView, one row per entry. onCreateViewHolder inflates
 * the row layout, the ViewHolder finds the image and two text views once per row, and
 * onBindViewHolder fills them from the member at that position.
 */
package com.normerix.app.user.home.tabs;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.network.models.TeamMembers;
import com.normerix.app.user.R;
import com.normerix.app.util.glide.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TeamMembersAdapter extends RecyclerView.Adapter<TeamMembersAdapter.ViewHolder> {

    /**
     * Stored as given rather than copied, so binding reads whatever this list holds at the time.
     */
    private List<TeamMembers> mList;
    private Context mContext;

    public TeamMembersAdapter(List<TeamMembers> teamMembersList, Context context) {
        mList = teamMembersList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_faculty_members, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TeamMembers member = mList.get(position);
        // A placeholder drawable is passed along with the member's image URL.
        ImageUtil.loadFromUrl(mContext, holder.circleImageView, member.image, R.drawable.placeholder);
        holder.textViewName.setText(member.name);
        holder.textViewDesignation.setText(member.designation);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data exists.
        return mList == null ? 0 : mList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected AppCompatTextView textViewName;
        protected AppCompatTextView textViewDesignation;
        protected CircleImageView circleImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.imageViewFaculty);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewDesignation = itemView.findViewById(R.id.textViewDesignation);
        }
    }
}
