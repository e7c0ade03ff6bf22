/*
 * Parses the service's assignment JSON. GetCoreAssignment reads one assignment: it parses DueDate
 * with DATE_FORMAT and passes the nested ContactInformation object to
 * CoreIndividual.GetCoreIndividual. GetCoreAssignmentPagedResult reads the paging numbers and runs
 * each Page element through GetCoreAssignment. DATE_FORMAT is also used by CoreComment. Failures
 * become AppExceptions that carry the source json.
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
 * One open assignment of the signed-in user: a connection of one type about one person
 * (ContactInformation), due on DueDate.
 */
public class CoreAssignment extends CoreObject {
    /**
     * The service's date format, e.g. 2024-05-01T00:00:00.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public int AssignmentID;
    public int AssignmentTypeID;
    public String AssignmentType;
    public Date DueDate;
    public CoreIndividual ContactInformation;

    /**
     * The type and the due date, e.g. "Visitor follow-up, due 05/01/2024".
     */
    public String getDescription() {
        // Formats in the default time zone, the same zone used when DueDate was parsed, so the day
        // shown matches the date text received.
        return AssignmentType + ", due " + new SimpleDateFormat("MM/dd/yyyy").format(DueDate);
    }

    public int getIconResourceId() {
        return R.drawable.ic_assignment;
    }

    /**
     * ContactInformation and DueDate are required, like every other key.
     */
    public static CoreAssignment GetCoreAssignment(String json) throws AppException {
        CoreAssignment obj = new CoreAssignment();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.AssignmentID = JsonObject.getInt("AssignmentID");
            obj.AssignmentTypeID = JsonObject.getInt("AssignmentTypeID");
            obj.AssignmentType = JsonObject.getString("AssignmentType");
            // The text carries no zone, so it is read in the device's default zone. parse(String)
            // reads from the start and ignores any trailing text, so "2024-05-01T09:30:00.000"
            // still parses, but text that stops before the seconds throws ParseException.
            obj.DueDate = new SimpleDateFormat(DATE_FORMAT).parse(JsonObject.getString("DueDate"));
            // The nested object is turned back into text and parsed by CoreIndividual; an
            // AppException from it passes through unchanged.
            obj.ContactInformation = CoreIndividual.GetCoreIndividual(JsonObject.getJSONObject("ContactInformation").toString());
            return obj;
        } catch (JSONException | ParseException ex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreAssignment.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(ex, appExceptionInfo);
        }
    }

    public static CorePagedResult<List<CoreAssignment>> GetCoreAssignmentPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreAssignment>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);
            // All three paging numbers and the Page array are required; an empty Page gives an
            // empty list.
            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");
            JSONArray pageArray = JsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                // An AppException from one element stops the whole page.
                returnValue.Page.add(GetCoreAssignment(pageArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreAssignment.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
