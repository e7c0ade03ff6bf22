/*
 * Loads an attendance roster for one group and date from the groups web service, turns it into
 * list rows, and lets the screen switch each person between present and absent before the roster
 * is serialized for posting. The group type and marked flag given to the constructor decide which
 * of three paged result fields getWebserviceResults fills. buildItemList and the getters, setters
 * and posting methods for that type then read the same field, so each can only be used after a
 * load for the matching type. Rows from successive pages build up in the shared item list until
 * clearListLoader empties it.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.webservice.ApiMyGroups;
import com.welroto.churchlife.webservice.CoreMyGroupGroupRoster;
import com.welroto.churchlife.webservice.CoreMyGroupMarkGroupRoster;
import com.welroto.churchlife.webservice.CoreMyGroupSmallGroupRoster;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendRosterListLoader extends
        ListLoaderBase<ThreeLineListItem> {

    /**
     * Filled only when the group type is SmallGroups. It is the source for small-group rows, the
     * lookups and getSGRosterForPosting.
     */
    private CorePagedResult<List<CoreMyGroupSmallGroupRoster>> _webServiceResults;
    /**
     * Filled for Groups when the constructor's marked flag is false. These entries track
     * attendance with an IsChecked flag.
     */
    private CorePagedResult<List<CoreMyGroupGroupRoster>> _webServiceResultsClasses;
    /**
     * Filled for Groups when the marked flag is true. These entries carry a MarkStatus letter
     * instead of a checkbox flag.
     */
    private CorePagedResult<List<CoreMyGroupMarkGroupRoster>> _webServiceResultsMarkClasses;
    private int _sitenumber;
    private int _messageid;
    private int _groupid;
    private int _eventid;
    /**
     * Passed unchanged to the roster requests and copied into every posted row.
     */
    private String _markdate;
    /**
     * When true, selects the request that returns a roster together with its existing markings
     * instead of a blank roster.
     */
    private boolean _ismarked;
    /**
     * Compared against Groups and SmallGroups to choose both the request and the result field that
     * is read afterwards.
     */
    private int _grouptype;
    private boolean _showDuplicates = false;

    /**
     * Group type codes for the constructor. Only Groups and SmallGroups have branches in this
     * class.
     */
    public final static int Groups = 0;
    public final static int Activities = 2;
    public final static int SmallGroups = 4;


    public MarkAttendRosterListLoader(Context context, int groupid, int eventid, String markdate, int grouptype, boolean ismarked) {
        super(context);
        this._groupid = groupid;
        this._eventid = eventid;
        this._markdate = markdate;
        this._ismarked = ismarked;
        this._grouptype = grouptype;
        // When a roster page comes back empty, this question is shown as the no-results row, and
        // isCRMarked recognises that row.
        super.setNoResultsMessage("These markings have already been CR applied. Would you like to start over and remark");
        super.setNextResultsMessage(R.string.IndividualList_More);
    }

    /**
     * Wraps the small-group rows in a posting object. A JSON error is reported through
     * ExceptionInfo, and whatever was filled in up to that point is returned.
     */
    public String getSGRosterPostingString(){
        JSONObject rosterPostingObject = null;
        try {
            rosterPostingObject = new JSONObject();
            rosterPostingObject.put("Name","MAD");
            rosterPostingObject.put("comment","COMMENT");
            rosterPostingObject.put("visitors","43");
            rosterPostingObject.put("unifiedloginid","123456");
            // Items receives the array already serialized to text, so it is stored as a JSON
            // string value rather than as a nested array.
            rosterPostingObject.put("Items",getSGRosterForPosting());

        } catch (JSONException e) {
            ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "ApiAccounts.feedbacktypes",
                    "Error creating the JSON object.");

        } // end try

        return rosterPostingObject.toString();
    }

    /**
     * Builds one JSON row per loaded small-group person, in page order, from the IsChecked flags
     * that setRosterByPosition and setRosterById update. Example: a checked person with IndvID 7
     * in group 3 becomes Marked "P", IndvID "7", Group_ID "3" and the load's Markdate. Ids are
     * sent as strings.
     */
    public String getSGRosterForPosting(){
        JSONArray jsonRowArray = new JSONArray();

        try{
            for (CoreMyGroupSmallGroupRoster roster : _webServiceResults.Page) {
                JSONObject rowObject = new JSONObject();
                if (roster.IsChecked) {
                    rowObject.put("Marked","P");
                }else{
                    rowObject.put("Marked", "A");
                }
                rowObject.put("IndvID", String.valueOf(roster.IndvID));
                rowObject.put("Group_ID", String.valueOf(roster.GroupID));
                rowObject.put("Markdate",_markdate);
                jsonRowArray.put(rowObject);
            }
        }
        catch (JSONException e) {
            ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "ApiAccounts.feedbacktypes",
                    "Error creating the JSON object.");

        } // end try
        return jsonRowArray.toString();
    }

    /**
     * Uses the same row format as the small-group version, for the unmarked class roster, and adds
     * the constructor's EventID so each row ties the mark to one event.
     */
    public String getClassRosterForPosting(){
        JSONArray jsonRowArray = new JSONArray();

        try{
            for (CoreMyGroupGroupRoster roster : _webServiceResultsClasses.Page) {
                JSONObject rowObject = new JSONObject();
                if (roster.IsChecked) {
                    rowObject.put("Marked","P");
                }else{
                    rowObject.put("Marked", "A");
                }
                rowObject.put("IndvID", String.valueOf(roster.IndvID));
                rowObject.put("Group_ID", String.valueOf(roster.Group_ID));
                rowObject.put("EventID", String.valueOf(_eventid));
                rowObject.put("Markdate",_markdate);
                jsonRowArray.put(rowObject);
            }
        }
        catch (JSONException e) {
            ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "ApiAccounts.feedbacktypes",
                    "Error creating the JSON object.");

        } // end try
        return jsonRowArray.toString();
    }

    /**
     * Serializes the roster that was loaded with existing markings. The MarkStatus letter kept by
     * setGroupRosterMarkedByPosition decides the mark, and any status other than "P" is sent as
     * "A".
     */
    public String getClassMarkedRosterForPosting(){
        JSONArray jsonRowArray = new JSONArray();

        try{
            for (CoreMyGroupMarkGroupRoster roster : _webServiceResultsMarkClasses.Page) {
                 JSONObject rowObject = new JSONObject();
                if (roster.MarkStatus.equals("P")) {
                    rowObject.put("Marked","P");
                }else{
                    rowObject.put("Marked", "A");
                }
                rowObject.put("IndvID", String.valueOf(roster.IndvID));
                rowObject.put("Group_ID", String.valueOf(roster.GroupID));
                rowObject.put("EventID", String.valueOf(_eventid));
                rowObject.put("Markdate",_markdate);
                jsonRowArray.put(rowObject);
            }
        }
        catch (JSONException e) {
            ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "ApiAccounts.feedbacktypes",
                    "Error creating the JSON object.");

        } // end try
        return jsonRowArray.toString();
    }

    /**
     * Searches the current small-group page from the start and returns the first person with that
     * id, or null when none matches.
     */
    public CoreMyGroupSmallGroupRoster getRosterById(int indvid){
        for(CoreMyGroupSmallGroupRoster roster : _webServiceResults.Page ) {
            if (roster.IndvID == indvid) {
                return roster;
            }
        }
        return null;
    }


    /**
     * index is increased before the compare, so index - 1 is the zero-based position of the
     * current row. For example, a match on the third row gives index 3, and position 2 is updated.
     * The loop does not stop at a match, so every row with the same IndvID is set.
     */
    public void setRosterById(int IndvID, boolean isMarked) {
        int index = 0;
        //find it and set location
        for(CoreMyGroupSmallGroupRoster roster : _webServiceResults.Page){
            index++;
            if (roster.IndvID == IndvID) {
                setRosterByPosition(index-1, isMarked);
            }
        }
    }

    /**
     * Does the same search-and-set on the unmarked class roster, updating IsChecked through
     * setGroupRosterByPosition.
     */
    public void setGroupRosterById(int IndvID, boolean isMarked) {
        int index = 0;
        //find it and set location
        for(CoreMyGroupGroupRoster roster : _webServiceResultsClasses.Page){
            index++;
            if (roster.IndvID == IndvID) {
                setGroupRosterByPosition(index - 1, isMarked);
            }
        }
    }

    /**
     * Does the same search-and-set on the roster loaded with markings, where the choice is stored
     * as a "P" or "A" MarkStatus.
     */
    public void setGroupRosterMarkedById(int IndvID, boolean isMarked) {
        int index = 0;
        //find it and set location
        for(CoreMyGroupMarkGroupRoster roster : _webServiceResultsMarkClasses.Page){
            index++;
            if (roster.IndvID == IndvID) {
                setGroupRosterMarkedByPosition(index - 1, isMarked);
            }
        }
    }

    /**
     * position indexes only the most recently loaded page, not the accumulated item list.
     */
    public CoreMyGroupSmallGroupRoster getRosterByPosition(int position){

        return _webServiceResults.Page.get(position);
    }


    /**
     * Changes the loaded roster object in place, so a later getSGRosterForPosting picks up the
     * change.
     */
    public void setRosterByPosition(int position, boolean isChecked) {
        this._webServiceResults.Page.get(position).IsChecked = isChecked;

    }


    public void setGroupRosterByPosition(int position, boolean isChecked) {
        this._webServiceResultsClasses.Page.get(position).IsChecked = isChecked;

    }

    /**
     * Marked becomes "P" and unmarked becomes "A", the two letters getClassMarkedRosterForPosting
     * tells apart.
     */
    public void setGroupRosterMarkedByPosition(int position, boolean isMarked) {
        if (isMarked) {
            this._webServiceResultsMarkClasses.Page.get(position).MarkStatus = "P";
        }else{
            this._webServiceResultsMarkClasses.Page.get(position).MarkStatus = "A";
        }

    }

    /**
     * True only when the item list holds exactly one row and that row is the no-results row, which
     * buildItemList adds when a roster page comes back empty. Two or more rows, or a single
     * ordinary row, give false.
     */
    public boolean isCRMarked(){
        //Now let's see if this has been marked....AKA Already CR applies.
        if(this._itemList.size() == 1 && ( this._itemList.get(0).getId().equals(ThreeLineListItem.NORESULT_ID)    )  ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The count includes any no-results or next-page row.
     */
    public int getListSize(){
        return this._itemList.size();
    }

    /**
     * Returns the first class roster entry with that id in the current page, or null.
     */
    public CoreMyGroupGroupRoster getClassRosterById(int indvid){
        for(CoreMyGroupGroupRoster roster : _webServiceResultsClasses.Page ) {
            if (roster.IndvID == indvid) {
                return roster;
            }
        }
        return null;
    }

    public CoreMyGroupGroupRoster getClassRosterByPosition(int position){
        return _webServiceResultsClasses.Page.get(position);
    }

    /**
     * Returns the first entry with that id in the page loaded with markings, or null.
     */
    public CoreMyGroupMarkGroupRoster getClassMarkedRosterById(int indvid){
        for(CoreMyGroupMarkGroupRoster roster : _webServiceResultsMarkClasses.Page ) {
            if (roster.IndvID == indvid) {
                return roster;
            }
        }
        return null;
    }

    public CoreMyGroupMarkGroupRoster getClassMarkedRosterByPosition(int position){
        return _webServiceResultsMarkClasses.Page.get(position);
    }

    /**
     * Builds an API client from the stored service URL and the global site number, user name and
     * password, then fetches one page at the base class page index. Each call assigns at most one
     * result field, chosen by group type and marked flag.
     */
    @Override
    protected void getWebserviceResults() throws AppException {
        GlobalState globalState = GlobalState.getInstance();
        AppPreferences appPreferences = new AppPreferences(
                _context.getApplicationContext());

        ApiMyGroups api = new ApiMyGroups(appPreferences.getWebServiceUrl(),
                config.APPLICATION_ID_VALUE, globalState.getSiteNumberInt(),
                globalState.getUserName(), globalState.getPassword());
        api.turnOnCheckForMissingNetwork(_context);

        // Small-group requests take the group and date only. Class requests also pass the event
        // id.
        if(_grouptype == SmallGroups) {
            if (this._ismarked) {
                _webServiceResults = api.GetSGMarkAttendWMarkingsRoster(this._groupid, this._markdate, this._pageIndex);
            } else {
                _webServiceResults = api.GetSGMarkAttendRoster(this._groupid, this._markdate, this._pageIndex);
            }
        } else if(_grouptype == Groups){
            if (this._ismarked) {
                _webServiceResultsMarkClasses = api.GetClassMarkAttendWMarkingsRoster(this._groupid, this._eventid, this._markdate, this._pageIndex);
            } else {
                _webServiceResultsClasses = api.GetClassMarkAttendRoster(this._groupid, this._eventid, this._markdate, this._pageIndex);
            }

        }//end else if
    }

    /**
     * Appends rows for the page just fetched to the shared item list, reading the same result
     * field that getWebserviceResults assigned. An empty page adds a single no-results row.
     * Otherwise, a trailing next-page row left from the previous page is removed, the new rows are
     * appended, and a next-page row is added again if more pages remain.
     */
    @Override
    protected void buildItemList() throws AppException {

        // The list is kept across calls so that later pages extend earlier ones.
        if (_itemList == null) {
            _itemList = new ArrayList<ThreeLineListItem>();
        }

        if(_grouptype == SmallGroups) {
            if (_webServiceResults.Page.size() == 0) {
                _itemList.add(ThreeLineListItem
                        .getNoResultsItem(this.getNoResultsMessage()));
            } else {
                // With a single row there is no earlier page whose next-page row needs removing,
                // so the check is skipped.
                if (_itemList.size() > 1) {
                    // Remove the "Next Page" item
                    if (_itemList.get(_itemList.size() - 1).getLine1() == this
                            .getNextResultsMessage()) {
                        _itemList.remove(_itemList.size() - 1);
                    }
                }

                for (CoreMyGroupSmallGroupRoster roster : _webServiceResults.Page) {
                    _itemList.add(ThreeLineListItem.getThreeLineListItem(roster));
                }

                // If there are more record, add a "Next Page" item to the list
                if (_webServiceResults.PageIndex < _webServiceResults.PageCount - 1) {
                    // PageIndex is zero-based here: with PageCount 3, pages 0 and 1 get a
                    // next-page row and page 2 does not.
                    _itemList.add(ThreeLineListItem
                            .getTitleOnlyItem(this.getNextResultsMessage()));
                }
            }
        }else if(_grouptype == Groups){
            // Without markings the rows come from _webServiceResultsClasses; with markings the
            // else branch reads _webServiceResultsMarkClasses, matching the field the fetch
            // assigned.
            if (this._ismarked == false) {
                if (_webServiceResultsClasses.Page.size() == 0) {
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

                    for (CoreMyGroupGroupRoster roster : _webServiceResultsClasses.Page) {
                        _itemList.add(ThreeLineListItem.getThreeLineListItem(roster));
                    }

                    // If there are more records, add a "Next Page" item to the list
                    if (_webServiceResultsClasses.PageIndex < _webServiceResultsClasses.PageCount - 1) {
                        _itemList.add(ThreeLineListItem
                                .getTitleOnlyItem(this.getNextResultsMessage()));
                    }
                }
            }else{
                if (_webServiceResultsMarkClasses.Page.size() == 0) {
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

                    for (CoreMyGroupMarkGroupRoster roster : _webServiceResultsMarkClasses.Page) {
                        _itemList.add(ThreeLineListItem.getThreeLineListItem(roster));
                    }

                    // If there are more records, add a "Next Page" item to the list
                    if (_webServiceResultsMarkClasses.PageIndex < _webServiceResultsMarkClasses.PageCount - 1) {
                        _itemList.add(ThreeLineListItem
                                .getTitleOnlyItem(this.getNextResultsMessage()));
                    }
                }
            }
        }
    }
    /**
     * Empties the accumulated rows so a reload starts from an empty list. The fetched result
     * fields are left as they are.
     */
    public void clearListLoader(){
        this._itemList.clear();
    }

}
