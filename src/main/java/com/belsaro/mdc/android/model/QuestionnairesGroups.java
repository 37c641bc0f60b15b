package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;

import java.io.Serializable;
import java.util.Vector;

/**
 * Questionnaires Groups object
 *
 */
public class QuestionnairesGroups implements ModelInterface, Serializable {

	private static final long serialVersionUID = -441157810559016675L;

	/**
	 * A single "|" character. getIdqList passes it to StringTokenizer as the delimiter, so idqlist
	 * must use it between ids.
	 */
	public static final String QUESTIONNAIRE_LIST_VALUES_SEPARATOR = "|";
	
	// Column names
	private String descrizione;
	private String flag4;
	private String flag5;
	private String idqlist;
	private String img;
	private int flag1;
	private int flag2;
	private int flag3;
	private int idqg;
		
	/**
	 * Constructor
	 * 
	 * @param descrizione
	 * @param flag4
	 * @param flag5
	 * @param idqlist
	 * @param img
	 * @param flag1
	 * @param flag2
	 * @param flag3
	 * @param idqg
	 */
	public QuestionnairesGroups(String descrizione, String flag4,
			String flag5, String idqlist, String img, int flag1, int flag2,
			int flag3, int idqg) {
		super();
		this.descrizione = descrizione;
		this.flag4 = flag4;
		this.flag5 = flag5;
		this.idqlist = idqlist;
		this.img = img;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.idqg = idqg;
	}

	public String toXML() {
		return "";
	}
	
	public String toString() {
		return "";
	}

	/**
	 * @return the descrizione
	 */
	public String getDescrizione() {
		return descrizione;
	}

	/**
	 * @return the flag4
	 */
	public String getFlag4() {
		return flag4;
	}

	/**
	 * @return the flag5
	 */
	public String getFlag5() {
		return flag5;
	}

	/**
	 * @return the idqlist
	 */
	public String getIdqStringList() {
		// Returns the raw unparsed string; use getIdqList for the ids as integers.
		return idqlist;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @return the flag1
	 */
	public int getFlag1() {
		return flag1;
	}

	/**
	 * @return the flag2
	 */
	public int getFlag2() {
		return flag2;
	}

	/**
	 * @return the flag3
	 */
	public int getFlag3() {
		return flag3;
	}

	/**
	 * @return the idqg
	 */
	public int getIdqg() {
		return idqg;
	}

	/**
	 * Parses the separated idq list, skipping duplicates.
	 * 
	 * @return the distinct idq values in list order
	 */
	public Vector<Integer> getIdqList() {
		Vector<Integer> vOfIdq = new Vector<Integer>();
		// Example: idqlist "3|5|3" yields [3, 5]. The first occurrence keeps its position and
		// later repeats are dropped.
		StringTokenizer stk = new StringTokenizer(idqlist, QUESTIONNAIRE_LIST_VALUES_SEPARATOR);
		while (stk.hasMoreElements()) {
			int idq = NumberUtil.convertStringToInteger(stk.nextString());
			// idq is autoboxed, and contains compares with Integer.equals, so duplicates are
			// detected by value rather than by identity. The check is linear, so the whole parse
			// grows quadratically with list length.
			if (vOfIdq.contains(idq) == false) vOfIdq.add(idq);
		}
		return vOfIdq;
	}
	
	/**
	 * @param descrizione the descrizione to set
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	/**
	 * @param flag4 the flag4 to set
	 */
	public void setFlag4(String flag4) {
		this.flag4 = flag4;
	}

	/**
	 * @param flag5 the flag5 to set
	 */
	public void setFlag5(String flag5) {
		this.flag5 = flag5;
	}

	/**
	 * @param idqlist the idqlist to set
	 */
	public void setIdqStringList(String idqlist) {
		this.idqlist = idqlist;
	}

	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @param flag1 the flag1 to set
	 */
	public void setFlag1(int flag1) {
		this.flag1 = flag1;
	}

	/**
	 * @param flag2 the flag2 to set
	 */
	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}

	/**
	 * @param flag3 the flag3 to set
	 */
	public void setFlag3(int flag3) {
		this.flag3 = flag3;
	}

	/**
	 * @param idqg the idqg to set
	 */
	public void setIdqg(int idqg) {
		this.idqg = idqg;
	}

}
