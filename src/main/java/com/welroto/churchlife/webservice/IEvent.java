/*
 * Declares what a calendar event exposes: ids, a cancel flag, display text, location, notes, and
 * start and stop dates with their formatted times. The constants are date format patterns.
 */
package com.welroto.churchlife.webservice;

import java.util.Date;

public interface IEvent {

    public String EVENT_DAYNAMEMONTHDAY_FORMAT = "EEE MMM d";
    public String EVENT_MONTHYEAR_FORMAT = "MMMM yyyy";
    /**
     * A compact timestamp: year through seconds with no separators, followed by a numeric zone
     * offset such as +0100.
     */
    public String EVENT_FULLDATE_FORMAT = "yyyyMMddHHmmssZ";
    public String EVENT_TIME_FORMAT = "h:mm a";
    public String NORESULT_ID = "-1";

    public String getCalendarId();
    public boolean getCanceled();
    public String getHeaderText();
    public String getDateText();
    public String getLocationName();
    public String getDescription();
    public String getId();
    public String getName();
    public String getNote();
    public Date getStartDate();
    public String getStartTimeText();
    public Date getStopDate();
    public String getStopTimeText();
}
