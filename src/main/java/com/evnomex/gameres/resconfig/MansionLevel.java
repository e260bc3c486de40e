/*
 * Loads mansion level rows from a CSV into a map keyed by level, each entry holding a population
 * cap, a stored copper cap, a copper output and a relocation time. Lookups then read from that
 * map.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 *官邸等级及属性效果
 */
public class MansionLevel extends CsvAble
{
	public class LevelEffect
	{
		public int mMaxPopulation;//最大人口
	    public int mMaxCopperStroed;//最大存储铜钱数
	    public int mCopperOutput;//铜钱产量
		public int mEscapeTime;//迁都所需时间
	}
	/**
	 * Filled only by the two-argument readLine and emptied by clear; getBuildingTopLevel reports
	 * its entry count.
	 */
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();
	
	public int getBuildingTopLevel()
	{
		// Counts the loaded levels, so this equals the highest level only when the levels run from
		// 1 to N without gaps.
		return mLevels.size;
	}
	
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
		// Row 0 is skipped. Each later row takes column 0 as the level key and columns 1 to 4 as
		// the effect values, parsed untrimmed, so a space around a number makes parseInt throw.
		if(lineOfCsv > 0)
		{
		    LevelEffect effect = new LevelEffect();
	
	        int index = 0;
	        int level = Integer.parseInt(fields[index++]);
	
	        // A row with four or fewer fields is still stored under its level, with all four
	        // values left at 0.
	        if(fields.length > 4)
	        {
	            effect.mMaxPopulation = Integer.parseInt(fields[index++]);
	            effect.mMaxCopperStroed = Integer.parseInt(fields[index++]);
	            effect.mCopperOutput = Integer.parseInt(fields[index++]);
	            effect.mEscapeTime = Integer.parseInt(fields[index++]);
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
