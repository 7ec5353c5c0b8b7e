/*
 * Base RecyclerView adapter holding one item click listener; subclasses call setUpItemEvent
 * at the end of each bind.
 */
package com.zenmetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Listeners are attached only inside setUpItemEvent, which a subclass calls from onBindViewHolder,
 * so a listener set after rows are bound reaches only rows bound later.
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    protected void setUpItemEvent(final VH holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound, so
                    // it follows moves of the row in the current layout.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so the normal click does not fire as
                    // well.
                    return true;
                }
            });
        }
    }
}
