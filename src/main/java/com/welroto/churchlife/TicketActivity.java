/*
 * Holds one ticket activity record, twenty-five string fields plus a boolean and a float, and maps
 * it to and from ksoap2 SOAP messages. The SoapObject constructor reads elements by name. It
 * converts CreatedByCSR and TicketActivityBillableTime from text, and the other fields keep the
 * text as sent. For output, ksoap2 walks indexes from 0 to getPropertyCount() minus one, taking
 * the name and type from getPropertyInfo and the value from getProperty. Those three methods share
 * one index numbering, which differs from the numbering Ticket1 uses for the same element names.
 * Fields are public, and nothing is shared between instances.
 */
package com.welroto.churchlife;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Absent or unusable elements leave strings null, createdByCSR false and
 * ticketActivityBillableTime 0.0. For these two primitive fields, a missing element therefore
 * cannot be told apart from a real false or zero.
 */
public class TicketActivity implements KvmSerializable {
	
	/**
	 * Field order matches the serialization index order, from 0 for siteNumber through 26 for
	 * repImageURL.
	 */
	public String siteNumber;
	public String ticketId;
	/**
	 * Index 2, a separate value from ticketId at index 1; both are read from their own elements.
	 */
	public String ticketActivityId;
	public String ticketNumber;
	public String accountName;
	public String openedDate;
	/**
	 * Index 6, and the only boolean property; it defaults to false when the element is absent.
	 */
	public boolean createdByCSR;
	public String completedDate;
	public String status;
	public String contactName;
	public String contactEmail;
	public String source;
	public String area;
	public String category;
	public String issue;
	public String subject;
	public String ticketProblem;
	public String ticketSolution;
	public String ticketActivityStartDate;
	public String ticketActivityEndDate;
	public String ticketAssignedTo;
	public String ticketActivityComments;
	/**
	 * Index 22. As a float, a value such as 0.1 is held only approximately.
	 */
	public float ticketActivityBillableTime;
	public String publicAccessCode;
	public String repName;
	public String repID;
	public String repImageURL;
	
	/**
	 * Leaves strings null, createdByCSR false and ticketActivityBillableTime 0.0 until they are
	 * assigned.
	 */
	public TicketActivity() {
		
	}
	
