/*
 * Parses comment JSON. GetCoreComment reads one comment, with CommentDate in
 * CoreAssignment.DATE_FORMAT. GetCoreCommentPagedResult reads the paging numbers and turns each
 * Page element into a comment through GetCoreComment. JSON errors and date errors become
 * AppExceptions that carry the source json.
 */
package com.welroto.churchlife.webservice;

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
 * One comment kept on a person: its type, text, date and author.
 */
public class CoreComment extends CoreObject {
    public int CommentID;
    public int IndvID;
    public int CommentTypeID;
    public String CommentBody;
    public Date CommentDate;
    public String Author;

    public static CoreComment GetCoreComment(String json) throws AppException {
        CoreComment obj = new CoreComment();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.CommentID = JsonObject.getInt("CommentID");
            obj.IndvID = JsonObject.getInt("IndvID");
            obj.CommentTypeID = JsonObject.getInt("CommentTypeID");
            // CommentBody and Author are required keys; an empty string is kept as empty.
            obj.CommentBody = JsonObject.getString("CommentBody");
            // Uses the assignment date pattern, so both classes accept the same text. The time is
            // read in the device's default zone, e.g. "2024-03-10T14:05:00" becomes 14:05 local
            // time.
            obj.CommentDate = new SimpleDateFormat(CoreAssignment.DATE_FORMAT).parse(JsonObject.getString("CommentDate"));
            obj.Author = JsonObject.getString("Author");
            return obj;
        } catch (JSONException | ParseException ex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreComment.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(ex, appExceptionInfo);
        }
    }

    public static CorePagedResult<List<CoreComment>> GetCoreCommentPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreComment>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);
            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");
            JSONArray pageArray = JsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                // Entries are added in array order, and one bad entry fails the whole page.
                returnValue.Page.add(GetCoreComment(pageArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            // Only JSONException is caught here; an AppException from an entry passes through with
            // its own json.
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreComment.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
