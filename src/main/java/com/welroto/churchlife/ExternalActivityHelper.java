package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a contact row's action to another app: a phone number is dialled, or texted when the row
 * was touched on its right side; an email address gets a new message; an address opens the map.
 * The action tag says which ("tel:", "mailto:" or "geo:"); a blank tag does nothing.
 */
public class ExternalActivityHelper {

	/**
	 * A phone row touched at or right of this fraction of its width texts instead of dialling.
	 */
	public static final float TEXT_AREA_START = 0.75f;

	private static final String PHONE = "tel:";
	private static final String EMAIL = "mailto:";
	private static final String MAP = "geo:0,0?q=";

	private Context _context;
	private float _lastPercentTouched = 0;

	public ExternalActivityHelper(Context context) {
		_context = context;
	}

	/**
	 * Where the row was last touched, as a fraction of its width.
	 */
	public void setLastPercentTouched(float percent) {
		_lastPercentTouched = percent;
	}

	public static String getPhoneActionTag(String phoneNumber) {
		return isBlank(phoneNumber) ? "" : PHONE + phoneNumber.trim();
	}

	public static String getEmailActionTag(String email) {
		return isBlank(email) ? "" : EMAIL + email.trim();
	}

	public static String getMapActionTag(String address) {
		return isBlank(address) ? "" : MAP + Uri.encode(address.trim());
	}

	public void doAction(String actionTag) {
		if (isBlank(actionTag)) {
			return;
		}

		Intent intent;
		if (actionTag.startsWith(PHONE)) {
			String number = actionTag.substring(PHONE.length());
			if (_lastPercentTouched >= TEXT_AREA_START) {
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
			} else {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(PHONE + Uri.encode(number)));
			}
		} else if (actionTag.startsWith(EMAIL)) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(actionTag));
		} else if (actionTag.startsWith("geo:")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionTag));
		} else {
			return;
		}
		_context.startActivity(intent);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
