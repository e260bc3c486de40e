/*
 * Loads supply schemes from CSV into an id map for lookup and a list that keeps file order.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class AutoSupplySchemes extends CsvAble {
	
	public class ItemScheme{
		public int mId            = 0;
		public String mScName = null;
		public int mScTime     = 0;
		public int mScGold    = 0;
	}
	
	public IntMap<ItemScheme> mSchemesMap = new IntMap<ItemScheme>();
	public ArrayList<ItemScheme> mSchemesList = new ArrayList<ItemScheme>();
	
	public ItemScheme getScheme(int SchemeId)
	{
		ItemScheme re = mSchemesMap.get(SchemeId); 
		return re;
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex keys) {
		readLine( row, content);
	}

	@Override
	protected void readLine(int row, String[] content) {
		if ( row > 0)
		{
			ItemScheme tempscheme = new ItemScheme();
			// Missing trailing columns leave the name null and the time or gold at 0.
			if ( content.length>0)
			{
				// Cells are not trimmed here, so a value with surrounding spaces makes parseInt
				// throw NumberFormatException.
				tempscheme.mId = Integer.parseInt(content[0]);
				if ( content.length>1) tempscheme.mScName = content[1];
				// Column 2 is given in hours and stored in seconds, so 2 becomes 7200.
				if ( content.length>2) tempscheme.mScTime = Integer.parseInt(content[2])*3600;
				if ( content.length>3) tempscheme.mScGold = Integer.parseInt(content[3]);
				         
			}
			
			mSchemesMap.put(tempscheme.mId, tempscheme);	
			mSchemesList.add(tempscheme);
		}
    }

	@Override
	protected void clear() {	
		mSchemesMap.clear();
		mSchemesList.clear();
	}

}
