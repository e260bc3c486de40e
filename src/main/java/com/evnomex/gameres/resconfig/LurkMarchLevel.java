/*
 * Maps level numbers from column 0 to their delay notification time and attribute count. Both
 * readLine overloads parse rows the same way.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class LurkMarchLevel extends CsvAble {

	public class LevelEffect {
		public int mDelayNotifyTime;
		public int mAttrCount;
	}

	public IntMap<LevelEffect> mLevels = new IntMap<LevelEffect>();

	/** 获取指定等级数据 */
	public LevelEffect getLevelEffect(int level) {
		return mLevels.get(level);
	}

	protected void readLine(int i, String[] contents, KeyIndex index) {
        readLine(i,contents);
	}

	protected void readLine(int i, String[] contents) {
		if (i > 0) {
			LevelEffect level = new LevelEffect();
			int key = Integer.parseInt(contents[0]);
			// With fewer than three columns the level is still stored, with both values at 0.
			if (contents.length > 2) {
				level.mDelayNotifyTime = Integer.parseInt(contents[1]);
				level.mAttrCount = Integer.parseInt(contents[2]);
			}
			mLevels.put(key, level);
		}
	}

	protected void clear() {
		mLevels.clear();
	}
}
