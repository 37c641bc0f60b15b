/*
 * Mirrors a table row's first segment, with its table name, key, record type and ten values,
 * between TabGenFirstSegment and script-facing public fields. The constructor copies from the
 * model, and getTgFirstSegment builds a new model from the current fields. getScript emits
 * record-type constants plus the matching JavaScript constructor.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.TabGenFirstSegment;

public class JSTabGenFirstSegment extends AJSModel {
	public String tabname = "";
	public String key = "";
	public String rectype = "";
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

	/**
	 * Empty constructor
	 */
	public JSTabGenFirstSegment() {
		super();
	}

	/**
	 * JSTabGenFirstSegment constructor
	 * @param tgS1
	 */
	public JSTabGenFirstSegment(TabGenFirstSegment tgS1) {
		super();

		this.tabname = tgS1.getTabname();
		// The model's reckey is stored here as key.
		this.key = tgS1.getReckey();
		this.rectype = tgS1.getRectype();
		this.val01 = tgS1.getVal01();
		this.val02 = tgS1.getVal02();
		this.val03 = tgS1.getVal03();
		this.val04 = tgS1.getVal04();
		this.val05 = tgS1.getVal05();
		this.val06 = tgS1.getVal06();
		this.val07 = tgS1.getVal07();
		this.val08 = tgS1.getVal08();
		this.val09 = tgS1.getVal09();
		this.val10 = tgS1.getVal10();
	}

	/**
	 * Return the TabGenFirstSegment paired to this JSTabGenFirstSegment value
	 * @return
	 */
	public TabGenFirstSegment getTgFirstSegment(){
		// Argument order differs from field order: key, rectype, tabname, then a fixed 1 that no
		// field supplies, then the ten values.
		TabGenFirstSegment tgfs = new TabGenFirstSegment(this.key, this.rectype, this.tabname, 1, this.val01, this.val02, this.val03, this.val04, this.val05, this.val06, this.val07, this.val08, this.val09, this.val10);
		return tgfs;
	}
	
	@Override
	public String getScript() {
		// The output has two parts: a constant object whose three record types map to the strings
		// 'LIST', 'DETAIL' and 'EVENT', and the three-argument constructor, whose values start
		// empty.
		StringBuffer sb = new StringBuffer();

		// First segment record types
		sb.append("var FIRSTSEGMENT_RECTYPE = {\n");
		sb.append("      'RECTYPE_LIST'    : 'LIST',\n");
		sb.append("      'RECTYPE_DETAIL'  : 'DETAIL',\n");
		sb.append("      'RECTYPE_EVENT'   : 'EVENT'\n");
		sb.append("};\n\n");
		
		// JSTabGenFirstSegment constructor
		sb.append("function JSTabGenFirstSegment(tabname,key,rectype) {\n");
		sb.append("     this.tabname = tabname;\n");
		sb.append("     this.key = key;\n");
		sb.append("     this.rectype = rectype;\n");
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
		sb.append("}\n\n");

		return sb.toString();
	}
}
