/*
 * Loads named icon IDs from CSV rows into a map keyed by icon name; getguideIcon returns null for
 * a name that was not loaded.
 */
package com.evnomex.gameguider;

import com.evnomex.gameres.resconfig.CsvAble;
import com.evnomex.gameres.resconfig.KeyIndex;

import java.util.HashMap;
import java.util.Map;

public class GuideIconPack extends CsvAble
{
	public Map<String, guideIcon> mGuideIconMap = new HashMap<String, guideIcon>();
	
	public int size()
	{
		return mGuideIconMap.size();
	}
	
	public guideIcon getguideIcon(String iconName)
	{
		if(mGuideIconMap.containsKey(iconName))
			return mGuideIconMap.get(iconName);
		else
			return null;
	}
	
	@Override
	protected void readLine(int column, String[] strContent)
	{
		// Skips rows with column 0 or less, keeps cell 0 as the name and parses cell 1 as the ID;
		// a duplicate name overwrites, and a non-integer ID throws NumberFormatException.
		if (column <= 0) return;
		guideIcon guideItem = new guideIcon();
		guideItem.mIconName = strContent[0];
		guideItem.mIconID =  Integer.parseInt(strContent[1].trim());
		
		mGuideIconMap.put(guideItem.mIconName, guideItem);
				
	}

	@Override
	protected void readLine(int column, String[] strContent, KeyIndex location)
	{
		
	}
	
	@Override
	protected void clear()
	{
		mGuideIconMap.clear();
	}
	
	public static class guideIcon{
		public String mIconName = "";
		public int mIconID = 0;
	}
}
