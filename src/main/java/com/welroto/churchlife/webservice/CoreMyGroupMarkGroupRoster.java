/*
 * Maps one JSON mark-roster entry onto public fields and builds a CorePagedResult from a paged
 * response of such entries. The paged parser reads PageCount, PageIndex and PageSize, then turns
 * each Page element back into text and hands it to fetchFromJson on a new instance. fetchFromJson
 * keeps the raw text in _sourceJson and converts JSON errors into an AppException holding that
 * text, which then escapes the paged parser unchanged.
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

public class CoreMyGroupMarkGroupRoster extends CoreObject {
    public int IndvID;
    public int GroupID;
    public String Description;
    public int ReserveID1;
    public int ReserveID2;
    public String MarkingDate;
    public int EventID;
    public String MarkStatus;
    public String Name;
    public String AreaPhoneNumber;
    public String Listed;
    public String Email;
    public String Position;

    /**
     * Returns Name exactly as parsed, with no formatting of its own.
     */
    public String getDisplayName(){
            return Name;
    }
    protected void fetchFromJson(String json) throws AppException {
        // Assigned before the try so the raw text survives a failed parse.
        _sourceJson = json;
        try{
            JSONObject jObj = new JSONObject(json);

            // The JSON keys spell identifiers with Id (IndvId, GroupId, ReserveId1, EventId) while
            // the fields use ID. Lookup is case-sensitive, so the keys must match this spelling or
            // getInt throws.
            IndvID = jObj.getInt("IndvId");
            GroupID = jObj.getInt("GroupId");
            Description = StringHelper.NullOrEmpty(jObj.getString("Description"));
            ReserveID1 = jObj.getInt("ReserveId1");
            ReserveID2 = jObj.getInt("ReserveId2");
            // MarkingDate is kept as text. Every key here is required, and the first absent one
            // aborts the parse with the earlier fields already assigned.
            MarkingDate = StringHelper.NullOrEmpty(jObj.getString("MarkingDate"));
            EventID = jObj.getInt("EventId");
            MarkStatus = StringHelper.NullOrEmpty(jObj.getString("MarkStatus"));
            Name = StringHelper.NullOrEmpty(jObj.getString("Name"));
            AreaPhoneNumber = StringHelper.NullOrEmpty(jObj.getString("AreaPhoneNumber"));
            Listed = StringHelper.NullOrEmpty(jObj.getString("Listed"));
            Email = StringHelper.NullOrEmpty(jObj.getString("Email"));
            Position = StringHelper.NullOrEmpty(jObj.getString("Position"));
        } catch (JSONException e) {
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMyGroupGroupRoster.FetchFromJson",
                    e.getMessage());
            exceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }
    }

    /**
     * All four top-level keys are required, an empty Page array gives an empty list, and an
     * AppException from any one element fails the whole call.
     */
    public static CorePagedResult<List<CoreMyGroupMarkGroupRoster>> GetCoreMyGroupGroupPagedResult(String json) throws AppException {

        CorePagedResult<List<CoreMyGroupMarkGroupRoster>> results = new CorePagedResult<List<CoreMyGroupMarkGroupRoster>>(json);

        try {
            JSONObject obj = new JSONObject(json);

            results.PageCount = obj.getInt("PageCount");
            results.PageIndex = obj.getInt("PageIndex");
            results.PageSize = obj.getInt("PageSize");

            JSONArray jsonA = obj.getJSONArray("Page");
            results.Page = new ArrayList<CoreMyGroupMarkGroupRoster>();

            results.Page = new ArrayList<CoreMyGroupMarkGroupRoster>();
            for(int i=0;i<jsonA.length();i++){
                JSONObject jsonObj = jsonA.getJSONObject(i);
                CoreMyGroupMarkGroupRoster m = new CoreMyGroupMarkGroupRoster();
                m.fetchFromJson(jsonObj.toString());
                results.Page.add(m);
            }
        } catch (JSONException e) {
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMyGroupGroupRoster.factory",
                    e.getMessage());
            exceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }

        return results;
    }
}
