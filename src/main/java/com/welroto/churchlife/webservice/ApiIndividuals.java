/*
 * Talks to the individuals endpoints: searching people by text, loading one person's detail and
 * staff records, loading the phone, email and address type lists, and saving phone, email and
 * address change requests or a picture request. Reads go through doHttpGet and parse a 200 body
 * with a static factory on the model class. The search and type-list calls pass other statuses to
 * handleExceptionalResponse, while detail and staff just return null. Each save casts the
 * ChangeRequest payload to its record type and picks an add or update path from the record id. It
 * then posts the request's JSON and throws AppException on any status other than 200.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class ApiIndividuals extends ApiBase{

    public ApiIndividuals(String baseUrl, String appId, int siteNumber, String username, String password)
    {super (baseUrl, appId, siteNumber, username, password);}

    public CorePagedResult<List<CoreIndividual>> individuals(String searchText, int pageIndex) throws AppException{
        // The search goes through individualsJSON, so that method's failure handling applies, and
        // the raw body is parsed here.
        String json = individualsJSON(searchText, pageIndex);

        return CoreIndividual.GetCoreIndividualPagedResult(json);
    }
    
    public String individualsJSON(String searchText, int pageIndex) throws AppException
    {
    	// This sentinel is returned if the status is not 200 and handleExceptionalResponse returns
    	// without throwing.
    	String result = "-1";
        String requestUrl = "";
        
        try {
			// Encoding keeps spaces and symbols query-safe: "Ann Lee" becomes "Ann+Lee", giving
			// q=Ann+Lee&pageindex=0 for page 0. UTF-8 is a standard charset on the Java platform,
			// so the catch only wraps the checked exception.
			searchText = URLEncoder.encode(searchText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw AppException.AppExceptionFactory(e, ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "100", "ApiIndividuals.individuals", e.getMessage());
		}

		requestUrl = String.format("q=%s&pageindex=%d", searchText, pageIndex);
        TrustingURLConnection response = this.doHttpGet( String.format("individuals?%s", requestUrl ));
        
        if( response.getLastResponseCode() == 200 )
        	result = response.getLastResponse();
        else
        	handleExceptionalResponse(response);

        return result;
    }

    public CoreIndividualDetail individual(int individualId) throws AppException{
        CoreIndividualDetail individualDetail = null;
    	// The int id is formatted with %s, which yields its decimal text, e.g. individuals/42.
    	String requestUrl = String.format( "individuals/%s", individualId);
        TrustingURLConnection response = this.doHttpGet( requestUrl );
      
        if( response.getLastResponseCode() == 200 )//200 status code indicates a valid response
        	individualDetail = CoreIndividualDetail.GetCoreIndividualDetail(response.getLastResponse());
        
        return individualDetail;
    }

    public CorePagedResult<List<CoreStaff>> staff(int Individ, int pageIndex) throws AppException
    {
        CorePagedResult<List<CoreStaff>> result = null;
        String requestUrl = "";

        requestUrl = String.format("individuals/%s/staff", Individ);
        TrustingURLConnection response = this.doHttpGet( requestUrl );

        // Staff records are parsed only on 200. Otherwise null is returned without calling
        // handleExceptionalResponse.
        if( response.getLastResponseCode() == 200 )
        	result = CoreStaff.GetCoreStaffPagedResult( response.getLastResponse() );

        return result;
    }

    //phone types
    public List<PhoneType> phonetypes() throws AppException
    {
        List<PhoneType> list = null;
        
        TrustingURLConnection response = this.doHttpGet("/types/phonetypes");

        // On a status other than 200 the response goes to handleExceptionalResponse; if that
        // returns, the list stays null. The email and address type calls below work the same way.
        if( response.getLastResponseCode() == 200 )
        	list = PhoneType.GetPhoneTypeList(response.getLastResponse());
        else
        	handleExceptionalResponse(response);
        
        return list;
    }

    //email types
    public List<EmailType> emailtypes() throws AppException{
        List<EmailType> list = null;
        
        TrustingURLConnection response = this.doHttpGet( "/types/emailtypes");
       
        if( response.getLastResponseCode() == 200 )
        	list = EmailType.GetEmailTypeList(response.getLastResponse());
        else
        	handleExceptionalResponse(response);
        
        return list;
    }

    //address types
    public List<AddressType> addresstypes() throws  AppException{
    	List<AddressType> list = null;
        
        TrustingURLConnection response = this.doHttpGet( "/types/addresstypes");
       
        if( response.getLastResponseCode() == 200 )
        	list = AddressType.GetAddressTypeList(response.getLastResponse());
        else
        	handleExceptionalResponse(response);
        
        return list;
    }

    //Create new or change existing phone record
    public void phoneSave(String username, String password, String siteNumber, int Individ, ChangeRequest cr) throws AppException
    {
 		// The cast throws ClassCastException if the change request holds anything other than a
 		// CoreIndividualPhone.
 		CoreIndividualPhone cip = (CoreIndividualPhone) cr.getObject();

        //For add new: POST /individuals/{individ}/phone
        //For update existing: POST / individuals / {individ} / phone /{ CL_phone_id}
        String requestUrl;

        // A positive PhoneId updates that record, and zero or less adds a new one. Individ 42 with
        // PhoneId 7 posts to /individuals/42/phone/7, and with PhoneId 0 to /individuals/42/phone.
        if(cip.PhoneId > 0)
            requestUrl = String.format("/individuals/%s/phone/%s", Individ,cip.PhoneId);
        else
            requestUrl = String.format("/individuals/%s/phone", Individ);
        
        // The whole change request is serialized, not just the phone record.
        JSONObject json = cr.toJsonObject();
        TrustingURLConnection response = this.doHttpPost(requestUrl, json.toString());
        
        // Only 200 counts as success. Any other status, including 204, raises an AppException
        // carrying a retry message for the user.
        if (response.getLastResponseCode() != 200)
        {
        	throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL,"100", "Api.phoneSave", "This phone change request could not be saved.  Please try again.");
        }
    }

    //create or update email record
    public void emailSave(String username, String password, String siteNumber, int Individ, ChangeRequest cr) throws AppException{
		CoreIndividualEmail cie = (CoreIndividualEmail) cr.getObject();

		//For add new: POST /individuals/{individ}/email
        //For update existing: POST / individuals / {individ} /email/{ CL_email_id}
        String requestUrl;
        // This is the same add-or-update choice as phoneSave, keyed on EmailId.
        if(cie.EmailId > 0){
            requestUrl = String.format("/individuals/%s/email/%s", Individ, cie.EmailId);
        }
        else{
            requestUrl = String.format("/individuals/%s/email", Individ);
        }
        

        JSONObject json = cr.toJsonObject();
        TrustingURLConnection response = this.doHttpPost(requestUrl, json.toString());
        
       if (response.getLastResponseCode() != 200){
    	   throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL,"100", "Api.phoneSave", "This email change request could not be saved.  Please try again.");
       }
    }


    //create or update address record
    public void addressSave(String username, String password, String siteNumber, int Individ, ChangeRequest cr) throws AppException{
    	//For add new: POST /individuals/{individ}/address
        //For update existing: POST / individuals / {individual} /address/{ iadid}

 		CoreIndividualAddress cia = (CoreIndividualAddress) cr.getObject();
 		
        String requestUrl;
        // AddrId picks the path the same way: a positive id updates, otherwise a new record is
        // added.
        if(cia.AddrId > 0){
            requestUrl = String.format("/individuals/%s/address/%s", Individ,cia.AddrId);
        }
        else{
            requestUrl = String.format("/individuals/%s/address", Individ);
        }
      
        //convert request object to json object
        JSONObject json = cr.toJsonObject();
        TrustingURLConnection response = this.doHttpPost(requestUrl, json.toString());
        
       if (response.getLastResponseCode() != 200){
    	   throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL,"100", "Api.addressSave", "This address change request could not be saved.  Please try again.");
       }

    }
    
    public void picturePostCR(String siteNumber, int Individ) throws AppException
	{		
        String requestUrl;
        // Unlike the other saves, this path starts with the site number, e.g.
        // 12/individuals/42/picture, and the post carries an empty body.
        requestUrl = String.format("%s/individuals/%s/picture", siteNumber, Individ);
        TrustingURLConnection response = this.doHttpPost(requestUrl, "");
             
        if (response.getLastResponseCode() != 200){
     	   // The message includes the server's response message and status code, so different
     	   // failures can be told apart.
     	   throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.CRITICAL,"100", "Api.picturePostCR", 
     			  String.format("The picture post CR request was not successful.  %s %d Please try again.", response.getLastResponseMessage(), response.getLastResponseCode()));
        }
    }

}
