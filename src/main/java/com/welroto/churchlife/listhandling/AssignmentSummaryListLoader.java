package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiConnections;
import com.welroto.churchlife.webservice.CoreAssignmentSummary;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one page of assignment summaries at a time into a shared item list.
 */
public class AssignmentSummaryListLoader extends ListLoaderBase<ColorCodedListItem> {

	private CorePagedResult<List<CoreAssignmentSummary>> _webServiceResults;

	@Override
	protected void getWebserviceResults() throws AppException {
		// Get the data from the web service and put it into a list.
		GlobalState gs = GlobalState.getInstance();
		AppPreferences ap = new AppPreferences(_context.getApplicationContext());
		ApiConnections connections = new ApiConnections(
				ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
				gs.getSiteNumberInt(), gs.getUserName(),
				gs.getPassword());
		connections.turnOnCheckForMissingNetwork(_context);

		// Fetches only the page selected by _pageIndex.
		_webServiceResults = connections.assignmentsummary(
				gs.getUserName(), gs.getPassword(),	gs.getSiteNumber(), _pageIndex);
	}


	@Override
	protected void buildItemList() {

		// The item list is kept between pages, so each page is appended to the earlier ones.
		if (_itemList == null) {
			_itemList = new ArrayList<ColorCodedListItem>();
		}

		// An empty page adds a single no-results row instead of any items.
		if (_webServiceResults
				.Page.size() == 0) {
			_itemList.add(ColorCodedListItem.getNoResultsItem(getNoResultsMessage()));
		} else {

			// if there is a ... item at the end of the list, remove it.
			// The trailing more row is taken off before the new page is added, so that it can only
			// ever be the last row.
			if (_itemList.size() > 1) {
				if ((_itemList.get(_itemList.size() - 1))
						.getTitle() == getNextResultsMessage()) {
					_itemList.remove(_itemList.size() - 1);
				}
			}

			// Add all members of the page from the results list.

			for (CoreAssignmentSummary summary : _webServiceResults
                    .Page) {
				_itemList.add(new ColorCodedListItem(summary));
			}

			// If there are more pages, add the ... item
			if (_webServiceResults.PageIndex < _webServiceResults.PageCount
					- 1) {
				_itemList
						.add(new ColorCodedListItem(getNextResultsMessage()));
			}
		}
	}

	public AssignmentSummaryListLoader(Context context) {
		super(context);
		super.setNoResultsMessage(R.string.AssignmentList_NoResults);
		super.setNextResultsMessage(R.string.IndividualList_More);
	}


}
