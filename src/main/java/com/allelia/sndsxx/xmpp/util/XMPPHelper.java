/*
 * Static helpers for the XMPP layer: a Jabber ID format check, integer parsing with a fallback,
 * and the theme's edit-text colour.
 */
package com.allelia.sndsxx.xmpp.util;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.regex.Pattern;

public class XMPPHelper {

	/**
	 * The local part and domain exclude @, / and whitespace, and the resource after / may be
	 * empty, so a@b/ matches.
	 */
	private static final Pattern JABBER_ID = Pattern.compile("[^@/\\s]+@[^@/\\s]+(/\\S*)?");

	/**
	 * True for local@domain, with an optional /resource.
	 */
	public static boolean verifyJabberID(String jid) {
		return jid != null && JABBER_ID.matcher(jid).matches();
	}

	/**
	 * Returns defVal for null, empty or non-numeric text and for values outside int range, since
	 * parseInt throws NumberFormatException for each.
	 */
	public static int tryToParseInt(String value, int defVal) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defVal;
		}
	}

	/**
	 * The theme's text colour for edit fields.
	 */
	public static int getEditTextColor(Context ctx) {
		TypedArray a = ctx.obtainStyledAttributes(new int[] { android.R.attr.editTextColor });
		// Opaque black is used when the theme sets no colour.
		int color = a.getColor(0, 0xFF000000);
		a.recycle();
		return color;
	}
}
