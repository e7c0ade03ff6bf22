/*
 * Parses a member-of-my-groups listing from JSON into CoreMyGroup objects, one per roster entry.
 * GetCoreMyGroupPagedResult reads the paging counters and the "Page" array, then fills each entry
 * through fetchFromJson. That method copies ten fields from one JSON object. JSON errors are
 * wrapped in an AppException carrying the offending JSON, so the caller gets either a complete
 * page or an exception.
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

public class CoreMyGroup extends CoreObject {
    public int       MasterID;
    public int       Group_Type;
    public int       Reserve_ID1;
    public int       Group_ID;
    public String    RosterDescription;
    public String    Reserve_1;
    public String    Reserve_2;
    public String    Reserve_3;
    public String    Reserve_4;
    public String    IsLeader;
    
    /**
     * Returns "" in place of null, so display code can use the email directly; getReserve4 does
     * the same for the phone.
     */
    public String getReserve3(){
        if (Reserve_3==null){
            return "";
        } else {
            return Reserve_3;
        }
    }
    public String getReserve4(){
        if (Reserve_4==null){
            return "";
        } else {
            return Reserve_4;
        }
    }
    
    // Set class variables from JSON
    @Override
    protected void fetchFromJson(String json) throws AppException {
        // Kept before parsing starts, so the input stays on the object even if a later key is
        // missing.
        _sourceJson = json;
        try {
            // Reserve 1 is Individual Name
            JSONObject jobj = new JSONObject(json);
            // Every key read here is required, because getInt and getString throw JSONException
            // when a key is absent. Fields assigned before the failing key keep their new values.
            Group_ID        = jobj.getInt("Group_ID");
            Reserve_ID1     = jobj.getInt("Reserve_ID1");
            Group_Type      = jobj.getInt("Group_Type");
            RosterDescription = StringHelper.NullOrEmpty(jobj.getString("RosterDescription"));
            Reserve_1       = StringHelper.NullOrEmpty(jobj.getString("Reserve_1"));   // Member Name
            Reserve_2       = StringHelper.NullOrEmpty(jobj.getString("Reserve_2"));
            Reserve_3       = StringHelper.NullOrEmpty(jobj.getString("Reserve_3"));   // Email
            Reserve_4       = StringHelper.NullOrEmpty(jobj.getString("Reserve_4"));   // Phone
            IsLeader        = StringHelper.NullOrEmpty(jobj.getString("IsLeader"));
            // MasterID is read with a plain getInt, with no StringHelper wrapping.
            MasterID        = jobj.getInt("MasterID");
        } catch (JSONException e) {
            // Adds the raw input under "json" to the exception information so the failing record
            // can be seen.
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,ExceptionInfo.SEVERITY.MODERATE,"100","MyGroupList.FetchFromJson", e.getMessage());
            info.getParameters().put("json",json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }
    
    // Steps through JSON object to pull data from API
    public static CorePagedResult<List<CoreMyGroup>> GetCoreMyGroupPagedResult(String json) throws AppException {
        // The whole response text is attached to the result before parsing begins.
        CorePagedResult<List<CoreMyGroup>> pagedResult = new CorePagedResult<List<CoreMyGroup>>(json);
        try {
            JSONObject jobj = new JSONObject(json);
            pagedResult.PageCount = jobj.getInt("PageCount");
            pagedResult.PageIndex = jobj.getInt("PageIndex");
            pagedResult.PageSize = jobj.getInt("PageSize");
            JSONArray jsonarray = jobj.getJSONArray("Page");
            pagedResult.Page = new ArrayList<CoreMyGroup>();
            pagedResult.Page = new ArrayList<CoreMyGroup>();
            // Each element is serialized back to a string and parsed by fetchFromJson. For
            // example, a "Page" of two objects yields a two-item list in array order.
            for (int i = 0; i < jsonarray.length(); i++) {
                jobj = jsonarray.getJSONObject(i);
                CoreMyGroup myGroup = new CoreMyGroup();
                // An element with a missing key makes fetchFromJson throw AppException, which ends
                // the method, so no partial list is returned.
                myGroup.fetchFromJson(jobj.toString());
                pagedResult.Page.add(myGroup);
            }
            return pagedResult;
        } catch (JSONException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,ExceptionInfo.SEVERITY.MODERATE,"100","myGroupList.factory", e.getMessage());
            info.getParameters().put("json",json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }
}
