/*
 * Holds the display strings for one staff row, copied from an organization staff record's name,
 * position, code and contact details. It also holds the action tags that the adapter attaches to
 * the tappable address, phone and email views.
 */
package com.welroto.churchlife.listhandling;

import com.welroto.churchlife.webservice.CoreOrganizationStaff;

public class OrganizationStaffListItem{
	/**
	 * Every field starts as the empty string, so a row built from a message alone still passes the
	 * adapter's length() checks and shows only its name.
	 */
	private String _name = "";
	private String _position = "";
	private String _positionCode = "";
	private String _address = "";
	private String _addressActionTag = "";
	private String _phone = "";
	private String _phoneActionTag = "";
	private String _email = "";
	private String _emailActionTag = "";
	
	/**
	 * Each field takes the record's value, replacing its empty default. The name, address and the
	 * three action tags come from the contact object's helpers, while phone and email are its raw
	 * fields.
	 */
	public OrganizationStaffListItem(CoreOrganizationStaff coreOrganizationStaff){
		_name = coreOrganizationStaff.ContactInformation.getDisplayNameForList();
		_position = coreOrganizationStaff.Position;
		_positionCode = coreOrganizationStaff.PositionCode;
		_address = coreOrganizationStaff.ContactInformation.getAddressForDisplay();
		_addressActionTag = coreOrganizationStaff.ContactInformation.getContactMapActionTag();
		_phone = coreOrganizationStaff.ContactInformation.PhoneNumber;
		_phoneActionTag = coreOrganizationStaff.ContactInformation.getPhoneActionTag();
		_email = coreOrganizationStaff.ContactInformation.Email;
		_emailActionTag = coreOrganizationStaff.ContactInformation.getEmailActionTag();
	}
	
	/**
	 * Builds a message-only row: the text goes into the name, and every other field stays empty,
	 * so the adapter hides all other lines.
	 */
	public OrganizationStaffListItem(String errorMessage){
		_name = errorMessage;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getPosition(){
		return _position;
	}

	public String getPositionCode(){
		return _positionCode;
	}
	
	public String getAddress(){
		return _address;
	}
	
	public String getAddressActionTag(){
		return _addressActionTag;
	}
	
	public String getPhone(){
		return _phone;
	}
	
	public String getPhoneActionTag(){
		return _phoneActionTag;
	}
	
	public String getEmail(){
		return _email;
	}
	
	public String getEmailActionTag(){
		return _emailActionTag;
	}
}
