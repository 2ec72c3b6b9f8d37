/*
 * Lists schedules in a RecyclerView, showing each one's name, creation date and date. The entry
 * whose id matches idActive gets a different text colour. Tapping a row opens that schedule in a
 * dialog. If the tapped row is the highlighted one, idActive is cleared and all rows rebind, so
 * the highlight disappears. setIdActive lets the owner change the highlighted id later.
 */
package com.normerix.app.user.schedule;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normerix.app.network.models.Schedule;
import com.normerix.app.user.R;
import com.normerix.app.user.utils.UserUtils;
import com.normerix.app.util.Utils;

import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    /**
     * Null or empty means no row is highlighted.
     */
    private String idActive;
    private final Context mContext;
    private List<Schedule> mList;
    private static final String TAG = "ScheduleAdapter";
    public ScheduleAdapter(Context context, List<Schedule> list, String activeID){
        mContext = context;
        mList = list;
        idActive = activeID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_exam_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Schedule examDetails = mList.get(position);
        holder.textViewExamName.setText((mList.get(position).name));

        // The colour is set on every branch because rows are recycled, and a reused row would
        // otherwise keep the highlight colour of an earlier binding.
        if (!TextUtils.isEmpty(idActive)) {
            // The comparison ignores case, so an id "AB12" matches an active id "ab12".
            if (examDetails.id.equalsIgnoreCase(idActive))
                holder.textViewExamName.setTextColor(ContextCompat.getColor(mContext,R.color.retry_button_bg));
            else
                holder.textViewExamName.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        } else
            holder.textViewExamName.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        
        // Both dates go through Utils.parse before display.
        holder.creationDate.setText(Utils.parse(examDetails.createdDate));
        holder.submitDate.setText(Utils.parse(examDetails.date));

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setIdActive(String idActive) {
        this.idActive = idActive;
        // Every row is rebound because the positions of the old and new highlighted rows are not
        // tracked.
        notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView textViewExamName;
        private final TextView creationDate;
        private final TextView submitDate;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewExamName = itemView.findViewById(R.id.textViewExamName);
            creationDate = itemView.findViewById(R.id.creationDate);
            submitDate = itemView.findViewById(R.id.submitDate);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // NO_POSITION comes back while the row's position is unknown, such as during a data
            // change, and such taps are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                Schedule examDetails = mList.get(getAdapterPosition());
                //Show the schedule in a dialog and clear the highlight once the active one is opened.
                UserUtils.showScheduleDialog(mContext,examDetails);
                if (!TextUtils.isEmpty(idActive)) {
                    if (mList.get(getAdapterPosition()).id.equalsIgnoreCase(idActive))
                        idActive = "";
                    // The full rebind runs whenever an active id was set, even when the tapped row
                    // was not the active one.
                    notifyDataSetChanged();
                }
            }
        }

    }
}
