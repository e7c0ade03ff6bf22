/*
 * Wraps four SOAP operations of the ticket service using ksoap2. Each synchronous method builds a
 * SoapObject in the tempuri.org namespace, sends it over HttpTransportSE to url with timeOut, and
 * reads property 0 of the response body. Each Async variant runs the matching synchronous method
 * in an AsyncTask. It calls Wsdl2CodeStartedRequest before the request and Wsdl2CodeEndedRequest
 * after it, then Wsdl2CodeFinished if the result is not null. Faults and exceptions go to
 * Wsdl2CodeFinishedWithException from the worker thread, before the Ended callback.
 */
package com.welroto.churchlife;

import android.os.AsyncTask;

import com.welroto.churchlife.webservice.newticket;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Ticket {
	
	// Variables...
	public String NAMESPACE = "http://tempuri.org/";
	/**
	 * Default endpoint from config; the constructors that take a url, and setUrl, replace it.
	 */
	public String url = config.TICKET_SERVICE_URL_VALUE;
	/**
	 * Held in milliseconds, 180 seconds by default; setTimeOut takes seconds and multiplies by
	 * 1000, so setTimeOut(30) stores 30000.
	 */
	public int timeOut = 180 * 1000;
	public WS_Enums.SoapProtocolVersion soapVersion;
	/**
	 * Receives request callbacks; the Async overloads without headers require it, while the
	 * synchronous methods check it for null before each use.
	 */
	public IWsdl2CodeEvents eventHandler;
	
	// Forwarding Constructors...
	public Ticket() {
	}
	
	public Ticket(IWsdl2CodeEvents eventListener) {
		eventHandler = eventListener;
	}
	
	public Ticket(IWsdl2CodeEvents eventListener, String url) {
		eventHandler = eventListener;
		this.url = url;
	}
	
	/**
	 * The timeOut argument is in seconds and is converted by setTimeOut.
	 */
	public Ticket(IWsdl2CodeEvents eventListener, String url, int timeOut) {
		eventHandler = eventListener;
		this.url = url;
		setTimeOut(timeOut);
	}
	
	      
	// Property Setters...
	public void setTimeOut(int nTimeOut) {
		timeOut = nTimeOut * 1000;
	}
	
	public void setUrl(String strUrl) {
		this.url = strUrl;
	}
	
	//Async Methods...
	public void CreateNewTicketFromEmailFormAsync(String strtoken, String strAcsSystem, String strsitenumber, String strcontactFirstName, String strcontactLastName, String strcontactEmail, boolean blIsStaff, String strarea, String strproblem, String strsubject, String strNotes) throws Exception {
		// Only the overloads without headers check the listener; the headers overloads call
		// eventHandler in onPreExecute without a null check.
		if (eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		
		// Null headers make the synchronous call use the transport.call form without a header
		// list.
		CreateNewTicketFromEmailFormAsync(strtoken,strAcsSystem, strsitenumber, strcontactFirstName, strcontactLastName, strcontactEmail, blIsStaff, strarea, strproblem, strsubject, strNotes,null);
	
	}
	
	public void CreateNewTicketFromEmailFormAsync(final String strtoken, final String strAcsSystem, final String strsitenumber, final String strcontactFirstName,final String strcontactLastName, final String strcontactEmail, final boolean blIsStaff, final String strarea, final String strproblem,final String strsubject, final String strNotes, final List<HeaderProperty> headers) throws Exception {
		// onPreExecute and onPostExecute run on the UI thread; doInBackground runs the blocking
		// SOAP call away from it.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				eventHandler.Wsdl2CodeStartedRequest();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Any fault or exception is reported to the listener from this worker thread,
				// before Wsdl2CodeEndedRequest fires.
				return CreateNewTicketFromEmailForm(strtoken,strAcsSystem, strsitenumber, strcontactFirstName, strcontactLastName, strcontactEmail, blIsStaff, strarea, strproblem, strsubject, strNotes,headers);
			}

			@Override
			protected void onPostExecute(String result) {
				eventHandler.Wsdl2CodeEndedRequest();
				// The synchronous call returns null after reporting a fault or exception, so
				// Finished fires only on success.
				if (result != null)
					eventHandler.Wsdl2CodeFinished("CreateNewTicketFromEmailForm", result);
			}
			
		}.execute();
	}
	
	public void GetTicketInfoAsync(String strtoken, String strsiteNumber, String strContactId, boolean blfilterMostRecent, String strAcsSystem) throws Exception {
		if (eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		
		GetTicketInfoAsync(strtoken, strsiteNumber, strContactId, blfilterMostRecent, strAcsSystem, null);
	}
	
	public void GetTicketInfoAsync(final String strtoken, final String strsiteNumber, final String strContactId,final boolean blFilterMostRecent, final String strAcsSystem, final List<HeaderProperty> headers) throws Exception {
		new AsyncTask<Void, Void, VectorTicket1>() {

			@Override
			protected void onPreExecute() {
				eventHandler.Wsdl2CodeStartedRequest();
			}
			@Override
			protected VectorTicket1 doInBackground(Void... params) {
				// Returns null on a fault, an exception or a response body with no properties, so
				// Wsdl2CodeFinished is skipped in each of those cases.
				return GetTicketInfo(strtoken, strsiteNumber, strContactId, blFilterMostRecent, strAcsSystem, headers);
			}

			@Override
			protected void onPostExecute(VectorTicket1 result) {
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetTicketInfo", result);
			}
			
		}.execute();
	}
			
	public void GetTicketActivityInfoAsync(String strtoken, String strticketId) throws Exception {
		if (eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		
		GetTicketActivityInfoAsync(strtoken, strticketId, null);
	}
	
	public void GetTicketActivityInfoAsync(final String strtoken, final String strticketId, final List<HeaderProperty> headers) throws Exception {
		new AsyncTask<Void, Void, VectorTicketActivity>() {

			@Override
			protected void onPreExecute() {
				eventHandler.Wsdl2CodeStartedRequest();
			}
			@Override
			protected VectorTicketActivity doInBackground(Void... params) {
				return  GetTicketActivityInfo(strtoken, strticketId, headers);
			}

			@Override
			protected void onPostExecute(VectorTicketActivity result) {
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("GetTicketActivityInfo", result);
			}
			
		}.execute();
	}
	
	public void AddEmailInteractionForTicketAsync(String strtoken, String strAcsSystem, String strticketId, String strInteractionId, String strsiteNumber, String strnotes, String strsubject) throws Exception {
		if (eventHandler == null)
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		
		AddEmailInteractionForTicketAsync(strtoken, strAcsSystem, strticketId, strInteractionId, strsiteNumber, strnotes, strsubject, null);
	}

	public void AddEmailInteractionForTicketAsync(final String strtoken, final String strAcsSystem, final String strticketId, final String strInteractionId,final String strsiteNumber, final String strnotes, final String strsubject, final List<HeaderProperty> headers) throws Exception {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				eventHandler.Wsdl2CodeStartedRequest();
			}
			@Override
			protected Void doInBackground(Void... params) {
				 // The operation returns no value; failures reach the listener only through
				 // Wsdl2CodeFinishedWithException.
				 AddEmailInteractionForTicket(strtoken, strAcsSystem, strticketId, strInteractionId, strsiteNumber, strnotes, strsubject,headers);
				 return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				eventHandler.Wsdl2CodeEndedRequest();
				if (result != null)
					eventHandler.Wsdl2CodeFinished("AddEmailInteractionForTicket", result);
			}
			
		}.execute();
	}
	
	
	/**
	 * Unpacks a newticket request into the positional overload; its siteId field becomes the site
	 * number argument, and no headers are sent.
	 */
	public String CreateNewTicketFromEmailForm(newticket request) {
		return CreateNewTicketFromEmailForm(request.token,request.acsSystem, request.siteId, request.contactFirstName, request.contactLastName, request.contactEmail, request.isStaff, request.ticketArea, request.ticketProblem, request.subject, request.notes);
	}
	
	public String CreateNewTicketFromEmailForm(String strtoken, String strAcsSystem, String strsiteNumber, String strContactFirstName, String strContactLastName, String strContactEmail, boolean blIsStaff, String strarea, String strproblem, String strsubject, String strNotes) {
		return CreateNewTicketFromEmailForm(strtoken, strAcsSystem, strsiteNumber, strContactFirstName, strContactLastName, strContactEmail, blIsStaff, strarea, strproblem, strsubject, strNotes, null);
	}
	
	//Syncronous Methods...
	public String CreateNewTicketFromEmailForm(String strtoken, String strAcsSystem, String strsiteNumber, String strContactFirstName, String strContactLastName, String strContactEmail, boolean blIsStaff, String strarea, String strproblem, String strsubject, String strNotes, List<HeaderProperty> headers) {
		// SOAP 1.1 with the dotNet and implicitTypes flags, which adjust how ksoap2 serialises the
		// request for a .NET-style endpoint.
		final SoapSerializationEnvelope envIn = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = null;
		
		envIn.implicitTypes = true;
		envIn.dotNet = true;
		

		// The SOAPAction passed to transport.call below is this namespace followed by the same
		// method name, so the two must change together.
		request = new SoapObject("http://tempuri.org/", "CreateNewTicketFromEmailForm"); // Set Action name...
		
		// Property names go on the wire exactly as written, including the capitalised AcsSystem
		// and Notes, so renaming one changes the request the service receives.
		request.addProperty("token", strtoken);
		request.addProperty("AcsSystem", strAcsSystem);
		request.addProperty("siteId", strsiteNumber);
		request.addProperty("contactFirstName", strContactFirstName);
		request.addProperty("contactLastName", strContactLastName);
		request.addProperty("contactEmail", strContactEmail);
		request.addProperty("isStaff", blIsStaff);
		request.addProperty("ticketArea", strarea);
		request.addProperty("ticketProblem", strproblem);
		request.addProperty("subject", strsubject);
		request.addProperty("Notes", strNotes);
		
		// Stays "" on an empty or non-text response; a fault or an exception returns null.
		String strResult = "";
		envIn.setOutputSoapObject(request);
		
		// A new transport is built on each call, so it uses the url and timeOut current at that
		// moment.
		HttpTransportSE transport = new HttpTransportSE(url, timeOut);
		
		try {
		   if (headers != null) {
			   transport.call("http://tempuri.org/CreateNewTicketFromEmailForm", envIn, headers);
		   }
		   else {
			   transport.call("http://tempuri.org/CreateNewTicketFromEmailForm", envIn);
		   }
		   
		   // A fault is reported to the listener, and null is returned.
		   if (envIn.bodyIn instanceof SoapFault) {
			   SoapFault soap = (SoapFault) envIn.bodyIn;
			   Exception exception = new Exception(soap.faultstring);
			   
			   if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(exception);
			   return null;
		   }
		   else {
			   // Any body other than a SoapFault is cast to SoapObject; a ClassCastException here
			   // is caught below and reported like a transport failure.
			   SoapObject result = (SoapObject) envIn.bodyIn;
			   // Only property 0 is read: a SoapPrimitive is converted with toString, a String is
			   // used as is, and any other type leaves strResult as "".
			   if (result.getPropertyCount() > 0) {
				   Object obj = result.getProperty(0);
				   
				   if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
					   SoapPrimitive j = (SoapPrimitive) obj;
					   strResult = j.toString();
				   }
				   else if (obj!= null && obj instanceof String) {
					   strResult = (String) obj;
				   }
			   }
		   }
		}
		catch (Exception e) {
			// Network errors, timeouts and parse failures all end here; the listener gets the
			// exception and the caller gets null.
			if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
			return null;
		}
		
		return strResult;
	}		

	public VectorTicket1 GetTicketInfo(String strToken, String strsiteNumber,String strContactId, boolean blFilterMostRecent, String strAcsSystem) {
		return GetTicketInfo(strToken, strsiteNumber, strContactId, blFilterMostRecent, strAcsSystem, null);
	}
	
	/**
	 * Returns the parsed ticket list, or null when the response is a fault, has no properties, or
	 * the call throws.
	 */
	public VectorTicket1 GetTicketInfo(String strToken, String strsiteNumber,String strContactId, boolean blFilterMostRecent, String strAcsSystem, List<HeaderProperty> headers) {
		final SoapSerializationEnvelope envIn = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = null;
		
		envIn.implicitTypes = true;
		envIn.dotNet = true;
		
		request = new SoapObject("http://tempuri.org/", "GetTicketInfo"); // Set Action name...
		
		request.addProperty("token", strToken);
		request.addProperty("sitenumber", strsiteNumber);
		request.addProperty("contactId", strContactId);
		request.addProperty("filterMostRecent", blFilterMostRecent);
		request.addProperty("AcsSystem", strAcsSystem);
		
		envIn.setOutputSoapObject(request);	
	
		HttpTransportSE transport = new HttpTransportSE(url, timeOut);
		
		try {
			if (headers != null) {
				   transport.call("http://tempuri.org/GetTicketInfo", envIn, headers);
			   }
			   else {
				   transport.call("http://tempuri.org/GetTicketInfo", envIn);
			   }
			
			   if (envIn.bodyIn instanceof SoapFault) {
				   SoapFault soap = (SoapFault) envIn.bodyIn;
				   Exception exception = new Exception(soap.faultstring);
				   
				   // This branch does not return at once; it falls through to the final return
				   // null.
				   if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(exception);
			   }
			   else {
				   SoapObject result = (SoapObject) envIn.bodyIn;
				   if (result.getPropertyCount() > 0) {
					   Object j  = result.getProperty(0);
					   
					   // Property 0 must be a SoapObject for VectorTicket1 to parse; any other
					   // type throws ClassCastException, which the catch below reports.
					   return new VectorTicket1((SoapObject) j);
				   }
			   }
		}
		catch (Exception e) {
			if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	public VectorTicketActivity GetTicketActivityInfo(String strToken, String strticketid) {
		return GetTicketActivityInfo(strToken, strticketid, null);
	}
	
	/**
	 * Follows the same request and error flow as GetTicketInfo, sending only the token and ticket
	 * id and parsing the result into VectorTicketActivity.
	 */
	public VectorTicketActivity GetTicketActivityInfo(String strToken, String strticketid, List<HeaderProperty> headers) {
		final SoapSerializationEnvelope envIn = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = null;
		
		envIn.implicitTypes = true;
		envIn.dotNet = true;
		
		request = new SoapObject("http://tempuri.org/", "GetTicketActivityInfo"); // Set Action name...
		
		request.addProperty("token", strToken);
		request.addProperty("ticketid", strticketid);
		
		envIn.setOutputSoapObject(request);	
	
		HttpTransportSE transport = new HttpTransportSE(url, timeOut);
		
		try {
			 if (headers != null) {
				   transport.call("http://tempuri.org/GetTicketActivityInfo", envIn, headers);
			   }
			   else {
				   transport.call("http://tempuri.org/GetTicketActivityInfo", envIn);
			   }
			
			   if (envIn.bodyIn instanceof SoapFault) {
				   SoapFault soap = (SoapFault) envIn.bodyIn;
				   Exception exception = new Exception(soap.faultstring);
				   
				   if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(exception);
			   }
			   else {
				   SoapObject result = (SoapObject) envIn.bodyIn;
				   if (result.getPropertyCount() > 0) {
					   Object j  = result.getProperty(0);
					   
					   // If property 0 is not a SoapObject, a ClassCastException is thrown and
					   // handled in the catch, and the method returns null.
					   return new VectorTicketActivity((SoapObject) j);
				   }
			   }
		}
		catch (Exception e) {
			if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void AddEmailInteractionForTicket(String strToken, String strAcsSystem, String strticketid, String strInteractionId, String strsiteNumber, String strnotes, String strsubject) {
		AddEmailInteractionForTicket(strToken, strAcsSystem, strticketid, strInteractionId, strsiteNumber, strnotes, strsubject, null);
	}
	
	/**
	 * Sends the interaction and ignores any response body that is not a fault; the caller learns
	 * of failure only through the listener.
	 */
	public void AddEmailInteractionForTicket(String strToken, String strAcsSystem, String strticketid, String strInteractionId, String strsiteNumber, String strnotes, String strsubject, List<HeaderProperty> headers) {
		final SoapSerializationEnvelope envIn = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = null;
		
		envIn.implicitTypes = true;
		envIn.dotNet = true;
		
		request = new SoapObject("http://tempuri.org/", "AddEmailInteractionForTicket"); // Set Action name...
		
		request.addProperty("token", strToken);
		request.addProperty("AcsSystem", strAcsSystem);
		request.addProperty("ticketid", strticketid);
		// strInteractionId is sent under the "email" property, and strnotes and strsubject under
		// emailText and emailSubject.
		request.addProperty("email", strInteractionId);
		request.addProperty("siteNumber", strsiteNumber);
		request.addProperty("emailText", strnotes);
		request.addProperty("emailSubject", strsubject);
		
		envIn.setOutputSoapObject(request);	
	
		HttpTransportSE transport = new HttpTransportSE(url, timeOut);
		
		try {
			 // A fault in the response reaches the listener as the call's exceptions do.
			 if (headers != null) {
				   transport.call("http://tempuri.org/AddEmailInteractionForTicket", envIn, headers);
			   }
			   else {
				   transport.call("http://tempuri.org/AddEmailInteractionForTicket", envIn);
			   }
			 if (envIn.bodyIn instanceof SoapFault) {
				 if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(new Exception(((SoapFault) envIn.bodyIn).faultstring));
			 }
			
		}
		catch (Exception e) {
			// With no listener set, a failure here leaves only the printed stack trace.
			if (eventHandler != null) eventHandler.Wsdl2CodeFinishedWithException(e);
			e.printStackTrace();
		}
		
	}

}
