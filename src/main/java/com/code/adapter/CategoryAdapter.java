/*
 * Feeds category names into a RecyclerView, one row_category row per item, and reports taps by
 * adapter position to one optional listener. The list only grows: addItems appends a batch and
 * announces just the inserted range, so rows already shown are not rebound. A listener turns a
 * reported position back into its CategoryItem with getItem.
 */
package com.code.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.code.model.CategoryResponse.CategoryItem;
import com.fun.funny.indian.videostatus.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<CategoryItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * New items go after the current end; with 4 items held and a batch of 3, positions 4 to 6 are
     * announced as inserted, and an empty batch announces nothing.
     */
    public void addItems(List<CategoryItem> data) {
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(items.get(position).name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvName;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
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
