/*
 * Hides and shows the soft keyboard through the input method service, and detects whether it is
 * visible by comparing the window's visible area with a view's height on each layout pass.
 */
package com.zalderia.blueprint.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public final class SoftKeyboardUtil
{

	/**
	 * 隐藏系统软键盘
	 */
	public static void hideKeyboard(final View v)
	{
		if (v == null) return;
		// 获取系统的InputMethodManager
		InputMethodManager imm = SystemServiceFactory.getInputMethodManager();

		// 隐藏系统外软键盘
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示软键盘
	 */
	public static void showKeyboard(View view)
	{
		InputMethodManager imm = SystemServiceFactory.getInputMethodManager();
		imm.showSoftInput(view, 0);
	}

	public interface OnSoftKeyBoardVisibleListener
	{
		void onVisibilityChanged(boolean isVisible);
	}

	/**
	 * view and listener must be set before this is registered as a global layout listener, and the
	 * listener is called on every layout pass, even when visibility has not changed.
	 */
	public static final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		public View view;
		public SoftKeyboardUtil.OnSoftKeyBoardVisibleListener listener;

		public void onGlobalLayout() {
			Rect r = new Rect();
			this.view.getRootView().getWindowVisibleDisplayFrame(r);
			// A visible bottom under 80% of the view height counts as shown: with height 2000,
			// bottom 1200 gives 0.6 and shown, while bottom 1900 gives 0.95 and hidden. A zero
			// height gives Infinity or NaN, and both are reported as hidden.
			double dd = (double) r.bottom / (double) this.view.getHeight();
			boolean isShown = dd < 0.8D;
			this.listener.onVisibilityChanged(isShown);
		}
	}
}
