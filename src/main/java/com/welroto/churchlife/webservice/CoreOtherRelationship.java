/*
 * Parses a Core API relationship record from JSON and builds a display name from it. The factory
 * keeps the raw JSON. It requires IndvId, Relationship, FirstName and LastName, and reads the
 * other name parts as optional.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreOtherRelationship extends CoreObject {
    public int IndvId;
    public String Relationship;
    public String Title;
    public String FirstName;
    public String LastName;
    public String MiddleName;
    public String GoesByName;
    public String Suffix;
    public String FullName;

    /**
     * Gets display friendly name for this relationship.
     */
    public String getFriendlyName() {
        // Uses FirstName when NullOrEmpty of GoesByName equals the empty string, and GoesByName
        // otherwise. LastName follows either one, so a GoesByName of Bob with a LastName of Smith
        // gives Bob Smith.
        return
                ("".equals(StringHelper.NullOrEmpty(GoesByName)))
                        ?
                        FirstName + " " + LastName
                        : GoesByName + " " + LastName;
    }

    public static CoreOtherRelationship GetCoreOtherRelationship(String json) throws AppException {
        CoreOtherRelationship obj = new CoreOtherRelationship();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.IndvId = JsonObject.getInt("IndvId");
            obj.Relationship = JsonObject.getString("Relationship");
            // optString yields an empty string for a missing key, so absent optional parts never
            // abort parsing, while a missing required key throws JSONException.
            obj.Title = JsonObject.optString("Title");
            obj.FirstName = JsonObject.getString("FirstName");
            obj.LastName = JsonObject.getString("LastName");
            obj.MiddleName = JsonObject.optString("MiddleName");
            obj.GoesByName = JsonObject.optString("GoesByName");
            obj.Suffix = JsonObject.optString("Suffix");
            obj.FullName = JsonObject.optString("FullName");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreOtherRelationship.factory",
                    "Error creating object."
            );
            // The raw JSON is attached to the error so the failing input can be inspected.
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

}
