package com.welroto.churchlife;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.DefaultListItem;
import com.welroto.churchlife.listhandling.DefaultListItemAdapter;
import com.welroto.churchlife.listhandling.IndividualListLoader;

/**
 * The people search: the text of the search box goes to IndividualListLoader (blank searches
 * everyone), the "more" row loads the next page and a tap on a person opens them through
 * IndividualActivityLoader.
 */
public class IndividualListActivity extends ChurchLifeMenu {

	EditText searchEditText;
	ListView listView;
	IndividualListLoader _loader;
	DefaultListItemAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("fromlogin")) {
			doUpdatePhoneKey();
		}

		FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame.addView(li.inflate(R.layout.individuallist, null, false));
		setTitle(R.string.Menu_People);

		bindControls();
		search();
	}

	private void bindControls() {
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		listView = (ListView) findViewById(R.id.ListView01);

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				itemSelected((DefaultListItem) adapterView.getAdapter().getItem(position));
			}
		});
	}

	/**
	 * Starts a new search from the first page with the box's text.
	 */
	private void search() {
		_loader = new IndividualListLoader(this, searchEditText.getText().toString());
		_adapter = null;
		loadListWithProgressDialog();
	}

	private void loadListWithProgressDialog() {
		showWaitDialog(getString(R.string.Dialog_Loading));
		_loader.LoadNext(onListLoaded);
	}

	/**
	 * The no-results row does nothing; the other title-only row is the "more" row.
	 */
	private void itemSelected(DefaultListItem item) {
		try {
			if (item.isNoResultsItem()) {
				return;
			}
			if (item.isTitleOnlyItem()) {
				loadListWithProgressDialog();
			} else {
				new IndividualActivityLoader(this, getString(R.string.IndividualList_ProgressDialogForIndiv))
						.loadIndividualWithProgressWindow(Integer.parseInt(item.getId()));
			}
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	/**
	 * A new search gets a new adapter; a next page was added to the same list, so the adapter is
	 * told and the list keeps its place.
	 */
	final Runnable onListLoaded = new Runnable() {
		public void run() {
			try {
				if (_loader.success()) {
					if (_adapter == null) {
						_adapter = new DefaultListItemAdapter(IndividualListActivity.this, _loader.getList());
						listView.setAdapter(_adapter);
					} else {
						_adapter.notifyDataSetChanged();
					}
				} else {
					throw _loader.getException();
				}
			} catch (Throwable e) {
				ExceptionHelper.notifyUsers(e, IndividualListActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			} finally {
				dismissWaitDialog();
			}
		}
	};
}
