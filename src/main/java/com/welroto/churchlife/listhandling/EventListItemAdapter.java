/*
 * Binds a list of events to list rows, showing each event's name, start and stop time text and
 * location. Rows are inflated once and cached with a holder of their text views in the view tag,
 * so recycled rows are only rebound. Cancelled events get a struck-through title. A flag, set at
 * construction or through the setter, turns the text white for calendar detail use.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welroto.churchlife.R;
import com.welroto.churchlife.webservice.IEvent;

import java.util.ArrayList;

public class EventListItemAdapter extends BaseAdapter {
    private ArrayList<IEvent> _items;
    private Context _context;
    /**
     * Read only when a row is inflated, so changing it leaves rows that already exist in their old
     * colour.
     */
    private Boolean _isCalendarDetailItem=false;

    public EventListItemAdapter(Context context, ArrayList<IEvent> items, Boolean isCalendarDetailItem){
        _context = context;
        _items = items;
        _isCalendarDetailItem=isCalendarDetailItem;
    }

    public Context getContext(){
        return this._context;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when refill replaces the list.
        return position;
    }

    /**
     * Keeps the passed list itself rather than a copy, then asks attached views to redraw.
     */
    public void refill(ArrayList<IEvent> items){
        _items = items;
        this.notifyDataSetChanged();
    }

    public void setIsCalendarDetalView( boolean value){
        _isCalendarDetailItem = value;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ListViewHolder holder;
        IEvent item = _items.get(position);

        if(convertView==null){
            convertView = LayoutInflater.from(_context).inflate(R.layout.listitem_event2, null);
            holder = new ListViewHolder();
            holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.startTimeTextView = (TextView)convertView.findViewById(R.id.startTimeTextView);
            holder.stopTimeTextView = (TextView)convertView.findViewById(R.id.stopTimeTextView);
            holder.locationTextView= (TextView)convertView.findViewById(R.id.locationTextView);

            if(_isCalendarDetailItem){
                holder.titleTextView.setTextColor(Color.WHITE);
                holder.startTimeTextView.setTextColor(Color.WHITE);
                holder.stopTimeTextView.setTextColor(Color.WHITE);
                holder.locationTextView.setTextColor(Color.WHITE);
            }

            convertView.setTag(holder);
        }else{
            holder = (ListViewHolder) convertView.getTag();
        }

        holder.id = item.getId();
        holder.titleTextView.setText(item.getName());

        if(item.getCanceled()){
            holder.titleTextView.setPaintFlags(holder.titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            // The flag must be cleared explicitly because a recycled row may still carry
            // strike-through from a cancelled event it showed earlier.
            holder.titleTextView.setPaintFlags(holder.titleTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        holder.startTimeTextView.setText(item.getStartTimeText());
        holder.stopTimeTextView.setText(item.getStopTimeText());
        holder.locationTextView.setText(item.getLocationName());
        return convertView;
    }

    //Static definition used throughout this class.
    static class ListViewHolder{
        /**
         * Overwritten on every bind with the id of the event shown in the row.
         */
        String id ="";
        TextView startTimeTextView, stopTimeTextView;
        TextView titleTextView, locationTextView;

    }
}
