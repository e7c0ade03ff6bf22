/*
 * Shows a paged list of notifications inside the shared menu frame. onCreate inflates the list
 * layout into content_frame, wires taps to ItemSelected and starts the first load. Each load shows
 * a wait dialog and asks the one PNListLoader for its next page. The loader then runs
 * onListLoaded, which either rebinds the adapter or reports the loader's exception, and closes the
 * dialog in both cases. Taps are handled by row kind: no-results rows are ignored, title-only rows
 * start another load, and the other rows look up the notification by the row's numeric id.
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
import com.welroto.churchlife.listhandling.PNListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;
import com.welroto.churchlife.webservice.CoreNotification;

/**
 * Lists the site's notifications (PNListLoader). A tap opens one in pnDetail with its title
 * (line1) and text (line2); the "more" row loads the next page.
 */
public class pnListActivity extends ChurchLifeMenu {
	/**
	 * Created on the first load and reused for every later load, so its state carries over between
	 * pages; onListLoaded reads its result.
	 */
	PNListLoader _loader;
	ListView pnListview;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.NotificationList_Heading);

		//Add the activity specific layout file into the framework
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.mglist, null, false);
		content_frame.addView(v);

		pnListview = (ListView) findViewById(R.id.ListView01);
		pnListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
				// The item is cast to ThreeLineListItem, which matches the
				// ThreeLineListItemAdapter that onListLoaded sets.
				ItemSelected((ThreeLineListItem) adapterView.getAdapter().getItem(position));
			}
		});
		loadListWithProgressDialog();
	}

	private void ItemSelected(ThreeLineListItem listItem) {
		try {
			// A placeholder row has nothing to open.
			if (listItem.isNoResultsItem()) {
				return;
			}
			if (listItem.isTitleOnlyItem()) {
				loadListWithProgressDialog();
				return;
			}
			// The row id is the notification id as text; a non-numeric id throws
			// NumberFormatException, which the catch below reports.
			CoreNotification notification = _loader.getNotificationById(Integer.parseInt(listItem.getId()));
			Intent intent = new Intent(this, pnDetail.class);
			intent.putExtra("dtitle", notification.line1);
			intent.putExtra("dbody", notification.line2);
			startActivity(intent);
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, pnListActivity.this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * Passed to LoadNext as the completion callback; each run builds a new adapter from getList(),
	 * so the list shows whatever the loader holds after its latest page.
	 */
	final Runnable onListLoaded = new Runnable() {
		public void run() {
			try {
				// On failure the loader's stored exception is rethrown into the catch below, so it
				// is reported the same way as an error from building the adapter.
				if (_loader.success()) {
					pnListview.setAdapter(new ThreeLineListItemAdapter(pnListActivity.this, _loader.getList()));
				} else
					throw _loader.getException();
			} catch (Throwable e) {
				ExceptionHelper.notifyUsers(e, pnListActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			} finally {
				// Inside finally, so the wait dialog opened by loadListWithProgressDialog closes
				// on success and on failure.
				dismissWaitDialog();
			}
		}
	};

	/**
	 * The loader is made once; no since date is given, so the service's default span is used.
	 */
	private void loadListWithProgressDialog() {
		// The dialog is closed only in onListLoaded, so it stays up until the loader runs that
		// callback.
		showWaitDialog(getString(R.string.NotificationList_ProgressDialog));
		if (_loader == null) {
			_loader = new PNListLoader(this, null);
		}
		_loader.LoadNext(onListLoaded);
	}
}
