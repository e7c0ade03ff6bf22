/*
 * Fetches one page of an organization's staff from the organizations web API and appends it to
 * _itemList as staff list items. Unlike the roster loaders, it never adds a 'more' row, so each
 * fetched page goes straight after the previous ones. An empty page adds one message row built
 * from the no-results text.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiOrganizations;
import com.welroto.churchlife.webservice.CoreOrganizationStaff;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class OrganizationStaffListLoader extends  ListLoaderBase<OrganizationStaffListItem>{

	private CorePagedResult<List<CoreOrganizationStaff>> _webServiceResults;
	/**
	 * Starts at -1, but the constructor always overwrites it with the organization passed in.
	 */
	private int _orgId = -1;
	
	public OrganizationStaffListLoader(Context appcontext, int orgId){
		// need to pass this along to base class
		super(appcontext);
		
		_orgId = orgId;

		// configure messages
		super.setNoResultsMessage(R.string.OrganizationStaff_NoResults);
	}
	
	/**
	 * Asks for the page at the base class's _pageIndex for _orgId and keeps only that page in
	 * _webServiceResults.
	 */
	protected void getWebserviceResults() throws AppException {
		GlobalState state = GlobalState.getInstance();
		AppPreferences appPrefs = new AppPreferences(_context
				.getApplicationContext());
		ApiOrganizations api = new ApiOrganizations(appPrefs.getWebServiceUrl(),
				config.APPLICATION_ID_VALUE, state.getSiteNumberInt(),
				state.getUserName(), state.getPassword());

		// give the web api a way to determine network status (at point of use
		// before call to webservice)
		api.turnOnCheckForMissingNetwork(_context);

		// make the call to the web api
		_webServiceResults = api.organizationstaff(_orgId, _pageIndex);

	}

	/**
	 * Reads the page stored by getWebserviceResults, so that fetch must have run first.
	 */
	protected void buildItemList(){
		if (_itemList == null) {
			_itemList = new ArrayList<OrganizationStaffListItem>();
		}

		if (_webServiceResults.Page.size() == 0) {
			// The message item carries its text only in the name field, so the adapter shows
			// nothing else for it.
			_itemList.add(new OrganizationStaffListItem(getNoResultsMessage()));
		} else {
			for (CoreOrganizationStaff coreOrganizationStaff : _webServiceResults.Page) {
				_itemList.add(new OrganizationStaffListItem(coreOrganizationStaff));
			}
		}
	}
}
