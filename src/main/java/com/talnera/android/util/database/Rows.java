/*
 * A list of Row objects built from a list of plain string maps, one Row per map, in the same
 * order.
 */
package com.talnera.android.util.database;

import java.util.ArrayList;
import java.util.HashMap;

public class Rows extends ArrayList<Row>{

	private static final long serialVersionUID = 1L;
	
	/**
	 * A null list gives an empty Rows; a null element becomes an empty Row, because Row's
	 * constructor substitutes an empty map.
	 */
	public Rows(ArrayList<HashMap<String,String>> list){
		if (list==null)	list=new ArrayList<HashMap<String,String>>();
		for(HashMap<String, String> map:list){
			add(new Row(map));
		}
	}

}
