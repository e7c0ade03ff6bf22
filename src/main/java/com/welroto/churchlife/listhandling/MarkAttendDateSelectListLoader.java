/*
 * Loads the dates on which attendance can be marked for one group and shows each as a three-line
 * row. The constructor fixes the group, event, group type and look-back span. getWebserviceResults
 * uses the group type to choose which web service call to make, and stores the page in
 * _webServiceResults. buildItemList and getMyGroupListById both read that stored page, so they
 * rely on a fetch having run first. Paging works as in the individual list: the "more" row is
 * removed, the page is appended, and the "more" row is re-added while pages remain.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiMyGroups;
import com.welroto.churchlife.webservice.CoreMarkAttendDateSelect;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class MarkAttendDateSelectListLoader extends ListLoaderBase<ThreeLineListItem> {
	
	/**
	 * These values are compared against _grouptype. Only SmallGroups picks a different web service
	 * call; any other value, including Groups and Activities, takes the class call.
	 */
	public static final int Groups = 0;
	public static final int Activities = 2;
	public static final int SmallGroups = 4;
	
	private int _groupid;
	/**
	 * These field defaults are always replaced by the constructor arguments.
	 */
	private int _eventid = 0;
	private int _grouptype = 0;
	private int _daysback = 30;
	private CorePagedResult<List<CoreMarkAttendDateSelect>> _webServiceResults;

	public MarkAttendDateSelectListLoader(Context context, int groupId, int eventId, int groupType, int daysBack) {
		super(context);
		_groupid = groupId;
		_eventid = eventId;
		_grouptype = groupType;
		_daysback = daysBack;
		
		super.setNoResultsMessage(R.string.MyGroupList_NoResults);
		super.setNextResultsMessage(R.string.IndividualList_More);
	}
	
	/**
	 * Scans only the last fetched page and returns the first date whose Group_ID matches, or null
	 * if none does.
	 */
	public CoreMarkAttendDateSelect getMyGroupListById(int groupId) {
		CoreMarkAttendDateSelect myGroup = null;
		for (CoreMarkAttendDateSelect markableDate : _webServiceResults.Page) {
			if(markableDate.Group_ID == groupId) {
				myGroup = markableDate;
				break;
			}
		}
		return myGroup;
	}

	@Override
	protected void getWebserviceResults() throws AppException {
		GlobalState gs = GlobalState.getInstance();
		AppPreferences prefs = new AppPreferences(_context.getApplicationContext());
		ApiMyGroups api = new ApiMyGroups(prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
				gs.getSiteNumberInt(),
				gs.getUserName(),
				gs.getPassword());
		
		api.turnOnCheckForMissingNetwork(_context);
		// Only the class call passes _eventid; the small-group call uses just the group and the
		// day span.
		if (_grouptype == MarkAttendDateSelectListLoader.SmallGroups)
			_webServiceResults = api.GetSGMarkAttendDates(_groupid, _daysback);
		else
			_webServiceResults = api.GetClassMarkAttendDates(_groupid, _eventid, _daysback);
	}

	@Override
	protected void buildItemList() throws AppException {
		if(_itemList == null) {
			_itemList = new ArrayList<ThreeLineListItem>();
		}
		
		// An empty page appends a no-results row even when earlier pages already filled the list.
		if(_webServiceResults.Page.size() == 0) {
			_itemList.add(ThreeLineListItem.getNoResultsItem(getNoResultsMessage()));
		} else {
			
			// First remove the "next" button item if present
			if(_itemList.size() > 1 && _itemList.get(_itemList.size() -1).getLine1() == getNextResultsMessage()) {
				_itemList.remove(_itemList.size() -1);
			}
			
			// Now loop through the current web service result and add them to the list
			for (CoreMarkAttendDateSelect group : _webServiceResults.Page) {
				_itemList.add(ThreeLineListItem.getThreeLineListItem(group));
			}
			
			// Finally add the "next" button item if there are more data pages to go.
			if(_webServiceResults.PageIndex < (_webServiceResults.PageCount - 1)){
				// Uses the same message that the removal check above looks for, so the next page
				// can find this row and take it off.
				_itemList.add(ThreeLineListItem.getTitleOnlyItem(getNextResultsMessage()));
			}
			
		}
	}
	
	/**
	 * Empties the accumulated rows so that the next build starts from an empty list.
	 */
	public void clearListLoader() {
		_itemList.clear();
	}

}
