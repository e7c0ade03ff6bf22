/*
 * Parses the paged list of dates on which a group's attendance can be marked.
 * GetCoreMarkAttendDateSelectPagedResult reads the page counters, then builds a fresh object for
 * each element of "Page" and fills it through fetchFromJson, keeping the service's order. Failures
 * become an AppException with the raw json attached and the parser's own message as its text.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One date on which a group's attendance can be marked, parsed from one element of a paged
 * marking-dates response. The day, month and weekday texts come from the service as shown.
 */
public class CoreMarkAttendDateSelect extends CoreObject {
    public int       Group_ID;
    public int       EventID;
    public Date      markdate;
    public String    markDay;        // Day of the month, e.g. "07"
    public String    markMonth;      // Month, e.g. "Mar"
    public String    markDayDesc;    // Weekday, e.g. "Sunday"
    public boolean   ismarked;       // Markings have been posted for this date

    // Set class variables from JSON
    @Override
    protected void fetchFromJson(String json) throws AppException {
        _sourceJson = json;
        try {
            // Every key is required; a missing one, or one of the wrong type, throws
            // JSONException.
            JSONObject jobj = new JSONObject(json);
            Group_ID    = jobj.getInt("Group_ID");
            EventID     = jobj.getInt("EventID");
            // markdate is read as local time: year-month-day, a literal T, then hours, minutes and
            // seconds on a 24-hour clock. Text that does not match throws ParseException, which is
            // caught below together with JSONException.
            markdate    = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(jobj.getString("markdate"));
            markDay     = StringHelper.NullOrEmpty(jobj.getString("markDay"));
            markMonth   = StringHelper.NullOrEmpty(jobj.getString("markMonth"));
            markDayDesc = StringHelper.NullOrEmpty(jobj.getString("markDayDesc"));
            ismarked    = jobj.getBoolean("ismarked");
        } catch (JSONException | ParseException e) {
            // Unlike the other readers, the message is the exception's own text rather than a
            // fixed one, so the report carries the parser's description of what failed.
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMarkAttendDateSelect.FetchFromJson", e.getMessage());
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }

    // Steps through JSON object to pull data from API
    public static CorePagedResult<List<CoreMarkAttendDateSelect>> GetCoreMarkAttendDateSelectPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreMarkAttendDateSelect>> pagedResult = new CorePagedResult<List<CoreMarkAttendDateSelect>>(json);
        try {
            JSONObject jobj = new JSONObject(json);
            pagedResult.PageCount = jobj.getInt("PageCount");
            pagedResult.PageIndex = jobj.getInt("PageIndex");
            pagedResult.PageSize = jobj.getInt("PageSize");
            JSONArray jsonarray = jobj.getJSONArray("Page");
            pagedResult.Page = new ArrayList<CoreMarkAttendDateSelect>();
            for (int i = 0; i < jsonarray.length(); i++) {
                // A new object is made for each element, since fetchFromJson overwrites the fields
                // of the instance it runs on.
                CoreMarkAttendDateSelect markDate = new CoreMarkAttendDateSelect();
                // An AppException from a bad entry, such as an unparsable markdate, passes through
                // the JSONException handler below untouched and fails the whole page.
                markDate.fetchFromJson(jsonarray.getJSONObject(i).toString());
                pagedResult.Page.add(markDate);
            }
            return pagedResult;
        } catch (JSONException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMarkAttendDateSelect.factory", e.getMessage());
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }
}
