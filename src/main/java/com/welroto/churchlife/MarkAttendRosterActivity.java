/*
 * Shows a group's roster as a checkbox list so attendance can be marked, then hands the result to
 * MarkAttendPostActivity. onCreate reads the group, event and date from the intent extras, builds
 * the screen and starts a load through MarkAttendRosterListLoader, passing onListLoaded as the
 * callback. If the loader reports attendance already posted for that date, a dialog offers to
 * start over with ismarked cleared and a new loader, or to close. Otherwise checkbox taps and
 * Select All update both the adapter rows and the loader's roster, and keep the "Total Marked
 * Present" count in step. Continue asks the loader for the posting string and sends it on with the
 * other extras.
 */
package com.welroto.churchlife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.MarkAttendRosterListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;

public class MarkAttendRosterActivity extends ChurchLifeMenu
{
	 /**
	  * Created lazily in loadListWithProgressDialog and holds the roster state that checkbox taps
	  * change and posting reads; set to null to force a fresh loader.
	  */
	 MarkAttendRosterListLoader _loader;
	 Button addButton;
	 Button continuebutton;
	 String datetoday;
	 Button selectAll;
	 ListView mgListview;
	 ThreeLineListItemAdapter listAdapter;	 
	 int groupid;
	 int eventid;
	 String groupdescription = "Group Name";
	 int grouptype = 0;
	 String markdate;
	 /**
	  * Chooses between the loader's "Marked" and unmarked roster methods for Groups, and is
	  * cleared when the user chooses to enter new markings.
	  */
	 Boolean ismarked = false;
	 LinearLayout ll;
	 Button selectbutton;	 
	 TextView checkedtext;
	 int listcount = 0;
	 
     // Group types
     public static final int Groups = 0;
     /**
      * Only Groups and SmallGroups change loader state in the select handlers below; other types,
      * such as Activities, only change the on-screen rows.
      */
     public static final int Activities = 2;
     public static final int SmallGroups = 4;
     
     /**
      * Recomputed after each load, checkbox tap and Select All, and sent to the post screen as
      * "totalmarked".
      */
     int totalmarked = 0;
	
     private boolean mReturningWithResult = false;
     
	@Override
	public void onCreate(Bundle bundle)
	{	
		super.onCreate(bundle);
		// Each extra is read only when present, so missing keys keep their defaults: ids 0,
		// markdate null, grouptype 0 (Groups), ismarked false.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{		
			if(extras.containsKey("groupid")) 				
				groupid = extras.getInt("groupid");
			if(extras.containsKey("eventid")) 				
				eventid = extras.getInt("eventid");
			if(extras.containsKey("groupdescription"))
				groupdescription = extras.getString("groupdescription");			
			if(extras.containsKey("grouptype"))
				grouptype = extras.getInt("grouptype");			
			if(extras.containsKey("markdate"))
				markdate = extras.getString("markdate");
			if(extras.containsKey("ismarked"))
				ismarked = extras.getBoolean("ismarked");
		}
		
