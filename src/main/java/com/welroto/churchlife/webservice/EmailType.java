/*
 * Converts email type records between JSON text and objects holding a numeric id and a
 * description. GetEmailType parses one JSON object and keeps the raw text in _sourceJson.
 * GetEmailTypeList walks a JSON array and hands each element, turned back into text, to
 * GetEmailType. GetEmailTypeListJson builds the reverse array through toJsonObject. JSON errors
 * are rethrown as AppException with code "100", and parse errors also carry the input text.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailType extends CoreObject {

    public int TypeId;
    public String Description;

    @Override
    public String toString() {
        // The display text is just the description, which is null if Description was never set.
        return Description;
    }

    @Override
    public JSONObject toJsonObject() throws AppException   {

        JSONObject json = new JSONObject();

        try {
            // These key names match the ones GetEmailType reads, so the output parses back into
            // the same id and description.
            json.put("TypeId", TypeId);
            json.put("Description", Description);
        }
        catch (JSONException e) {
            throw AppException.AppExceptionFactory(e, ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100","EmailType.toJsonObject", "Error creating JSONObject."));
        }

        return json;
    }

    public static EmailType GetEmailType(String json) throws AppException {
        EmailType obj = new EmailType();
        obj._sourceJson = json;

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Both keys are required: a missing key or a TypeId that is not a number raises
            // JSONException, so {"TypeId":2} alone fails on Description.
            obj.TypeId = jsonObject.getInt("TypeId");
            obj.Description = jsonObject.getString("Description");
        }
        catch(JSONException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100","EmailType.factory", "Error creating object.");
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }

        return obj;
    }

    public static List<EmailType> GetEmailTypeList(String json) throws AppException  {

        List<EmailType> list = new ArrayList<EmailType>();

        try {
            JSONArray jArr = new JSONArray(json);

            for (int i=0; i < jArr.length(); i++) {
                JSONObject obj = jArr.getJSONObject(i);

                // A non-object element throws, so one bad entry fails the whole call and no
                // partial list is returned.
                list.add(GetEmailType(obj.toString()));
            }
        }
        catch(JSONException e) {

            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "EmailType.factory", "Error creating object.");
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }

        return list;
    }

    public static String GetEmailTypeListJson(List<EmailType> list) throws AppException  {

        JSONArray jArr = new JSONArray();

        for (EmailType i : list) {

            // An empty list yields "[]".
            jArr.put(i.toJsonObject());
        }

        return jArr.toString();
    }
}
