package com.belsaro.mdc.android.model;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;
import com.belsaro.android.lib.util.NumberUtil;

import java.io.Serializable;

public class TabGenAcq implements ModelInterface, SortableInterface, Serializable {

	/**
	 * Keep this unchanged so instances serialized earlier can still be deserialized.
	 */
	private static final long serialVersionUID = -65632316049607344L;
	
	// Field values delimiters, for specs scope 
	public static final String FIELD_VALUES_SEPARATOR = "|";
	public static final String FIELD_VALUES_SEPARATOR_SPECS = ":";
	/**
	 * The multi-value separator is the single separator written twice.
	 */
	public static final String MULTI_VALUES_SEPARATOR = "||";
	
	// Sort type to order by acqorder  
	public static final int SORT_TYPE_ITEMORDER = 1;

	// Acquire types   
	public final static int TGA_TYPE_INTEGER  = 1;    // 1=integer, 
	public final static int TGA_TYPE_DECIMAL  = 2;    // 2=decimal,
	public final static int TGA_TYPE_TEXT     = 3;    // 3=alfanumerici,
	public final static int TGA_TYPE_DATE     = 4;    // 4=data,
	public final static int TGA_TYPE_TIME     = 5;    // 5=ora
	public final static int TGA_TYPE_LOOKUP   = 6;    // 6=tabellari

	// Macro-type (sintesi di cui sopra, senza decimali) 
	public final static int TGA_MACRO_TYPE_TEXT    = 10;	// 10 = TEXT (alfanumerico)
	public final static int TGA_MACRO_TYPE_DATE    = 20;    // 20 = DATE
	public final static int TGA_MACRO_TYPE_TIME    = 30;    // 30 = TIME
	public final static int TGA_MACRO_TYPE_LOOKUP  = 40;    // 40 = LOOKUP
	
	/*
	 1) numerici: minimo XXX
	 2) numerici: massimo XXX
	 3) alfanumerico: lunghezza minima XXX
	 4) alfanumerico: lunghezza massima XXX
	 6) flag (delimitati da |):
	    - RQ: campo obbligatorio
	    - MF: cattura posizione obbligatoria
	    - MO: cattura posizione facoltativa
	    - BC: cattura barcode obbligatoria
	    - BO: cattura barcode facoltativa
	    - QTA: campo quantita'
	    - LK / LK:{json}: campo tabellare con eventuali specs in JSON
	 */
	
	// Campi
    private String  custom1;   	/* [campo 1] Valore minimo per tipo INTEGER o DECIMAL */
    private String  custom2;   	/* [campo 2] Valore massimo per tipo INTEGER o DECIMAL */
    private String  custom3;   	/* [campo 3] Lunghezza minima per tipo TEXT */
    private String  custom4;  	/* [campo 4] Lunghezza massima per tipo TEXT */
    private String  custom5;
    private String  custom6;    /* [flag] Indicatori ed eventuali specs dell'acquisizione */
    private String  custom7;
    private String  custom8;
    private String  custom9;
    private String  custom10;
    private String  descrizione;
    private int  acqorder;
    private int  idacq;
    private int  idgracq;
    private int  readonly; 		/* se > 0 non sara' possibile eidtare il campo */
    private int  tipo;

    /**
     * Parameters come in alphabetical order (custom1, custom10, custom2 ...), not numeric order,
     * so callers must follow this order and not the field numbers.
     */
    public TabGenAcq(String custom1, String custom10, String custom2,
			String custom3, String custom4, String custom5, String custom6,
			String custom7, String custom8, String custom9, String descrizione,
			int acqorder, int idacq, int idgracq, int readonly, int tipo) {
		super();
		this.custom1    = custom1;
		this.custom10   = custom10;
		this.custom2    = custom2;
		this.custom3    = custom3;
		this.custom4    = custom4;
		this.custom5    = custom5;
		this.custom6    = custom6;
		this.custom7    = custom7;
		this.custom8    = custom8;
		this.custom9    = custom9;
		this.descrizione= descrizione;
		this.acqorder   = acqorder;
		this.idacq      = idacq;
		this.idgracq    = idgracq;
		this.readonly   = readonly;
		this.tipo       = tipo;
	}

