/*
 * Lets callers construct the androidx RecyclerView divider under this package's name, without
 * adding anything.
 */
package com.zalderia.blueprint.uibase.recycleview;

import android.content.Context;

/**
 * Divider line between the rows of a RecyclerView; orientation 1 is vertical, 0 horizontal.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    /**
     * orientation is passed straight to the androidx decoration, which accepts only its own
     * horizontal and vertical constants.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
