/*
 * Renders IndividualListItem rows as two view types, so the ListView hands heading views back only
 * for headings and detail views only for details. getViewTypeCount, getItemViewType and the branch
 * in getView must agree: type 0 is listitem_default and type 1 is listitem_withtitle2.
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
 * Shows IndividualListItem rows: heading rows in listitem_default, the others in
 * listitem_withtitle2 with their empty lines hidden. It keeps the caller's list, not a copy.
 */
public class IndividualListItemAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<IndividualListItem> _items;

	public IndividualListItemAdapter(Context context, ArrayList<IndividualListItem> items) {
		_context = context;
		_items = items;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public IndividualListItem getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The types returned below are 0 and 1; another row kind would need this count and
		// getItemViewType changed together.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return _items.get(position).isTitleOnlyItem() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndividualListItem item = _items.get(position);
		// Because of the view types, a convertView here came from a heading row and has
		// titleTextView.
		if (item.isTitleOnlyItem()) {
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_default, parent, false);
			}
			((TextView) convertView.findViewById(R.id.titleTextView)).setText(item.getTitle());
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_withtitle2, parent, false);
		}
		setLine((TextView) convertView.findViewById(R.id.titleTextView), item.getTitle());
		setLine((TextView) convertView.findViewById(R.id.descriptionTextView), item.getDescription());
		setLine((TextView) convertView.findViewById(R.id.descriptionTextView2), item.getDescription2());
		setLine((TextView) convertView.findViewById(R.id.descriptionTextView3), item.getDescription3());
		return convertView;
	}

	/**
	 * Empty or null lines are set to GONE so they take no space. A recycled view may have hidden
	 * lines, so visibility is always set both ways. For example, an address without a second line
	 * hides description3 "".
	 */
	private void setLine(TextView textView, String text) {
		textView.setText(text);
		textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
