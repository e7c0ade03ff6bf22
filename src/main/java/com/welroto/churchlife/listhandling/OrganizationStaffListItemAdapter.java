/*
 * Adapts a list of staff items to a list view, inflating the staff row layout and caching its text
 * views in a holder kept in the row's tag, so recycled rows skip the lookups. Each optional line
 * (position, code, address, phone, email) is shown only when its text is non-empty and hidden
 * otherwise, which also resets rows reused from an earlier item. The address, phone and email
 * views carry the item's action tag and share one click listener, which passes a non-blank tag to
 * ExternalActivityHelper. The rows themselves report as disabled.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welroto.churchlife.ExternalActivityHelper;
import com.welroto.churchlife.R;

import java.util.ArrayList;

public class OrganizationStaffListItemAdapter extends BaseAdapter{
	private ArrayList<OrganizationStaffListItem> _items;
	private Context _context;
	
	public OrganizationStaffListItemAdapter(Context context, ArrayList<OrganizationStaffListItem> organizationStaffListItems){
		this._context = context;
		this._items = organizationStaffListItems;
	}
	
	public Context getContext(){
		return _context;
	}
	
	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Rows are not selectable as a whole. Taps are handled only by the address, phone and email
	 * views that get doAction.
	 */
	@Override
	public boolean isEnabled(int position){
		return false;
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes meaning when refill swaps in a
		// different list.
		return position;
	}
	
	/**
	 * Replaces the backing list reference rather than copying its items, then tells the list view
	 * to rebind its rows.
	 */
	public void refill(ArrayList<OrganizationStaffListItem> items){
		this._items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		OrganizationStaffListItem currentListData = _items.get(position);
		ListViewHolder viewHolder;
		
		if (convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_staff, null);
			viewHolder = new ListViewHolder();
			viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
			viewHolder.positionTextView = (TextView)convertView.findViewById(R.id.positionTextView);
			viewHolder.positionCodeTextView = (TextView)convertView.findViewById(R.id.positionCodeTextView);
			viewHolder.addressTextView = (TextView)convertView.findViewById(R.id.addressTextView);
			viewHolder.phoneTextView = (TextView)convertView.findViewById(R.id.phoneTextView);
			viewHolder.emailTextView = (TextView)convertView.findViewById(R.id.emailTextView);
			// Storing the holder in the row's tag lets the else branch below reuse the looked-up
			// views when the row is recycled.
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ListViewHolder)convertView.getTag();
		}
		
		//
		// Populate the controls
		//
		viewHolder.nameTextView.setText(currentListData.getName());

		if (currentListData.getPosition().length() > 0){
			// A reused row may have hidden this view for an earlier staff member.
			viewHolder.positionTextView.setVisibility(View.VISIBLE);
			viewHolder.positionTextView.setText(currentListData.getPosition());
		} else {
			viewHolder.positionTextView.setVisibility(View.GONE);
		}
		
		if (currentListData.getPositionCode().length() > 0){
			viewHolder.positionCodeTextView.setVisibility(View.VISIBLE);
			viewHolder.positionCodeTextView.setText(currentListData.getPositionCode());
		} else {
			viewHolder.positionCodeTextView.setVisibility(View.GONE);
		}
		
		// Here the child view's own tag is set to the action string, separate from the row's tag
		// that holds the view holder, and doAction reads it back on tap.
		if (currentListData.getAddress().length() > 0){
			viewHolder.addressTextView.setVisibility(View.VISIBLE);
			viewHolder.addressTextView.setText(currentListData.getAddress());
			viewHolder.addressTextView.setTag(currentListData.getAddressActionTag());
			viewHolder.addressTextView.setOnClickListener(doAction);
		} else {
			// A hidden view keeps the tag and listener from an earlier item, but a view that is
			// GONE cannot be tapped.
			viewHolder.addressTextView.setVisibility(View.GONE);
		}

		if (currentListData.getPhone().length() > 0){
			viewHolder.phoneTextView.setVisibility(View.VISIBLE);
			viewHolder.phoneTextView.setText(currentListData.getPhone());
			viewHolder.phoneTextView.setTag(currentListData.getPhoneActionTag());
			viewHolder.phoneTextView.setOnClickListener(doAction);
		} else {
			viewHolder.phoneTextView.setVisibility(View.GONE);
		}		
		
		if (currentListData.getEmail().length() > 0){
			viewHolder.emailTextView.setVisibility(View.VISIBLE);
			viewHolder.emailTextView.setText(currentListData.getEmail());
			viewHolder.emailTextView.setTag(currentListData.getEmailActionTag());
			viewHolder.emailTextView.setOnClickListener(doAction);
		} else {
			viewHolder.emailTextView.setVisibility(View.GONE);
		}
		
		return convertView;
	}	

	View.OnClickListener doAction = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// The tag is the action string set in getView. A null or whitespace-only tag makes the
			// tap do nothing.
			String tag = (String)view.getTag();
			
			if(tag != null && tag.trim().length() > 0){
				ExternalActivityHelper activityhelper = new ExternalActivityHelper(_context);
				
				activityhelper.doAction(tag);
			}
		}
		
	};
	
	/**
	 * Holds the views found once at inflation, so later bindings of a recycled row avoid repeated
	 * findViewById calls.
	 */
	static class ListViewHolder {
		TextView nameTextView;
		TextView positionTextView;
		TextView positionCodeTextView;
		TextView addressTextView;
		TextView phoneTextView;
		TextView emailTextView;
	}	
	
}
