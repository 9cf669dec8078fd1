/*
 * Caches three string-array resources in static fields on first use and wraps the name array in a
 * spinner adapter. Each getter loads only its own array, so they can be called in any order.
 */
package com.allelia.sndsxx.common;

import android.content.Context;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;

public class YhsSmslHelper {

	private static String[] sls = new String[0];
	private static String[] names = new String[0];
	private static String[] descs = new String[0];

	public static String[] getCodes(Context ctx) {
		// The fields start as empty arrays, so it is the length test that triggers loading; an
		// empty resource is reloaded on each call.
		if (sls == null || sls.length == 0) {
			sls = ctx.getResources().getStringArray(R.array.code_yhs_sl);
		}
		return sls;
	}

	public static String[] getNames(Context ctx) {
		if (names == null || names.length == 0) {
			names = ctx.getResources().getStringArray(R.array.code_yhs_sm);
		}
		return names;
	}

	public static String[] getDescs(Context ctx) {
		if (descs == null || descs.length == 0) {
			descs = ctx.getResources().getStringArray(R.array.code_yhs_sm_desc);
		}
		return descs;
	}

	public static SimpleSpinnerAdapter getSimpleSpinnerAdapter(Context ctx) {
		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(ctx, getNames(ctx));
		return adapter;
	}
}
