/*
 * Shows a dialog that cannot be dismissed and that downloads a new web app version as soon as it
 * appears. setUpdating drives both the view states and the download. Switching it to true starts
 * UpdateWebAppTask, and a failed run switches it back to false, which shows the failure text and
 * the retry button. On success the activity reloads the new version, a toast is shown, and the
 * dialog closes a second later.
 */
package com.norvaza.kuaixiao.driver

import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.norvaza.kuaixiao.MainActivity
import com.norvaza.kuaixiao.R
import com.norvaza.kuaixiao.app.UpdateWebAppTask
import com.norvaza.kuaixiao.net.KXServerNetMaintainer
import com.zalderia.blueprint.util.LantuFileLocationConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UpdateWebAppFragment : DialogFragment() {
    private lateinit var progressView: ProgressBar
    private lateinit var downloadingText: TextView
    private lateinit var failedText: TextView
    private lateinit var redownBtn: Button
    /**
     * Prevents a second download while one is running, because setUpdating ignores calls that do
     * not change this flag.
     */
    private var updating = false
    private fun startDownload(){
        // The coroutine belongs to the fragment's lifecycle scope, so it is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main){
            val success = UpdateWebAppTask(KXServerNetMaintainer.getInstance(), LantuFileLocationConfig.newInstance()).run()
            if (success) {
                (activity as MainActivity).reloadNewVersion()
                Toast.makeText(activity, "下载成功", Toast.LENGTH_LONG).show()
                delay(1000L)
                this@UpdateWebAppFragment.dismiss()
            } else {
                setUpdating(false)
            }
        }
    }
    fun setUpdating(updateState: Boolean){
        if(updating == updateState) return
        updating = updateState
        // The first call, from onViewCreated, moves the flag from false to true, so the download
        // starts as the dialog appears.
        if(updateState) startDownload()
        progressView.visibility = if(updateState) View.VISIBLE  else View.GONE
        downloadingText.visibility = if(updateState) View.VISIBLE else View.GONE
        failedText.visibility = if(updateState) View.GONE else View.VISIBLE
        redownBtn.visibility = if(updateState) View.GONE else View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_web_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.let {
            dialog->
            dialog.setOnKeyListener{
                // Consuming the back key, together with cancelable set to false, keeps the dialog
                // open until the download succeeds.
                _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK
            }
            dialog.setCancelable(false) // 点击外部不消失
            dialog.setCanceledOnTouchOutside(false) // 设置点击外部是否取消
            val displayMetrics = Resources.getSystem().displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            // The dialog is sized from the full screen metrics, so a 1080×2400 screen gives a
            // 648×960 pixel dialog.
            val width = (screenWidth * 0.6).toInt()
            val height = (screenHeight * 0.4).toInt()
            // set screen lp
            dialog.window?.setLayout(width, height)
        }

        progressView = view.findViewById(R.id.progress)
        downloadingText = view.findViewById(R.id.downloading_text)
        failedText = view.findViewById(R.id.down_failed)
        redownBtn = view.findViewById(R.id.re_update)
        redownBtn.setOnClickListener{
            setUpdating(true)
        }
        setUpdating(true)
    }
    companion object{
        fun show3(activity: AppCompatActivity){
            // The tag lookup stops a second call from stacking another dialog while one is already
            // added.
            if(activity.supportFragmentManager.findFragmentByTag("UpdateWebAppFragment") == null){
                UpdateWebAppFragment().show(activity.supportFragmentManager, "UpdateWebAppFragment")
            }
        }
    }
}
