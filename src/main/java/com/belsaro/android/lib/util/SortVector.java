package com.belsaro.android.lib.util;

import com.belsaro.android.lib.modelinterface.SortableInterface;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts a vector of SortableInterface objects in place, using their own compare.
 */
public class SortVector {

	public static void sort(Vector vector, final int order) {
		Collections.sort(vector, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((SortableInterface) o1).compare(o2, order);
			}
		});
	}
}
