package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.StringTokenizer;

import java.io.Serializable;

/**
 * Questionnaire extended attributes
 *
 */
public class QuestionnaireExt implements ModelInterface, Serializable {

	private static final long serialVersionUID = -5133277093602428186L;

	// Column names
	private int idq;
	private String img;
	private int custom1;
	private int custom2;
	private int custom3;
	private String custom4;
	private String custom5;


	/**
	 * Constructor
	 * @param idq
	 * @param img
	 * @param custom1
	 * @param custom2
	 * @param custom3
	 * @param custom4
	 * @param custom5
	 */
	public QuestionnaireExt(int idq, String img, int custom1, int custom2, int custom3, String custom4, String custom5) {
		super();
		this.idq = idq;
		this.img = img;
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
	}

	/**
	 * @return the custom1
	 */
	public int getCustom1() {
		return custom1;
	}

	/**
	 * @return the custom2
	 */
	public int getCustom2() {
		return custom2;
	}

	/**
	 * @return the custom3
	 */
	public int getCustom3() {
		return custom3;
	}

	/**
	 * @return the custom4
	 */
	public String getCustom4() {
		return custom4;
	}

	 /**
	 * @return the custom5
	 */
	public String getCustom5() {
		return custom5;
	}

	/**
	 * @return the idq
	 */
	public int getIdq() {
		return idq;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	 /**
	 * @return true if GPS coordinates are required to save
	 */
	public boolean isGPSCoordinateRequiredToSave() {
		 // Flags are codes in custom5, each enclosed in "|" on both sides, so the first and last
		 // flags also need their outer pipes. A null custom5 makes every flag check throw
		 // NullPointerException.
		 return (custom5.indexOf("|GR|")>=0);
	 }

	public boolean isGPSAntennaOnRequiredToOpen() {
		return (custom5.indexOf("|GA|")>=0);
	}
	
	 /**
	 * @return true if the summary must be printed after saving
	 */
	 public boolean isPrintSummaryAfterSaveDataColection() {
		 // "|PS:" carries titles after the colon, while "|PS|" enables printing with no titles.
		 return (custom5.indexOf("|PS:")>=0 || custom5.indexOf("|PS|")>=0);
	 }

	 /**
	 * @return the text between "|PS:" and the next "|"
	 */
	 private String getPrintSummaryTitles() {
		 String sRet = "";
		 // The colon form is required here; "|PS|" alone yields an empty title string.
		 if (isPrintSummaryAfterSaveDataColection() == true && custom5.indexOf("|PS:") >= 0) {
			 int idxStart = custom5.indexOf("|PS:") + 4;
			 // custom5 must contain a "|" after the titles, otherwise idxEnd is -1 and substring
			 // throws. Example: "|PS:Report/Daily|" gives idxStart 4, idxEnd 16, result
			 // "Report/Daily".
			 int idxEnd = custom5.indexOf("|", idxStart);
			 sRet = custom5.substring(idxStart, idxEnd);
		 }
		 return sRet;
	 }

	 public boolean isAutoReopen() {
		 return (custom5.indexOf("|AO|")>=0);
	 }

	 public boolean isSaveAsDraftEnabled() {
		return (custom5.indexOf("|DF|")>=0);
	 }

	 public boolean isSummaryPresentInPortrait() {
		return (custom5.indexOf("|SAS|")>=0);
	 }


	 
	 /**
	  * @return the first "/"-separated part of the print summary titles
	  */
	 public String getPrintSummaryTitle() {
		 String sRet = "";
		 StringTokenizer stk = new StringTokenizer(getPrintSummaryTitles(), "/");
		 // The size check guards the read of the first token; for "Report/Daily" this returns
		 // "Report". With no titles the result is "".
		 if (stk.size() > 0) sRet = stk.getString(1);
		 return sRet;
	 }

	 /**
	  * @return the second "/"-separated part of the print summary titles
	  */
	 public String getPrintSummarySubTitle() {
		 String sRet = "";
		 StringTokenizer stk = new StringTokenizer(getPrintSummaryTitles(), "/");
		 // Needs at least two "/" parts; for "Report" alone the subtitle is "".
		 if (stk.size() > 1) sRet = stk.getString(2);
		 return sRet;
	 }

	 public boolean isSaveLocalCopy() {
		 return (custom5.indexOf("|STR|")>=0);
	 }

	 public boolean isJsDebug() {
		 return (custom5.indexOf("|DBG|")>=0);
	 }

	/**
	 * The background image is read from custom4, not from img.
	 */
	public String getBackgroudImage() {
		return custom4;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		return "QuestionnaireExt [idq=" + idq + ", img=" + img + ", custom1=" + custom1
				+ ", custom2=" + custom2 + ", custom3=" + custom3
				+ ", custom4=" + custom4 + ", custom5=" + custom5 + "]";
	}

}
