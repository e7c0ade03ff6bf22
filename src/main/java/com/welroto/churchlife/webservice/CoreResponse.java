/*
 * Parses Core API response records that carry an ID and a description, either as one object or as
 * a top-level JSON array. The list factory walks the array and hands each element, turned back
 * into text, to the single-object factory, so both paths share one set of required keys. Parse
 * errors become AppException with the input JSON attached.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreResponse extends CoreObject {
    public int RespID;
    public String Resp_Desc;

    /**
     * Returns only the description, which is null on an instance that GetCoreResponse never
     * filled.
     */
    @Override
    public String toString() {
        return Resp_Desc;
    }

    public static CoreResponse GetCoreResponse(String json) throws AppException {
        CoreResponse obj = new CoreResponse();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);

            // Both RespID and Resp_Desc are required, and a missing key or a non-integer RespID
            // throws JSONException.
            obj.RespID = JsonObject.getInt("RespID");
            obj.Resp_Desc = JsonObject.getString("Resp_Desc");

            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreResponse.factory",
                    "Error creating object."
            );
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    public static List<CoreResponse> GetCoreResponseList(String json) throws AppException {
        List<CoreResponse> returnValue = new ArrayList<>();
        try {
            JSONArray JsonArray = new JSONArray(json);
            for (int i = 0; i < JsonArray.length(); i++) {
                // getJSONObject throws when an element is not an object, and that is reported as a
                // list failure; an empty array returns an empty list.
                JSONObject element = JsonArray.getJSONObject(i);
                returnValue.add(GetCoreResponse(element.toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreResponseList.factory",
                    "Error creating object."
            );
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }

    }
}
