/*
 * Plain holder for one event location, filled by Jackson.
 */
package com.welroto.churchlife.webservice;

public class AccessEventLocation {
	public int Id;
	public String Name;
	public String Description;
}
