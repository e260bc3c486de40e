/*
 * Loads the hourly resource output for each building level, keyed by the level number in the first
 * cell.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class BuildingProducedLevel extends CsvAble {
	

	public IntMap<LevelEffect> mLevels;
	
	public BuildingProducedLevel() {
		mLevels = new IntMap<BuildingProducedLevel.LevelEffect>();
	}

	public int getBuildingTopLevel() {
		// Counts the stored levels. This equals the top level only when levels run from 1 upward
		// without gaps; for example, levels 1 to 20 give 20.
		return mLevels.size;
	}

	public LevelEffect getLevelEffect(int level) {
		return mLevels.get(level);
	}

	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		readLine(row, content);
	}

	@Override
	protected void readLine(int row, String[] content) {
		if (row <= 0)
			return;

		LevelEffect level = new LevelEffect();
		// The first cell is required and trimmed. A blank or non-numeric cell throws
		// NumberFormatException.
		int levelNum = Integer.parseInt(content[0].trim());
		// A row holding only the level cell stores an output of 0.
		if (content.length > 1) {
			level.mProduceRes = Integer.parseInt(content[1].trim());
		}
		mLevels.put(levelNum, level);
	}

	public class LevelEffect {
		public int mProduceRes; // 每小时产出的资源量
	}

	@Override
	protected void clear() {
		mLevels.clear();
		
	}

	

}
