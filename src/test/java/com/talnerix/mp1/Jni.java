package com.talnerix.mp1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a method as the game does through JNI: by name, private ones included. */
public class Jni {
	public static Object call(Object target, String name, Object... args) throws Throwable {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(target instanceof Class ? null : target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
