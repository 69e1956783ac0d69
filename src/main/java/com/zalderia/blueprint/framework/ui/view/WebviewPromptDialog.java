/*
 * Answers a WebView JavaScript prompt by showing the message with an edit field prefilled with
 * initialText. OK confirms jsPromptResult with the typed text, and Cancel cancels it. The handled
 * flag records that a button has already resolved the result, so onDismiss cancels it only when
 * the dialog closes some other way. The fields must be set before the dialog is created, because
 * onCreateDialog reads them.
 */
package com.zalderia.blueprint.framework.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.UIUtil;

public class WebviewPromptDialog extends DialogFragment {
  public String message;
  public String initialText;
  public JsPromptResult jsPromptResult;
  public boolean handled = false;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final LinearLayout layout = new LinearLayout(getActivity());
    final EditText editText = new EditText(getActivity());
    layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // 10 dp converted to pixels for the current screen density, used as padding on the sides and
    // bottom but not the top.
    int padding = UIUtil.dp2px(getActivity(), 10.0F);
    layout.setPadding(padding, 0, padding, padding);
    editText.setText(initialText);

    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.bp_dialog_title_info)
        .setMessage(message)
        .setPositiveButton(R.string.bp_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (jsPromptResult != null) {
              jsPromptResult.confirm(editText.getText().toString());
            }
            // Set here so that the onDismiss that follows does not cancel a result that has
            // already been confirmed.
            handled = true;
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.bp_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (jsPromptResult != null) {
              jsPromptResult.cancel();
            }
            handled = true;
            dialog.dismiss();
          }
        })
        .setView(layout)
        .setCancelable(false)
        .create();
    alertDialog.setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);
    return alertDialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Covers dismissals that bypass both buttons, so the prompt result is not left unanswered.
    if (!handled && jsPromptResult != null) {
      jsPromptResult.cancel();
    }
  }
}
