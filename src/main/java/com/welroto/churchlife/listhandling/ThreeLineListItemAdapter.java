/*
 * Turns a list of ThreeLineListItem objects into ListView rows, choosing either a single-title
 * layout or a three-line layout with an icon and a checkbox for each item. getView builds each
 * row, fills it from the item and tags the icon and checkbox with the item id. Clicks on those two
 * views are passed to listeners the caller may register beforehand. Whether checkboxes show is
 * read from a flag while rows are built, and refill swaps the whole list and asks the list to
 * redraw.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welroto.churchlife.R;

import java.util.ArrayList;

public class ThreeLineListItemAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<ThreeLineListItem> _items;
	/**
	 * Each listener stays null until its setter is called; a click that arrives while a listener
	 * is null is ignored.
	 */
	private OnCBClickListener _CBClickListener = null;
	private OnIconClickListener _iconClickListener = null;
	private OnClickListener _onClickListener = null;
	private Boolean _showCheckBox = false;

	/**
	 * The list is stored by reference, so getCount, getItem and getView all read the caller's list
	 * directly.
	 */
	public ThreeLineListItemAdapter(Context context,
			ArrayList<ThreeLineListItem> items) {
		_context = context;
		_items = items;
	}

	public void setonCBClickListener(OnCBClickListener clickListener) {
		_CBClickListener = clickListener;
	}

	public void setOnIconClickListener(OnIconClickListener clickListener) {
		_iconClickListener = clickListener;
	}

	public void setOnClickListener(OnClickListener clickListener) {
		_onClickListener = clickListener;
	}

	public Context getContext() {
		return _context;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public ThreeLineListItem getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than item identity.
		return position;
	}

	/**
	 * Only rows built after this call see the new setting; already drawn rows change once the list
	 * redraws them.
	 */
	public void ShowCheckBox() {
		_showCheckBox = true;
	}

	public void HideCheckBox() {
		_showCheckBox = false;
	}

	/**
	 * Replaces the stored list reference and then notifies the list, which rebuilds its rows
	 * through getView.
	 */
	public void refill(ArrayList<ThreeLineListItem> items) {
		_items = items;
		notifyDataSetChanged();
	}

	/**
	 * Counts the items' own checked flags, not the checkbox views, so it reports whatever state
	 * the items currently hold.
	 */
	public int getCountChecked() {
		int cnt = 0;
		int totalCnt = _items.size();
		for (int i = 0; i < totalCnt; i++) {
			if (_items.get(i).isChecked())
				cnt++;
		}
		return cnt;
	}

	/**
	 * Attached to each row as its tag; in title-only rows only line1TextView and id are filled,
	 * and the other views stay null.
	 */
	static class ListViewHolder {
		TextView line1TextView;
		TextView line2TextView;
		TextView line2BTextView;
		TextView line3TextView;
		ImageView iconImageView;
		CheckBox line1CheckBox;
		String id = "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ThreeLineListItem item = _items.get(position);
		LayoutInflater inflater = LayoutInflater.from(_context);

		// A new row and holder are built on every call, whatever convertView holds.
		ListViewHolder holder = new ListViewHolder();
		View rowView;

		// Title-only items get a layout with one text view, and the fill-in below skips the icon,
		// checkbox and click handlers for them.
		if (item.isTitleOnlyItem()) {
			rowView = inflater.inflate(R.layout.listitem_default, null);
			holder.line1TextView = (TextView) rowView
					.findViewById(R.id.titleTextView);
		} else {
			rowView = inflater.inflate(R.layout.listitem_threeline, null);
			holder.line1TextView = (TextView) rowView
					.findViewById(R.id.line1TextView);
			holder.line2TextView = (TextView) rowView
					.findViewById(R.id.line2TextView);
			holder.line2BTextView = (TextView) rowView
					.findViewById(R.id.line2BTextView);
			holder.line3TextView = (TextView) rowView
					.findViewById(R.id.line3TextView);
			holder.iconImageView = (ImageView) rowView
					.findViewById(R.id.iconImageView);
			holder.line1CheckBox = (CheckBox) rowView
					.findViewById(R.id.markattendcheckbox);
		}

		rowView.setTag(holder);

		if (item.isTitleOnlyItem()) {
			holder.id = item.getId();
			holder.line1TextView.setText(item.getLine1());
		} else {
			holder.id = item.getId();
			setTextView(item.getLine1(), holder.line1TextView);
			setTextView(item.getLine2(), holder.line2TextView);
			setTextView(item.getLine2B(), holder.line2BTextView);
			setTextView(item.getLine3(), holder.line3TextView);
			holder.line1CheckBox.setChecked(item.isChecked());
			// The item id is stored as the tag on these views so the click handlers can report
			// which item was touched.
			holder.line2TextView.setTag(item.getId());
			holder.iconImageView.setVisibility(View.VISIBLE);
			holder.iconImageView.setBackgroundResource(item.getIconResourceID());
			holder.iconImageView.setTag(item.getId());
			holder.line1CheckBox.setTag(item.getId());
			// INVISIBLE keeps the checkbox's space in the row, so the text does not shift; when
			// shown, the freshly inflated layout's own visibility applies.
			if (!_showCheckBox)
				holder.line1CheckBox.setVisibility(View.INVISIBLE);

			holder.iconImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_iconClickListener != null)
						_iconClickListener.onIconClick(v.getTag());
				}
			});

			// The CheckBox itself is passed on, with the item id as its tag; the adapter does not
			// update the item's checked flag here.
			holder.line1CheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (_CBClickListener != null)
						_CBClickListener.onCBClick((CheckBox) view);
				}
			});
		}
		return rowView;
	}

	/**
	 * Non-empty text is shown parsed as HTML; empty text hides the view with GONE so the line
	 * takes no space. The text must be non-null because length() is called on it.
	 */
	private void setTextView(String text, TextView tv) {
		if (text.length() > 0) {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
			tv.setText(Html.fromHtml(text));
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the icon's tag, which getView sets to the item id string.
	 */
	public interface OnIconClickListener {
		void onIconClick(Object tag);
	}

	public interface OnCBClickListener {
		void onCBClick(CheckBox cb);
	}

	public interface OnClickListener {
		void onClick(Object tag);
	}
}
