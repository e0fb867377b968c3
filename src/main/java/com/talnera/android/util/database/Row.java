/*
 * A string-keyed map holding one record's field values, with typed getters that pass the stored
 * text and a fallback to Misc helpers.
 */
package com.talnera.android.util.database;

import com.talnera.android.util.Misc;

import java.util.HashMap;

public class Row extends HashMap<String,String> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * A null source gives an empty row; otherwise each entry is copied in, so later changes to the
	 * source map do not show here.
	 */
	public Row(HashMap<String,String> item) {
		if (item==null)	item=new HashMap<String,String>();
		putAll(item);
	}
	
	/**
	 * Passes the field's text and 0 as the default to Misc.getInt, so an absent field reaches it
	 * as null.
	 */
	public int getInt(String fieldName){
		return Misc.getInt(get(fieldName), 0);
	}
	
	public double getDouble(String fieldName){
		return Misc.parseDouble(get(fieldName), 0.0);
	}
	
	public long getLong(String fieldName){
		return Misc.getLong(get(fieldName), 0L);
	}
	
	public String get(String fieldName){
		return super.get(fieldName);
	}

	/**
	 * Unlike the one-argument form, the caller picks the default, the result is boxed and it goes
	 * through Misc.parseLong rather than Misc.getLong.
	 */
	public Long getLong(String fieldName,long defaultValue) {
		return Misc.parseLong(get(fieldName), defaultValue);
	}
}
