/*
 * Caches the code_sqblx and name_sqblx string arrays in static fields on first use and builds a
 * spinner adapter over the names.
 */
package com.allelia.sndsxx.common;

import android.content.Context;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;

public class SqblxHelper
{
	private static String[] codes = {};
	private static String[] names = {};

	public static String[] getSqCodes(Context context)
	{
		// The empty starting array triggers the first load. If the resource array is empty, every
		// call loads it again.
		if (codes == null || codes.length == 0)
		{
			codes = context.getResources().getStringArray(R.array.code_sqblx);
		}
		return codes;
	}

	public static String[] getSqNames(Context context)
	{
		if (names == null || names.length == 0)
		{
			names = context.getResources().getStringArray(R.array.name_sqblx);
		}
		return names;
	}

	public static SimpleSpinnerAdapter getSimpleSpinnerAdapter(Context context)
	{
		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(context, getSqNames(context));
		return adapter;

	}
}
