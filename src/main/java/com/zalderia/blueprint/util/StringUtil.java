/*
 * Joins collections into comma-separated text and offers small null-tolerant string helpers.
 */
package com.zalderia.blueprint.util;

import android.text.TextUtils;

import java.util.Collection;

import rx.functions.Func1;

public class StringUtil {

	public static <T> String join(Collection<T> list) {
		return joinMapped(list, null);
	}

	public static <T> String joinMapped(Collection<T> list,
			Func1<T, String> mapper) {

		if (list == null || list.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();

		for (T t : list) {

			// Null elements skip the mapper and are written as "null"; for example, [1, null, 3]
			// without a mapper gives "1,null,3".
			if (t != null && mapper != null) {
				builder.append(mapper.call(t));
			} else if (t != null) {
				builder.append(t.toString());
			} else {
				builder.append("null");
			}

			builder.append(",");
		}

		// Drops the trailing comma; the list is non-empty here, so at least one comma was
		// appended.
		builder.deleteCharAt(builder.length() - 1);

		return builder.toString();
	}

	// 返回第一个"@"之后的部分，没有"@"时返回空串
	public static String substringAfterAt(String s){
		if (!TextUtils.isEmpty(s)) {
			int index = s.indexOf("@");
			if (index >= 0) {
				return s.substring(index + 1);
			}
		}
		return "";
	}

	public static boolean isBlank(String s){
		// Whitespace-only strings count as blank here, whereas nullToEmpty keeps them because it
		// only tests for null or empty.
		return s == null || s.trim().length()==0;
	}

	public final static String nullToEmpty(String str){
		return TextUtils.isEmpty(str)?"":str;
	}

	public enum ErrorCodePassword {
		Legal,
		IsNull,
		EqualPhoneNumber,
		TooLong,
		TooShort,
		IllegalChar,
		ContinuousChar,
		RepeatChar,
		AllOrNoNumbers
	}

}
