/*
 * Builds the XML request text for a zero declaration from a ZeroDeclareList. The text has a rootVo
 * element carrying the list's sid, an arrayList named from the list, one run of cell elements for
 * each selected entry, and a properties block with two cells. Each attribute value passes through
 * escapeXml, and buildItem writes each name/value pair as one self-closing cell.
 */
package com.allelia.sndsxx.utils;

import com.allelia.sndsxx.bean.ZeroDeclare;
import com.allelia.sndsxx.bean.ZeroDeclareList;

/**
 * 零申报生成Request XML格式的帮助类
 */
public class XMLHelper {

	/**
	 * The cells of every selected entry are written one after another inside a single vo element,
	 * with nothing between entries. Positions 0 and 1 of properties become pzxh and total.
	 */
	public static String createXml(ZeroDeclareList list) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		// A null sid or name becomes the text "null" through string concatenation, because
		// escapeXml returns null unchanged.
		xml.append("<rootVo sid=\""+escapeXml(list.sid)+"\"><head></head><arrayList name=\""+escapeXml(list.arrayList.name)+"\"><vo>");
		
		for(int i=0;i<list.arrayList.vo.size();i++){
			ZeroDeclare zd = list.arrayList.vo.get(i);
			// Entries whose isSelect is false are skipped, so with none selected the vo element is
			// empty.
			if(!zd.isSelect) continue;
			System.out.println("选择的有="+i);
			buildItem(xml, "articleitemcode", zd.articleitemcode);
			buildItem(xml, "articleitemmc", zd.articleitemmc);
			buildItem(xml, "cfsb", zd.cfsb);
			buildItem(xml, "cjclflag", zd.cjclflag);
			buildItem(xml, "declareterm", zd.declareterm);
			buildItem(xml, "gkdm", zd.gkdm);
			buildItem(xml, "isOverSbqx", zd.isOverSbqx);
			buildItem(xml, "ischeckoff", zd.ischeckoff);
			buildItem(xml, "jmfsdm", zd.jmfsdm);
			buildItem(xml, "jmjsyjdm", zd.jmjsyjdm);
			buildItem(xml, "jmlx", zd.jmlx);
			buildItem(xml, "jmsxm", zd.jmsxm);
			buildItem(xml, "jsyj", zd.jsyj);
			buildItem(xml, "levytypecode", zd.levytypecode);
			buildItem(xml, "paymentterm", zd.paymentterm);
			buildItem(xml, "sbxh", zd.sbxh);
			buildItem(xml, "skssq_q", zd.skssq_q);
			buildItem(xml, "skssq_z", zd.skssq_z);
			buildItem(xml, "szsbXz", zd.szsbXz);
			buildItem(xml, "taxdeduct", zd.taxdeduct);
			buildItem(xml, "taxdue", zd.taxdue);
			buildItem(xml, "taxfinal", zd.taxfinal);
			buildItem(xml, "taxitemcode", zd.taxitemcode);
			buildItem(xml, "taxitemmc", zd.taxitemmc);
			buildItem(xml, "taxnum", zd.taxnum);
			buildItem(xml, "taxnum_old", zd.taxnum_old);
			buildItem(xml, "taxpayed", zd.taxpayed);
			buildItem(xml, "taxrate", zd.taxrate);
			buildItem(xml, "taxreduce", zd.taxreduce);
			buildItem(xml, "taxtypecode", zd.taxtypecode);
			buildItem(xml, "taxtypemc", zd.taxtypemc);
			
			buildItem(xml, "tempAddFlag", zd.tempAddFlag);
		}
		
		xml.append("</vo></arrayList>");
		xml.append("<properties>");
		buildItem(xml, "pzxh", list.properties.get(0));
		buildItem(xml, "total", list.properties.get(1));
		xml.append("</properties>");
		
		xml.append("</rootVo>");
		return xml.toString();
	}
	
	
	private static void buildItem(StringBuffer xml, String name, String value){
		// A null value gives value="null": escapeXml returns null, and the %s placeholder prints
		// it as the word null.
		xml.append(String.format("<cell name=\"%s\" value=\"%s\" />", name, escapeXml(value)));
	}
	
	// 转义属性值中的XML特殊字符，null原样返回
	private static String escapeXml(String value){
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first; otherwise the ampersands added by the later
		// entities would be escaped again, turning < into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
