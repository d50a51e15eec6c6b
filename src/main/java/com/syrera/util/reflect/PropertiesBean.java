/*
 * Exposes a type's bean property list through one accessor, getProperties.
 */
package com.syrera.util.reflect;

public interface PropertiesBean {
	BeanProperties getProperties();
}
