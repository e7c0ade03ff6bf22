package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiEvents;
import com.welroto.churchlife.webservice.CoreEventDetail;
import com.welroto.churchlife.webservice.CorePagedResult;
import com.welroto.churchlife.webservice.IEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Events between two dates, page by page, from the site's calendars or, when the user's calendar
 * is disabled and the internal one enabled, from the internal calendar (the same choice as
 * CalendarListLoader). Rows that are not events (no results, more) have no start date, so their
 * date text is "".
 */
public class EventListLoader extends ListLoaderBase<IEvent> {

	private CorePagedResult<? extends List<? extends IEvent>> _webServiceResults;
	private Date _startDate;
	private Date _stopDate;
	private String _calendarIds;
	private int _pageSize;

	public EventListLoader(Context context, Date startDate, Date stopDate, String calendarIds, int pageSize) {
		super(context);
		_startDate = startDate;
		_stopDate = stopDate;
		_calendarIds = calendarIds;
		_pageSize = pageSize;

		super.setNextResultsMessage(R.string.IndividualList_More);
		super.setNoResultsMessage(R.string.EventList_NoResults);
	}

	@Override
	protected void getWebserviceResults() throws AppException {
		GlobalState gs = GlobalState.getInstance();
		AppPreferences ap = new AppPreferences(_context.getApplicationContext());
		ApiEvents api = new ApiEvents(ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE, gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword());
		api.turnOnCheckForMissingNetwork(_context);

		_webServiceResults = null;
		if (!gs.getUser().CalendarDisabled) {
			_webServiceResults = api.events(_startDate, _stopDate, _calendarIds, _pageIndex, _pageSize);
		} else if (gs.getUser().internalCalendarEnabled) {
			_webServiceResults = api.accessevents(_startDate, _stopDate, _calendarIds, _pageIndex, _pageSize);
		}
	}

	@Override
	protected void buildItemList() {
		// Pages are appended to the rows of earlier pages.
		if (_itemList == null) {
			_itemList = new ArrayList<IEvent>();
		}

		// First remove the "next" row if present
		if (_itemList.size() > 0 && _itemList.get(_itemList.size() - 1).getName() == getNextResultsMessage()) {
			_itemList.remove(_itemList.size() - 1);
		}

		// ApiEvents answers a failed call with an empty result (no page).
		if (_webServiceResults == null || _webServiceResults.Page == null || _webServiceResults.Page.size() == 0) {
			if (_itemList.size() == 0) {
				_itemList.add(newMessageRow(IEvent.NORESULT_ID, getNoResultsMessage()));
			}
		} else {
			_itemList.addAll(_webServiceResults.Page);

			// Add the "next" row if there are more pages to go.
			if (_webServiceResults.PageIndex < (_webServiceResults.PageCount - 1)) {
				_itemList.add(newMessageRow("", getNextResultsMessage()));
			}
		}
	}

	private static IEvent newMessageRow(String id, String message) {
		CoreEventDetail row = new CoreEventDetail();
		row.EventId = id;
		row.Name = message;
		return row;
	}
}
