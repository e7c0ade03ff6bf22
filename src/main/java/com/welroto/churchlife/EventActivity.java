/*
 * Shows one event's details in three steps. onCreate reads the intent extras, parses the date and
 * opens the wait window. LoadEventTask then runs loadEvent on a background thread. Its
 * onPostExecute closes the window and either fills the text views through bindData or reports the
 * error. loadEvent picks the web service call from the signed-in user's calendar flags in
 * GlobalState and turns a missing event into an AppException with code "404".
 */
package com.welroto.churchlife;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.webservice.ApiEvents;
import com.welroto.churchlife.webservice.IEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The details of one event: from ApiEvents.event for the site's calendars, or accessevent when the
 * user's calendar is disabled and the internal one enabled. Needs the extras "calendarid",
 * "eventid" and "dateselected" (the day shown, in IEvent.EVENT_FULLDATE_FORMAT).
 */
public class EventActivity extends ChurchLifeMenu {

	/**
	 * Set from the extras before the task starts; loadEvent and bindData read these fields later.
	 */
	private String _calendarId;
	private String _eventId;
	private Date _selectedDate;

	TextView nameTextView, dateTextView, timeTextView, locationTextView, descriptionTextView, noteTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure here, including missing extras or a date string the parser rejects, goes to
		// the catch below, and no load is started.
		try {
			FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			frame.addView(li.inflate(R.layout.eventdetail, null, false));
			setTitle(R.string.Menu_Calendar);

			nameTextView = (TextView) findViewById(R.id.nameTextView);
			dateTextView = (TextView) findViewById(R.id.dateTextView);
			timeTextView = (TextView) findViewById(R.id.timeTextView);
			locationTextView = (TextView) findViewById(R.id.locationTextView);
			descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
			noteTextView = (TextView) findViewById(R.id.noteTextView);

			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.UNEXPECTED,
						ExceptionInfo.SEVERITY.CRITICAL, "100", "EventActivity.onCreate",
						"No data was passed to the Event activity.");
			}
			_calendarId = extras.getString("calendarid");
			_eventId = extras.getString("eventid");
			// Parsed with the same format the sender used to write the extra, so the selected day
			// survives the round trip.
			_selectedDate = new SimpleDateFormat(IEvent.EVENT_FULLDATE_FORMAT).parse(extras.getString("dateselected"));

			// Opened before the task starts; onPostExecute closes it whatever the outcome.
			showWaitDialog(getString(R.string.Event_ProgressDialog));
			new LoadEventTask().execute();
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * Runs on the background thread, so it only makes the request and returns; all view work is
	 * left to bindData.
	 */
	private IEvent loadEvent() throws AppException {
		GlobalState gs = GlobalState.getInstance();
		AppPreferences ap = new AppPreferences(getApplicationContext());
		ApiEvents api = new ApiEvents(ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE, gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword());
		api.turnOnCheckForMissingNetwork(this);

		IEvent event = null;
		// With the user's calendar enabled, the site call takes both ids. If it is disabled but
		// the internal calendar is enabled, accessevent takes the event id as a number, so a
		// non-numeric id throws NumberFormatException. With both off, no call is made.
		if (!gs.getUser().CalendarDisabled) {
			event = api.event(_calendarId, _eventId);
		} else if (gs.getUser().internalCalendarEnabled) {
			event = api.accessevent(Integer.parseInt(_eventId));
		}

		// Covers both cases: no call was made, or the call returned nothing.
		if (event == null) {
			throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION,
					ExceptionInfo.SEVERITY.MODERATE, "404", "EventActivity.loadEvent",
					"The event was not found.");
		}
		return event;
	}

	private void bindData(IEvent event) {
		nameTextView.setText(event.getName());
		if (event.getCanceled()) {
			// ORing the flag adds the strike-through and keeps any paint flags already set.
			nameTextView.setPaintFlags(nameTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// A canceled event's note gets the canceled text on its own line above it.
			noteTextView.setText(getString(R.string.Event_Canceled) + "\n" + event.getNote());
		} else {
			noteTextView.setText(event.getNote());
		}
		// The day tapped, which for a repeating event is not the day of its first start.
		dateTextView.setText(new SimpleDateFormat("EEEE,  MMMM d, yyyy").format(_selectedDate));
		timeTextView.setText(event.getStartTimeText() + " - " + event.getStopTimeText());
		locationTextView.setText(event.getLocationName());
		descriptionTextView.setText(event.getDescription());
	}

	/**
	 * Loads the event off the main thread; an exception is kept and reported on the main thread.
	 */
	private class LoadEventTask extends AsyncTask<Void, Void, IEvent> {
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private Exception _e = null;

		@Override
		protected IEvent doInBackground(Void... params) {
			try {
				return loadEvent();
			} catch (Exception ex) {
				// Returning null alone would look like a missing event; keeping the exception lets
				// onPostExecute report the real cause.
				_e = ex;
				return null;
			}
		}

		@Override
		protected void onPostExecute(IEvent event) {
			// Closed first, so the window goes away whether binding or an error report follows.
			dismissWaitDialog();
			if (_e != null) {
				ExceptionHelper.notifyUsers(_e, EventActivity.this);
				ExceptionHelper.notifyNonUsers(_e);
			} else {
				bindData(event);
			}
		}
	}
}
