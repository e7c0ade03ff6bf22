/*
 * Maps null, or the literal text "null", to an empty String, and a null Integer to 0.
 */
package com.welroto.churchlife;

public class StringHelper {
    static final String NULL = "null";

    public static String NullOrEmpty(String strParam) {
        return (strParam == null || strParam.equals(NULL) ? "" : strParam) ;
    }

    public static Integer NullOrEmpty(Integer nParam) {
        return (nParam == null || nParam.equals(NULL) ? 0 : nParam) ;
    }



}
