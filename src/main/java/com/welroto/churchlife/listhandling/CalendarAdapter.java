package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welroto.churchlife.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The cells of a month grid, weeks from Sunday to Saturday: the days of the shown month with the
 * last days of the month before and the first days of the month after filling its first and last
 * weeks. Days listed by setItems carry a marker; the selected day and today are highlighted.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * One "yyyy-MM-dd" string per cell, in grid order.
	 */
	public static ArrayList<String> dayString = new ArrayList<String>();

	private Context _context;
	/**
	 * The shown month. The caller steps this same object and then calls refreshDays.
	 */
	private GregorianCalendar _month;
	private ArrayList<String> _items = new ArrayList<String>();
	private String _selectedDay = "";
	private final SimpleDateFormat _df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public CalendarAdapter(Context context, GregorianCalendar month) {
		_context = context;
		_month = month;
		// Day 1, so stepping the month from a 31st never skips the next month.
		_month.set(GregorianCalendar.DAY_OF_MONTH, 1);
		_selectedDay = _df.format(new GregorianCalendar().getTime());
		refreshDays();
	}

	/**
	 * Rebuilds dayString for the month that _month holds now.
	 */
	public void refreshDays() {
		dayString.clear();

		GregorianCalendar day = (GregorianCalendar) _month.clone();
		day.set(GregorianCalendar.DAY_OF_MONTH, 1);
		int leading = day.get(GregorianCalendar.DAY_OF_WEEK) - GregorianCalendar.SUNDAY;
		int cells = ((leading + day.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) + 6) / 7) * 7;

		day.add(GregorianCalendar.DATE, -leading);
		for (int i = 0; i < cells; i++) {
			dayString.add(_df.format(day.getTime()));
			day.add(GregorianCalendar.DATE, 1);
		}
	}

	/**
	 * The "yyyy-MM-dd" days that get a marker.
	 */
	public void setItems(ArrayList<String> items) {
		_items = new ArrayList<String>(items);
	}

	/**
	 * Highlights the tapped cell (its tag holds its day).
	 */
	public void setSelected(View view) {
		_selectedDay = (String) view.getTag();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.calendar_item, null);
		}
		String day = dayString.get(position);
		convertView.setTag(day);

		TextView dayView = (TextView) convertView.findViewById(R.id.date);
		dayView.setText(Integer.toString(Integer.parseInt(day.split("-")[2])));

		// Days of the months beside this one are greyed.
		boolean inMonth = Integer.parseInt(day.split("-")[1]) == _month.get(GregorianCalendar.MONTH) + 1;
		dayView.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);

		if (day.equals(_selectedDay)) {
			convertView.setBackgroundColor(Color.parseColor("#BBDEFB"));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		convertView.findViewById(R.id.date_icon).setVisibility(_items.contains(day) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
