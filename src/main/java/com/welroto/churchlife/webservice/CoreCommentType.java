/*
 * Turns the service's comment-type JSON into CoreCommentType objects, either one at a time or from
 * a top-level array. The list reader parses the array, hands each element back out as text to the
 * single reader, and collects the results in array order. Both readers report a bad shape as an
 * AppException that carries the raw json.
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
 * A kind of comment kept on a person, with the colour it is shown in.
 */
public class CoreCommentType extends CoreObject {
    public int CommentTypeID;
    public String CommentType;
    public String CommentColor;

    /**
     * Every key read here is required: a missing or mistyped CommentTypeID, CommentType or
     * CommentColor throws JSONException before the object is returned, so a caller never gets a
     * half-filled object.
     */
    public static CoreCommentType GetCoreCommentType(String json) throws AppException {
        CoreCommentType obj = new CoreCommentType();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.CommentTypeID = JsonObject.getInt("CommentTypeID");
            obj.CommentType = JsonObject.getString("CommentType");
            obj.CommentColor = JsonObject.getString("CommentColor");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreCommentType.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    /**
     * Expects a top-level JSON array; each element goes through GetCoreCommentType.
     */
    public static List<CoreCommentType> GetCoreCommentTypeList(String json) throws AppException {
        List<CoreCommentType> returnValue = new ArrayList<>();
        try {
            JSONArray JsonArray = new JSONArray(json);
            for (int i = 0; i < JsonArray.length(); i++) {
                // An AppException thrown by GetCoreCommentType is not a JSONException, so it
                // passes out unchanged rather than being rewrapped as a list error; an empty array
                // gives an empty list.
                returnValue.add(GetCoreCommentType(JsonArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreCommentTypeList.factory", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
