/*
 * Loads building upgrade costs keyed by level. The header row is turned into mColumns, one entry
 * per header cell, by matching each cell against nine resource keywords. Each data row is then
 * read cell by cell through that column map. The level column gives the key, and every other
 * matched column fills one ConsumeRes field via parseRow.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.model.ConsumeRes;

import gameengine.utils.IntMap;

import java.util.ArrayList;

/**
 * 建筑升级消耗
 * 
 *
 */
public class BuildingUpgradeRes  extends CsvAble {

	public IntMap<ConsumeRes> mUpgrades;
	private ArrayList<ResFieldType.RESFIELD> mColumns;

	public BuildingUpgradeRes() {
		mUpgrades = new IntMap<ConsumeRes>();
		mColumns = new ArrayList<ResFieldType.RESFIELD>();

	}

	/**
	 * Empty: all parsing happens in the overload that receives the KeyIndex.
	 */
	@Override
	protected void readLine(int row, String[] content) {
		
	}

	@Override
	protected void readLine(int row, String[] content, KeyIndex keyIndex) {
		if (0 == row && content != null) {

			// A fresh keyword list is built for each header, because parseColumnKey removes each
			// keyword once it is matched.
			ArrayList<ResFieldType.RESFIELD> keys = new ArrayList<ResFieldType.RESFIELD>();
			addKey(keyIndex, keys);

			for (int i = 0; i < content.length; i++) {
				// mColumns gets one entry per header cell, null when the name matches no keyword,
				// so data cell i lines up with mColumns.get(i).
				parseColumnKey(keys, content[i]);
			}

		} else if (content != null) {

			ConsumeRes res = new ConsumeRes();
			int level = 0;
			for (int i = 0; i < content.length; i++) {

				// Data cell i is looked up at mColumns.get(i), so a data row with more cells than
				// the header throws IndexOutOfBoundsException.
				ResFieldType.RESFIELD col = mColumns.get(i);
				String cell = content[i];
				// Type 1 marks the level column. Example: header cells matching the level, copper
				// and wood keywords give types [1, 6, 3]. The row "2, 100, 50" then stores a
				// ConsumeRes with copper 100 and wood 50 under level 2.
				if (col != null && col.mType == 1) {
					level = Integer.parseInt(cell.trim());
				} else if (col != null) {
					parseRow(res, cell.trim(), col);
				}

			}
			// Without a level column the key stays 0, and rows with equal levels replace each
			// other.
			mUpgrades.put(level, res);
		}
	}

	private void parseRow(ConsumeRes res, String row,
			ResFieldType.RESFIELD key) {
		// Any type code not listed here is ignored.
		if (key.mType == 6) {
			res.mCopper = Integer.parseInt(row);
		} else if (key.mType == 3) {
			res.mWood = Integer.parseInt(row);
		} else if (key.mType == 4) {
			res.mStone = Integer.parseInt(row);
		} else if (key.mType == 5) {
			res.mGrain = Integer.parseInt(row);
		} else if (key.mType == 8) {
			res.mPopulation = Integer.parseInt(row);
		} else if (key.mType == 7) {
			res.mGold = Integer.parseInt(row);
		} else if (key.mType == 2) {
			res.mIron= Integer.parseInt(row);
		} else if (key.mType == 13) {
			res.mTime= Integer.parseInt(row);
		} 
	}

	// 把表头列名匹配到的关键字按列顺序加入mColumns
	private void parseColumnKey(ArrayList<ResFieldType.RESFIELD> keys,
			String name) {
		if (name == null || keys == null)
			return;

		for (int i = 0; i < keys.size(); i++) {
			ResFieldType.RESFIELD key = keys.get(i);
			if (name.contains(key.mKey)) {
				// mColumns is only ever appended to. clear() must therefore run before a table is
				// read again, or the new header entries follow the old ones and data cells map to
				// the wrong columns.
				mColumns.add(key);
				keys.remove(i);
				return;
			}
		}
		mColumns.add(null);

	}

	private void addKey(KeyIndex key, ArrayList<ResFieldType.RESFIELD> keys) {
		if (key == null || keys == null)
			return;

		ResFieldType.RESFIELD keyItem;
		keyItem = new ResFieldType.RESFIELD(key.get("iron"), 2); // 铁
		keys.add(keyItem);

		keyItem = new ResFieldType.RESFIELD(key.get("copper"), 6); // 铜钱
		keys.add(keyItem);

		keyItem = new ResFieldType.RESFIELD(key.get("wood"), 3); // 木
		keys.add(keyItem);

		keyItem = new ResFieldType.RESFIELD(key.get("stone"), 4); // 石
		keys.add(keyItem);

		keyItem = new ResFieldType.RESFIELD(key.get("grain"), 5); // 粮
		keys.add(keyItem);

		keyItem = new ResFieldType.RESFIELD(key.get("population"), 8); // 人口
		keys.add(keyItem);

		keyItem = new ResFieldType.RESFIELD(key.get("gold"), 7); // 元宝
		keys.add(keyItem);

		keyItem = new ResFieldType.RESFIELD(key.get("level"), 1); // 等级
		keys.add(keyItem);
		
		keyItem = new ResFieldType.RESFIELD(key.get("time"), 13); // 时间
		keys.add(keyItem);

	}

	public ConsumeRes get(int level) {
		return mUpgrades.get(level);
	}
	
	@Override
	protected void clear() {
		mUpgrades.clear();	
		mColumns.clear();
	}
	
}
