/*
 * Integer codes for the answer types a question can take and for the broader macro groups they
 * fall into; since the interface declares no methods, an implementing class only inherits these
 * constants as unqualified names.
 */
package com.belsaro.mdc.android.model;

/**
 * Every field here is implicitly public, static and final, so each is a compile-time constant that
 * Java copies into the classes using it, and any code using a changed value must be recompiled.
 */
public interface QuestionType {
	
	// Tipi di risposta
	static final int TIPO_RISPOSTA_MULTIPLA = 1;
	static final int TIPO_RISPOSTA_SINGOLA = 2;
	static final int TIPO_RISPOSTA_TESTO = 3;
	static final int TIPO_RISPOSTA_INTERA = 4;
	static final int TIPO_RISPOSTA_DECIMALE = 5;
	static final int TIPO_RISPOSTA_TIME = 6;
	static final int TIPO_RISPOSTA_DATE = 7;
	static final int TIPO_RISPOSTA_DATE_TIME = 8;
	static final int TIPO_RISPOSTA_GRIGLIA_TESTUALE = 9;
	static final int TIPO_RISPOSTA_GRIGLIA_INTERA = 10;
	static final int TIPO_RISPOSTA_GRIGLIA_DECIMALE = 11;
	static final int TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA = 12;
	static final int TIPO_RISPOSTA_SIGN = 13;
	static final int TIPO_RISPOSTA_FREEDRAW = 14;
	static final int TIPO_RISPOSTA_FOTO = 15;
	static final int TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ = 16;
	/**
	 * The answer-type codes are not one sequence: 161 and the codes from 121 to 134 below lie well
	 * outside the 1 to 18 run.
	 */
	static final int TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM = 161;
	static final int TIPO_RISPOSTA_FILE_UPLOAD = 17;
	static final int TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA = 18;	
	/**
	 * 49 breaks the run after 18, and 30, 63, 50 and 48 below are also out of order, so a code's
	 * position in this list says nothing about its value.
	 */
	static final int TIPO_RISPOSTA_MESSAGGIO = 49;

	// Lookup multiple
	static final int TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI = 121;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI = 125;	
	
	// Lookup singole chiuse
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA = 126;
	
	// Lookup Griglia
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE = 127;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA = 128;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE = 129;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE = 130;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE = 131;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME = 132;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO = 133;
	static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_PAYMENT = 134;
	
	static final int TIPO_RISPOSTA_MEMO = 30;	
	
	static final int TIPO_RISPOSTA_PAYMENT = 63;
	
	static final int TIPO_RISPOSTA_FUNZIONE = 50;
	static final int TIPO_RISPOSTA_SUMMARY = 48;

	// MacroTipi di risposta
	static final int MACRO_TIPO_RISPOSTA_ITEMS = 1;
	static final int MACRO_TIPO_RISPOSTA_LIBERA = 2;
	static final int MACRO_TIPO_RISPOSTA_GRIGLIA = 3;
	static final int MACRO_TIPO_RISPOSTA_DRAW = 4;
	static final int MACRO_TIPO_RISPOSTA_MEDIA = 5;
	static final int MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA = 6;
	static final int MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS = 7;
	static final int MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA = 8;
	static final int MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ = 9;	
	static final int MACRO_TIPO_FUNZIONE = 10;	
	/**
	 * The macro codes skip 11, going straight from 10 to 12.
	 */
	static final int MACRO_TIPO_SUMMARY = 12;	
	
}
