/*
 * Shows one person built from the JSON in the "individual" extra. bindData fills the header and
 * builds the list rows in a fixed order. It keeps references to the groups row and the optional
 * change request row so the click listener can tell them from contact rows. Contact rows go to
 * ExternalActivityHelper together with the horizontal position of the last touch, which the list's
 * touch listener records. When the change request screen reports a posted picture or the dirty
 * flag is set, reload fetches the person again in the background and bindData runs again.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.listhandling.IndividualListItem;
import com.welroto.churchlife.listhandling.IndividualListItemAdapter;
import com.welroto.churchlife.webservice.CoreAcsUser;
import com.welroto.churchlife.webservice.CoreIndividualAddress;
import com.welroto.churchlife.webservice.CoreIndividualDetail;
import com.welroto.churchlife.webservice.CoreIndividualEmail;
import com.welroto.churchlife.webservice.CoreIndividualPhone;

import java.util.ArrayList;

/**
 * One person: the header (name, picture or initials, pending change) over their phones, emails
 * and addresses, whose taps act through ExternalActivityHelper, then rows that open the person's
 * groups and the change request screen. Needs the "individual" extra (the person's JSON); reloads
 * the person when a change comes back from the change request screen.
 */
public class IndividualActivity extends ChurchLifeMenu {

	/**
	 * Passed with startActivityForResult to the change request screen; onActivityResult acts only
	 * on results that carry it.
	 */
	private static final int INDIV_ACTIVITY_REQUESTCODE = 10;
	private static final int INDIV_ACTIVITY_RESULTCODE_IMAGEPOSTED = 30;
	/**
	 * The result code that means a picture was posted from the change request screen.
	 */
	private static final int INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED = 40;

	//last touch x position as a fraction of the list width
	private float _lastXpercent = 0;

	IndividualHeaderLayout headerLayout;
	ListView detailsListview;

	/**
	 * The person currently shown, replaced on each bindData; its IndvId is used for groups, change
	 * requests and reload.
	 */
	CoreIndividualDetail _individual;
	/**
	 * Matched by reference in the click listener, so these must be the very objects added to the
	 * adapter's list.
	 */
	IndividualListItem _groupsItem;
	IndividualListItem _changeRequestItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is added outside the try, so the screen and its title appear even when the
		// person data is missing or unreadable.
		FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame.addView(li.inflate(R.layout.individual, null, false));
		setTitle(R.string.Menu_People);

