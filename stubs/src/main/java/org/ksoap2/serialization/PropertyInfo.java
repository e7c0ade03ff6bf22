/*
 * Stand-in for ksoap2 (org.ksoap2, served by no registry): only the members that the app calls.
 */
package org.ksoap2.serialization;

/**
 * Name and type of one property of a KvmSerializable, filled in by its getPropertyInfo.
 */
public class PropertyInfo {

    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    public String name;
    public Object type;
}
