/*
 * A TextView whose shown text size is a base size times the factor of a ScaleInfo. The base size
 * is kept in originalTextSize, in pixels. Each measure pass rereads the shared current scale from
 * ScaleTextSizeUtil and resets the shown size to base × factor before measuring, so a scale set
 * elsewhere takes effect on the next layout.
 */
package com.zalderia.blueprint.uibase;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalderia.blueprint.util.OsVersionUtils;

public class ScaleSizeTextView extends TextView {
    public ScaleTextSizeUtil.ScaleInfo scaleInfo;
    public float originalTextSize;

    public ScaleSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        // Captures the size from XML before any scaling, so later scaling starts from the unscaled
        // value instead of compounding.
        originalTextSize = getTextSize();
        if (!isInEditMode()) {
            if (OsVersionUtils.needSingleLineFix()
                    && getMaxLines() == 1) {
                setSingleLine(true);
            }
        }
    }

    public final void applyScale() {
        // This two-argument setTextSize does not reach the one-argument override below, so it
        // changes only the shown size and leaves originalTextSize alone.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleInfo.compute(getContext(), originalTextSize));
    }

    public final void updateScaleInfo() {
        scaleInfo = isInEditMode() ? ScaleTextSizeUtil.ScaleInfo.NORMAL : ScaleTextSizeUtil.getInstance().getScaleInfo();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateScaleInfo();
        applyScale();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScale(ScaleTextSizeUtil.ScaleInfo scale) {
        // A scale set here lasts only until the next measure, where updateScaleInfo replaces it
        // with the shared current scale.
        if (scaleInfo != scale) {
            scaleInfo = scale;
            applyScale();
        }
    }

    @Override
    public void setTextSize(float size) {
        // The sp value becomes the new pixel base; at a scaled density of 2.0, 14sp gives 28px,
        // which LARGE (1.1) shows as 30.8px.
        originalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        updateScaleInfo();
        applyScale();
    }
}
