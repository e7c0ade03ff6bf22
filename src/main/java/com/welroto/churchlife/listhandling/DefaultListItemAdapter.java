/*
 * Shows each DefaultListItem's title in the one TextView of listitem_default; ids and descriptions
 * are not displayed.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welroto.churchlife.R;

import java.util.ArrayList;

/**
 * Shows DefaultListItem rows by their titles in listitem_default. It keeps the caller's list, so
 * rows a loader adds show after notifyDataSetChanged.
 */
public class DefaultListItemAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<DefaultListItem> _items;

	public DefaultListItemAdapter(Context context, ArrayList<DefaultListItem> items) {
		_context = context;
		_items = items;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public DefaultListItem getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its view and only its title is replaced. Inflating with parent and
		// false applies the parent's layout params without attaching the view twice.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_default, parent, false);
		}
		((TextView) convertView.findViewById(R.id.titleTextView)).setText(_items.get(position).getTitle());
		return convertView;
	}
}
