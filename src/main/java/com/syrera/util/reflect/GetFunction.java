package com.syrera.util.reflect;

import java.lang.reflect.Method;

public class GetFunction {
	private Method m;

	protected GetFunction(Method m) {
		this.m = m;
	}

	private static final Object[] EMPTY_ARRAY = {};

	/**
	 * Calls function with given object
	 * @param bean with function
	 * @return the result of the function
	 */
	public Object get(Object bean) {

		Object[] args = EMPTY_ARRAY;
		try {
			// Any failure is printed and null is returned, so null cannot tell a failure from a
			// null value.
			return m.invoke(bean, args);
		} catch (Throwable e) {
			// A null bean skips the detail lines but still prints the trace.
			if (bean != null) {
				System.err.println(m.getName());
				System.err.println("DeclaringClass:" + m.getDeclaringClass().getName());
				System.err.println("Given Class:" + bean.getClass().getName());
			}
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The class returned by the function
	 * @return null if returns void else return class
	 */
	public Class getReturnClass() {
		Class returnType = m.getReturnType();
		if (!void.class.equals(returnType)) {
			return returnType;
		}
		return null;
	}

}
