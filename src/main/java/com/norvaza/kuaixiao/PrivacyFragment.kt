/*
 * Shows a consent dialog that back, an outside touch and the decline button cannot dismiss. Only
 * agreeing records consent, starts push and closes the dialog.
 */
package com.norvaza.kuaixiao

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zalderia.blueprint.util.MyPreferences
import com.torrorio.android.umengpush.PushHelper

class PrivacyFragment : DialogFragment() {
    fun agree() {
        // Consent is stored before push starts, so on later launches MainActivity.onCreate starts
        // push itself.
        MyPreferences.setPrivacyAgreed(true)
        val context = requireContext()
        PushHelper.instance.initUmeng(context)
        val activity = requireActivity()
        PushHelper.instance.enableHmsAutoInit(activity)
        dismiss()
    }

    /**
     * Does nothing, so the dialog stays up until the user agrees.
     */
    fun disagree() {}
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_message)
            .setPositiveButton(R.string.privacy_agree) { _: DialogInterface?, _: Int -> agree() }
            .setNegativeButton(R.string.privacy_disagree) { _: DialogInterface?, _: Int -> disagree() }
            .setCancelable(false)
            .setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        // The buttons exist only once the dialog is shown, so their colours and the decline
        // listener are set here.
        dialog.setOnShowListener { _: DialogInterface? ->
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            // AlertDialog dismisses on any button; declining must leave it open
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { disagree() }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorButtonPositive))
        }
        return dialog
    }

    companion object {
        fun show(activity: AppCompatActivity) {
            val TAG = "PrivacyFragment"
            val fragmentManager = activity.supportFragmentManager
            // The tag check stops a second dialog from stacking when one is already attached.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                val fragment = PrivacyFragment()
                fragment.show(fragmentManager, TAG)
            }
        }
    }
}
