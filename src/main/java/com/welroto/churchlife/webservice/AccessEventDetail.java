/*
 * Holds a fuller event record that Jackson fills from JSON, with recurrence, contact, audit,
 * location and calendar data, and exposes it through IEvent. getLocationName joins the location
 * names into one string, and a missing description is returned as an empty string. The date and
 * time text uses the same formats as the lighter event type. Parse and serialize failures are
 * wrapped in AppException, and the parse error also records the raw JSON.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessEventDetail extends CoreObject implements IEvent {
	/**
	 * The parse pattern for every Date field here, including CreateDate and EditDate.
	 */
	public static final String EVENT_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	public int Id;
	public int LinkId;
	public String Name;
	public String Description;
	public String Status;
	public Date StartDate;
	public Date EndDate;
	public String RecurType;
	public int RecurDay;
	public int RecurWeek;
	public int RecurMonth;
	public int Occurrences;
	public String ContactName;
	public String ContactPhone;
	public String ContactEmail;
	public Date CreateDate;
	public String CreatedBy;
	public Date EditDate;
	public String EditedBy;
	public String Resources;
	/**
	 * Jackson builds these nested lists from JSON arrays of objects; either list is null when its
	 * key is absent.
	 */
	public List<AccessEventLocation> Locations;
	public List<AccessCalendar> Calendars;

	/**
	 * Joins the location names with a comma and no space, for example "Hall" and "Chapel" give
	 * "Hall,Chapel".
	 */
	@JsonIgnore
	public String Location() {
		String ret = "";
		// With no Locations list, or an empty one, the result is an empty string.
		if (this.Locations != null)
		for (AccessEventLocation l : this.Locations) {
			if (ret.length() > 0)
				ret += ",";
			ret += l.Name;
		}
		return ret;
	}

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
		// A null description is returned as an empty string so callers can use it as text without
		// a null check.
		return (this.Description != null) ? this.Description : "";
	}

	@Override
	@JsonIgnore
	public String getLocationName() {
		return this.Location();
	}

	@Override
	@JsonIgnore
	public String getStartTimeText() {
		// Returns an empty string without a start date; otherwise a 12-hour time such as "2:05 PM"
		// for 14:05.
		String ret = "";
		if (this.StartDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			ret = sdf.format(this.StartDate);
		}
		return ret;
	}

	@Override
	@JsonIgnore
	public String getStopTimeText() {
		String ret = "";
		if (this.EndDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			ret = sdf.format(this.EndDate);
		}
		return ret;
	}

	@Override
	@JsonIgnore
	public String getHeaderText() {
		String ret = "";
		if (this.StartDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE,  MMMM d, yyyy");
			ret = sdf.format(this.StartDate);
		}
		return ret;
	}

	@Override
	@JsonIgnore
	public String getDateText() {
		String ret = "";
		if (this.StartDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d");
			ret = sdf.format(this.StartDate);
		}
		return ret;
	}

	@Override
	@JsonIgnore
	public Date getStartDate() {
		return this.StartDate;
	}

	@Override
	@JsonIgnore
	public Date getStopDate() {
		return this.EndDate;
	}

	/**
	 * These three values are fixed because the record carries no single calendar id, note or
	 * cancel flag.
	 */
	@Override
	@JsonIgnore
	public String getCalendarId() {
		return "";
	}

	@Override
	@JsonIgnore
	public String getNote() {
		return "";
	}

	@Override
	@JsonIgnore
	public boolean getCanceled() {
		return false;
	}

	@Override
	public String toJsonString() throws AppException {
		// No date format is set on this mapper, so Dates are written as Jackson's default numeric
		// timestamps.
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessEventDetail.toJsonString",
					"Error serializing object.");
			throw AppException.AppExceptionFactory(e, ex);
		}

	}

	/**
	 * Return an AccessEventDetail object created from the supplied JSON string
	 *
	 * @param jsonText
	 *            A string representation of a AccessEventDetail in JSON format
	 * @return A AccessEventDetail object initialized from the supplied JSON
	 *         text
	 */
	public static AccessEventDetail GetAccessEventDetail(String jsonText)
			throws AppException {
		// readValue returns a new object that replaces this one, so _sourceJson is assigned again
		// after parsing.
		AccessEventDetail item = new AccessEventDetail();
		item._sourceJson = jsonText;
		try {
			ObjectMapper mapper = new ObjectMapper();
			SimpleDateFormat df = new SimpleDateFormat(EVENT_DATE_FORMAT);
			mapper.setDateFormat(df);
			item = mapper.readValue(jsonText, AccessEventDetail.class);
			item._sourceJson = jsonText;
		} catch (Exception e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessEventDetail.factory", "Error creating object.");
			ex.getParameters().put("json", jsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}
		return item;
	}
}
