/*
 * Builds a flat, script-facing snapshot of a Question. The constructor copies its scalar
 * attributes into public fields, wraps its answer in a JSFormValue and wraps each extended answer
 * in a JSFormValueExt, which in turn wraps any table row. getScript reads none of that state and
 * returns a fixed JavaScript object literal of named numeric field-type codes.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.util.Vector;

public class JSForm extends AJSModel {
	public int idq = 0;
	public int idd = 0;
	public String descr = "";
	public String defaultValue = "";
	public int idri = 0;
	public int orderPosition = 0;
	public boolean isMandatory = false;
	public int type = 0;
	public String lookupTableName = "";
	public String lookupTableNameAlternative = "";
	public boolean isReadOnly = false;
	public boolean isAutoNext = false;
	public boolean isStopBack = false;
	public double minValue = 0;
	public double maxValue = 0;
	public int minChars = 0;
	public int maxChars = 0;
	/**
	 * Stays null unless this object was built from a Question that has an answer.
	 */
	public JSFormValue value = null;
	public Vector<JSFormValueExt> listofvaluesext = null;
	
	/**
	 * Empty constructor
	 */
	public JSForm() {
		super();
	}	
	
	/**
	 * JSForm model constructor
	 * @param q
	 */
	public JSForm(Question q) {
		super();
		
		this.idq = q.getIdq();
		this.idd = q.getIdd();
		this.descr = q.getDesc();
		this.defaultValue = q.getValdef();
		this.idri = q.getIdri();
		this.orderPosition = q.getQorder();
		// Any positive required value counts as mandatory: 0 gives false, while 1 or 2 give true,
		// and a negative value also gives false.
		this.isMandatory = (q.getRequired() > 0) ? true : false;
		this.type = q.getTipo();
		this.lookupTableName = q.getLookupTableName();
		this.lookupTableNameAlternative = q.getLookupAlternativeTableName();
		this.isReadOnly = q.isReadOnly();
		this.isAutoNext = q.isAutoNext();
		this.isStopBack = q.isStopBack();
		this.minValue = q.getRangeMin();
		this.maxValue = q.getRangeMax();
		this.minChars = q.getMinChars();
		this.maxChars = q.getMaxChars();
		
		if(q.getAnswer() != null) {
			this.value = new JSFormValue(q.getAnswer());
		}
		
		// Created even when the question has no extended answers, so after this constructor the
		// list is empty rather than null; only the empty constructor leaves it null.
		this.listofvaluesext = new Vector<JSFormValueExt>();
		if(q.getVAnswersExt() != null) {
			for(AnswerExt aExt : q.getVAnswersExt()) {
				this.listofvaluesext.add(new JSFormValueExt(aExt));
			}
		}
	}
	
	@Override
	public String getScript() {
		// The output is the same for every instance, and the last entry has no trailing comma so
		// the literal stays valid.
		StringBuffer sb = new StringBuffer();

		// JSForm field types
		sb.append("var FORM_TYPE = {\n");
		sb.append("      'TIPO_RISPOSTA_MULTIPLA'           : 1,\n");
		sb.append("      'TIPO_RISPOSTA_SINGOLA'            : 2,\n");
		sb.append("      'TIPO_RISPOSTA_TESTO'              : 3,\n");
		sb.append("      'TIPO_RISPOSTA_INTERA'             : 4,\n");
		sb.append("      'TIPO_RISPOSTA_DECIMALE'           : 5,\n");
		sb.append("      'TIPO_RISPOSTA_TIME'               : 6,\n");
		sb.append("      'TIPO_RISPOSTA_DATE'               : 7,\n");
		sb.append("      'TIPO_RISPOSTA_DATE_TIME'          : 8,\n");
		sb.append("      'TIPO_RISPOSTA_GRIGLIA_TESTUALE'   : 9,\n");
		sb.append("      'TIPO_RISPOSTA_GRIGLIA_INTERA'     : 10,\n");
		sb.append("      'TIPO_RISPOSTA_GRIGLIA_DECIMALE'   : 11,\n");
		sb.append("      'TIPO_RISPOSTA_MEMO'               : 30\n");
		sb.append("};\n\n");
		
		return sb.toString();
	}
}
