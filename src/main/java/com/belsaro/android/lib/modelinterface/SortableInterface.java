package com.belsaro.android.lib.modelinterface;

/**
 * Objects that compare themselves to another in a caller-chosen order, passed as SORT_ASC or
 * SORT_DESC.
 */
public interface SortableInterface {

	// Sort order available 
	public static final int SORT_ASC = 1;
	public static final int SORT_DESC = -1;
	/**
	 * Implementa la comparazione tra 2 oggetti.
	 *  
	 * @param object l'oggetto da confrontare
	 * @param order ordinamento da SORT_ASC o SORT_DESC
	 */
	public abstract int compare(Object object, int order);

}
