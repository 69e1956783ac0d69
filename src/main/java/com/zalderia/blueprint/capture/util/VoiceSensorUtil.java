/*
 * Couples the proximity sensor with audio routing during playback. A near reading calls
 * switchToReceiver and covers the activity with a black view that swallows touches; a far reading
 * calls switchToSpeaker and removes the cover. Both reactions are skipped while a wired or
 * Bluetooth headset is in use, which is tracked through a headset-plug broadcast receiver and the
 * Bluetooth headset profile. The enabled flag decides whether routing changes and profile tracking
 * happen. attachTo must run before any call that shows or hides the black view.
 */
package com.zalderia.blueprint.capture.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalderia.blueprint.capture.util.AudioUtil.AudioPlayerMgr;
import com.zalderia.blueprint.capture.util.sensor.IEnable;
import com.zalderia.blueprint.capture.util.sensor.IProximityScreen;
import com.zalderia.blueprint.capture.util.sensor.ProximityScreen;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.OsVersionUtils;
import com.zalderia.blueprint.util.PermissionUtil;

/**
 * 控制距离
 * 
 */
public class VoiceSensorUtil implements IProximityScreen, IEnable {

  /**
   * Static, filled by the first instance and reused by later ones.
   */
  public static AudioManager audioManager;
  public static BluetoothAdapter bluetoothAdapter;
  public BluetoothProfile.ServiceListener profileListener;
  public BluetoothHeadset headset;

  /**
   * Gates routing changes and Bluetooth profile tracking; the sensor itself still runs when this
   * is false.
   */
  public boolean enabled;
  /**
   * Set when a disable is requested while the black view is showing; the next far reading then
   * hides the view and disables the sensor.
   */
  public boolean pendingHide = false;
  /**
   * Bluetooth headset state, refreshed by enableSensor and when the profile proxy connects.
   */
  public boolean headsetConnected = false;

  public ProximityScreen proximityScreen;
  public View blackScreenView;
  public WindowManager.LayoutParams layoutParams;
  public HeadsetReceiver headsetReceiver;
  /**
   * Audio mode captured by onStart and restored by onStop.
   */
  public int savedAudioMode;
  
  public AudioPlayerMgr playerMgr;

  public Context context;

  public VoiceSensorUtil(Context ctx, AudioPlayerMgr playerManager) {
    this.context = ctx;
    // When no manager is given, a new one is built from the same context.
    this.playerMgr  = playerManager == null ? new AudioPlayerMgr(ctx) : playerManager;
    if (audioManager == null)
      audioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    if (bluetoothAdapter == null)
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    proximityScreen = new ProximityScreen(ctx, this);
  }

  /**
   * 是否使用距离感应
   */
  public void setEnabled(boolean enable) {
    enabled = enable;
    // Disabling also stops the sensor and drops the Bluetooth proxy; enabling only sets the flag,
    // so enableSensor must still be called.
    if (!enabled) {
      proximityScreen.stop();
      unregisterBluetoothProfile();
    }
  }

  /**
   * 开启距离感应
   */
  public void enableSensor() {
    // Bluetooth state is read first so the first sensor reading already sees a connected headset.
    updateBluetoothState();
    proximityScreen.start();
    registerHeadsetReceiver();
    if (enabled && OsVersionUtils.isHoneycombOrLater()) {
      try {
        registerBluetoothProfile();
      } catch (Exception e) {
        ExceptionHandler.getInstance().handle(e);
      }
    }
  }

  /**
   * 关闭距离感应
   */
  public void disableSensor() {
    pendingHide = false;
    proximityScreen.stop();
    unregisterHeadsetReceiver();
    if (enabled && OsVersionUtils.isHoneycombOrLater()) {
      unregisterBluetoothProfile();
    }
  }

  /**
   * 关闭距离感应，若黑屏可见，则延后处理
   */
  public void deferSensorDisable() {
    // disableSensor does not hide the view, so while the screen is covered the disable waits for
    // the next far reading.
    if (blackScreenView.getVisibility() == View.VISIBLE) {
      pendingHide = true;
    } else {
      disableSensor();
    }
  }

  /**
   * 保存当前的音频模式
   */
  @Override
  public void onStart() {
    savedAudioMode = audioManager.getMode();
  }

  /**
   * 恢复音频模式并隐藏黑屏
   */
  @Override
  public void onStop() {
    audioManager.setMode(savedAudioMode);
    hideBlackScreen();
  }
  
  /** 配合功放 */
  public void toggleAudioPlayback()
  {
    // With sensing off the speakerphone is always turned off; with it on, the speakerphone is off
    // only while a wired or Bluetooth headset is connected, and speaker mode applies otherwise.
    if(!enabled)
    {
      playerMgr.disableSpeakerphone();
      return;
    }
    if (playerMgr.isWiredHeadsetConnected() || playerMgr.isBluetoothConnected()) 
    {
      playerMgr.disableSpeakerphone();
    } 
    else
    {
      playerMgr.applySpeakerMode();
    }
  }

