/*
 * Reads connection records from the service's JSON, singly or as a page, and offers display
 * helpers for the due date, the authors and the list icon. GetCoreConnectionPagedResult reads the
 * page counters, then passes each element of "Page" as text to GetCoreConnection, which fills
 * every field or throws. Parse failures in either reader come back as AppException with the raw
 * json attached.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.R;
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
 * One connection (a contact made or to be made with a person): its type, team, comment, due date,
 * whether it is done and who made it.
 */
public class CoreConnection extends CoreObject {
    public int ConnectionId;
    public int IndvID;
    public int ConnectionTypeID;
    public String ConnectionTypeDescription;
    public int TeamID;
    public String Comment;
    public Date DueDate;
    public boolean Completed;
    public List<String> Authors;

    /**
     * The due date as MM/dd/yyyy.
     */
    public String getDueDateSring() {
        return new SimpleDateFormat("MM/dd/yyyy").format(DueDate);
    }

    /**
     * The authors' names joined with ", "; "" when there are none.
     */
    public String getAuthorList() {
        // Example: Authors ["A", "B"] gives "A, B"; the separator is added only once something is
        // already in the builder, so no leading comma appears.
        StringBuilder sb = new StringBuilder();
        for (String author : Authors) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(author);
        }
        return sb.toString();
    }

    public int getIconResourceId() {
        // Every connection gets this one drawable, whatever its type or completion state.
        return R.drawable.ic_connection;
    }

    public static CoreConnection GetCoreConnection(String json) throws AppException {
        CoreConnection obj = new CoreConnection();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.ConnectionId = JsonObject.getInt("ConnectionId");
            obj.IndvID = JsonObject.getInt("IndvID");
            obj.ConnectionTypeID = JsonObject.getInt("ConnectionTypeID");
            obj.ConnectionTypeDescription = JsonObject.getString("ConnectionTypeDescription");
            obj.TeamID = JsonObject.getInt("TeamID");
            obj.Comment = JsonObject.getString("Comment");
            // DueDate must match CoreAssignment.DATE_FORMAT; text that does not fit throws
            // ParseException, which is caught below together with JSONException.
            obj.DueDate = new SimpleDateFormat(CoreAssignment.DATE_FORMAT).parse(JsonObject.getString("DueDate"));
            obj.Completed = JsonObject.getBoolean("Completed");
            // Authors is always set to a new list here, empty for an empty array; a missing
            // "Authors" key throws instead.
            JSONArray authors = JsonObject.getJSONArray("Authors");
            obj.Authors = new ArrayList<>();
            for (int i = 0; i < authors.length(); i++) {
                obj.Authors.add(authors.getString(i));
            }
            return obj;
        } catch (JSONException | ParseException ex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreConnection.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(ex, appExceptionInfo);
        }
    }

    public static CorePagedResult<List<CoreConnection>> GetCoreConnectionPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreConnection>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);
            // PageCount, PageIndex, PageSize and the "Page" array are all required; any missing
            // one fails the whole page before any entry is read.
            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");
            JSONArray pageArray = JsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                // Each element is turned back into text and parsed again by GetCoreConnection; its
                // AppException, including one for a bad DueDate, passes out unchanged because only
                // JSONException is caught here.
                returnValue.Page.add(GetCoreConnection(pageArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreConnection.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
