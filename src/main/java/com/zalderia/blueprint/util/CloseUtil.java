/*
 * Keeps older callers' names while delegating all cursor closing to IoUtils.
 */
package com.zalderia.blueprint.util;

import android.database.Cursor;

/**
 * Closes cursors, ignoring null and failures (see IoUtils.closeCursor).
 */
public class CloseUtil {

    /**
     * Identical to close; both forward to the same IoUtils call.
     */
    public static void closeQuietly(Cursor cursor) {
        IoUtils.closeCursor(cursor);
    }

    public static void close(Cursor cursor) {
        IoUtils.closeCursor(cursor);
    }
}
