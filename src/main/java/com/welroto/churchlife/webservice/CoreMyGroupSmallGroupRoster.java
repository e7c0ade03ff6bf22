/*
 * Maps one JSON small-group member record onto public fields and builds a CorePagedResult of them
 * from a paged response. The paged parser reads the three paging numbers, then turns each Page
 * element back into text and gives it to fetchFromJson on a fresh instance, appending results in
 * array order. fetchFromJson stores the raw text in _sourceJson, requires every key except
 * isMarked, and turns JSON errors into an AppException carrying the text. An AppException from any
 * single element passes through the paged parser and fails the whole page.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreMyGroupSmallGroupRoster extends CoreObject{
// IsChecked is true or false, depending on user's selection
    public int RosterID;
    public int IndvID;
    public int GroupID;
    public int PositionID;
    public String PositionName;
    public String DOB;
    public String Suffix;
    public String LastName;
    public String FirstName;
    public String MiddleName;
    public String FriendlyName;
    public String GoesByName;
    public String TitleDesc;
    public String FullName;
    public String Address;
    public String Address2;
    public String City;
    public String State;
    public String ZipCode;
    public String CityStateZip;
    public String Phone;
    public String PhoneListed;
    public String Email;
    public String EmailListed;
    public String MaritalStatusDesc;
    public Boolean IsLeader;
    public String Active;
    public String DateAdded;
    public String DateUpdated;
    public String DateRemoved;
    public  Boolean IsChecked;



    protected void fetchFromJson(String json) throws AppException {
        // Set before parsing so the raw text is kept even if a key is missing.
        _sourceJson = json;

        try{
            JSONObject jObj = new JSONObject(json);
            // All keys read with getInt and getString, and IsLeader's getBoolean, are required. An
            // absent one throws a JSONException, which leaves the fields set so far updated and
            // the rest unchanged.
            RosterID = jObj.getInt("RosterID");
            IndvID = jObj.getInt("IndvID");
            GroupID = jObj.getInt("GroupID");
            PositionID = jObj.getInt("PositionID");
            DateAdded = StringHelper.NullOrEmpty(jObj.getString("DateAdded"));
            DateUpdated = StringHelper.NullOrEmpty(jObj.getString("DateUpdated"));
            DateRemoved = StringHelper.NullOrEmpty(jObj.getString("DateRemoved"));
            PositionName = StringHelper.NullOrEmpty(jObj.getString("PositionName"));
            //Name section
            LastName = StringHelper.NullOrEmpty(jObj.getString("LastName"));
            FirstName = StringHelper.NullOrEmpty(jObj.getString("FirstName"));
            MiddleName = StringHelper.NullOrEmpty(jObj.getString("MiddleName"));
            FriendlyName = StringHelper.NullOrEmpty(jObj.getString("FriendlyName"));
            GoesByName = StringHelper.NullOrEmpty(jObj.getString("GoesByName"));
            Suffix = StringHelper.NullOrEmpty(jObj.getString("Suffix"));
            TitleDesc = StringHelper.NullOrEmpty(jObj.getString("TitleDesc"));
            FullName = StringHelper.NullOrEmpty(jObj.getString("FullName"));
            //contact section
            DOB = StringHelper.NullOrEmpty(jObj.getString("DOB"));
            MaritalStatusDesc = StringHelper.NullOrEmpty(jObj.getString("MaritalStatusDesc"));
            Email = StringHelper.NullOrEmpty(jObj.getString("Email"));
            Phone = StringHelper.NullOrEmpty(jObj.getString("Phone"));
            Address = StringHelper.NullOrEmpty(jObj.getString("Address"));
            Address2 = StringHelper.NullOrEmpty(jObj.getString("Address2"));
            City = StringHelper.NullOrEmpty(jObj.getString("City"));
            State = StringHelper.NullOrEmpty(jObj.getString("State"));
            ZipCode = StringHelper.NullOrEmpty(jObj.getString("ZipCode"));
            CityStateZip = StringHelper.NullOrEmpty(jObj.getString("CityStateZip"));
            PhoneListed = StringHelper.NullOrEmpty(jObj.getString("PhoneListed"));
            Active = StringHelper.NullOrEmpty(jObj.getString("Active"));
            EmailListed = StringHelper.NullOrEmpty(jObj.getString("EmailListed"));

            // getBoolean accepts a JSON boolean or the strings true and false in any letter case,
            // and any other value fails the whole parse.
            IsLeader = jObj.getBoolean("IsLeader");

            // isMarked has its own try so that an absent or non-boolean value leaves the entry
            // unchecked instead of reaching the outer catch and failing the parse. After a
            // successful parse IsChecked is therefore never null, and its key is written in lower
            // camel case, unlike the others.
            try {
                IsChecked = jObj.getBoolean("isMarked");
            }catch (JSONException e){
                IsChecked = false;
            }
        } catch (JSONException e) {
            // The source JSON is attached as a parameter, and the JSONException becomes the cause
            // of the thrown AppException.
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMyGroupSmallGroupRoster.FetchFromJson",
                    e.getMessage());
            exceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }
    }

    /**
     * PageCount, PageIndex, PageSize and Page must all be present, and an empty Page array yields
     * an empty list.
     */
    public static CorePagedResult<List<CoreMyGroupSmallGroupRoster>> GetCoreMyGroupSmallGroupRosterPagedResult(String json) throws AppException {

        CorePagedResult<List<CoreMyGroupSmallGroupRoster>> results = new CorePagedResult<List<CoreMyGroupSmallGroupRoster>>(json);

        try {
            JSONObject obj = new JSONObject(json);

            results.PageCount = obj.getInt("PageCount");
            results.PageIndex = obj.getInt("PageIndex");
            results.PageSize = obj.getInt("PageSize");

            JSONArray jsonA = obj.getJSONArray("Page");
            results.Page = new ArrayList<CoreMyGroupSmallGroupRoster>();

            results.Page = new ArrayList<CoreMyGroupSmallGroupRoster>();
            for(int i=0;i<jsonA.length();i++){
                JSONObject jsonObj = jsonA.getJSONObject(i);
                CoreMyGroupSmallGroupRoster m = new CoreMyGroupSmallGroupRoster();
                // Each element is parsed from its own text copy. An AppException raised here is
                // not caught by the JSONException handler and propagates as is.
                m.fetchFromJson(jsonObj.toString());
                results.Page.add(m);
            }
        } catch (JSONException e) {
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMyGroupSmallGroupRoster.factory",
                    e.getMessage());
            exceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }

        return results;
    }
}
