/*
 * A generic RecyclerView adapter in which every row inflates the same data-binding layout. A click
 * on any row goes to one OnItemClickListener with that row's position at click time.
 * onBindViewHolder only wires the click and binds no item data, so showing data is left to a
 * subclass override. That override reaches the binding through holder.binding and the item through
 * getItem.
 */
package com.fentalio.dqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalio.dqt.callback.OnItemClickListener;

import java.util.List;

/**
 * A list adapter whose rows are data-binding layouts; a row click reaches the OnItemClickListener with its
 * position.
 */
public class BaseBindingRecyclerAdapter<T> extends RecyclerView.Adapter<BaseBindingRecyclerAdapter.BindingViewHolder> {
    protected Context context;
    /**
     * The list is held by reference, not copied; changes the caller makes to it show only after a
     * RecyclerView notify call.
     */
    protected List<T> data;
    private final int layoutId;
    private OnItemClickListener onItemClickListener;

    public BaseBindingRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public static class BindingViewHolder extends RecyclerView.ViewHolder {
        public ViewDataBinding binding;

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        // A fresh listener is set on every bind. It reads getAdapterPosition when clicked rather
        // than the bound position, so it stays right after rows move, but it can pass
        // RecyclerView.NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setOnItemClick can be called before
                // or after rows are bound.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }
}
