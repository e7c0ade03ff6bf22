/*
 * Loads push notifications page by page from the notifications web API, limited by the since date
 * given to the constructor, and shows them as three-line rows. getWebserviceResults keeps only the
 * current page, requested by the base class's _pageIndex. buildItemList appends that page to the
 * accumulated _itemList, replacing any trailing 'more' row and adding a new one while pages
 * remain. clearListLoader empties the rows so that a later build starts from nothing.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiNotifications;
import com.welroto.churchlife.webservice.CoreNotification;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class PNListLoader extends ListLoaderBase<ThreeLineListItem> {

	private String _sincedate;
	private int _sitenumber;
	private CorePagedResult<List<CoreNotification>> _webServiceResults;
	private int _messageid;

	/**
	 * Matches on the notification id within the last fetched page only. It returns null when that
	 * page has no such id, even if an earlier page had one.
	 */
	public CoreNotification getNotificationById(int notificationid) {
		for (CoreNotification notification : _webServiceResults.Page) {
			if (notification.id == notificationid) {
				return notification;
			}
		}
		return null;
	}

	protected void getWebserviceResults() throws AppException {
		GlobalState state = GlobalState.getInstance();
		AppPreferences appPrefs = new AppPreferences(_context
				.getApplicationContext());
		ApiNotifications api = new ApiNotifications(appPrefs.getWebServiceUrl(),
				config.APPLICATION_ID_VALUE, state.getSiteNumberInt(),
				state.getUserName(), state.getPassword());

		// give the web api a way to determine network status (at point of use
		// before call to webservice)
		api.turnOnCheckForMissingNetwork(_context);

		// make the call to the web api
		_webServiceResults = api.notifications(state.getUserName(),
				state.getPassword(), state.getSiteNumber(), _sincedate,
				_pageIndex);

	}

	protected void buildItemList() throws AppException {
		if (_itemList == null) {
			_itemList = new ArrayList<ThreeLineListItem>();
		}

		if (_webServiceResults.Page.size() == 0) {
			_itemList.add(ThreeLineListItem
					.getNoResultsItem(getNoResultsMessage()));
		} else {

			// if the last item is a next item delete it before adding new items
			if (_itemList.size() > 1) {
				if (_itemList.get(_itemList.size() - 1).getLine1() == getNextResultsMessage()) {
					_itemList.remove(_itemList.size() - 1);
				}
			}

			for (CoreNotification notification : _webServiceResults.Page) {
				_itemList.add(ThreeLineListItem
						.getThreeLineListItem(notification));
			}

			// With PageCount 2, page 0 ends with a 'more' row and page 1, the last, does not. A
			// single-page result never gets one.
			if (_webServiceResults.PageIndex < _webServiceResults.PageCount - 1) {
				_itemList.add(ThreeLineListItem
						.getTitleOnlyItem(getNextResultsMessage()));
			}
		}
	}

	/**
	 * Empties the accumulated rows but leaves the stored page and _pageIndex as they are.
	 */
	public void clearListLoader() {
		_itemList.clear();

	}

	public PNListLoader(Context appcontext, String sinceDate) {
		// need to pass this along to base class
		super(appcontext);

		_sincedate = sinceDate;

		// configure messages
		super.setNoResultsMessage(R.string.NotificationList_NoResults);
		super.setNextResultsMessage(R.string.IndividualList_More);

	}

}
