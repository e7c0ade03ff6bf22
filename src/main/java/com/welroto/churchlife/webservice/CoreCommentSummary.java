/*
 * Parses a person's comment summary. GetCoreCommentSummary builds one row from four required keys.
 * GetCoreCommentSummaryPagedResult reads the paging numbers and builds the Page list from those
 * rows. A JSONException at either level becomes an AppException tagged
 * "CoreCommentSummary.factory" with the json attached.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a person's comment summary: a comment type, its colour and how many comments of that
 * type the person has.
 */
public class CoreCommentSummary extends CoreObject {
    public int CommentTypeID;
    public String CommentType;
    /**
     * Colour text as the service sends it; nothing here checks its form.
     */
    public String CommentColor;
    public int CommentCount;

    /**
     * The count as shown under the type, e.g. "3 comments".
     */
    public String getDescription() {
        // There is no singular form: a count of 1 gives "1 comments", and 0 gives "0 comments".
        return String.format("%d comments", CommentCount);
    }

    public static CoreCommentSummary GetCoreCommentSummary(String json) throws AppException {
        CoreCommentSummary obj = new CoreCommentSummary();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            // All four keys are required; a missing one fails the row and, inside a page, the
            // whole page.
            obj.CommentTypeID = JsonObject.getInt("CommentTypeID");
            obj.CommentType = JsonObject.getString("CommentType");
            obj.CommentColor = JsonObject.getString("CommentColor");
            obj.CommentCount = JsonObject.getInt("CommentCount");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreCommentSummary.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    public static CorePagedResult<List<CoreCommentSummary>> GetCoreCommentSummaryPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreCommentSummary>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);
            // The paging numbers are stored as sent; nothing checks that Page holds PageSize
            // entries.
            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");
            JSONArray pageArray = JsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                // Each element must be an object; getJSONObject throws on anything else, and the
                // catch below reports it.
                returnValue.Page.add(GetCoreCommentSummary(pageArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            // Entry errors from GetCoreCommentSummary are AppExceptions, so they pass through
            // unchanged rather than being caught here.
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreCommentSummary.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
