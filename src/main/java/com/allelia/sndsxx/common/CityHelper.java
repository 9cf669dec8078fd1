/*
 * Serves the city code, name and XMPP server URL arrays from resources, caching each in a static
 * field on first use. It also builds a spinner adapter over the names.
 */
package com.allelia.sndsxx.common;

import android.content.Context;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.ui.SimpleSpinnerAdapter;

public class CityHelper
{

	public static class CityDSHelper
	{

		private static String[] codes = {};
		private static String[] names = {};
		private static String[] urls = {};

		public static String[] getCodes(Context context)
		{
			// The fields start as empty arrays, so the first call loads the resource. If the
			// resource array is itself empty, every call reloads it.
			if (codes == null || codes.length == 0)
			{
				codes = context.getResources().getStringArray(R.array.code_city_ds);
			}
			return codes;
		}

		public static String[] getNames(Context context)
		{
			if (names == null || names.length == 0)
			{
				names = context.getResources().getStringArray(R.array.name_city_ds);
			}
			return names;
		}

		public static String[] getXmppServerUrl(Context context)
		{
			if (urls == null || urls.length == 0)
			{
				urls = context.getResources().getStringArray(R.array.xmpp_server_url_ds);
			}
			return urls;
		}

		public static int getCodePosition(Context context, String code)
		{
			// Returns 0 when code is null, when it is absent, or when it matches the first entry,
			// so callers cannot tell these cases apart. With codes {" 11", "12"} and code "12 ",
			// the trimmed values match at index 1.
			int pos = 0;
			if (code != null)
			{
				String[] codes = getCodes(context);
				for (int i = 0; i < codes.length; i++)
				{
					if (code.trim().equals(codes[i].trim()))
					{
						pos = i;
						break;
					}
				}

			}
			return pos;
		}

		public static SimpleSpinnerAdapter getSimpleSpinnerAdapter(Context context)
		{
			SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(context, getNames(context));
			return adapter;

		}
	}

}
