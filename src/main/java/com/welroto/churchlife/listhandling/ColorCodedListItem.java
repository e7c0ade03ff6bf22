package com.welroto.churchlife.listhandling;

import com.welroto.churchlife.webservice.CoreAssignmentSummary;
import com.welroto.churchlife.webservice.CoreCommentSummary;

public class ColorCodedListItem {

	/**
	 * Marks the no-results row. Title-only rows use an empty id instead.
	 */
	public static String NORESULT_ID = "-1";

	private String _id = "";
	private String _color = "";
	private String _title = "";
	private String _description = "";

	public ColorCodedListItem (CoreAssignmentSummary   assignmentSummary){
		_id = Integer.toString((assignmentSummary.AssignmentTypeID));
		_color  = assignmentSummary.AssignmentColor;
		_title = assignmentSummary.AssignmentType;
		_description = assignmentSummary.getDescription();

		// An empty color defaults to "000000", so data rows always have a color to show.
		if(_color.equals("")){
			_color = "000000";
		}
	}

    public ColorCodedListItem(CoreCommentSummary commentSummary) {
        _id = Integer.toString(commentSummary.CommentTypeID);
        _color = commentSummary.CommentColor;
        _title = commentSummary.CommentType;
        _description = commentSummary.getDescription();

        if(_color.equals("")){
            _color = "000000";
        }
    }

    /**
     * Builds a title-only row. Its empty id is what isTitleOnlyItem tests, and its color is left
     * empty.
     */
    public ColorCodedListItem(String title) {
		_id = "";
		_title = title;
		_color = "";
        _description = "";
	}

	public String getId(){
		return _id;
	}
	public String getColor(){
		return _color;
	}
	public String getTitle(){
		return _title;
	}
    public String getDescription(){return _description;}

	public Boolean isTitleOnlyItem(){
		return (_id.equals(""));
	}

	public Boolean isNoResultsItem(){
		return (_id.equals(NORESULT_ID));
	}

	/**
	 * Yields the description, not the title.
	 */
	@Override
	public String toString(){ return _description; }

	/**
	 * Creates a ColorCodedListItem object to represent the case when no items are provided for a given ListView
	 * @param noResultsMessage The message to display in the ListView showing no items were returned
	 * @return A ColorCodedListItem with the proper NoResults identification string set.
	 */
	public static ColorCodedListItem getNoResultsItem(String noResultsMessage){
		ColorCodedListItem item = new ColorCodedListItem(noResultsMessage);
		// Setting the id after construction turns a title-only row into a no-results row, so
		// isTitleOnlyItem then returns false.
		item._id = NORESULT_ID;
		return item;
	}
}
