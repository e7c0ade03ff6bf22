package com.welroto.churchlife;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The tickets of a GetTicketInfo reply, one Ticket1 for each child element of the result.
 */
public class VectorTicket1 extends Vector<Ticket1> {

	// Children that are not elements with fields of their own are passed over
	public VectorTicket1(SoapObject so) {
		if (so == null)
			return;
		
		for (int i = 0; i < so.getPropertyCount(); i++) {
			Object property = so.getProperty(i);
			if (property != null && property.getClass().equals(SoapObject.class)) {
				add(new Ticket1((SoapObject) property));
			}
		}
	}
}
