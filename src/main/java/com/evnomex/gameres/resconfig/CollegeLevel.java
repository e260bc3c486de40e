/*
 * Loads college levels, each holding a speed-up rate taken from the second cell, keyed by row
 * number.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

//学院的各个等级对应的产出
public class CollegeLevel extends CsvAble {

	public IntMap<LevelEffect> mLevels;
	
	public int getBuildingTopLevel(){
		// Counts the stored levels, which is the number of distinct data rows read.
		return mLevels.size;
	}
	
	public LevelEffect getLevelEffect(int level){
		return mLevels.get(level);
	}
	
	public CollegeLevel() {
		mLevels=new IntMap<CollegeLevel.LevelEffect>();
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		readLine(row, content);
	}


	@Override
	protected void readLine(int row, String[] content) {
		if(row<=0)return;
		LevelEffect level=new LevelEffect();
		// The cell is not trimmed. A row with only one cell stores a rate of 0.
		if(content.length>1){
			level.mRateSpeedup=Integer.parseInt(content[1]);
		}
		
		this.mLevels.put(row, level);
	}

	public class LevelEffect{
		public int mRateSpeedup; // 加速率
	}

	@Override
	protected void clear() {

		mLevels.clear();
		
	}

}
