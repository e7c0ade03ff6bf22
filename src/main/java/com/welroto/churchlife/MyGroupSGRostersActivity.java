/*
 * Shows the members of one small group, loaded through MyGroupSGRosterListLoader, and opens a
 * member's details on tap. onCreate takes the groupid, groupdescription and grouptype extras, sets
 * the description as the title and puts the mglist layout into the menu frame. It wires the
 * toolbar back arrow and then starts the first load. The loader lives in _loader across pages.
 * Every load opens a wait dialog that onListLoaded closes.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.MyGroupSGRosterListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;

public class MyGroupSGRostersActivity extends ChurchLifeMenu {
	ThreeLineListItemAdapter _itemArrayAdapter;
	MyGroupSGRosterListLoader _loader;
	ListView mgListview;
	LinearLayout ll;
	String datetoday;
	Button addButton;
	int groupid;
	/**
	 * Fallback title when no "groupdescription" extra is passed.
	 */
	String groupdescription = "Group Name";
	int grouptype = 0;

	private boolean mReturningWithResult = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey("groupid")) {
				// A missing "groupid" leaves 0, which the loader then receives.
				groupid = extras.getInt("groupid");
			}
			if (extras.containsKey("groupdescription")) {
				groupdescription = extras.getString("groupdescription");
			}
			if (extras.containsKey("grouptype")) {
				grouptype = extras.getInt("grouptype");
			}
		}

		setTitle(groupdescription);
		
		//Add the activity specific layout file into the framework
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = li.inflate(R.layout.mglist, null, false);
		
		content_frame.addView(v);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		bindControls();
		
		// Back arrow: finish with the right-slide animation pair rather than the system default.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});
		
		loadListWithProgressDialog(true);
	}

	private void bindControls() {
		mgListview = (ListView) findViewById(R.id.ListView01);
		ll = (LinearLayout) findViewById(R.id.footer);

		mgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
				ThreeLineListItem aItem = (ThreeLineListItem) adapterView.getAdapter().getItem(position);
				ItemSelected(aItem);
			}
		});

	}

	private void ItemSelected(ThreeLineListItem listItem) {
		try {
			// A title-only, non-no-results row fetches another page. Any other row is treated as a
			// member, and its id is parsed as an int, so a non-numeric id is reported through the
			// catch.
			if (listItem.isTitleOnlyItem() && (listItem.isNoResultsItem() == false)) {
				loadListWithProgressDialog(true);
			} else {
				startIndivActivity(listItem.getId(), "staff");
			}
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, MyGroupSGRostersActivity.this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * Called by the loader when a load ends. It swaps in an adapter over the loader's whole list
	 * at the same scroll spot, or rethrows the loader's exception for reporting. The wait dialog
	 * is closed in finally either way. An empty list throws at get(0) and is reported.
	 */
	final Runnable onListLoaded = new Runnable() {
		public void run() {
			try {
				if (_loader.success()) {
					ThreeLineListItem firstListItem = _loader.getList().get(0);

					// Keep the scroll position when the adapter is replaced
					int index = mgListview.getFirstVisiblePosition();
					View v = mgListview.getChildAt(0);
					int top = (v == null) ? 0 : v.getTop();

					ThreeLineListItemAdapter adapter = new ThreeLineListItemAdapter(
							MyGroupSGRostersActivity.this, _loader.getList());
					mgListview.setAdapter(adapter);

					mgListview.setSelectionFromTop(index, top);
				} else
					throw _loader.getException();
			}

			catch (Throwable e) {
				ExceptionHelper.notifyUsers(e, MyGroupSGRostersActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			}

			finally {
				dismissWaitDialog();
			}
		}
	};

	/**
	 * The small-group loader is made once from groupid; later calls only page it forward or back.
	 */
	private void loadListWithProgressDialog(boolean loadNext) {

		showWaitDialog(getString(R.string.MyGroupList_ProgressRosterDialog));
		try {
			if (_loader == null) {
				_loader = new MyGroupSGRosterListLoader(this, groupid);
			}

			if (loadNext)
				_loader.LoadNext(onListLoaded);
			else
				_loader.LoadPrevious(onListLoaded);
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, MyGroupSGRostersActivity.this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * Loads the individual by numeric id behind a progress window.
	 */
	private void startIndivActivity(String id, String name) {
		IndividualActivityLoader pl = new IndividualActivityLoader(this, getString(R.string.IndividualList_ProgressDialogForIndiv));
		pl.loadIndividualWithProgressWindow(Integer.parseInt(id));
	}

}
