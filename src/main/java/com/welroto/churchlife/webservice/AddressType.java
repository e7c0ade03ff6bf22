package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressType extends CoreObject {
	public int TypeId;
	public String Description;

	/**
	 * Shows the object as its Description, which is null if it was never set.
	 */
	@Override
	public String toString() {
		return this.Description;
	}

	@Override
	public JSONObject toJsonObject() throws AppException {
		// The keys match those GetAddressType reads, so the output can be parsed back.
		JSONObject obj = new JSONObject();
		try {
			obj.put("TypeId", this.TypeId);
			obj.put("Description", this.Description);
		} catch (JSONException e) {
			throw AppException.AppExceptionFactory(e, ExceptionInfo
					.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
							ExceptionInfo.SEVERITY.MODERATE, "100",
							"AddressType.toJsonObject",
							"Error creating JSONObject."));
		}
		return obj;
	}

	/**
	 * Return a AddressType object created from the supplied JSON string
	 *
	 * @param JsonText
	 *            A string representation of a AddressType in JSON format
	 * @return A AddressType object initialized from the supplied JSON text
	 */
	public static AddressType GetAddressType(String JsonText)
			throws AppException {
		// TypeId and Description are both required, because getInt and getString throw if either
		// is missing or of the wrong type.
		AddressType item = new AddressType();
		// Keeps the raw JSON this object was built from.
		item._sourceJson = JsonText;
		try {
			JSONObject jObj = new JSONObject(JsonText);
			item.TypeId = jObj.getInt("TypeId");
			item.Description = jObj.getString("Description");
		} catch (JSONException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AddressType.factory", "Error creating object.");
			ex.getParameters().put("json", JsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}
		return item;
	}

	/**
	 * Return a List<AddressType> object created from the supplied JSON string
	 *
	 * @param JsonText
	 *            A string representation of a List<AddressType> in JSON format
	 * @return A List<AddressType> object initialized from the supplied JSON
	 *         text
	 */
	public static List<AddressType> GetAddressTypeList(String JsonText)
			throws AppException {
		// An empty array gives an empty list. One element that is not an object fails the whole
		// list.
		List<AddressType> list = new ArrayList<AddressType>();
		try {
			JSONArray array = new JSONArray(JsonText);
			for (int i = 0; i < array.length(); i++) {
				String jsonString = array.getJSONObject(i).toString();
				// An AppException from an element passes through without being wrapped again.
				AddressType obj = AddressType.GetAddressType(jsonString);
				list.add(obj);
			}
		} catch (JSONException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AddressType.factory", "Error creating object.");
			ex.getParameters().put("json", JsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}

		return list;
	}

	/**
	 * Return a JSON string representation of a List<AddressType> object
	 *
	 * @param list
	 *            The AddressType objects to serialize
	 * @return JSON string representation of a List<AddressType> object
	 */
	public static String GetAddressTypeListJson(List<AddressType> list)
			throws AppException {
		// An empty list gives "[]". If any element fails, an AppException is thrown and no partial
		// string is returned.
		JSONArray jArray = new JSONArray();
		for (AddressType at : list) {
			jArray.put(at.toJsonObject());
		}
		return jArray.toString();
	}
}