	// Getters
	public String getCustom1() {
		return custom1;
	}
	public String getCustom10() {
		return custom10;
	}
	public String getCustom2() {
		return custom2;
	}
	public String getCustom3() {
		return custom3;
	}
	public String getCustom4() {
		return custom4;
	}
	public String getCustom5() {
		return custom5;
	}
	public String getCustom6() {
		return custom6;
	}
	public String getCustom7() {
		return custom7;
	}
	public String getCustom8() {
		return custom8;
	}
	public String getCustom9() {
		return custom9;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public int getAcqorder() {
		return acqorder;
	}
	public int getIdacq() {
		return idacq;
	}
	public int getIdgracq() {
		return idgracq;
	}
	public int getReadonly() {
		return readonly;
	}
	public int getTipo() {
		return tipo;
	}
	
	// Setters
	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}
	public void setCustom10(String custom10) {
		this.custom10 = custom10;
	}
	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}
	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}
	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}
	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}
	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}
	public void setCustom7(String custom7) {
		this.custom7 = custom7;
	}
	public void setCustom8(String custom8) {
		this.custom8 = custom8;
	}
	public void setCustom9(String custom9) {
		this.custom9 = custom9;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public void setAcqorder(int acqorder) {
		this.acqorder = acqorder;
	}
	public void setIdacq(int idacq) {
		this.idacq = idacq;
	}
	public void setIdgracq(int idgracq) {
		this.idgracq = idgracq;
	}
	public void setReadonly(int readonly) {
		this.readonly = readonly;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	
	/**
	 * @return Valore minimo per il campo (se espresso) altrimenti Integer.MIN_VALUE (se INTEGER)
	 */
	public int getMinIntegerValueLimit() {
		return NumberUtil.convertStringToInteger(getCustom1(), Integer.MIN_VALUE);
	}
	
	/**
	 * @return Valore massimo per il campo (se espresso) altrimenti Integer.MAX_VALUE (se INTEGER)
	 */
	public int getMaxIntegerValueLimit() {
		return NumberUtil.convertStringToInteger(getCustom2(), Integer.MAX_VALUE);
	}
	
	/**
	 * @return Valore minimo per il campo (se espresso) altrimenti -Double.MAX_VALUE (se DECIMAL)
	 */
	public double getMinDoubleValueLimit() {
		// The fallback is -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
		// double, not the most negative one.
		return NumberUtil.convertStringToDouble(getCustom1(), -Double.MAX_VALUE);
	}
	
	/**
	 * @return Valore massimo per il campo (se espresso) altrimenti Double.MAX_VALUE (se DECIMAL)
	 */
	public double getMaxDoubleValueLimit() {
		return NumberUtil.convertStringToDouble(getCustom2(), Double.MAX_VALUE);
	}
	
	// Tipi TEXT
	public int getMinCharsLenght() {
		return NumberUtil.convertStringToInteger(getCustom3(), 0);
	}
	public int getMaxCharsLenght() {
		// With no limits given, TEXT accepts 0 to 255 characters.
		return NumberUtil.convertStringToInteger(getCustom4(), 255);
	}
	
	/**
	 * @return Se era indicata la read-only
	 */
	public boolean isReadOnly() {
		// Only positive values lock the field, so 0 and negative values both leave it editable.
		return getReadonly() > 0;
	}
	
	public boolean isRequired() {
		boolean bRet = false;
		
		// custom6 must not be null, or indexOf throws NullPointerException. A flag is found only
		// when it has a '|' on both sides, so the whole string must start and end with '|', e.g.
		// "|RQ|BC|".
		if(getCustom6().indexOf("|RQ|") >= 0)
			bRet = true;
		
		return bRet;
	}
	
	public boolean isMapsAddressAcquireMandatory() {
		boolean bRet = false;
		
		if(getCustom6().indexOf("|MF|") >= 0)
			bRet = true;
		
		return bRet;
	}
	
	public boolean isMapsAddressAcquireOptional() {
		boolean bRet = false;
		
		if(getCustom6().indexOf("|MO|") >= 0)
			bRet = true;
		
		return bRet;
	}
	
	public boolean isBarcodeAcquireMandatory() {
		boolean bRet = false;
		
		if(getCustom6().indexOf("|BC|") >= 0)
			bRet = true;
		
		return bRet;
	}
	
	public boolean isBarcodeAcquireOptional() {
		boolean bRet = false;
		
		if(getCustom6().indexOf("|BO|") >= 0)
			bRet = true;
		
		return bRet;
	}
	
	public boolean isQta() {
		boolean bRet = false;
		
		if(getCustom6().indexOf("|QTA|") >= 0)
			bRet = true;
		
		return bRet;
	}
	
	public LookupSpecs getLookupSpecs() {
		LookupSpecs lookupSpecs = null;
		
		// A plain "|LK|" flag with no JSON passes this test but returns null. Only "|LK:" yields
		// specs: when it is absent, indexOf gives -1, so indexStart is 3, below the tag length of
		// 4, and the block below is skipped.
		if(getCustom6().indexOf("|LK|") >= 0 || getCustom6().indexOf("|LK:") >= 0) {
		
			String tag = "|LK:";
			int indexStart = getCustom6().indexOf(tag) + tag.length();
			// The JSON ends at the first '|' after the tag, so the specs must not contain '|'
			// themselves. Example: "|RQ|LK:{\"lfi\":2}|QTA|" parses {"lfi":2}.
			int indexEnd = getCustom6().indexOf("|", indexStart);
			
			if(indexStart >= tag.length()) {
				// senza '|' finale si legge fino a fine stringa
				if(indexEnd < 0)
					indexEnd = getCustom6().length();
				String jSonLookupSpecs = getCustom6().substring(indexStart, indexEnd);
				Gson gson = new Gson();
				// Keys missing from the JSON keep the field defaults declared in LookupSpecs, e.g.
				// recordRefFi stays -1.
				lookupSpecs = gson.fromJson(jSonLookupSpecs, LookupSpecs.class);
			}
		}
		return lookupSpecs;
	}
	
	public int getMacroTipo(){

		int macroTipo = 0;

		int tp = getTipo();
		// INTEGER and DECIMAL share the TEXT macro type. Any tipo outside 1 to 6 returns 0.
		switch (tp) {
		case TGA_TYPE_INTEGER:
		case TGA_TYPE_DECIMAL:
		case TGA_TYPE_TEXT:
			macroTipo =  TGA_MACRO_TYPE_TEXT;
			break;
		case TGA_TYPE_DATE:
			macroTipo =  TGA_MACRO_TYPE_DATE;
			break;
		case TGA_TYPE_TIME:
			macroTipo =  TGA_MACRO_TYPE_TIME;
			break;
		case TGA_TYPE_LOOKUP:
			macroTipo =  TGA_MACRO_TYPE_LOOKUP;
			break;
		}
		// TEST
		Gson gson = new Gson();
		Log.println("JSON: " + gson.toJson(new LookupSpecs()));
		
		
		
		return macroTipo;
	}
	
	
	@SuppressWarnings("unused")
	public static class LookupSpecs {
		private String tableName = "";
		private int lfi = 0;
		private int lfo = 0;
		private int recordRefFi = -1;
		private int refIdacq = 0;

		public String getTableName() {
			return tableName;
		}
		public int getLfi() {
			return lfi;
		}
		public int getLfo() {
			return lfo;
		}
		public int getRecordRefFi() {
			return recordRefFi;
		}
		public int getRefIdacq() {
			return refIdacq;
		}
	}

	/**
	 * @return Override per ordinare per ITEMORDER
	 */
	@Override
	public int compare(Object other, int compareType) {
		int ret = 0;
		
		// Throws ClassCastException if other is not a TabGenAcq.
		TabGenAcq tgaOther = (TabGenAcq)other;
		
		///////////////////////////////////////////////////
		// Ordinamento di informazioni per ITEMORDER //////
		if (compareType == SORT_TYPE_ITEMORDER){
			
			// Explicit comparisons are used rather than subtraction, because a difference of two
			// large acqorder values could overflow int.
			if (this.getAcqorder() < tgaOther.getAcqorder()){
				ret = -1;
			} else if (this.getAcqorder() > tgaOther.getAcqorder()){
				ret = 1;
			} else {
				ret = 0;
			}
		}
		
		return ret;
	}

	@Override
	public String toXML() {
		return null;
	}
    
	@Override
	public String toString() {
		return "TabGenAcq [custom1=" + custom1 + ", custom10=" + custom10
				+ ", custom2=" + custom2 + ", custom3=" + custom3 + ", custom4="
				+ custom4 + ", custom5=" + custom5 + ", custom6=" + custom6
				+ ", custom7=" + custom7 + ", custom8=" + custom8 + ", custom9="
				+ custom9 + ", descrizione=" + descrizione + ", acqorder="
				+ acqorder + ", idacq=" + idacq + ", idgracq=" + idgracq
				+ ", readonly=" + readonly + ", tipo=" + tipo + "]";
	}
}
