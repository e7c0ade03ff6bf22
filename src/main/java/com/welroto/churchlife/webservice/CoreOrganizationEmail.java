/*
 * Builds an organization email by creating an empty instance and letting the inherited
 * fetchFromJson populate it from JSON.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

public class CoreOrganizationEmail extends EmailBase {
    public static CoreOrganizationEmail GetCoreOrganizationEmail(String json) throws AppException {
        CoreOrganizationEmail obj = new CoreOrganizationEmail();
        obj.fetchFromJson(json);
        return obj;
    }
}
