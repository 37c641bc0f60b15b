/*
 * A key and description pair used as a chosen detail. Equality, ordering and hashing all go by the
 * key alone, while string conversion shows the description.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

public class ItemDetail implements Comparable {
	
	private String mKey;
	private String mDescription;


	public ItemDetail(String key, String description) {
		mKey = key;
		mDescription = description;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	@Override
	public String toString() {
		return mDescription;
	}

	public void clear() {
		mKey = "";
		mDescription = "";
	}
	
	/**
	 * Empty means an empty key; as in ItemDef.isEmpty, a positive check also blanks the
	 * description.
	 */
	public boolean isEmpty() {
		boolean empty = false;
		if(mKey.equals("")) { 
			clear();
			empty = true;
		}
		return empty;
	}

	/**
	 * Orders by the natural String order of the keys, in line with equals and hashCode.
	 */
	@Override
	public int compareTo(Object another) {
		return this.mKey.compareTo(((ItemDetail) another).getKey());
	}

	@Override
	public boolean equals(Object another) {
		return this.mKey.equals(((ItemDetail) another).getKey());
	}

	@Override
	public int hashCode() {
		return mKey == null ? 0 : mKey.hashCode();
	}
}
