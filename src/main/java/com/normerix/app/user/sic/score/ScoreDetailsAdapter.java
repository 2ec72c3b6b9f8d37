/*
 * Lists an exam's marks, one row per entry of markses, showing the subject name, the maximum marks
 * and the marks secured, with the name found by matching each mark's subject_pk against
 * subjectsList.
 */
package com.normerix.app.user.sic.score;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normerix.app.network.models.Subjects;
import com.normerix.app.user.R;
import com.normerix.app.user.db.ExamScore;

import java.util.List;

public class ScoreDetailsAdapter extends RecyclerView.Adapter<ScoreDetailsAdapter.CustomViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Both lists are held by reference, not copied, so changes the caller makes show up on the
     * next bind.
     */
    private List<ExamScore.Marks> markses;
    private List<Subjects> subjectsList;

    public ScoreDetailsAdapter(Context context, List<ExamScore.Marks> markses, List<Subjects> subjectsList) {
        this.context = context;
        this.markses = markses;
        this.subjectsList = subjectsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inner_score_view, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        ExamScore.Marks marks = markses.get(position);
        // A Subjects carrying only the mark's pk is the search key, and indexOf returns the first
        // subject equal to it under Subjects.equals. Every mark's subject_pk needs a match in
        // subjectsList, because a miss makes indexOf return -1 and get then throws.
        Subjects key = new Subjects();
        key.pk = marks.subject_pk;
        holder.subjectName.setText(subjectsList.get(subjectsList.indexOf(key)).className);
        holder.marksOutOf.setText(marks.outOfMarks);
        holder.marksSecured.setText(marks.totalMarks);
    }

    @Override
    public int getItemCount() {
        return markses.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private final TextView subjectName;
        private final TextView marksOutOf;
        private final TextView marksSecured;

        public CustomViewHolder(View itemView) {
            super(itemView);
            subjectName = itemView.findViewById(R.id.subjectName);
            marksOutOf = itemView.findViewById(R.id.marksOutOf);
            marksSecured = itemView.findViewById(R.id.marksSecured);
        }
    }
}
