package com.allelia.sndsxx.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a named list of ZeroDeclare items together with the properties and sid values.
 */
public class ZeroDeclareList
{
	public List<String> properties;
	public String sid;

	public DataList arrayList;

	public static class DataList
	{
		public String name;
		/**
		 * vo starts as an empty ArrayList, while arrayList itself starts null until it is
		 * assigned.
		 */
		public List<ZeroDeclare> vo = new ArrayList<ZeroDeclare>();
	}

}
