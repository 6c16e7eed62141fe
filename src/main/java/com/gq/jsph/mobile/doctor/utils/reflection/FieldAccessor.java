/*
 * Finds a field or method by walking from a class up through its superclasses and makes it
 * accessible. It then wraps the result so that reads and calls throw only unchecked exceptions. A
 * found accessor or Invoker can be kept and reused on any object of the owner type.
 */
package com.gq.jsph.mobile.doctor.utils.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射读取字段、调用方法（包括父类中的私有成员）
 */
public final class FieldAccessor<T> {

	private final Field field;

	private final Class<T> type;

	private FieldAccessor(Field field, Class<T> type) {
		this.field = field;
		this.type = type;
	}

	/** The field of that name and type, in the owner or one of its superclasses. */
	public static <T> FieldAccessor<T> findField(String name, Class<?> owner, Class<T> type)
			throws NoSuchFieldException {
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			// The first declared field with the name and a type assignable to the requested one
			// wins, so a subclass field hides a same-named field in a superclass.
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name) && type.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					return new FieldAccessor<T>(f, type);
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	public T get(Object obj) {
		try {
			// For a static field, obj is ignored.
			return type.cast(field.get(obj));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The method of that name and parameters, in the owner or one of its superclasses. */
	public static Invoker findMethod(String name, Class<?> owner, Class<?>... params)
			throws NoSuchMethodException {
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				// Parameter types must match exactly, and a subclass declaration is found before
				// the one it overrides.
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return new Invoker(m);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static final class Invoker {

		private final Method method;

		Invoker(Method method) {
			this.method = method;
		}

		public Object invoke(Object obj, Object... args) {
			try {
				return method.invoke(obj, args);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				// Rethrows what the called method threw, unwrapped from InvocationTargetException,
				// so callers see the original cause.
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
