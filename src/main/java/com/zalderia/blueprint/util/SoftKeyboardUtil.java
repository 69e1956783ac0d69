package com.zalderia.blueprint.util;

import android.view.View;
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
		// A view that is not focused may not get the keyboard.
		imm.showSoftInput(view, 0);
	}

	public interface OnSoftKeyBoardVisibleListener
	{
		void onVisibilityChanged(boolean isVisible);
	}

}
