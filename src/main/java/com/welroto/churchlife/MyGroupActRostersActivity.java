/*
 * Shows a read-only roster for the group and reservation passed in the intent extras. onCreate
 * sets up the screen and starts a load through MyGroupActRosterListLoader, which calls
 * onListLoaded when done. That callback replaces the list's adapter while keeping the scroll
 * position. Tapping a row either loads more or opens that person through IndividualActivityLoader.
 */
package com.welroto.churchlife;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.MyGroupActRosterListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;

public class MyGroupActRostersActivity extends ChurchLifeMenu
{
	MyGroupActRosterListLoader _loader;
	ThreeLineListItemAdapter _itemArrayAdapter;
	Button addButton;
	String datetoday;
	ListView mgListview;
	int groupid;
	String groupdescription = "Group Name";
	int grouptype = 0;
	/**
	 * Defaults to 0 when the extra is absent and is passed to the loader along with groupid.
	 */
	int reserveid = 0;
	LinearLayout ll;

	private boolean mReturningWithResult = false;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			if(extras.containsKey("groupid"))
				groupid = extras.getInt("groupid");
			if(extras.containsKey("groupdescription"))
				groupdescription = extras.getString("groupdescription");
			if(extras.containsKey("grouptype"))
				grouptype = extras.getInt("grouptype");
			if(extras.containsKey("reserveid"))
				reserveid = extras.getInt("reserveid");
		}

		this.setTitle(groupdescription);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mglist, null, false);
		content_frame.addView(view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Must run before the first load, since onListLoaded and the click listener use
		// mgListview.
		bindControls();

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});

		loadListWithProgressDialog(true);
	}

	private void bindControls()
	{
		mgListview = (ListView)findViewById(R.id.ListView01);
		ll = (LinearLayout)findViewById(R.id.footer);

		mgListview.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
					{
						// The adapter holds ThreeLineListItem rows, so the cast matches what
						// onListLoaded set.
						ThreeLineListItem selectedListItem = (ThreeLineListItem)parent.getAdapter().getItem(position);
						ItemSelected(selectedListItem);
					}
				}
		);
	}

	private void ItemSelected(ThreeLineListItem selectedListItem)
	{
		try
		{
			// A title-only row that is not the "no results" row loads more. The "no results" row
			// does nothing, and every other row opens that individual.
			if(selectedListItem.isTitleOnlyItem() && !selectedListItem.isNoResultsItem())
			{
				loadListWithProgressDialog(true);
			}
			else if (!selectedListItem.isNoResultsItem())
			{
				startIndivActivity(selectedListItem.getId(), "staff");
			}
		}
		catch(Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}


	/**
	 * Shows the wait dialog before loading; onListLoaded dismisses it whether the load succeeded
	 * or failed.
	 */
	private void loadListWithProgressDialog(boolean loadNext)
	{
		showWaitDialog(getString(R.string.MyGroupList_ProgressRosterDialog));

		try {
			// The loader is built once and reused, so later LoadNext calls continue from where it
			// stopped.
			if(this._loader == null) {
				this._loader = new MyGroupActRosterListLoader(MyGroupActRostersActivity.this, groupid, reserveid);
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
					throw _loader.getException();
				}

				// The first item is read only as a check: an empty list throws here and is
				// reported by the catch below.
				ThreeLineListItem newTopOfList = _loader.getList().get(0);

				//Save the top item and its relative distance from the top of the screen before refreshing the list. Using this we'll know the position to put itemArrayAdapter
				int index = mgListview.getFirstVisiblePosition();
				View v = mgListview.getChildAt(0);
				// The first visible row's pixel offset, or 0 with no rows drawn, restores the
				// scroll position once the adapter is swapped.
				int top = (v == null) ? 0 : v.getTop();

				//Here we recreate the item adapter with the new list
				ThreeLineListItemAdapter itemArrayAdapter = new ThreeLineListItemAdapter(MyGroupActRostersActivity.this, _loader.getList());

				mgListview.setAdapter(itemArrayAdapter);
				mgListview.setSelectionFromTop(index, top);				
			}
			catch(Throwable e)
			{
				ExceptionHelper.notifyUsers(e, MyGroupActRostersActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			}
			finally
			{
				dismissWaitDialog();
			}
		}
	};

	private void startIndivActivity(String id, String kind)
	{
		// The row id must be numeric text, or parseInt throws and ItemSelected reports the error.
		new IndividualActivityLoader(this, getString(R.string.IndividualList_ProgressDialogForIndiv)).loadIndividualWithProgressWindow(Integer.parseInt(id));
	}
}
