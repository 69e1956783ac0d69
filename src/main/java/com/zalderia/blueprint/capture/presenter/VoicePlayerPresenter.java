/*
 * Tracks one loaded voice file and mirrors its playback state from the shared VoicePlayer.
 * loadVoice resets the duration and registers a listener that forwards state changes only for the
 * current voiceId. It then computes the duration and checks the file, after which play, pause and
 * stop pass to VoicePlayer when the local state allows. Every change goes through setState, which
 * drops repeats and notifies the Handler, so setHandler has to come before loadVoice for
 * onDurationReady to arrive.
 */
package com.zalderia.blueprint.capture.presenter;

import android.os.Bundle;

import com.zalderia.blueprint.capture.util.AudioUtil;
import com.zalderia.blueprint.capture.util.MediaPlayerCenter;
import com.zalderia.blueprint.capture.util.VoicePlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class VoicePlayerPresenter implements IVoicePlayerPresenter {
    public VoicePlayer.IVoicePlayerListener listener;
    public volatile MediaPlayerCenter.PlayState state = MediaPlayerCenter.PlayState.Unavailable;
    public long voiceId, duration;
    public String filePath, durationText;
    public File file;

    public IVoicePlayerPresenter.Handler handler;

    @Override
    public boolean loadVoice(long voiceId, String filePath) {
        this.voiceId = voiceId;
        this.filePath = filePath;
        this.file = new File(filePath);
        this.durationText = null;
        // Zeroing is required: updateDuration returns early while duration is positive, so the
        // previous voice's length would otherwise remain.
        this.duration = 0;
        if (this.filePath != null) {
            if (listener != null) {
                VoicePlayer.getInstance().removeListener(listener);
            }
            listener = new VoicePlayer.IVoicePlayerListener() {
                @Override
                public void onPlayStateChanged(long pVoiceId, Bundle bundle, MediaPlayerCenter.PlayState pState) {

                    if (VoicePlayerPresenter.this.voiceId == pVoiceId) {
                        setState(pState);
                    }
                }
            };
            // Each call removes the previous listener before registering a new one, so release()
            // removes the only one registered.
            VoicePlayer.getInstance().addListener(listener);
        }
        updateDuration();
        checkFile();
        return true;
    }

    @Override
    public String getDurationText() {
        return durationText;
    }

    @Override
    public void play() throws FileNotFoundException {
        if (file == null) {
            throw new FileNotFoundException("file not found");
        }
        // Unavailable returns without checking the file again, so a file that appears after
        // loading is only noticed by another loadVoice or checkFile call.
        if (getState() == MediaPlayerCenter.PlayState.Unavailable) {
            return;
        }
        // checkFile repeats the existence test, so a file deleted since loading turns the state
        // Unavailable instead of being handed to VoicePlayer.
        if (checkFile()) {
            Bundle bundle = new Bundle();
            VoicePlayer.getInstance().play(voiceId, file, bundle);
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean isPaused() {
        return getState() == MediaPlayerCenter.PlayState.Pause;
    }

    public final void setState(MediaPlayerCenter.PlayState value) {
        // Repeats are dropped before locking, so the Handler hears only real transitions.
        if (state == value) {
            return;
        }
        synchronized (this) {
            this.state = value;
        }
        if (handler != null) {
            handler.onStateChanged(voiceId, state);
        }
    }

    @Override
    public boolean isPlaying() {
        return getState() == MediaPlayerCenter.PlayState.Playing;
    }

    public final boolean checkFile() {
        // A missing file forces Unavailable; an existing one lifts Unavailable to Idle and leaves
        // Playing, Pause or Idle as they are.
        if (file == null || !file.exists()) {
            setState(MediaPlayerCenter.PlayState.Unavailable);
            return false;
        } else if (getState() == MediaPlayerCenter.PlayState.Unavailable) {
            setState(MediaPlayerCenter.PlayState.Idle);
        }
        return true;
    }

    public MediaPlayerCenter.PlayState getState() {
        return state;
    }

    public void updateDuration() {
        // A positive value is kept; a zero result from a missing or empty file is recomputed on
        // each call.
        if (duration > 0) {
            return;
        }
        int duration = computeDurationSeconds(filePath);
        this.duration = duration;
        durationText = formatDuration(duration);
        if (handler != null) {
            handler.onDurationReady(voiceId);
        }
    }

    @Override
    public void pause() {
        if (getState() == MediaPlayerCenter.PlayState.Playing) {
            VoicePlayer.getInstance().pause();
        }
    }

    @Override
    public void release() {
        stop();
        if (listener != null) {
            VoicePlayer.getInstance().removeListener(listener);
            listener = null;
        }
        // state is left as it is, but with file cleared a later play throws FileNotFoundException
        // until loadVoice runs again.
        voiceId = 0;
        duration = 0;
        durationText = null;
        file = null;
    }

    @Override
    public void stop() {
        if (getState() == MediaPlayerCenter.PlayState.Playing) {
            VoicePlayer.getInstance().stop();
        }
    }

    public static int computeDurationSeconds(String audioFilePath) {
        File file = new File(audioFilePath);
        // Example: a 61500 ms estimate becomes 61.5 after dividing by 1000 and is rounded up to 62
        // seconds; a missing file gives 0.
        return (int) Math.ceil((file.exists() ? (int) Math.ceil(AudioUtil.estimateMp3Duration(file)) : 0) / 1000d);
    }

    public static String formatDuration(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;
        String duration;
        if (min > 0) {
            // 62 seconds renders as 1'2'' with no zero padding; under a minute, 45 renders as
            // 45''.
            duration = String.format(Locale.US, "%d'%d''", min, sec);
        } else {
            duration = String.format(Locale.US, "%d''", sec);
        }
        return duration;
    }
}
