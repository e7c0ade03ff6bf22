package com.welroto.churchlife.webservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the web service's data objects: keeps the JSON an object was parsed from, and writes
 * an object's public fields back as JSON.
 */
public class CoreObject {

    protected String _sourceJson = "";

    /**
     * Sets the object's fields from the JSON, keeping the JSON.
     */
    protected void fetchFromJson(String json) throws AppException {
        _sourceJson = json;
    }

    /**
     * The object as JSON text, as toJsonObject writes it.
     */
    public String toJsonString() throws AppException {
        return toJsonObject().toString();
    }

    /**
     * The object's public fields as JSON; a class that sends other keys overrides this.
     */
    public JSONObject toJsonObject() throws AppException {
        String json = "";
        try {
            json = new ObjectMapper().writeValueAsString(this);
            return new JSONObject(json);
        } catch (JsonProcessingException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreObject.toJsonObject", "Error serializing object.");
            throw AppException.AppExceptionFactory(e, info);
        } catch (JSONException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreObject.toJsonObject", "Error creating JSONObject.");
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }
}
