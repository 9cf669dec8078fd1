/*
 * Plain data holder for an office: a name, coordinate strings, content lines and child offices,
 * plus level and child and unfold flags, with no behaviour.
 */
package com.allelia.sndsxx.view.gzfw;

import java.util.List;

public class RevenueOffice {
	public RevenueOffice(){}
	public RevenueOffice(String name,List<String> coords,List<String> contents,List<RevenueOffice> items){
		this.name=name;
		this.coords=coords;
		this.contents=contents;
		this.items=items;
	}
	public String name;
	
	public List<String> coords;
	public List<String> contents;
	
	public List<RevenueOffice> items;
	public int level;
	public boolean isChild;
	public boolean isUnfold;
	
}
