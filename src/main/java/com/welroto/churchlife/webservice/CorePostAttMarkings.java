/*
 * Holds the Marked, IndvID, GroupID and MarkDate values, which are set through the constructor.
 * toJsonString hands off unchanged to CoreObject.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

public class CorePostAttMarkings extends CoreObject {
    public CorePostAttMarkings(String marked, int indvID, int GroupId, String markDate) {
        Marked = marked;
        IndvID = indvID;
        GroupID = GroupId;
        MarkDate = markDate;
    }

    public String Marked;
    public int IndvID;
    public int GroupID;
    public String MarkDate;

    @Override
    public String toJsonString() throws AppException {
        return super.toJsonString();
    }
}
