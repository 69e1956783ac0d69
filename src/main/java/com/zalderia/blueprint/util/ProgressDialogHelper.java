/*
 * Shows a waiting dialog for a Context in one of two forms: a ProgressDialog with an indeterminate
 * spinner, or an AlertDialog built from title and message resources. Settings are kept in fields
 * and set through chained setters before showing. show() either hands control to customShowAction
 * or opens the progress dialog and then calls onShowCallback. showAlertDialog picks the
 * AlertDialog only when message is non-empty, and cancelling that dialog runs cancelTask and then
 * cancelListener. dismiss() closes and forgets both dialogs, so the next show builds a new one.
 */
package com.zalderia.blueprint.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.inter.Consumer;

public class ProgressDialogHelper {

    /**
     * Only its emptiness is read here, and it decides whether showAlertDialog builds an
     * AlertDialog.
     */
    public String message;
    public Context context;
    public ProgressDialog dialog;
    /**
     * Holds the AlertDialog that is waiting to show or showing; the posted show checks it to skip
     * a dialog that was replaced or dismissed in the meantime.
     */
    private AlertDialog alertDialog;
    public Consumer<ProgressDialogHelper> customShowAction;
    public DialogInterface.OnCancelListener cancelListener;
    public Cancelable cancelTask;
    /**
     * Bound to the main looper, so the AlertDialog is shown on the UI thread whichever thread
     * calls showAlertDialog.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Consumer<ProgressDialogHelper> onShowCallback;

    public int titleRes = R.string.bp_dialog_title_info;
    public int messageRes = R.string.bp_waiting_ellipsis;
    public int okRes = android.R.string.ok;
    public int cancelRes = android.R.string.cancel;
    public boolean cancelable;
    public boolean canceledOnTouchOutside;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    public void dismiss() {
        // Each dialog is dismissed only if it is showing, and both references are cleared either
        // way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    public final void show() {
        // A custom action replaces the default path entirely, so onShowCallback is not called in
        // that case.
        if (customShowAction != null) {
            customShowAction.accept(this);
        } else {
            showProgressDialog();
            if (onShowCallback != null) {
                onShowCallback.accept(this);
            }
        }
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public ProgressDialogHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ProgressDialogHelper setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ProgressDialogHelper setMessageRes(int messageRes){
        this.messageRes = messageRes;
        return this;
    }

    public ProgressDialogHelper showLoading() {
        // With an empty message, this falls back to show(), and a newly created progress dialog
        // then displays the loading text.
        setMessageRes(R.string.bp_loading);
        return showAlertDialog();
    }

    public ProgressDialogHelper showAlertDialog() {
        if (!TextUtils.isEmpty(message)) {
            // The dialog text comes from titleRes and messageRes; message itself is not displayed.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(titleRes)
                    .setMessage(messageRes)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (cancelTask != null) {
                                cancelTask.cancel();
                            }
                            if (cancelListener != null) {
                                cancelListener.onCancel(dialog);
                            }
                        }
                    }).create();
            alertDialog = dialog;
            // Back and an outside touch cancel the dialog only when it is cancelable.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows only if this is still the current dialog, so a dismiss() or another
                    // showAlertDialog before the post runs leaves it unshown.
                    if (alertDialog == dialog) {
                        dialog.show();
                    }
                }
            });
        } else {
            show();
        }
        return this;
    }

    public final void showProgressDialog() {
        // The progress dialog is built once and reused, so changes to titleRes, messageRes or the
        // cancel flags after creation do not reach it until dismiss() clears it.
        if (dialog == null) {
            dialog = ProgressDialog.show(
                    context,
                    context.getString(titleRes),//[标题]
                    context.getString(messageRes),//[内容]
                    true, //[是否是无刻度进度条]
                    cancelable)//[是否可取消]
            ;
            // Applied after creation because ProgressDialog.show only takes the cancelable flag;
            // ProgressDialog.show already displays a new dialog, and the show() below matters for
            // a reused one.
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
            dialog.setCancelable(cancelable);
        }
        dialog.show();
    }

    /**
     * Button listener that reopens the owner's dialog when clicked; owner must be set before the
     * click.
     */
    public static class ShowAgainListener implements android.content.DialogInterface.OnClickListener {

        public ProgressDialogHelper owner;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            owner.show();
        }
    }
}
