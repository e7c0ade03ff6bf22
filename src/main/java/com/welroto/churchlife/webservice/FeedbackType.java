/*
 * Parses feedback type records, each a numeric id plus a description, from JSON text.
 * GetFeedbackType reads one object and stores the raw input in _sourceJson. GetFeedbackTypeList
 * parses an array and sends each element's text through GetFeedbackType. Failures become
 * AppException with code "100" and the input attached as the "json" parameter.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackType extends CoreObject {

    public int FeedbackTypeID;
    public String FeedbackTypeDesc;

    @Override
    public String toString() {
        // The description doubles as display text.
        return FeedbackTypeDesc;
    }


    public static FeedbackType GetFeedbackType(String json) throws AppException {
        FeedbackType obj = new FeedbackType();
        obj._sourceJson = json;

        try {
            JSONObject jsonObject = new JSONObject(json);

            // The keys differ from EmailType's: FeedbackTypeID and FeedbackTypeDesc must both be
            // present, or the JSONException is wrapped below.
            obj.FeedbackTypeID = jsonObject.getInt("FeedbackTypeID");
            obj.FeedbackTypeDesc = jsonObject.getString("FeedbackTypeDesc");

        }
        catch(JSONException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100","FeedbackType.factory", "Error creating object.");
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }

        return obj;
    }

    public static List<FeedbackType> GetFeedbackTypeList(String json) throws AppException  {

        List<FeedbackType> list = new ArrayList<FeedbackType>();

        try {
            JSONArray jArr = new JSONArray(json);

            for (int i=0; i < jArr.length(); i++) {
                JSONObject obj = jArr.getJSONObject(i);

                // Element 0 of [{"FeedbackTypeID":1,"FeedbackTypeDesc":"Bug"}] becomes an object
                // with id 1; any non-object element aborts the whole list.
                list.add(GetFeedbackType(obj.toString()));
            }
        }
        catch(JSONException e) {

            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "FeedbackType.factory", "Error creating object.");
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }

        return list;
    }
}
