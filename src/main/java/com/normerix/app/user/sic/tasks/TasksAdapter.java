/*
 * Lists tasks as rows, each with its text, an icon chosen from the attachment's file extension,
 * and two formatted dates. The task whose id matches idActive is tinted with the retry_button_bg
 * color. Tapping a row or its icon opens UserUtils.showTaskDialog for that task, and tapping the
 * highlighted task clears idActive so the highlight goes away. The owner can move the highlight
 * with setIdActive, which redraws every row. The list is held by reference, so the owner fills it
 * and then notifies.
 */
package com.normerix.app.user.sic.tasks;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.normerix.app.network.models.Tasks;
import com.normerix.app.user.R;
import com.normerix.app.user.utils.UserUtils;
import com.normerix.app.util.Utils;
import com.normerix.app.util.glide.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.ViewHolder> {

    private final Context mContext;
    private final SimpleDateFormat sdf;
    private final SimpleDateFormat formatInto;
    private List<Tasks> mList;

    /**
     * Id of the task to highlight, compared ignoring case; null or empty means no row is
     * highlighted.
     */
    private String idActive;

    public TasksAdapter(Context context, List<Tasks> list, String idActive) {
        this.mContext = context;
        this.mList = list;
        this.idActive = idActive;
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatInto = new SimpleDateFormat("d MMM yyyy hh:mm a");

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tasks, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Tasks item = mList.get(position);
        holder.textView.setText(item.taskDetail);

        // Every branch sets both the tint and the text color, because a recycled row keeps the
        // colors of the task it showed before.
        if (!TextUtils.isEmpty(idActive)) {
            // item.id is dereferenced here, so each task needs a non-null id whenever idActive is
            // set.
            if (item.id.equalsIgnoreCase(idActive)) {
                holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.retry_button_bg));
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.retry_button_bg));
            } else {
                holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
        } else {
            holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
            holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        if (!TextUtils.isEmpty(item.img)) {
            // The extension is whatever follows the last dot. For "notes.PDF" it is "PDF", which
            // matches the pdf icon. With no dot, lastIndexOf gives -1, so the whole string is
            // used: "file" matches nothing and falls through to the URL load.
            String extension = item.img.substring(item.img.lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("pdf")) {
                holder.imageView.setImageResource(R.drawable.pdf_icon);
            } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                holder.imageView.setImageResource(R.drawable.doc_icon);
            } else if (extension.equalsIgnoreCase("txt")) {
                holder.imageView.setImageResource(R.drawable.txt_icon);
            } else if (extension.equalsIgnoreCase("xlsx") ||
                    extension.equalsIgnoreCase("xlsm") ||
                    extension.equalsIgnoreCase("xltx") ||
                    extension.equalsIgnoreCase("xltm")) {
                holder.imageView.setImageResource(R.drawable.excel_icon);
            } else {
                // Any other extension is loaded from the URL as an image, with the assignments
                // icon passed as the placeholder.
                ImageUtil.loadFromUrl(mContext, holder.imageView, item.img, R.drawable.ic_assignments_icn);
            }
        } else {
            // No attachment: item_tasks' own icon, with a recycled row's pending load cancelled.
            Glide.clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_assignments_icn);
        }

        // Utils.parse may return null, and a null is shown as "NA".
        String taskDate = Utils.parse(item.date);
        String creationDate = Utils.parse(item.creationDate);

        // The field named taskDate holds the R.id.creationDate view. So item.date lands in
        // submitDate, and item.creationDate lands in the creation-date view.
        holder.submitDate.setText(taskDate == null ? "NA" : taskDate);
        holder.taskDate.setText(creationDate == null ? "NA" : creationDate);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mList == null ? 0 : mList.size();
    }

    public void setIdActive(String idActive) {
        this.idActive = idActive;
        notifyDataSetChanged();
    }

    /**
     * Inner rather than static, so the click handler can read the adapter's mList and idActive.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AppCompatImageView imageView;
        private final AppCompatTextView textView;
        private final TextView taskDate;
        private final TextView submitDate;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            taskDate = itemView.findViewById(R.id.creationDate);
            submitDate = itemView.findViewById(R.id.submitDate);

            // The row and its icon share one handler, so tapping either opens the same dialog.
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is NO_POSITION while a row is being removed or before a data
            // change has been laid out. Such a tap is ignored rather than indexing the list.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            Tasks item = mList.get(getAdapterPosition());

            if (item == null) {
                return;
            }

            UserUtils.showTaskDialog(mContext, item);

            // Only when a highlight exists: the tapped task loses it if it was the highlighted
            // one, and all rows are redrawn either way. Only this adapter's idActive changes; the
            // fragment keeps its own copy.
            if (!TextUtils.isEmpty(idActive)) {
                if (item.id.equalsIgnoreCase(idActive)) {
                    idActive = "";
                }
                notifyDataSetChanged();
            }
        }
    }
}
