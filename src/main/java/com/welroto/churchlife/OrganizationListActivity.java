/*
 * Shows a paged list of organizations inside the shared menu frame, keeping one
 * OrganizationListLoader for the life of the screen. Each page request shows a wait dialog and
 * passes onListLoaded to LoadNext. That callback puts a new adapter over the loader's whole list,
 * returns to the first row that was visible and then dismisses the dialog. Taps go through
 * ItemSelected, which either requests another page or opens the staff screen with the
 * organization's id and name.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.OrganizationListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;

/**
 * Lists the site's organizations. A tap on one opens its staff; a tap on the "more" row loads the
 * next page.
 */
public class OrganizationListActivity extends ChurchLifeMenu {
	OrganizationListLoader _loader;
	ListView _listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Only launches from the sign-in screen carry "fromlogin", so doUpdatePhoneKey runs just
		// after a sign-in.
		if (extras != null && extras.containsKey("fromlogin")) {
			doUpdatePhoneKey();
		}

		//Add the activity specific layout file into the framework
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_frame.addView(li.inflate(R.layout.organizationlist, null, false));

		setTitle(R.string.Menu_Organizations);

		bindControls();
		loadListWithProgressDialog();
	}

	private void bindControls() {
		_listview = (ListView) findViewById(R.id.ListView01);
		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				ThreeLineListItem item = (ThreeLineListItem) adapterView.getAdapter().getItem(position);
				ItemSelected(item);
			}
		});
	}

	private void ItemSelected(ThreeLineListItem item) {
		try {
			if (item.isNoResultsItem()) {
				return;
			}
			if (item.isTitleOnlyItem()) {
				// the "more" row
				loadListWithProgressDialog();
			} else {
				Intent intent = new Intent(getBaseContext(), OrganizationStaffActivity.class);
				// The id is parsed here. A non-numeric id throws NumberFormatException, which the
				// catch below reports.
				intent.putExtra("orgid", Integer.parseInt(item.getId()));
				intent.putExtra("orgname", item.getLine1());
				startActivity(intent);
			}
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	final Runnable onListLoaded = new Runnable() {
		public void run() {
			try {
				// A failed load is rethrown so the catch reports it through the same path as any
				// other error.
				if (!_loader.success())
					throw _loader.getException();

				// Read before setAdapter, which resets the scroll. setSelection then puts that row
				// back at the top, so after a new page the user stays where they were.
				int index = _listview.getFirstVisiblePosition();
				_listview.setAdapter(new ThreeLineListItemAdapter(OrganizationListActivity.this, _loader.getList()));
				_listview.setSelection(index);
			} catch (Throwable e) {
				ExceptionHelper.notifyUsers(e, OrganizationListActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			} finally {
				// In finally, so the dialog closes whether the load succeeded or failed.
				dismissWaitDialog();
			}
		}
	};

	private void loadListWithProgressDialog() {
		showWaitDialog(getString(R.string.OrganizationList_ProgressDialog));

		try {
			// Created once and reused for every later page.
			if (_loader == null) {
				_loader = new OrganizationListLoader(this);
			}
			_loader.LoadNext(onListLoaded);
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}
}
