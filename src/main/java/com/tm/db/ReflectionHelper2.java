/*
 * Calls a declared no-argument method of a given class by name through reflection, and remembers
 * names whose lookup failed.
 */
package com.tm.db;

import com.tm.config.CoreMediator;

import java.lang.reflect.Method;
import java.util.HashSet;

public final class ReflectionHelper2 {

	public Object			param;
	private Class			instanceClass;
	private final String	logTag	        = "NP.Reflection";

	private final HashSet<String> methodCache = new HashSet<>();

	public ReflectionHelper2(Object param, Class instClass) {
		this.param = param;
		this.instanceClass = instClass;
	}

	@SuppressWarnings("unchecked")
	private Object getArg(String methodName, Class[] types, Object args) {
		try {
			Method meth = findMethod(methodName, types);
			if (meth != null) {
				meth.setAccessible(true);
				return meth.invoke(args);
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return new Object();
	}

	public final Object run(String methodName, Object args) {
		return getArg(methodName, new Class[0], args);
	}

	/**
	 * A name in methodCache means an earlier lookup failed, so null returns at once; the cache
	 * ignores types, so one failed signature also hides that name's other overloads.
	 */
	public final Method findMethod(String methodName, Class[] types) {
		Method method = null;

		if (methodCache.contains(methodName)) {
			return method;
		}

		try {
			method = instanceClass.getDeclaredMethod(methodName, types);
			new StringBuilder("method >>").append(methodName)
					.append("<< available");
		} catch (NoSuchMethodException e) {
			methodCache.add(methodName);
		}

		return method;
	}
}
