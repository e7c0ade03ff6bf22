/*
 * Reads connection types from the service's JSON, each with the PickListID that selects its
 * responses, either singly or from a top-level array. The list reader walks the array in order,
 * passing each element as text to the single reader. A JSONException in either reader becomes an
 * AppException with the raw json in its parameters.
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
 * A kind of connection; PickListID names the list of responses that it offers (ApiConnections.responsetypes).
 */
public class CoreConnectionType extends CoreObject {
    public int ConnectionTypeID;
    public String Description;
    public int PickListID;

    /**
     * ConnectionTypeID, Description and PickListID are all required; if any is missing or of the
     * wrong type, JSONException aborts the parse and no object is returned.
     */
    public static CoreConnectionType GetCoreConnectionType(String json) throws AppException {
        CoreConnectionType obj = new CoreConnectionType();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.ConnectionTypeID = JsonObject.getInt("ConnectionTypeID");
            obj.Description = JsonObject.getString("Description");
            obj.PickListID = JsonObject.getInt("PickListID");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreConnectionType.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    /**
     * Expects a top-level JSON array; each element goes through GetCoreConnectionType.
     */
    public static List<CoreConnectionType> GetCoreConnectionTypeList(String json) throws AppException {
        List<CoreConnectionType> returnValue = new ArrayList<>();
        try {
            JSONArray JsonArray = new JSONArray(json);
            for (int i = 0; i < JsonArray.length(); i++) {
                // An AppException from one element is not caught here and ends the whole list; an
                // empty array returns an empty list.
                returnValue.add(GetCoreConnectionType(JsonArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            // The list reader reports under CoreConnectionTypeList.factory, which keeps its errors
            // apart from single-object ones.
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreConnectionTypeList.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
