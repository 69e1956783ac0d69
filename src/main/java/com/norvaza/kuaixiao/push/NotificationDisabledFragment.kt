/*
 * Shows a dialog asking the user to turn on notifications; touching outside it does not dismiss
 * it. show4 adds at most one instance per activity by checking the fragment tag. The positive
 * button opens the app's notification settings through NotificationUtil, and the negative button
 * writes a preference flag. Both buttons are recoloured once the dialog is shown.
 */
package com.norvaza.kuaixiao.push

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.norvaza.kuaixiao.R
import com.zalderia.blueprint.util.MyPreferences

/**
 * 提醒用户打开通知，可不开启。
 */
class NotificationDisabledFragment : DialogFragment() {

    companion object {
        fun show4(activity: AppCompatActivity) {
            val tag = "NotificationDisabledFragment"
            // The tag check stops a second dialog from stacking when the prompt is requested
            // repeatedly, for example by several promptIfDisabled calls.
            if (activity.supportFragmentManager.findFragmentByTag(tag) == null) {
                NotificationDisabledFragment().show(activity.supportFragmentManager, tag)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.notification_disabled_fragment_title)
            .setMessage(R.string.notification_disabled_fragment_message)
            .setPositiveButton(R.string.notification_disabled_fragment_agree, ::onAgreeClicked)
            .setNegativeButton(R.string.notification_disabled_fragment_disagree, ::onDisagreeClicked)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        // AlertDialog creates its button views only when the dialog is shown, so the recolouring
        // waits for the show listener.
        dialog.setOnShowListener { onDialogShown(dialog, it) }
        return dialog
    }

    private fun onAgreeClicked(di: DialogInterface, which: Int) {
        openNotificationSettings()
    }

    fun openNotificationSettings() {
        activity?.let { NotificationUtil.openSettings(it) }
    }

    private fun onDisagreeClicked(di: DialogInterface, which: Int) {
        dismissPrompt()
    }

    fun dismissPrompt() {
        // Declining only stores false in preferences; nothing in this class reads that value back.
        MyPreferences.setAlertNotificationClosed(false)
    }

    private fun onDialogShown(dialog: AlertDialog, di: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorButtonPositive))
    }

}
