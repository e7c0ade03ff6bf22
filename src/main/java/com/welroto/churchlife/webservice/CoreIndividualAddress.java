/*
 * Builds individual addresses, either filled from JSON through the inherited fetchFromJson or as a
 * blank new address with preset defaults.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

public class CoreIndividualAddress extends AddressBase {

    public static CoreIndividualAddress GetCoreIndividualAddress(String json) throws AppException {
        CoreIndividualAddress coreIndividualAddress = new CoreIndividualAddress();
        coreIndividualAddress.fetchFromJson(json);
        return coreIndividualAddress;
    }

    public static CoreIndividualAddress NewCoreIndividualAddress() {
        CoreIndividualAddress coreIndividualAddress = new CoreIndividualAddress();
        // AddrId starts at -1 rather than the int default of zero; the text fields are empty
        // strings rather than null, and Country is preset to USA.
        coreIndividualAddress.AddrId = -1;
        coreIndividualAddress.Address = "";
        coreIndividualAddress.Address2 = "";
        coreIndividualAddress.City = "";
        coreIndividualAddress.State = "";
        coreIndividualAddress.Zipcode = "";
        coreIndividualAddress.Country = "USA";
        coreIndividualAddress.FamilyAddress = false;

        return coreIndividualAddress;
    }
}
