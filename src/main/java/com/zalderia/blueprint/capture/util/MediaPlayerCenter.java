/*
 * Owns one MediaPlayer tied to the thread that built it; pause, play, stop and setListener throw
 * unless called on that thread's Looper. play releases any current player, builds and prepares a
 * new one synchronously, then starts it in a ThreadUtil task. State is held in a field and every
 * change, including completion, is pushed to the single listener.
 */
package com.zalderia.blueprint.capture.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.ThreadUtil;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * Description: Audio player center
 */
public class MediaPlayerCenter {

    public Looper looper;

    public MediaPlayer mediaPlayer;

    public PlayState state = PlayState.Unavailable;

    public OnMediaPlayerListener listener;

    public MediaPlayerCenter() {
        // Ensure in same thread.
        looper = Looper.myLooper();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    public final void checkThread() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Please invoke this method in thread which you create");
        }
    }

    /**
     * 暂停播放。只有当前正在播放，此方法才会生效。
     */
    public void pause() {
        checkThread();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(PlayState.Pause);
        }
    }

    /**
     * 播放Mp3语音
     *
     * @param file Voice file
     * @return false if file is null, otherwise true
     */
    public boolean play(File file) {
        checkThread();
        if (file == null) {
            setState(PlayState.Unavailable);
            return false;
        }

        // The previous player is detached from the completion listener and released under the
        // lock, so a pending start task cannot reach it.
        if (mediaPlayer != null) {
            synchronized (this) {
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();

        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            final MediaPlayer player = mediaPlayer;
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MediaPlayerCenter.this) {
                        // Identity check under the same lock: if play ran again meanwhile, this
                        // task sees a different mediaPlayer and skips starting the old one.
                        if (player == mediaPlayer) {
                            player.start();
                        }
                    }
                }
            });
            // State becomes Playing as soon as the start task is queued, before start() actually
            // runs.
            setState(PlayState.Playing);
        } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
            setState(PlayState.Unavailable);
        }
        // true is returned for any non-null file, even when prepare failed and the state is
        // Unavailable.
        return true;
    }

    /**
     * 查询当前媒体播放器的状态。此方法通常不需调用。
     *
     * @return 详细见 {@link PlayState}
     */
    public PlayState getState() {
        return state;
    }

    /**
     * 设置监听器
     *
     * @param listener 详细见 {@link OnMediaPlayerListener}
     */
    public void setListener(OnMediaPlayerListener listener) {
        checkThread();
        this.listener = listener;
    }

    /**
     * 停止播放。只有当前正在播放，此方法才会生效。
     */
    public void stop() {
        checkThread();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            setState(PlayState.Idle);
        }
    }

    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion reports Completed and then Idle, so the listener sees both.
            setState(PlayState.Completed);
            setState(PlayState.Idle);
        }
    };

    public final void setState(PlayState playState) {
        state = playState;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public static interface OnMediaPlayerListener {
        /**
         * 播放状态改变时的回调接口，方法会在MediaPlayer所在线程被调用，因此接口尽量不做耗时的处理
         *
         * @param state
         */
        void onStateChanged(PlayState state);
    }

    /**
     * 媒体播放的状态
     */
    public static enum PlayState {
        Unavailable,
        Idle,
        Pause,
        /**
         * 正在播放
         */
        Playing,
        /**
         * 播放完成
         */
        Completed
    }
}
