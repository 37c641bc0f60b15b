/*
 * Collects PdfField entries set by a page script, in call order. Java code reads them afterwards
 * with getFieldList and resets them with clearFieldList between runs.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.advancedfeatures.pdf.PdfField;

import java.util.Vector;

public class JSMSummaryPdf extends AJSM {

	private Context mContext = null;
	private Vector<PdfField> vOfField = null;

	public JSMSummaryPdf(Context c) {
		mContext = c;
		vOfField = new Vector<PdfField>();
	}
	
	public void clearFieldList() {
		vOfField.clear();
	}

	/**
	 * Returns the live Vector, so later setField or clearFieldList calls show through to the
	 * caller.
	 */
	public Vector<PdfField> getFieldList() {
		return vOfField;
	}

	@JavascriptInterface
	public void setField(String fieldName, String fieldValue, int type) {
	    // Nothing is deduplicated: setting the same fieldName twice adds two entries.
	    PdfField pdfField = new PdfField(fieldName, fieldValue, type);
	    vOfField.add(pdfField);
	}

}
