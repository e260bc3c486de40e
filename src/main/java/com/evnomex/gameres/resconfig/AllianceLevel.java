/*
 * Loads per-level alliance effects from CSV into a map keyed by the level in column 0. Both
 * readLine overloads load the same way and skip header row 0.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class AllianceLevel extends CsvAble {
	
	public class LevelEffect
	{
		public int mGold; 
		public int mCopper;
		public int mReputation;
		public int mPopulationLimit;
		public int mPopulationPerHour;
		public int mDepotLimit;
		public int mAttackLevelLimit;
		public int mMemberMax;
	}
	
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();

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
	    	// The level is parsed before the length check, so even a short row must start with a
	    	// number, or parseInt throws NumberFormatException.
	    	int idx = Integer.parseInt(content[0].trim());
	    	// All eight effect columns (1–8) are needed; a shorter row is stored with every effect
	    	// at 0. For example, a row beginning with 3 is stored under level 3.
	    	if (content.length > 8)
	    	{
	    		re.mGold = Integer.parseInt(content[1].trim());
	    		re.mCopper = Integer.parseInt(content[2].trim());
	    		re.mReputation = Integer.parseInt(content[3].trim());
	    		re.mPopulationLimit = Integer.parseInt(content[4].trim());
	    		re.mPopulationPerHour = Integer.parseInt(content[5].trim());
	    		re.mDepotLimit = Integer.parseInt(content[6].trim());
	    		re.mAttackLevelLimit = Integer.parseInt(content[7].trim());
	    		re.mMemberMax = Integer.parseInt(content[8].trim());

	    	}
	    	mLevels.put( idx, re);
	    }
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();
	}
}
