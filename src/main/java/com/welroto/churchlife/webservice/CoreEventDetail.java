package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One event of a church calendar, as the events and event calls return it. A row built with only
 * a Name and an EventId (no StartDate) stands for a message row, such as "no results"; its date
 * text is "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoreEventDetail extends CoreObject implements IEvent {
	/**
	 * Parse format for StartDate and StopDate (local time, 24-hour clock).
	 */
	public static final String EVENT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public String EventId = "";
	public String CalendarId = "";
	public String Name = "";
	public String Description = "";
	public String Note = "";
	public String LocationName = "";
	public Date StartDate;
	public Date StopDate;
	public boolean IsCanceled;

	@Override
	@JsonIgnore
	public String getId() {
		return this.EventId;
	}

	@Override
	@JsonIgnore
	public String getCalendarId() {
		return this.CalendarId;
	}

	@Override
	@JsonIgnore
	public String getName() {
		return this.Name;
	}

	@Override
	@JsonIgnore
	public String getDescription() {
		return (this.Description != null) ? this.Description : "";
	}

	@Override
	@JsonIgnore
	public String getNote() {
		return (this.Note != null) ? this.Note : "";
	}

	@Override
	@JsonIgnore
	public String getLocationName() {
		return (this.LocationName != null) ? this.LocationName : "";
	}

	@Override
	@JsonIgnore
	public boolean getCanceled() {
		return this.IsCanceled;
	}

	@Override
	@JsonIgnore
	public Date getStartDate() {
		return this.StartDate;
	}

	@Override
	@JsonIgnore
	public Date getStopDate() {
		return this.StopDate;
	}

	@Override
	@JsonIgnore
	public String getStartTimeText() {
		return format(this.StartDate, EVENT_TIME_FORMAT);
	}

	@Override
	@JsonIgnore
	public String getStopTimeText() {
		return format(this.StopDate, EVENT_TIME_FORMAT);
	}

	@Override
	@JsonIgnore
	public String getHeaderText() {
		return format(this.StartDate, "EEEE,  MMMM d, yyyy");
	}

	@Override
	@JsonIgnore
	public String getDateText() {
		return format(this.StartDate, EVENT_DAYNAMEMONTHDAY_FORMAT);
	}

	/**
	 * "" for a missing date; a new formatter per call, as SimpleDateFormat is not thread-safe.
	 */
	private static String format(Date date, String pattern) {
		return (date == null) ? "" : new SimpleDateFormat(pattern).format(date);
	}

	private static ObjectMapper getMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setDateFormat(new SimpleDateFormat(EVENT_DATE_FORMAT));
		return mapper;
	}

	/**
	 * Return a CoreEventDetail object created from the supplied JSON string
	 */
	public static CoreEventDetail GetCoreEventDetail(String jsonText) throws AppException {
		try {
			CoreEventDetail item = getMapper().readValue(jsonText, CoreEventDetail.class);
			item._sourceJson = jsonText;
			return item;
		} catch (Exception e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"CoreEventDetail.factory", "Error creating object.");
			ex.getParameters().put("json", jsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}
	}

	/**
	 * Return a CorePagedResult<List<CoreEventDetail>> object created from the supplied string.
	 */
	public static CorePagedResult<List<CoreEventDetail>> GetCoreEventListPagedResult(String jsonText) throws AppException {
		try {
			TypeReference<CorePagedResult<List<CoreEventDetail>>> typeRef = new TypeReference<CorePagedResult<List<CoreEventDetail>>>() {
			};
			return getMapper().readValue(jsonText, typeRef);
		} catch (Exception e) {
			ExceptionInfo ex = ExceptionInfo.ExceptionInfoFactory(
					ExceptionInfo.TYPE.UNEXPECTED,
					ExceptionInfo.SEVERITY.MODERATE, "100",
					"CoreEventDetail.factory", "Error creating object.");
			ex.getParameters().put("json", jsonText);
			throw AppException.AppExceptionFactory(e, ex);
		}
	}
}
