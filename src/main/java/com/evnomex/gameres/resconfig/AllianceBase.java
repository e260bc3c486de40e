/*
 * Loads a two-column key/value table from CSV into a list kept in file order and read back by
 * position.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;

public class AllianceBase extends CsvAble {
	
	public static class AllianceBaseInfos
	{
		public String mKey = null;
		public String mValue =null;
	}
	
	public ArrayList<AllianceBaseInfos> mAllianceBaseInfosList = new ArrayList<AllianceBaseInfos>();

	public int size() {
		return mAllianceBaseInfosList.size();
	}
	
	/**
	 * An idx outside 0..size()-1 makes ArrayList throw IndexOutOfBoundsException.
	 */
	public AllianceBaseInfos getAllianceBaseInfosByIndex(int idx) {
		AllianceBaseInfos re = mAllianceBaseInfosList.get(idx);
		return re;
	}
	
	@Override
	protected void readLine(int row, String[] content,KeyIndex keys) 
	{
	    // The keyed path treats row 0 as a header and skips it, so file row 1 lands at index 0.
	    // The unkeyed path below keeps row 0.
	    if (row > 0)
	    {
	    	AllianceBaseInfos cif = new AllianceBaseInfos();
	    	// A row with fewer than two columns still adds an entry with a null key and value,
	    	// which keeps list indexes aligned with rows.
	    	if (content.length > 1)
	    	{
	    		cif.mKey = content[0].trim();
	    		cif.mValue = content[1].trim();
	    	}
	    	
	    	mAllianceBaseInfosList.add( cif);
	    }
	}

	@Override
	protected void readLine(int row, String[] content) {
		if (row >= 0)
	    {
			AllianceBaseInfos cif = new AllianceBaseInfos();
	    	if (content.length > 1)
	    	{
	    		cif.mKey = content[0].trim();
	    		cif.mValue = content[1].trim();
	    	}
	    	mAllianceBaseInfosList.add( cif);
	    }
		
	}

	@Override
	protected void clear() {
		mAllianceBaseInfosList.clear();
	}

}
