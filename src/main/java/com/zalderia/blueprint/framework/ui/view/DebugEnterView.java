/*
 * View that opens the SDK debug screen after a rapid run of taps. Each touch-down goes to
 * handleTap. It counts taps spaced no more than tapIntervalMillis apart and, on reaching
 * tapThreshold, opens the debug activity with debugUrl.
 */
package com.zalderia.blueprint.framework.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalderia.blueprint.BpSDKInstance;
import com.zalderia.blueprint.util.LogUtil;

public class DebugEnterView extends View {
    public int tapCount;
    public int tapThreshold = 10;
    public long tapIntervalMillis = 1000;
    public long lastTapTime;
    public String debugUrl;
    public DebugEnterView(Context context,AttributeSet attributeSet,int paramInt){
        super(context,attributeSet,paramInt);
    }

    public DebugEnterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    public final void handleTap() {
        long currentTimeMillis = System.currentTimeMillis();
        // A gap of over one second restarts the run at 1. With the defaults, ten touch-downs each
        // within a second of the previous one open the screen and reset the count to 0.
        if (currentTimeMillis - lastTapTime > tapIntervalMillis) {
            tapCount = 1;
        } else {
            tapCount++;
        }
        if (tapCount >= tapThreshold) {
            tapCount = 0;
            openDebugActivity2();
        }
        lastTapTime = currentTimeMillis;
    }

    /**
     * 打开Debug工具界面
     */
    public final void openDebugActivity2() {
        // Nothing opens until debugUrl is set, which setUserUniId does.
        if (TextUtils.isEmpty(debugUrl)){
            return;
        }
        BpSDKInstance.getInstance().openDebugActivity(getContext(), debugUrl);

    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        LogUtil.debugTagged("BLUEPRINT","ev.getAction() == MotionEvent.ACTION_UP="+ (ev.getAction() == MotionEvent.ACTION_UP));
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            handleTap();
        }
        return super.onTouchEvent(ev);
    }
    public void setUserUniId(String uniId){
        this.debugUrl=uniId;
    }
}
