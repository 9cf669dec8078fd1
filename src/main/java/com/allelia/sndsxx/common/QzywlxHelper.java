/*
 * Caches the code_qzywlx and name_qzywlx string arrays in static fields on first use and builds a
 * spinner adapter over the names.
 */
package com.allelia.sndsxx.common;

import android.content.Context;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;

public class QzywlxHelper
{
	private static String[] codes = {};
	private static String[] names = {};

	public static String[] getCodes(Context context)
	{
		// An empty array, whether the initial one or an empty resource, causes a reload. A
		// non-empty one is returned as is to every caller.
		if (codes == null || codes.length == 0)
		{
			codes = context.getResources().getStringArray(R.array.code_qzywlx);
		}
		return codes;
	}

	public static String[] getNames(Context context)
	{
		if (names == null || names.length == 0)
		{
			names = context.getResources().getStringArray(R.array.name_qzywlx);
		}
		return names;
	}

	public static SimpleSpinnerAdapter getSimpleSpinnerAdapter(Context context)
	{
		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(context, getNames(context));
		return adapter;

	}
}
