package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address as the web service sends it, shared by individual and organization addresses.
 * The keys are the field names, so the JSON that toJsonString writes parses back. CityStateZip is
 * made from City, State and Zipcode.
 */
public class AddressBase extends CoreObject {
    public int AddrId;
    public int AddrTypeId;
    public String AddrType;
    public String Address;
    public String Address2;
    public String City;
    public String State;
    public String Zipcode;
    public String Country;
    public boolean FamilyAddress;
    public String CityStateZip;

    /**
     * "City, ST 12345", leaving out the parts that are empty.
     */
    public static String formatCityStateZip(String city, String state, String zipcode) {
        String returnValue = StringHelper.NullOrEmpty(city).trim();
        state = StringHelper.NullOrEmpty(state).trim();
        if (state.length() > 0) {
            returnValue = returnValue.length() > 0 ? returnValue + ", " + state : state;
        }
        return (returnValue + " " + StringHelper.NullOrEmpty(zipcode)).trim();
    }

    /**
     * Address is required; the other keys may be missing. A JSONException becomes an AppException
     * carrying the json.
     */
    @Override
    protected void fetchFromJson(String json) throws AppException {
        this._sourceJson = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.AddrId = jsonObject.optInt("AddrId");
            this.AddrTypeId = jsonObject.optInt("AddrTypeId");
            this.AddrType = StringHelper.NullOrEmpty(jsonObject.optString("AddrType"));
            this.Address = StringHelper.NullOrEmpty(jsonObject.getString("Address"));
            this.Address2 = StringHelper.NullOrEmpty(jsonObject.optString("Address2"));
            this.City = StringHelper.NullOrEmpty(jsonObject.optString("City"));
            this.State = StringHelper.NullOrEmpty(jsonObject.optString("State"));
            this.Zipcode = StringHelper.NullOrEmpty(jsonObject.optString("Zipcode"));
            this.Country = StringHelper.NullOrEmpty(jsonObject.optString("Country"));
            this.FamilyAddress = jsonObject.optBoolean("FamilyAddress");
            this.CityStateZip = formatCityStateZip(City, State, Zipcode);
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "AddressBase.fetchFromJson", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
