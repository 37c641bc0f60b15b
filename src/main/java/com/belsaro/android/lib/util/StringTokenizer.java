/*
 * Splits a string on a literal delimiter (a whole string, not a set of characters) into tokens
 * numbered from 1 in input order. Two maps keep them, so a token can be fetched by position and a
 * position by token. Empty tokens are kept.
 */
package com.belsaro.android.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class StringTokenizer {

	private final Hashtable<Integer, String> hsString = new Hashtable<Integer, String>();
	/**
	 * Maps each token to its position; for a repeated token the later position overwrites the
	 * earlier one, e.g. "a,b,a" maps "a" to 3.
	 */
	private final Hashtable<String, Integer> hsIndex  = new Hashtable<String, Integer>();
	private Enumeration<Integer> enStrings = null;
	private int lastRetIndex = 0;
	
	public StringTokenizer(String s, String sDelimiter) {
		String strk = null;
		int startIndex = 0;
		int pos = 0;
		int endIndex = 0;
		int delLen = sDelimiter.length();
		int ocCount = 0;
		// Null is treated as "", which still yields one empty token at position 1.
		if ( s==null ) s="";
		
		while ( (pos=s.indexOf(sDelimiter, startIndex))>=0 ){
			endIndex = pos;
			strk = s.substring(startIndex, endIndex);
			startIndex = pos  + delLen;
			ocCount++;
			hsString.put(new Integer(ocCount), strk);
			hsIndex.put(strk, new Integer(ocCount));
		}
		strk = s.substring(startIndex, s.length());
		
		if ( !strk.equals("") ) {
			ocCount++;
			hsString.put(new Integer(ocCount), strk);
			hsIndex.put(strk, new Integer(ocCount));
		} else {
			// an empty trailing token (e.g. after a final delimiter) is kept as ""
			if (startIndex>=s.length()) {
				ocCount++;
				hsString.put(new Integer(ocCount), "");
				hsIndex.put("", new Integer(ocCount));
			}
		}
		enStrings = hsString.keys();
	}

	public boolean hasMoreElements(){
		return enStrings.hasMoreElements();
	}
	
	public String nextString(){
		// The key enumeration only counts the calls. The token comes from the counter, so tokens
		// come back as 1, 2, 3 and so on, whatever order the Hashtable enumerates its keys in.
		enStrings.nextElement();
		lastRetIndex++;
		return hsString.get(new Integer(lastRetIndex));
	}
	
	public String getString(int index){
		return hsString.get(new Integer(index));		
	}
	
	/**
	 * Returns 0 for an unknown token, which cannot clash with a real position because positions
	 * start at 1.
	 */
	public int getIndex(String s){
		return (hsIndex.get(s)!=null ? hsIndex.get(s).intValue() : 0);		
	}
	
	public int size(){
		return hsString.size();
	}

	@Override
	public String toString() {
		String idx;
		String val;
		String sRet = "";
    	
		// Entries appear in Hashtable key order, not position order, and each one ends with a
		// comma.
		Enumeration<Integer> en = hsString.keys();
		while (en.hasMoreElements()) {
			Integer k = en.nextElement();
			idx = k.toString();
			val = hsString.get(k);
			sRet += "(" + idx + ") " + val + ",";
		}
		return sRet;
	}
	
}
