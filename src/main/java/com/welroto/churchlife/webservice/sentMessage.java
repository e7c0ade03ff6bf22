/*
 * Holds one message record in public fields: ids, site number, two text lines, dates as strings
 * and a deleted flag.
 */
package com.welroto.churchlife.webservice;

public class sentMessage extends CoreObject {

    public int id;
    public int sitenumber;
    public String line1;
    public String line2;
    public String dateAdded;
    public String dateUpdated;
    public boolean isdeleted;
    public int userid;

}
