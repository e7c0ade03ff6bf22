/*
 * Builds an organization address by creating an empty instance and letting the inherited
 * fetchFromJson populate it from JSON.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

public class CoreOrganizationAddress extends AddressBase {
    public static CoreOrganizationAddress GetCoreOrganizationAddress(String json) throws AppException {
        CoreOrganizationAddress obj = new CoreOrganizationAddress();
        obj.fetchFromJson(json);
        return obj;
    }
}
