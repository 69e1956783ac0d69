/*
 * A ListView whose expanded flag switches height measurement from the parent's constraint to a
 * very large AT_MOST bound, letting it grow to the full height of its rows instead of being
 * clipped to the parent.
 */
package com.zalderia.blueprint.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FitableListView extends ListView {

    public boolean expanded;

    public FitableListView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        expanded = false;
    }

    public FitableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setExpanded(boolean expanded) {
        // Layout is requested only on a real change, because onMeasure reads this flag.
        if(this.expanded != expanded)
        {
            this.expanded = expanded;
            requestLayout();
        }
    }
    
    public boolean isExpanded() {
      return expanded;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isExpanded())
        {    
          // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, whose top two bits hold
          // the mode. With AT_MOST that large, ListView measures every row and takes their summed
          // height.
          super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST));
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
