/*
 * Binds each faculty entry to a row showing name, photo, resolved subject names, email and a call
 * button. Subject ids stored on each faculty are turned into display names by looking them up in
 * the subject list passed to the constructor. The adapter keeps that list, and the faculty list,
 * by reference. Tapping the call button reads the row's current adapter position and opens the
 * dialer with that entry's phone number.
 */
package com.normerix.app.user.sic.faculty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.network.models.Faculty;
import com.normerix.app.network.models.Subjects;
import com.normerix.app.user.R;
import com.normerix.app.util.StringUtil;
import com.normerix.app.util.glide.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FacultyAdapter extends RecyclerView.Adapter<FacultyAdapter.ViewHolder> {

    private static final String TAG = "FacultyAdapter";
    /**
     * Read by index at bind and click time, so whoever owns this list must call a notify method
     * after changing it.
     */
    private final List<Faculty.FacultyDetails> mList;
    private final Context mContext;
    /**
     * Lookup table for subject names; its ids are compared case-insensitively with the subject ids
     * on each faculty.
     */
    public List<Subjects.SubjectDetails> subjectModelList = new ArrayList<>();

    public FacultyAdapter(Context context, List<Faculty.FacultyDetails> list, List<Subjects.SubjectDetails> subjectModelList) {
        mList = list;
        mContext = context;

        this.subjectModelList = subjectModelList;
        Log.e(TAG, "FacultyAdapter: " + this.subjectModelList);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_faculty, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Faculty.FacultyDetails faculty = mList.get(position);
        holder.textViewName.setText(faculty.firstName);
        ImageUtil.loadFromUrl(mContext, holder.imageView, faculty.profileImg, R.drawable.placeholder);
        StringBuilder str = new StringBuilder();
        // The subjects label is shown whenever the faculty has at least one subject id, even if
        // none of them match the lookup table; in that case the names line is left blank.
        if (faculty.subjects != null && faculty.subjects.size() > 0) {
            holder.textViewSubjects.setVisibility(View.VISIBLE);
            // Every faculty id is checked against every table entry, so names follow the order of
            // the faculty's ids. Example: ids "S1", "s2" against entries s1 Math and S2 Physics
            // give "Math, Physics". An id present twice in either list adds its name twice.
            for (int m = 0; m < faculty.subjects.size(); m++) {

                for (int n = 0; n < subjectModelList.size(); n++) {
                    if (faculty.subjects.get(m).equalsIgnoreCase(subjectModelList.get(n).id)) {
                        if (str.length() > 0) {
                            str.append(", ");
                        }
                        str.append(subjectModelList.get(n).name);
                    }
                }
            }
        } else {
            holder.textViewSubjects.setVisibility(View.INVISIBLE);
        }
        // Set in both branches so a recycled row never keeps the subject names of the entry it
        // showed before.
        holder.textViewSubjectName.setText(str);

        // INVISIBLE rather than GONE keeps the row height the same whether or not an email or
        // phone exists.
        if (StringUtil.isNotEmpty(faculty.email)) {
            holder.textViewEmail.setText(faculty.email);
            holder.textViewEmail.setVisibility(View.VISIBLE);
        } else {
            holder.textViewEmail.setVisibility(View.INVISIBLE);
        }

        if (StringUtil.isNotEmpty(faculty.phone)) {
            holder.imageViewCall.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewCall.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AppCompatTextView textViewName;
        private final AppCompatTextView textViewSubjects;
        private final AppCompatTextView textViewSubjectName;
        private final AppCompatImageView imageViewCall;
        private final AppCompatTextView textViewEmail;
        private final CircleImageView imageView;


        public ViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewSubjects = itemView.findViewById(R.id.textViewSubjects);
            textViewSubjectName = itemView.findViewById(R.id.textViewSubjectName);
            imageViewCall = itemView.findViewById(R.id.imageViewCall);
            textViewEmail = itemView.findViewById(R.id.textViewEmail);
            imageView = itemView.findViewById(R.id.imageViewFaculty);
            imageViewCall.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageViewCall:
                    // The position is NO_POSITION when the row was removed, or the data changed
                    // and layout has not run yet; indexing the list with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Uri number = Uri.parse("tel:" + mList.get(getAdapterPosition()).phone);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    mContext.startActivity(callIntent);
                    break;
            }
        }
    }
}
