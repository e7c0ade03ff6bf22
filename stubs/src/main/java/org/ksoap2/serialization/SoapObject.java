/*
 * Stand-in for ksoap2 (org.ksoap2, served by no registry): only the members that the app calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * An element with named properties in order: the request the app builds (namespace and method
 * name), or a reply element that has child elements. A property value is a String, Boolean,
 * SoapPrimitive, SoapObject or null (xsi:nil).
 */
public class SoapObject {

    String namespace;
    String name;
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /**
     * The value of the first property of that name; throws when there is none (check with
     * hasProperty).
     */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0)
            throw new RuntimeException("illegal property: " + name);
        return values.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }
}
