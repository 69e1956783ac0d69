/*
 * Voice bubble for notices whose own layout width follows the voice duration. The base class still
 * sizes the inner container in onMeasure, and updateWidth then sets this view's width between
 * minWidth and maxWidth. maxWidth comes from the first measure pass with an exact width, and
 * clicks on the container are wired in resetDuration, so a voice loaded through playVoice both
 * fills in the duration and makes the bubble clickable.
 */
package com.zalderia.blueprint.capture.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.UIUtil;

public class NoticeVoiceView extends VoiceMessageView
{
    public NoticeVoiceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * Set in initView, which runs from the superclass constructor before this class's field
     * initializers; this field has no initializer, so the value survives construction.
     */
    public int minWidth;
    /**
     * Stays zero until a measure pass sees an EXACTLY width spec, and while it is zero updateWidth
     * falls back to WRAP_CONTENT.
     */
    public int maxWidth;
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Latched once: later exact specs, even of another size, leave it unchanged.
        if (maxWidth == 0)
        {
            if (widthMode == MeasureSpec.EXACTLY)
            {
                maxWidth = widthSize;
            }
        }
        updateWidth();
    }
    
    @Override
    public void refreshPlayIcon()
    {
        if (presenter == null)
        {
            return;
        }
        if (presenter.isPlaying())
        {
            iconView.setImageResource(R.drawable.bp_voice_playing_other2);
            ((AnimationDrawable) iconView.getDrawable()).start();
        }
        else
        {
            // Stop any running animation before the static icon replaces it.
            if (iconView.getDrawable() instanceof AnimationDrawable)
            {
                ((AnimationDrawable) iconView.getDrawable()).stop();
            }
            iconView.setImageResource(R.drawable.bp_btn_play_other);
        }
    }
    
    @Override
    public void initView()
    {
        if (!this.isInEditMode())
        {
            minWidth = UIUtil.dpToPx(ContextUtil.getAppContext(), 100.0F);
        }
        this.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View view = inflater.inflate(R.layout.bp_notice_voice, this, true);
        durationView = (TextView) view.findViewById(R.id.voice_length);
        voiceContainer = (ViewGroup) view.findViewById(R.id.bp_voice_parent);
        iconView = (ImageView) view.findViewById(R.id.bp_voice_wave);
        durationView.setText("0''");
    }
    
    @Override
    public void resetDuration()
    {
        super.resetDuration();
        // Clicks on the container reach onClick only after the first duration reset, which
        // playAudio performs once a voice is loaded.
        voiceContainer.setOnClickListener(this);
    }
    
    /**
     * 根据录音时间确定自身宽度
     */
    public final void updateWidth()
    {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // 最长60s
        if (maxWidth == 0)
        {
            lp.width = LayoutParams.WRAP_CONTENT;
        }
        else if (presenter.getDuration() < 2)
        {
            lp.width = minWidth;
        }
        else if (presenter.getDuration() > 60)
        {
            lp.width = maxWidth;
        }
        else
        {
            // Eases durations from 2 to 60 with a decelerate curve; e.g. 30 gives t = 0.5 and
            // factor 1 - (1 - 0.5)^2 = 0.75, so with minWidth 300 and maxWidth 400 pixels the
            // width is round(300 + 0.75 * 100) = 375.
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            float factor = interpolator.getInterpolation(presenter.getDuration() / 60.0f);
            lp.width = Math.round(minWidth + factor * (maxWidth - minWidth));
        }
        
    }
    
    /**
     * Delegates to playAudio, which loads the voice and resets the duration text, and returns true
     * in every case.
     */
    public boolean playVoice(long voiceId, String voicePath)
    {
        return playAudio(voiceId, voicePath);
    }
    
}
