package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.ListLoaderBase;
import com.welroto.churchlife.listhandling.MarkAttendDateSelectListLoader;
import com.welroto.churchlife.listhandling.MarkAttendanceListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;

/**
 * Lists the groups the signed-in user may mark. A tap on a group lists its dates to mark, and a
 * tap on a date opens MarkAttendRosterActivity for that group and date. Back from the dates
 * returns to the groups.
 */
public class MarkAttendListActivity extends ChurchLifeMenu {
	MarkAttendanceListLoader _groupLoader;
	MarkAttendDateSelectListLoader _dateLoader;
	ListView mgListview;

	// The group whose dates are shown; the date rows carry only its id and event id.
	String groupdescription;
	int grouptype;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Menu_MarkAttendHeading);

		//Add the activity specific layout file into the framework
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_frame.addView(li.inflate(R.layout.mglist, null, false));

		mgListview = (ListView) findViewById(R.id.ListView01);
		mgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
				ItemSelected((ThreeLineListItem) adapterView.getAdapter().getItem(position));
			}
		});

		_groupLoader = new MarkAttendanceListLoader(this, getCurrentUser().IndvId, false);
		load(_groupLoader);
	}

	private void ItemSelected(ThreeLineListItem listItem) {
		try {
			if (listItem.isNoResultsItem()) {
				return;
			}
			if (listItem.isTitleOnlyItem()) {
				// A "more" row loads the next page of the list on screen
				load(_dateLoader != null ? _dateLoader : _groupLoader);
			} else if (_dateLoader == null) {
				// A group: id is the group, id2 its type, id3 its event
				groupdescription = listItem.getLine1();
				grouptype = Integer.parseInt(listItem.getId2());
				_dateLoader = new MarkAttendDateSelectListLoader(this, Integer.parseInt(listItem.getId()),
						Integer.parseInt(listItem.getId3()), grouptype, 30);
				setTitle(groupdescription);
				load(_dateLoader);
			} else {
				// A date: id is the group, id2 the date as MM/dd/yyyy, id3 the event, checked when marked
				Intent intent = new Intent(getBaseContext(), MarkAttendRosterActivity.class);
				intent.putExtra("groupid", Integer.parseInt(listItem.getId()));
				intent.putExtra("eventid", Integer.parseInt(listItem.getId3()));
				intent.putExtra("groupdescription", groupdescription);
				intent.putExtra("grouptype", grouptype);
				intent.putExtra("markdate", listItem.getId2());
				intent.putExtra("ismarked", (boolean) listItem.isChecked());
				startActivity(intent);
			}
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, MarkAttendListActivity.this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	@Override
	public void onBackPressed() {
		// From a group's dates, back shows the groups again (an open drawer closes first)
		if (_dateLoader != null && !drawer.isDrawerOpen(GravityCompat.START)) {
			_dateLoader = null;
			setTitle(R.string.Menu_MarkAttendHeading);
			mgListview.setAdapter(new ThreeLineListItemAdapter(this, _groupLoader.getList()));
		} else
			super.onBackPressed();
	}

	private void load(final ListLoaderBase<ThreeLineListItem> loader) {
		showWaitDialog(getString(R.string.MyGroupList_ProgressDialog));
		// A loader that already has rows is on screen and grows by a page: keep the scroll position
		final boolean samelist = loader.getList() != null;
		loader.LoadNext(new Runnable() {
			public void run() {
				try {
					if (!loader.success())
						throw loader.getException();
					int index = samelist ? mgListview.getFirstVisiblePosition() : 0;
					View v = mgListview.getChildAt(0);
					int top = (v == null || !samelist) ? 0 : v.getTop();
					mgListview.setAdapter(new ThreeLineListItemAdapter(MarkAttendListActivity.this, loader.getList()));
					mgListview.setSelectionFromTop(index, top);
				} catch (Throwable e) {
					ExceptionHelper.notifyUsers(e, MarkAttendListActivity.this);
					ExceptionHelper.notifyNonUsers(e);
				} finally {
					dismissWaitDialog();
				}
			}
		});
	}
}
