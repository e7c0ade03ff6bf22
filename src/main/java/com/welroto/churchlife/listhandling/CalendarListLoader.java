/*
 * Fetches the calendars visible to the session's user once and turns each into a list row holding
 * its id and name. getWebserviceResults picks the endpoint from the user's CalendarDisabled and
 * internalCalendarEnabled flags, and skips the request once results are held. buildItemList then
 * appends one row per calendar, or a single no-results row when there are none.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.util.Log;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.R;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiEvents;
import com.welroto.churchlife.webservice.ICalendar;

import java.util.ArrayList;
import java.util.List;

public class CalendarListLoader extends ListLoaderBase<DefaultListItem> {

    private List<? extends ICalendar> _webServiceResults;

    @Override
    protected void getWebserviceResults() throws AppException {
        // Once results are held, the request is skipped and later calls reuse them. When neither
        // flag branch below sets them, they stay null, so the next call asks again.
        if(_webServiceResults == null) {
            GlobalState gs = GlobalState.getInstance();
            AppPreferences ap = new AppPreferences(_context.getApplicationContext());
            ApiEvents apiEvents = new ApiEvents(ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE, gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword());
            apiEvents.turnOnCheckForMissingNetwork(_context);

            // Uses calendars() unless the calendar is disabled. Otherwise it uses
            // accesscalendars() when the internal calendar is enabled. If neither applies, results
            // stay null and the list holds the no-results row.
            if(!gs.getUser().CalendarDisabled) {
                Log.d("cwb", "Access Calendar");
                _webServiceResults = apiEvents.calendars();
            }else   if (gs.getUser().internalCalendarEnabled) {
                Log.d("cwb", "internal Calendar");
                _webServiceResults = apiEvents.accesscalendars();
            }
        }
    }

    @Override
    protected void buildItemList() {
        // Rows are appended to any existing list and never cleared, so a second build adds its
        // rows after the first.
        if (_itemList == null) {
            _itemList = new ArrayList<>();
        }

        // A null result from the branch choice above and an empty list both give one row with the
        // no-results message.
        if (_webServiceResults == null || _webServiceResults.size() == 0) {
            _itemList.add(new DefaultListItem(getNoResultsMessage()));
        } else {

            // Add all calendars from the results list.
            for (ICalendar c : _webServiceResults) {
                _itemList.add(new DefaultListItem(c.getId(), c
                        .getName()));
            }
        }
    }

    public CalendarListLoader(Context context) {
        super(context);
        super.setNextResultsMessage(R.string.IndividualList_More);
        super.setNoResultsMessage(R.string.IndividualList_NoResults);
    }

}
