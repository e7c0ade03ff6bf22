/*
 * Turns the web service's JSON for organizations into objects: a paged result whose Page array
 * holds one organization per element. GetCoreOrganizationPagedResult reads the paging numbers
 * first. It then hands each element, serialized again as a string, to a new instance's
 * fetchFromJson, which keeps that string as its source JSON and reads OrgId and Name. Any JSON
 * error is rethrown as an AppException whose parameters carry the json that failed, with the
 * JSONException as its cause.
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

/**
 * One organization of the site, as the organization list returns it.
 */
public class CoreOrganization extends CoreObject {
    public int OrgId;
    public String Name;

    /**
     * Both keys are required.
     */
    protected void fetchFromJson(String json) throws AppException {
        // The raw string is stored before parsing, so the object holds it even when parsing then
        // fails.
        this._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            this.OrgId = JsonObject.getInt("OrgId");
            this.Name = StringHelper.NullOrEmpty(JsonObject.getString("Name"));
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreOrganization.FetchFromJson",
                    "Error creating object."
            );
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    public static CorePagedResult<List<CoreOrganization>> GetCoreOrganizationPagedResult(String json) throws AppException {
        // The result is given the whole response string; a missing paging key or Page array fails
        // the whole parse.
        CorePagedResult<List<CoreOrganization>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);

            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");
            JSONArray pageArray = JsonObject.getJSONArray("Page");
            // Page starts as a new empty list, so an empty Page array gives an empty list rather
            // than null.
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                CoreOrganization instance = new CoreOrganization();
                // An element that fails inside fetchFromJson leaves as the AppException built
                // there, which names CoreOrganization.FetchFromJson and carries only that
                // element's json. An element that is not an object fails in getJSONObject and is
                // caught below.
                instance.fetchFromJson(pageArray.getJSONObject(i).toString());
                returnValue.Page.add(instance);
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreOrganization.factory",
                    "Error creating object."
            );
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
