/*
 * Shows a simple message dialog with a single OK button and an optional callback for when it
 * closes.
 */
package com.zalderia.blueprint.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalderia.blueprint.util.inter.Action0;

public class DialogUtil {

    /**
     * Shows the message with an OK button; onDismiss (may be null) runs however the dialog goes
     * away.
     */
    public static void showAlert(Context context, String message, final Action0 onDismiss) {
        // The context must be one that can host a window, such as an activity, and the call has to
        // run on the UI thread.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismiss != null) {
                            onDismiss.call();
                        }
                    }
                })
                .show();
    }

    /**
     * Alias kept for callers; behaves exactly like showAlert.
     */
    public static void showMessageDialog(Context context, String message, Action0 onDismiss) {
        showAlert(context, message, onDismiss);
    }
}
