package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

/**
 * Encapsulates an individual phone information. Has static methods avaiable to
 * create a phone from JSON and to create a new phone with default values.
 * 
 */
public class CoreIndividualPhone extends PhoneBase {

    /**
     * Gets an instance of the object from the givin JSON
     * 
     * @param json
     *            a JSON string with which to create the object
     * @return a new CoreIndividualPhone object
     * @throws AppException
     */
    public static CoreIndividualPhone GetCoreIndividualPhone(String json) throws AppException {
        // The object is built blank and filled by fetchFromJson; malformed JSON throws
        // AppException, so no partly filled phone is returned.
        CoreIndividualPhone phone = new CoreIndividualPhone();
        phone.fetchFromJson(json);
        return phone;
    }

    /**
     * Gets a new instance of the CoreIndividualPhone with default values
     * 
     * @return a new CoreIndividualPhone
     */
    public static CoreIndividualPhone NewCoreIndividualPhone() {
        // A new phone starts with id -1 and empty number and extension rather than null, listed,
        // not preferred and not a family phone.
        CoreIndividualPhone phone = new CoreIndividualPhone();
        phone.PhoneId = -1;
        phone.PhoneNumber = "";
        phone.Extension = "";
        phone.Listed = true;
        phone.Preferred = false;
        phone.FamilyPhone = false;
        return phone;
    }
}
