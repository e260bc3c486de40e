/*
 * Collects the untrimmed first cell of each row after row 0 into mKeyWordsList, in file order;
 * size and getKeyWordsList both report on that same list.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;
import java.util.List;

public class SensitiveWords extends CsvAble {

	static public class keyWord{
		public int mIndex = 0;
		public String mWord = "";
	}
	
	public List<String> mKeyWordsList = new ArrayList<String>();
	
	public int size() {
		return mKeyWordsList.size();
	}
	
	public List<String>  getKeyWordsList() {
		return mKeyWordsList != null ? mKeyWordsList  : null;
	}
	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		if (rowCounter > 0) {
			mKeyWordsList.add(rowValues[0]);
		}
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
		
	}
	

	@Override
	protected void clear() {
		
	}

}
