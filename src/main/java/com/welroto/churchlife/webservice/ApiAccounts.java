/*
 * Issues account-level calls through ApiBase's HTTP helpers. Each method builds a path and, for
 * posts, a JSON body from its arguments, sends it with doHttpGet, doHttpPost or doHttpPostwType,
 * and turns a 200 reply into typed objects through static parsers on the result classes. Methods
 * differ in how other status codes end: some return null, some pass the connection to
 * handleExceptionalResponse, and some throw an AppException that carries the reply text. A
 * JSONException while building a body is wrapped in an AppException with an UNEXPECTED, MODERATE
 * ExceptionInfo in every method that catches one. The inherited _siteNumber is the only object
 * state touched here, and only users changes it.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo.SEVERITY;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo.TYPE;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAccounts extends ApiBase {

    /**
     * Returns the signed-in account parsed from a 200 reply. Any other status code yields null
     * rather than going through handleExceptionalResponse, so callers must check for null.
     */
    public CoreAcsUser user() throws AppException {
        TrustingURLConnection conn = doHttpGet("account");

        if (conn.getLastResponseCode() == 200) {
            return CoreAcsUser.GetCoreAcsUser(conn.getLastResponse());
        }
        else {
            return null;
        }
    }

    /**
     * Looks up accounts for an email and password, which are posted as a JSON body. Returns the
     * parsed list on 200 and null on any other status.
     */
    public List<CoreAcsUser> users(String email, String pass) throws AppException {

        try {

            JSONObject params = new JSONObject();
            params.put("email", email);
            params.put("password", pass);

            //The API for this call is outside the bounds of a site.
            //So it has to be 0 when everyone is being checked
            int prevSite = this._siteNumber;
            this._siteNumber = 0;
            TrustingURLConnection conn = doHttpPost("accounts/findbyemail", params.toString());
            // Puts back the previous site right after the post, so later calls on this object go
            // to the same site as before.
            this._siteNumber = prevSite;

            if (conn.getLastResponseCode() == 200) {
                return CoreAcsUser.GetCoreAcsUserList(conn.getLastResponse());
            }
            else {
                return null;
            }

        } catch (JSONException e) {

            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(TYPE.UNEXPECTED, SEVERITY.MODERATE, "100", "ApiAccounts.users", "Error creating the JSON object.");
            // Only the email is recorded in the exception parameters; the password is left out of
            // the error details.
            ei.getParameters().put("email",email);

            throw AppException.AppExceptionFactory(e, ei);

        }

    }

    /**
     * Fetches the account's merchant record. A 200 is parsed, a 204 (no content) returns null
     * without error handling, and any other code goes to handleExceptionalResponse, after which
     * null is returned if that call comes back.
     */
    public CoreAccountMerchant accountmerchant() throws AppException{

        CoreAccountMerchant ret = null;
        TrustingURLConnection conn = doHttpGet("account/merchant");

        if (conn.getLastResponseCode() == 200) {
            ret = CoreAccountMerchant.GetCoreAccountMerchant(conn.getLastResponse());
        } else if(conn.getLastResponseCode() != 204 ){
            handleExceptionalResponse(conn);
        }

        return ret;

    }

    /**
     * Posts a username and password and parses the reply as a UserStatus. Unlike users, every
     * non-200 code, 204 included, is handed to handleExceptionalResponse, and null is returned if
     * that call comes back.
     */
    public UserStatus userstatus(String uname, String pass) throws AppException {

        UserStatus ret = null;
        try {
            JSONObject params = new JSONObject();
            params.put("username", uname);
            params.put("password", pass);

            TrustingURLConnection conn = doHttpPost("account/userstatus", params.toString());

            if (conn.getLastResponseCode() == 200) {
                ret = UserStatus.GetUserStatus(conn.getLastResponse());
            } else {
                handleExceptionalResponse(conn);
            }

        } catch (JSONException e) {

            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(TYPE.UNEXPECTED, SEVERITY.MODERATE, "100", "ApiAccounts.userstatus", "Error creating the JSON object.");
            throw AppException.AppExceptionFactory(e, ei);
        }

        return ret;

    }

    /**
     * Puts the given site number into the body alongside the username and the three password
     * fields. Nothing is returned, so success is signalled only by the absence of an exception.
     */
    public void changepassword(int sitenumber, String username, String oldPassword, String newPassword, String confirmPassword) throws AppException{

        //These methods send a JSONObject to the API
        try {

            JSONObject params = new JSONObject();
            params.put("sitenumber", sitenumber);
            params.put("username", username);
            params.put("oldPassword", oldPassword);
            params.put("newPassword", newPassword);
            params.put("confirmPassword", confirmPassword);


            TrustingURLConnection conn = doHttpPost("account/changepassword", params.toString());

            //Create an application exception here if the password was not changed.
            if (conn.getLastResponseCode() != 200) {

                // Any non-200 status is treated as a failed change, and the server's reply text is
                // placed into the message so the caller can show why.
                throw AppException.AppExceptionFactory(TYPE.APPLICATION, SEVERITY.MODERATE, "100", "Api.logfeedback", String.format("Unable to change this users password.  %s.", conn.getLastResponse()));
            }

        } catch (JSONException e) {

            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(TYPE.UNEXPECTED, SEVERITY.MODERATE, "100", "ApiAccounts.changepassword", "Error creating the JSON object.");
            throw AppException.AppExceptionFactory(e, ei);
        }

    }

    /**
     * Maps Feedback fields onto the body's keys, with TypeID sent as Category and the Feedback
     * text sent as FeedBack. These key spellings are what the request carries, so renaming a key
     * changes what the endpoint receives.
     */
    public void logfeedback(Feedback fb) throws AppException {

        //These methods send a JSONObject to the API
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceName", fb.DeviceName);
            params.put("OperatingSystem", fb.OperatingSystem);
            params.put("Category", fb.TypeID);
            params.put("Version", fb.Version);
            params.put("Source", fb.Source);
            params.put("FeedBack", fb.Feedback);


            TrustingURLConnection conn = doHttpPost("account/logfeedback", params.toString());

            //Create an application exception here if the feedback was not logged.
            if (conn.getLastResponseCode() != 200) {

                // Non-200 replies become an APPLICATION AppException whose message ends with the
                // reply body.
                throw AppException.AppExceptionFactory(TYPE.APPLICATION, SEVERITY.MODERATE, "100", "Api.logfeedback", String.format("Unable to log this feedback. %s.", conn.getLastResponse()));
            }

        } catch (JSONException e) {

            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(TYPE.UNEXPECTED, SEVERITY.MODERATE, "100", "ApiAccounts.logfeedback", "Error creating the JSON object.");
            throw AppException.AppExceptionFactory(e, ei);
        }

    }

    /**
     * Builds the same body as logfeedback and posts it to the same account/logfeedback path, with
     * the same error handling.
     */
    public void logfeedbackToSoapCall(Feedback fb) throws AppException {

        //These methods send a JSONObject to the API
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceName", fb.DeviceName);
            params.put("OperatingSystem", fb.OperatingSystem);
            params.put("Category", fb.TypeID);
            params.put("Version", fb.Version);
            params.put("Source", fb.Source);
            params.put("FeedBack", fb.Feedback);


            TrustingURLConnection conn = doHttpPost("account/logfeedback", params.toString());

            //Create an application exception here if the feedback was not logged.
            if (conn.getLastResponseCode() != 200) {

                throw AppException.AppExceptionFactory(TYPE.APPLICATION, SEVERITY.MODERATE, "100", "Api.logfeedback", String.format("Unable to log this feedback. %s.", conn.getLastResponse()));
            }

        } catch (JSONException e) {

            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(TYPE.UNEXPECTED, SEVERITY.MODERATE, "100", "ApiAccounts.logfeedback", "Error creating the JSON object.");
            throw AppException.AppExceptionFactory(e, ei);
        }

    }
    /**
     * Returns a fixed list of three feedback types without any network call: IDs 0, 1 and 2 with
     * their descriptions.
     */
    public List<FeedbackType> feedbacktypes() throws AppException {

        JSONArray rets = new JSONArray();

        try {

            JSONObject ret1 = new JSONObject();
            ret1.put("FeedbackTypeID",   0);
            ret1.put("FeedbackTypeDesc", "Works great!");
            rets.put(ret1);

            JSONObject ret2 = new JSONObject();
            ret2.put("FeedbackTypeID",   1);
            ret2.put("FeedbackTypeDesc", "Something is broken");
            rets.put(ret2);

            JSONObject ret3 = new JSONObject();
            ret3.put("FeedbackTypeID", 2);
            ret3.put("FeedbackTypeDesc", "Something is missing");
            rets.put(ret3);

        }catch (JSONException e) {

            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "ApiAccounts.feedbacktypes", "Error creating the JSON object.");
            throw AppException.AppExceptionFactory(e, ei);

        }

        // The built array is serialized and fed to the string-based list parser, so the result has
        // the same type a parsed JSON reply would have. For example, the first entry becomes
        // FeedbackTypeID 0 with the description Works great!.
        return FeedbackType.GetFeedbackTypeList(rets.toString());

    }

    /**
     * Reads realm information with the same rule as accountmerchant: 200 is parsed, 204 gives null
     * silently, and other codes go to handleExceptionalResponse.
     */
    public CoreRealmInfo getRealmInfo() throws AppException {

        CoreRealmInfo crinfo = null;
        TrustingURLConnection conn = doHttpGet("account/getrealminfo");

        if (conn.getLastResponseCode() == 200) {
            crinfo = CoreRealmInfo.GetRealmInfo(conn.getLastResponse());
        } else if (conn.getLastResponseCode() != 204) {
            handleExceptionalResponse(conn);
        }

        return crinfo;

    }

    /**
     * Posts a realm invite request built from secid, realmsiteNumber and email, and returns the
     * raw reply body rather than a parsed object.
     */
    public String postRealmEmailRequest(RealmEmail realmEmail) throws AppException {
        try {

            JSONObject params = new JSONObject();
            params.put("secid", realmEmail.secid);
            params.put("realmsiteNumber", realmEmail.realmsiteNumber);
            params.put("email", realmEmail.email);


            TrustingURLConnection conn = doHttpPostwType("rc/sendrealminviteemail", params.toString(),1);

            //Create an application exception here if the invite request got an unexpected response.
            if (conn.getLastResponseCode() == 200 || conn.getLastResponseCode() == 403 || conn.getLastResponseCode() == 401 ){
                // 401 and 403 are returned just like 200, so the caller receives the reply text
                // for refused requests and must inspect it itself; every other code throws.
                return conn.getLastResponse();
            }else {

                throw AppException.AppExceptionFactory(TYPE.APPLICATION, SEVERITY.MODERATE, "100", "Api.logfeedback", String.format("Unable to log feedback from postRealmEmail. %s.", conn.getLastResponse()));
            }

        } catch (JSONException e) {

            ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(TYPE.UNEXPECTED, SEVERITY.MODERATE, "100", "ApiAccounts.logfeedback", "Error creating the JSON object.");
            throw AppException.AppExceptionFactory(e, ei);
        }

    }


    public ApiAccounts(String url, String appId, int siteNumber, String username, String password) {

        super(url,appId,siteNumber,username,password);

    }

}
