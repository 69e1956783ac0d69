/*
 * Reads and writes fields and invokes methods by name. Every failure is swallowed: failed lookups,
 * access errors and exceptions thrown by the target all end as null or as a silent no-op. Method
 * arguments come as TypedObject pairs; their declared types drive the lookup, and their values are
 * passed in the same order.
 */
package com.zalderia.blueprint.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Performs reflection with error handling.
 * 
 */
public class Reflector
{
	/**
	 * Pairs an argument with the exact parameter type used to find the method, e.g. Integer.TYPE
	 * for an int parameter, which a boxed Integer's own class would not match.
	 */
	public static final class TypedObject
	{
		public final Object value;
		@SuppressWarnings("rawtypes")
		public final Class type;
		
		@SuppressWarnings("rawtypes")
		public TypedObject(Object value, Class type)
		{
			this.value = value;
			this.type = type;
		}
		
		public Object getValue()
		{
			return value;
		}
		
		@SuppressWarnings("rawtypes")
		public Class getType()
		{
			return type;
		}
	}
	
	public static Object getField(Class<?> cls, Object object, String fieldName)
	{
		Object field = null;
		if (TextUtils.isEmpty(fieldName))
		{
			return field;
		}
		try {
			// getDeclaredField searches only cls itself, not its superclasses; object may be null
			// for a static field.
			Field f = cls.getDeclaredField(fieldName);
			f.setAccessible(true);
			field = f.get(object);
		} catch (NoSuchFieldException e) {
			
		} catch (IllegalAccessException e) {
		}
		// null comes back for an empty name, a missing field, an access failure or a field whose
		// value is null, and these cases cannot be told apart.
		return field;
	}
	
	public static void setField(
			Class<?> realCls,
			String name,
			Object object,
			Object value)
	{
		// Try to set the field using reflection.
		try {
			// As in getField, only fields declared on realCls are found, and any failure,
			// including a value of the wrong type, leaves the field unchanged.
			Field field = realCls.getDeclaredField(name);
			field.setAccessible(true);
			field.set(object, value);
		} catch (Exception e) {
		}
	}
	
	public static Object invokeDeclared(Object object, String methodName, TypedObject... typedObjects)
	{
		Object returnObject = null;
		if (object == null)
		{
			return returnObject;
		}
				
		// Try to execute the methodName using reflection.
		try
		{
			@SuppressWarnings("rawtypes")
			Class[] types = new Class[typedObjects == null ? 0 : typedObjects.length];
			Object[] values = new Object[typedObjects == null ? 0 : typedObjects.length];
			if (typedObjects != null)
			{
				int count = 0;
				// A null entry in typedObjects throws here and is caught below, so the call
				// returns null.
				for (TypedObject typedObject:typedObjects)
				{
					types[count] = typedObject.getType();
					values[count] = typedObject.getValue();
					++count;
				}
			}

			@SuppressWarnings("rawtypes")
			Class cls = object.getClass();
			// Only methods declared on the runtime class are found, not inherited ones;
			// setAccessible lets private ones be called.
			Method method = cls.getDeclaredMethod(methodName, types);
			method.setAccessible(true);
			// Exceptions thrown by the target arrive wrapped and are swallowed as well, and a void
			// method also yields null.
			returnObject = method.invoke(object, values);
			
		} catch (Throwable e)
		{
		}
		
		return returnObject;
	}
	
	public static Object invokePublic(Object object, String methodName, TypedObject... typedObjects)
	{
		Object returnObject = null;
		if (object == null)
		{
			return returnObject;
		}
				
		// Try to execute the methodName using reflection.
		try
		{
			@SuppressWarnings("rawtypes")
			Class[] types = new Class[typedObjects == null ? 0 : typedObjects.length];
			Object[] values = new Object[typedObjects == null ? 0 : typedObjects.length];
			if (typedObjects != null)
			{
				int count = 0;
				for (TypedObject typedObject:typedObjects)
				{
					types[count] = typedObject.getType();
					values[count] = typedObject.getValue();
					++count;
				}
			}

			@SuppressWarnings("rawtypes")
			Class cls = object.getClass();
			// getMethod finds public methods, inherited ones included, by exact parameter types.
			Method method = cls.getMethod(methodName, types);
			returnObject = method.invoke(object, values);
			
		} catch (Throwable e)
		{
		}
		
		return returnObject;
	}
}
