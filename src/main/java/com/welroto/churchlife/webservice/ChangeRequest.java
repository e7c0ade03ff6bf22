/*
 * Wraps one phone, email or address record with a delete flag and turns it into the JSON for a
 * change request. setObject has to be called before toJsonObject. toJsonObject checks the wrapped
 * object's runtime type and hands off to one of three private builders. Each builder copies the
 * record's fields under fixed keys and adds Delete from the shared Deleted flag. Any other type,
 * or no object at all, makes toJsonObject throw an AppException, and a JSONException inside a
 * builder is rethrown wrapped in one.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.BooleanHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRequest extends CoreObject  {
    /**
     * Copied into the Delete key of whichever JSON toJsonObject builds, as the string
     * BooleanHelper makes of it.
     */
    public boolean Deleted;
    /**
     * Record being changed; it stays null until setObject is called, and toJsonObject then throws.
     */
    CoreObject _obj;
    public CoreObject getObject(){
        return _obj;
    }

    public void setObject(CoreObject obj){
        _obj = obj;
    }

    @Override
    public JSONObject toJsonObject() throws AppException {
        // A null _obj fails every instanceof test and falls through to the exception branch.
        if (_obj instanceof CoreIndividualPhone){
            return phoneToJson();
        }else if (_obj instanceof CoreIndividualEmail){
            return emailToJson();
        }else if (_obj instanceof CoreIndividualAddress){
            return addressToJson();
        }else {
            // Any other record type, or none, is reported as an UNEXPECTED, HIGH severity error
            // and no JSON is returned.
            throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.HIGH,
                    "100","Api.connections", "This type of change request is not known.");
        }
    }

    /**
     * Relies on toJsonObject having checked the type first; otherwise the cast throws
     * ClassCastException, which the JSONException catch does not cover.
     */
    private JSONObject phoneToJson() throws AppException {
        JSONObject json;

        try {
            CoreIndividualPhone phone = (CoreIndividualPhone)_obj;
            json = new JSONObject();
            json.put("PhoneType", phone.PhoneTypeId);
            json.put("PhoneNumber",phone.PhoneNumber);
            json.put("Extension",phone.Extension);
            // Booleans are sent as strings from BooleanHelper, not as JSON booleans; FamilyPhone
            // goes out under the Shared key.
            json.put("Shared", BooleanHelper.BooleanToString(phone.FamilyPhone));
            json.put("Listed", BooleanHelper.BooleanToString(phone.Listed));
            json.put("Preferred", BooleanHelper.BooleanToString(phone.Preferred));
            json.put("Delete", BooleanHelper.BooleanToString(Deleted));
            return json;
        } catch (JSONException e) {
            throw AppException.AppExceptionFactory(e, ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE,
                    "100","phoneToJson.toJsonObject", "Error creating JSONObject."));
        }
    }

    private JSONObject emailToJson() throws AppException {
        JSONObject json;

        try {
            CoreIndividualEmail email = (CoreIndividualEmail) _obj;
            json = new JSONObject();
            // EmailTypeId is sent as EmailType and Email as EmailAddress.
            json.put("EmailType", email.EmailTypeId);
            json.put("EmailAddress",email.Email);
            json.put("Listed", BooleanHelper.BooleanToString(email.Listed));
            json.put("Preferred", BooleanHelper.BooleanToString(email.Preferred));
            json.put("Delete", BooleanHelper.BooleanToString(Deleted));
            return json;
        } catch (JSONException e) {
            throw AppException.AppExceptionFactory(e, ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE,
                    "100","emailToJson.toJsonObject", "Error creating JSONObject."));
        }
    }

    private JSONObject addressToJson() throws AppException {
        JSONObject json;

        try {
            // The JSON keys differ from the field names: Address becomes Address1, Zipcode becomes
            // PostalCode and FamilyAddress becomes Shared.
            CoreIndividualAddress address = (CoreIndividualAddress)_obj;
            json = new JSONObject();
            json.put("AddressType", address.AddrTypeId);
            json.put("Address1", address.Address);
            json.put("Address2",address.Address2);
            json.put("City", address.City);
            json.put("State", address.State);
            json.put("PostalCode", address.Zipcode);
            json.put("Country", address.Country);
            json.put("Shared", BooleanHelper.BooleanToString(address.FamilyAddress));
            json.put("Delete", BooleanHelper.BooleanToString(Deleted));
            return json;
        } catch (JSONException e) {
            // Keeps the JSONException as the cause, with MODERATE severity, which is lower than
            // the HIGH severity of the unknown-type case.
            throw AppException.AppExceptionFactory(e, ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE,
                    "100","addressToJson.toJsonObject", "Error creating JSONObject."));
        }
    }


}
