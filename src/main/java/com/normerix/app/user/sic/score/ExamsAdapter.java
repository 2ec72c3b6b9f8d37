/*
 * Shows schedules as single text rows, colors the one whose id matches activeId, and narrows the
 * rows by subject. mList is the list the rows read, while tempList holds the full set that every
 * filter starts from. setFilter replaces that full set, and filter rebuilds mList from it on one
 * worker thread, then swaps the rows in on the UI thread. Clicks go to the listener, and clicking
 * the highlighted row clears activeId.
 */
package com.normerix.app.user.sic.score;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.network.models.Schedule;
import com.normerix.app.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExamsAdapter extends RecyclerView.Adapter<ExamsAdapter.ViewHolder> {
    private static final String TAG = "FILTER";
    /**
     * Runs the filters one after the other, so their rows reach mList in the order they were asked
     * for.
     */
    private static final Executor FILTER = Executors.newSingleThreadExecutor();
    private final LayoutInflater inflater;
    private final Context mContext;
    private final ExamsClickListener mExamsClickListener;
    /**
     * This is the caller's own list, not a copy, so filter's clear and addAll change the caller's
     * list too.
     */
    private List<Schedule> mList;
    /**
     * Id of the highlighted schedule, compared without regard to case; null or empty means no row
     * is highlighted.
     */
    private String activeId;

    /**
     * Redraws every row, since both the old and the new highlighted row need new colors.
     */
    public void setActiveId(String activeId) {
        this.activeId = activeId;
        notifyDataSetChanged();
    }

    /**
     * The full set, kept apart from mList so that a filter which emptied mList can still restore
     * everything. It starts as a copy of the constructor's list and then changes only through
     * setFilter.
     */
    private List<Schedule> tempList = new ArrayList<>();

    public ExamsAdapter(Context context, List<Schedule> examsList, String activeSchedule, ExamsClickListener examsClickListener) {
        this.mContext = context;
        this.mList = examsList;
        this.tempList.addAll(this.mList);
        this.activeId = activeSchedule;
        this.inflater = LayoutInflater.from(context);
        this.mExamsClickListener = examsClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.inner_exam_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Schedule exams = mList.get(position);
        holder.textView.setText(mList.get(position).name);
        // Example: with activeId "ab", a row whose id is "AB" gets the retry_button_bg color and
        // every other row black; with no activeId, all rows are black.
        if (!TextUtils.isEmpty(activeId)) {
            if (exams.id.equalsIgnoreCase(activeId)) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.retry_button_bg));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Empty or null text restores every schedule. Otherwise it keeps only schedules whose subject
     * equals text exactly, ignoring case, so partial text matches nothing. The listener hears
     * about emptiness on the UI thread before the refresh. mContext must be an Activity. The
     * rows are picked on a worker thread from a copy of tempList, and mList, which the list reads,
     * is changed only on the UI thread.
     */
    public void filter(final String text) {
        // The snapshot is taken on the calling thread, so a setFilter that runs while this filter
        // waits or works does not change the rows it picks from.
        final List<Schedule> source = new ArrayList<>(tempList);
        FILTER.execute(new Runnable() {
            @Override
            public void run() {
                final List<Schedule> filtered = new ArrayList<>();
                Log.e(TAG, "text " + text);
                if (TextUtils.isEmpty(text)) {
                    filtered.addAll(source);
                } else {
                    for (Schedule schedule : source) {
                        Log.e(TAG, "run: subject name" + schedule.subject);
                        // A schedule whose subject is null throws here; the catch logs it and
                        // skips only that schedule, and the loop goes on.
                        try {
                            if (schedule.subject.equalsIgnoreCase(text)) {
                                filtered.add(schedule);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.e(TAG, "run: " + filtered.size());
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling on the UI thread, just before
                        // notifyDataSetChanged, keeps the list from seeing mList change between a
                        // size read and a bind.
                        mList.clear();
                        mList.addAll(filtered);
                        if (mList.isEmpty()) {
                            mExamsClickListener.isEmptyScoreList(true);

                        } else {
                            mExamsClickListener.isEmptyScoreList(false);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Replaces only the full set; the shown rows stay as they are until the next filter call.
     */
    public void setFilter(List<Schedule> examsList) {
        tempList.clear();
        tempList.addAll(examsList);
    }

    public interface ExamsClickListener {
        void onItemClicked(Schedule schedule);

        void isEmptyScoreList(boolean isEmpty);
    }


    /**
     * Holder Class
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatTextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textViewExamName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder can have no position while the list is changing, for example just after
            // notifyDataSetChanged; the click is then dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (mExamsClickListener == null) return;

            mExamsClickListener.onItemClicked(mList.get(getAdapterPosition()));
            // Clicking the highlighted row clears activeId, so after the refresh no row is
            // highlighted; other rows leave activeId as it is, and with no activeId nothing is
            // redrawn.
            if (!TextUtils.isEmpty(activeId)) {
                if (mList.get(getAdapterPosition()).id.equalsIgnoreCase(activeId)) {
                    activeId = "";
                }
                notifyDataSetChanged();
            }

        }
    }
}
