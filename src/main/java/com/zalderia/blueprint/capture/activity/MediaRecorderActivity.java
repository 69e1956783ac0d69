/*
 * Records an MP4 video with the legacy Camera and MediaRecorder APIs on a full-screen preview, and
 * returns the file's Uri to the caller. onCreate reads the duration limit and output path from the
 * intent, asks for camera and audio permission, then wires the controls. The camera is opened from
 * the surface callback or the permission result, and reopened on a camera switch or cancel. The
 * record button alternates startRecording and stopRecording, and a max-duration event ends
 * recording through onRecordingLimitReached. The shared recording and finished flags pick capture
 * or result controls, while previewSizes, sizeLabels and selectedSizeIndex keep spinner, preview
 * and recorder on one resolution.
 */
package com.zalderia.blueprint.capture.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.storage.GuidController;
import com.zalderia.blueprint.util.DialogUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.OsVersionUtils;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.inter.Action0;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaRecorderActivity extends Activity {
    private static String TAG = "MediaRecorderActivity";

    /**
     * Non-null only between startRecording and the stop, limit or failure path, which release it
     * and set it back to null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Absolute path that the recorder writes to and that the done and play buttons turn into a
     * Uri.
     */
    private String outputPath;
    private Handler handler = new Handler();
    private FrameLayout previewLayout;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Set once openCamera starts the preview, so releaseCamera only stops a preview that was
     * actually started.
     */
    private boolean previewStarted = false;
    private ImageView recordButton;
    private Spinner sizeSpinner;
    private ImageView torchButton;
    private RelativeLayout recordLayout;
    private RelativeLayout doneLayout;
    private SeekBar zoomSeekBar;
    private TextView timerText;
    private ImageView switchCameraButton;
    private ImageView doneButton;
    private ImageView cancelButton;
    private ImageView playButton;
    private ImageView snapshotView;
    private ArrayAdapter sizeAdapter;

    /**
     * True from the moment startRecording commits until a stop or limit; it blocks preview-size
     * changes and camera switching and keeps the timer ticking.
     */
    private boolean recording = false;
    /**
     * True while a finished recording is shown: it selects the result controls and stops
     * surfaceCreated from reopening the camera.
     */
    private boolean finished = false;
    /**
     * Uptime base for the timer ticks; it must be a SystemClock.uptimeMillis value because
     * Handler.postAtTime uses that clock.
     */
    private long startTimeMillis;
    /**
     * Limit in seconds from EXTRA_DURATION_LIMIT; 0 means no limit, both for the recorder and for
     * the timer.
     */
    private int maxDurationSeconds = 0;
    /**
     * Holds the same sizes as sizeLabels, index for index, so one spinner position names both a
     * label and the recorder and preview size.
     */
    private List<Point> previewSizes = new ArrayList<>();
    private List<String> sizeLabels = new ArrayList<>();
    private int elapsedSeconds = 0;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * -1 means nothing chosen yet, which makes openCamera pick a default size; switchCamera resets
     * it because the other camera has different sizes.
     */
    private int selectedSizeIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.bp_activity_media_recorder);
        readIntentExtras();

        // When PermissionUtil reports the permissions as already held, the views are wired here;
        // otherwise onRequestPermissionsResult with the same request code 12001 does it.
        if (PermissionUtil.requestPermissions(this, 12001, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the recorder before the camera, since the recorder was handed this camera with
        // setCamera.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        // Defaults to 0, which means no duration limit.
        maxDurationSeconds = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);
        outputPath = intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        // Without a caller-supplied path, a file from LantuFileLocationConfig.getImageFile, named
        // with a fresh GuidController.newGuid() value, is used.
        if (TextUtils.isEmpty(outputPath)) {
            String guid = GuidController.newGuid();
            File imageFile = LantuFileLocationConfig.newInstance().getImageFile(guid);
            outputPath = imageFile.getAbsolutePath();
        }
    }

    private void initViews() {
        previewLayout = (FrameLayout) findViewById(R.id.bp_ly_preview);
        recordLayout = (RelativeLayout) findViewById(R.id.bp_ly_record);
        doneLayout = (RelativeLayout) findViewById(R.id.bp_ly_done);
        surfaceView = (SurfaceView) findViewById(R.id.bp_surfaceView);
        recordButton = (ImageView) findViewById(R.id.bp_record);
        sizeSpinner = (Spinner) findViewById(R.id.bp_spinner);
        torchButton = (ImageView) findViewById(R.id.bp_torch);
        zoomSeekBar = (SeekBar) findViewById(R.id.bp_zoom);
        timerText = (TextView) findViewById(R.id.bp_timer);
        switchCameraButton = (ImageView) findViewById(R.id.bp_switch_camera);
        doneButton = (ImageView) findViewById(R.id.bp_done);
        cancelButton = (ImageView) findViewById(R.id.bp_cancel);
        playButton = (ImageView) findViewById(R.id.bp_play);
        snapshotView = (ImageView) findViewById(R.id.bp_snapshot);

        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean torchOn = toggleTorchMode();
                torchButton.setSelected(torchOn);
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button for one second whichever way it is toggled, so a quick
                // second tap cannot start or stop again straight away.
                startTimerTask();
                if (view.isSelected()) {
                    view.setSelected(false);
                    stopRecording();
                } else {
                    // The button only becomes selected if recording really started, so a failed
                    // start leaves it ready for another try.
                    boolean started = startRecording(selectedSizeIndex);
                    if (started) {
                        view.setSelected(true);
                    }
                }
            }
        });

        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the index before applying it, so a later startRecording or camera reopen
                // uses the same resolution.
                selectedSizeIndex = i;
                applyPreviewSize(i);
                fitPreviewToAspect(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
        sizeAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, sizeLabels);
        sizeSpinner.setAdapter(sizeAdapter);
        // setBackgroundDrawable is the older name of setBackground; passing null removes the
        // spinner's default background.
        sizeSpinner.setBackgroundDrawable(null);

        // From here the camera opens when the surface is created and is released when it is
        // destroyed.
        surfaceView.getHolder().addCallback(new SurfaceViewCallback());
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes such as setProgress(0) in openCamera, so only user
                // drags touch the camera zoom.
                if (!fromUser) {
                    return;
                }
                if (camera == null) {
                    return;
                }
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    // Progress runs from 0 to the camera's getMaxZoom, because openCamera sets
                    // that as the bar's maximum.
                    parameters.setZoom(progress);
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The switch button is shown only on devices with more than one camera.
        if (Camera.getNumberOfCameras() > 1) {
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCamera();
                }
            });
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the recorded file as a file Uri, both as the intent data and as its
                // string form in the "url" extra.
                Uri uri = Uri.fromFile(new File(outputPath));
                intent.putExtra("url", uri.toString());
                intent.setData(uri);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the result view puts the capture controls back and reopens the preview;
                // the existing camera is reused and configured again by openCamera.
                finished = false;
                updateControls();
                if (camera != null) {
                    camera.startPreview();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPlayer();
            }
        });
    }

    private void openVideoPlayer() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(outputPath));
        if (OsVersionUtils.isApi24OrAbove()) {
            uri = FileProviderUtil.getUriForFile(this, new File(uri.getPath()));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIUtil.showToast(R.string.bp_no_play_video_app);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12001) {
            if (PermissionUtil.allGranted(grantResults)) {
                initViews();
                // Opens the camera here as well, since the views and surface callback are only
                // wired now that permission has been granted.
                openCamera(surfaceView.getHolder());
            } else {
                // Without both permissions the screen cannot work, so a dialog is shown and the
                // activity finishes once it is dismissed.
                DialogUtil.showMessageDialog(this, getString(R.string.bp_no_camera_record_permission), new Action0() {
                    @Override
                    public void call() {
                        finish();
                    }
                });
            }
        }
    }

    private void applyPreviewSize(int sizeIndex) {
        // The size cannot be changed while recording, because the recorder was set up with the
        // size chosen at start.
        if ((camera == null) || recording) {
            return;
        }
        Point newSize = previewSizes.get(sizeIndex);
        try {
            // The Camera API needs the preview stopped before a new preview size is set, so the
            // preview is stopped, reconfigured and restarted.
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(newSize.x, newSize.y);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.errorTaggedWithThrowable(TAG, "changePreviewSize:" + newSize.x + "*" + newSize.y, e);
        }
    }

    /**
     * getRealSize needs API 17, hence the target annotation; older versions fall back to getSize,
     * which can leave out system bars.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void fitPreviewToAspect(int sizeIndex) {
        Point displaySize = new Point();
        if (OsVersionUtils.isApi17OrAbove()) {
            getWindowManager().getDefaultDisplay().getRealSize(displaySize);
        } else {
            getWindowManager().getDefaultDisplay().getSize(displaySize);
        }
        // Both sizes are reduced to portrait form (short side, long side), since the display
        // orientation is fixed at 90 degrees.
        int dispW = Math.min(displaySize.x, displaySize.y);
        int dispH = Math.max(displaySize.x, displaySize.y);
        Point previewSize = previewSizes.get(sizeIndex);
        int previewW = Math.min(previewSize.x, previewSize.y);
        int previewH = Math.max(previewSize.x, previewSize.y);
        // Compares aspect ratios by cross-multiplying, avoiding integer division: scale =
        // (dispH/dispW) / (previewH/previewW).
        int wA = dispH * previewW;
        int wB = dispW * previewH;
        double scale = wA / (double) wB;
        ViewGroup.LayoutParams layoutParams = previewLayout.getLayoutParams();

        // Example: display 1080x1920, preview 640x480: wA = 1920*480 = 921600, wB = 1080*640 =
        // 691200, scale about 1.33 > 1, so the height becomes 1080*640/480 = 1440 and the width
        // fills the parent (-1 is MATCH_PARENT).
        if (scale > 1) {
            layoutParams.height = dispW * previewH / previewW;
            layoutParams.width = -1;
        } else if (scale < 1) {
            layoutParams.width = dispH * previewW / previewH;
            layoutParams.height = -1;
        } else {
            layoutParams.width = -1;
            layoutParams.height = -1;
        }

        previewLayout.setLayoutParams(layoutParams);
    }

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Ends the tick chain once recording stops; nothing else removes the posted task.
            if (!recording) {
                return;
            }
            // With a limit of 10 s, ticks continue while elapsedSeconds is at most 10; after 00:10
            // is shown the counter becomes 11 and no further tick is posted.
            if (maxDurationSeconds == 0 || maxDurationSeconds >= elapsedSeconds) {
                showElapsedTime(elapsedSeconds);
                elapsedSeconds++;
                // Each tick is scheduled against the fixed start time, not relative to now, so
                // delays in one tick do not pile up.
                handler.postAtTime(this, startTimeMillis + elapsedSeconds * 1000);
            }
        }
    };

    /**
     * Does not start the timer: it only disables the record button and re-enables it one second
     * later, unless the activity is finishing by then.
     */
    private void startTimerTask() {
        recordButton.setEnabled(false);
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                recordButton.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * The metadata values are stored as the strings MediaMetadataRetriever returns, and may be
     * null if a key is absent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Map<String, Object> extractVideoInfo(String filePath) {
        Map<String, Object> videoInfo = new HashMap<>();

        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            videoInfo.put("duration", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoInfo.put("height", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoInfo.put("width", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoInfo.put("rotation", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // The time is in microseconds, so 0 takes the first frame, which is then shown over
            // the preview as the result snapshot.
            Bitmap snapshot = mmr.getFrameAtTime(0);

            snapshotView.setImageBitmap(snapshot);
            snapshotView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        } finally {
            // The retriever is released in finally on both paths; errors from release are passed
            // to ExceptionHandler rather than thrown.
            try {
                if (mmr != null) {
                    mmr.release();
                }
            } catch (RuntimeException | java.io.IOException e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }


        // The file size and modification time come from the file itself, so they are filled in
        // even if the metadata read failed.
        File videoFile = new File(filePath);
        videoInfo.put("length", videoFile.length());
        videoInfo.put("lastModified", videoFile.lastModified());

        return videoInfo;
    }


    /**
     * Called on the max-duration event, when the recorder has already stopped itself, so it resets
     * and releases it without calling stop.
     */
    private void onRecordingLimitReached() {
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
        }
        extractVideoInfo(outputPath);
        finished = true;
        updateControls();
    }

    private void resetTimer() {
        // Stores an uptime base so postAtTime calls in startRecording and the timer task use the
        // same clock.
        startTimeMillis = SystemClock.uptimeMillis();
        timerText.setText("00:00");
        elapsedSeconds = 0;
    }

    private void showElapsedTime(int seconds) {
        // Minutes and seconds, each padded to two digits: 75 seconds gives "01:15". Minutes are
        // not capped at 59.
        String text = String.format(Locale.US, "%1$02d:%2$02d", seconds / 60, seconds % 60);
        timerText.setText(text);
    }

    /**
     * @param size_idx 分辨率下标
     * @return 已发起录制返回true
     */
    private boolean startRecording(int size_idx) {
        // Checks the path, the size index and the camera before any state changes, so a false
        // return here leaves recording off.
        if (outputPath == null) {
            LogUtil.warnTagged(TAG, "设置文件路径失败");
            return false;
        }
        if (size_idx < 0 || size_idx >= previewSizes.size()) {
            LogUtil.warnTagged(TAG, "无效分辨率");
            return false;
        }
        if (camera == null) {
            LogUtil.warnTagged(TAG, "camera=null");
            return false;
        }
        Point size = previewSizes.get(size_idx);

        // The flag is set before prepare, so the failure path's stopRecording sees recording as
        // true and runs its teardown.
        recording = true;
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
            // it; a failure is only reported.
            camera.unlock();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs sources set before the output format, and the format before
        // encoders, sizes and output file, so this order must be kept.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (maxDurationSeconds > 0) {
            // The limit is given to the recorder in milliseconds; it later reports
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED through the listener below.
            mediaRecorder.setMaxDuration(maxDurationSeconds * 1000);
        }
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(2);
        mediaRecorder.setAudioEncodingBitRate(256 * 1000);
        mediaRecorder.setAudioSamplingRate(48 * 1000);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoFrameRate(30);
        // The bit rate is 4.5 bits per pixel per second: 1280*720*9/2 = 4147200 bps and
        // 640*480*9/2 = 1382400 bps.
        int videoBitRate = size.x * size.y * 9 / 2;
        mediaRecorder.setVideoEncodingBitRate(videoBitRate);
        mediaRecorder.setVideoSize(size.x, size.y);
        mediaRecorder.setOutputFile(outputPath);
        // Marks the file to play rotated 90 degrees for the back camera and 270 for the front, to
        // match the portrait preview.
        mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    // Deselects the button first, so the next tap starts a new recording instead
                    // of calling stopRecording.
                    recordButton.setSelected(false);
                    onRecordingLimitReached();
                }
            }
        });
        // If prepare or start throws, the camera is locked back and stopRecording tears the
        // recorder down, and the method returns false without starting the timer.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            if (camera != null) {
                camera.lock();
            }
            stopRecording();
            return false;
        }
        resetTimer();
        // The first tick is due one second after the start; resetTimer has already shown 00:00.
        handler.postAtTime(timerTask, startTimeMillis + 1000);
        return true;
    }


    /**
     * 结束录制：stop()、reset()、release()，然后显示录制结果
     */
    private void stopRecording() {
        // Returns at once when not recording, so a repeated stop, or a stop after the limit path,
        // does nothing.
        if (!recording) {
            return;
        }
        recording = false;
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            // Reads the finished file and shows its first frame before switching to the result
            // controls.
            extractVideoInfo(outputPath);

            if (camera != null) {
                camera.stopPreview();
            }
            finished = true;
            updateControls();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            // On failure the recorder reference is dropped and finished stays unchanged, so the
            // capture controls remain visible.
            mediaRecorder = null;
        }
    }

    /**
     * @return 后置摄像头=true
     */
    private boolean switchCamera() {
        // Refused while recording, because the recorder holds the current camera.
        if (recording) {
            return false;
        }
        if (Camera.getNumberOfCameras() > 1) {
            if (camera == null) {
                // With no camera open, the back camera is chosen instead of toggling.
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            selectedSizeIndex = -1;
            openCamera(surfaceView.getHolder());
            // Returns true when the back camera is now selected, and false when the switch was
            // refused or only one camera exists.
            return cameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        return false;
    }

    private boolean toggleTorchMode() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // A null list means the camera has no flash, so nothing changes and the torch is reported
        // off.
        if (supportedFlashModes == null) {
            return false;
        }
        String currentFlashMode = parameters.getFlashMode();
        boolean newFlashModeOn = false;
        // Treats both torch and flash-on as lit. If OFF is not supported, the mode stays as it is
        // and true is returned, so the button still shows the light as on.
        if (TextUtils.equals(currentFlashMode, Camera.Parameters.FLASH_MODE_TORCH) || TextUtils.equals(currentFlashMode, Camera.Parameters.FLASH_MODE_ON)) {
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                // 无法关闭?
                newFlashModeOn = true;
            }
        } else {
            // Prefers continuous torch and falls back to flash-on; if neither is supported, the
            // mode is left alone and false is returned.
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                newFlashModeOn = true;
            } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                newFlashModeOn = true;
            }
        }
        camera.setParameters(parameters);
        return newFlashModeOn;
    }

    private void updateControls() {
        if (finished) {
            recordLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
            snapshotView.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
            snapshotView.setVisibility(View.GONE);
            // Returning to capture resets the timer display and reopens or reconfigures the
            // camera, so the preview shows again.
            resetTimer();
            openCamera(surfaceView.getHolder());
        }
    }

    /**
     * getSupportedVideoSizes needs API 11 and isVideoStabilizationSupported needs API 15; the
     * latter is also guarded by the version check below.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void openCamera(SurfaceHolder holder) {
        // Reuses an open camera and only configures it again; if opening fails, the method returns
        // and leaves the camera null.
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
                return;
            }
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        // Uses the listed video sizes and logs them; when there are none, it falls back to preview
        // sizes.
        if (sizes != null && !sizes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("getSupportedVideoSizes:");
            for (Camera.Size size : sizes) {
                sb.append(size.width).append("*").append(size.height).append(";");
            }
            LogUtil.warnTagged(TAG, sb.toString());
        } else {
            sizes = parameters.getSupportedPreviewSizes();
        }
        if (sizes != null) {
            // Rebuilds both parallel lists from scratch, because the other camera can report
            // different sizes.
            previewSizes.clear();
            sizeLabels.clear();
            int count = sizes.size();
            for (int i = 0; i < count; i++) {
                Camera.Size size = sizes.get(i);
                previewSizes.add(new Point(size.width, size.height));
                sizeLabels.add(size.width + "*" + size.height);
            }
            if (count > 1) {
                Point first = previewSizes.get(0);
                Point last = previewSizes.get(previewSizes.size() - 1);
                // If the list runs from small to large (first no bigger than last in both sides),
                // both lists are reversed so the largest size comes first.
                if (first.x <= last.x && first.y <= last.y) {
                    Collections.reverse(previewSizes);
                    Collections.reverse(sizeLabels);
                }
            }
            int size_idx = selectedSizeIndex;
            // With no stored choice, 640x480 is chosen if present, otherwise index 0, which is the
            // largest size after the reversal above.
            if (size_idx < 0) {
                size_idx = 0;
                for (int i = 0; i < count; i++) {
                    Point point = previewSizes.get(i);
                    if (point.x == 640 && point.y == 480) {
                        size_idx = i;
                        break;
                    }
                }
            }
            sizeAdapter.notifyDataSetChanged();
            // Keeps the spinner in step with the chosen size; when its selection listener fires,
            // it stores the index and applies the size again.
            sizeSpinner.setSelection(size_idx);
            Point size = previewSizes.get(size_idx);
            parameters.setPreviewSize(size.x, size.y);
            fitPreviewToAspect(size_idx);
        }
        // The tweaks below each change a setting only when it differs from the wanted one and the
        // camera lists the wanted value as supported.
        if (!TextUtils.equals(parameters.getAntibanding(), Camera.Parameters.ANTIBANDING_AUTO)) {
            List<String> modes = parameters.getSupportedAntibanding();
            if (modes!=null&&modes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
              parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            }
        }
        if (!TextUtils.equals(parameters.getColorEffect(), Camera.Parameters.EFFECT_NONE)) {
            List<String> modes = parameters.getSupportedColorEffects();
            if (modes!=null && modes.contains(Camera.Parameters.EFFECT_NONE)) {
              parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
            }
        }
        if (!TextUtils.equals(parameters.getFlashMode(), Camera.Parameters.FLASH_MODE_OFF)) {
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null &&modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
              parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
        if (!TextUtils.equals(parameters.getFocusMode(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            List<String> modes= parameters.getSupportedFocusModes();
            if (modes!=null &&modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) { 
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
        if (OsVersionUtils.isApi15OrAbove()) {
            if (parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(true);
            }
        }
        // Tells the camera the preview is for recording, which the Camera API uses to make
        // starting MediaRecorder faster.
        parameters.setRecordingHint(true);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        // The zoom bar is hidden when zoom is unsupported and reset to 0 each time the camera is
        // configured.
        if (parameters.isZoomSupported()) {
            zoomSeekBar.setVisibility(View.VISIBLE);
            int maxZoom = parameters.getMaxZoom();
            zoomSeekBar.setMax(maxZoom);
            zoomSeekBar.setProgress(0);
        } else {
            zoomSeekBar.setVisibility(View.INVISIBLE);
        }
        camera.setParameters(parameters);
        // Fixes the preview to portrait whichever camera is used; the recorder's orientation hint
        // is chosen to match this.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        previewStarted = true;
    }

    private void releaseCamera() {
        if (camera != null) {
            if (previewStarted) {
                camera.stopPreview();
                previewStarted = false;
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Ties the camera's lifetime to the preview surface, so the camera is released when the
     * surface goes away and reopened when it comes back.
     */
    private final class SurfaceViewCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.warnTagged(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.warnTagged(TAG, "surfaceCreated:" + finished);
            // While a finished result is shown, the camera is not reopened, so the snapshot and
            // result controls stay in place.
            if (finished) {
                return;
            }
            openCamera(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.warnTagged(TAG, "surfaceDestroyed");
            // Releasing here frees the camera for other apps when the surface is destroyed, for
            // example when the activity leaves the screen.
            releaseCamera();
        }
    }

}
