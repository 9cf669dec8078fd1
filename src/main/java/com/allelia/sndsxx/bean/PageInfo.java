package com.allelia.sndsxx.bean;

/**
 * 
 *   分页信息类
 * 
 */
public class PageInfo
{
	/** 分页之后，每页数据的条数 */
	public int pageUnit;
	/** 数据的总条数 */
	public int dataCount;
	/** 当前显示的页数 */
	public int nowPage;
}
