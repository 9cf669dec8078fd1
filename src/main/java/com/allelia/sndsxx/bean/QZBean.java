package com.allelia.sndsxx.bean;

/**
 * 
 *  企征bean
 *
 */
public class QZBean {
	
	/**
	 * Field values are kept exactly as received, all as strings.
	 */
	public String gldm; //管理代码
	public String nsrmc; //纳税人名称
	public String ywlx; //业务类型
	public String sssqq; //税款开始时间
	public String sssqz; //税款截止时间
	public String yjzt; //预警状态
	public String yjjssj; //检测预警时间
	/**
	 * Server link tied to this record.
	 */
	public String href; //与服务器通讯的链接
	
	

}
