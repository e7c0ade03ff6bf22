/*
 * Holds one support ticket as nineteen string fields and maps it to and from ksoap2 SOAP messages.
 * Incoming data enters through the SoapObject constructor, which looks up each element by name, so
 * the order of elements in a response does not matter. Output goes the other way: ksoap2 asks
 * getPropertyCount how many properties exist, then for each index from 0 upward calls
 * getPropertyInfo for the element name and type and getProperty for the value. Those three methods
 * must therefore agree on one index-to-field numbering. Nothing is shared between instances, and
 * every field is public and may be assigned directly.
 */
package com.welroto.churchlife;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * A field left null means its element was missing, held a null value, or held something other than
 * a SoapPrimitive or String, so callers must check for null before use.
 */
public class Ticket1 implements KvmSerializable {
	
	/**
	 * Field order matches the serialization index order, from 0 for siteNumber through 18 for
	 * repImageURL.
	 */
	public String siteNumber;
	public String ticketId;
	public String ticketNumber;
	public String accountName;
	public String openedDate;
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
	public String repName;
	public String repID;
	public String repImageURL;
	
	/**
	 * Leaves every field null, so until fields are assigned, getProperty returns null for every
	 * index from 0 to 18.
	 */
	public Ticket1() {
		
	}
	
	// Reads each field present in the SOAP response, as a primitive or a plain string
	public Ticket1(SoapObject so) {
	    // A null response gives a ticket with all fields null instead of throwing.
	    if (so == null) 
	        return;
	    
	    // Every block below follows this pattern. hasProperty skips a missing element, which
	    // leaves the field null. An object whose class is exactly SoapPrimitive is read through
	    // toString, because subclasses fail the getClass test. A plain String is used as is.
	    // Anything else, such as a nested SoapObject, leaves the field null. For example, a
	    // SiteNumber element whose text is 42 arrives as a SoapPrimitive and is stored as the
	    // string "42".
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
	    // TicketId and TicketNumber are separate elements read into separate fields, and neither
	    // is converted to a number, so leading zeros or letters are kept.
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
	  
	    // Dates are kept as the raw text of the response, with no parsing or format check, so
	    // openedDate and completedDate hold whatever string the service sent.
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
	    // The rep fields are read independently, so a response can fill repName while leaving
	    // repID or repImageURL null.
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
	    // The image address is stored as text only; nothing here fetches or checks it.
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
	
	// Returns the member variable for the given property index
	@Override
	public Object getProperty(int i) {
		// Each case must stay in step with the same case in getPropertyInfo. For example, index 13
		// here returns subject and index 13 there is named Subject, so the element written at
		// position 13 carries the subject text.
		switch(i){
		
		case 0:
			return siteNumber;
			
		case 1:
			return ticketId;
			
		case 2:
			return ticketNumber;
			
		case 3:
			return accountName;

		case 4:
			return openedDate;

		case 5:
			return completedDate;

		case 6:
			return status;

		case 7:
			return contactName;

		case 8:
			return contactEmail;

		case 9:
			return source;

		case 10:
			return area;

		case 11:
			return category;

		case 12:
			return issue;

		case 13:
			return subject;

		case 14:
			return ticketProblem;

		case 15:
			return ticketSolution;

		case 16:
			return repName;

		case 17:
			return repID;
			
		case 18:
			return repImageURL;	

		}
		// Any index outside 0 to 18, including a negative one, falls through the switch and gives
		// null.
		return null;
	}

	/**
	 * Must equal the number of cases in getProperty and getPropertyInfo. A new field needs a case
	 * in both and a higher count here, otherwise its index is never requested and the field is
	 * never serialized.
	 */
	@Override
	public int getPropertyCount() {
		return 19;
	}

	// Describes the SOAP name and type of the property at the given index
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
		// Every property is reported as a string type to match the String fields. An index outside
		// 0 to 18 leaves info unchanged, and the hashtable argument is not used.
		switch(i){
		
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SiteNumber";
			break;
			
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketId";
			break;
			
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketNumber";
			break;
			
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AccountName";
			break;

		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "OpenedDate";
			break;

		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CompletedDate";
			break;

		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Status";
			break;
			
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ContactName";
			break;

		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ContactEmail";
			break;

		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Source";
			break;

		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Area";
			break;

		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Category";
			break;

		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Issue";
			break;
			
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Subject";
			break;

		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketProblem";
			break;

		case 15:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TicketSolution";
			break;

		case 16:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RepName";
			break;

		case 17:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RepID";
			break;
	
		case 18:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RepImageURL";
			break;			

		}
	}

	/**
	 * Ignores both arguments, so values reach this class only through the SoapObject constructor
	 * or direct field assignment, never through index-based setting.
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
