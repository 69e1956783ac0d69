/*
 * Chat voice bubble that binds one voice id to a player presenter and shows its duration and play
 * icon. playAudio loads a voice and replaces the presenter when the id changes. The presenter
 * reports back through onStateChanged and onDurationReady, which ignore any id other than the one
 * loaded. The duration sets durationWidth, which onMeasure applies to the inner container, no
 * smaller than a 78dp base and no larger than the screen width. A VoiceSensorUtil built in
 * setContext is switched on and off around playback, and the AudioPlayerMgr callbacks pause or
 * resume the presenter.
 */
package com.zalderia.blueprint.capture.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.blueprint.capture.presenter.IVoicePlayerPresenter;
import com.zalderia.blueprint.capture.presenter.VoicePlayerPresenter;
import com.zalderia.blueprint.capture.util.AudioUtil;
import com.zalderia.blueprint.capture.util.MediaPlayerCenter;
import com.zalderia.blueprint.capture.util.VoiceSensorUtil;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.UIUtil;

import java.io.FileNotFoundException;

public class VoiceMessageView extends LinearLayout
        implements
            IVoicePlayerPresenter.Handler,
            View.OnClickListener
{
    /**
     * Id of the loaded voice; presenter callbacks that carry another id are dropped.
     */
    public long voiceId;
    public Context context;
    public boolean own = false;
    public int baseWidth;
    public int durationWidth;
    /**
     * Shared by all instances and filled from the default display on the first computeWidth call.
     */
    public static int screenWidth;
    
    public TextView durationView;
    public ImageView iconView;
    public ImageView readStatusView;
    public ViewGroup voiceContainer;
    public AudioUtil.AudioPlayerMgr audioPlayerMgr;
    public IVoicePlayerPresenter presenter;
    public VoiceSensorUtil sensorUtil;
    /**
     * When true, each matching state change passes false to the sensor helper's setEnabled.
     */
    public boolean suppressSensor;
    
    /**
     * Throws IllegalStateException when there is no presenter; onClick calls it first, so a click
     * before playAudio fails here.
     */
    public final void ensurePresenter()
    {
        if (presenter == null)
        {
            throw new IllegalStateException(
                    "please set platformIdentifier before calling this");
        }
    }
    
    public int computeWidth(long seconds)
    {
        if (screenWidth == 0)
        {
            WindowManager wm = (WindowManager) ContextUtil.getAppContext().getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        // Durations under 2 seconds count as 0, so short clips get the base width.
        if (seconds < 2)
        {
            seconds = 0;
        }
        // Adds one dp per second to a 78dp base, then caps at the screen width; e.g. 10 s gives
        // 88dp, which is 176 px at density 2.
        long voiceLength = seconds + 78;
        return Math.min(screenWidth, UIUtil.dpToPx(getContext(), voiceLength));
    }
    
    public VoiceMessageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, false);
    }
    
    public void initView()
    {
        this.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View view = inflater.inflate(
                own ? R.layout.bp_voice_message_view_own
                        : R.layout.bp_voice_message_view_other, this, true);
            
        durationView = (TextView) view.findViewById(R.id.bp_duration);
        readStatusView = (ImageView) view.findViewById(R.id.bp_readed);
        iconView = (ImageView) view.findViewById(R.id.bp_image);
        voiceContainer = (ViewGroup) view.findViewById(R.id.bp_voice);
        durationView.setText("0''");
    }
    
    public VoiceMessageView(Context context, AttributeSet attrs, boolean own)
    {
        super(context, attrs);
        this.context = context;
        this.own = own;
        // own is assigned first because initView picks the layout from it.
        initView();
        if (!isInEditMode())
        {
            // Minimum container width, computeWidth(0), which is 78dp.
            baseWidth = this.computeWidth(0);
            audioPlayerMgr = new AudioUtil.AudioPlayerMgr(context,
                    new AudioUtil.IAudioPlayerMgrListener()
                    {
                        @Override
                        public void play()
                        {
                            // Resumes only when the presenter reports paused.
                            playIfReady();
                        }
                        
                        @Override
                        public void stop()
                        {
                            if (!presenter.isPlaying())
                            {
                                return;
                            }
                            // Pauses rather than stops, so playIfReady, which checks isPaused, can
                            // resume it.
                            pausePlayback();
                        }
                    });
            
            suppressSensor = false;
        }
    }
    
    public void setContext(Activity context)
    {
        // Needs an Activity; sensorUtil stays null until this runs, and onStateChanged and
        // onDetachedFromWindow skip it while it is null.
        this.sensorUtil = new VoiceSensorUtil(context, audioPlayerMgr).attachTo(context);
    }
    
    public void pausePlayback()
    {
        if (this.presenter != null)
        {
            this.presenter.pause();
        }
    }
    
    public void stopPlayback()
    {
        if (this.presenter != null)
        {
            this.presenter.stop();
            this.sensorUtil.disableSensor();
        }
    }
    
    public void startPlayback()
    {
        try
        {
            this.presenter.play();
        }
        catch (FileNotFoundException e)
        {
            // A missing file goes to ExceptionHandler and is not rethrown, so the click ends
            // without playback.
            ExceptionHandler.getInstance().handle(e);
        }
    }
    
    public void refreshPlayIcon()
    {
        if (presenter == null)
        {
            return;
        }
        if (presenter.isPlaying())
        {
            // The playing drawable is cast to AnimationDrawable and started, so it has to be an
            // animation.
            iconView.setImageResource(own ? R.drawable.bp_voice_playing_own
                    : R.drawable.bp_voice_playing_other);
            ((AnimationDrawable) iconView.getDrawable()).start();
        }
        else
        {
            // The check guards the cast, since the current drawable may be a static icon.
            if (iconView.getDrawable() instanceof AnimationDrawable)
            {
                ((AnimationDrawable) iconView.getDrawable()).stop();
            }
            iconView.setImageResource(own ? R.drawable.bp_btn_play_own
                    : R.drawable.bp_btn_play_other);
        }
    }
    
    @Override
    public void onStateChanged(long voiceId, MediaPlayerCenter.PlayState playState)
    {
        if (this.voiceId != voiceId)
        {
            return;
        }
        
        if (sensorUtil != null)
        {
            sensorUtil.setEnabled(!suppressSensor);
        }
        if (playState == MediaPlayerCenter.PlayState.Playing)
        {
            if (sensorUtil != null)
            {
                sensorUtil.enableSensor();
            }
        }
        else if (playState == MediaPlayerCenter.PlayState.Completed
                || playState == MediaPlayerCenter.PlayState.Idle)
        {
            if (sensorUtil != null)
            {
                sensorUtil.deferSensorDisable();
            }
        }
        
        // Idle resets the duration text, and Idle and Playing refresh the icon; Completed leaves
        // the icon unchanged.
        if (playState == MediaPlayerCenter.PlayState.Idle)
        {
            resetDuration();
        }
        if (playState == MediaPlayerCenter.PlayState.Idle
                || playState == MediaPlayerCenter.PlayState.Playing)
        {
            refreshPlayIcon();
        }
    }
    
    public void resetDuration()
    {
        durationView.setVisibility(View.VISIBLE);
        // Falls back to 0'' while the presenter has no duration text.
        if (!TextUtils.isEmpty(presenter.getDurationText()))
        {
            durationView.setText(presenter.getDurationText());
        }
        else
        {
            durationView.setText("0''");
        }
        // The relayout lets onMeasure, and in NoticeVoiceView updateWidth, apply the current
        // widths.
        requestLayout();
    }
    
    @Override
    public void onDurationReady(long voiceId)
    {
        if (this.voiceId != voiceId)
        {
            return;
        }
        durationView.setText(presenter.getDurationText());
        // Negative durations are clamped to 0; onMeasure reads durationWidth, hence the relayout.
        durationWidth = this.computeWidth(
                Math.max(presenter.getDuration(), 0));
        this.requestLayout();
        this.postInvalidate();
    }
    
    @Override
    public void onClick(View view)
    {
        ensurePresenter();
        if (this.presenter.isPlaying())
        {
            stopPlayback();
        }
        else
        {
            sensorUtil.toggleAudioPlayback();
            startPlayback();
        }
    }
    
    public final void playIfReady()
    {
        if (this.presenter.isPaused())
        {
            this.startPlayback();
        }
    }
    
    public boolean playAudio(long voiceId, String voiceUrl)
    {
        // A new id releases and drops the old presenter, while the same id keeps it and loads the
        // voice again.
        if (this.voiceId != voiceId)
        {
            if (presenter != null)
            {
                presenter.release();
                presenter = null;
            }
            this.postInvalidate();
        }
        if (this.presenter == null)
        {
            this.presenter = new VoicePlayerPresenter();
        }
        // Callbacks are matched against this id, so it is set before loadVoice can report.
        this.voiceId = voiceId;
        this.presenter.setHandler(this);
        ensurePresenter();
        this.presenter.loadVoice(this.voiceId, voiceUrl);
        resetDuration();
        return true;
    }
    
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (this.presenter != null)
        {
            // The presenter is released but kept, so refreshPlayIcon below still queries it.
            this.presenter.release();
        }
        if (sensorUtil != null)
        {
            this.sensorUtil.disableSensor();
        }
        refreshPlayIcon();
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Set before super.onMeasure so this pass uses the larger of the base width and the
        // duration width.
        voiceContainer.getLayoutParams().width = Math.max(baseWidth,
                durationWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
