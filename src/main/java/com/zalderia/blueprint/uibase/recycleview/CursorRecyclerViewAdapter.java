/*
 * Adapter that shows one RecyclerView item per row of a cursor it does not own. Subclasses bind
 * each row through the cursor overload after the cursor has been moved to that row.
 */
package com.zalderia.blueprint.uibase.recycleview;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a cursor: one item per row, bound with the cursor moved to that row.
 * The cursor stays owned by the caller.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Cursor cursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // When the cursor cannot reach the position, the holder is left unbound and keeps whatever
        // it showed before.
        if (cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor gives zero items, so the bind method that uses the cursor is never reached
        // for it.
        return cursor == null ? 0 : cursor.getCount();
    }
}
