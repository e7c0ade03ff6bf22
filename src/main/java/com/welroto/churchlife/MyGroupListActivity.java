/*
 * Shows a person's group memberships as a list filled by MyGroupListLoader, and opens a roster
 * screen for a tapped group. onCreate picks whose groups to load: the signed-in user, or the
 * person in an "indvnumber" extra, which also turns roster drill-down off and duplicates on. It
 * then puts the mglist layout into the menu frame, binds the click handler and starts the first
 * load. The loader is built once and kept in _loader. Each load shows a wait dialog that
 * onListLoaded dismisses when the loader calls it back.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.MyGroupListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;
import com.welroto.churchlife.webservice.CoreAcsUser;

public class MyGroupListActivity extends ChurchLifeMenu {
	ThreeLineListItemAdapter _itemArrayAdapter;
	MyGroupListLoader _loader;
	ListView mgListview;
	LinearLayout ll;
	String datetoday;
	Button addButton;
	int indvNumber;
	/**
	 * When false, taps on group rows never open a roster; it is cleared only when another person's
	 * groups are shown.
	 */
	boolean showRosters = true;
	/**
	 * Handed to the loader when it is built and used to choose the title; set only by the
	 * "indvnumber" extra.
	 */
	boolean showDuplicates = false;

    /**
     * Values of an item's second id that choose the roster screen; any other value opens nothing.
     */
    public static final int Groups = 0;
    public static final int Activities = 2;
    public static final int SmallGroups = 4;

	private boolean mReturningWithResult = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to the signed-in user; an "indvnumber" extra replaces it below.
		indvNumber = GlobalState.getInstance().getUser().IndvId;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("indvnumber")) {
				indvNumber = extras.getInt("indvnumber");
				// Viewing another person's groups: don't show the group rosters
				// and DO show the duplicates
				showRosters = false;
				showDuplicates = true;
			}
		}

		if (showDuplicates) {
			setTitle(R.string.Menu_GroupsHeading);
		} else {
			setTitle(R.string.Menu_MyGroupsHeading);
		}
		
		//Add the activity specific layout file into the framework
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = li.inflate(R.layout.mglist, null, false);
		
		content_frame.addView(v);
		bindControls();
		loadListWithProgressDialog(true);
	}

	private void bindControls() {
		mgListview = (ListView) findViewById(R.id.ListView01);
		mgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
				ThreeLineListItem aItem = (ThreeLineListItem) adapterView.getAdapter().getItem(position);
				// Only staff, admins and users who may search people can drill into the rosters.
				if ((getCurrentUser().HasPermission(CoreAcsUser.SECURITYROLE_STAFF)
						|| getCurrentUser().HasPermission(CoreAcsUser.SECURITYROLE_ADMINISTRATOR)
						|| getCurrentUser().HasPermission(CoreAcsUser.PERMISSION_LOCATEPERSON)
						|| getCurrentUser().HasPermission(CoreAcsUser.PERMISSION_MEMBERSEARCH) ) && showRosters) { 

					// ItemSelected runs before the type check, so a title-only row can still
					// request the next page. This branch is reached only with one of the four
					// permissions and showRosters set.
					ItemSelected(aItem);
					// Title-only and no-results rows carry no group type to parse.
					if (aItem.getId2().equals("")) return;
				
					// Example: a row with id "12", id2 "2" and id3 "7" opens
					// MyGroupActRostersActivity with groupid 12, grouptype 2 and reserveid 7.
					if (Integer.valueOf(aItem.getId2()) == Groups) {
						startGroupRosterActivity(Integer.parseInt(aItem.getId()),aItem.getLine1(),Integer.parseInt(aItem.getId2()));
					} else if (Integer.valueOf(aItem.getId2()) == Activities) {
						// Only activity rows pass the third id, so getId3 must parse as an int
						// here.
						startActRosterActivity(Integer.parseInt(aItem.getId()),aItem.getLine1(),Integer.parseInt(aItem.getId2()),Integer.parseInt(aItem.getId3()));
					} else if (Integer.valueOf(aItem.getId2()) == SmallGroups) {
						startSGRosterActivity(Integer.parseInt(aItem.getId()),aItem.getLine1(),Integer.parseInt(aItem.getId2()));
					}
				}
			}
		});

	}

	private void ItemSelected(ThreeLineListItem listItem) {
		try {
			// A title-only row that is not the no-results row asks the same loader for its next
			// page.
			if (listItem.isTitleOnlyItem() && (listItem.isNoResultsItem() == false)) {
				loadListWithProgressDialog(true);
			}
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, MyGroupListActivity.this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * Callback handed to the loader. On success it replaces the adapter with the loader's whole
	 * list. On failure it rethrows the loader's exception so that it is reported. In every case it
	 * dismisses the wait dialog opened by loadListWithProgressDialog. An empty list makes get(0)
	 * throw, which is reported the same way.
	 */
	final Runnable onListLoaded = new Runnable() {
		public void run() {
			try {
				if (_loader.success()) {
					ThreeLineListItem firstListItem = _loader.getList().get(0);

					// Keep the scroll position when the adapter is replaced
					int index = mgListview.getFirstVisiblePosition();
					View v = mgListview.getChildAt(0);
					// With no row on screen, the offset falls back to 0.
					int top = (v == null) ? 0 : v.getTop();

					ThreeLineListItemAdapter adapter = new ThreeLineListItemAdapter(
							MyGroupListActivity.this, _loader.getList());
					mgListview.setAdapter(adapter);

					// Restores the first visible row and its pixel offset, so replacing the
					// adapter after a page load keeps the list where the user left it.
					mgListview.setSelectionFromTop(index, top);
				} else
					throw _loader.getException();
			}

			catch (Throwable e) {
				ExceptionHelper.notifyUsers(e, MyGroupListActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			}

			finally {
				dismissWaitDialog();
			}
		}
	};

	/**
	 * The loader is built on the first call from indvNumber and showDuplicates and then reused, so
	 * later changes to those fields don't reach it. loadNext picks LoadNext or LoadPrevious.
	 */
	private void loadListWithProgressDialog(boolean loadNext) {
		showWaitDialog(getString(R.string.MyGroupList_ProgressDialog));

		try {
			if (_loader == null) {
				_loader = new MyGroupListLoader(this, indvNumber, showDuplicates);

			}

			if (loadNext)
				_loader.LoadNext(onListLoaded);
			else
				_loader.LoadPrevious(onListLoaded);
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, MyGroupListActivity.this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * The extras set here are the ones the roster activities read in their onCreate.
	 */
	private void startGroupRosterActivity(int groupID, String description, int grouptype) {
		Intent intent = new Intent(this.getBaseContext(), MyGroupRostersActivity.class);
		intent.putExtra("groupid", groupID);
		intent.putExtra("groupdescription", description);
		intent.putExtra("grouptype", grouptype);
		this.startActivity(intent);
	}

	private void startSGRosterActivity(int groupID, String description, int grouptype) {
		Intent intent = new Intent(this.getBaseContext(), MyGroupSGRostersActivity.class);
		intent.putExtra("groupid", groupID);
		intent.putExtra("groupdescription", description);
		intent.putExtra("grouptype", grouptype);
		this.startActivity(intent);
	}
	
	private void startActRosterActivity(int groupID, String description, int grouptype, int reserveid) {
		Intent intent = new Intent(this.getBaseContext(), MyGroupActRostersActivity.class);
		intent.putExtra("groupid", groupID);
		intent.putExtra("groupdescription", description);
		intent.putExtra("grouptype", grouptype);
		intent.putExtra("reserveid", reserveid);
		this.startActivity(intent);
	}

}