  /**
   * 将一个黑屏View依附在当前的activity布局中
   */
  public VoiceSensorUtil attachTo(Activity activity) {
    // An existing view with this id is reused as it is; only a newly created one gets the black
    // style and starts hidden.
    blackScreenView = activity.findViewById(R.id.bp_com_black_screen);
    if (blackScreenView == null) {
      blackScreenView = new View(activity);
      blackScreenView.setId(R.id.bp_com_black_screen);
      blackScreenView.setBackgroundColor(Color.BLACK);
      blackScreenView.setClickable(true);
      // Consuming every touch keeps taps from reaching the activity underneath while the view is
      // shown.
      blackScreenView.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent arg1) {
          return true;
        }
      });
      // -1 is MATCH_PARENT in both directions, so the view covers the whole content area.
      layoutParams = new WindowManager.LayoutParams(-1, -1);
      activity.addContentView(blackScreenView, layoutParams);
      hideBlackScreen();
    }
    return this;
  }

  public boolean isHeadsetInUse() {
    // A wired headset or a Bluetooth headset either one makes the sensor readings be ignored.
    return audioManager.isWiredHeadsetOn() || headsetConnected;
  }

  @Override
  public void onFar() {
    if (isHeadsetInUse()) {
      return;
    }
    if (enabled) {
      playerMgr.switchToSpeaker();
    }
    hideBlackScreen();
    // Completes a disable that deferSensorDisable postponed, now that the screen is uncovered.
    if (pendingHide) {
      disableSensor();
    }
  }

  @Override
  public void onNear() {
    if (isHeadsetInUse()) {
      return;
    }

    if (enabled) {
      playerMgr.switchToReceiver();
    }
    showBlackScreen();
  }

  public void updateBluetoothState() {
    try {
      // Missing Bluetooth permission is treated as not connected.
      headsetConnected = bluetoothAdapter != null
          && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    } catch (SecurityException e) {
      headsetConnected = false;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final void registerBluetoothProfile() {
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      return;
    }
    // The listener is created once and kept, so repeated registration reuses it.
    if (profileListener == null) {
      profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
          if (profile == BluetoothProfile.HEADSET) {
            // getProfileProxy answers asynchronously; the headset proxy and the connection flag
            // are updated only here.
            headset = (BluetoothHeadset) proxy;
            headsetConnected = isBluetoothHeadsetConnected();
          }
        }

        @Override
        public void onServiceDisconnected(int profile) {
          if (profile == BluetoothProfile.HEADSET) {
            headset = null;
          }
        }
      };
    }
    if (bluetoothAdapter != null) bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final void unregisterBluetoothProfile() {
    try {
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
        return;
      }
      // Closes the proxy stored by onServiceConnected; skipped while Bluetooth is off.
      bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
    } catch (Exception e) {
      ExceptionHandler.getInstance().handle(e);
    }
  }

  public boolean isBluetoothHeadsetConnected() {
    if (OsVersionUtils.isHoneycombOrLater()) {
      // True as soon as any connected device reports STATE_CONNECTED.
      if (headset != null && headset.getConnectedDevices().size() > 0) {
        for (BluetoothDevice device : headset.getConnectedDevices()) {
          if (headset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public void showBlackScreen()
  {
    blackScreenView.setVisibility(View.VISIBLE);
  }

  public void hideBlackScreen()
  {
    blackScreenView.setVisibility(View.GONE);
  }

  public final void registerHeadsetReceiver() {
    if (headsetReceiver == null) {
      headsetReceiver = new HeadsetReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
      // The third argument requires the broadcaster to hold that permission; the receiver is
      // registered at most once until unregisterHeadsetReceiver clears it.
      context.registerReceiver(headsetReceiver, intentFilter, PermissionUtil.getDefaultTag(), null);
    }
  }

  public final void unregisterHeadsetReceiver() {
    if (headsetReceiver != null) {
      context.unregisterReceiver(headsetReceiver);
      headsetReceiver = null;
    }
  }

  public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }

      String action = intent.getAction();
      switch (action) {
        case Intent.ACTION_HEADSET_PLUG:
          // The "state" extra is 1 after plugging in and 0 after unplugging; a missing extra reads
          // as 0.
          int state = intent.getIntExtra("state", 0);
          if (state == 1)// 插入耳机
          {
            // With a headset plugged in the cover is not needed, so it is removed at once.
            hideBlackScreen();
            if (enabled) {
              playerMgr.switchToReceiver();
            }
          } else if (state == 0)// 拔出耳机
          {
            if (enabled) {
              playerMgr.switchToSpeaker();
            }
          }
          break;
      }
    }
  }

}
