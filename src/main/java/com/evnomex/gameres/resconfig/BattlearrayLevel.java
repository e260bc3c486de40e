/*
 * Loads formation upgrade rows, one LevelInfo per data row. Entries are keyed by the row number
 * rather than by the level cell, which is kept as text. Columns are read by position: level,
 * copper cost, resulting effect and time cost.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.model.ConsumeRes;

import gameengine.utils.IntMap;

//阵型升级配置表

public class BattlearrayLevel extends CsvAble {

	public static final int BATTLEARRAYLEVEL_COUNT = 3;

	public IntMap<LevelInfo> mLevels;

	// 获得阵型等级信息
	public LevelInfo getLevelInfo(int level) {
		return mLevels.get(level);
	}

	public BattlearrayLevel() {
		mLevels = new IntMap<LevelInfo>();
	}

	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		readLine(row, content);
	}

	@Override
	protected void readLine(int row, String[] content) {
		if (row <= 0)
			return;

		LevelInfo li = new LevelInfo();
		// Only as many columns as the row has are read, so a short row leaves its later fields at
		// 0.
		for (int i = 0; i < content.length; ++i) {
			if (i == 0) {
				li.mLevel = content[i];
			} else if (1 == i) {
				li.mRes.mCopper = Integer.parseInt(content[i]);
			} else if (2 == i) {
				li.mEffect = Integer.parseInt(content[i]);
			} else if (3 == i) {
				li.mRes.mTime = Integer.parseInt(content[i]);
			}
		}

		// Row 1 is stored as key 1, row 2 as key 2, and so on, so getLevelInfo(n) relies on the
		// level rows being listed in order from the first data row.
		this.mLevels.put(row, li);

	}

	public class LevelInfo {
		public String mLevel; // 等级
		public ConsumeRes mRes; // 提升1级消耗效果
		public int mEffect; // 提升后的效果
		{
			mRes = new ConsumeRes();
		}
	}

	@Override
	protected void clear() {

		mLevels.clear();
	}

}
