/*
 * Wraps the event and calendar endpoints of the web service. Each method builds a relative path
 * with an optional query string, sends a GET through the inherited doHttpGet, and on status 200
 * hands the response body to a static parser on the matching model class. Statuses other than 200
 * are not thrown from here. Instead, calendars, event and the access methods return null, and
 * events returns an empty CorePagedResult. Connection settings live in ApiBase, and this class
 * keeps no state of its own.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApiEvents extends ApiBase {

	public ApiEvents(String baseUrl, String appId, int siteNumber, String username, String password)
	{super (baseUrl, appId, siteNumber, username, password);}
	
	//	List Calendars
	public List<CoreCalendar> calendars() throws AppException
	{
		TrustingURLConnection response = doHttpGet( "calendars");
		
		if (response.getLastResponseCode() == 200) 
		{
			return CoreCalendar.GetCoreCalendarList( response.getLastResponse());
		}
		else
		{
			//TODO: Create calendarList creation and have exceptionhandler create appexception
			return null; }
	}
	
	//	List of paged events within date range
	public CorePagedResult<List<CoreEventDetail>> events( Date startDate, Date stopDate, String calendarIds, int pageIndex, int pageSize) throws AppException
	{	
	    	
		String requestUrl = "";
		CorePagedResult<List<CoreEventDetail>> results;
		// Locale.US keeps the formatted digits ASCII whatever the device locale. A new formatter
		// is built per call, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);
		   
		// Dates appear as yyyy-MM-dd, and for pageIndex 2 and pageSize 25 the query ends with
		// pageindex=2&pagesize=25.
		requestUrl = String.format( "startdate=%s&stopdate=%s&pageindex=%d&pagesize=%d",
				formatter.format(startDate),
				formatter.format(stopDate),
				     pageIndex,
				     pageSize );
		
		// An empty calendarIds string leaves the filter off. The value is appended without URL
		// encoding, so it must already be query-safe, and a null value throws NullPointerException
		// here.
		if ( calendarIds.length() > 0 )
			requestUrl = requestUrl + String.format( "&calendarIds=%s", calendarIds );

		TrustingURLConnection response = doHttpGet( String.format("events?%s", requestUrl ));
		
		if( response.getLastResponseCode() == 200 ) //200 status code indicates a valid response
		{
			results = CoreEventDetail.GetCoreEventListPagedResult(response.getLastResponse());
		}
		else{ // Create a empty result.
		    // Unlike the other methods here, a failed request yields an empty paged result rather
		    // than null.
		    results = new CorePagedResult<>();
		}

		return results;
	}

	//	Details for an event
	public CoreEventDetail event( String calendarId, String eventId ) throws AppException 
	{
		CoreEventDetail result = null;
		
		// Both ids go into the path unencoded, and the result stays null on any status other than
		// 200.
		TrustingURLConnection response = doHttpGet( String.format( String.format("/calendars/%s/events/%s", calendarId, eventId )));
		
		if ( response.getLastResponseCode() == 200 )
			result = CoreEventDetail.GetCoreEventDetail( response.getLastResponse() );
	
		return result;
	}
	
	//	List Calendars
	public List<AccessCalendar> accesscalendars() throws AppException
	{
		TrustingURLConnection response = doHttpGet( "accesscalendars");
		List<AccessCalendar> calendarList = null;

		if (response.getLastResponseCode() == 200)
		{
			calendarList = AccessCalendar.GetAccessCalendarList( response.getLastResponse() );
		}

		return calendarList;
	}

	public CorePagedResult<List<AccessEvent>> accessevents(Date startDate, Date stopDate, String calendarId, int pageIndex, int pageSize) throws AppException {
		CorePagedResult<List<AccessEvent>> result = null;
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);
		
		String requestUrl = String.format( "startdate=%s&stopdate=%s&pageindex=%d&pagesize=%d",
			formatter.format(startDate),
			formatter.format(stopDate),
			pageIndex,
			pageSize );	
		
		// The filter key here is calendarID with a single id, not the calendarIds key used by
		// events. An empty string omits it.
		if ( calendarId.length() > 0 )
			requestUrl = requestUrl + String.format( "&calendarID=%s", calendarId );

		TrustingURLConnection response = this.doHttpGet( String.format("accessevents?%s", requestUrl ));
		
		if ( response.getLastResponseCode() == 200 )
			 result = AccessEvent.GetAccessEventListPagedResult( response.getLastResponse() );

		  return result;
	}
	
	//	Details for an access event
	public AccessEventDetail accessevent( int accessEventId ) throws AppException
	{
		AccessEventDetail aed = null;
	    // For id 17 the path is accessevents/17, and the result stays null on any status other
	    // than 200.
	    String requestUrl = String.format( "accessevents/%d", accessEventId);

		TrustingURLConnection response = this.doHttpGet( String.format( requestUrl ));
		
		if( response.getLastResponseCode() == 200 )  //200 status code indicates a valid response
			aed = AccessEventDetail.GetAccessEventDetail( response.getLastResponse() );
	
		return aed;
	}	
}
