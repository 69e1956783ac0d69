/*
 * Contract for playing one voice recording: load it by id and path, read its duration, control
 * play, pause and stop, and get duration and state callbacks through a Handler.
 */
package com.zalderia.blueprint.capture.presenter;

import com.zalderia.blueprint.capture.util.MediaPlayerCenter;

import java.io.FileNotFoundException;

public interface IVoicePlayerPresenter {
    boolean loadVoice(long voiceId, String filePath);

    String getDurationText();

    void play() throws FileNotFoundException;

    long getDuration();

    void setHandler(Handler handler);

    boolean isPaused();

    boolean isPlaying();

    void stop();

    void pause();

    void release();

    public interface Handler {

        void onDurationReady(long voiceId);

        void onStateChanged(long voiceId, MediaPlayerCenter.PlayState state);
    }
}
