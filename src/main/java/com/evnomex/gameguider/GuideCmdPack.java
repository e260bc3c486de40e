/*
 * Loads named guide commands from CSV rows into a map keyed by name, where each row's first cell
 * is the name and the second an integer code.
 */
package com.evnomex.gameguider;

import com.evnomex.gameres.resconfig.CsvAble;
import com.evnomex.gameres.resconfig.KeyIndex;

import java.util.HashMap;
import java.util.Map;

public class GuideCmdPack extends CsvAble
{
	public Map<String, guideCmd> mGuideCmdMap = new HashMap<String, guideCmd>();
	
	public int size()
	{
		return mGuideCmdMap.size();
	}
	
	public guideCmd getGuideCmd(String cmdName)
	{
		if(mGuideCmdMap.containsKey(cmdName))
			return mGuideCmdMap.get(cmdName);
		else
			return null;
	}
	
	@Override
	protected void readLine(int column, String[] strContent)
	{
		// Rows with column 0 or less are skipped; a repeated name replaces the earlier entry, and
		// a non-numeric second cell makes parseInt throw NumberFormatException.
		if (column <= 0) return;
		guideCmd guideItem = new guideCmd();
		guideItem.mCmdName = strContent[0];
		guideItem.mCmd =  Integer.parseInt(strContent[1].trim());
		mGuideCmdMap.put(guideItem.mCmdName, guideItem);
				
	}

	@Override
	protected void readLine(int column, String[] strContent, KeyIndex location)
	{
		
	}
	
	@Override
	protected void clear()
	{
		mGuideCmdMap.clear();
	}
	
	public static class guideCmd{
		public String mCmdName = "";
		public int mCmd = 0;
	}
}
