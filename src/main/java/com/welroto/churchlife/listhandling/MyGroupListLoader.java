/*
 * Fetches the groups that belong to one individual and shows them as list rows. The constructor's
 * individual number and duplicates flag go into the request, and the flag is also passed to each
 * row as it is built. buildItemList appends the fetched page to the persistent item list. It adds
 * a no-results row for an empty page and a next-page row while more pages remain.
 * getMyGroupListById looks groups up in that same fetched page.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiMyGroups;
import com.welroto.churchlife.webservice.CoreMyGroup;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class MyGroupListLoader extends ListLoaderBase<ThreeLineListItem> {

    private CorePagedResult<List<CoreMyGroup>> _webServiceResults;
    private int _sitenumber;
    private int _messageid;
    private int _indvnumber;
    private boolean _showDuplicates = false;

    public MyGroupListLoader(Context context, int indvnumber, boolean showduplicates) {
        super(context);
        this._indvnumber = indvnumber;
        _showDuplicates = showduplicates;
        super.setNoResultsMessage(R.string.MyGroupList_NoResults);
        super.setNextResultsMessage(R.string.IndividualList_More);
    }

    /**
     * Searches the latest page by Group_ID and returns the first match, or null.
     */
    public CoreMyGroup getMyGroupListById(int id){
        for(CoreMyGroup group : _webServiceResults.Page) {
            if (group.Group_ID == id) {
                return group;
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


            // The request carries no page index, only the individual and the duplicates flag.
            _webServiceResults = api.MyGroups(
                    this._indvnumber, this._showDuplicates);

    }

    @Override
    protected void buildItemList() throws AppException {

        if (_itemList == null) {
            _itemList = new ArrayList<ThreeLineListItem>();
        }

        // Example: an empty page on a fresh loader leaves the list holding only the no-results
        // row.
        if (_webServiceResults.Page.size() == 0) {
            _itemList.add(ThreeLineListItem
                    .getNoResultsItem(this.getNoResultsMessage()));
        } else {
            // Removing the old next-page row first keeps it at the end once the new rows are
            // appended.
            if (_itemList.size() > 1) {
                // Remove the "Next Page" item
                if (_itemList.get(_itemList.size() - 1).getLine1() == this
                        .getNextResultsMessage()) {
                    _itemList.remove(_itemList.size() - 1);
                }
            }

            for (CoreMyGroup group : _webServiceResults.Page) {
                _itemList.add(ThreeLineListItem.getThreeLineListItem(group, this._showDuplicates));
            }

            // If there are more record, add a "Next Page" item to the list
            if (_webServiceResults.PageIndex < _webServiceResults.PageCount - 1) {
                // Added when PageIndex is below PageCount - 1, for example on page 0 of 2.
                _itemList.add(ThreeLineListItem
                        .getTitleOnlyItem(this.getNextResultsMessage()));
            }
        }
    }

    /**
     * Empties the item list. The stored page and the constructor settings stay in place for the
     * next load.
     */
    public void clearListLoader(){
        this._itemList.clear();
    }
}
