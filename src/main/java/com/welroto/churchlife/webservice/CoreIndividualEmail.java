package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

/**
 * Encapsulates an individual email information. Has static methods avaiable to
 * create an email from JSON and to create a new email with default values.
 * 
 */
public class CoreIndividualEmail extends EmailBase {

    /**
     * Gets an instance of the object from the givin JSON
     * 
     * @param json
     *            a JSON string with which to create the object
     * @return a new CoreIndividualEmail object
     * @throws AppException
     */
    public static CoreIndividualEmail GetCoreIndividualEmail(String json) throws AppException {
        // The object is built blank and filled by fetchFromJson; malformed JSON throws
        // AppException, so no partly filled email is returned.
        CoreIndividualEmail email = new CoreIndividualEmail();
        email.fetchFromJson(json);
        return email;
    }

    /**
     * Gets a new instance of the CoreIndividualEmail with default values
     * 
     * @return a new CoreIndividualEmail
     */
    public static CoreIndividualEmail NewCoreIndividualEmail() {
        // A new email starts with id -1 and an empty address rather than null, listed and not
        // preferred.
        CoreIndividualEmail email = new CoreIndividualEmail();
        email.EmailId = -1;
        email.Email = "";
        email.Listed = true;
        email.Preferred = false;
        return email;
    }
}
