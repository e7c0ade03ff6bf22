package com.welroto.churchlife;

/**
 * Booleans as the web service writes them.
 */
public class BooleanHelper {

    public static String BooleanToString(boolean value) {
        return value ? "true" : "false";
    }
}
