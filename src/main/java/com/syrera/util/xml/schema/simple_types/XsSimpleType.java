/*
 * Models a schema simple type by name and id, rendering itself only as its runtime class name.
 */
package com.syrera.util.xml.schema.simple_types;

import com.syrera.util.xml.schema.XsType;

public class XsSimpleType extends XsType {

    public XsSimpleType(String name, String id) {
        super(name, id);
    }

    @Override
    public void toString(StringBuilder ans, int depth) {
        ans.append(getClass().getName());
    }


}
