/*
 * Estimates a voice file's length from its size and a byte walk, and switches audio output between
 * earpiece and loudspeaker. estimateMp3Duration skips the first 6 bytes, then hops through the
 * file reading one byte per frame to count frames. AudioPlayerMgr wraps the system AudioManager;
 * switchToReceiver and switchToSpeaker stop the listener, change the mode and speakerphone flag,
 * then start it again.
 */
package com.zalderia.blueprint.capture.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;

import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.OsVersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * <p>
 * Description: Audio utility
 */
public class AudioUtil {
    /**
     * Estimate audio duration
     *
     * @param file Voice file
     * @return Estimated duration in milliseconds, 0 if the file is empty or cannot be read
     */
    public static long estimateMp3Duration(File file) {
        long fileSize = file.length();
        if (fileSize == 0) {
            return 0;
        }

        int frameCount = 0;
        int[] bitRateTable = new int[]{12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file), 128 * 1024);
            // Skip start byte
            int discardSize = 6;
            long duration;
            byte[] data = new byte[128 * 1024];
            int read = 0;
            int readSum = 0;
            // Position carries over between chunks
            int i = discardSize;
            // Each 128 KiB chunk is read in turn; i is an absolute file offset, so subtracting the
            // bytes before this chunk (readSum - read) gives its index in data, and a hop past the
            // chunk end resumes in the next chunk.
            while ((read = in.read(data)) != -1) {
                readSum += read;
                for (; i < readSum; ) {
                    // Bits 3 to 6 of the byte pick one of 16 table entries; masking with 0xF keeps
                    // the index in 0..15 even for negative bytes, and the hop is that entry plus
                    // one, so index 0 advances 13 bytes and indices 9 to 15 advance 1.
                    int bitRateIndex = (data[i - (readSum - read)] >> 3) & 0xF;
                    int size = bitRateTable[bitRateIndex] + 1;
                    i += size;
                    frameCount++;
                }
            }
            // Result is the size term (bytes after the skipped 6, divided by 650) plus 20 per
            // counted frame.
            duration = (fileSize - discardSize) / 650 + (frameCount * 20);
            return duration;
        } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
            return 0;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ExceptionHandler.getInstance().handleException(e);
            }
        }
    }

    /**
     * 音频播放管理器
     */
    public static class AudioPlayerMgr {
        public AudioManager audioManager;

        public IAudioPlayerMgrListener listener;

        public AudioPlayerMgr(Context context) {
            this(context, null);
        }

        /**
         * If getSystemService throws, the error is reported and audioManager stays null.
         */
        public AudioPlayerMgr(Context context, IAudioPlayerMgrListener listener) {
            try {
                audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
            } catch (Exception e) {
                ExceptionHandler.getInstance().handleException(e);
            }
            this.listener = listener;
        }

        public void disableSpeakerphone() {
            audioManager.setSpeakerphoneOn(false);
        }

        public boolean isBluetoothConnected() {
            try {
                // Any exception, such as no adapter on the device, is reported and yields false.
                return BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
            } catch (Exception e) {
                ExceptionHandler.getInstance().handleException(e);
            }
            return false;
        }

        public boolean isWiredHeadsetConnected() {
            return audioManager.isWiredHeadsetOn();
        }

        /**
         * The listener is stopped before the mode changes and started after, so playback resumes
         * on the new route.
         */
        public void switchToReceiver() {
            if (null != listener) {
                listener.stop();
            }

            applyReceiverMode();

            if (null != listener) {
                listener.play();
            }
        }

        public void applyReceiverMode() {
            // Communication mode where supported, in-call mode otherwise; speakerphone is off in
            // both.
            if (OsVersionUtils.supportsCommunicationMode()) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }

            audioManager.setSpeakerphoneOn(false);
        }

        public void switchToSpeaker() {
            if (null != listener) {
                listener.stop();
            }

            applySpeakerMode();

            if (null != listener) {
                listener.play();
            }
        }

        public void applySpeakerMode() {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }


    public interface IAudioPlayerMgrListener {

        void stop();

        void play();

    }
}
