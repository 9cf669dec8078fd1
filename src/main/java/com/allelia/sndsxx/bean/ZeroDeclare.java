/*
 * Holds one zero-declaration row as public strings, two SelectItem choice lists and a selection
 * flag. Callers either pass all thirty-four data values to the long constructor or start from the
 * empty one and assign fields directly.
 */
package com.allelia.sndsxx.bean;

import java.util.List;

/**
 * 
 * “零申报”的数据项
 * 
 */
public class ZeroDeclare
{

	public String taxdue;
	public String taxitemcode;
	public String tempAddFlag;
	public String taxnum;
	public String taxnum_old;
	public String jmjsyjdm;
	public String jsyj;
	public String sbxh;
	public String taxrate;
	public String articleitemmc;
	public String szsbXz;
	public String isOverSbqx;
	public String taxdeduct;
	public String jmsxm;
	public String cjclflag;
	public String taxtypemc;
	public String levytypecode;
	public String taxitemmc;
	public String skssq_z;
	public String paymentterm;
	public String jmlx;
	/**
	 * A SelectItem choice list in which each entry has its own isSelect flag, separate from this
	 * row's isSelect.
	 */
	public List<SelectItem> jmsxm_options;

	public String declareterm;
	public String jmfsdm;
	public String articleitemcode;
	public String taxreduce;
	public String ischeckoff;
	public String taxfinal;
	public String taxtypecode;
	public String skssq_q;
	public String cfsb;
	public String taxpayed;
	public String gkdm;
	/**
	 * A second SelectItem choice list, stored as passed, just like jmsxm_options.
	 */
	public List<SelectItem> levytypecode_options;
	/**
	 * Not a constructor parameter, so it starts false for every new instance.
	 */
	public boolean isSelect;

	/**
	 * Assigns every field except isSelect, in parameter order. Both lists are stored as passed, so
	 * the caller and this object share them.
	 */
	public ZeroDeclare(String taxdue, String taxitemcode, String tempAddFlag, String taxnum, String taxnum_old,
			String jmjsyjdm, String jsyj, String sbxh, String taxrate, String articleitemmc, String szsbXz,
			String isOverSbqx, String taxdeduct, String jmsxm, String cjclflag, String taxtypemc, String levytypecode,
			String taxitemmc, String skssq_z, String paymentterm, String jmlx, List<SelectItem> jmsxm_options,
			String declareterm, String jmfsdm, String articleitemcode, String taxreduce, String ischeckoff,
			String taxfinal, String taxtypecode, String skssq_q, String cfsb, String taxpayed, String gkdm,
			List<SelectItem> levytypecode_options)
	{
		super();
		this.taxdue = taxdue;
		this.taxitemcode = taxitemcode;
		this.tempAddFlag = tempAddFlag;
		this.taxnum = taxnum;
		this.taxnum_old = taxnum_old;
		this.jmjsyjdm = jmjsyjdm;
		this.jsyj = jsyj;
		this.sbxh = sbxh;
		this.taxrate = taxrate;
		this.articleitemmc = articleitemmc;
		this.szsbXz = szsbXz;
		this.isOverSbqx = isOverSbqx;
		this.taxdeduct = taxdeduct;
		this.jmsxm = jmsxm;
		this.cjclflag = cjclflag;
		this.taxtypemc = taxtypemc;
		this.levytypecode = levytypecode;
		this.taxitemmc = taxitemmc;
		this.skssq_z = skssq_z;
		this.paymentterm = paymentterm;
		this.jmlx = jmlx;
		this.jmsxm_options = jmsxm_options;
		this.declareterm = declareterm;
		this.jmfsdm = jmfsdm;
		this.articleitemcode = articleitemcode;
		this.taxreduce = taxreduce;
		this.ischeckoff = ischeckoff;
		this.taxfinal = taxfinal;
		this.taxtypecode = taxtypecode;
		this.skssq_q = skssq_q;
		this.cfsb = cfsb;
		this.taxpayed = taxpayed;
		this.gkdm = gkdm;
		this.levytypecode_options = levytypecode_options;
	}

	/**
	 * Leaves all strings and both lists null and isSelect false.
	 */
	public ZeroDeclare()
	{

	}

	/**
	 * Option entry holding a name, a value and a selected flag. ZeroDeclare keeps lists of these
	 * in its two option fields.
	 */
	public static class SelectItem
	{
		public boolean isSelect;
		public String name;
		public String value;

		/**
		 * Takes name and value before isSelect, which differs from the field order.
		 */
		public SelectItem(String name, String value, boolean isSelect)
		{
			this.name = name;
			this.value = value;
			this.isSelect = isSelect;
		}

		public SelectItem()
		{
		}

	}

}
