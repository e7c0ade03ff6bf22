/*
 * Declares a calendar's id, name and description getters, plus the sentinel id "-1".
 */
package com.welroto.churchlife.webservice;

public interface ICalendar {

    static String NORESULT_ID = "-1";

    public String getDescription();
    public String getName();
    public String getId();
}
