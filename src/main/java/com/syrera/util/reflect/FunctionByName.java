package com.syrera.util.reflect;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Looks up getter and setter functions by name via reflection.
 */
@SuppressWarnings( {
		"rawtypes"
})
public class FunctionByName {

	// Setter parameter types tried in turn; when several overloads exist, the last match in this
	// order wins.
	private static final Class[][] argTypes = {
			{
					String.class
			},
			{
					int.class
			},
			{
					long.class
			},
			{
					boolean.class
			},
			{
					double.class
			},
			{ float.class },
			{
					Map.class
			},
			{
					List.class
			},
			{
					Date.class
			}
	};

	private static Class[] argsPBean;

	// Weak keys with freshly built string keys, so entries may be dropped at any collection and
	// rebuilt on demand.
	private static Map cache = new WeakHashMap();

	/**
	 * 
	 * @param c           - the class on which to find the set function
	 * @param methodName  - the name of the function, 
	 *                    includes cases for String, numeric, boolean, Date, List, Map and PropertiesBean
	 * @return setter Function
	 * @throws NoSuchMethodException Failed to find the Method
	 * @throws SecurityException     Cannot access method via reflection
	 */
	public static SetFunction getSetFunction(Class c,
			String methodName) throws NoSuchMethodException,
			SecurityException {
		Method m = null;
		// The loop does not stop on a match, so a later type overrides an earlier one.
		for (int i = 0; i < argTypes.length; i++) {
			try {
				m = c.getMethod(methodName, argTypes[i]);
			} catch (NoSuchMethodException nsm) {
				// failed to load, try next param
			}
		}
		// Fallback: any void method with one parameter a PropertiesBean can be assigned to.
		if (m == null) {
			 Method[] list = c.getMethods();
			for (int i = 0; i < list.length; i++) {
				if (void.class.equals(list[i].getReturnType())
					&& list[i] != null
					&& list[i].getParameterTypes() != null
					&& list[i].getParameterTypes().length == 1
					&& argsPBean[0].isAssignableFrom(list[i].getParameterTypes()[0])
					&& list[i].getName().equals(methodName)) {
					return new SetFunction(list[i]);
				}
			}
			throw new NoSuchMethodException(methodName);
		}
		return new SetFunction(m);
	}

	/**
	 * 
	 * @param o           - the instance of the class on which to find the set function
	 * @param methodName  - the name of the function, 
	 *                    includes cases for String, numeric, boolean, Date, List, Map and PropertiesBean
	 * @return setter Function
	 * @throws NoSuchMethodException Failed to find the Method
	 * @throws SecurityException     Cannot access method via reflection
	 */
	public static SetFunction getSetFunction(Object o,
			String methodName) throws NoSuchMethodException,
			SecurityException {
		return getSetFunction(o.getClass(), methodName);
	}

	private static final Class[] EMPTY_CLASS_ARRAY = {};

	static {
		argsPBean = new Class[] { PropertiesBean.class };
	}

	/**
	 * 
	 * @param c           - the class on which to find the get function
	 * @param methodName  - the name of the function, taking no arguments
	 * @return get function
	 * @throws NoSuchMethodException Failed to find the Method
	 * @throws SecurityException     Cannot access method via reflection
	 */
	public static GetFunction getGetFunction(Class c,
			String methodName) throws NoSuchMethodException,
			SecurityException {
		// Only public no-argument methods, inherited ones included, are found.
		return new GetFunction(c.getMethod(methodName, EMPTY_CLASS_ARRAY));
	}

	/**
	 * 
	 * @param o           - an instance of the class on which to find the get function
	 * @param methodName  - the name of the function, taking no arguments
	 * @return get function
	 * @throws NoSuchMethodException Failed to find the Method
	 * @throws SecurityException     Cannot access method via reflection
	 */
	public static GetFunction getGetFunction(Object o,
			String methodName) throws NoSuchMethodException,
			SecurityException {
		return getGetFunction(o.getClass(), methodName);
	}

