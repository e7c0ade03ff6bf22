/*
 * Lists assignments in one of two modes, fixed in onCreate by whether the intent carries an
 * "assignmenttypeid" extra. loadListWithProgressDialog opens the wait window and asks the loader
 * for that mode for its next page. onListLoaded, the callback each load is given, binds that
 * loader's list to the ListView or reports its exception, and always closes the wait window. All
 * row taps go through one listener that dispatches on the row's class.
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
import com.welroto.churchlife.listhandling.AssignmentListLoader;
import com.welroto.churchlife.listhandling.AssignmentSummaryListLoader;
import com.welroto.churchlife.listhandling.ColorCodedListItem;
import com.welroto.churchlife.listhandling.ColorCodedListItemAdapter;
import com.welroto.churchlife.listhandling.ListLoaderBase;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;
import com.welroto.churchlife.webservice.CoreAssignment;

/**
 * My Tasks. Without extras it shows the user's assignment summary, one row per type in its colour
 * (AssignmentSummaryListLoader); a tap on a type starts this screen again with the
 * "assignmenttypeid" and "assignmenttype" extras, which lists that type's assignments
 * (AssignmentListLoader); a tap on an assignment opens its person.
 */
public class AssignmentSummaryListActivity extends ChurchLifeMenu {
	/**
	 * Each loader is created lazily and only for the mode in use; the other stays null, so
	 * onListLoaded must pick its loader by showAssignments.
	 */
	AssignmentSummaryListLoader _summaryLoader;
	AssignmentListLoader _assignmentLoader;
	ListView asListview;
	/**
	 * Meaningful only when showAssignments is true; it is handed to AssignmentListLoader when that
	 * loader is created.
	 */
	int assignmentTypeId;
	boolean showAssignments = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// A missing extras Bundle counts as summary mode, the same as a Bundle without the key.
		if (extras != null && extras.containsKey("assignmenttypeid")) {
			assignmentTypeId = extras.getInt("assignmenttypeid");
			showAssignments = true;
			setTitle(extras.getString("assignmenttype"));
		} else {
			setTitle(R.string.AssignmentList_Heading);
		}

		//Add the activity specific layout file into the framework
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.mglist, null, false);
		content_frame.addView(v);

		asListview = (ListView) findViewById(R.id.ListView01);
		asListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
				try {
					// The row's class tells the modes apart: summary rows are ColorCodedListItem,
					// and any other row is treated as a ThreeLineListItem.
					Object item = adapterView.getAdapter().getItem(position);
					if (item instanceof ColorCodedListItem) {
						summarySelected((ColorCodedListItem) item);
					} else {
						assignmentSelected((ThreeLineListItem) item);
					}
				} catch (Exception e) {
					// Tap failures, such as a row id that Integer.parseInt rejects, are reported
					// here instead of crashing the list.
					ExceptionHelper.notifyUsers(e, AssignmentSummaryListActivity.this);
					ExceptionHelper.notifyNonUsers(e);
				}
			}
		});
		loadListWithProgressDialog();
	}

	private void summarySelected(ColorCodedListItem item) {
		if (item.isNoResultsItem()) {
			return;
		}
		// A title-only row opens nothing; it asks the same loader for its next page.
		if (item.isTitleOnlyItem()) {
			loadListWithProgressDialog();
			return;
		}
		// Starts a new instance of this activity in assignment mode; e.g. a row with id "7" starts
		// it with assignmenttypeid 7 and the row's title as the screen title.
		Intent intent = new Intent(this, AssignmentSummaryListActivity.class);
		intent.putExtra("assignmenttypeid", Integer.parseInt(item.getId()));
		intent.putExtra("assignmenttype", item.getTitle());
		startActivity(intent);
	}

	private void assignmentSelected(ThreeLineListItem item) {
		if (item.isNoResultsItem()) {
			return;
		}
		if (item.isTitleOnlyItem()) {
			loadListWithProgressDialog();
			return;
		}
		// The row id is an assignment id known to _assignmentLoader, which exists in this mode
		// because the list was filled from it.
		CoreAssignment assignment = _assignmentLoader.getAssignmentById(Integer.parseInt(item.getId()));
		new IndividualActivityLoader(this, getString(R.string.IndividualList_ProgressDialogForIndiv))
				.loadIndividualWithProgressWindow(assignment.ContactInformation.IndvId);
	}

	final Runnable onListLoaded = new Runnable() {
		public void run() {
			try {
				// Uses the same flag that chose which loader ran, so the callback checks the
				// loader that was just used.
				ListLoaderBase<?> loader = showAssignments ? _assignmentLoader : _summaryLoader;
				// A failed load rethrows the loader's stored exception so that the catch below
				// reports it.
				if (!loader.success())
					throw loader.getException();
				if (showAssignments)
					asListview.setAdapter(new ThreeLineListItemAdapter(AssignmentSummaryListActivity.this, _assignmentLoader.getList()));
				else
					asListview.setAdapter(new ColorCodedListItemAdapter(AssignmentSummaryListActivity.this, _summaryLoader.getList()));
			} catch (Throwable e) {
				ExceptionHelper.notifyUsers(e, AssignmentSummaryListActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			} finally {
				// Runs on success and on failure alike, closing the window that
				// loadListWithProgressDialog opened.
				dismissWaitDialog();
			}
		}
	};

	/**
	 * Each loader is made once and loads its next page on every later call.
	 */
	private void loadListWithProgressDialog() {
		// Opened here and closed only by the finally block in onListLoaded.
		showWaitDialog(getString(R.string.AssignmentList_ProgressDialog));
		if (showAssignments) {
			if (_assignmentLoader == null) _assignmentLoader = new AssignmentListLoader(this, assignmentTypeId);
			_assignmentLoader.LoadNext(onListLoaded);
		} else {
			if (_summaryLoader == null) _summaryLoader = new AssignmentSummaryListLoader(this);
			_summaryLoader.LoadNext(onListLoaded);
		}
	}
}
