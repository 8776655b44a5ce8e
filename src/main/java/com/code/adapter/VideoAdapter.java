/*
 * Holds the rows of one video list, binding each item's title and loading its thumb through the
 * shared image loader. setData replaces everything and redraws all rows, addItems appends a page
 * and announces only the new range, and clear empties the list. Taps come back as adapter
 * positions through one optional listener, which reads the item with getItem from the list this
 * adapter owns.
 */
package com.code.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.code.model.VideoListResponse.VideoItem;
import com.code.util.AppUtils;
import com.fun.funny.indian.videostatus.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    private final List<VideoItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public VideoAdapter(Context context) {
        this.context = context;
        // The first adapter created initialises the process-wide loader with defaults; later ones
        // reuse that instance.
        this.imageLoader = AppUtils.getImageLoader(context);
    }

    public void setData(List<VideoItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Used for paging: after a first page of 10, a second page of 10 is announced as positions 10
     * to 19, so rows 0 to 9 keep their state.
     */
    public void addItems(List<VideoItem> data) {
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public VideoItem getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        holder.tvTitle.setText(item.title);
        // Called on every bind, so a recycled row's earlier thumb is replaced by this item's.
        imageLoader.displayImage(item.thumb, holder.imgThumb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgThumb;
        final TextView tvTitle;

        ViewHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumb);
            tvTitle = view.findViewById(R.id.tvTitle);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row being removed, or not yet laid out, reports NO_POSITION; such taps are dropped
            // instead of reaching the listener as -1.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
