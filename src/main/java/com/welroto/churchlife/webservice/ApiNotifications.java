/*
 * Lists, reads and deletes push notifications through the cwpn endpoints, and registers push data
 * by posting JSON bodies to api/mpn and api/pushvalues. Reads return null on a status other than
 * 200, and delete throws AppException. Both posts set the inherited _siteNumber to 0 before
 * sending, and the field keeps that value for any later request on the same instance.
 */
package com.welroto.churchlife.webservice;

import android.util.Log;

import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications MobileWebService
 */
public class ApiNotifications extends ApiBase {


	int MesageId;
	int SiteNumber;
	/**
	 * Site number and username are copied from the constructor.
	 */
	String Username;
	

	public ApiNotifications(String baseUrl, String appId, int siteNumber, String username, String password)
	{
		super (baseUrl, appId, siteNumber, username, password);
		Username = username;
		SiteNumber = siteNumber;
	}
	
    public CorePagedResult<List<CoreNotification>> notifications(String username, String password, String siteNumber, String sinceDate, int pageIndex) throws AppException
    {
    	CorePagedResult<List<CoreNotification>> resultList = null;

    	// When sinceDate is null the literal 15 is sent as sd. Up to 200 notifications come back
    	// in one page.
    	TrustingURLConnection response = super.doHttpGet(String.format("/cwpn?pagesize=200&sd=%s", (sinceDate == null) ? "15" : sinceDate));
    	
    	if ( response.getLastResponseCode() == 200)
    		resultList =  CoreNotification.GetCoreNotificationPagedList( response.getLastResponse() );

        return resultList;
    }
    
    public CoreNotification notificationDetail(String username, String password, String appId, int notificationId) throws AppException {
        CoreNotification result = null;
        
        // The id is formatted into /cwpn/{id}, and the result is null if the status is not 200.
        TrustingURLConnection response = super.doHttpGet(String.format("/cwpn/%s", notificationId));
        
        if (response.getLastResponseCode() == 200)
        	result = CoreNotification.GetCoreNotification(response.getLastResponse());
        
        return result;
    }
    
    public void deletenotification(String username, String password, String appId, String notificationId) throws AppException
    {
        // This sends an HTTP DELETE, and any status other than 200, including 204, throws an
        // AppException for the user.
        TrustingURLConnection response = super.doHttpDelete(String.format("/cwpn/%s", notificationId));
        
        if (response.getLastResponseCode() != 200)
        {
        	throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL, "100", "Api.notificationDelete", "This notification could not be deleted.  Please try again.");
        }
        
    }
    
  public void postCWPN(CWPushInfo lmPushInfo) throws AppException {
        // This overwrites secstring on the caller's object, so the change is still visible after
        // the method returns.
        lmPushInfo.secstring = "CWPN_SECSTRING_PLACEHOLDER";
        JSONObject pushValues = new JSONObject();

        // If any put throws JSONException, the post is skipped and the method returns without an
        // error.
        try {
            pushValues.put("secstring", lmPushInfo.secstring );
            // individ and famid are always sent as 0 in this body.
            pushValues.put("individ", 0 );
            pushValues.put("famid", 0 );
            pushValues.put("siteid", lmPushInfo.sitenumber);
            pushValues.put("username", lmPushInfo.username);
            pushValues.put("line1", lmPushInfo.line1);
            pushValues.put("line2", lmPushInfo.line2);
            pushValues.put("d1",lmPushInfo.d1);
            pushValues.put("d2",lmPushInfo.d2);
            pushValues.put("d3",lmPushInfo.d3);

            super._siteNumber = 0;
            TrustingURLConnection response = super.doHttpPostwType("api/mpn", pushValues.toString(), 1);

            if (response.getLastResponseCode() == 200 || response.getLastResponseCode() == 204) {
                //some action?
            }

        } catch (JSONException e) {
        }
    }

    public void postPhoneKey(PushInfo lmPushInfo) throws AppException {
        JSONObject pushValues = new JSONObject();
        // The token is read from the GlobalState singleton at call time, so it must be stored
        // there before this runs.
        final String fbToken = GlobalState.getInstance().getFBKey();
        try {
            pushValues.put("secstring", "PUSH_SECSTRING_PLACEHOLDER");
            pushValues.put("id", 0);
            pushValues.put("phonekey", fbToken);
            pushValues.put("phonetype", 200);
            pushValues.put("username", lmPushInfo.username);
            pushValues.put("sitenumber", lmPushInfo.sitenumber);
            pushValues.put("userid", 2332);
            pushValues.put("individ", lmPushInfo.individ);
            pushValues.put("famid", lmPushInfo.familyid);

            // This is the same site-number reset as in postCWPN before posting.
            super._siteNumber = 0;
            TrustingURLConnection response = super.doHttpPostwType("api/pushvalues", pushValues.toString(), 1);

            if (response.getLastResponseCode() == 200 || response.getLastResponseCode() == 204) {
                //some action?
            }

        } catch (JSONException e) {
            // A JSON build failure is only logged at info level, so the key is not posted and the
            // caller gets no error.
            Log.i("CL", "Update Phone Key => " + e.getMessage());
        }
    }

  
}
