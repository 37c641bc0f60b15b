/*
 * Mirrors an extended answer, with its ten values and optional table row, in both directions for
 * script use. The constructor copies from an AnswerExt and wraps the row in a JSTabGen.
 * getAnswerExt rebuilds an AnswerExt from the current fields, so edits to the public fields carry
 * over into the rebuilt object. getScript returns the JavaScript constructor for the same shape.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.TabGen;

public class JSFormValueExt extends AJSModel {
	public int progressivo = 0;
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
	public JSTabGen tabgen = null;
	
	/**
	 * Empty constructor
	 */
	public JSFormValueExt() {
		super();
	}
	
	/**
	 * JSFormValueExt constructor
	 * @param aExt
	 */
	public JSFormValueExt(AnswerExt aExt) {
		super();
		
		this.progressivo = aExt.getProgressivo();
		this.key = aExt.getKeyval();
		this.val01 = aExt.getVal01();
		this.val02 = aExt.getVal02();
		this.val03 = aExt.getVal03();
		this.val04 = aExt.getVal04();
		this.val05 = aExt.getVal05();
		this.val06 = aExt.getVal06();
		this.val07 = aExt.getVal07();
		this.val08 = aExt.getVal08();
		this.val09 = aExt.getVal09();
		this.val10 = aExt.getVal10();
		
		// tabgen stays null when the answer has no table row, and getAnswerExt then sets none.
		if(aExt.getTg() != null) {
			this.tabgen = new JSTabGen(aExt.getTg());
		}
	}
	
	/**
	 * Return the AnswerExt paired to this JSFormValueExt value
	 * @return
	 */
	public AnswerExt getAnswerExt() {
		// The first three constructor arguments are passed as 0 because this object keeps no
		// values for them; only progressivo, key and the ten values round-trip.
		AnswerExt answerExt = new AnswerExt(0,0,0,this.progressivo,this.key,this.val01,this.val02,this.val03,this.val04,this.val05,this.val06,this.val07,this.val08,this.val09,this.val10);

		if(this.tabgen != null) {
			TabGen tg = this.tabgen.getTabGen();
			answerExt.setTg(tg);
		}
		
		return answerExt;
	}
	
	@Override
	public String getScript() {
		// The JavaScript constructor takes only progressivo and key; the ten values start as empty
		// strings and tabgen as null, to be set on the object afterwards.
		StringBuffer sb = new StringBuffer();
		
		// JSFormValueExt constructor
		sb.append("function JSFormValueExt(progressivo,key) {\n");
		sb.append("     this.progressivo = progressivo;\n");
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
		sb.append("     this.tabgen = null;\n");
		sb.append("}\n\n");
		
		return sb.toString();
	}
}
