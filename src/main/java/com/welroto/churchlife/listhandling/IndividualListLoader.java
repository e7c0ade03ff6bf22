/*
 * Fetches pages of individuals matching a search text from the web service and turns them into
 * rows for a ListLoaderBase list. getWebserviceResults stores the page at the inherited _pageIndex
 * in _webServiceResults. buildItemList reads that stored page and appends it to the shared
 * _itemList, so it depends on a fetch having run first. A trailing "more" row is taken off before
 * new entries are added and put back after them while later pages remain.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.CoreIndividual;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class IndividualListLoader extends ListLoaderBase<DefaultListItem> {

	/**
	 * Holds only the most recent page fetched, not all pages.
	 */
	private CorePagedResult<List<CoreIndividual>> _webServiceResults;

	public IndividualListLoader(Context context, String searchText) {
		super(context);

		setSearchText(searchText);

		super.setNextResultsMessage(R.string.IndividualList_More);
		super.setNoResultsMessage(R.string.IndividualList_NoResults);
	}

	@Override
	protected void getWebserviceResults() throws AppException {
		GlobalState gs = GlobalState.getInstance();
		// The application context is used so that the preferences object holds no reference to an
		// activity context.
		AppPreferences prefs = new AppPreferences(_context.getApplicationContext());
		ApiIndividuals api = new ApiIndividuals(prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE, 
				gs.getSiteNumberInt(),
				gs.getUserName(),
				gs.getPassword());
		
		api.turnOnCheckForMissingNetwork(_context);
		
		// Whitespace-only text counts as blank, and a blank search sends the literal "%" pattern
		// instead of the text.
		if(getSearchText().trim().length() > 0) {
			_webServiceResults = api.individuals(getSearchText(), _pageIndex);
		} else {
			_webServiceResults = api.individuals("%", _pageIndex);
		}
	}

	@Override
	protected void buildItemList() {
		if(_itemList == null) {
			_itemList = new ArrayList<DefaultListItem>();
		}
		
		// An empty page appends the no-results row after any rows already loaded from earlier
		// pages.
		if(_webServiceResults.Page.size() == 0) {
			_itemList.add(DefaultListItem.getNoResultsItem(getNoResultsMessage()));
		} else {
			// First remove the "next" button item if present
			DefaultListItem nextItem = new DefaultListItem(getNextResultsMessage());
			if(_itemList.size() > 1 && _itemList.get(_itemList.size() -1).getTitle() == nextItem.getTitle()) {
				_itemList.remove(_itemList.size() -1);
			}
			
			// Now loop through the current web service result and add them to the list
			for (CoreIndividual individual : _webServiceResults.Page) {
				// The id is stored as text in the first field, with an empty second field.
				_itemList.add(new DefaultListItem(Integer.toString(individual.IndvId), "", individual.getDisplayNameForList()));
			}
			
			// Finally add the "next" button item if there are more results pages to go.
			if(_webServiceResults.PageIndex < (_webServiceResults.PageCount - 1)){
				_itemList.add(nextItem);
			}
		}
		
	}

}
