/*
 * Loads two string-array resources into static caches on first use and builds a spinner adapter
 * over the names. The code and name arrays load separately, so nothing here ties their lengths or
 * order together.
 */
package com.allelia.sndsxx.common;

import android.content.Context;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;

public class SrlxHelper {
	
	private static String[] codes = new String[0];
	private static String[] names = new String[0];

	public static String[] getSqCodes(Context ctx) {
		// An empty array counts as not loaded, so an empty resource is read again on every call.
		if (codes == null || codes.length == 0) {
			codes = ctx.getResources().getStringArray(R.array.code_srlx);
		}
		return codes;
	}

	public static String[] getSqNames(Context ctx) {
		if (names == null || names.length == 0) {
			names = ctx.getResources().getStringArray(R.array.name_srlx);
		}
		return names;
	}

	public static SimpleSpinnerAdapter getSimpleSpinnerAdapter(Context ctx) {
		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(ctx, getSqNames(ctx));
		return adapter;
	}
}
