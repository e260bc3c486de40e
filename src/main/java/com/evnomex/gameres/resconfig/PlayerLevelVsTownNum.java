/*
 * Reads per-peerage limits from a CSV, storing each row's name and its sub-town, wild and mine
 * counts in a map keyed by the peerage id.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 * 爵位对应的城池数量
 */
public class PlayerLevelVsTownNum extends CsvAble
{

	public class LevelEffect
	{
		public int mPeerageId = 0;						//爵位id
		public String mPeerageName = null;				//爵位名称
		public int mSubTownNum = 0;					//子城数量
		public int mWildNum = 0;                       //野外数量
		public int mMountainNum = 0;					//矿山数量
	}
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();
	
	/**
	 * The argument is looked up as a peerage id, the key that readLine stores under.
	 */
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

			// There is no length check, so every data row needs at least five fields. The name in
			// column 1 is kept untrimmed, while the numeric columns are trimmed before parsing.
			effect.mPeerageId   = Integer.parseInt(fields[0].trim());
			effect.mPeerageName = fields[1];
			effect.mSubTownNum  = Integer.parseInt(fields[2].trim());
			effect.mWildNum   	= Integer.parseInt(fields[3].trim());
			effect.mMountainNum	= Integer.parseInt(fields[4].trim());

			mLevels.put(effect.mPeerageId, effect);
		}
	}

	@Override
	protected void clear() 
	{
		mLevels.clear();	
	}
}
