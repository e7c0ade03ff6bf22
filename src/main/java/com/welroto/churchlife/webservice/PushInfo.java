/*
 * Carries a user name plus numeric site, family and individual ids.
 */
package com.welroto.churchlife.webservice;

public class PushInfo extends CoreObject {

    public String username;
    public int sitenumber;
    public int familyid;
    public int individ;

}
