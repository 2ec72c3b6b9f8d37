/*
 * RecyclerView adapter that shows each Gallery item's path as a thumbnail through ImageUtil, plus
 * a touch listener that turns taps and long presses into ClickListener calls. The touch listener
 * is attached to the RecyclerView separately; it only observes events and never takes them from
 * the list.
 */
package com.normerix.app.user.gallery;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.normerix.app.network.models.Gallery;
import com.normerix.app.user.R;
import com.normerix.app.util.glide.ImageUtil;

import java.util.List;

/**
 * The gallery grid's thumbnails. The list is kept by reference; the caller notifies after changing
 * it.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final Context mContext;
    private final List<Gallery> mList;

    public GalleryAdapter(Context context, List<Gallery> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Recycled holders are rebound here, so the image is loaded again for each bound position.
        ImageUtil.loadFromUrl(mContext, holder.thumbnail, mList.get(position).path, R.drawable.placeholder_img);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView thumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder rather than on each bind.
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Turns taps and long presses on the RecyclerView's rows into ClickListener calls with the
     * row's position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector mGestureDetector;
        private final ClickListener mClickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            mClickListener = clickListener;
            // The detector decides what counts as a tap or a long press; its listener handles long
            // presses directly.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report the tap's up event as handled,
                    // which is how onInterceptTouchEvent detects a tap.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // This is the row under the press point; it is null over empty space, and then
                    // nothing is reported.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mClickListener != null) {
                        // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) for a row
                        // being removed, and that value is passed on unchanged.
                        mClickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
                mClickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Never intercepting leaves scrolling and the row views their events; as a result
            // RecyclerView never calls onTouchEvent below, which is why it is empty.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
