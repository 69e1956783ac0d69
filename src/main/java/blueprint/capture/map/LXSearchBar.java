package blueprint.capture.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LXSearchBar extends FrameLayout {

    public TextView hintView;
    public String hint;
    public int hintGravity = Gravity.CENTER;

    public LXSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LXSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until onFinishInflate has found the hint view, so setters called earlier only
     * store their values and are applied after inflation.
     */
    public final void applyHint() {
        if (hintView == null) {
            return;
        }
        hintView.setText(hint);
        ((LayoutParams) hintView.getLayoutParams()).gravity = hintGravity;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Inflation is complete here, so the stored hint and gravity can now be pushed to the
        // view.
        hintView = findViewById(R.id.tint);

        applyHint();
    }

    public void setHint(int textId) {
        hint = getContext().getString(textId);

        applyHint();
    }

    public void setHint(String hint) {
        this.hint = hint;

        applyHint();
    }

    public void setHintGravity(int hintGravity) {
        this.hintGravity = hintGravity;

        applyHint();
    }
}
