package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessCalendar extends CoreObject implements ICalendar {
	public int Id;
	public String Name;
	public String Description;
	public String Color;

	@Override
	@JsonIgnore
	public String getId() {
		return Integer.toString(this.Id);
	}

	@Override
	@JsonIgnore
	public String getName() {
		return this.Name;
	}

	@Override
	@JsonIgnore
	public String getDescription() {
		return this.Description;
	}

	/**
	 * Return a AccessCalendar object created from the supplied JSON string
	 *
	 * @param JsonText
	 *            A string representation of a AccessCalendar in JSON format
	 * @return A AccessCalendar object initialized from the supplied JSON text
	 */
	public static AccessCalendar GetAccessCalendar(String JsonText)
			throws AppException {
		// Id and Name are required, because getInt and getString throw if they are missing.
		// Description and Color use optString, so a missing value becomes "".
		AccessCalendar item = new AccessCalendar();
		// Keeps the raw JSON this object was built from.
		item._sourceJson = JsonText;
		try {
			JSONObject jObj = new JSONObject(JsonText);
			item.Id = jObj.getInt("Id");
			item.Name = jObj.getString("Name");
			item.Description = jObj.optString("Description");
			item.Color = jObj.optString("Color");
		} catch (JSONException e) {
			// The JSON text goes into the error parameters so the failing payload can be seen.
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessCalendar.factory", "Error creating object.");
			ex.getParameters().put("json", JsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}
		return item;
	}

	/**
	 * Return a List<AccessCalendar> object created from the supplied JSON
	 * string
	 *
	 * @param JsonText
	 *            A string representation of a List<AccessCalendar> in JSON
	 *            format
	 * @return A List<AccessCalendar> object initialized from the supplied JSON
	 *         text
	 */
	public static List<AccessCalendar> GetAccessCalendarList(String JsonText)
			throws AppException {
		// An empty array gives an empty list. A single bad element fails the whole list.
		List<AccessCalendar> list = new ArrayList<AccessCalendar>();
		try {
			JSONArray array = new JSONArray(JsonText);
			for (int i = 0; i < array.length(); i++) {
				String jsonString = array.getJSONObject(i).toString();
				AccessCalendar obj = AccessCalendar
						.GetAccessCalendar(jsonString);
				list.add(obj);
			}
		} catch (JSONException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessCalendar.factory", "Error creating object.");
			ex.getParameters().put("json", JsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}

		return list;
	}
}
