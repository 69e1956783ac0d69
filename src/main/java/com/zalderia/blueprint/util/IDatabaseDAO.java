/*
 * Declares a per-type row mapping contract and a list reader that uses reflection to apply it. A
 * row type holds a static field named EasyIO whose type declares fromCursor(Cursor, Object).
 * EasyDBIOArray.parseList makes one instance per cursor row with the no-argument constructor and
 * passes it to that method to be filled.
 */
package com.zalderia.blueprint.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public interface IDatabaseDAO {

	@WithoutProguard
	interface IEasyDBIO<T> {

		public void toContentValues(ContentValues values, T data);

		/**
		 * Fills data from the cursor's current row, so the cursor must already be positioned on a
		 * row.
		 */
		public void fromCursor(Cursor cursor, T data);

	}

	interface IEasyDBIOArray<T> {

		public List<T> parseList(Cursor cursor, Class<T> forType);

	}

	static abstract class EasyDBIOArray<T> implements IEasyDBIOArray<T> {

		@Override
		public List<T> parseList(Cursor cursor, Class<T> forType) {

			// Null arguments or an empty cursor give an immutable empty list, while any other path
			// returns a mutable LinkedList.
			if (cursor == null || forType == null || cursor.getCount() == 0) {
				return Collections.emptyList();
			}

			List<T> result = new LinkedList<T>();
			if (cursor.moveToFirst()) {
				try {
					// EasyIO must be static, because dbField.get(null) reads it without an
					// instance.
					final Field dbField = forType.getDeclaredField("EasyIO");
					final Method parseMethod = dbField.getType().getDeclaredMethod(
							"fromCursor", Cursor.class, Object.class);
					do {
						// The type needs an accessible no-argument constructor, or the loop stops
						// with InstantiationException or IllegalAccessException.
						final T obj = forType.newInstance();
						parseMethod.invoke(dbField.get(null), cursor, obj);
						result.add(obj);
					} while (cursor.moveToNext());
				} catch (NoSuchFieldException e) {
					// Any failure ends the loop, and rows already added stay in the returned list.
					ExceptionHandler.getInstance().handle(e);
				} catch (NoSuchMethodException e) {
					ExceptionHandler.getInstance().handle(e);
				} catch (InvocationTargetException e) {
					ExceptionHandler.getInstance().handle(e);
				} catch (InstantiationException e) {
					ExceptionHandler.getInstance().handle(e);
				} catch (IllegalAccessException e) {
					ExceptionHandler.getInstance().handle(e);
				}
			}
			return result;
		}

	}

}
