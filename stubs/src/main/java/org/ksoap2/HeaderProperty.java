/*
 * Stand-in for ksoap2 (org.ksoap2, served by no registry): only the members that the app calls.
 */
package org.ksoap2;

/**
 * One HTTP request header that HttpTransportSE.call sends along with the envelope.
 */
public class HeaderProperty {

    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
