/*
 * Maps column 0 to column 1 for every record, the first included, and get returns the string
 * "null" for an unknown key. Keyed loads store nothing.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.ObjectMap;

public class GameText extends CsvAble {
	
	private ObjectMap<String,String> mIndex = new ObjectMap<String,String>();
	
	@Override
	protected void readLine(int lineIndex, String[] tokens, KeyIndex key) 
	{		
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens) 
	{
		if(tokens[0]!=null && tokens[1]!=null)
		{
			mIndex.put(tokens[0], tokens[1]);
		}
	}
	
	public String get(String key)
	{
		String ret = mIndex.get(key);
		if(ret==null)
		{
			ret = "null";
		}
		
		return ret;
	}

	@Override
	protected void clear() 
	{
		mIndex.clear();
	}

}
