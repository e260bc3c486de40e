/*
 * Maps each level in column 0 of a CSV to its visit count and attribute value. The three-argument
 * readLine forwards to the two-argument one, which skips row 0.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 * 拜访藏宝的次数及属性效果
 */
public class OpenTreasureChestLevel extends CsvAble
{
	public class LevelEffect
	{
		public int mOpenLevel;//拜访次数
		public int mAttrValue;//属性效果
	}
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();
	
	public LevelEffect getLevelEffect(int level)
	{
		return mLevels.get(level);
	}
	
	@Override
	protected void readLine(int lineOfCsv, String[] fields) 
	{
		if(lineOfCsv > 0)
		{
		    LevelEffect effect = new LevelEffect();
	
	        int index = 0;
	        int level = Integer.parseInt(fields[index++]);
	
	        // A row with two or fewer fields still stores an entry under its level, with both
	        // values 0; the fields are parsed untrimmed.
	        if(fields.length > 2)
	        {
	            effect.mOpenLevel = Integer.parseInt(fields[index++]);
	            effect.mAttrValue = Integer.parseInt(fields[index++]);
	        }
	        mLevels.put(level, effect);
		}
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		readLine(lineOfCsv, fields);
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();	
	}
}
