/*
 * Maps one JSON group record onto public fields and turns a paged response into a CorePagedResult
 * listing such records. GetCoreMyGroupGroupRosterPagedResult reads the three paging numbers, then
 * passes each Page element, turned back into text, to fetchFromJson on a new instance and appends
 * it in array order. fetchFromJson stores the raw text in the inherited _sourceJson before parsing
 * and turns any JSON error into an AppException that carries the text. Because that AppException
 * is not a JSONException, one malformed group aborts the whole page.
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

public class CoreMyGroupGroupRosterGroups extends CoreObject {
    public int GroupID;
    public int ParentID;
    public String SGName;
    public String Description;
    public String HasRoster;
    public String LastUpdated;
    public int TreePos;
    public String Location;
    public String LocDirection;
    public int CloseDate;
    public int MaxRoster;
    public String GroupStatus;
    public String ChildCare;
    public String DateRestarted;
    public String DateEnded;
    public String Topic;
    public String DateCreated;
    public String Address1;
    public String Address2;
    public String City;
    public String State;
    public String ZipCode;
    public String Cat1;
    public String Cat2;
    public String Cat3;
    public String Cat4;
    public String Longitude;
    public String Latitude;
    public String WebPage;
    public String PublicGroup;
    public int StartDate;
    public int EndDate;
    public int EmailParent;
    public int RemindFreq;
    public String RemindMessage;
    public String MarkingNotification;
    public String PictureFilename;
    public String ThumbFilename;
    public int AutoJoin;
    public String ParentName;
    public String SortLeader;
    public int CurrentRost;
    public int MeetingDate;
    public int DateUpdated;




    /**
     * Every key read here is required. getInt and getString throw a JSONException on an absent
     * key, and getInt also throws on a value it cannot convert to an int. Parsing therefore halts
     * at the first bad key and leaves the earlier fields already set.
     */
    protected void fetchFromJson(String json) throws AppException {
        // Set outside the try so the raw text is kept even when parsing fails.
        _sourceJson = json;
        try{
            JSONObject jObj = new JSONObject(json);

            GroupID = jObj.getInt("GroupID");
            ParentID = jObj.getInt("ParentID");
            // SGName is taken from the RosterDescription key, not from a key named after the
            // field, and Description is read separately further down.
            SGName = StringHelper.NullOrEmpty(jObj.getString("RosterDescription"));
            HasRoster = StringHelper.NullOrEmpty(jObj.getString("HasRoster"));
            LastUpdated = StringHelper.NullOrEmpty(jObj.getString("LastUpdated"));
            TreePos = jObj.getInt("TreePos");
            Description = StringHelper.NullOrEmpty(jObj.getString("Description"));
            Location = StringHelper.NullOrEmpty(jObj.getString("Location"));
            LocDirection = StringHelper.NullOrEmpty(jObj.getString("LocDirection"));
            // CloseDate, StartDate, EndDate and MeetingDate are read with getInt rather than as
            // text like the other date fields, so their values must be convertible to an int or
            // the parse fails.
            CloseDate = jObj.getInt("CloseDate");
            MaxRoster = jObj.getInt("MaxRoster");
            GroupStatus = StringHelper.NullOrEmpty(jObj.getString("GroupStatus"));
            ChildCare = StringHelper.NullOrEmpty(jObj.getString("ChildCare"));
            DateRestarted = StringHelper.NullOrEmpty(jObj.getString("DateRestarted"));
            DateEnded = StringHelper.NullOrEmpty(jObj.getString("DateEnded"));
            Topic = StringHelper.NullOrEmpty(jObj.getString("Topic"));
            DateCreated = StringHelper.NullOrEmpty(jObj.getString("DateCreated"));
            Address1 = StringHelper.NullOrEmpty(jObj.getString("Address1"));
            Address2 = StringHelper.NullOrEmpty(jObj.getString("Address2"));
            City = StringHelper.NullOrEmpty(jObj.getString("City"));
            State = StringHelper.NullOrEmpty(jObj.getString("State"));
            ZipCode = StringHelper.NullOrEmpty(jObj.getString("ZipCode"));
            Cat1 = StringHelper.NullOrEmpty(jObj.getString("Cat1"));
            Cat2 = StringHelper.NullOrEmpty(jObj.getString("Cat2"));
            Cat3 = StringHelper.NullOrEmpty(jObj.getString("Cat3"));
            Cat4 = StringHelper.NullOrEmpty(jObj.getString("Cat4"));
            Longitude = StringHelper.NullOrEmpty(jObj.getString("Longitude"));
            Latitude = StringHelper.NullOrEmpty(jObj.getString("Latitude"));
            WebPage = StringHelper.NullOrEmpty(jObj.getString("WebPage"));
            PublicGroup = StringHelper.NullOrEmpty(jObj.getString("PublicGroup"));
            StartDate = jObj.getInt("StartDate");
            EndDate = jObj.getInt("EndDate");
            EmailParent = jObj.getInt("EmailParent");
            RemindFreq = jObj.getInt("RemindFreq");
            RemindMessage = StringHelper.NullOrEmpty(jObj.getString("RemindMessage"));
            MarkingNotification = StringHelper.NullOrEmpty(jObj.getString("MarkingNotification"));
            PictureFilename = StringHelper.NullOrEmpty(jObj.getString("PictureFilename"));
            ThumbFilename = StringHelper.NullOrEmpty(jObj.getString("ThumbFilename"));
            AutoJoin = jObj.getInt("AutoJoin");
            ParentName = StringHelper.NullOrEmpty(jObj.getString("ParentName"));
            SortLeader = StringHelper.NullOrEmpty(jObj.getString("SortLeader"));
            CurrentRost = jObj.getInt("CurrentRost");
            MeetingDate = jObj.getInt("MeetingDate");

        } catch (JSONException e) {
            // The source JSON is added as a parameter so the failing payload can be inspected
            // together with the original JSONException, which becomes the cause.
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMyGroupGroupRosterGroups.FetchFromJson",
                    e.getMessage());
            exceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }
    }
    /**
     * PageCount, PageIndex, PageSize and Page must all be present, and a missing one raises the
     * AppException built in the catch below. An empty Page array gives an empty list.
     */
    public static CorePagedResult<List<CoreMyGroupGroupRosterGroups>> GetCoreMyGroupGroupRosterPagedResult(String json) throws AppException {

        CorePagedResult<List<CoreMyGroupGroupRosterGroups>> results = new CorePagedResult<List<CoreMyGroupGroupRosterGroups>>(json);

        try {
            JSONObject obj = new JSONObject(json);

            results.PageCount = obj.getInt("PageCount");
            results.PageIndex = obj.getInt("PageIndex");
            results.PageSize = obj.getInt("PageSize");

            JSONArray jsonA = obj.getJSONArray("Page");
            results.Page = new ArrayList<CoreMyGroupGroupRosterGroups>();

            results.Page = new ArrayList<CoreMyGroupGroupRosterGroups>();
            for(int i=0;i<jsonA.length();i++){
                JSONObject jsonObj = jsonA.getJSONObject(i);
                CoreMyGroupGroupRosterGroups m = new CoreMyGroupGroupRosterGroups();
                // Each element is parsed from its own text copy, so the instance's _sourceJson
                // holds just that group. An AppException from here propagates untouched past the
                // JSONException catch.
                m.fetchFromJson(jsonObj.toString());
                results.Page.add(m);
            }
        } catch (JSONException e) {
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMyGroupGroupRosterGroups.factory",
                    e.getMessage());
            exceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }

        // Reached only when every element parsed, and the list order matches the Page array.
        return results;
    }

}
