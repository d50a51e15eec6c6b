package com.syrera.util.reflect;

import com.syrera.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of properties implemented on a bean,
 * with a mapping of each to its getter and setter functions.
 */
public class BeanProperties {
	
	/**
	 * 1 prints a one-line warning for a missing setter, above 1 prints the stack trace, others
	 * stay silent.
	 */
	private static int debug = Config.getInt("BeanProperties.debug", 1);

	// Prefixes tried, in order, when looking up a getter
	private static final String[] getterPrefixes = {
			"get",
			"is",
			"has"
	};

	/**
	 * The java class for which this bean stands
	 */
	private Class beanClass;
	/**
	 * A list of properties
	 */
	private List<String> propertyNames;

	/**
	 * A map of properties to getter functions
	 */
	@SuppressWarnings("rawtypes")
	private HashMap getterFunctions;
	/**
	 * A map of properties to setter functions
	 */
	@SuppressWarnings("rawtypes")
	private HashMap setterFunctions;

	/**
	 * Default constructor
	 * 
	 * @param beanClass the class held
	 */
	public BeanProperties(Class beanClass) {
		this.beanClass = beanClass;
		propertyNames = new ArrayList<String>();
		getterFunctions = new HashMap();
		setterFunctions = new HashMap();
	}

	/**
	 * Returns the function for getting the value of the given property
	 * 
	 * @param propertyName
	 * @return null if no getter function
	 */
	public GetFunction getGetterFunction(String propertyName) {
		return (GetFunction) getterFunctions.get(propertyName);
	}

	/**
	 * The function for setting the value of the given property.
	 * 
	 * @param propertyName
	 * @return null if no setter exists
	 */
	public SetFunction getSetterFunction(String propertyName) {
		return (SetFunction) setterFunctions.get(propertyName);
	}

	/**
	 * Returns a list of property names
	 * 
	 * @return the names
	 */
	public List<String> getPropertyNames() {
		return propertyNames;
	}

	/**
	 * Property names are capitalized and getters/setters built and added to list mappings
	 * 
	 * @param propertyName
	 */
	public void addPropertyName(String propertyName) {
		// The name is listed even when no getter or setter is found.
		propertyNames.add(propertyName);
		// An empty name throws StringIndexOutOfBoundsException; "when" becomes "When", giving
		// setWhen and getWhen.
		String newPropertyName = propertyName.substring(
				0,
				1).toUpperCase()
				+ propertyName.substring(1);
		String setterFunctionName = "set" + newPropertyName;
		SetFunction set = null;
		GetFunction get = null;

		try {
			set = FunctionByName.getSetFunction(beanClass,
					setterFunctionName);
		} catch (NoSuchMethodException nsm) {
			if (debug == 1) {
				System.err.println("WARRNING:NoSuchMethod '" + nsm.getMessage() + "' on "
						+ beanClass.getName());
			} else if (debug > 1) {
				nsm.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops at the first prefix found, so getX wins over isX and hasX.
		for (int i = 0; i < getterPrefixes.length && get == null; i++) {
			try {

				String getterName = getterPrefixes[i] + newPropertyName;
				get = FunctionByName.getGetFunction(beanClass, getterName);
			} catch (Exception e) {
				// no getter with this prefix, try the next one
			}

		}
		// Missing accessors are left out of the maps, so the lookups return null for them.
		if (set != null) {
			setterFunctions.put(propertyName, set);
		}
		if (get != null) {
			getterFunctions.put(propertyName, get);

		}
	}

	/**
	 * Add all properties, in given order
	 * 
	 * @param beanProperties
	 */
	public void addAll(BeanProperties beanProperties) {
		for (String name : beanProperties.getPropertyNames()) {
			addPropertyName(name);
		}
	}

}
