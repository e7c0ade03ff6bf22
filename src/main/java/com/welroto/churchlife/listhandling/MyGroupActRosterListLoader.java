/*
 * Loads the roster of one activity, identified by a group id and a reserve id, one page at a time
 * and turns it into list rows. getWebserviceResults requests the page chosen by the base class
 * page index. buildItemList appends that page's rows to the item list, which keeps growing until
 * clearListLoader empties it. A no-results row marks an empty page, and a next-page row follows
 * while more pages remain.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiMyGroups;
import com.welroto.churchlife.webservice.CoreMyGroupGroupRoster;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class MyGroupActRosterListLoader extends
        ListLoaderBase<ThreeLineListItem> {

    /**
     * Holds only the latest page; rows from earlier pages survive only in the item list.
     */
    private CorePagedResult<List<CoreMyGroupGroupRoster>> _webServiceResults;
    private int _groupid;
    private int _sitenumber;
    private int _messageid;
    private int _reserveid;

    public MyGroupActRosterListLoader(Context context, int groupid, int reserveid) {
        super(context);
        this._groupid = groupid;
        this._reserveid = reserveid;
        super.setNoResultsMessage(R.string.MyGroupList_NoResults);
        super.setNextResultsMessage(R.string.IndividualList_More);
    }

    /**
     * Matches on Group_ID, not on a person id, and returns the first such entry in the latest
     * page, or null.
     */
    public CoreMyGroupGroupRoster getMyGroupListById(int id){
        for(CoreMyGroupGroupRoster roster : _webServiceResults.Page) {
            if (roster.Group_ID == id) {
                return roster;
            }
        }
        return null;
    }

    @Override
    protected void getWebserviceResults() throws AppException {
        GlobalState globalState = GlobalState.getInstance();
        AppPreferences appPreferences = new AppPreferences(
                _context.getApplicationContext());

        ApiMyGroups api = new ApiMyGroups(appPreferences.getWebServiceUrl(),
                config.APPLICATION_ID_VALUE, globalState.getSiteNumberInt(),
                globalState.getUserName(), globalState.getPassword());
        api.turnOnCheckForMissingNetwork(_context);

            // Both constructor ids and the current page index select the roster page.
            _webServiceResults = api.GetActivityRoster(
                    this._groupid, this._reserveid, this._pageIndex);

    }

    @Override
    protected void buildItemList() throws AppException {

        if (_itemList == null) {
            _itemList = new ArrayList<ThreeLineListItem>();
        }

        // An empty page adds one no-results row and skips the next-page handling.
        if (_webServiceResults.Page.size() == 0) {
            _itemList.add(ThreeLineListItem
                    .getNoResultsItem(this.getNoResultsMessage()));
        } else {
            if (_itemList.size() > 1) {
                // Remove the "Next Page" item
                if (_itemList.get(_itemList.size() - 1).getLine1() == this
                        .getNextResultsMessage()) {
                    _itemList.remove(_itemList.size() - 1);
                }
            }

            for (CoreMyGroupGroupRoster roster : _webServiceResults.Page) {
                _itemList.add(ThreeLineListItem.getThreeLineListItem(roster));
            }

            // If there are more records, add a "Next Page" item to the list
            if (_webServiceResults.PageIndex < _webServiceResults.PageCount - 1) {
                // Paging is zero-based: with PageCount 4, a next-page row follows pages 0 to 2 but
                // not page 3.
                _itemList.add(ThreeLineListItem
                        .getTitleOnlyItem(this.getNextResultsMessage()));
            }
        }
    }
    /**
     * Clears the rows so the next build starts over. The stored page is kept.
     */
    public void clearListLoader(){
        this._itemList.clear();
    }

}
