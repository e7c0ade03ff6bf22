/*
 * Holds a person's names and preferred contact details, filled from the service's JSON through
 * fetchFromJson. From these it derives a list name, a multi-line address, and action tags for map,
 * phone and email. GetCoreIndividual and GetCoreIndividualPagedResult both go through
 * fetchFromJson. CoreIndividualDetail builds on this class by calling this version first and then
 * reading its extra keys from the same json.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.ExternalActivityHelper;
import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person as the people search and the staff lists send it: the names and the preferred phone,
 * email and address.
 */
public class CoreIndividual extends CoreObject {
    public int IndvId;
    public String Title;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public String GoesByName;
    public String Suffix;
    public String PhoneNumber;
    public String Email;
    public String Address;
    public String Address2;
    public String City;
    public String State;
    public String Zipcode;

    /**
     * "LastName, FirstName", with the goes-by name in place of the first name when there is one.
     */
    public String getDisplayNameForList() {
        String first = "".equals(StringHelper.NullOrEmpty(GoesByName)) ? StringHelper.NullOrEmpty(FirstName) : GoesByName;
        String last = StringHelper.NullOrEmpty(LastName);
        // Without both halves the comma is dropped: LastName "Lee" with no first or goes-by name
        // gives just "Lee", and the trim removes any stray spaces.
        if (first.length() == 0 || last.length() == 0) {
            return (last + first).trim();
        }
        return last + ", " + first;
    }

    /**
     * The address lines and "City, ST 12345", one per line, leaving out empty ones; "" when there
     * is no address.
     */
    public String getAddressForDisplay() {
        StringBuilder sb = new StringBuilder();
        // City, state and zip are merged into one line by AddressBase.formatCityStateZip and then
        // treated like the two street lines.
        for (String line : new String[]{Address, Address2, AddressBase.formatCityStateZip(City, State, Zipcode)}) {
            line = StringHelper.NullOrEmpty(line).trim();
            if (line.length() > 0) {
                // A newline goes in only before the second and later kept lines, so the result
                // never has a leading or trailing line break.
                sb.append(sb.length() > 0 ? "\n" : "").append(line);
            }
        }
        return sb.toString();
    }

    public String getContactMapActionTag() {
        // The map tag needs one line of text, so the display address's line breaks become ", ".
        return ExternalActivityHelper.getMapActionTag(getAddressForDisplay().replace("\n", ", "));
    }

    public String getPhoneActionTag() {
        return ExternalActivityHelper.getPhoneActionTag(PhoneNumber);
    }

    public String getEmailActionTag() {
        return ExternalActivityHelper.getEmailActionTag(Email);
    }

    /**
     * IndvId, FirstName and LastName are required; every other key may be missing and then reads
     * as "". A JSONException becomes an AppException carrying the json.
     */
    @Override
    protected void fetchFromJson(String json) throws AppException {
        // _sourceJson is stored before parsing starts, so it holds this json even when a required
        // key turns out to be missing.
        this._sourceJson = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // These three use the throwing getters; a missing one raises JSONException and leaves
            // all the fields after it unset.
            this.IndvId = jsonObject.getInt("IndvId");
            this.FirstName = StringHelper.NullOrEmpty(jsonObject.getString("FirstName"));
            this.LastName = StringHelper.NullOrEmpty(jsonObject.getString("LastName"));
            this.Title = StringHelper.NullOrEmpty(jsonObject.optString("Title"));
            this.MiddleName = StringHelper.NullOrEmpty(jsonObject.optString("MiddleName"));
            this.GoesByName = StringHelper.NullOrEmpty(jsonObject.optString("GoesByName"));
            this.Suffix = StringHelper.NullOrEmpty(jsonObject.optString("Suffix"));
            this.PhoneNumber = StringHelper.NullOrEmpty(jsonObject.optString("PhoneNumber"));
            this.Email = StringHelper.NullOrEmpty(jsonObject.optString("Email"));
            this.Address = StringHelper.NullOrEmpty(jsonObject.optString("Address"));
            this.Address2 = StringHelper.NullOrEmpty(jsonObject.optString("Address2"));
            this.City = StringHelper.NullOrEmpty(jsonObject.optString("City"));
            this.State = StringHelper.NullOrEmpty(jsonObject.optString("State"));
            this.Zipcode = StringHelper.NullOrEmpty(jsonObject.optString("Zipcode"));
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreIndividual.fetchFromJson", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    public static CoreIndividual GetCoreIndividual(String json) throws AppException {
        CoreIndividual obj = new CoreIndividual();
        // fetchFromJson fills the object in place, so the factory only creates an empty instance
        // and lets it read the json.
        obj.fetchFromJson(json);
        return obj;
    }

    /**
     * One bad entry fails the whole page. An empty "Page" array yields an empty list.
     */
    public static CorePagedResult<List<CoreIndividual>> GetCoreIndividualPagedResult(String json) throws AppException {
        CorePagedResult<List<CoreIndividual>> returnValue = new CorePagedResult<>(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The three page counters and the "Page" array are required; missing any of them fails
            // the page before any entry is read.
            returnValue.PageCount = jsonObject.getInt("PageCount");
            returnValue.PageIndex = jsonObject.getInt("PageIndex");
            returnValue.PageSize = jsonObject.getInt("PageSize");
            JSONArray pageArray = jsonObject.getJSONArray("Page");
            returnValue.Page = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                // Each entry is turned back into text and parsed by GetCoreIndividual, so entries
                // follow the same required and optional keys as a single person; its AppException
                // is not caught here and passes out unchanged.
                returnValue.Page.add(GetCoreIndividual(pageArray.getJSONObject(i).toString()));
            }
            return returnValue;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreIndividual.GetCoreIndividualPagedResult", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
