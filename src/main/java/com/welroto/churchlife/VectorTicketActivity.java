package com.welroto.churchlife;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The activities of a GetTicketActivityInfo reply, one TicketActivity for each child element of
 * the result.
 */
public class VectorTicketActivity extends Vector<TicketActivity> {

	// Children that are not elements with fields of their own are passed over
	public VectorTicketActivity(SoapObject so) {
		if (so == null)
			return;
		
		for (int i = 0; i < so.getPropertyCount(); i++) {
			Object property = so.getProperty(i);
			if (property != null && property.getClass().equals(SoapObject.class)) {
				add(new TicketActivity((SoapObject) property));
			}
		}
	}
}
