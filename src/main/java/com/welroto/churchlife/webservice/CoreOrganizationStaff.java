/*
 * Turns Core API JSON into staff records that also carry a contact individual, either singly or as
 * a page. A single record is parsed twice: the inherited CoreStaff.fetchFromJson fills the staff
 * fields, then the same string is read again to pull the ContactInformation value for
 * CoreIndividual. The paged factory reads the page counters and runs each array element back
 * through the single-record factory. JSON parse failures are wrapped into AppException, with the
 * offending text attached under the parameter json.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreOrganizationStaff extends CoreStaff {
    /**
     * Set only by GetCoreOrganizationStaff, from the ContactInformation value of the source JSON.
     */
    public CoreIndividual ContactInformation;

    public static CoreOrganizationStaff GetCoreOrganizationStaff(String json) throws AppException, JSONException {

        CoreOrganizationStaff obj = new CoreOrganizationStaff();
        try {
            obj.fetchFromJson(json);
            JSONObject dataObject = new JSONObject(json);

            // ContactInformation is read as a string value and then parsed on its own by
            // CoreIndividual.GetCoreIndividual.
            String individualJson = dataObject.getString("ContactInformation");
            obj.ContactInformation = CoreIndividual.GetCoreIndividual(individualJson);
            return obj;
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

    public static CorePagedResult<List<CoreOrganizationStaff>> GetCoreOrganizationStaffPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreOrganizationStaff>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject JsonObject = new JSONObject(json);

            returnValue.PageCount = JsonObject.getInt("PageCount");
            returnValue.PageIndex = JsonObject.getInt("PageIndex");
            returnValue.PageSize = JsonObject.getInt("PageSize");

            JSONArray pageArray = JsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();

            // Each element is turned back into text because the single-record factory takes a
            // string, and an empty Page array yields an empty list.
            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject cs = pageArray.getJSONObject(i);
                returnValue.Page.add(GetCoreOrganizationStaff(cs.toString()));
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
