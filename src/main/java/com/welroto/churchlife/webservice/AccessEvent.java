/*
 * Holds one calendar event that Jackson fills from JSON, and exposes it through IEvent with the
 * start and end dates formatted as display strings. Two static factories parse either a single
 * event or a paged list of events, and both use the same date pattern. Any parse failure is
 * wrapped in an AppException that records the raw JSON. Every accessor is marked JsonIgnore, so
 * only the public fields take part in serialization.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Unknown keys in the JSON are skipped rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessEvent extends CoreObject implements IEvent {
	/**
	 * Parse pattern for StartDate and EndDate: two-digit month, day, four-digit year, then 24-hour
	 * hours, minutes and seconds.
	 */
	public static final String EVENT_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/**
	 * Jackson reads and writes these public fields under their own names.
	 */
	public int Id;
	public String Name;
	public String Description;
	public String LocationName;
	public Date StartDate;
	public Date EndDate;

	/**
	 * JsonIgnore on the accessors keeps Jackson from writing extra derived properties, such as the
	 * formatted time strings, next to the public fields.
	 */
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

	@Override
	@JsonIgnore
	public String getLocationName() {
		return this.LocationName;
	}

	@Override
	@JsonIgnore
	public String getStartTimeText() {
		// Returns an empty string rather than null when there is no start date.
		String ret = "";
		if (this.StartDate != null) {
			// Gives a 12-hour time with a marker, for example 14:05 becomes "2:05 PM" in an
			// English locale; the default locale and time zone apply.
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
			// Full weekday name, a comma and two spaces, then full month name, day of month and
			// four-digit year.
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
			// Short weekday and month names followed by the day of month, with no year.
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
	 * This type carries no calendar id, note or cancel flag, so these three accessors return fixed
	 * values.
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
		// No date format is set on this mapper, so the Date fields are written in Jackson's
		// default numeric timestamp form, not in EVENT_DATE_FORMAT.
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessEvent.toJsonString", "Error serializing object.");
			throw AppException.AppExceptionFactory(e, ex);
		}

	}

	/**
	 * Return an AccessEvent object created from the supplied JSON string
	 *
	 * @param jsonText
	 *            A string representation of a AccessEvent in JSON format
	 * @return A AccessEvent object initialized from the supplied JSON text
	 */
	public static AccessEvent GetAccessEvent(String jsonText)
			throws AppException {
		// The object built here is replaced by the one readValue returns, which is why _sourceJson
		// is set again afterwards.
		AccessEvent item = new AccessEvent();
		item._sourceJson = jsonText;
		try {
			ObjectMapper mapper = new ObjectMapper();
			SimpleDateFormat df = new SimpleDateFormat(EVENT_DATE_FORMAT);
			mapper.setDateFormat(df);
			item = mapper.readValue(jsonText, AccessEvent.class);
			item._sourceJson = jsonText;
		} catch (Exception e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessEvent.factory", "Error creating object.");
			ex.getParameters().put("json", jsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}
		return item;
	}

	/**
	 * Return a CorePagedResult<List<AccessEvent>> object created from the
	 * supplied string.
	 *
	 * @param jsonText
	 *            A string representation of a CorePagedResult<List<AccessEvent>>
	 *            object in JSON format
	 * @return A CorePagedResult<List<AccessEvent>> object initialized from the
	 *         supplied JSON text
	 */
	public static CorePagedResult<List<AccessEvent>> GetAccessEventListPagedResult(
			String jsonText) throws AppException {
		try {
			ObjectMapper mapper = new ObjectMapper();
			SimpleDateFormat df = new SimpleDateFormat(EVENT_DATE_FORMAT);
			mapper.setDateFormat(df);

			// The anonymous subclass keeps the full generic type, so Jackson builds a
			// CorePagedResult whose payload is a List of AccessEvent.
			TypeReference<CorePagedResult<List<AccessEvent>>> typeRef = new TypeReference<CorePagedResult<List<AccessEvent>>>() {
			};
			// Events built through this path do not get _sourceJson set.
			CorePagedResult<List<AccessEvent>> result = mapper.readValue(
					jsonText, typeRef);
			return result;
		} catch (JsonMappingException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessEvent.factory", "Error creating object.");
			ex.getParameters().put("json", jsonText);
			throw AppException.AppExceptionFactory(e, ex);
		} catch (JsonParseException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessEvent.factory", "Error creating object.");
			ex.getParameters().put("json", jsonText);
			throw AppException.AppExceptionFactory(e, ex);
		} catch (IOException e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"AccessEvent.factory", "Error creating object.");
			ex.getParameters().put("json", jsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}
	}
}
