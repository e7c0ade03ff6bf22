/*
 * Holds an email address with its secid and realm site number, all as strings.
 */
package com.welroto.churchlife.webservice;

public class RealmEmail {

    public String email;
    public String secid;
    public String realmsiteNumber;
}
