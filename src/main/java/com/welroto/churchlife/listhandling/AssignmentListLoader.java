/*
 * Loads the signed-in user's assignments of one type, one page at a time, as ThreeLineListItem
 * rows. ListLoaderBase calls getWebserviceResults off the main thread, and it stores the page in
 * _webServiceResults. buildItemList then runs on the main thread and appends rows to those of
 * earlier pages. It also keeps the raw assignments, so getAssignmentById can find the one behind a
 * row.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiConnections;
import com.welroto.churchlife.webservice.CoreAssignment;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's assignments of one type (ApiConnections.assignments), one page at a time,
 * as ThreeLineListItem rows.
 */
public class AssignmentListLoader extends ListLoaderBase<ThreeLineListItem> {

	private int _assignmentTypeId;
	private CorePagedResult<List<CoreAssignment>> _webServiceResults;
	/**
	 * Grows with each non-empty page, in the same order as the data rows.
	 */
	private List<CoreAssignment> _assignments = new ArrayList<CoreAssignment>();

	/**
	 * Searches the assignments of every page added to the rows; null when none has this id.
	 */
	public CoreAssignment getAssignmentById(int assignmentId) {
		for (CoreAssignment assignment : _assignments) {
			if (assignment.AssignmentID == assignmentId) {
				return assignment;
			}
		}
		return null;
	}

	@Override
	protected void getWebserviceResults() throws AppException {
		GlobalState gs = GlobalState.getInstance();
		AppPreferences ap = new AppPreferences(_context.getApplicationContext());
		ApiConnections connections = new ApiConnections(
				ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
				gs.getSiteNumberInt(), gs.getUserName(),
				gs.getPassword());
		connections.turnOnCheckForMissingNetwork(_context);

		// _pageIndex has already been set by the base class's Load before this runs.
		_webServiceResults = connections.assignments(
				gs.getUserName(), gs.getPassword(), gs.getSiteNumber(), _assignmentTypeId, _pageIndex);
	}

	/**
	 * Appends the page to the rows already loaded, taking off the trailing "more" row first.
	 */
	@Override
	protected void buildItemList() {
		if (_itemList == null) {
			_itemList = new ArrayList<ThreeLineListItem>();
		}

		// An empty page adds the no-results row after any rows that are already loaded.
		if (_webServiceResults.Page.size() == 0) {
			_itemList.add(ThreeLineListItem.getNoResultsItem(getNoResultsMessage()));
		} else {
			if (_itemList.size() > 1) {
				// == matches only the very same String object, and getNextResultsMessage returns
				// that object each time.
				if (_itemList.get(_itemList.size() - 1).getLine1() == getNextResultsMessage()) {
					_itemList.remove(_itemList.size() - 1);
				}
			}

			_assignments.addAll(_webServiceResults.Page);
			for (CoreAssignment assignment : _webServiceResults.Page) {
				_itemList.add(ThreeLineListItem.getThreeLineListItem(assignment));
			}

			// PageIndex is zero-based: with PageCount 3, pages 0 and 1 get a "more" row and page 2
			// does not.
			if (_webServiceResults.PageIndex < _webServiceResults.PageCount - 1) {
				_itemList.add(ThreeLineListItem.getTitleOnlyItem(getNextResultsMessage()));
			}
		}
	}

	public AssignmentListLoader(Context context, int assignmentTypeId) {
		super(context);
		_assignmentTypeId = assignmentTypeId;
		super.setNoResultsMessage(R.string.AssignmentList_NoResults);
		super.setNextResultsMessage(R.string.IndividualList_More);
	}
}
