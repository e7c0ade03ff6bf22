/*
 * Holds one event resource booking and builds it from JSON with Jackson, wrapping any failure in
 * an application exception that carries the input.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

public class CoreEventResource extends CoreObject {
    public int Quantity;
    public int Setup;
    public int Teardown;
    public boolean IsRestricted;
    public String Note;
    public String ResourceId;
    public String ResourceName;
    public String ResourceCategoryName;
    public String ResourceType;

    public static CoreEventResource GetCoreEventResource(String json) throws AppException {
        // This instance is only a placeholder: it is replaced by the Jackson result, or the method
        // throws, so it is never returned.
        CoreEventResource coreEventResource = new CoreEventResource();
        try {
            ObjectMapper mapper = new ObjectMapper();
            coreEventResource = mapper.readValue(json, CoreEventResource.class);
            // The raw input string is kept on the parsed object.
            coreEventResource._sourceJson = json;
        } catch (Exception e) {
            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreEventResource.factory", "Error creating object.");
            // Any mapping exception, including from null or malformed input, is rethrown with the
            // offending JSON attached.
            ei.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, ei);
        }
        return coreEventResource;
    }
}