	public static String[] listStringSetFunctions(Object o) {
		return listStringSetFunctions(o.getClass());
	}

	public static String[] listStringSetFunctions(Class c) {
		return listSetFunctions(c, argTypes[0][0]);
	}

	public static String[] listPresentationBeanSetFunctions(Object o) {
		return listPresentationBeanSetFunctions(o.getClass());
	}

	public static String[] listPresentationBeanSetFunctions(Class c) {
		return listSetFunctions(c, argsPBean[0]);
	}

	/**
	 * 
	 * @param c         Class which contains the set methods
	 * @param argClass  type the single parameter must accept
	 * @return names of the matching set methods, null on a security failure
	 */
	public static String[] listSetFunctions(Class c, Class argClass) {

		// The class name and type name together make the key, so each pairing is cached apart.
		String key = c.getName() + ":" + argClass.getName() + ":set";
		String[] ans = (String[]) cache.get(key);
		if (ans != null) {
			return ans;
		}
		try {
			Method[] list = c.getMethods();

			// Two passes: the first counts to size the array, the second fills it from the end.
			int size = 0;
			for (int i = 0; i < list.length; i++) {
				if (void.class.equals(list[i].getReturnType())
					&& list[i].getParameterTypes().length == 1 // has one
					&& list[i].getName().startsWith("set")
					&& argClass.isAssignableFrom(list[i].getParameterTypes()[0])) {
					size++;
				}
			}
			ans = new String[size];
			for (int i = 0; i < list.length; i++) {
				if (void.class.equals(list[i].getReturnType())
					&& list[i].getParameterTypes().length == 1 // has one
					&& list[i].getName().startsWith("set")
					&& argClass.isAssignableFrom(list[i].getParameterTypes()[0])) {
					size--;
					// Filled backwards, so names appear in reverse of the order getMethods
					// returned them.
					ans[size] = list[i].getName();
				}
			}

			cache.put(key, ans);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}

		return ans;
	}

	public static String[] listStringGetFunctions(Object o) {
		return listStringGetFunctions(o.getClass());
	}

	public static String[] listStringGetFunctions(Class c) {
		return listGetFunctions(c, argTypes[0][0]);
	}

	public static String[] listPresentationBeanGetFunctions(Object o) {
		return listPresentationBeanGetFunctions(o.getClass());
	}

	public static String[] listPresentationBeanGetFunctions(Class c) {
		return listGetFunctions(c, argsPBean[0]);
	}

	/**
	 * 
	 * @param c     Class containing get functions
	 * @param returnClass type the return value must be assignable to
	 * @return names of the matching get methods, null on a security failure
	 */
	@SuppressWarnings("unchecked")
	public static String[] listGetFunctions(Class c, Class returnClass) {

		String key = c.getName() + ":" + returnClass.getName() + ":get";
		String[] ans = (String[]) cache.get(key);
		if (ans != null) {
			return ans;
		}
		try {
			Method[] list = c.getMethods();

			int size = 0;
			for (int i = 0; i < list.length; i++) {
				// Any public method named get, is or has with no arguments counts, getClass
				// included when returnClass allows.
				if (returnClass.isAssignableFrom(list[i].getReturnType())

					&& list[i].getParameterTypes().length == 0
					&& (list[i].getName().startsWith("get")
						|| list[i].getName().startsWith("is")
					|| list[i].getName().startsWith("has"))
				) {
					size++;
				}
			}
			ans = new String[size];
			for (int i = 0; i < list.length; i++) {
				if (returnClass.isAssignableFrom(list[i].getReturnType())

					&& list[i].getParameterTypes().length == 0
					&& (list[i].getName().startsWith("get")
					|| list[i].getName().startsWith("is")
					|| list[i].getName().startsWith("has"))
				) {
					// Filled from the end, in reverse getMethods order.
					size--;
					ans[size] = list[i].getName();
				}
			}

			cache.put(key, ans);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}

		return ans;

	}

}
