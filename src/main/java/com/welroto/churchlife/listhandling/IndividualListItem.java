package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.ExternalActivityHelper;
import com.welroto.churchlife.R;
import com.welroto.churchlife.webservice.AddressBase;

/**
 * One row of a person's details: a title over up to three lines, and the action tag that
 * ExternalActivityHelper carries out when the row is tapped ("" for rows that do nothing).
 */
public class IndividualListItem {
	private String _title = "";
	private String _description = "";
	private String _description2 = "";
	private String _description3 = "";
	private String _actionTag = "";
	private boolean _titleOnly = false;

	private IndividualListItem(String title, String description, String actionTag) {
		_title = title;
		_description = description;
		_actionTag = actionTag;
	}

	/**
	 * A heading row, such as a staff position.
	 */
	public static IndividualListItem NewTitleOnlyItem(String title) {
		IndividualListItem item = new IndividualListItem(title, "", "");
		item._titleOnly = true;
		return item;
	}

	public static IndividualListItem NewSimpleItem(String title, String description) {
		return new IndividualListItem(title, description, "");
	}

	public static IndividualListItem NewPhoneItem(Context context, String phoneNumber) {
		return NewPhoneItem(context, context.getString(R.string.Individual_Phone), phoneNumber);
	}

	/**
	 * The second line tells that the right side of the row texts.
	 */
	public static IndividualListItem NewPhoneItem(Context context, String title, String phoneNumber) {
		IndividualListItem item = new IndividualListItem(title, phoneNumber, ExternalActivityHelper.getPhoneActionTag(phoneNumber));
		item._description2 = context.getString(R.string.Individual_PhoneHint);
		return item;
	}

	public static IndividualListItem NewEmailItem(Context context, String email) {
		return NewEmailItem(context.getString(R.string.Individual_Email), email);
	}

	public static IndividualListItem NewEmailItem(String title, String email) {
		return new IndividualListItem(title, email, ExternalActivityHelper.getEmailActionTag(email));
	}

	public static IndividualListItem NewAddressItem(Context context, String address, String address2, String city, String state, String zipcode) {
		return NewAddressItem(context.getString(R.string.Individual_Address), address, address2, city, state, zipcode);
	}

	/**
	 * Line one is the street, then the second line when there is one, then "City, ST 12345".
	 */
	public static IndividualListItem NewAddressItem(String title, String address, String address2, String city, String state, String zipcode) {
		String cityStateZip = AddressBase.formatCityStateZip(city, state, zipcode);
		boolean hasLine2 = address2 != null && address2.trim().length() > 0;
		String mapAddress = address + (hasLine2 ? ", " + address2 : "") + ", " + cityStateZip;
		IndividualListItem item = new IndividualListItem(title, address, ExternalActivityHelper.getMapActionTag(mapAddress));
		item._description2 = hasLine2 ? address2 : cityStateZip;
		item._description3 = hasLine2 ? cityStateZip : "";
		return item;
	}

	public String getTitle() {
		return _title;
	}

	public String getDescription() {
		return _description;
	}

	public String getDescription2() {
		return _description2;
	}

	public String getDescription3() {
		return _description3;
	}

	public String getActionTag() {
		return _actionTag;
	}

	public boolean isTitleOnlyItem() {
		return _titleOnly;
	}
}
