package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.CalendarListLoader;
import com.welroto.churchlife.listhandling.EventListItemAdapter;
import com.welroto.churchlife.listhandling.EventListLoader;
import com.welroto.churchlife.webservice.IEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * The upcoming events (today and the month after it) of the calendars the filter keeps. The menu
 * switches to the month view or changes the filter; a tap on an event opens its details.
 */
public class EventListActivity extends ChurchLifeMenu
{
	// The number of records to pull per 'page'.
	private final int maxNumRecords = 25;

	AppPreferences _appPrefs;
	CalendarListLoader _calendarLoader;
	EventListLoader _loader;
	ListView _listview;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("fromlogin")) {
			doUpdatePhoneKey();
		}

		try
		{
			_appPrefs = new AppPreferences(getApplicationContext());

			FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			frame.addView(inflater.inflate(R.layout.eventlist, null, false));

			setTitle(R.string.Menu_Calendar);

			_listview = (ListView) findViewById(R.id.ListView01);
			_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					ItemSelected((IEvent) parent.getAdapter().getItem(position));
				}
			});

			// The calendars are needed by the filter only; they load once.
			_calendarLoader = new CalendarListLoader(this);
			_calendarLoader.LoadNext(onCalendarListLoaded);

			loadListWithProgressDialog();
		}
		catch (Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	final Runnable onCalendarListLoaded = new Runnable()
	{
		public void run()
		{
			if (!_calendarLoader.success())
			{
				ExceptionHelper.notifyUsers(_calendarLoader.getException(), EventListActivity.this);
				ExceptionHelper.notifyNonUsers(_calendarLoader.getException());
			}
		}
	};

	final Runnable onListLoaded = new Runnable()
	{
		public void run()
		{
			try
			{
				if (!_loader.success())
					throw _loader.getException();

				// Keep the scroll position when the adapter is replaced
				int index = _listview.getFirstVisiblePosition();
				_listview.setAdapter(new EventListItemAdapter(EventListActivity.this, _loader.getList(), false));
				_listview.setSelection(index);
			}
			catch (Throwable e)
			{
				ExceptionHelper.notifyUsers(e, EventListActivity.this);
				ExceptionHelper.notifyNonUsers(e);
			}
			finally
			{
				dismissWaitDialog();
			}
		}
	};

	/**
	 * Loads the next page; after the filter changes, _loader is dropped and the list starts over.
	 */
	private void loadListWithProgressDialog()
	{
		showWaitDialog(getString(R.string.EventList_ProgressDialog));

		try
		{
			if (_loader == null)
			{
				GregorianCalendar stop = new GregorianCalendar();
				stop.add(GregorianCalendar.MONTH, 1);
				_loader = new EventListLoader(this, new GregorianCalendar().getTime(), stop.getTime(),
						_appPrefs.getCalendarFilterListCSV(), maxNumRecords);
			}
			_loader.LoadNext(onListLoaded);
		}
		catch (Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.calendar_viewmenu, menu);

		// This is already the list view, so its own menu entry is removed.
		menu.removeItem(R.id.listview);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
				case R.id.monthview:
					startActivity(new Intent(getBaseContext(), EventMonthViewActivity.class));
					// The month view replaces this activity rather than stack on it.
					finish();
					return true;

				case R.id.filter:
					showFilter();
					return true;

				default:
					break;
			}
		}
		catch (Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The calendars with check boxes: with no saved filter all are checked, otherwise those saved.
	 * On dismiss the checked ones are saved and the list reloads.
	 */
	private void showFilter()
	{
		String[] calFilter = _appPrefs.getCalendarFilterList();
		final int count = _calendarLoader.getList().size();
		String[] items = new String[count];
		boolean[] selected = new boolean[count];

		for (int i = 0; i < count; i++)
		{
			items[i] = _calendarLoader.getList().get(i).getDescription();
			selected[i] = (calFilter == null) || Arrays.asList(calFilter).contains(_calendarLoader.getList().get(i).getId());
		}

		DialogListMultiSelectFragment dlg = new DialogListMultiSelectFragment();
		dlg.setTitle(getResources().getString(R.string.EventList_Filter));
		dlg.setRetainInstance(true);
		dlg.setItems(items);
		dlg.setSelections(selected);
		dlg.show(getSupportFragmentManager(), "calendarpicker");

		dlg.setOnDimissListener(new DialogListMultiSelectFragment.OnDismissListener()
		{
			@Override
			public void onDismiss(boolean[] selected)
			{
				ArrayList<String> calendarIds = new ArrayList<String>();
				for (int i = 0; i < count; i++)
				{
					if (selected[i])
						calendarIds.add(_calendarLoader.getList().get(i).getId());
				}
				_appPrefs.setCalendarFilterList(calendarIds.toArray(new String[calendarIds.size()]));
				_loader = null;
				loadListWithProgressDialog();
			}
		});
	}

	private void ItemSelected(IEvent event)
	{
		if (event.getDateText().length() > 0)
		{
			startEventActivity(event);
		}
		else if (!event.getId().equals(IEvent.NORESULT_ID))
		{
			// the "more" row
			loadListWithProgressDialog();
		}
	}

	private void startEventActivity(IEvent event)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(IEvent.EVENT_FULLDATE_FORMAT);

		Intent intent = new Intent();
		intent.setClass(this, EventActivity.class);
		intent.putExtra("calendarid", event.getCalendarId());
		intent.putExtra("eventid", event.getId());
		intent.putExtra("dateselected", dateFormat.format(event.getStartDate()));
		startActivity(intent);
	}
}
