/*
 * Button that reports a hold gesture to a single listener. The touch listener marks the finger as
 * on the button, or outside it once it leaves a 50dp margin, and sends press start and release
 * through updatePressed. updatePressed ignores repeated values and, when timeOut is positive,
 * schedules TimeoutTask to force a release after that many milliseconds.
 */
package com.zalderia.blueprint.capture.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.UIUtil;

public class PressButton extends Button
{
    /**
     * The touch listener only assigns ON and OUTER, and NONE is the starting value.
     */
    public enum ActiveType
    {
        OUTER, ON, SHORT, NONE;
    }
    
    public interface OnPressChangeListener
    {
        public void onPressStateChanged(View view, boolean isPressed,
                ActiveType activeType);
        
        public void onActiveTypeChanged(ActiveType activeType);
    }
    
    public OnPressChangeListener pressChangeListener;
    
    /**
     * Last reported state; updatePressed compares against it so each change is reported once.
     */
    public boolean pressed = false;
    
    public int timeOut;
    /**
     * The timeout runs on the UI thread through the view's handler; a release cancels it.
     */
    public final TimeoutTask timeoutTask = new TimeoutTask();
    
    public ActiveType activeType = ActiveType.NONE;
    public long downTime = 0;
    public long pressEndTime = 0;
    
    public class TimeoutTask implements Runnable
    {
        private TimeoutTask()
        {
        }
        
        @Override
        public void run()
        {
            // Reports release with the activeType held when the delay ends; a later ACTION_UP then
            // finds pressed already false and reports nothing.
            updatePressed(false, activeType);
        }
    }
    
    public PressButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initTouchListener();
    }
    
    public PressButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initTouchListener();
    }
    
    public final void initTouchListener()
    {
        this.setOnTouchListener(touchListener);
    }
    
    public OnTouchListener touchListener = new OnTouchListener()
    {
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    activeType = ActiveType.ON;
                    downTime = System.currentTimeMillis();
                    if (pressChangeListener != null)
                    {
                        pressChangeListener.onActiveTypeChanged(activeType);
                    }
                    updatePressed(true, activeType);
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    // finger still counts as on the button within this margin
                    int offset = UIUtil.dpToPx(ContextUtil.getAppContext(), 50.0F);
                    // Uses the view's own coordinates, as getX and getY do, widened by 50dp on
                    // each side; e.g. a 200x100 px view at density 2 gives x from -100 to 300 and
                    // y from -100 to 200.
                    Rect r = new Rect(-offset, -offset, v.getWidth() + offset,
                            v.getHeight() + offset);
                    if (r.contains((int) event.getX(), (int) event.getY()))
                    {
                        activeType = ActiveType.ON;
                    }
                    else
                    {
                        
                        activeType = ActiveType.OUTER;
                    }
                    if (pressChangeListener != null)
                    {
                        pressChangeListener.onActiveTypeChanged(activeType);
                    }
                    break;
                
                case MotionEvent.ACTION_UP:
                    // Release keeps the last activeType, so a lift outside the margin reports
                    // OUTER.
                    updatePressed(false, activeType);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture is reported as OUTER.
                    activeType = ActiveType.OUTER;
                    updatePressed(false, activeType);
                    break;
            }
            // Returning false leaves the event to the Button, so its own pressed drawable and
            // click handling still run.
            return false;
        }
    };
    
    public final void updatePressed(boolean isPressed, ActiveType activeType)
    {
        if (this.pressed == isPressed)
        {
            return;
        }
        this.pressed = isPressed;
        // A timeout is scheduled only on press and only when timeOut is positive; a release
        // cancels it.
        removeCallbacks(timeoutTask);
        if (timeOut > 0 && this.pressed)
        {
            postDelayed(timeoutTask, timeOut);
        }
        if (pressChangeListener == null)
        {
            return;
        }
        pressChangeListener.onPressStateChanged(this, pressed, activeType);
    }
    
    public int getTimeOut()
    {
        return timeOut;
    }
    
    public void setOnPressChangeListener(
            OnPressChangeListener pressChangeListener)
    {
        this.pressChangeListener = pressChangeListener;
    }
    
    public void setTimeOut(int timeOut)
    {
        // In milliseconds, as postDelayed uses them; a timeout already posted keeps its old delay,
        // so a new value applies from the next press.
        this.timeOut = timeOut;
    }
}
