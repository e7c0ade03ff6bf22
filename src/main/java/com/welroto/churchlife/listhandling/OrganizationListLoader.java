/*
 * Pages through the site's organizations, making each one a row whose id is the OrgId and whose
 * first line is the name. ListLoaderBase runs getWebserviceResults on a worker thread, which
 * stores one page. buildItemList then runs on the main thread and appends to the rows of earlier
 * pages, so _itemList grows with each LoadNext.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiOrganizations;
import com.welroto.churchlife.webservice.CoreOrganization;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The site's organizations, page by page; each row's id is the OrgId and its first line the name.
 */
public class OrganizationListLoader extends ListLoaderBase<ThreeLineListItem> {

	private CorePagedResult<List<CoreOrganization>> _webServiceResults;

	public OrganizationListLoader(Context context) {
		super(context);

		super.setNextResultsMessage(R.string.IndividualList_More);
		super.setNoResultsMessage(R.string.OrganizationList_NoResults);
	}

	@Override
	protected void getWebserviceResults() throws AppException {
		GlobalState gs = GlobalState.getInstance();
		AppPreferences prefs = new AppPreferences(_context.getApplicationContext());
		ApiOrganizations api = new ApiOrganizations(prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
				gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword());

		api.turnOnCheckForMissingNetwork(_context);

		// _pageIndex was already set by Load; the first LoadNext asks for page 0, since the index
		// starts at -1.
		_webServiceResults = api.organizations(_pageIndex);
	}

	@Override
	protected void buildItemList() {
		// Created once and then kept, so later pages append to it.
		if (_itemList == null) {
			_itemList = new ArrayList<ThreeLineListItem>();
		}

		// First remove the "next" row if present
		if (_itemList.size() > 0 && _itemList.get(_itemList.size() - 1).getLine1() == getNextResultsMessage()) {
			// Drops the previous page's trailing "more" row before new rows are added. == works
			// here because the base class returns the same String object.
			_itemList.remove(_itemList.size() - 1);
		}

		// An empty page adds the no-results row, even after rows from earlier pages.
		if (_webServiceResults.Page.size() == 0) {
			_itemList.add(ThreeLineListItem.getNoResultsItem(getNoResultsMessage()));
		} else {
			for (CoreOrganization org : _webServiceResults.Page) {
				ThreeLineListItem item = new ThreeLineListItem();
				item.setId(Integer.toString(org.OrgId));
				item.setLine1(org.Name);
				_itemList.add(item);
			}

			// For example, PageIndex 1 with PageCount 2 is the last page, so no "more" row is
			// added.
			if (_webServiceResults.PageIndex < (_webServiceResults.PageCount - 1)) {
				_itemList.add(ThreeLineListItem.getTitleOnlyItem(getNextResultsMessage()));
			}
		}
	}
}
