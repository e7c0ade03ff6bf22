/*
 * Turns JSON text from a web service into calendar objects, either one object or an array of them.
 * The list parser passes each array element back to the single-object parser as a string. Both
 * wrap any JSON error in an AppException whose parameters hold the raw input.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreCalendar extends CoreObject implements ICalendar {
	public String CalendarId;
	public String Name;
	public String Description;
	public boolean IsPublished;
	public String RssSlug;

	/**
	 * Jackson ignores these getters, so serialization writes only the public fields and not extra
	 * properties such as "id".
	 */
	@JsonIgnore
	public String getId() {
		return this.CalendarId;
	}

	@JsonIgnore
	public String getName() {
		return this.Name;
	}

	@JsonIgnore
	public String getDescription() {
		return this.Description;
	}

	public static CoreCalendar GetCoreCalendar(
			String jsonString) throws AppException {
		CoreCalendar rval = new CoreCalendar();
		// The raw text is stored before parsing begins.
		rval._sourceJson = jsonString;
		try {
			// extract common values...
			JSONObject obj = new JSONObject(jsonString);

			// Every key is required: a missing key throws JSONException, so a partly filled
			// calendar is never returned.
			rval.CalendarId = obj.getString("CalendarId");
			rval.Name = obj.getString("Name");
			rval.Description = obj.getString("Description");
			rval.IsPublished = obj.getBoolean("IsPublished");
			rval.RssSlug = obj.getString("RssSlug");

		} catch (JSONException e) {
			ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100",
					"CoreCalendar.factory", "Error creating object.");
			ei.getParameters().put("json", jsonString);

			throw AppException.AppExceptionFactory(e, ei);
		}

		return rval;
	}

	public static List<CoreCalendar> GetCoreCalendarList(
			String jsonString) throws AppException {
		List<CoreCalendar> rval = new ArrayList<CoreCalendar>();

		try {
			// An input of "[]" yields an empty list.
			JSONArray eventArray = new JSONArray(jsonString);

			for (int i = 0; i < eventArray.length(); i++) {
				// An AppException from any one element stops the loop and discards the calendars
				// already parsed.
				rval.add(GetCoreCalendar(eventArray.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			ExceptionInfo ei = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100",
					"CoreCalendar.factory", "Error creating object.");
			ei.getParameters().put("json", jsonString);

			throw AppException.AppExceptionFactory(e, ei);
		}

		return rval;
	}

}
