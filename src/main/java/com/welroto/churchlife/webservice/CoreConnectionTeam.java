/*
 * Reads connection teams from the service's JSON, either one object or a top-level array. The list
 * reader walks the array in order and hands each element as text to the single reader. Either
 * reader turns a JSONException into an AppException carrying the raw json.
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
 * A team that connections can be assigned to.
 */
public class CoreConnectionTeam extends CoreObject {
    public int TeamID;
    public String Description;

    /**
     * TeamID and Description are both required; a missing key throws before anything is returned.
     */
    public static CoreConnectionTeam GetCoreConnectionTeam(String json) throws AppException {
        CoreConnectionTeam obj = new CoreConnectionTeam();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.TeamID = JsonObject.getInt("TeamID");
            obj.Description = JsonObject.getString("Description");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreConnectionTeam.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    /**
     * Expects a top-level JSON array; each element goes through GetCoreConnectionTeam.
     */
    public static List<CoreConnectionTeam> GetCoreConnectionTeamList(String json) throws AppException {
        List<CoreConnectionTeam> returnValue = new ArrayList<>();
        try {
            JSONArray JsonArray = new JSONArray(json);
            for (int i = 0; i < JsonArray.length(); i++) {
                // Each element is re-serialised and parsed again; an AppException from a bad
                // element passes out as is, and an empty array yields an empty list.
                returnValue.add(GetCoreConnectionTeam(JsonArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            // The list error names CoreConnectionTeamList.factory, so it can be told apart from a
            // failure on a single team.
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreConnectionTeamList.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