	// Reads each field present in the SOAP response, as a primitive or an already typed value
	public TicketActivity(SoapObject so) {
	    // A null response gives an object with default values instead of throwing.
	    if (so == null) 
	        return;
	    
	    // String fields below follow one pattern. hasProperty skips a missing element. An object
	    // whose class is exactly SoapPrimitive is read through toString, and a plain String is
	    // used as is. Anything else, such as a nested SoapObject, leaves the field null. For
	    // example, TicketNumber text 00123 is stored as "00123", leading zeros included.
	    if (so.hasProperty("SiteNumber")) {
	        Object property = so.getProperty("SiteNumber");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            siteNumber = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            siteNumber = (String) property;
	        }
	    }
	    if (so.hasProperty("TicketId")) {
	        Object property = so.getProperty("TicketId");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketId = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketId = (String) property;
	        }
	    }    
	    if (so.hasProperty("TicketActivityId")) {
	        Object property = so.getProperty("TicketActivityId");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketActivityId = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketActivityId = (String) property;
	        }
	    }
	    if (so.hasProperty("TicketNumber")) {
	    	Object property = so.getProperty("TicketNumber");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketNumber = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketNumber = (String) property;
	        }
	    }
	    if (so.hasProperty("AccountName")) {
	    	Object property = so.getProperty("AccountName");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            accountName = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            accountName = (String) property;
	        }
	    }
	    // Date fields are stored as raw text without parsing, so no format is enforced and no
	    // order between dates is checked.
	    if (so.hasProperty("OpenedDate")) {
	    	Object property = so.getProperty("OpenedDate");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            openedDate = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            openedDate = (String) property;
	        }
	    }
	    // Text is read with Boolean.parseBoolean, which gives true only for "true" in any letter
	    // case. Text such as "1", "yes" or an empty string becomes false. A value that is already
	    // a Boolean is unboxed directly.
	    if (so.hasProperty("CreatedByCSR")) {
	    	Object property = so.getProperty("CreatedByCSR");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            createdByCSR = Boolean.parseBoolean(j.toString());
	        }
	        else if (property != null && property instanceof Boolean){
	        	createdByCSR = (Boolean) property;
	        }
	    }
	    if (so.hasProperty("CompletedDate")) {
	    	Object property = so.getProperty("CompletedDate");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            completedDate = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            completedDate = (String) property;
	        }
	    }
	    if (so.hasProperty("Status")) {
	    	Object property = so.getProperty("Status");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            status = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            status = (String) property;
	        }
	    }
	    if (so.hasProperty("ContactName")) {
	    	Object property = so.getProperty("ContactName");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            contactName = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            contactName = (String) property;
	        }
	    }
	    if (so.hasProperty("ContactEmail")) {
	    	Object property = so.getProperty("ContactEmail");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            contactEmail = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            contactEmail = (String) property;
	        }
	    }
	    if (so.hasProperty("Source")) {
	    	Object property = so.getProperty("Source");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            source = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            source = (String) property;
	        }
	    }
	    if (so.hasProperty("Area")) {
	    	Object property = so.getProperty("Area");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            area = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            area = (String) property;
	        }
	    }
	    if (so.hasProperty("Category")) {
	    	Object property = so.getProperty("Category");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            category = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            category = (String) property;
	        }
	    }
	    if (so.hasProperty("Issue")) {
	    	Object property = so.getProperty("Issue");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            issue = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            issue = (String) property;
	        }
	    }
	    if (so.hasProperty("Subject")) {
	    	Object property = so.getProperty("Subject");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            subject = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            subject = (String) property;
	        }
	    }
	    if (so.hasProperty("TicketProblem")) {
	    	Object property = so.getProperty("TicketProblem");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketProblem = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketProblem = (String) property;
	        }
	    }
	    if (so.hasProperty("TicketSolution")) {
	    	Object property = so.getProperty("TicketSolution");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketSolution = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketSolution = (String) property;
	        }
	    }
	    // Start and end dates are read independently, so either can be null while the other is
	    // set.
	    if (so.hasProperty("TicketActivityStartDate")) {
	    	Object property = so.getProperty("TicketActivityStartDate");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketActivityStartDate = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketActivityStartDate = (String) property;
	        }
	    }
	    if (so.hasProperty("TicketActivityEndDate")) {
	    	Object property = so.getProperty("TicketActivityEndDate");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketActivityEndDate = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketActivityEndDate = (String) property;
	        }
	    }
	    if (so.hasProperty("TicketAssignedTo")) {
	    	Object property = so.getProperty("TicketAssignedTo");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketAssignedTo = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketAssignedTo = (String) property;
	        }
	    }
	    // Comments are stored as sent, with no length limit or trimming.
	    if (so.hasProperty("TicketActivityComments")) {
	    	Object property = so.getProperty("TicketActivityComments");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketActivityComments = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            ticketActivityComments = (String) property;
	        }
	    }
	    // Text is parsed with Float.parseFloat, so "1.5" gives 1.5f. Empty or non-numeric text
	    // throws NumberFormatException, which escapes the constructor so no object is produced. A
	    // Number, such as a Double of 2.25, is narrowed with floatValue to 2.25f.
	    if (so.hasProperty("TicketActivityBillableTime")) {
	    	Object property = so.getProperty("TicketActivityBillableTime");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            ticketActivityBillableTime = Float.parseFloat(j.toString());
	        }
	        else if (property != null && property instanceof Number){
	            ticketActivityBillableTime = ((Number) property).floatValue();
	        }
	    }
	    // The access code is kept exactly as sent; nothing here checks or transforms it.
	    if (so.hasProperty("PublicAccessCode")) {
	    	Object property = so.getProperty("PublicAccessCode");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            publicAccessCode = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            publicAccessCode = (String) property;
	        }
	    }
	    if (so.hasProperty("RepName")) {
	    	Object property = so.getProperty("RepName");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            repName = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            repName = (String) property;
	        }
	    }
	    if (so.hasProperty("RepID")) {
	    	Object property = so.getProperty("RepID");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            repID = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            repID = (String) property;
	        }
	    }
	    // Last element read; the order of these blocks has no effect because each one looks up its
	    // element by name.
	    if (so.hasProperty("RepImageURL")) {
	    	Object property = so.getProperty("RepImageURL");
	        if (property != null && property.getClass().equals(SoapPrimitive.class)){
	            SoapPrimitive j =(SoapPrimitive) property;
	            repImageURL = j.toString();
	        }
	        else if (property != null && property instanceof String){
	            repImageURL = (String) property;
	        }
	    }	
	}
	
	@Override
	public Object getProperty(int i) {
		// String fields are returned as they are. The boolean and float are autoboxed to Boolean
		// and Float, so index 6 gives Boolean.FALSE rather than null when CreatedByCSR was absent.
		switch(i){
		
		case 0:
			return siteNumber;
			
		case 1:
			return ticketId;

		case 2:
			return ticketActivityId;
			
		case 3:
			return ticketNumber;
			
		case 4:
			return accountName;

		case 5:
			return openedDate;
			
		// Autoboxed Boolean; it matches the BOOLEAN_CLASS type reported for index 6.
		case 6:
			return createdByCSR;	

		case 7:
			return completedDate;

		case 8:
			return status;

		case 9:
			return contactName;

		case 10:
			return contactEmail;

		case 11:
			return source;

		case 12:
			return area;

		case 13:
			return category;

		case 14:
			return issue;

		case 15:
			return subject;

		case 16:
			return ticketProblem;

		case 17:
			return ticketSolution;
			
		case 18:
			return ticketActivityStartDate;	
			
		case 19:
			return ticketActivityEndDate;
			
		case 20:
			return ticketAssignedTo;
			
		case 21:
			return ticketActivityComments;
			
		// Autoboxed Float; it is 0.0 when the element was missing or unusable.
		case 22:
			return ticketActivityBillableTime;	
			
		case 23:
			return publicAccessCode;
			
		case 24:
			return repName;
			
		case 25:
			return repID;
			
		case 26:
			return repImageURL;	

		}
		// Any index outside 0 to 26, including a negative one, falls through the switch and gives
		// null.
		return null;
	}

	/**
	 * Must equal the 27 cases in getProperty and getPropertyInfo. A new field needs a case in both
	 * and a higher count here, otherwise its index is never requested and the field is never
	 * serialized.
	 */
	@Override
	public int getPropertyCount() {
		return 27;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
		// Names match the element names the constructor reads, so a serialized record uses the
		// same names it was parsed from. An index outside 0 to 26 leaves info unchanged, and the
		// hashtable argument is not used.
		switch(i){
		
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SiteNumber";
			break;
			
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketId";
			break;
		// Index 2 sits between TicketId and TicketNumber, so changing this order shifts every
		// later element in the output.
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketActivityId";
			break;			
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketNumber";
			break;
			
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AccountName";
			break;

		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "OpenedDate";
			break;
			
		// Reported as BOOLEAN_CLASS, matching the Boolean that getProperty returns for index 6.
		case 6:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "CreatedByCSR";
			break;	

		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CompletedDate";
			break;

		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Status";
			break;
			
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ContactName";
			break;

		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ContactEmail";
			break;

		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Source";
			break;

		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Area";
			break;

		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Category";
			break;

		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Issue";
			break;
			
		case 15:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Subject";
			break;

		case 16:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketProblem";
			break;

		case 17:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketSolution";
			break;
			
		case 18:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketActivityStartDate";
			break;	
			
		case 19:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketActivityEndDate";
			break;
			
		case 20:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketAssignedTo";
			break;
			
		case 21:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketActivityComments";
			break;
			
		// Reported as Float.class rather than a PropertyInfo constant, matching the Float that
		// getProperty returns for index 22.
		case 22:
			info.type = Float.class;
			info.name = "TicketActivityBillableTime";
			break;			

		case 23:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "PublicAccessCode";
			break;
			
		case 24:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RepName";
			break;
			
		case 25:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RepID";
			break;
			
		case 26:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RepImageURL";
			break;			

		}
		
	}

	/**
	 * Ignores both arguments, so values reach this class only through the SoapObject constructor
	 * or direct field assignment.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void setProperty(int i, Object o) {
		
	}
	
	
	/**
	 * No inner text is kept: this returns null, and setInnerText discards its argument.
	 */
	@Override
	public String getInnerText() {
		return null;
	}
	
	@Override
	public void setInnerText(String s) {
		
	}
}
