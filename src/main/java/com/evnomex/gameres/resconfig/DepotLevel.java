/*
 * Parses a depot table into one LevelEffect per record after the first, for getLevelEffect. Both
 * load paths parse the same way.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class DepotLevel extends CsvAble 
{
	public class LevelEffect
	{
		public int mReserves;
	}
	
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();
	
	public LevelEffect getLevelEffect(int level)
	{
		return mLevels.get(level);
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens, KeyIndex key) 
	{
		readLine(lineIndex,tokens);
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens) 
	{
		if(lineIndex>0)
		{
			LevelEffect levelEffect = new LevelEffect();
			if(tokens.length > 1)
				levelEffect.mReserves = Integer.parseInt(tokens[1]);
			// The key is the record index, not column 0. For example, the record at index 2 with
			// cells "x,5000" is stored under 2 with mReserves 5000.
			mLevels.put(lineIndex, levelEffect);
		}	
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();
	}

}
