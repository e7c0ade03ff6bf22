/*
 * Turns a JSON response into a UserStatus holding StatusCode and StatusDescription, with the
 * constants naming codes 0 to 4, and keeps the raw JSON on the object. Any parsing failure becomes
 * a MODERATE AppException carrying the JSON.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

public class UserStatus extends CoreObject
{
    public static final int USERSTATUS_ACTIVE = 0;
    public static final int USERSTATUS_DEACTIVATED = 1;
    public static final int USERSTATUS_EXPIREDPASSWORD = 2;
    public static final int USERSTATUS_INVALIDINPUT = 3;
    public static final int USERSTATUS_ACCOUNTLOCKED = 4;

    public static UserStatus GetUserStatus(String response) throws AppException
    {
        // This object carries the JSON only until parsing succeeds; readValue returns a new
        // instance, which is why _sourceJson is set again afterwards.
        UserStatus userStatus = new UserStatus();
        userStatus._sourceJson = response;
        try
        {
            ObjectMapper om = new ObjectMapper();

            userStatus = om.readValue(response, UserStatus.class);
            userStatus._sourceJson = response;
            return userStatus;
        }
        catch (Exception ex)
        {
            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "UserStatus.factory", "Error creating object.");
            // The raw JSON is attached under "json", so the failing input travels with the
            // exception.
            ei.getParameters().put("json", response);
            throw AppException.AppExceptionFactory(ex, ei);
        }
    }

    public int StatusCode;
    public String StatusDescription;

}
