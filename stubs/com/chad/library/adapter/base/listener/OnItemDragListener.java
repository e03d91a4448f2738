/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.github.CymChad, not served by Maven Central).
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;

/** Told when a row drag starts, moves the row from one data position to another, and ends. */
public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
