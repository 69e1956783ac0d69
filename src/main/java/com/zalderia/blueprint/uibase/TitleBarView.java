/*
 * A title bar built from an inflated layout that holds a title, a left text and image, and a right
 * text and image. Its setters fill these views and switch which side views are visible. After
 * inflation the right side is hidden, the left side shows both views, and a tap on the left area
 * finishes the hosting Activity. Setting right text or a right image switches the right side to
 * show only that view. Background calls go to the inner top view rather than the frame. When the
 * context's class is named AppActivity, a rapid-click gesture on the title opens a debug screen.
 */
package com.zalderia.blueprint.uibase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.ExceptionHandler;

public class TitleBarView extends FrameLayout {

    public TextView titleText;
    public View topView;

    public ImageView leftImage;
    public TextView leftText;

    public ImageView rightImage;
    public TextView rightText;

    public TitleBarView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initViews();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot true adds the inflated views as children of this frame, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.bp_titlebar_view, this, true);

        // 顶层
        topView = findViewById(R.id.bp_titlebarview_top);

        leftImage = (ImageView) findViewById(R.id.bp_titlebarview_left_image);
        rightImage = (ImageView) findViewById(R.id.bp_titlebarview_right_image);
        rightText = (TextView) findViewById(R.id.bp_titlebarview_right_text);
        titleText = (TextView) findViewById(R.id.bp_titlebarview_title);
        leftText = (TextView) findViewById(R.id.bp_titlebarview_left_text);
        // Mode 0 hides both right views; mode 2 shows both left views.
        setRightMode(0);
        setLeftMode(2);
        // 默认关闭当前窗口
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap finishes only when the view's context is an Activity itself; with any
                // other context it does nothing.
                Context context = v.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // Only the simple class name is compared, so a class named AppActivity in any package
        // qualifies.
        if (getContext().getClass().getSimpleName().equals("AppActivity")) {
            titleText.setOnClickListener(new OnClickListener() {
                public long debounceInterval = 500;
                public int requiredClicks = 10;
                public long lastClickTime = 0;
                public int clickCount = 0;

                @Override
                public void onClick(View v) {
                    // A click counts toward the gesture only if it comes within 500 ms of the last
                    // recorded click; the debug screen opens on the tenth such click, for instance
                    // ten taps 300 ms apart.
                    if (lastClickTime == 0) {
                        lastClickTime = System.currentTimeMillis();
                        clickCount = 1;
                    } else {
                        if (System.currentTimeMillis() - lastClickTime < debounceInterval) {
                            clickCount++;
                            if (clickCount == requiredClicks) {
                                Intent intent = new Intent();
                                try {
                                    // The activity is looked up by name at run time; if the class
                                    // is absent, the ClassNotFoundException goes to the shared
                                    // exception handler and nothing opens.
                                    intent.setClass(v.getContext(), Class.forName("com.zalderia.blueprint.framework.debug.DebugActivity"));
                                    v.getContext().startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    ExceptionHandler.getInstance().handle(e);
                                }
                            } else {
                                lastClickTime = System.currentTimeMillis();
                            }
                        } else {
                            // A gap of 500 ms or more clears lastClickTime but leaves clickCount,
                            // so this click is not counted and the next click restarts the count
                            // at 1.
                            lastClickTime = 0;
                        }
                    }
                }
            });
        }
    }

    /**
     * Both setLeftText overloads write to leftText.
     */
    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setLeftText(int resid) {
        leftText.setText(resid);
    }

    public void setRightImage(int resid) {
        rightImage.setImageResource(resid);
        setRightMode(2);
    }

    public void setRightImage(Uri imageUri) {
        rightImage.setImageURI(imageUri);
        setRightMode(2);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        setRightMode(1);
    }

    public void setRightText(int resid) {
        rightText.setText(resid);
        setRightMode(1);
    }

    public void setTitle(int resid) {
        titleText.setText(resid);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        // The superclass constructor can apply a background from attributes before initViews has
        // assigned topView, so in that case the frame itself takes it.
        if (topView == null) {
            super.setBackground(background);
            return;
        }
        topView.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        topView.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (topView == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        topView.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        topView.setBackgroundResource(resid);
    }

    public void setLeftClickListener(OnClickListener clickListener) {
        findViewById(R.id.bp_left).setOnClickListener(clickListener);
    }

    public void setLeftMode(int mode) {
        // Mode 0 hides the left text and image, mode 1 shows the text only, and mode 2 or any
        // other value shows both.
        switch (mode) {
            case 0:
                leftText.setVisibility(View.GONE);
                leftImage.setVisibility(View.GONE);
                break;
            case 1:
                leftText.setVisibility(View.VISIBLE);
                leftImage.setVisibility(View.GONE);
                break;
            case 2:
            default:
                leftText.setVisibility(View.VISIBLE);
                leftImage.setVisibility(View.VISIBLE);
                break;
        }

    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setRightClickListener(OnClickListener clickListener) {
        // The same listener goes on both right views, so it fires whichever one is visible.
        rightImage.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }


    /**
     * Reads only rightText; setRightEnable sets both right views together, so this matches the
     * image as long as both are changed through it.
     */
    public boolean isRightEnabled() {
        // 判断右侧按钮是否可单击
        return rightText.isEnabled();
    }

    public void setRightMode(int mode) {
        // Mode 1 shows only the text, mode 2 only the image, and 0 or any other value hides both.
        switch (mode) {
            case 1:
                rightImage.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 2:
                rightImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 0:
            default:
                rightImage.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                break;
        }

    }

    public void setRightEnable(boolean enable) {
        rightImage.setEnabled(enable);
        rightText.setEnabled(enable);
    }
}
