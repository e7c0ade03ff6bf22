/*
 * Holds the texts, ids, icon and checkbox flags of one list row and turns web service records into
 * rows through overloaded static factories. Each factory copies a record's fields into Line1 to
 * Line3 and Id to Id3, choosing extra text from the record's type or status. Two special rows are
 * marked by the id alone: an empty id means a title-only row, NORESULT_ID a no-results row. Some
 * line texts carry HTML tags and entities rather than plain text.
 */
package com.welroto.churchlife.listhandling;

import com.welroto.churchlife.webservice.CoreAssignment;
import com.welroto.churchlife.webservice.CoreComment;
import com.welroto.churchlife.webservice.CoreConnection;
import com.welroto.churchlife.webservice.CoreMarkAttendDateSelect;
import com.welroto.churchlife.webservice.CoreMarkAttendance;
import com.welroto.churchlife.webservice.CoreMyGroup;
import com.welroto.churchlife.webservice.CoreMyGroupGroupRoster;
import com.welroto.churchlife.webservice.CoreMyGroupMarkGroupRoster;
import com.welroto.churchlife.webservice.CoreMyGroupSmallGroupRoster;
import com.welroto.churchlife.webservice.CoreNotification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ThreeLineListItem {

	/**
	 * Id value that isNoResultsItem tests for and getNoResultsItem sets.
	 */
	public static String NORESULT_ID = "-1";
	
	/**
	 * The Group_Type codes that the factories below test.
	 */
	public static final int Groups = 0;
	public static final int Activities = 2;
	public static final int SmallGroups = 4;
	
	/**
	 * IndvID value by which a roster record asks for a message row instead of a person.
	 */
	private static Integer TOOMANY = -2;
	
	/**
	 * Texts start empty rather than null, so the id checks below can call equals on them.
	 */
	private String _id = "";
	private String _id2 = "";
	private String _id3 = "";
	private String _line1 = "";
	private String _line2 = "";
	private String _line2B = "";
	private String _line3 = "";
	private int _iconResourceId = 0;
	private boolean _ischecked = false;
	/**
	 * Checkbox shown by default; among the factories here only the TOOMANY rows turn it off.
	 */
	private boolean _showcheckbox = true;
	
	
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}
	
	public String getId2() {
		return _id2;
	}

	public void setId2(String id) {
		this._id2 = id;
	}
	
	public String getId3() {
		return _id3;
	}

	public void setId3(String id) {
		this._id3 = id;
	}
	
	public String getLine1() {
		return _line1;
	}

	public void setLine1(String line1) {
		this._line1 = line1;
	}

	public String getLine2() {
		return _line2;
	}

	public void setLine2(String line2) {
		this._line2 = line2;
	}
	
	public String getLine2B(){ return _line2B;}
	public void setLine2B(String line2b){ _line2B = line2b;}
	

	public String getLine3() {
		return _line3;
	}

	public void setLine3(String line3) {
		this._line3 = line3;
	}
	
	public int getIconResourceID(){
		return this._iconResourceId;
	}
	
	public void setIconResourceId(int iconResourceID){
		this._iconResourceId = iconResourceID;
	}
	
	/**
	 * The empty id is also the default, so a row never given an id counts as title-only.
	 */
	public Boolean isTitleOnlyItem(){
		return (_id.equals(""));
	}
	
	public Boolean isNoResultsItem(){
		return (_id.equals(NORESULT_ID));
	}
	
	public Boolean isChecked(){ return this._ischecked;}
	public void set_ischecked(boolean setchecked){ _ischecked = setchecked;}
	
	public Boolean showCheckBox(){ return this._showcheckbox; }
	public void setshowcheckbox(boolean setcheckbox){ _showcheckbox = setcheckbox;}
	
	public static ThreeLineListItem getTitleOnlyItem(String title){
		ThreeLineListItem tli = new ThreeLineListItem();
		tli.setId("");
		tli.setLine1(title);
		return tli;
	}
	
	public static ThreeLineListItem getNoResultsItem(String line1){
		ThreeLineListItem tli = new ThreeLineListItem();
		tli.setId(NORESULT_ID);
		tli.setLine1(line1);
		return tli;
	}
	
	public static ThreeLineListItem getThreeLineListItem(CoreComment comment){
		ThreeLineListItem tli = new ThreeLineListItem();
		// The id is the comment's type id, so several rows can share it; the date shows two-digit
		// month and day and a four-digit year, separated by slashes.
		tli.setId(Integer.toString(comment.CommentTypeID));
		tli.setLine1(comment.CommentBody);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		tli.setLine2(sdf.format(comment.CommentDate));
		return tli;
	}
	
	public static ThreeLineListItem getThreeLineListItem(CoreAssignment coreAssignment){
		ThreeLineListItem tli = new ThreeLineListItem();
		tli.setId(Integer.toString(coreAssignment.AssignmentID));
		tli.setLine1(coreAssignment.ContactInformation.getDisplayNameForList());
		tli.setLine2(coreAssignment.getDescription());
		tli.setIconResourceId(coreAssignment.getIconResourceId());
		return tli;
	}
	
	public static ThreeLineListItem getThreeLineListItem(CoreConnection coreConnection){
		ThreeLineListItem tli = new ThreeLineListItem();
		tli.setId(Integer.toString(coreConnection.ConnectionId));
		tli.setLine1(coreConnection.Comment);
		// The current time is read once and compared with the due date below.
		Date now = Calendar.getInstance(    ).getTime();
		
		// An open connection due before now gets a past due tag between due date and type, an open
		// one not yet due an incomplete tag; a completed one shows only due date and type.
		if(!coreConnection.Completed){
			if (coreConnection.DueDate.before(now)) tli.setLine2(coreConnection.getDueDateSring() +"<medium> <font color='#ff1f1c'> past due </font></medium>" +coreConnection.ConnectionTypeDescription);
			else tli.setLine2(coreConnection.getDueDateSring() +"<medium> <font color='#59c3fa'> incomplete </font></medium>" + coreConnection.ConnectionTypeDescription); //incomplete but not past due yet
		}else if(coreConnection.Completed) tli.setLine2(coreConnection.getDueDateSring() +" " +coreConnection.ConnectionTypeDescription);
		
		tli.setLine3(coreConnection.getAuthorList());
		tli.setIconResourceId(coreConnection.getIconResourceId());
		return tli;
	}
	
	public static ThreeLineListItem getThreeLineListItem(CoreNotification coreNotification){
		ThreeLineListItem tli = new ThreeLineListItem();
		tli.setId(Integer.toString(coreNotification.id));
		// The notification's line2 becomes the first line and dateAdded the third, leaving Line2
		// empty.
		tli.setLine1(coreNotification.line2);
		tli.setLine3(coreNotification.dateAdded);
		return tli;
	}
	
	public static ThreeLineListItem getThreeLineListItem(CoreMyGroup coreMyGroup, boolean showAddtionalDetails){
		ThreeLineListItem tli = new ThreeLineListItem();
		tli.setId(Integer.toString(coreMyGroup.Group_ID));
		tli.setId2(Integer.toString(coreMyGroup.Group_Type));
		// Id2 carries the Group_Type code, so the row's type can be read from its ids.
		tli.setId3(Integer.toString(coreMyGroup.Reserve_ID1));
		
		// Activity rows show the roster and Reserve_1 joined by " > ".
		if (coreMyGroup.Group_Type == Activities){
			tli.setLine1(coreMyGroup.RosterDescription + " > " + coreMyGroup.Reserve_1);
		}else{
			tli.setLine1(coreMyGroup.RosterDescription);
		}
		
		// Third line by type: activities join Reserve_2 to Reserve_4 when Reserve_2 is not empty,
		// small groups show Leader when IsLeader is Y in either case, groups show Reserve_2 or, if
		// empty, Reserve_1; other codes such as 1 get none.
		if (showAddtionalDetails){
			if(coreMyGroup.Group_Type == Activities){
				if (!"".equals(coreMyGroup.Reserve_2)) tli.setLine3(coreMyGroup.Reserve_2 + " " +  coreMyGroup.Reserve_3 + " " +  coreMyGroup.Reserve_4);
			}else if(coreMyGroup.Group_Type == SmallGroups){
				if (coreMyGroup.IsLeader.equalsIgnoreCase("Y")) tli.setLine3("Leader");
			}else if(coreMyGroup.Group_Type == Groups){
				if ("".equals(coreMyGroup.Reserve_2)) tli.setLine3(coreMyGroup.Reserve_1); else tli.setLine3(coreMyGroup.Reserve_2); 
			}
		}
		return tli;
	}
	


	public static ThreeLineListItem getThreeLineListItem(CoreMyGroupGroupRoster roster) {
		ThreeLineListItem tli = new ThreeLineListItem();
		
		// A TOOMANY record becomes a message row with no checkbox; its id keeps the TOOMANY value
		// and Id2 the group id.
		if (roster.IndvID == TOOMANY){
		    tli.setId(Integer.toString(roster.IndvID));
			tli.setId2(Integer.toString(roster.Group_ID));
			tli.setLine1(String.format("Wow - your group inlcudes more than %d people. It's outgrown our mobile app for marking attendance. To mark attendance for this group, open the full web app.", roster.Group_ID));
			tli.setshowcheckbox(false);
		}else{
			tli.setId(Integer.toString(roster.IndvID));
			tli.setLine1(roster.getDisplayName());
		}
		
		return tli;
	}
	
	public static ThreeLineListItem getThreeLineListItem(CoreMyGroupMarkGroupRoster roster) {
		ThreeLineListItem tli = new ThreeLineListItem();
		
		if (roster.IndvID == TOOMANY){
		    tli.setId(Integer.toString(roster.IndvID));
			tli.setId2(Integer.toString(roster.GroupID));
			tli.setLine1(String.format("Wow - your group inlcudes more than %d people. It's outgrown our mobile app for marking attendance. To mark attendance for this group, open the full web app.", roster.GroupID));
			tli.setshowcheckbox(false);
		}else{
			// A member row carries the marking date in Id2 and the event in Id3, and starts
			// checked only when MarkStatus is exactly P.
			tli.setId(Integer.toString(roster.IndvID));
			tli.setId2(roster.MarkingDate);
			tli.setId3(Integer.toString(roster.EventID));
			tli.setLine1(roster.getDisplayName());
			tli.set_ischecked(roster.MarkStatus.equals("P"));
		}
		
		return tli;
	}
	
	public static ThreeLineListItem getThreeLineListItem(CoreMyGroupSmallGroupRoster roster) {
		ThreeLineListItem tli = new ThreeLineListItem();
		
		if (roster.IndvID == TOOMANY){
		    tli.setId(Integer.toString(roster.IndvID));
			tli.setId2(Integer.toString(roster.GroupID));
			tli.setLine1(String.format("Wow - your group inlcudes more than %d people. It's outgrown our mobile app for marking attendance. To mark attendance for this group, open the full web app.", roster.GroupID));
			tli.setshowcheckbox(false);
		}else{
			tli.setId(Integer.toString(roster.IndvID));
			tli.setId2(Integer.toString(roster.GroupID));
			
			// A non-empty GoesByName is added in parentheses after the first and last name; the
			// checked flag copies IsChecked.
			if(!"".equals(roster.GoesByName)) tli.setLine1(roster.FirstName + " " + roster.LastName + " ("+roster.GoesByName+")");
			else tli.setLine1(roster.FirstName + " " + roster.LastName);
			
			tli.set_ischecked(roster.IsChecked);
		}
		
		return tli;
	}

	public static ThreeLineListItem getThreeLineListItem(CoreMarkAttendance coreMarkAttendance, boolean showAddtionalDetails){
		ThreeLineListItem tli = new ThreeLineListItem();
		tli.setId(Integer.toString(coreMarkAttendance.Group_ID));
		tli.setId2(Integer.toString(coreMarkAttendance.Group_Type));
		// Id3 carries the event id; only type Groups appends the Description after " > ".
		tli.setId3(Integer.toString(coreMarkAttendance.EventID));
		
		if(coreMarkAttendance.Group_Type == Groups) tli.setLine1(coreMarkAttendance.RosterDescription + " > " + coreMarkAttendance.Description);
		else tli.setLine1(coreMarkAttendance.RosterDescription);
		return tli;
	}

	public static ThreeLineListItem getThreeLineListItem(
			 CoreMarkAttendDateSelect coreMarkableDate) {
		ThreeLineListItem tli = new ThreeLineListItem();
		// These lines are HTML. The &#160 entities put non-breaking spaces between the month and
		// the day text.
		tli.setLine1("<b><big>" + coreMarkableDate.markDay + "</big></b>");
		tli.setLine2("<b><big>" + coreMarkableDate.markMonth + "&#160&#160&#160&#160&#160" +coreMarkableDate.markDayDesc + "</big></b>");
		
		// Line2B holds a marked tag for dates already marked and is empty otherwise; ismarked also
		// sets the checked flag below.
		if(coreMarkableDate.ismarked) tli.setLine2B("<font color='#ff1f1c'>marked</font></big></b>"); else tli.setLine2B("");
		
			
		// Id holds the group, Id2 the date as month/day/year and Id3 the event, so the chosen date
		// can be read back from the ids.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		tli.setId(Integer.toString(coreMarkableDate.Group_ID));
		tli.setId2(sdf.format(coreMarkableDate.markdate));
		tli.setId3(Integer.toString(coreMarkableDate.EventID));
		tli.set_ischecked(coreMarkableDate.ismarked);
		
		return tli;
	}
	
}
