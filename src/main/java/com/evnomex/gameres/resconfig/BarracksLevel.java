/*
 * Loads per-level barracks escape times from CSV and keys each data row by its row number.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class BarracksLevel extends CsvAble {
	
	public class LevelEffect
	{
		public int mEscapeTime;
	}
	
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();

	public int getBuildingTopLevel()
	{
		return mLevels.size;
	}
	
	public LevelEffect getLevelEffect(int level)
	{
		LevelEffect re = mLevels.get(level);
		return re;
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex keys) 
	{ 
		readLine( row, content);
	}

	@Override
	protected void readLine(int row, String[] content) 
	{
		if (row > 0)
	    {
	    	LevelEffect re = new LevelEffect();
	    	if (content.length > 1)
	    	{
	    		// Column 1 is the escape time; a shorter row keeps 0.
	    		re.mEscapeTime = Integer.parseInt(content[1]);
	    	}
	    	
	    	// The level is the row number, not a column. The first data row is therefore level 1,
	    	// and getBuildingTopLevel, which is the entry count, equals the highest level.
	    	mLevels.put( row, re);
	    }
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();
	}
}
