/*
 * Limits an EditText to integer or decimal input; watchText attaches the watcher.
 * beforeTextChanged snapshots the text, and onTextChanged restores that snapshot whenever the new
 * text does not parse. afterTextChanged rewrites '.' as the locale decimal separator and puts the
 * cursor at the end. An empty field, a lone '-' or a lone separator count as valid, so a number
 * can be typed from its first character.
 */
package com.belsaro.mdc.android.gui.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;

public class NumericTextWatcher implements TextWatcher {

	private static final int WATCH_SIGNONLY_DELAY_MS = 2000;
	
	/**
	 * Read once from the default locale when the class loads.
	 */
	public static final char decimalSeparator = ((new DecimalFormatSymbols()).getDecimalSeparator());
	
	private EditText txt = null;
	private String currentText = "";
	@SuppressWarnings("unused")
	private int currentPosition = 0;
	private boolean acceptDecimal = false;
	private boolean doneChanged = false;
	
	private NumericTextWatcher(EditText txt, boolean acceptDecimal) {
		this.txt = txt;
		this.acceptDecimal = acceptDecimal;
		txt.addTextChangedListener(this);		
	}
	
	/**
	 * The listener registration on txt keeps the watcher alive, so callers need no reference.
	 */
	public static void watchText(EditText txt, boolean acceptDecimal) {
		new NumericTextWatcher(txt, acceptDecimal);
	}
	
	
	private boolean IsValid(CharSequence s)
	{
		boolean retvalue = true;
        // In decimal mode commas become dots before parsing, so "3,5" passes. In integer mode
        // Long.parseLong rejects both "3,5" and "3.5".
        if (s.length() != 0 && !(s.length() == 1 && s.charAt(0) == decimalSeparator) && !(s.length() == 1 && s.charAt(0) == '-')) {
        	try {
        		if (acceptDecimal) {
        			Double.parseDouble(s.toString().replace(',', '.'));
        		}else{
        			Long.parseLong(s.toString());
        		}
            } catch (Exception e) {
            	retvalue = false;
            }
        }
        return retvalue;
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		String sNew = s.toString().replace('.', decimalSeparator);
		
		// Each setText re-enters the watcher, and the nested beforeTextChanged stores the replaced
		// text. The chain stops once a pass finds sNew equal to that snapshot.
		if (!sNew.equals(currentText)) {
	        if (IsValid(sNew)) {
	        	txt.setText(sNew);
	        	txt.setSelection(s.toString().length());
	        }
		}
        
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		currentText = s.toString();
	}

	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The restored snapshot was valid before the edit, so the nested pass accepts it.
        if (!IsValid(s)) {
        	txt.setText(currentText);
        }		
	}
	
}
