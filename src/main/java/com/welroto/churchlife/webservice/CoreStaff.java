/*
 * Models a staff assignment read from Core API JSON, with a display form of its position.
 * fetchFromJson is the single parser, and it is protected so subclasses can reuse it. The paged
 * factory creates a CoreStaff for each element of the Page array and calls fetchFromJson on it.
 * Every key is required, and failures are wrapped into AppException carrying the offending JSON.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreStaff extends CoreObject {
    public int StaffId;
    public int IndvId;
    public int OrgId;
    public String PositionCode;
    public String Org_RefName;
    public String Position;


    public boolean Ordained;
    public boolean Licensed;
    public boolean MailToOrg;
    public boolean PrimaryOrg;
    /**
     * Date values are kept as the raw JSON strings, and no date parsing happens here.
     */
    public String DateRemoved; //DateTime
    public String StaffStatus;
    public String DateAdded; //dateTime
    public String DateOrdained; //dateTime
    public boolean LayStaff;
    public String DateLicensed; //dateTime

    /**
     * Joins Position and PositionCode with a space and trims the result. Position Pastor with an
     * empty PositionCode gives Pastor, and two empty fields give an empty string. Both fields must
     * be non-null, since length() is called on each.
     */
    public String getPositionForDisplay() {
        String returnValue = "";
        if (this.Position.length() > 0 || this.PositionCode.length() > 0) {
            returnValue = String.format("%s %s", this.Position, this.PositionCode);
            returnValue = returnValue.trim();
        }
        return returnValue;
    }

    protected void fetchFromJson(String json) throws AppException {
        this._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            this.StaffId = JsonObject.getInt("StaffId");
            this.IndvId = JsonObject.getInt("IndvId");
            this.OrgId = JsonObject.getInt("OrgId");
            // The three text fields pass through StringHelper.NullOrEmpty, while the other strings
            // are stored exactly as read.
            this.Org_RefName = StringHelper.NullOrEmpty(JsonObject.getString("Org_RefName"));
            this.Position = StringHelper.NullOrEmpty(JsonObject.getString("Position"));
            this.PositionCode = StringHelper.NullOrEmpty(JsonObject.getString("PositionCode"));
            this.DateAdded = JsonObject.getString("DateAdded");
            this.DateRemoved = JsonObject.getString("DateRemoved");
            this.StaffStatus = JsonObject.getString("StaffStatus");
            // getBoolean accepts JSON booleans and the strings true or false, and throws for
            // anything else.
            this.PrimaryOrg = JsonObject.getBoolean("PrimaryOrg");
            this.LayStaff = JsonObject.getBoolean("LayStaff");
            this.Ordained = JsonObject.getBoolean("Ordained");
            this.DateOrdained = JsonObject.getString("DateOrdained");
            this.Licensed = JsonObject.getBoolean("Licensed");
            this.DateLicensed = JsonObject.getString("DateLicensed");
            this.MailToOrg = JsonObject.getBoolean("MailToOrg");
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreStaff.FetchFromJson",
                    "Error creating object."
            );
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    public static CorePagedResult<List<CoreStaff>> GetCoreStaffPagedResult(String json) throws AppException {
        // The source JSON is handed to the result so that its toJsonString can return it later.
        CorePagedResult<List<CoreStaff>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);

            // PageCount, PageIndex and PageSize are required integers copied as sent, with no
            // check that they agree with the length of the Page array.
            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");
            JSONArray pageArray = JsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject obj = pageArray.getJSONObject(i);
                // Each element is parsed by a fresh CoreStaff through fetchFromJson, which reports
                // its own failures as AppException.
                CoreStaff instance = new CoreStaff();
                instance.fetchFromJson(obj.toString());
                returnValue.Page.add(instance);
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreOrganizationStaff.factory",
                    "Error creating object."
            );
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
