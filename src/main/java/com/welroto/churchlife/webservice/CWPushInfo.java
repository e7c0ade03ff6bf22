/*
 * Public-field holder for site, family and individual numbers, a username, secstring, line1, line2
 * and d1 to d3.
 */
package com.welroto.churchlife.webservice;

public class CWPushInfo extends CoreObject{
    public int sitenumber;
    public int famid;
    public int individ;
    public String username;
    public String secstring;
    public String line1;
    public String line2;
    public String d1;
    public String d2;
    public String d3;
}
