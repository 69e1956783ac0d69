/*
 * Drives a hold-to-record voice button: pressing starts an AMR recording shown in a floating
 * dialog. Releasing stops it and either marks the clip as too short or copies it to a new storage
 * file and announces it on the RxBus. The press listener is the entry point, and it reaches the
 * dialog and recorder steps through RecordThread, which posts them to the main-thread handler.
 * While recording, amplitudeTask polls the recorder every 50 ms and feeds a smoothed level into
 * the dance image. The recorder, the dialog views, audioFilePath and the longRecord flag are
 * shared by all these callbacks.
 */
package com.zalderia.blueprint.capture.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.blueprint.capture.view.PressButton;
import com.zalderia.blueprint.capture.view.PressButton.ActiveType;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.storage.GuidController;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.UIUtil;

import java.io.File;

public class RecordVoiceHelper {

  public class RecordThread extends Thread
  {
    @Override
    public void run()
    {
      super.run();
      FileUtil.deleteFile(audioFilePath);
      // The order matters: initRecordDir shows the dialog that createDialog just built, and
      // startRecorder writes to the path that initRecordDir sets.
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          createDialog();
          
          initRecordDir();
          
          startRecorder();
        }
      });
    }
  }
  
  private static final String TAG = "BLUEPRINT";
  
  /**
   * Null whenever nothing is recording; stopRecorder releases and clears it, which makes
   * readAmplitudeRatio return 0.
   */
  public MediaRecorder recorder = null;
  
  public Thread recordThread;
  
  public ImageView danceImage;
  
  public ImageView receiverIcon;
  
  public TextView descView;
  
  public Dialog recordDialog;
  
  public PressButton pressButton;
  
  public String audioFilePath;
  
  /**
   * Running smoothed level, reset to 0 by each startRecorder so a new recording does not begin at
   * the last one's level.
   */
  public double amplitude = 0;
  
  public Handler handler = new Handler(Looper.getMainLooper());
  
  /**
   * True only after a release whose clip lasted at least 1000; cleared when a new recording starts
   * and when the dialog is dismissed.
   */
  public boolean longRecord = false;
  
  public Context context;
  
  public RecordVoiceHelper(Context context)
  {
    this.context = context;
  }
  
  /**
   * Self-rescheduling loop that keeps running until stopRecorder removes its pending post;
   * scheduleAmplitudeUpdate queues the first round.
   */
  public Runnable amplitudeTask = new Runnable() {
    @Override
    public void run() {
        double amp = updateSmoothedAmplitude();
        setDanceLevel(amp);
        
        // 每过50毫秒从新查询更新
        handler.postDelayed(amplitudeTask, 50);
    }
};
  
  public final void resetDanceLevel()
  {
    if(danceImage != null)
      danceImage.getDrawable().setLevel(0);
  }
  
  /** @return 当前录音音量的比例值 */
  public final double readAmplitudeRatio()
  {
    try
    {
      // getMaxAmplitude gives the peak since the previous call, 0 to 32767, so dividing by 1700
      // yields about 0 to 19.3; e.g. a peak of 3400 gives 2.0. Any failure is reported and read as
      // silence.
      return recorder != null ? ((double) recorder.getMaxAmplitude()) / 1700 : 0;
    }
    catch (Exception e)
    {
      ExceptionHandler.getInstance().handle(e);
      return 0;
    }
  }
  
  /** @return 平滑后的音量 */
  public final double updateSmoothedAmplitude() {
    // Exponential smoothing that weights the new reading 0.6 and the old level 0.4; e.g. an old
    // level of 2.0 and a reading of 1.0 give 0.6 + 0.8 = 1.4.
    amplitude = readAmplitudeRatio() * 0.6 + amplitude * 0.4;
    return amplitude;
  }
  
  /**
   * Clears the long-record flag once the dialog closes, which dismissTask does 500 ms after a
   * release.
   */
  public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
  {
    @Override
    public void onDismiss(DialogInterface arg0)
    {
      if(longRecord)
        longRecord = false;
    }
  };
  
  public Runnable dismissTask = new Runnable()
  {
    @Override
    public void run()
    {
      recordDialog.dismiss();
      recordDialog.cancel();
    }
  };
  
  public PressButton.OnPressChangeListener pressListener = new PressButton.OnPressChangeListener()
  {
    @Override
    public void onPressStateChanged(View view, boolean pressedOrUp, ActiveType active)
    {
      // True means the button went down and a recording starts; false means it was released.
      if (pressedOrUp)
        startRecordThread();
      else
      {
        // Any earlier pending dismissal is dropped, so the dialog closes 500 ms after this latest
        // release and the short-clip state stays visible until then.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 500);
        recordThread.interrupt();
        // The recorder is stopped and released before the file is measured and copied.
        stopAndReset();
        // A release in the OUTER state, the one the dialog shows with the cancel icon, discards
        // the clip: nothing is measured or posted.
        if (audioFilePath != null && active != ActiveType.OUTER)
        {
          File tempFile = new File(audioFilePath);
          if (!tempFile.exists())
            return;
          // The duration is rounded up before the 1000 comparison; e.g. 999.2 becomes 1000 and
          // counts as long.
          int len = (int) Math.ceil(AudioUtil.estimateMp3Duration(tempFile));
          // >=1000毫秒才值得去处理一下
          longRecord = len >= 1000;
          if (!longRecord)
            onActiveTypeChanged(ActiveType.SHORT);
          else
          {
            // A fresh GUID names both the storage entry and the .amr file, so each kept clip gets
            // its own copy and the next recording can overwrite the scratch file.
            String name = GuidController.newGuid();
            File f = LantuFileLocationConfig.newInstance().getFile(name, name + ".amr");
            if (f.exists())
              f.delete();
            boolean success = FileUtil.copyFile(tempFile, f);
            // The action is posted only when the copy succeeded; a failed copy drops the clip
            // without notice.
            if (success)
            {
              PickResAction action = PickResAction.createFileAction("audio", f.getAbsolutePath());
              RxBus.getInstance().post(action);
            }
          }
        }
      }
    }
    
    @Override
    public void onActiveTypeChanged(ActiveType active)
    {
      // Until createDialog has run the view fields are still null, so state changes are ignored.
      if (recordDialog == null)
        return;
      
      if (active == ActiveType.ON)
      {
        receiverIcon.setImageResource(R.drawable.bp_message_icon_voice);
        descView.setText(R.string.bp_voice_button_on);
        // Alpha 0 makes the label background fully transparent, clearing the red that OUTER sets.
        descView.setBackgroundColor(Color.argb(0, 0, 255, 0));
        danceImage.setVisibility(View.VISIBLE);
      }
      else if (active == ActiveType.OUTER)
      {
        receiverIcon.setImageResource(R.drawable.bp_message_icon_cancel);
        descView.setText(R.string.bp_voice_button_upslide_outer);
        descView.setBackgroundColor(Color.RED);
        danceImage.setVisibility(View.GONE);
      }
      else if (active == ActiveType.SHORT)
      {
        receiverIcon.setImageResource(R.drawable.bp_voiceshort_bg);
        descView.setText(R.string.bp_voice_button_record_short);
        descView.setBackgroundColor(Color.argb(0, 0, 255, 0));
        danceImage.setVisibility(View.GONE);
      }
      
    }
  };
  
  public final void createDialog()
  {
    // The dialog and its views are built once and reused for every later recording.
    if (recordDialog != null)
      return;
    
    recordDialog = new Dialog(getContext(), R.style.bp_RecordVoiceDialogActivity);
    View layout = LayoutInflater.from(getContext()).inflate(R.layout.bp_audio_record_dailog, null);
    recordDialog.setContentView(layout);
    // Back key and outside touches cannot close it; only code dismisses it.
    recordDialog.setCancelable(false);
    recordDialog.setCanceledOnTouchOutside(false);
    recordDialog.setOnDismissListener(dismissListener);
    descView = (TextView) layout.findViewById(R.id.bp_operateDesp);
    receiverIcon = (ImageView) layout.findViewById(R.id.bp_receiverIcon);
    // Square window 200 dp on each side, converted to pixels for this screen.
    int width = UIUtil.dip2px(getContext(), 200f);
    recordDialog.getWindow().setLayout(width, width);
    recordDialog.getWindow().setBackgroundDrawableResource(R.drawable.bp_message_bg_voice);
    danceImage = (ImageView) layout.findViewById(R.id.bp_ImgDance);
  }
  
  public final Context getContext()
  {
    return context;
  }
  
  public final void initRecordDir()
  {
    // Shown before the folder check, so a missing folder closes it again right away.
    recordDialog.show();
    
    // Null when shared storage is unavailable; audioFilePath then keeps its earlier value.
    File workFolder = getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    
    if(workFolder == null)
    {
      recordDialog.dismiss(); // 关闭对话框显示
      UIUtil.showToast(R.string.bp_no_sd_card);
    }
    else
    {
      // Every recording reuses this single scratch path.
      audioFilePath = workFolder + File.separator + "audio";
    }
  }
  
  public void setPressButton(PressButton pressButton)
  {
    this.pressButton = pressButton;
    this.pressButton.setOnPressChangeListener(pressListener);
  }
  
  public void startRecordThread()
  {
    // Cleared so the flag from a previous long clip does not carry into this recording.
    longRecord = false;
    recordThread = new RecordThread();
    recordThread.run();
  }
  
  public final void startRecorder()
  {
    // A recorder left from an earlier start is stopped and released first, so only one holds the
    // microphone.
    if (recorder != null)
    {
      stopRecorder();
    }
    recorder = new MediaRecorder();
    // MediaRecorder needs this order: source, then output format, then output file and encoder,
    // all before prepare and start.
    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    FileUtil.deleteFile(audioFilePath); // 文件存在则删除
    recorder.setOutputFile(audioFilePath);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    
    amplitude = 0;
    
    try
    {
      recorder.prepare();
      recorder.start();
    }
    catch (Exception e)
    {
      // A failed prepare or start is only logged; the amplitude loop still starts and reads 0 when
      // the recorder cannot report.
      LogUtil.errorTagged(TAG, "start() failed : " + e.toString());
    }
    
    scheduleAmplitudeUpdate();
  }
  
  public final void scheduleAmplitudeUpdate()
  {
    // 每过50毫秒从新查询更新
    handler.postDelayed(amplitudeTask, 50);
  }
  
  public final synchronized void stopRecorder()
  {
    try
    {
      if (recorder != null)
      {
        // stop can throw, for example when almost nothing was recorded; the finally block still
        // releases the recorder either way.
        recorder.stop();
      }
    }
    catch (Exception e)
    {
      LogUtil.errorTagged(TAG, "stop() failed : " + e.toString());
    }
    finally
    {
      if (recorder != null)
      {
        recorder.release();
        recorder = null;
      }
    }
    // Ends the amplitude loop, which would otherwise keep reposting itself every 50 ms.
    handler.removeCallbacks(amplitudeTask);
  }
  
  public final void stopAndReset()
  {
    stopRecorder();
    resetDanceLevel();
  }
  
  /**
   * 音频级别更新
   */
  public final void setDanceLevel(double amp)
  {
    // Truncates the smoothed level to the drawable's integer level; e.g. 1.4 becomes 1.
    int k = (int) amp;
    
    if (danceImage != null)
      danceImage.getDrawable().setLevel(k);
  }
}
