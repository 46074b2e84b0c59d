/*
 * Generic RecyclerView adapter for data-binding rows. Each row is inflated from layoutId. On bind,
 * the row's item is handed to its binding as variable variableId, and the bindings run at once.
 * The list given to setData is kept as is, not copied, so later edits to it show only after
 * another setData or notify. Row taps report the tapped view and the row's current position.
 */
package com.code.youpos.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list whose rows are data-binding layouts: each row's binding gets its item as the variable
 * variableId. A tap on a row goes to the OnItemClickListener with its position.
 */
public class SimpleCommonRecyclerAdapter<T> extends RecyclerView.Adapter<SimpleCommonRecyclerAdapter.BindingHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final int layoutId;
    private final int variableId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;

    public SimpleCommonRecyclerAdapter(int layoutId, int variableId) {
        this.layoutId = layoutId;
        this.variableId = variableId;
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the rows; null shows none. */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Has no null or range check: it throws while data is null or for a position outside the list.
     */
    public T getItem(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public BindingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        return new BindingHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull final BindingHolder holder, int position) {
        holder.binding.setVariable(variableId, data.get(position));
        // Runs the bindings now instead of on the next frame, so a recycled row holds its new
        // item's content before it is measured and drawn.
        holder.binding.executePendingBindings();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time because rows can move after binding; a row
                // already leaving the adapter reports NO_POSITION and the tap is dropped.
                int current = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && current != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, current);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) clears the rows.
        return data == null ? 0 : data.size();
    }

    public static class BindingHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        BindingHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
