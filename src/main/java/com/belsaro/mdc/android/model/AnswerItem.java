/*
 * Holds one selectable answer option: its display text, the value it returns, two ids and a
 * display position. It implements the library's sortable interface so that lists of options can be
 * ordered by itemorder.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;

import java.io.Serializable;

public class AnswerItem implements ModelInterface, SortableInterface, Serializable {
	
	private static final long serialVersionUID = 3050471824709998591L;

	public static final int SORT_TYPE_ITEMORDER = 1;

	private String desc;
	private String varreturn;
	private int idi;
	private int idri;
	private int itemorder;
	
	public AnswerItem(String desc, String varreturn, int idi, int idri, int itemorder) {
		this.desc = desc;
		this.varreturn = varreturn;
		this.idi = idi;
		this.idri = idri;
		this.itemorder = itemorder;
	}

	public String getDesc() {
		return desc;
	}

	public String getVarreturn() {
		return varreturn;
	}

	public int getIdi() {
		return idi;
	}
	
	public int getIdri() {
		return idri;
	}
	
	public int getItemorder() {
		return itemorder;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setVarreturn(String varreturn) {
		this.varreturn = varreturn;
	}

	public void setIdi(int idi) {
		this.idi = idi;
	}
	
	
	public void setIdri(int idri) {
		this.idri = idri;
	}

	public void setItemorder(int itemorder) {
		this.itemorder = itemorder;
	}

	@Override
	public String toXML() {
		return "";
	}
	
	@Override
	public String toString() {
		return "AnswerItem [desc=" + desc + ", varreturn=" + varreturn
				+ ", idi=" + idi + ", idri=" + idri + ", itemorder="
				+ itemorder + "]";
	}
	
	@Override
	public int compare(Object other, int compareType) {
		int ret = 0;
		AnswerItem aiOther = (AnswerItem) other;
		switch (compareType) {
		case SORT_TYPE_ITEMORDER:
			// Uses < and > rather than subtraction, so extreme int values cannot overflow the
			// result.
			if (getItemorder() < aiOther.getItemorder()) {
				ret = -1;
			}
			else if (getItemorder() > aiOther.getItemorder()) {
				ret = 1;
			}
			break;
		}
		return ret;
	}

}
