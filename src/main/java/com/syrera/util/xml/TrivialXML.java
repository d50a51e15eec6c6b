package com.syrera.util.xml;

/**
 * An element name together with the node that stands for it.
 */
public class TrivialXML {

    private String elementName;
    /**
     * The node is typed Object, so callers cast it to whatever node class they stored.
     */
    private Object node;

    public TrivialXML(String elementName, Object node) {
        this.elementName = elementName;
        this.node = node;
    }

    public String getElementName() {
        return elementName;
    }

    public Object getNode() {
        return node;
    }
}
