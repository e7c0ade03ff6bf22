/*
 * Shows a month grid of days above a list of the events on one selected day. onCreate inflates the
 * layout into the content frame, wires the list and the grid, starts the one-time calendar list
 * load, sets the selected date to now and loads that day's events. Each event load passes
 * onListLoaded to the loader; it closes the progress dialog, fills the list, then runs
 * calendarUpdater to mark grid days from the same events. Moving between months only redraws the
 * grid, while picking a day or changing the calendar filter reloads events.
 */
package com.welroto.churchlife;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.CalendarAdapter;
import com.welroto.churchlife.listhandling.CalendarListLoader;
import com.welroto.churchlife.listhandling.DefaultListItem;
import com.welroto.churchlife.listhandling.EventListItemAdapter;
import com.welroto.churchlife.listhandling.EventListLoader;
import com.welroto.churchlife.webservice.IEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EventMonthViewActivity extends ChurchLifeMenu 
{
	// The number of records to pull per 'page' of drill-down.
	private final int maxNumRecords = 500;

	/**
	 * The same id is passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	static final int DIALOG_PROGRESS_EVENTS = 0;

	AppPreferences _appPrefs;
	CalendarListLoader _calendarLoader;
	EventListLoader _loader;

	ListView _listview;
	/**
	 * Used as both the start and the end of each event load, so the list covers a single day.
	 */
	Date _selectedDate;
	private ProgressDialog _progressD;
	
	
	// Reports a failed calendar list load to the user.
   	final Runnable onCalendarListLoaded = new Runnable() 
   	{
   		public void run() 
   		{
   			try
   			{
				// Rethrowing the loader's own exception sends a failure through the same catch and
				// reporting as any other error; on success nothing happens here, and the filter
				// menu item reads the loaded list later.
				if (!_calendarLoader.success())
					throw _calendarLoader.getException();
				
   			}
   			catch (Throwable e)
   			{
				ExceptionHelper.notifyUsers(e, EventMonthViewActivity.this);
				ExceptionHelper.notifyNonUsers(e);
   			}
   		}
   	};

   	
   	/**
   	 * Passed to LoadNext as the callback for each event load; it reads the shared _loader, so it
   	 * relies on _loader holding the load that called it.
   	 */
   	final Runnable onListLoaded = new Runnable() 
   	{
   		public void run() 
   		{
   			try
   			{
   				// Removed before the success check so the progress dialog also closes when the
   				// load failed.
   				removeDialog(DIALOG_PROGRESS_EVENTS);

   				if (!_loader.success())
					throw _loader.getException();

   				_listview.setAdapter(new EventListItemAdapter(EventMonthViewActivity.this, _loader.getList(), true));
   				// Grid markers are rebuilt from the same list after every successful load, so they
   				// always match the last loaded events.
   				calendarUpdater.run();
   			}
   			catch (Throwable e)
   			{
   				ExceptionHelper.notifyUsers(e, EventMonthViewActivity.this);
   				ExceptionHelper.notifyNonUsers(e);
   			}
   		}
   	};

   	
	/**
	 * Rebuilds the marker list as one "yyyy-MM-dd" string per event that has date text, then hands
	 * it to the grid adapter; two events on one day add the same string twice.
	 */
	public Runnable calendarUpdater = new Runnable() 
	{
		@Override
		public void run() 
		{
			// Clearing first stops markers from earlier loads piling up.
			items.clear();
			
			// Populate the calendar dates with a marker for each day with an event
			for (int i = 0; i <= _loader.getList().size() - 1; i++)
			{
				if (_loader.getList().get(i).getDateText().length() > 0)
				{
					// No locale is given, so the default locale formats the date.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					items.add(sdf.format(_loader.getList().get(i).getStartDate())); 
				}
			}
			
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	};
	
	
	/**
	 * month is the month the grid shows and is moved by the previous and next controls; itemmonth
	 * is a copy taken once and not changed in this class.
	 */
	public GregorianCalendar month, itemmonth;// calendar instances.

	public CalendarAdapter adapter;// adapter instance
	public Handler handler;
	public ArrayList<String> items; // container to store calendar items which
									// needs showing the event marker


	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Stays null for any id other than DIALOG_PROGRESS_EVENTS.
		Dialog dialog=null;
		
		switch (id) 
		{
		case DIALOG_PROGRESS_EVENTS:
			_progressD = new ProgressDialog(this);
			
			// Get the string
			String msg = getString(R.string.EventList_ProgressDialog);
			_progressD.setMessage(msg);
			
			_progressD.setIndeterminate(true);
			// Not cancelable, so only the removeDialog call in onListLoaded closes it.
			_progressD.setCancelable(false);
			
			dialog=_progressD;
			break;
		}
		
		return dialog;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		// super.onCreate must run first, since content_frame is looked up below and this class
		// never sets a content view.
		super.onCreate(savedInstanceState);

		try
		{
			_appPrefs = new AppPreferences(getApplicationContext());

			// Inflate the layout for this activity
			FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.eventmonthview, null, false);
			frame.addView(v);

			// Set the title of the window
			setTitle(R.string.Menu_Calendar);

			// Bind the listview control
			bindControls();
			
			// Fill the month calendar
			bindCalendarControls();
			
			// Load the calendar list. This will just load once
			loadCalendarList();
			
			// Set before the first load because loadListWithProgressDialog passes it to the
			// loader.
			_selectedDate = GregorianCalendar.getInstance().getTime();
			
			// Load the initial event list
			loadListWithProgressDialog();
		}
		catch (Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	private void loadCalendarList()
	{
		
		try
		{
			// The null check makes this load run only once per activity instance.
			if (_calendarLoader == null)
			{
				_calendarLoader = new CalendarListLoader(this);
				_calendarLoader.LoadNext(onCalendarListLoaded);
			}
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
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.calendar_viewmenu, menu);
	    
	    // The month view item is dropped from the shared menu because this screen is the month
	    // view.
	    menu.removeItem(R.id.monthview);
	    
	    return super.onCreateOptionsMenu(menu);
	    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		try
		{
		    // Handle item selection
		    switch (item.getItemId()) 
		    {
		        case R.id.listview:
					// Switching to the list view finishes this activity, so it is not left on the
					// back stack.
					Intent intent = new Intent(getBaseContext(), EventListActivity.class);
					startActivity(intent);
					finish();
		            return true;

		        case R.id.filter:
		        	// A null filter means none is saved, so every calendar is shown as selected.
		        	String[] calFilter = _appPrefs.getCalendarFilterList();

		        	String[] items = new String[_calendarLoader.getList().size()];
		        	boolean[] selected = new boolean[_calendarLoader.getList().size()];
		        	
		        	for (int i = 0; i < _calendarLoader.getList().size(); i++)
		        	{
		        		items[i] = _calendarLoader.getList().get(i).getDescription();
		        		// Otherwise a calendar is ticked only when its id is in the saved filter.
		        		selected[i] = (calFilter == null)
		        				? true 
		        				: Arrays.asList(calFilter).contains(_calendarLoader.getList().get(i).getId());
		        	}
		        	
		        	DialogListMultiSelectFragment dlg = new DialogListMultiSelectFragment();
		        	dlg.setTitle(getResources().getString(R.string.EventList_Filter));
		        	dlg.setRetainInstance(true);
		        	dlg.setItems(items);
		        	dlg.setSelections(selected);
		        	dlg.show(getSupportFragmentManager(), "calendarpicker");
		        	
		        	// The listener receives selections in the same order as items, so index i
		        	// matches calendar i in both loops.
		        	dlg.setOnDimissListener(new DialogListMultiSelectFragment.OnDismissListener() 
		        	{
						@Override
						public void onDismiss(boolean[] selected) 
						{
							// Save the chosen calendars and reload the events
				        	try
				        	{
								ArrayList<String> calendarIds = new ArrayList<String>();
								
				        		for (int i = 0; i < _calendarLoader.getList().size(); i++)
				        		{
				        			if (selected[i])
				        				calendarIds.add(_calendarLoader.getList().get(i).getId());
				        		}			
				        		
				        		String[] ids = calendarIds.toArray(new String[calendarIds.size()]);
								_appPrefs.setCalendarFilterList(ids);
								// The old loader is dropped before a new one is built from the
								// just-saved filter.
								_loader = null;
								
								loadListWithProgressDialog();
				        	}
				        	catch (Exception e)
				    		{
				    			ExceptionHelper.notifyUsers(e, EventMonthViewActivity.this);
				    			ExceptionHelper.notifyNonUsers(e);
				    		}
						}
		        	});
		        	
		            break;
		            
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

	
	private void bindControls()
	{
		// Each clicked list row is cast to IEvent, so the list's adapter must hold IEvent objects.
		_listview = (ListView) findViewById(R.id.ListView01);
		
        _listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Object o = parent.getAdapter().getItem(position);
                IEvent selEvent = (IEvent) o;

                // Handle the click
                ItemSelected(selEvent);
            }
        });
	}


	private void bindCalendarControls() 
	{
		// The grid starts on the current month.
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		itemmonth = (GregorianCalendar) month.clone();

		items = new ArrayList<String>();
		adapter = new CalendarAdapter(this, month);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		TextView title = (TextView) findViewById(R.id.title);
		// The title shows the month as full month name and year, for example "March 2025".
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

		RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);

		previous.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				setPreviousMonth();
				refreshCalendar();
			}
		});

		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				setNextMonth();
				refreshCalendar();

			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				CalendarAdapter adapter = (CalendarAdapter) parent.getAdapter();
				adapter.setSelected(v);
				String selectedGridDate = CalendarAdapter.dayString.get(position);
				// The day part of "yyyy-MM-dd" is taken with leading zeros stripped, so "...-07"
				// gives 7.
				int dayval = Integer.parseInt(selectedGridDate.split("-")[2].replaceFirst("^0*", ""));
				
				// Was a day of the previous or next month, shown at the edges of the grid, picked?
				if (dayval > 10 && (position < 8))
				{
					setPreviousMonth();
					refreshCalendar();
				}
				else if (dayval < 7 && (position > 28))
				{
					setNextMonth();
					refreshCalendar();
				}
				
				((CalendarAdapter) parent.getAdapter()).setSelected(v);

				try
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					_selectedDate = sdf.parse(selectedGridDate);
				}
				catch (ParseException e) 
				{
					// If the grid string cannot be parsed, the date held by month is used instead.
					_selectedDate = month.getTime();
				}
				
				// Each pick reloads events for the newly selected day.
				loadListWithProgressDialog();
			}
		});
	}

	protected void setNextMonth() 
	{
		// In the last month this wraps to the first month of the next year at day 1. Otherwise
		// the month is stepped, and a day past the new month's end becomes its last day.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH))
		{
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		}
		else
		{
			month.add(GregorianCalendar.MONTH, 1);
		}

	}

	protected void setPreviousMonth() 
	{
		// Mirrors setNextMonth: from the first month it goes to the last month of the previous
		// year at day 1, otherwise it steps back one month.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH))
		{
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} 
		else
		{
			month.add(GregorianCalendar.MONTH, -1);
		}
	}

	/**
	 * Redraws the grid and its title for the current month; it does not reload events or rebuild
	 * markers.
	 */
	public void refreshCalendar() 
	{
		TextView title = (TextView) findViewById(R.id.title);
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}

	
	
	private void loadListWithProgressDialog()
	{
		showDialog(DIALOG_PROGRESS_EVENTS);
		
		try
		{
			// The filter is read on every load, so a newly saved choice applies at once.
			String calendarIds = _appPrefs.getCalendarFilterListCSV();
			
			_loader = new EventListLoader(
					this, 
					_selectedDate, 					
					_selectedDate,
					calendarIds,
					maxNumRecords);
			
			_loader.LoadNext(onListLoaded);
		}
		catch (Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}

	
	private void ItemSelected(IEvent event)
	{
		try
		{
			// Only events with date text open the detail screen; any other row does nothing
			// visible.
			if (event.getDateText().length() > 0)
				startEventActivity(event);
			else
			{
				event.getName();
			}
		}
		catch(Exception e)
		{
			ExceptionHelper.notifyUsers(e, this);
			ExceptionHelper.notifyNonUsers(e);
		}
	}
	
	
	private void startEventActivity(IEvent event)
	{
		// The "Z" in the pattern appends the numeric time zone offset, such as "+0100", to the
		// start time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String localselDate = dateFormat.format(event.getStartDate());

		Intent intent = new Intent();
		// EventActivity receives the calendar id, the event id and the formatted start time as
		// string extras under these keys.
		intent.setClass(this, EventActivity.class);
		intent.putExtra("calendarid", event.getCalendarId());
		intent.putExtra("eventid", event.getId());
		intent.putExtra("dateselected", localselDate);
		startActivity(intent);

	}
	
}
