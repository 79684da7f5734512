/*
 * Calls static and instance methods and constructors by name through reflection. Overloads given
 * parameter types resolve the member exactly with getMethod or getDeclaredConstructor. The others
 * scan the candidates with accepts, which compares argument count and runtime types, boxing
 * primitive parameter types through wrap. Lookup and invocation failures propagate to the caller
 * as exceptions.
 */
package org.velreto.psuedoGestalt;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective calls by name. Without parameter types the first public member whose parameters
 * accept the arguments is taken, primitives matching their wrappers.
 */
public class GestaltReflection {

	public static Object invoke(String className, String method, Object[] args) throws Exception {
		return invoke(Class.forName(className), method, args);
	}

	public static Object invoke(String className, String method, Class<?>[] types, Object[] args)
			throws Exception {
		// The receiver is null, so this works only for a static method; an instance method makes
		// invoke throw NullPointerException.
		return Class.forName(className).getMethod(method, types).invoke(null, args);
	}

	public static Object invoke(Class<?> c, String method, Object[] args) throws Exception {
		return findMethod(c, method, args).invoke(null, args);
	}

	public static Object invoke(Object target, String method, Object[] args, Class<?>[] types)
			throws Exception {
		return target.getClass().getMethod(method, types).invoke(target, args);
	}

	public static Object invoke(Object target, String method, Object[] args) throws Exception {
		return findMethod(target.getClass(), method, args).invoke(target, args);
	}

	public static Object newInstance(String className, Object[] args) throws Exception {
		return newInstance(Class.forName(className), args);
	}

	public static Object newInstance(Class<?> c, Object[] args) throws Exception {
		// Non-public constructors are included and made accessible. The array comes in no
		// particular order, so with several matching constructors the one chosen is not fixed.
		for (Constructor<?> cnst : c.getDeclaredConstructors()) {
			if (accepts(cnst, args)) {
				cnst.setAccessible(true);
				return cnst.newInstance(args);
			}
		}
		throw new NoSuchMethodException(new StringBuilder(c.getName())
				.append(".<init> for ").append(args.length).append(" argument(s)").toString());
	}

	/**
	 * With force set, a constructor that is not public is made accessible first.
	 */
	public static Object newInstance(String className, Object[] args, Class<?>[] types, boolean force)
			throws Exception {
		Constructor<?> cnst = Class.forName(className).getDeclaredConstructor(types);
		if (force)
			cnst.setAccessible(true);
		return cnst.newInstance(args);
	}

	public static Method findMethod(Class<?> c, String method, Object[] args)
			throws NoSuchMethodException {
		// Only public methods, inherited ones included, are scanned; their order is also
		// unspecified.
		for (Method m : c.getMethods()) {
			if (m.getName().equals(method) && accepts(m, args))
				return m;
		}
		throw new NoSuchMethodException(new StringBuilder(c.getName()).append(".")
				.append(method).append(" for ").append(args.length).append(" argument(s)")
				.toString());
	}

	static boolean accepts(Executable member, Object[] args) {
		Class<?>[] types = member.getParameterTypes();
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any reference parameter but no primitive one, since it cannot
			// be unboxed.
			if (args[i] == null) {
				if (types[i].isPrimitive())
					return false;
			} else if (!wrap(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == boolean.class)
			return Boolean.class;
		if (type == long.class)
			return Long.class;
		if (type == double.class)
			return Double.class;
		if (type == float.class)
			return Float.class;
		if (type == char.class)
			return Character.class;
		if (type == byte.class)
			return Byte.class;
		// Parameter types are never void, so only short reaches this line.
		return Short.class;
	}
}
