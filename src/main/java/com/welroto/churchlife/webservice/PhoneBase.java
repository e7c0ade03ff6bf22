package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone as the web service sends it, shared by individual and organization phones. The keys
 * are the field names, so the JSON that toJsonString writes parses back.
 */
public class PhoneBase extends CoreObject {
    public int PhoneId;
    public int PhoneTypeId;
    public String PhoneType;
    public String PhoneNumber;
    public String Extension;
    public boolean Listed;
    public boolean Preferred;
    public boolean FamilyPhone;

    /**
     * The number followed by " x" and the extension when there is one.
     */
    public String getPhoneNumberToDisplay() {
        String ext = StringHelper.NullOrEmpty(Extension);
        return StringHelper.NullOrEmpty(PhoneNumber) + (ext.length() > 0 ? " x" + ext : "");
    }

    /**
     * PhoneNumber is required; the other keys may be missing. A JSONException becomes an
     * AppException carrying the json.
     */
    @Override
    protected void fetchFromJson(String json) throws AppException {
        this._sourceJson = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.PhoneId = jsonObject.optInt("PhoneId");
            this.PhoneTypeId = jsonObject.optInt("PhoneTypeId");
            this.PhoneType = StringHelper.NullOrEmpty(jsonObject.optString("PhoneType"));
            this.PhoneNumber = StringHelper.NullOrEmpty(jsonObject.getString("PhoneNumber"));
            this.Extension = StringHelper.NullOrEmpty(jsonObject.optString("Extension"));
            this.Listed = jsonObject.optBoolean("Listed");
            this.Preferred = jsonObject.optBoolean("Preferred");
            this.FamilyPhone = jsonObject.optBoolean("FamilyPhone");
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "PhoneBase.fetchFromJson", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
