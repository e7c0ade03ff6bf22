/*
 * Fetches a small group's roster page by page from the my-groups web API and builds three-line
 * rows from it. getWebserviceResults keeps only the latest page, asked for by the base class's
 * _pageIndex. buildItemList adds that page to _itemList, which grows across pages: it removes the
 * old trailing 'more' row, appends the new entries and adds a fresh 'more' row while later pages
 * exist. The build reads _webServiceResults, so a fetch has to come first.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiMyGroups;
import com.welroto.churchlife.webservice.CoreMyGroupSmallGroupRoster;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class MyGroupSGRosterListLoader extends ListLoaderBase<ThreeLineListItem> {

	private int _sitenumber;
	private CorePagedResult<List<CoreMyGroupSmallGroupRoster>> _webServiceResults;
	private int _messageid;
	private int _groupid;

	/**
	 * Looks only in the page from the last fetch, matching on GroupID. It returns null on no
	 * match, so entries from earlier pages that are still listed are not found.
	 */
	public CoreMyGroupSmallGroupRoster getMyGroupListById(int groupid) {
		for (CoreMyGroupSmallGroupRoster group : _webServiceResults.Page) {
			if (group.GroupID == groupid) {
				return group;
			}
		}
		return null;
	}

	protected void getWebserviceResults() throws AppException {
		GlobalState state = GlobalState.getInstance();
		AppPreferences appPrefs = new AppPreferences(_context
				.getApplicationContext());
		ApiMyGroups api = new ApiMyGroups(appPrefs.getWebServiceUrl(),
				config.APPLICATION_ID_VALUE, state.getSiteNumberInt(),
				state.getUserName(), state.getPassword());

		// give the web api a way to determine network status (at point of use
		// before call to webservice)
		api.turnOnCheckForMissingNetwork(_context);

		// make the call to the web api
		_webServiceResults = api.GetSGRoster(_groupid, _pageIndex);

	}

	protected void buildItemList() throws AppException {
		if (_itemList == null) {
			_itemList = new ArrayList<ThreeLineListItem>();
		}

		// No roster entries on this page means one no-results row is added and nothing else.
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

			for (CoreMyGroupSmallGroupRoster group : _webServiceResults.Page) {
				_itemList.add(ThreeLineListItem.getThreeLineListItem(group));
			}

			// With PageCount 4, PageIndex 2 is less than 3 and gets a 'more' row, while PageIndex
			// 3 is the last page and gets none.
			if (_webServiceResults.PageIndex < _webServiceResults.PageCount - 1) {
				_itemList.add(ThreeLineListItem
						.getTitleOnlyItem(getNextResultsMessage()));
			}
		}
	}

	public void clearListLoader() {
		_itemList.clear();

	}

	public MyGroupSGRosterListLoader(Context appcontext, int groupid) {
		// need to pass this along to base class
		super(appcontext);

		_groupid = groupid;

		// configure messages
		super.setNoResultsMessage(R.string.MyGroupList_NoResults);
		super.setNextResultsMessage(R.string.IndividualList_More);

	}

}
