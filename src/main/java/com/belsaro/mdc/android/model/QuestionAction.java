package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.NumberUtil;

import java.io.Serializable;

/**
 * Questionnaire action
 *
 */
public class QuestionAction implements ModelInterface, Serializable {

	/**
	 * Changing this value stops previously serialized QuestionAction instances from deserializing.
	 */
	private static final long serialVersionUID = -6836803504819644962L;

	// Action types
	public static final String ACTION_SAVE_AND_REOPEN_COLLECTION = "SAVE";
	/**
	 * Action codes are matched ignoring case in isSkipValidation. Note that "SAVE" is the reopen
	 * action and "SAVE_AND_CLOSE" is the closing one.
	 */
	public static final String ACTION_SAVE_AND_CLOSE_COLLECTION = "SAVE_AND_CLOSE";
	public static final String ACTION_GOTO_Q = "GOTO_Q";
	public static final String ACTION_SCRIPT = "SCRIPT";

	// Column names	
	private String action;
	private String actionp1;
	private String actionp2;
	private String custom1;
	private String custom10;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String custom6;
	private String custom7;
	private String custom8;
	private String custom9;
	private String descrizione;
	private String img;
	private int ida;
	private int idd;
	private int idq;

	/**
	 * Constructor
	 * @param action
	 * @param actionp1
	 * @param actionp2
	 * @param custom1
	 * @param custom10
	 * @param custom2
	 * @param custom3
	 * @param custom4
	 * @param custom5
	 * @param custom6
	 * @param custom7
	 * @param custom8
	 * @param custom9
	 * @param descrizione
	 * @param img
	 * @param ida
	 * @param idd
	 * @param idq
	 */
	public QuestionAction(String action, String actionp1, String actionp2,
			String custom1, String custom10, String custom2, String custom3,
			String custom4, String custom5, String custom6, String custom7,
			String custom8, String custom9, String descrizione, String img,
			int ida, int idd, int idq) {
		super();
		this.action = action;
		this.actionp1 = actionp1;
		this.actionp2 = actionp2;
		this.custom1 = custom1;
		this.custom10 = custom10;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.custom6 = custom6;
		this.custom7 = custom7;
		this.custom8 = custom8;
		this.custom9 = custom9;
		this.descrizione = descrizione;
		this.img = img;
		this.ida = ida;
		this.idd = idd;
		this.idq = idq;
	}
	
	public String toXML() {
		return "";
	}

	public String toString() {
		return "";
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @return the actionp1
	 */
	public String getActionp1() {
		return actionp1;
	}

	/**
	 * @return the actionp2
	 */
	public String getActionp2() {
		return actionp2;
	}

	/**
	 * @return the custom1
	 */
	public String getCustom1() {
		return custom1;
	}

	/**
	 * @return the custom10
	 */
	public String getCustom10() {
		return custom10;
	}

	/**
	 * @return the custom2
	 */
	public String getCustom2() {
		return custom2;
	}

	/**
	 * @return the custom3
	 */
	public String getCustom3() {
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
	 * @return the custom6
	 */
	public String getCustom6() {
		return custom6;
	}

	/**
	 * @return the custom7
	 */
	public String getCustom7() {
		return custom7;
	}

	/**
	 * @return the custom8
	 */
	public String getCustom8() {
		return custom8;
	}

	/**
	 * @return the custom9
	 */
	public String getCustom9() {
		return custom9;
	}

	/**
	 * @return the descrizione
	 */
	public String getDescrizione() {
		return descrizione;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @return the ida
	 */
	public int getIda() {
		return ida;
	}

	/**
	 * @return the idd
	 */
	public int getIdd() {
		return idd;
	}

	/**
	 * @return the idq
	 */
	public int getIdq() {
		return idq;
	}

	/**
	 * Save and script actions read the skip flag from custom1, goto actions from custom2.
	 * 
	 * @return true if validation must be skipped for this action
	 */
	public boolean isSkipValidation() {
		boolean bRet = false;
		
		// getAction() is dereferenced here, so a null action throws NullPointerException. An
		// action type outside the four constants leaves validation on (returns false).
		if (getAction().equalsIgnoreCase(ACTION_SAVE_AND_CLOSE_COLLECTION) 	||	
				getAction().equalsIgnoreCase(ACTION_SAVE_AND_REOPEN_COLLECTION) ||
				getAction().equalsIgnoreCase(ACTION_SCRIPT)) {
			
			// Save and script actions take their skip flag from custom1. Only a converted value
			// above zero skips validation; zero or a negative value keeps it on.
			if (NumberUtil.convertStringToInteger(custom1) > 0) {
				bRet = true;
			}
		} else if (getAction().equalsIgnoreCase(ACTION_GOTO_Q)) {
			// Goto actions cannot use custom1 for the flag because getIddOfGoto reads the target
			// idd from custom1, so their flag lives in custom2.
			if (NumberUtil.convertStringToInteger(custom2) > 0) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Reads custom1, which save and script actions use as their skip flag. The result is only a
	 * goto target for GOTO_Q actions.
	 */
	public int getIddOfGoto() {
		return NumberUtil.convertStringToInteger(custom1);
	}
	
	
	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @param actionp1 the actionp1 to set
	 */
	public void setActionp1(String actionp1) {
		this.actionp1 = actionp1;
	}

	/**
	 * @param actionp2 the actionp2 to set
	 */
	public void setActionp2(String actionp2) {
		this.actionp2 = actionp2;
	}

	/**
	 * @param custom1 the custom1 to set
	 */
	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	/**
	 * @param custom10 the custom10 to set
	 */
	public void setCustom10(String custom10) {
		this.custom10 = custom10;
	}

	/**
	 * @param custom2 the custom2 to set
	 */
	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	/**
	 * @param custom3 the custom3 to set
	 */
	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	/**
	 * @param custom4 the custom4 to set
	 */
	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	/**
	 * @param custom5 the custom5 to set
	 */
	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	/**
	 * @param custom6 the custom6 to set
	 */
	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}

	/**
	 * @param custom7 the custom7 to set
	 */
	public void setCustom7(String custom7) {
		this.custom7 = custom7;
	}

	/**
	 * @param custom8 the custom8 to set
	 */
	public void setCustom8(String custom8) {
		this.custom8 = custom8;
	}

	/**
	 * @param custom9 the custom9 to set
	 */
	public void setCustom9(String custom9) {
		this.custom9 = custom9;
	}

	/**
	 * @param descrizione the descrizione to set
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @param ida the ida to set
	 */
	public void setIda(int ida) {
		this.ida = ida;
	}

	/**
	 * @param idd the idd to set
	 */
	public void setIdd(int idd) {
		this.idd = idd;
	}

	/**
	 * @param idq the idq to set
	 */
	public void setIdq(int idq) {
		this.idq = idq;
	}

}
