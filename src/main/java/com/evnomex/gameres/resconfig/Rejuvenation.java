package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 *灵丹妙药等级及属性效果
 */
public class Rejuvenation extends CsvAble
{
	public class LevelEffect
	{
		public int mCure;//灵丹妙药治疗率
		public int mAttrValue;//灵丹妙药属性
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
	
	        if(fields.length > 2)
	        {
	        	effect.mCure = Integer.parseInt(fields[index++]);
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
