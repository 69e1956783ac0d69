package com.zalderia.blueprint.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class SoftKeyboardUtil$1 implements ViewTreeObserver.OnGlobalLayoutListener {
	public View view;
	public SoftKeyboardUtil.OnSoftKeyBoardVisibleListener listener;

	public void onGlobalLayout() {
		Rect r = new Rect();
		this.view.getRootView().getWindowVisibleDisplayFrame(r);
		// Visible frame bottom over the view height; below 0.8 counts as shown, e.g. 1000 over
		// 1600 is 0.625. The view should fill the window for this to hold.
		double dd = (double) r.bottom / (double) this.view.getHeight();
		boolean isShown = dd < 0.8D;
		this.listener.onVisibilityChanged(isShown);
	}
}
