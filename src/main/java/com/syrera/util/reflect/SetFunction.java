package com.syrera.util.reflect;

import java.lang.reflect.Method;

public class SetFunction {
	private Method m;

	protected SetFunction(Method m) {
		this.m = m;
	}

	/**
	 * Calls set function with object, 
	 * @param bean with set function
	 * @param value the value to set to 
	 */
	public void set(Object bean,
			Object value) {

		Object[] args = {
				value
		};

		try {
			// Failures, a wrong value type included, are only printed, never thrown.
			m.invoke(bean, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Class getParameterClass() {
		// Setters made by FunctionByName always take exactly one parameter.
		return m.getParameterTypes()[0];
	}

}
