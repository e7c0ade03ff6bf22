package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welroto.churchlife.R;

import java.util.ArrayList;

/**
 * Shows ColorCodedListItem rows: a data row has a bar in its colour (a hex "RRGGBB" string), its
 * title and its description; title-only and no-results rows use the single-line default layout.
 * It keeps the caller's list itself, not a copy.
 */
public class ColorCodedListItemAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<ColorCodedListItem> _items;

	public ColorCodedListItemAdapter(Context context, ArrayList<ColorCodedListItem> items) {
		_context = context;
		_items = items;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public ColorCodedListItem getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorCodedListItem item = _items.get(position);
		LayoutInflater inflater = LayoutInflater.from(_context);
		View rowView;

		if (item.isTitleOnlyItem() || item.isNoResultsItem()) {
			rowView = inflater.inflate(R.layout.listitem_default, null);
			((TextView) rowView.findViewById(R.id.titleTextView)).setText(item.getTitle());
		} else {
			rowView = inflater.inflate(R.layout.listitem_colorcoded, null);
			rowView.findViewById(R.id.colorView).setBackgroundColor(Color.parseColor("#" + item.getColor()));
			((TextView) rowView.findViewById(R.id.titleTextView)).setText(item.getTitle());
			((TextView) rowView.findViewById(R.id.descriptionTextView)).setText(item.getDescription());
		}
		return rowView;
	}
}
