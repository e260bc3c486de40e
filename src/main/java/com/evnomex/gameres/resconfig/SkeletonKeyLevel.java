/*
 * Maps a level number to its attribute bonus and plunder bonus, with one row per level.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class SkeletonKeyLevel extends CsvAble {
	
	public class LevelEffect{
		public int mAttrValue;//属性加成
		public int mPredatory;//掠夺加成
		
	}
	
	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();//<等级,效果>
	
	public LevelEffect getLevelEffect(int keyLevel){
		return mLevels.get(keyLevel);
	}	
	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		// Both overloads share one parser, so a row parses the same whether or not a KeyIndex is
		// given.
		readLine(rowCounter, rowValues);
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues){
		if (rowCounter > 0) {
			LevelEffect level = new LevelEffect();
			int iLevel = Integer.parseInt(rowValues[0]);
			
			// A row with fewer than three cells is still stored, with both bonuses at 0; column 1
			// holds plunder and column 2 holds the attribute bonus.
			if(rowValues.length>2){
				level.mPredatory = Integer.parseInt(rowValues[1].trim());
				level.mAttrValue = Integer.parseInt(rowValues[2].trim());
			}
			// A repeated level replaces the earlier entry.
			mLevels.put(iLevel, level);
		}
	}

	@Override
	protected void clear() {
		mLevels.clear();
	}

}
