/*
 * Subclasses implement bindViewHolder, which onBindViewHolder calls with the position,
 * getItemViewType for that position and the item. setItemLayout must come before the first row is
 * created, since every row inflates the id it holds. The list starts empty, so nothing shows until
 * setItems.
 */
package com.calvidor.goe.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each bound into a row inflated from one layout; a tap on a row goes to the
 * click listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private List<T> items = new ArrayList<>();
    private int itemLayout;
    /**
     * Read when a row is tapped, not when it is created, so a listener set later still reaches
     * existing rows; with none set, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(@NonNull View view, int position, int viewType);
    }

    public abstract void bindViewHolder(@NonNull BaseViewHolder holder, int position, int viewType, @NonNull T item);

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The adapter shows this list itself, so a caller's later changes to it show on refresh. */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /** Null for a position outside the list. */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Redraws every row; call it after changing the list returned by getItems in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition can be NO_POSITION, which is -1, while a row is being removed;
            // getItem turns that position into null.
            if (onItemClickListener != null) onItemClickListener.onItemClick(v, holder.getAdapterPosition(), viewType);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindViewHolder(holder, position, getItemViewType(position), items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
