/*
 * Holds one question's definition, set once through the constructor from ids and raw strings,
 * together with its runtime state: the current Answer, extra answers, available answer items and
 * lookup rows, and summary rows. Most behaviour is derived on each call from those strings.
 * getMacroTipo folds the numeric tipo into a coarser group. Many is/get methods test that group or
 * tipo, then search condizione for pipe-wrapped tags such as |BC| or tag:value pairs such as
 * |P:1,3|. Lookup metadata is parsed from condizionep1 and condizionep2, and numeric limits from
 * condizionep1, azione and azionep2, so a setter takes effect on the next call.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;

import java.io.Serializable;
import java.util.Vector;

public class Question implements ModelInterface, SortableInterface, Serializable, QuestionType {

	/**
	 * A fixed value lets serialized instances be read back after compatible field changes;
	 * changing it makes streams written with the old value fail with InvalidClassException.
	 */
	private static final long	serialVersionUID   		= -3854162573747185379L;


	/**
	 * A single pipe separates the fields inside one value such as "min|max", and a double pipe
	 * separates whole field groups inside condizionep1 for multi-field lookups.
	 */
	public static final String FIELD_VALUES_SEPARATOR = "|";
	public static final String MULTI_VALUES_SEPARATOR = "||";
	public static final String FIELD_VALUES_SEPARATOR_SPECS = ":";

	/**
	 * Set only by the constructor; setDesc changes desc alone, so originalDesc keeps the text the
	 * question was built with.
	 */
	private String originalDesc;
	private String desc;
	private String valdef;
	private int idd;
	private int idq;
	private int idri;
	private int qorder;
	private int required;
	private int tipo;
	private Answer answer;
	/**
	 * The answer and these vectors stay null until their setters run, and their getters return
	 * that null as is.
	 */
	private Vector<AnswerExt> vAnswersExt				= null;
	private Vector<TabGenAcq> vTabGenAcq				= null;
	/**
	 * Both start as empty strings, so the matching is... checks return false until a non-blank
	 * value is set.
	 */
	private String forcedReferenceValue 				= "";
	private String lastReferenceValueUsed 				= "";	
	/**
	 * Created lazily by getSummaryRow, so callers of that getter never receive null unless
	 * setSummaryRow stored one.
	 */
	private Vector<AppDataCollectionSummary.SummaryRow> vOfSummaryRow;

	/**
	 * Raw action and condition strings. Every tag test below calls indexOf or matches on
	 * condizione directly, so it must be non-null before any of them runs.
	 */
	private String azione;
	private String azioneelse;
	private String azioneelsep1;
	private String azioneelsep2;
	private String azionep1;
	private String azionep2;
	private String condizione;
	private String condizionep1;
	private String condizionep2;
	private String condizioneval;

	/**
	 * Orders by qorder alone: for example, qorder 3 against 5 gives -1, and equal orders give 0.
	 * compareType is not consulted, and a non-Question argument fails the cast with
	 * ClassCastException.
	 */
	public int compare(Object other, int compareType) {
		int iRet = 0;
		if (this.getQorder() < ((Question) other).getQorder()) iRet = -1;
		else if (this.getQorder() > ((Question) other).getQorder()) iRet = 1;
		return iRet;
	}

	/**
	 * Copies every argument without validation; answer, answer items and lookup rows are attached
	 * later through setters.
	 */
	public Question(int idq, int idd, String desc, int tipo, int idri, int qorder , 
			String valdef, int required, 
			String condizioneval, String condizione, String condizionep1, String condizionep2,
			String azione, String azioneelse, String azionep1, String azionep2, String azioneelsep1, String azioneelsep2) {

		this.azione 		= azione;
		this.azioneelse 	= azioneelse;
		this.azioneelsep1 	= azioneelsep1;
		this.azioneelsep2 	= azioneelsep2;
		this.azionep1 		= azionep1;
		this.azionep2 		= azionep2;
		this.condizione 	= condizione;
		this.condizionep1 	= condizionep1;
		this.condizionep2 	= condizionep2;
		this.condizioneval 	= condizioneval;

		this.originalDesc = desc;
		this.desc = desc;
		this.valdef = valdef; 
		this.idd = idd;
		this.idq = idq; 
		this.idri = idri; 
		this.qorder = qorder; 	
		this.required = required;
		this.tipo = tipo;		
	}

	public String getOriginalDesc() { return this.originalDesc; } 
	public String getDesc() { return this.desc; }
	public String getValdef() { return this.valdef; }
	public int getIdd() { return this.idd; }
	public int getIdq() { return this.idq; } 
	public int getIdri() {return this.idri; } 
	public int getQorder() { return this.qorder; } 
	public int getRequired() { return this.required; } 
	public int getTipo() { return this.tipo; }	
	public Answer getAnswer() { return this.answer; }
	public Vector<AnswerExt> getVAnswersExt() { return this.vAnswersExt; }
	public Vector getAvailableTabGenAcq() { return this.vTabGenAcq; }

	public String getAzione() { return this.azione;	} 
	public String getAzioneelse() { return this.azioneelse;	}
	public String getAzioneelsep1() { return this.azioneelsep1;	}
	public String getAzioneelsep2() { return this.azioneelsep2;	}
	public String getAzionep1() { return this.azionep1;	}	
	public String getAzionep2() { return this.azionep2;	}
	public String getCondizione() { return this.condizione;	}
	public String getCondizionep1() { return this.condizionep1;	}
	public String getCondizionep2() { return this.condizionep2;	}
	public String getCondizioneval() { return this.condizioneval;	}

	public String getForcedReferenceValue() { return this.forcedReferenceValue; } 
	/**
	 * Blank values count as absent, because the value is trimmed before its length is tested.
	 */
	public boolean isForcedReferenceValue() { 
		String s = StringUtil.trim(this.forcedReferenceValue); 
		return s.length() > 0; 
	}

	public String getLastRefereceValueUsed() { return this.lastReferenceValueUsed; } 
	public boolean isLastRefereceValueUsed() { 
		String s = StringUtil.trim(this.lastReferenceValueUsed); 
		return s.length() > 0; 
	}

	/** 
	 * FOR APP DATA COLLECTION SUMMARY 
	 */	
	public Vector<AppDataCollectionSummary.SummaryRow> getSummaryRow() { 
		// Lazy creation means the first call allocates the vector and later calls return the same
		// instance, so rows added by a caller persist on the question.
		if (this.vOfSummaryRow == null) this.vOfSummaryRow = new Vector<AppDataCollectionSummary.SummaryRow>(); 
		return this.vOfSummaryRow; 
	}


	public void setDesc(String desc) { this.desc = desc; }
	public void setValdef(String valdef) { this.valdef = valdef; }
	public void setIdd(int idd) { this.idd = idd; }
	public void setIdq(int idq) {this.idq = idq; }
	public void setIdri(int idri) { this.idri = idri; }
	public void setQorder(int qorder) { this.qorder = qorder; } 
	public void setRequired(int required) { this.required = required; } 
	public void setTipo(int tipo) { this.tipo = tipo; }
	/**
	 * Stores the list returned by getAvailableAnswerItems; the field is declared further down,
	 * which Java allows.
	 */
	public void setAvailaAnswerItems(Vector vAnswerItems) { this.vAnswerItems = vAnswerItems; }
	public Vector getAvailableAnswerItems() { return this.vAnswerItems; }
	public void setAnswer(Answer answer) { this.answer = answer; }
	public void setVAnswersExt(Vector vAnswersExt) { this.vAnswersExt = vAnswersExt; }
	public void setAvailableTabGenAcq(Vector vTabGenAcq) { this.vTabGenAcq = vTabGenAcq; }

	public void setAzione(String azione) { this.azione = azione;	}
	public void setAzioneelse(String azioneelse) { this.azioneelse = azioneelse;	}
	public void setAzioneelsep1(String azioneelsep1) { this.azioneelsep1 = azioneelsep1;	}
	public void setAzioneelsep2(String azioneelsep2) { this.azioneelsep2 = azioneelsep2;	}
	public void setAzionep1(String azionep1) { this.azionep1 = azionep1;	}
	public void setAzionep2(String azionep2) { this.azionep2 = azionep2;	}
	public void setCondizione(String condizione) { this.condizione = condizione;	}
	public void setCondizionep1(String condizionep1) { this.condizionep1 = condizionep1;	}
	public void setCondizionep2(String condizionep2) { this.condizionep2 = condizionep2;	}
	public void setCondizioneval(String condizioneval) { this.condizioneval = condizioneval;	}

	public void setForcedReferenceValue(String value) { this.forcedReferenceValue = value; } 
	public void setLastRefereceValueUsed(String value) { this.lastReferenceValueUsed = value; } 

	/** 
	 * FOR APP DATA COLLECTION SUMMARY 
	 */
	public void setSummaryRow(Vector<AppDataCollectionSummary.SummaryRow> vOfSummaryRow) { this.vOfSummaryRow = vOfSummaryRow; }

	/**
	 * Stays null until setAvailaAnswerItems is called.
	 */
	private Vector<AnswerItem> vAnswerItems = null;

	/**
	 * True only for macro group 9 (tipo 16 or 161) when azione converts to the integer 2.
	 */
	public boolean isTgaAnswerItemsSingleSelect() {
		boolean bRet = false;
		if (getMacroTipo() == 9 && NumberUtil.convertStringToInteger(getAzione()) == 2) bRet = true;
		return bRet;
	}

	/**
	 * For lookup groups 6 to 9, returns token 1 of condizionep1 split on "|"; tokens are counted
	 * from 1, matching the size guard. Other groups return "".
	 */
	public String getLookupTableName() {
		String lookUpTableName = "";
		if (getMacroTipo() == 6 || 
				getMacroTipo() == 7 ||
				getMacroTipo() == 8 || 
				getMacroTipo() == 9 ) {
			StringTokenizer stk = new StringTokenizer(getCondizionep1(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) { 
				lookUpTableName = stk.getString(1);
			}
		}
		return lookUpTableName;
	}

	/**
	 * Same rule as getLookupTableName, but reads condizionep2.
	 */
	public String getLookupAlternativeTableName() {
		String lookUpTableName = "";
		if (getMacroTipo() == 6 || 
				getMacroTipo() == 7 ||
				getMacroTipo() == 8 || 
				getMacroTipo() == 9 ) {
			StringTokenizer stk = new StringTokenizer(getCondizionep2(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) { 
				lookUpTableName = stk.getString(1);
			}
		}
		return lookUpTableName;
	}

	/**
	 * @return true if the first referenced question id of the lookup is not negative.
	 */
	public boolean isReferenced() {
		boolean bRet = false;
		Vector<Integer> vLookupQIds = getReferenceLookupQuestionId();
		// An empty vector, for a non-lookup group, gives false; a missing or unparsable first id
		// arrives here as -1 and also gives false.
		if (vLookupQIds.size() > 0) {
			if (vLookupQIds.get(0) >= 0) bRet = true; else bRet = false;
		}
		return bRet;
	}


	/**
	 * Splits condizionep1 into groups on "||", then each group into fields on "|". The first group
	 * begins with the table name, so its id is field 2; later groups have no table name, so their
	 * id is field 1. For a first group "T|5|v", the id is 5. One entry is added per group, and -1
	 * is added when the field is missing or not numeric.
	 */
	public Vector<Integer> getReferenceLookupQuestionId() {

		Vector<Integer> vRet = new Vector<Integer>();

		if (getMacroTipo() == 6 || getMacroTipo() == 7
				|| getMacroTipo() == 8 || getMacroTipo() == 9) {

			//
			// How to get the lookupFields?
			// Separator: ||
			// Field separator: |
			//

			String sCondP1 = getCondizionep1();
			StringTokenizer stkMultiValues = new StringTokenizer(sCondP1, MULTI_VALUES_SEPARATOR);
			int multiFieldsIdx = 0;
			while (stkMultiValues.hasMoreElements()) {
				String fieldsValue = stkMultiValues.nextString();
				int idd = -1;
				StringTokenizer stk = new StringTokenizer(fieldsValue, FIELD_VALUES_SEPARATOR);
				// multiFieldsIdx distinguishes the first group from the rest; this shift by one
				// field must stay in step with getReferenceLookupTabgenValRef.
				if (multiFieldsIdx == 0) {
					if (stk.size() >= 2) idd = NumberUtil.convertStringToInteger(stk.getString(2), -1);
				} else {
					if (stk.size() >= 1) idd =  NumberUtil.convertStringToInteger(stk.getString(1), -1);
				}
				vRet.add(idd);
				multiFieldsIdx += 1;
			} // end while
		}

		return vRet;
	}

	/**
	 * Returns the valref part of each lookup field definition in condizionep1.
	 */
	public Vector<String> getReferenceLookupTabgenValRef() {
		// Walks the same groups as getReferenceLookupQuestionId and returns the field after the
		// id: field 3 in the first group and field 2 after that. In "T|5|v", that is "v". A
		// missing field adds "", so both vectors keep one entry per group.
		Vector<String> vRet = new Vector<String>();

		if (getMacroTipo() == 6 || getMacroTipo() == 7
				|| getMacroTipo() == 8 || getMacroTipo() == 9) {

			//
			// How to get the lookupFields?
			// Separator: ||
			// Field separator: |
			//

			String sCondP1 = getCondizionep1();
			StringTokenizer stkMultiValues = new StringTokenizer(sCondP1, MULTI_VALUES_SEPARATOR);
			int multiFieldsIdx = 0;
			while (stkMultiValues.hasMoreElements()) {
				String fieldsValue = stkMultiValues.nextString();
				String valXX = "";			
				StringTokenizer stk = new StringTokenizer(fieldsValue, FIELD_VALUES_SEPARATOR);
				if (multiFieldsIdx == 0) {
					if (stk.size() >= 3) valXX = stk.getString(3);
				} else {
					if (stk.size() >= 2) valXX = stk.getString(2);
				}
				vRet.add(valXX);
				multiFieldsIdx += 1;
			} // end while
		}
		return vRet;
	}


	/**
	 * Tags are found by substring search, including both pipes, so condizione must wrap each tag
	 * in "|" on both sides. Only tipo 3, 4 and 30, plus macro group 6 (tipo 12 or 121), can report
	 * this flag.
	 */
	public boolean isBarcodeAcquireMandatory() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|BC|") >= 0) bRet = true;
		}
		return bRet;
	}


	public boolean isBarcodeAcquireOptional() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|BO|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * Same type gate as the barcode flags, testing |KC|; isKdcAcquireOptional below tests |KO|.
	 */
	public boolean isKdcAcquireMandatory() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|KC|") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isKdcAcquireOptional() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|KO|") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isBarcodeFrontCamera() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|CF|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * |BSC| and |BSCO| do not match each other, because the closing pipe is part of each search
	 * string.
	 */
	public boolean isBarcodeFromScannerMandatory() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|BSC|") >= 0) bRet = true;
		}
		return bRet;
	}
	
	public boolean isBarcodeFromScannerOptional() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|BSCO|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * |CFL| here and |CFP| below are separate tags, so both flags can be true at once if both tags
	 * are present.
	 */
	public boolean isBarcodeCameraForceLandscape() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|CFL|") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isBarcodeCameraForcePortrait() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30) || getMacroTipo() == 6) {
			if (condizione.indexOf("|CFP|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * Unlike the other barcode flags, macro group 6 is not accepted here; only tipo 3, 4 and 30
	 * can be in bulk mode.
	 */
	public boolean isBarcodeBulkMode() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4 || getTipo() == 30)) {
			if (condizione.indexOf("|BB|") >= 0) bRet = true;
		}
		return bRet;
	}
	
	/**
	 * The only camera flag that also accepts tipo 15.
	 */
	public boolean isCameraAutostart() {
		boolean bRet = false;
		if (getTipo() == 3 || getTipo() == 4 || getTipo() == 30 || getTipo() == 15 || getMacroTipo() == 6) {
			if (condizione.indexOf("|CA|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * NFC tags are honoured only for tipo 3 and 4.
	 */
	public boolean isNfcAcquireObligatory() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4)) {
			if (condizione.indexOf("|NF|") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isNfcAcquireOptional() {
		boolean bRet = false;
		if ((getTipo() == 3 || getTipo() == 4)) {
			if (condizione.indexOf("|NO|") >= 0) bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Only tipo 3. Either the bare tag |MF| or a valued form such as |MF:GPS| turns the flag on.
	 */
	public boolean isMapsAddressAcquireObligatory() {
		boolean bRet = false;
		if (getTipo() == 3) {
			if (condizione.indexOf("|MF|") >= 0 || condizione.indexOf("|MF:") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isMapsAddressAcquireOptional() {
		boolean bRet = false;
		if (getTipo() == 3) {
			if (condizione.indexOf("|MO|") >= 0 || condizione.indexOf("|MO:") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * Has no type gate; the regex needs |MO:GPS| or |MF:GPS| wrapped in pipes somewhere in the
	 * string, because matches tests the whole string.
	 */
	public boolean isMapsAddressAcquireForceGPSProvider() {
		// The tag can appear anywhere among the other tags
		return condizione.matches(".*\\|M[OF]:GPS\\|.*");
	}

	/**
	 * Only tipo 3 and macro group 6 can be masked.
	 */
	public boolean isMasked() {
		boolean bRet = false;
		if (getTipo() == 3 || getMacroTipo() == 6) {
			if (condizione.indexOf("|MK|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * Honoured for every type except macro group 10, which is tipo 50.
	 */
	public boolean isReadOnly() {
		boolean bRet = false;
		if (getMacroTipo() != 10 && condizione.indexOf("|RO|") >= 0) bRet = true;
		return bRet;
	}

	public boolean isAmountFieldPresent() {
		boolean bRet = false;
		if (getMacroTipo() != 50 && condizione.indexOf("|TO|") >= 0) bRet = true;
		return bRet;
	}

	public boolean isScannerAcquire() {
		boolean bRet = false;
		if (getMacroTipo() != 50 && condizione.indexOf("|SC|") >= 0) bRet = true;
		return bRet;
	}

	
	/**
	 * The bare |P| tag enables the summary, but only the valued form |P:...| supplies a field list
	 * to getSummaryTabGenFields.
	 */
	public boolean isSummaryPresent() {
		boolean bRet = false;
		if (getMacroTipo() != 10 && 
			(condizione.indexOf("|P|") >= 0 || condizione.indexOf("|P:") >= 0)) bRet = true;
		return bRet;
	}
	
	
	/**
	 * Tag:value pattern shared by the extractors below. With "|ET:EVT|", indexOf gives 0, start is
	 * 4, the next pipe is at 7, and "EVT" is returned. If the tag is absent, -1 plus the tag
	 * length gives 3, which fails the start >= length test and leaves "". The value is read up to
	 * the next pipe after the tag.
	 */
	public String getCalendarEventsTableName() {
		String sRet = "";
		if (getTipo() == 18) {
			String tag = "|ET:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				sRet = condizione.substring(indexStart, indexEnd); 
			}
		} 
		return sRet;
	}

	/**
	 * Calendar flags apply only to tipo 18.
	 */
	public boolean isCalendarEventsUnselectable() {
		boolean bRet = false;
		if (getTipo() == 18) {
			if (condizione.indexOf("|US|") >= 0) bRet = true;
		}
		return bRet;
	}


	public String getCalendarAnswerItemsTitle() {
		String sRet = "";
		if (getTipo() == 18) {
			String tag = "|GH:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				sRet = condizione.substring(indexStart, indexEnd); 
			}
		} 
		return sRet;
	}


	/**
	 * Defaults to CURRENT_QUESTION; only the exact value ALL in |EV:ALL| switches to ALL.
	 */
	public static enum CalendarEventVisibility { CURRENT_QUESTION, ALL }
	public CalendarEventVisibility getCalendarEventVisibility() {
		CalendarEventVisibility calendarEventVisibility = CalendarEventVisibility.CURRENT_QUESTION;
		if (getTipo() == 18) {
			String tag = "|EV:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String sValue = condizione.substring(indexStart, indexEnd);
				if (sValue.equals("ALL")) calendarEventVisibility = CalendarEventVisibility.ALL; 
			}
		}
		return calendarEventVisibility;
	}	
	

	/**
	 * True only when the |MT:| value is exactly "E".
	 */
	public boolean isCalendarEventTableIsMaster() {
		boolean bRet = false;
		if (getTipo() == 18) {
			String tag = "|MT:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String sValue = condizione.substring(indexStart, indexEnd);
				if (sValue.equals("E")) bRet = true; 
			}
		}
		return bRet;
	}

	
	
	/**
	 * SINGLE unless the |GC:| value is exactly "M".
	 */
	public static enum CalendarAnswerItemsType { SINGLE, MULTI }
	public CalendarAnswerItemsType getCalendarAnswerItemsType() {
		CalendarAnswerItemsType calendarAnswerItemsType = CalendarAnswerItemsType.SINGLE;
		if (getTipo() == 18) {
			String tag = "|GC:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String sValue = condizione.substring(indexStart, indexEnd);
				if (sValue.equals("M")) calendarAnswerItemsType = CalendarAnswerItemsType.MULTI; 
			}
		}
		return calendarAnswerItemsType;
	}
	
	/**
	 * Has no tipo check. The |W:| value OL, OF or N selects LOOKUP_ONLY, FREE_ONLY or NOTHING; any
	 * other value, or a missing tag, keeps LOOKUP_AND_FREE.
	 */
	public static enum CalendarItemDefType { LOOKUP_AND_FREE, LOOKUP_ONLY, FREE_ONLY, NOTHING };
	public CalendarItemDefType getCalendarItemDefType() {
		CalendarItemDefType calendarItemDefType = CalendarItemDefType.LOOKUP_AND_FREE;
			String tag = "|W:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String sValue = condizione.substring(indexStart, indexEnd);
				if (sValue.equals("OL")) calendarItemDefType = CalendarItemDefType.LOOKUP_ONLY; 
				if (sValue.equals("OF")) calendarItemDefType = CalendarItemDefType.FREE_ONLY;
				if (sValue.equals("N")) calendarItemDefType = CalendarItemDefType.NOTHING;
			}
		return calendarItemDefType;
	}
	
	
	/**
	 * Only tipo 18 with the |GO| tag.
	 */
	public boolean isCalendarAnswerItemsRequired	() {
		boolean bRet = false;
		if (getTipo() == 18) {
			if (condizione.indexOf("|GO|") >= 0) bRet = true;
		}
		return bRet;
	}

	
	/**
	 * For "|P:1,3|", the value "1,3" is split on commas and yields [1, 3]. With only the bare |P|
	 * tag, or with no summary, the vector is empty.
	 */
	public Vector<Integer> getSummaryTabGenFields() {
		Vector<Integer> vRet = new Vector<Integer>();

		if (isSummaryPresent()) {
			// Extract field list
			//   |P:1,3|
			
			String tag = "|P:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String fieldList = condizione.substring(indexStart, indexEnd);
				Log.println("FIELD LIST: " + fieldList);
				StringTokenizer stk = new StringTokenizer(fieldList, ",");
				while (stk.hasMoreElements()) {
					vRet.add(NumberUtil.convertStringToInteger(stk.nextString()));
				}
			}
		}
		return vRet;
	}
		
	
	/**
	 * Only macro group 12 (tipo 48). A bare |PH| passes the outer test, but then there is no value
	 * to extract, so "" is returned.
	 */
	public String getSummaryHeader() {
		String sFileName = "";
		if (getMacroTipo() == 12) {
			if (condizione.indexOf("|PH|") >= 0 || condizione.indexOf("|PH:") >= 0) {
				// Extract header file name
				//   |PH:1|
				String tag = "|PH:";
				int indexStart = condizione.indexOf(tag) + tag.length();
				int indexEnd = condizione.indexOf("|", indexStart);
				if (indexStart >= tag.length()) {
					sFileName = condizione.substring(indexStart, indexEnd);
					Log.println("Summary header file name: " + sFileName);
				}
			}
		}
		return sFileName;
	}
	
	/**
	 * Mirrors getSummaryHeader for the |PF:| tag.
	 */
	public String getSummaryFooter() {
		String sFileName = "";
		if (getMacroTipo() == 12) {
			if (condizione.indexOf("|PF|") >= 0 || condizione.indexOf("|PF:") >= 0) {
				// Extract footer file name
				//   |PF:1|
				String tag = "|PF:";
				int indexStart = condizione.indexOf(tag) + tag.length();
				int indexEnd = condizione.indexOf("|", indexStart);
				if (indexStart >= tag.length()) {
					sFileName = condizione.substring(indexStart, indexEnd);
					Log.println("Summary footer file name: " + sFileName);
				}
			}
		}
		return sFileName;
	}

	/**
	 * Summary sharing
	 */
	public boolean isSummarySharing() {
		// Only macro group 12 with the exact tag |PSH|.
		boolean bRet = false;
		if (getMacroTipo() == 12) {
			if (condizione.indexOf("|PSH|") >= 0) bRet = true;
		}
		return bRet;
	}

	
	/**
	 * Either |PID| or |PID:label| enables the unique id; only the valued form gives
	 * getSummaryUniqueIDLabel any text.
	 */
	public boolean isSummaryUniqueID() {
		boolean bRet = false;
		if (getMacroTipo() == 12) {
			if (condizione.indexOf("|PID|") >= 0 || condizione.indexOf("|PID:") >= 0) bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Returns the text after |PID: up to the next pipe, or "" when there is no valued tag or the
	 * group is not 12.
	 */
	public String getSummaryUniqueIDLabel() {
		String sLabel = "";
		if (getMacroTipo() == 12) {
			if (condizione.indexOf("|PID:") >= 0 ) {
				// Extract unique id label
				//   |PID:label|
				String tag = "|PID:";
				int indexStart = condizione.indexOf(tag) + tag.length();
				int indexEnd = condizione.indexOf("|", indexStart);
				if (indexStart >= tag.length()) {
					sLabel = condizione.substring(indexStart, indexEnd);
					Log.println("UID Label: " + sLabel);
				}
			}
		}
		return sLabel;
	}
	

	
	/**
	 * PDF summary enabled / disabled
	 */
	public boolean isSummaryPDF() {
		// True for the bare |PDF| as well as for |PDF:name|; getSummaryPDF returns a name only for
		// the second form.
		boolean bRet = false;
		if (getMacroTipo() == 12) {
			if (condizione.indexOf("|PDF|") >= 0 || condizione.indexOf("|PDF:") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * Returns the text after |PDF: up to the next pipe, or "" otherwise.
	 */
	public String getSummaryPDF() {
		String sPDFFile = "";
		if (getMacroTipo() == 12) {
			if (condizione.indexOf("|PDF:") >= 0 ) {
				// Extract PDF file name
				//   |PDF:name|
				String tag = "|PDF:";
				int indexStart = condizione.indexOf(tag) + tag.length();
				int indexEnd = condizione.indexOf("|", indexStart);
				if (indexStart >= tag.length()) {
					sPDFFile = condizione.substring(indexStart, indexEnd);
					Log.println("getSummaryPDF : " + sPDFFile);
				}
			}
		}
		return sPDFFile;
	}
	
	public boolean isHideGotoInSummary() {
		boolean bRet = false;
		if (getMacroTipo() != 50 && condizione.indexOf("|HGT|") >= 0) bRet = true;
		return bRet;
	}

	public boolean isAutoNext() {
		boolean bRet = false;
		if (getMacroTipo() != 50 && condizione.indexOf("|AN|") >= 0) bRet = true;
		return bRet;
	}


	/**
	 * Only tipo 126, with |MP| or |MP:meters|.
	 */
	public boolean isSingleLookupMapsPresentation() {
		boolean bRet = false;
		if (getTipo() == 126) {
			if (condizione.indexOf("|MP|") >= 0 || condizione.indexOf("|MP:") >= 0) bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Only tipo 134 with the |POK| tag.
	 */
	public boolean isPaymentRequiredOk() {
		boolean bRet = false;
		if (getTipo() == 134) {
			if (condizione.indexOf("|POK|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * Only tipo 63. Reads the integer after |QLN:, and gives -1 when the tag is missing or its
	 * value is not numeric.
	 */
	public int getIddOfLookupForPayment() {
		int idd = -1;
		if (getTipo() == 63) {
			String tag = "|QLN:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				idd = NumberUtil.convertStringToInteger(condizione.substring(indexStart, indexEnd), -1);
			}
		}
		return idd;
	}

	
	/**
	 * Defaults to 10000 and also keeps it for a bare |MP|. For "|MP:500|", it returns 500.
	 */
	public int getMapsPresentationMaxDistanceMeters() {
		int iRet = 10000;
		if (isSingleLookupMapsPresentation()) {
			String tag = "|MP:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String meters = condizione.substring(indexStart, indexEnd);
				iRet = NumberUtil.convertStringToInteger(meters); 
			}
		} 
		return iRet;
	}

	/**
	 * Only macro group 6. Reads |LFI:n|, and falls back to 1 when the tag is absent or not
	 * numeric.
	 */
	public int getLookupSearchFieldIndex() {
		int iRet = 1;
		if (getMacroTipo() == 6) {
			String tag = "|LFI:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				iRet = NumberUtil.convertStringToInteger(condizione.substring(indexStart, indexEnd), 1);
			}
		} 
		return iRet;
	}

	/**
	 * Same rule as getLookupSearchFieldIndex, reading |LFO:n| for any of lookup groups 6 to 9.
	 */
	public int getLookupOrderFieldIndex() {
		int iRet = 1;
		if (getMacroTipo() == 6 || 
				getMacroTipo() == 9 ||
				getMacroTipo() == 8 || 
				getMacroTipo() == 7 ) {
			String tag = "|LFO:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				iRet = NumberUtil.convertStringToInteger(condizione.substring(indexStart, indexEnd), 1);
			}
		} 
		return iRet;
	}
	
	/**
	 * |LX| here and |LN| below are honoured only for macro group 6.
	 */
	public boolean isLookupExplodeOnStart() {
		boolean bRet = false;
		if (getMacroTipo() == 6) {
			if (condizione.indexOf("|LX|") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isLookupNumberInputType() {
		boolean bRet = false;
		if (getMacroTipo() == 6) {
			if (condizione.indexOf("|LN|") >= 0) bRet = true;
		}
		return bRet;
	}

	
	/**
	 * |CLE|, |STB| and |PNH| are tested for every question type.
	 */
	public boolean isClearOnEnter() {
		boolean bRet = false;
		if (condizione.indexOf("|CLE|") >= 0) bRet = true;
		return bRet;
	}
	
	public boolean isStopBack() {
		boolean bRet = false;
		if (condizione.indexOf("|STB|") >= 0) bRet = true;
		return bRet;
	}

	/**
	 * Only tipo 15 can pick a photo from the gallery.
	 */
	public boolean isPhotoPickFromGallery() {
		boolean bRet = false;
		if (getTipo() == 15 ) {
			if (condizione.indexOf("|PHG|") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isHeaderOmittedInSummary() {
		boolean bRet = false;
		if (condizione.indexOf("|PNH|") >= 0) bRet = true;
		return bRet;
	}
	
	/**
	 * |RQI| and |RBF| apply only to macro group 9.
	 */
	public boolean isAnswerItemsRequiredInMultiAcq() {
		boolean bRet = false;
		if (getMacroTipo() == 9 ) {
			if (condizione.indexOf("|RQI|") >= 0) bRet = true;
		}
		return bRet;
	}

	public boolean isAnswerItemsTopInMultiAcq() {
		boolean bRet = false;
		if (getMacroTipo() == 9 ) {
			if (condizione.indexOf("|RBF|") >= 0) bRet = true;
		}
		return bRet;
	}

	/**
	 * Only macro group 9. Parses azionep1 as an integer, and any parse failure, including a null
	 * value, leaves 0.
	 */
	public int getIdgrAcq() {
		int idgracq = 0;
		if (getMacroTipo() == 9) {
			try {
				idgracq = Integer.parseInt(this.getAzionep1());
			} catch (Exception ex) { }
		}
		return idgracq;
	}

	/**
	 * Maps tipo to a group: 1 and 2 give 1; 50 gives 10; 9, 10 and 11 give 3; 13 and 14 give 4; 15
	 * and 17 give 5; 12 and 121 give 6; 125, 126, 130, 134 and 18 give 7; 127 to 129 and 131 to
	 * 133 give 8; 16 and 161 give 9; 48 gives 12. Every other tipo, such as 3, 4, 5 or 30, falls
	 * into 2.
	 */
	public int getMacroTipo() {
		int iRet;
		if (getTipo() == 1 || getTipo() == 2 ) iRet = 1;
		else if (getTipo() == 50 ) iRet = 10;
		else if (getTipo() == 9 || getTipo() == 10 || getTipo() == 11 ) iRet = 3;
		else if (getTipo() == 13 || getTipo() == 14 ) iRet = 4;
		else if (getTipo() == 15 || getTipo() == 17 ) iRet = 5;
		else if (getTipo() == 12 || getTipo() == 121 ) iRet = 6;
		else if (getTipo() == 125 || getTipo() == 126 || getTipo() == 130 || getTipo() == 134 || getTipo() == 18 ) iRet = 7;
		else if (getTipo() == 127 || getTipo() == 128 || getTipo() == 129 || getTipo() == 131 || getTipo() == 132 || getTipo() == 133 ) iRet = 8;
		else if (getTipo() == 16 || getTipo() == 161 ) iRet = 9;
		else if (getTipo() == 48) iRet = 12;

		else iRet = 2;
		return iRet;
	}


	/**
	 * tipo 4 and 5 read "min|max" from condizionep1; tipo 10, 11, 128 and 129 read it from
	 * azionep2. For "0|100", min is 0. A missing or unparsable field, or any other tipo, gives 0.
	 */
	public double getRangeMin() {
		double rangeMin = 0;
		if (getTipo() == 5 || getTipo() == 4) {
			StringTokenizer stk = new StringTokenizer(getCondizionep1(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) { 
				rangeMin = NumberUtil.convertStringToDouble(stk.getString(1), 0);
			}  
		} else if (getTipo() == 128 || getTipo() == 129 || 
				getTipo() == 10 || getTipo() == 11) {
			StringTokenizer stk = new StringTokenizer(getAzionep2(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) { 
				rangeMin = NumberUtil.convertStringToDouble(stk.getString(1), 0);
			} 
		}
		return rangeMin;
	}

	
	/**
	 * Takes field 2 of the same string used by getRangeMin, so for "0|100" max is 100. Without a
	 * second field, max stays 0.
	 */
	public double getRangeMax() {
		double rangeMax = 0;
		if (getTipo() == 5 || getTipo() == 4) {
			StringTokenizer stk = new StringTokenizer(getCondizionep1(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 2) { 
				rangeMax = NumberUtil.convertStringToDouble(stk.getString(2), 0);
			} 
		} else if (getTipo() == 128 || getTipo() == 129 || 
				getTipo() == 10 || getTipo() == 11) {
			StringTokenizer stk = new StringTokenizer(getAzionep2(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 2) { 
				rangeMax = NumberUtil.convertStringToDouble(stk.getString(2), 0);
			}  
		}
		return rangeMax;
	}

	/**
	 * tipo 3, 9, 30, 127 and 133 hold "min|max" character limits in azione. For "2|40", min is 2,
	 * and anything missing or unparsable gives 0.
	 */
	public int getMinChars() {
		int minChars = 0;
		if (getTipo() == 3 || getTipo() == 30 || getTipo() == 9 
				|| getTipo() == 127 || getTipo() == 133) {
			StringTokenizer stk = new StringTokenizer(getAzione(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) { 
				minChars = NumberUtil.convertStringToInteger(stk.getString(1), 0);
			} 
		}
		return minChars;
	}


	/**
	 * Field 2 of the same azione string, so "2|40" gives 40. A single field leaves 0.
	 */
	public int getMaxChars() {
		int maxChars = 0;
		if (getTipo() == 3 || getTipo() == 30 || getTipo() == 9 
				|| getTipo() == 127 || getTipo() == 133) {
			StringTokenizer stk = new StringTokenizer(getAzione(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 2) { 
				maxChars = NumberUtil.convertStringToInteger(stk.getString(2), 0);
			}
		}
		return maxChars;
	}

	/**
	 * Always returns an empty string.
	 */
	public String toXML() { return ""; }
	/**
	 * Renders as the current desc followed by the idd in parentheses, for example "Name (7)".
	 */
	public String toString() { return this.getDesc() + " (" + this.getIdd() + ")"; }

}
