/*
 * Parses pick-list responses from JSON. GetCoreResponseTypeList walks a top-level array and passes
 * each element, as a string, to GetCoreResponseType. That method keeps the string as the object's
 * source JSON and reads RespID and Resp_Desc, both of which are required. A JSON error in either
 * method becomes an AppException whose parameters carry the json being parsed.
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
 * One response that a pick list offers for a connection.
 */
public class CoreResponseType extends CoreObject {
    public int RespID;
    public String Resp_Desc;

    public static CoreResponseType GetCoreResponseType(String json) throws AppException {
        CoreResponseType obj = new CoreResponseType();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.RespID = JsonObject.getInt("RespID");
            // The description is stored as read, without passing through StringHelper.NullOrEmpty
            // as the organization's Name does.
            obj.Resp_Desc = JsonObject.getString("Resp_Desc");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreResponseType.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    /**
     * Expects a top-level JSON array; each element goes through GetCoreResponseType.
     */
    public static List<CoreResponseType> GetCoreResponseTypeList(String json) throws AppException {
        List<CoreResponseType> returnValue = new ArrayList<>();
        try {
            // A JSON object at the top level, rather than an array, fails here.
            JSONArray JsonArray = new JSONArray(json);
            for (int i = 0; i < JsonArray.length(); i++) {
                // An element that fails throws the AppException built in GetCoreResponseType,
                // which carries only that element's json, and the list built so far is dropped.
                returnValue.add(GetCoreResponseType(JsonArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreResponseTypeList.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
