/*
 * Builds the signed-in account from the service's JSON. GetCoreAcsUser creates an instance and
 * fills it through fetchFromJson, and GetCoreAcsUserList does the same for each element of a JSON
 * array. Permissions go into a private list that is read only through HasPermission; rights go
 * into the public map from right name to level. Merchant info is not read from the JSON and is
 * attached later through setMerchantInfo. Any JSON error becomes an AppException that carries the
 * source json.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account on one site: who the user is, the security role, the permissions and
 * rights that decide what the app offers, the realm state and the site's merchant info.
 */
public class CoreAcsUser extends CoreObject {

    public static final String SECURITYROLE_STAFF = "Staff";
    public static final String SECURITYROLE_ADMINISTRATOR = "Administrator";
    public static final String SECURITYROLE_LAYLEADER = "Lay Leader";
    public static final String SECURITYROLE_NONMEMBER = "Non-Member";

    /**
     * Names to pass to HasPermission; a match needs the exact text, case included, because the
     * check is List.contains.
     */
    public static final String PERMISSION_MEMBERSEARCH = "MemberSearch";
    public static final String PERMISSION_LOCATEPERSON = "LocatePerson";
    public static final String PERMISSION_LOCATEORGANIZATIONS = "LocateOrganizations";
    public static final String PERMISSION_VIEWORGANIZATIONRECORD = "ViewOrganizationRecord";
    public static final String PERMISSION_ASSIGNEDCONTACTSONLY = "AssignedContactsOnly";

    public int SiteNumber;
    public String SiteName;
    public String UserName;
    public String Email;
    public String FirstName;
    public String LastName;
    public int IndvId;
    public int FamId;
    public String UnifiedLoginID;
    public String SecurityRole;
    public int RealmStatus;
    public boolean isRealmActive;
    public boolean OrgsAvailable;
    public boolean CalendarDisabled;
    public boolean internalCalendarEnabled;
    /** Right name to its level, such as "ViewPostAttendance" to "A". */
    public Map<String, String> Rights = new HashMap<String, String>();

    /**
     * Filled from the Permissions array; duplicate entries are kept, which does not change what
     * HasPermission returns.
     */
    private List<String> _permissions = new ArrayList<String>();
    /**
     * Not part of the account JSON; it stays null until setMerchantInfo is called.
     */
    private CoreAccountMerchant _merchantInfo;

    public boolean HasPermission(String permission) {
        return _permissions.contains(permission);
    }

    /** Null when the site takes no payments. */
    public CoreAccountMerchant getMerchantInfo() {
        return _merchantInfo;
    }

    public void setMerchantInfo(CoreAccountMerchant merchantInfo) {
        _merchantInfo = merchantInfo;
    }

    // Set class variables from JSON
    @Override
    protected void fetchFromJson(String json) throws AppException {
        _sourceJson = json;
        try {
            JSONObject jobj = new JSONObject(json);
            // Every scalar key is required: getInt, getString and getBoolean each throw on a
            // missing key, so one absent field fails the whole account.
            SiteNumber = jobj.getInt("SiteNumber");
            SiteName = StringHelper.NullOrEmpty(jobj.getString("SiteName"));
            UserName = StringHelper.NullOrEmpty(jobj.getString("UserName"));
            Email = StringHelper.NullOrEmpty(jobj.getString("Email"));
            FirstName = StringHelper.NullOrEmpty(jobj.getString("FirstName"));
            LastName = StringHelper.NullOrEmpty(jobj.getString("LastName"));
            IndvId = jobj.getInt("IndvId");
            FamId = jobj.getInt("FamId");
            UnifiedLoginID = StringHelper.NullOrEmpty(jobj.getString("UnifiedLoginID"));
            SecurityRole = StringHelper.NullOrEmpty(jobj.getString("SecurityRole"));
            RealmStatus = jobj.getInt("RealmStatus");
            isRealmActive = jobj.getBoolean("isRealmActive");
            OrgsAvailable = jobj.getBoolean("OrgsAvailable");
            CalendarDisabled = jobj.getBoolean("CalendarDisabled");
            internalCalendarEnabled = jobj.getBoolean("internalCalendarEnabled");
            // Permissions and Rights are added to collections created with the object, not
            // replaced. A second fetchFromJson on the same instance would therefore add to the
            // first set, and both factories use a fresh instance. An empty array or object leaves
            // them empty.
            JSONArray permissions = jobj.getJSONArray("Permissions");
            for (int i = 0; i < permissions.length(); i++) {
                _permissions.add(permissions.getString(i));
            }
            // Rights must be a JSON object; each value is stored as text under its key, e.g.
            // "ViewPostAttendance" to "A".
            JSONObject rights = jobj.getJSONObject("Rights");
            Iterator<String> keys = rights.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Rights.put(key, rights.getString(key));
            }
        } catch (JSONException e) {
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreAcsUser.FetchFromJson", e.getMessage());
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }

    public static CoreAcsUser GetCoreAcsUser(String json) throws AppException {
        CoreAcsUser user = new CoreAcsUser();
        user.fetchFromJson(json);
        return user;
    }

    /**
     * One account per element; a bad element fails the whole list.
     */
    public static List<CoreAcsUser> GetCoreAcsUserList(String json) throws AppException {
        List<CoreAcsUser> users = new ArrayList<CoreAcsUser>();
        try {
            JSONArray jsonarray = new JSONArray(json);
            for (int i = 0; i < jsonarray.length(); i++) {
                // Each element is turned back into text and parsed again by GetCoreAcsUser, and an
                // AppException from it passes through unchanged. An element that is not an object
                // raises a JSONException, which is caught below.
                users.add(GetCoreAcsUser(jsonarray.getJSONObject(i).toString()));
            }
            return users;
        } catch (JSONException e) {
            // Errors in the array itself are tagged "CoreAcsUser.factory", while errors in one
            // account are tagged "CoreAcsUser.FetchFromJson".
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreAcsUser.factory", e.getMessage());
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }
}
