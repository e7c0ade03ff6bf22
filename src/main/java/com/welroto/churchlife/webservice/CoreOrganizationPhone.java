/*
 * Builds an organization phone by creating an empty instance and letting the inherited
 * fetchFromJson populate it from JSON.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

public class CoreOrganizationPhone extends PhoneBase {
    public static CoreOrganizationPhone GetCoreOrganizationPhone(String json) throws AppException {
        CoreOrganizationPhone obj = new CoreOrganizationPhone();
        obj.fetchFromJson(json);
        return obj;
    }
}
