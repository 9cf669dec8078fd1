/*
 * Pairs a title string with a value string, both set by the constructor.
 */
package com.allelia.sndsxx.bean;

public class TitleValue
{
	public String title;
	public String value;

	public TitleValue(String title, String value)
	{
		this.title = title;
		this.value = value;
	}
}
