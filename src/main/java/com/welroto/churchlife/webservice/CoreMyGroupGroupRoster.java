/*
 * Maps one JSON roster entry from the web service onto public fields, and turns a paged response
 * into a CorePagedResult holding a list of such entries. GetCoreMyGroupGroupPagedResult reads the
 * paging numbers, then passes each element of the Page array, turned back into text, to
 * fetchFromJson on a fresh instance. fetchFromJson keeps the raw text in the inherited _sourceJson
 * and wraps any JSON error in an AppException carrying that text. That AppException passes
 * straight through the paged parser, so one bad entry fails the whole page.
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

public class CoreMyGroupGroupRoster extends CoreObject {
    public int Roster_ID;
    public int IndvID;
    public String Name;
    public String Email;
    public String EmailListed;
    public String AreaPhoneNumber;
    public String Listed;
    public int Group_ID;
    public String Description;
    public int Position_ID;
    public String Position;
    public String Primary_Flag;
    public int StatusID;
    public String Status;
    public String Date_Added;
    public String Date_Removed;
    public String Date_Modified;
    public int Reserve_ID1;
    public String Reserve_1;
    public int Reserve_ID2;
    public String Reserve_2;
    public int Reserve_ID3;
    public String Reserve_3;
    public int Reserve_ID4;
    public String Reserve_4;
    public String Active;
    public Boolean IsChecked;
    public int Sort_Order;
    public boolean IsOrg;
    public String GoesbyName;
    public String FirstName;
    public String LastName;
    public String Suffix;

    /**
     * Joins first and last name with a space, and adds the goes-by name in parentheses only when
     * it is non-null and non-empty. For example, Ann, Lee and Annie give Ann Lee (Annie), while an
     * empty GoesbyName gives Ann Lee. String concatenation renders a null first or last name as
     * the word null.
     */
    public String getDisplayName(){
        if(GoesbyName == null || GoesbyName.isEmpty()){
            return FirstName + " " + LastName;
        }else{
            return FirstName + " " + LastName + " (" + GoesbyName + ")";
        }
    }
    /**
     * Fills this instance from one JSON object. Each get call throws a JSONException when its key
     * is absent, which stops the parse at that point: fields set before that key keep their new
     * values and later ones keep their old ones.
     */
    protected void fetchFromJson(String json) throws AppException {
        // Stored before parsing so the raw text stays on the object even when parsing fails.
        _sourceJson = json;
        try{
            JSONObject jObj = new JSONObject(json);
            Roster_ID = jObj.getInt("Roster_ID");
            IndvID = jObj.getInt("IndvID");
            Name = StringHelper.NullOrEmpty(jObj.getString("Name"));
            Email = StringHelper.NullOrEmpty(jObj.getString("Email"));
            EmailListed = StringHelper.NullOrEmpty(jObj.getString("EmailListed"));
            AreaPhoneNumber = StringHelper.NullOrEmpty(jObj.getString("AreaPhoneNumber"));
            Listed = StringHelper.NullOrEmpty(jObj.getString("Listed"));
            Group_ID = jObj.getInt("Group_ID");
            Description = StringHelper.NullOrEmpty(jObj.getString("Description"));
            Position_ID = jObj.getInt("Position_ID");
            Position = StringHelper.NullOrEmpty(jObj.getString("Position"));
            Primary_Flag = StringHelper.NullOrEmpty(jObj.getString("Primary_Flag"));
            StatusID = jObj.getInt("StatusID");
            Status = StringHelper.NullOrEmpty(jObj.getString("Status"));
            Date_Added = StringHelper.NullOrEmpty(jObj.getString("Date_Added"));
            Date_Modified = StringHelper.NullOrEmpty(jObj.getString("Date_Modified"));
            Date_Removed = StringHelper.NullOrEmpty(jObj.getString("Date_Removed"));
            Reserve_ID1 = jObj.getInt("Reserve_ID1");
            Reserve_1 = StringHelper.NullOrEmpty(jObj.getString("Reserve_1"));
            Reserve_ID2 = jObj.getInt("Reserve_ID2");
            Reserve_2 = StringHelper.NullOrEmpty(jObj.getString("Reserve_2"));
            Reserve_ID3 = jObj.getInt("Reserve_ID3");
            Reserve_3 = StringHelper.NullOrEmpty(jObj.getString("Reserve_3"));
            Reserve_ID4 = jObj.getInt("Reserve_ID4");
            Reserve_4 = StringHelper.NullOrEmpty(jObj.getString("Reserve_4"));
            // Sort_Order is the only integer read with optInt, so an absent or non-numeric value
            // gives 0 instead of an error.
            Sort_Order = jObj.optInt("Sort_Order", 0);
            Active = StringHelper.NullOrEmpty(jObj.getString("Active"));
            //IsOrg indicates if the roster item is an organization; the display name is built
            //from firstname, lastname and goesbyname.
            IsOrg = jObj.optBoolean("IsOrg");
            // These four keys are lower-case, unlike the rest of the object. Key lookup is
            // case-sensitive, so any other spelling makes getString throw.
            LastName = StringHelper.NullOrEmpty(jObj.getString("lastname"));
            FirstName = StringHelper.NullOrEmpty(jObj.getString("firstname"));
            GoesbyName = StringHelper.NullOrEmpty(jObj.getString("goesbyname"));
            Suffix = StringHelper.NullOrEmpty(jObj.getString("suffix"));

            // IsChecked is not read from the JSON, and each parse resets it to false.
            IsChecked = false;

        } catch (JSONException e) {
            // Attaches the full source JSON as a parameter so the failing payload travels with the
            // AppException, whose cause is the original JSONException.
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreMyGroupGroupRoster.FetchFromJson",
                    e.getMessage());
            exceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }
    }
    /**
     * PageCount, PageIndex, PageSize and the Page array are all required, and an empty Page array
     * yields an empty list.
     */
    public static CorePagedResult<List<CoreMyGroupGroupRoster>> GetCoreMyGroupGroupPagedResult(String json) throws AppException {

        CorePagedResult<List<CoreMyGroupGroupRoster>> results = new CorePagedResult<List<CoreMyGroupGroupRoster>>(json);

        try {
            JSONObject obj = new JSONObject(json);

            results.PageCount = obj.getInt("PageCount");
            results.PageIndex = obj.getInt("PageIndex");
            results.PageSize = obj.getInt("PageSize");

            JSONArray jsonA = obj.getJSONArray("Page");
            results.Page = new ArrayList<CoreMyGroupGroupRoster>();

            results.Page = new ArrayList<CoreMyGroupGroupRoster>();
            for(int i=0;i<jsonA.length();i++){
                JSONObject jsonObj = jsonA.getJSONObject(i);
                CoreMyGroupGroupRoster m = new CoreMyGroupGroupRoster();
                // Each element is parsed again from its own text, so every entry gets its own
                // _sourceJson. An AppException thrown here is not a JSONException, so it escapes
                // the catch below unchanged.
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
