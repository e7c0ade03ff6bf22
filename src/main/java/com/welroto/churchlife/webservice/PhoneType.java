/*
 * Converts phone type records, each a numeric id with a description, to and from JSON.
 * GetPhoneType parses a single object and remembers the source text in _sourceJson.
 * GetPhoneTypeList parses an array, turning each element back into text for GetPhoneType.
 * GetPhoneTypeListJson serialises a list through toJsonObject. Any JSONException is wrapped in
 * AppException with code "100", and parse failures add the input under "json".
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneType extends CoreObject {

    public int TypeId;
    public String Description;

    @Override
    public String toString() {
        // The display text is the description alone.
        return Description;
    }

    @Override
    public JSONObject toJsonObject() throws AppException   {

        JSONObject json = new JSONObject();

        try {
            // This writes the same TypeId and Description keys that GetPhoneType expects, so a
            // round trip keeps both values.
            json.put("TypeId", TypeId);
            json.put("Description", Description);
        }
        catch (JSONException e) {
            throw AppException.AppExceptionFactory(e, ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100","PhoneType.toJsonObject", "Error creating JSONObject."));
        }

        return json;
    }

    public static PhoneType GetPhoneType(String json) throws AppException {
        PhoneType obj = new PhoneType();
        obj._sourceJson = json;

        try {
            JSONObject jsonObject = new JSONObject(json);

            // For {"TypeId":3,"Description":"Home"} this sets TypeId 3 and Description "Home";
            // leaving out either key throws.
            obj.TypeId = jsonObject.getInt("TypeId");
            obj.Description = jsonObject.getString("Description");
        }
        catch(JSONException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100","PhoneType.factory", "Error creating object.");
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }

        return obj;
    }

    public static List<PhoneType> GetPhoneTypeList(String json) throws AppException  {

        List<PhoneType> list = new ArrayList<PhoneType>();

        try {
            JSONArray jArr = new JSONArray(json);

            for (int i=0; i < jArr.length(); i++) {
                JSONObject obj = jArr.getJSONObject(i);

                // Reparsing each element gives every item its own _sourceJson; a non-object entry
                // throws and discards the items built so far.
                list.add(GetPhoneType(obj.toString()));
            }
        }
        catch(JSONException e) {

            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "PhoneType.factory", "Error creating object.");
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }

        return list;
    }

    public static String GetPhoneTypeListJson(List<PhoneType> list) throws AppException  {

        JSONArray jArr = new JSONArray();

        for (PhoneType i : list) {

            // An AppException from toJsonObject propagates unchanged; an empty list returns "[]".
            jArr.put(i.toJsonObject());
        }

        return jArr.toString();
    }
}
