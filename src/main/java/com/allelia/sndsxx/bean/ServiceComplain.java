/*
 * Holds one service complaint history record as five public strings.
 */
package com.allelia.sndsxx.bean;

/**
 * 
 *         便民服务-服务投诉历史
 * 
 */
public class ServiceComplain
{
	/**
	 * 相关工单编号
	 * */
	public String number;

	/**
	 * 问题标题
	 * */
	public String title;
	/**
	 * 问题类型
	 * */
	public String questionType;
	/**
	 * 问题人
	 * */
	public String person;
	/**
	 * 创建时间
	 * */
	public String createDate;

	/**
	 * Sets the fields in argument order: number, title, questionType, person, createDate.
	 */
	public ServiceComplain(String number, String title, String questionType, String person, String createDate)
	{
		this.number = number;
		this.title = title;
		this.questionType = questionType;
		this.person = person;
		this.createDate = createDate;
	}

	/**
	 * Leaves all five fields null, for callers that assign them one by one.
	 */
	public ServiceComplain()
	{
	}

}
