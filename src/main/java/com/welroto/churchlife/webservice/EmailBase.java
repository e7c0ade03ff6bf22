package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An email address as the web service sends it, shared by individual and organization emails.
 * The keys are the field names, so the JSON that toJsonString writes parses back.
 */
public class EmailBase extends CoreObject {
    public int EmailId;
    public int EmailTypeId;
    public String EmailType;
    public String Email;
    public boolean Listed;
    public boolean Preferred;

    /**
     * Email is required; the other keys may be missing. A JSONException becomes an AppException
     * carrying the json.
     */
    @Override
    protected void fetchFromJson(String json) throws AppException {
        this._sourceJson = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.EmailId = jsonObject.optInt("EmailId");
            this.EmailTypeId = jsonObject.optInt("EmailTypeId");
            this.EmailType = StringHelper.NullOrEmpty(jsonObject.optString("EmailType"));
            this.Email = StringHelper.NullOrEmpty(jsonObject.getString("Email"));
            this.Listed = jsonObject.optBoolean("Listed");
            this.Preferred = jsonObject.optBoolean("Preferred");
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "EmailBase.fetchFromJson", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
