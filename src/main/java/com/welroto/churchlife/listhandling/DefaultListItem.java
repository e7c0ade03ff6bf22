package com.welroto.churchlife.listhandling;

/**
 * A plain list row: an id, a title and a description. The second value of the two- and three-value
 * forms is always the description.
 */
public class DefaultListItem {

	/**
	 * Marks the no-results row. Title-only rows use an empty id instead.
	 */
	public static String NORESULT_ID = "-1";

	private String _id = "";
	private String _title = "";
	private String _description = "";

	/**
	 * Builds a title-only row, such as the "more" row.
	 */
	public DefaultListItem(String title) {
		_title = title;
	}

	public DefaultListItem(String id, String description) {
		_id = id;
		_description = description;
		_title = description;
	}

	public DefaultListItem(String id, String description, String title) {
		_id = id;
		_description = description;
		_title = title;
	}

	public String getId() {
		return _id;
	}

	public String getTitle() {
		return _title;
	}

	public String getDescription() {
		return _description;
	}

	public boolean isTitleOnlyItem() {
		return (_id.equals(""));
	}

	public boolean isNoResultsItem() {
		return (_id.equals(NORESULT_ID));
	}

	public static DefaultListItem getNoResultsItem(String title) {
		DefaultListItem item = new DefaultListItem(title);
		item._id = NORESULT_ID;
		return item;
	}
}