		try {
			bindControls();

			Bundle extras = getIntent().getExtras();
			// A missing Bundle and a missing key both stop here with code "100"; the catch reports
			// it, and the list gets no adapter.
			if (extras == null || extras.getString("individual") == null) {
				throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL,
						"100", "IndividualActivity.onCreate", "No individual data was passed to the Individual Activity.");
			}
			bindData(CoreIndividualDetail.GetCoreIndividualDetail(extras.getString("individual")));
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	private void bindControls() {
		headerLayout = (IndividualHeaderLayout) findViewById(R.id.individualHeaderLayout);
		detailsListview = (ListView) findViewById(R.id.detailsListview);

		//capture the x value of touch events in this list
		detailsListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stores x as a fraction of the list width; e.g. a touch at x 300 on a 400-pixel
				// list gives 0.75, which ExternalActivityHelper treats as the text area of a phone
				// row.
				_lastXpercent = event.getX() / (float) v.getWidth();
				// Returning false leaves the touch unconsumed, so the list still scrolls and still
				// fires its item click.
				return false;
			}
		});

		detailsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
				IndividualListItem item = (IndividualListItem) adapterView.getAdapter().getItem(index);
				// Identity checks against the two rows bindData kept; every other row is a contact
				// row.
				if (item == _groupsItem) {
					startGroupsActivity();
				} else if (item == _changeRequestItem) {
					startChangeRequestActivity();
				} else {
					ExternalActivityHelper helper = new ExternalActivityHelper(IndividualActivity.this);
					// Uses the fraction from the latest touch event before this click.
					helper.setLastPercentTouched(_lastXpercent);
					helper.doAction(item.getActionTag());
				}
			}
		});
	}

	private void bindData(CoreIndividualDetail individual) {
		_individual = individual;

		headerLayout.setHeaderText(individual.getEntireName());
		headerLayout.setAvatarText(individual.getDisplayInitials());
		headerLayout._individualId = individual.IndvId;
		headerLayout._siteNumber = GlobalState.getInstance().getSiteNumberInt();
		headerLayout.setImageUrl(individual.getPictureUrl());
		headerLayout.setChangeRequestPending(individual.IsCRPending);

		// Rows go in this order: phones, emails, addresses, then the groups row and, if allowed,
		// the change request row.
		ArrayList<IndividualListItem> items = new ArrayList<IndividualListItem>();
		for (CoreIndividualPhone phone : individual.Phones) {
			items.add(IndividualListItem.NewPhoneItem(this, phone.PhoneType, phone.PhoneNumber));
		}
		for (CoreIndividualEmail email : individual.Emails) {
			items.add(IndividualListItem.NewEmailItem(email.EmailType, email.Email));
		}
		for (CoreIndividualAddress address : individual.Addresses) {
			items.add(IndividualListItem.NewAddressItem(address.AddrType, address.Address, address.Address2, address.City, address.State, address.Zipcode));
		}

		_groupsItem = IndividualListItem.NewTitleOnlyItem(getString(R.string.Individual_Groups));
		items.add(_groupsItem);

		// Offered unless the user's rights refuse change requests, as the header's picture
		// chooser checks it.
		CoreAcsUser user = getCurrentUser();
		// Reset on every bind, so after a reload that drops the row, no stale reference is left
		// for the click listener to match.
		_changeRequestItem = null;
		// Only an explicit "N" hides the row; a missing CreateChangeRequest entry gives null, and
		// the row is offered.
		if (!"N".equals(user.Rights.get("CreateChangeRequest"))) {
			_changeRequestItem = IndividualListItem.NewTitleOnlyItem(getString(R.string.Individual_RequestChange));
			items.add(_changeRequestItem);
		}

		detailsListview.setAdapter(new IndividualListItemAdapter(this, items));
	}

	private void startGroupsActivity() {
		Intent intent = new Intent(this, MyGroupListActivity.class);
		intent.putExtra("indvnumber", _individual.IndvId);
		startActivity(intent);
	}

	private void startChangeRequestActivity() {
		try {
			Intent intent = new Intent(this, IndividualChangeRequestActivity.class);
			// The person travels as JSON, the same form this screen reads; an AppException from
			// toJsonString is reported below.
			intent.putExtra("individual", _individual.toJsonString());
			startActivityForResult(intent, INDIV_ACTIVITY_REQUESTCODE);
		} catch (AppException e) {
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * The change request screen answers 40 when a picture was posted; a phone, email or address
	 * change sets the Individual_DirtyFlag. Either way the person is fetched again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		GlobalState gs = GlobalState.getInstance();
		String dirtyFlag = getString(R.string.Individual_DirtyFlag);
		// Reloads only for this screen's request, and only when a picture was posted (40) or the
		// dirty flag is set; e.g. coming back with result 0 and no flag does nothing.
		if (requestCode == INDIV_ACTIVITY_REQUESTCODE
				&& (resultCode == INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED || gs.getDirtyFlagExists(dirtyFlag))) {
			// Cleared before reloading, so the same change does not trigger another reload on the
			// next result.
			gs.clearDirtyFlag(dirtyFlag);
			reload();
		}
	}

	private void reload() {
		showWaitDialog(getString(R.string.IndividualList_ProgressDialogForIndiv));
		// Captured as a final local so the background task works from the id of the person shown
		// when reload began.
		final int individualId = _individual.IndvId;

		new AsyncTask<Void, Void, Void>() {
			private CoreIndividualDetail _result;
			private Exception _exception;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A failure is kept rather than thrown here; onPostExecute reports it on the
					// main thread.
					_result = IndividualActivityLoader.fetchIndividual(IndividualActivity.this, individualId);
				} catch (Exception e) {
					_exception = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The wait window closes before either the rebind or the error report.
				dismissWaitDialog();
				if (_exception != null) {
					ExceptionHelper.notifyUsers(_exception, IndividualActivity.this);
					ExceptionHelper.notifyNonUsers(_exception);
				} else {
					bindData(_result);
				}
			}
		}.execute();
	}
}
