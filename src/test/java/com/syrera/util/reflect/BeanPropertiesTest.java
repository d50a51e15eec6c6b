/*
 * Checks that BeanProperties turns registered property names into getter and setter functions on a
 * small bean, and that FunctionByName finds accessors by their method names. Property names are
 * registered with addPropertyName before any lookup. A property that has only a getter yields a
 * null setter.
 */
package com.syrera.util.reflect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class BeanPropertiesTest {

    /**
     * Three stored properties with a getter and setter each, plus total, which is computed and can
     * only be read.
     */
    public static class Bean {
        private String name;
        private int count;
        private boolean active;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
        /**
         * With no field or setter behind it, "total" is a getter-only property; with count set to
         * 3 it reads 6.
         */
        public int getTotal() { return count * 2; }
    }

    @Test
    void setsThenGetsByName() throws Exception {
        BeanProperties properties = new BeanProperties(Bean.class);
        properties.addPropertyName("name");
        properties.addPropertyName("count");
        properties.addPropertyName("active");
        properties.addPropertyName("total");
        Bean bean = new Bean();
        properties.getSetterFunction("name").set(bean, "widget");
        properties.getSetterFunction("count").set(bean, 3);
        properties.getSetterFunction("active").set(bean, true);
        assertEquals("widget", properties.getGetterFunction("name").get(bean));
        // The getter hands back a boxed value, so the primitive int 3 compares equal to the
        // Integer it returns.
        assertEquals(3, properties.getGetterFunction("count").get(bean));
        assertEquals(Boolean.TRUE, properties.getGetterFunction("active").get(bean));
        assertEquals(6, properties.getGetterFunction("total").get(bean));
        assertNull(properties.getSetterFunction("total"));
        // The parameter class reported is the primitive int from setCount's signature, not
        // Integer.
        assertEquals(int.class, properties.getSetterFunction("count").getParameterClass());

        FunctionByName.getSetFunction(bean, "setName").set(bean, "gadget");
        assertEquals("gadget", FunctionByName.getGetFunction(bean, "getName").get(bean));
        // Only setName is expected, the one setter whose parameter is a String; setCount and
        // setActive are left out.
        assertArrayEquals(new String[] { "setName" }, FunctionByName.listStringSetFunctions(bean));
        // Likewise only getName is listed, not getCount, isActive or getTotal.
        assertArrayEquals(new String[] { "getName" }, FunctionByName.listStringGetFunctions(bean));
    }
}