		this.setTitle(groupdescription);		
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mglist2, null, false);
		content_frame.addView(view);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});

		continuebutton = (Button)findViewById(R.id.continueButton);
		continuebutton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{ 				 
			//Start MarkAttendPostActivity Activity	 				
			startMarkAttendRosterActivity(groupid, eventid, groupdescription, grouptype, markdate, ismarked);			
			}
		});
		
		// Continue, Select All and the count header stay hidden until a loaded list's first item
		// asks for checkboxes.
		continuebutton.setVisibility(View.INVISIBLE);
		
		selectbutton = (Button)findViewById(R.id.selectall);
		selectbutton.setVisibility(View.INVISIBLE);
		selectbutton.setText("  Select All  ");
		selectbutton.setOnClickListener(new View.OnClickListener()
		{ 
			public void onClick(View v)
			{ 				 
				listAdapter = (ThreeLineListItemAdapter) mgListview.getAdapter();
				int itemCount = listAdapter.getCount();
				
				Boolean ischecked = false;
				
				if ("  Select All  ".equals(selectbutton.getText().toString())){
					ischecked = true;
					selectbutton.setText("  Clear All  ");
				}
				else{
					ischecked = false;
					selectbutton.setText("  Select All  ");
				}

				for (int i=0; i<itemCount; i++){				
					listAdapter.getItem(i).set_ischecked(ischecked);
				}
				
				int count = 0;
				
				// The loader is updated by position as well as the adapter rows, because the
				// posting string is built from the loader; with count 0 this walks positions 0 to
				// getListSize()-1.
				for (int i=count; i<_loader.getListSize()+count; i++){
					if (grouptype == SmallGroups)
						_loader.setRosterByPosition(i, ischecked);
					else if (grouptype == Groups)
						if (ismarked == false)
							_loader.setGroupRosterByPosition(i, ischecked);
						else
							_loader.setGroupRosterMarkedByPosition(i, ischecked);
				}
				
				if (ischecked){
					// With count 0 the total is every adapter row, e.g. 12 rows shows "Total
					// Marked Present: 12".
					checkedtext.setText(String.format("Total Marked Present: %d", itemCount-count));
					totalmarked = itemCount-count;
				}
				else{
					checkedtext.setText("Total Marked Present: 0");
					totalmarked = 0;
				}
				
				listAdapter.notifyDataSetChanged();			
			}
		});
		
		checkedtext = (TextView) findViewById(R.id.headerTextView2);
		checkedtext.setVisibility(View.INVISIBLE);
		
		bindControls();		
		loadListWithProgressDialog(true);		
	}	

	private void bindControls()
	{
		mgListview = (ListView)findViewById(R.id.ListView01);
		ll = (LinearLayout)findViewById(R.id.footer);
	}

	/**
	 * A title-only row that is not the "no results" row loads the next part of the list; any
	 * failure is reported to the user and logged.
	 */
	private void ItemSelected(ThreeLineListItem selectedListItem)
	{
		try
		{		
			if(selectedListItem.isTitleOnlyItem() == true && selectedListItem.isNoResultsItem() == false)
			{
				loadListWithProgressDialog(true);
			}
		}
		catch(Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);			
		}
	}
	
	
	/**
	 * Shows the wait dialog first; onListLoaded dismisses it in its finally block once the loader
	 * calls back.
	 */
	private void loadListWithProgressDialog(boolean loadNext)
	{
		showWaitDialog(getString(R.string.MyGroupList_ProgressRosterDialog));			
		
		try {				 
			 // Reusing the loader keeps its paging position and roster state; it is rebuilt only
			 // when null, e.g. on first load or after choosing Continue in the already-posted
			 // dialog.
			 if(this._loader == null) {				 			 
				 this._loader = new MarkAttendRosterListLoader(MarkAttendRosterActivity.this, groupid, eventid, markdate, grouptype, ismarked);
			 }
			 
			 if (loadNext)
				 this._loader.LoadNext(this.onListLoaded);
			 else
				 this._loader.LoadPrevious(this.onListLoaded);
		 }
		 catch(Exception e) {
			 ExceptionHelper.notifyUsers(e, this);
			 ExceptionHelper.notifyNonUsers(e);
		 }
	}
	
	final Runnable onListLoaded = new Runnable()
	{
		public void run()
		{
			try {
				if(_loader.success() == false) {
					// Rethrowing the loader's failure sends it to the catch below, so it is
					// reported and the wait dialog still closes.
					throw _loader.getException();
				}		
								
				if (_loader.isCRMarked() ){					
					AlertDialog.Builder builder = new AlertDialog.Builder(MarkAttendRosterActivity.this);
					builder.setMessage("Attendance has already been posted. Would you like to enter new markings for this date?")
					     .setCancelable(true)
					     .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int id) {
					        	 // Dropping the loader with ismarked false makes the next load
					        	 // build a loader for new markings, so Groups taps then use the
					        	 // unmarked methods.
					        	 ismarked = false;
					        	 _loader = null;
					        	 loadListWithProgressDialog(true);
					         }
					     })
					     .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int id) {
					              finish();
					        	  dialog.cancel();
					         }
					     });
					AlertDialog dialog = builder.create();
					
					dialog.show();
				}
				else{
					// An empty list makes get(0) throw, which the catch below reports.
					ThreeLineListItem newTopOfList = _loader.getList().get(0);
					
					//Save the top item and its relative distance from the top of the screen before refreshing the list. Using this we'll know the position to put itemArrayAdapter
					int index = mgListview.getFirstVisiblePosition();
					View v = mgListview.getChildAt(0);
					// The first visible row's pixel offset, or 0 when nothing is drawn yet, lets
					// setSelectionFromTop restore the scroll position after the adapter is
					// replaced.
					int top = (v == null) ? 0 : v.getTop();			
								
					//Here we recreate the item adapter with the new list
					final ThreeLineListItemAdapter itemArrayAdapter = new ThreeLineListItemAdapter(MarkAttendRosterActivity.this, _loader.getList());
					
					// The first item decides checkbox mode for the whole list.
					if (newTopOfList.showCheckBox())
						itemArrayAdapter.ShowCheckBox();
					
					if (newTopOfList.showCheckBox()){
						selectbutton.setVisibility(View.VISIBLE);
						continuebutton.setEnabled(true);
						continuebutton.setVisibility(View.VISIBLE);
						checkedtext.setVisibility(View.VISIBLE);
					}
										
					itemArrayAdapter.setonCBClickListener(new ThreeLineListItemAdapter.OnCBClickListener()
					{  					
						public void onCBClick(CheckBox checkbox)	
						{  
							if (checkbox == null)
								return;
							
							// The checkbox tag must be a String or a Number, or toInt throws.
							int accountid = toInt(checkbox.getTag());
							if (grouptype == SmallGroups){
								_loader.setRosterById(accountid, checkbox.isChecked());
								//Need to set the itemArrayAdapterList
								int itemCount = itemArrayAdapter.getCount();
								int count = 0;
								for (int i=0; i<itemCount; i++){
									ThreeLineListItem item = itemArrayAdapter.getItem(i);
									// Row ids are strings, parsed here to compare with the tag's
									// account id.
									if (Integer.valueOf(item.getId()) == accountid)
										item.set_ischecked(checkbox.isChecked());
									if (item.isChecked())
										count++;
								}
								checkedtext.setText("Total Marked Present: " + count);
								totalmarked = count;
							}
							else if (grouptype == Groups){
								if (ismarked == false){
									_loader.setGroupRosterById(accountid, checkbox.isChecked());
									//Need to set the itemArrayAdapterList
									int itemCount = itemArrayAdapter.getCount();
									int count = 0;
									for (int i=0; i<itemCount; i++){
										ThreeLineListItem item = itemArrayAdapter.getItem(i);
										if (Integer.valueOf(item.getId()) == accountid)
											item.set_ischecked(checkbox.isChecked());
										if (item.isChecked())
											count++;
									}
									checkedtext.setText("Total Marked Present: " + count);
									totalmarked = count;
								}
								else {
									_loader.setGroupRosterMarkedById(accountid, checkbox.isChecked());
									//Need to set the itemArrayAdapterList
									int itemCount = itemArrayAdapter.getCount();
									int count = 0;
									for (int i=0; i<itemCount; i++){
										ThreeLineListItem item = itemArrayAdapter.getItem(i);
										if (Integer.valueOf(item.getId()) == accountid)
											item.set_ischecked(checkbox.isChecked());
										if (item.isChecked())
											count++;
									}
									checkedtext.setText("Total Marked Present: " + count);
									totalmarked = count;
								}
							}
														
						}  
					});
					
					mgListview.setAdapter(itemArrayAdapter);
					mgListview.setSelectionFromTop(index, top);	
					// After a load the count comes from the adapter, so rows the loader already
					// returns checked are included.
					totalmarked = itemArrayAdapter.getCountChecked();
					checkedtext.setText("Total Marked Present: " + totalmarked);
					listcount = itemArrayAdapter.getCount();
				}
			}
			catch(Throwable e)
			{
				ExceptionHelper.notifyUsers(e, MarkAttendRosterActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			}
			finally
			{
				dismissWaitDialog();
			}
		}
	};
	
	/**
	 * The id must be numeric text or parseInt throws; kind is not used.
	 */
	private void startIndivActivity(String id, String kind)
	{
      	new IndividualActivityLoader(this, getString(R.string.IndividualList_ProgressDialogForIndiv)).loadIndividualWithProgressWindow(Integer.parseInt(id));
	}
	
	/**
	 * Builds the posting string for the grouptype and ismarked passed in; for any type other than
	 * SmallGroups or Groups, markstring stays null.
	 */
	private void startMarkAttendRosterActivity(int groupid, int eventid, String groupdescription, int grouptype, String markdate, boolean ismarked){
		
		String markstring = null;
		if (grouptype == SmallGroups)
			markstring = _loader.getSGRosterForPosting();
		else if (grouptype == Groups){	
			if (ismarked == false)
				markstring = _loader.getClassRosterForPosting();
			else
				markstring = _loader.getClassMarkedRosterForPosting();
		}
				 
		// Make Intent
		Intent intent = new Intent(getBaseContext(), MarkAttendPostActivity.class);
		
		//Set groupid + eventid + groupdescription + grouptype + markdate + ismarked + totalmarked + markstring
		intent.putExtra("groupid", groupid);
		intent.putExtra("eventid", eventid);
		intent.putExtra("groupdescription", groupdescription);
		intent.putExtra("grouptype", grouptype);
		intent.putExtra("markdate", markdate);
		intent.putExtra("ismarked", ismarked);
		// totalmarked is read from the field, not passed in, so it reflects the latest tap or
		// load.
		intent.putExtra("totalmarked", totalmarked);
		intent.putExtra("markstring", markstring);

		//Start MarkAttendPostActivity
		startActivity(intent);
	}
	
	// Converts a String or Number tag to an int
	 public static int toInt(Object row)
	    {
	    if(row instanceof String)
	      {
	      return Integer.parseInt((String) row);
	      } else if(row instanceof Number) {
	      return ((Number) row).intValue();
	      }
	    else
	      {
	      row.toString();
	      throw new IllegalArgumentException("This Object doesn't represent an int");
	      }
	    }
}
