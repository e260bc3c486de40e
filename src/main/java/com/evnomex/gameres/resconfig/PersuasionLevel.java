/*
 * Loads persuasion levels from a CSV into a map keyed by the level in column 0, each entry
 * carrying a strength and an attribute value from columns 1 and 2. The three-argument readLine
 * just delegates.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 * 拜访强力说服的等级及属性效果
 */
public class PersuasionLevel extends CsvAble
{
	public class LevelEffect
	{
		public int mStrength;//拜访等级
		public int mAttrValue;//属性值
	}
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();
	
	public LevelEffect getLevelEffect(int level)
	{
		return mLevels.get(level);
	}
	
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index) 
	{
		readLine(lineOfCsv, fields);
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields) 
	{
		if(lineOfCsv > 0)
		{
		    LevelEffect effect = new LevelEffect();
	
	        int index = 0;
	        int level = Integer.parseInt(fields[index++]);
	
	        // With fewer than three fields the entry is stored with both values left at 0.
	        if(fields.length > 2)
	        {
	            effect.mStrength = Integer.parseInt(fields[index++]);
	            effect.mAttrValue = Integer.parseInt(fields[index++]);
	        }
	        mLevels.put(level, effect);
		}
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();	
	}
}
