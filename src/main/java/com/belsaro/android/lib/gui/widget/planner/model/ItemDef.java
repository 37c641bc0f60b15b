/*
 * Describes one kind of item that can be attached to a calendar event. It holds a type string used
 * as its key, a description, required, searchable, multiple-choice and detail flags, and a Type
 * value of TABLE_DATA or FREE_DATA.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

public class ItemDef {
	
	public static enum Type {
		TABLE_DATA, 
		FREE_DATA
	}
	
	/**
	 * CalendarViewEvent uses this as its hashtable key, so changing it after registration leaves
	 * the entry under the old key.
	 */
	private String mType;
	private String mDescription;
	
	// Parameters
	private boolean mRequired;
	private boolean mCanSearch;
	private boolean mCanMultipleChoice;
	private boolean mHasDetail;
	private Type mDefType;
	
	
	public ItemDef(String type, String description, boolean required, boolean canSearch, boolean canMultipleChoice, boolean hasDetail, Type defType) {
		mType = type;
		mDescription = description;
		mRequired = required;
		mCanSearch = canSearch;
		mCanMultipleChoice = canMultipleChoice;
		mHasDetail = hasDetail;
		mDefType = defType;
	}
	
	
	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public boolean isRequired() {
		return mRequired;
	}

	public void setRequired(boolean required) {
		this.mRequired = required;
	}

	public boolean isCanSearch() {
		return mCanSearch;
	}

	public void setCanSearch(boolean canSearch) {
		this.mCanSearch = canSearch;
	}

	public boolean isCanMultipleChoice() {
		return mCanMultipleChoice;
	}

	public void setCanMultipleChoice(boolean canMultipleChoice) {
		this.mCanMultipleChoice = canMultipleChoice;
	}

	public boolean hasDetail() {
		return mHasDetail;
	}

	public void setHasDetail(boolean hasDetail) {
		this.mHasDetail = hasDetail;
	}

	public Type getDefType() {
		return mDefType;
	}

	public void setDefType(Type defType) {
		this.mDefType = defType;
	}

	
	/**
	 * Only the type and description are included; the flags and Type are left out.
	 */
	@Override
	public String toString() {
		return "ItemDef{" +
				"mType='" + mType + '\'' +
				", mDescription='" + mDescription + '\'' +
				'}';
	}

	public void clear() {
		mType = "";
		mDescription = "";
	}
	
	/**
	 * Reports empty when the type is the empty string, and then also blanks the description
	 * through clear(), so the check has a side effect; right after clear() it returns true.
	 */
	public boolean isEmpty() {
		boolean empty = false;
		if(mType.equals("")) { 
			clear();
			empty = true;
		}
		return empty;
	}
}
