/*
 * Parses the service's assignment summary JSON into one object per assignment type.
 * GetCoreAssignmentSummary reads one entry and requires all four keys.
 * GetCoreAssignmentSummaryPagedResult reads PageCount, PageIndex and PageSize and builds the Page
 * list from those entries. A JSONException at either level becomes an AppException tagged
 * "CoreAssignmentSummary.factory" with the json attached.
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
 * One row of the signed-in user's task summary: an assignment (connection) type, its colour and
 * how many open assignments of that type the user has.
 */
public class CoreAssignmentSummary extends CoreObject {
    public int AssignmentTypeID;
    public String AssignmentType;
    /**
     * Kept as the service's text; nothing here parses or checks it.
     */
    public String AssignmentColor;
    public int AssignmentCount;

    /**
     * The count as shown under the type, e.g. "2 open".
     */
    public String getDescription() {
        // There is no singular form: a count of 1 gives "1 open", and 0 gives "0 open".
        return String.format("%d open", AssignmentCount);
    }

    public static CoreAssignmentSummary GetCoreAssignmentSummary(String json) throws AppException {
        CoreAssignmentSummary obj = new CoreAssignmentSummary();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            // getInt accepts a number or numeric text such as "4"; a missing key or a non-number
            // throws.
            obj.AssignmentTypeID = JsonObject.getInt("AssignmentTypeID");
            obj.AssignmentType = JsonObject.getString("AssignmentType");
            obj.AssignmentColor = JsonObject.getString("AssignmentColor");
            obj.AssignmentCount = JsonObject.getInt("AssignmentCount");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreAssignmentSummary.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    /**
     * Each page entry goes through GetCoreAssignmentSummary, so one bad entry fails the page.
     */
    public static CorePagedResult<List<CoreAssignmentSummary>> GetCoreAssignmentSummaryPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreAssignmentSummary>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);
            // PageIndex is taken from the reply rather than from the request, so callers see the
            // index the service used.
            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");
            // Page must be an array; each entry is turned back into text and parsed on its own.
            JSONArray pageArray = JsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                returnValue.Page.add(GetCoreAssignmentSummary(pageArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            // Page errors and entry errors share this tag, so the tag alone does not tell which
            // level failed.
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreAssignmentSummary.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
