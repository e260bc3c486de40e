/*
 * Parses a level table into LevelEffect entries keyed by the level number in column 0, which
 * getLevelEffect looks up. Both load paths parse the same way.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class DefenseBuildingLevel extends CsvAble 
{
	public class LevelEffect
	{
		public int mLife;
		public int mAttack;
		public int mDefense;
		public int mAttackDis;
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
			int level = Integer.parseInt(tokens[0].trim());
			// Columns 1 to 4 are read only when at least five cells exist. A shorter row still
			// stores an entry with all stats at zero, and a repeated level replaces the earlier
			// one.
			if(tokens.length>4)
			{
				levelEffect.mLife = Integer.parseInt(tokens[1].trim());
				levelEffect.mAttack = Integer.parseInt(tokens[2].trim());
				levelEffect.mDefense = Integer.parseInt(tokens[3].trim());
				levelEffect.mAttackDis = Integer.parseInt(tokens[4].trim());
			}
			mLevels.put(level, levelEffect);
		}	
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();
	}

}
