/*
 * Loads named window IDs from CSV rows into a map keyed by window name; getGuideWindow returns
 * null for a name that was not loaded.
 */
package com.evnomex.gameguider;

import com.evnomex.gameres.resconfig.CsvAble;
import com.evnomex.gameres.resconfig.KeyIndex;

import java.util.HashMap;
import java.util.Map;

public class GuideWindowPack extends CsvAble
{
	public Map<String, guideWindow> mGuideWindowMap = new HashMap<String, guideWindow>();
	
	public int size()
	{
		return mGuideWindowMap.size();
	}
	
	public guideWindow getGuideWindow(String Name)
	{
		if(mGuideWindowMap.containsKey(Name))
			return mGuideWindowMap.get(Name);
		else
			return null;
	}
	
	@Override
	protected void readLine(int column, String[] strContent)
	{
		// Skips rows with column 0 or less, keeps cell 0 as the name and parses cell 1 as the ID;
		// a duplicate name overwrites, and a non-integer ID throws NumberFormatException.
		if (column <= 0) return;
		guideWindow guideItem = new guideWindow();
		guideItem.mName = strContent[0];
		guideItem.mID =  Integer.parseInt(strContent[1].trim());
		mGuideWindowMap.put(guideItem.mName, guideItem);
		
	}

	@Override
	protected void readLine(int column, String[] strContent, KeyIndex location)
	{
		
	}
	
	@Override
	protected void clear()
	{
		mGuideWindowMap.clear();
	}
	
	public static class guideWindow
	{
		public String mName = "";
		public int mID = 0;
	}
}
