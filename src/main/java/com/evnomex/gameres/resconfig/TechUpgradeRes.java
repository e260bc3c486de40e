/*
 * Reads per-level upgrade copper, time and strength into an IntMap keyed by level.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.model.ConsumeRes;

import gameengine.utils.IntMap;

public class TechUpgradeRes extends CsvAble {

	public class LevelUpgrade{
		public ConsumeRes mConsumeRes = new ConsumeRes();
		public int mStrength;
	}
	
	public IntMap<LevelUpgrade> mLevels = new IntMap<LevelUpgrade>();
	
	/**
	 * Uses the entry count as the top level; this equals the highest level only when levels run
	 * from 1 to n without gaps or repeats, so levels 1 to 10 give 10.
	 */
	public int getTechTopLevel(){
		return mLevels.size;
	}
	
	public LevelUpgrade getLevelEffect(int keyLevel){
		return mLevels.get(keyLevel);
	}	
	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		readLine(rowCounter, rowValues);
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
		if (rowCounter > 0) {
			LevelUpgrade level = new LevelUpgrade();
			int iLevel = Integer.parseInt(rowValues[0].trim());
			
			// Needs at least four cells: column 1 is copper, column 2 strength and column 3 time.
			// A shorter row stores the level with zeros.
			if(rowValues.length>3){
				level.mConsumeRes.mCopper = Integer.parseInt(rowValues[1].trim());
				level.mStrength = Integer.parseInt(rowValues[2].trim());
				level.mConsumeRes.mTime = Integer.parseInt(rowValues[3].trim());
			}
			mLevels.put(iLevel, level);
		}
	}

	@Override
	protected void clear() {
		mLevels.clear();
	}

}
