/*
 * Shows a list of Books as RecyclerView rows, inflating item_books for each row and filling it
 * with the book's cover and name. The adapter keeps the caller's list by reference, so the owner
 * changes that list and then calls a notify method for the rows to update.
 */
package com.normerix.app.user.sic.stationary;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.network.models.Books;
import com.normerix.app.user.R;
import com.normerix.app.util.glide.ImageUtil;

import java.util.List;

public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Books> mList;

    public BooksAdapter(Context context, List<Books> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_books, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding runs again each time a row is recycled, so the cover and the title are both set
        // on every call. The placeholder drawable is passed to ImageUtil along with the cover URL.
        Books item = mList.get(position);
        ImageUtil.loadFromUrl(mContext, holder.bookImage, item.cover, R.drawable.placeholder);
        holder.bookTitle.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the title and cover views once per inflated row, so binding does not search the
     * view tree again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView bookTitle;
        private final AppCompatImageView bookImage;

        public ViewHolder(View itemView) {
            super(itemView);
            bookTitle = itemView.findViewById(R.id.bookTitle);
            bookImage = itemView.findViewById(R.id.bookImage);
        }
    }
}
