/*
 * Mirrors a table row, with its table name, key, twenty values and optional first segment, between
 * the TabGen model and script-facing public fields. The constructor copies from a TabGen and wraps
 * its first segment in a JSTabGenFirstSegment. getTabGen reverses this by building a new TabGen
 * from the current field values and converting the segment back. getScript emits the JavaScript
 * constructor for the same shape, independent of instance state.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

public class JSTabGen extends AJSModel {
	public String tabname = "";
	public String key = "";
	public String val01 = "";
	public String val02 = "";
	public String val03 = "";
	public String val04 = "";
	public String val05 = "";
	public String val06 = "";
	public String val07 = "";
	public String val08 = "";
	public String val09 = "";
	public String val10 = "";
	public String val11 = "";
	public String val12 = "";
	public String val13 = "";
	public String val14 = "";
	public String val15 = "";
	public String val16 = "";
	public String val17 = "";
	public String val18 = "";
	public String val19 = "";
	public String val20 = "";
	/**
	 * Null unless the source row had a first segment.
	 */
	public JSTabGenFirstSegment tabgenfirstsegment = null;
	
	/**
	 * Empty constructor
	 */
	public JSTabGen() {
		super();
	}
	
	/**
	 * JSTabGen constructor
	 * @param tg
	 */
	public JSTabGen(TabGen tg) {
		super();
		
		this.tabname = tg.getTabName();
		this.key = tg.getKey();
		this.val01 = tg.getVal01();
		this.val02 = tg.getVal02();
		this.val03 = tg.getVal03();
		this.val04 = tg.getVal04();
		this.val05 = tg.getVal05();
		this.val06 = tg.getVal06();
		this.val07 = tg.getVal07();
		this.val08 = tg.getVal08();
		this.val09 = tg.getVal09();
		this.val10 = tg.getVal10();
		this.val11 = tg.getVal11();
		this.val12 = tg.getVal12();
		this.val13 = tg.getVal13();
		this.val14 = tg.getVal14();
		this.val15 = tg.getVal15();
		this.val16 = tg.getVal16();
		this.val17 = tg.getVal17();
		this.val18 = tg.getVal18();
		this.val19 = tg.getVal19();
		this.val20 = tg.getVal20();
		
		// Only a present segment is wrapped, so a row without one keeps the null default and
		// round-trips back without one.
		if(tg.getTabGenFirstSegment() != null){
			this.tabgenfirstsegment = new JSTabGenFirstSegment(tg.getTabGenFirstSegment());
		}
	}
	
	/**
	 * Return the TabGen paired to this JSTabGen value
	 * @return
	 */
	public TabGen getTabGen(){
		// Arguments follow field order: tabname, key, then val01 to val20; keep this order in step
		// with the TabGen constructor when adding values.
		TabGen tg = new TabGen(this.tabname, this.key, this.val01, this.val02, this.val03, this.val04, this.val05, this.val06, this.val07, this.val08, this.val09, this.val10, this.val11, this.val12, this.val13, this.val14, this.val15, this.val16, this.val17, this.val18, this.val19, this.val20);
		
		if(this.tabgenfirstsegment != null){
			// The segment is converted back through its own getTgFirstSegment, which builds a new
			// TabGenFirstSegment.
			TabGenFirstSegment tgfs = this.tabgenfirstsegment.getTgFirstSegment();
			tg.setTabGenFirstSegment(tgfs);
		}
		
		return tg;
	}
	
	@Override
	public String getScript() {
		// Only tabname and key are constructor arguments in the script; every value starts as an
		// empty string and tabgenfirstsegment as null, so a script fills them in by assignment.
		StringBuffer sb = new StringBuffer();
		
		// JSTabGen constructor
		sb.append("function JSTabGen(tabname,key) {\n");
		sb.append("     this.tabname = tabname;\n");
		sb.append("     this.key = key;\n");
		sb.append("     this.val01 = \"\";\n");
		sb.append("     this.val02 = \"\";\n");
		sb.append("     this.val03 = \"\";\n");
		sb.append("     this.val04 = \"\";\n");
		sb.append("     this.val05 = \"\";\n");
		sb.append("     this.val06 = \"\";\n");
		sb.append("     this.val07 = \"\";\n");
		sb.append("     this.val08 = \"\";\n");
		sb.append("     this.val09 = \"\";\n");
		sb.append("     this.val10 = \"\";\n");
		sb.append("     this.val11 = \"\";\n");
		sb.append("     this.val12 = \"\";\n");
		sb.append("     this.val13 = \"\";\n");
		sb.append("     this.val14 = \"\";\n");
		sb.append("     this.val15 = \"\";\n");
		sb.append("     this.val16 = \"\";\n");
		sb.append("     this.val17 = \"\";\n");
		sb.append("     this.val18 = \"\";\n");
		sb.append("     this.val19 = \"\";\n");
		sb.append("     this.val20 = \"\";\n");
		sb.append("     this.val20 = \"\";\n");
		sb.append("     this.tabgenfirstsegment = null;\n");
		sb.append("}\n\n");
		
		return sb.toString();
	}
}
