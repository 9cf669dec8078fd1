/*
 * Holds one block for ZGJDAdapter: a title, the header texts and the content rows as string maps.
 */
package com.allelia.sndsxx.bean;

import java.util.List;
import java.util.Map;

/**
 * 
 * 
 *         主管进度的bean,存储ListView里面每个item的数据，包括标题和数据
 * 
 */
public class ZGJDBean
{

	public String title; // 标题
	public List<String> headerList; // 表头
	public List<Map<String, String>> contentList; // ListView中的内容

	/**
	 * Stores the given list references directly, so later changes to those lists show through this
	 * bean.
	 */
	public ZGJDBean(String title, List<String> headerList, List<Map<String, String>> contentList)
	{
		this.title = title;
		this.headerList = headerList;
		this.contentList = contentList;
	}

	public ZGJDBean()
	{
	}

}
