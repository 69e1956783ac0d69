/*
 * Draws the adapter's items as text rows centred on the view, with the current item between two
 * divider lines. Drags and flings both feed scrollItems, which moves a fractional pixel offset and
 * turns every whole item passed into a setCurrentItem call that notifies the listeners. A fling
 * runs on a Scroller whose position computeScroll reads each frame as a delta. When the touch ends
 * without a fling, or when the fling finishes, the offset snaps to zero so that an item is centred
 * again.
 */
package com.zalderia.blueprint.uibase.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel showing the adapter's items, the current one in the middle; dragged or flung to
 * another item, which is reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * onDraw also paints one row above and one below this window, i from -3 to 3, so items sliding
     * in are already visible at the edges.
     */
    public static final int VISIBLE_ITEMS = 5;

    public WheelAdapter adapter;
    public int currentItem;
    public boolean cyclic;
    /** Pixels the items are dragged away from the current item, less than half an item. */
    public float scrollOffset;
    /**
     * Twice the text size; with 18sp text rendered at 36px, each row is 72px tall and the view
     * measures 360px plus padding.
     */
    public int itemHeight;
    public final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Scroller scroller;
    public final GestureDetector gestureDetector;
    /**
     * Last scroller position already applied, so computeScroll passes only the movement since the
     * previous frame.
     */
    public int lastFlingY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (paint.getTextSize() * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch catches the wheel; returning true makes the
                // down event count as handled, so the view keeps receiving the rest of the
                // gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the new one, so it is negated: moving
                // the finger down gives a positive dy and moves the items down.
                scrollItems(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingY = 0;
                // The fling starts at 0 with bounds this wide so the scroller does not clamp it;
                // only the deltas of its position matter.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    /**
     * Measures and draws again after the adapter's items changed.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter is wrapped on a cyclic wheel and ignored otherwise.
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items, the call changes nothing and triggers no redraw.
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Double modulo wraps negative indexes as well: with 10 items, -1 becomes 9 and 23
            // becomes 3.
            index = (index % count + count) % count;
        }
        // Any call recentres the item, even the current one; listeners are told only when the
        // index really changes.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    /**
     * Moves the items by dy pixels, stepping the current item each time they pass half an item.
     */
    public final void scrollItems(float dy) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        scrollOffset += dy;
        // Example with 72px rows: an offset of +40 rounds to 1 step, so the item above becomes
        // current and the offset becomes 40 - 72 = -32, which keeps the offset within half a row.
        int steps = Math.round(scrollOffset / itemHeight);
        if (steps != 0) {
            int target = currentItem - steps;
            if (!cyclic) {
                // A non-cyclic wheel stops at its first and last item; the leftover offset is then
                // removed by the edge check below.
                target = Math.max(0, Math.min(count - 1, target));
            }
            // Computed before setCurrentItem because that call zeroes scrollOffset; the remainder
            // is restored right after.
            float rest = scrollOffset - steps * itemHeight;
            setCurrentItem(target);
            scrollOffset = rest;
        }
        // Keeps a non-cyclic wheel from being dragged past its ends: at item 0 only upward drags
        // keep an offset, and at the last item only downward ones.
        if (!cyclic && (currentItem == 0 && scrollOffset > 0 || currentItem == count - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // A lift with no fling running snaps the wheel to the centred item; after a fling the
        // scroller is still running, so computeScroll snaps it when the fling ends instead.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            scrollOffset = 0;
            invalidate();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Called while drawing; postInvalidate schedules the next frame as long as the scroller
        // still has motion to report.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastFlingY);
            lastFlingY = y;
            if (scroller.isFinished()) {
                scrollOffset = 0;
            }
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest text the adapter reports plus two extra character widths, measured
        // with "0"; resolveSize lets an exact or tighter spec from the parent win.
        int chars = adapter == null ? 1 : Math.max(1, adapter.getTextLength());
        int width = (int) (paint.measureText("0") * (chars + 2)) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (count == 0) {
            return;
        }
        // ascent is negative, so this shifts the baseline down by half the glyph height and
        // centres the text on y.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                // Same wrap as setCurrentItem, so on a cyclic wheel the rows above item 0 show the
                // last items.
                index = (index % count + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Example with 72px rows in a 360px view: i = -1 with offset 10 draws at 180 - 72 + 10
            // = 118.
            float y = centerY + i * itemHeight + scrollOffset;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, centerX, y + textOffset, paint);
        }
    }
}
