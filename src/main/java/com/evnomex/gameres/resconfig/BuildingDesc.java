/*
 * Loads building descriptions, one per known building type. On the header row, addKey rebuilds
 * mKeys with fourteen keyword-to-type pairs. Each later row with at least five cells has its name
 * cell matched against them through parseKeyField. On a match, the name, description, max level,
 * texture name and max count are stored under that type; rows naming no remaining keyword are
 * dropped.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class BuildingDesc extends CsvAble {

	public IntMap<BuildingEffect> mEffects;
	private ArrayList<ResFieldType.RESFIELD> mKeys;

	public BuildingEffect getEffect(int type) {
		return mEffects.get(type);
	}

	public BuildingDesc() {
		mEffects = new IntMap<BuildingEffect>();
		mKeys = new ArrayList<ResFieldType.RESFIELD>();

	}

	/**
	 * mName,mDesc,最大等级,mTextureName,建筑数量
	 * 
	 * 说明：建筑名称、建筑说明、最大等级、图形名称、建筑数量
	 */
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		if (row == 0) {
			// Clearing first means a reload that skips clear() still starts from a fresh keyword
			// list.
			if (!mKeys.isEmpty())
				mKeys.clear();
			addKey(key, mKeys);
		}
		readLine(row, content);
	}

	@Override
	protected void readLine(int row, String[] content) {
		if (row <= 0)
			return;

		// Rows of four cells or fewer are skipped.
		if (content.length <= 4)
			return;

		int type = this.parseKeyField(mKeys, content[0]);
		// -1 marks no match. 0 cannot serve as that marker here because the mansion type code is
		// 0.
		if (type == -1)
			return;

		BuildingEffect effect = new BuildingEffect();
		effect.mBuildingType = type;
		effect.mName = content[0];
		effect.mDesc = content[1];
		// Only the two numeric cells are trimmed; the text cells are stored as read.
		effect.mMaxLevel = Integer.parseInt(content[2].trim());
		effect.mTextureName = content[3];
		effect.mMaxCount = Integer.parseInt(content[4].trim());
		// A second row with the same type cannot reach this point, since the first match removed
		// that keyword.
		mEffects.put(type, effect);
	}

	public class BuildingEffect {
		public int mBuildingType; // 建筑类型
		public String mName; // 建筑名称
		public String mDesc; // 建筑描述
		public int mMaxLevel; // 最大等级
		public String mTextureName; // 图形名称
		public int mMaxCount; // 建筑数量
	}

	/**
	 * 
	 * @param keyArray
	 * @param name
	 * @return >=0,表示匹配的id -1表示keys中未有匹配的
	 */
	private int parseKeyField(ArrayList<ResFieldType.RESFIELD> keyArray,
			String name) {
		if (name == null || keyArray == null)
			return -1;

		for (int i = 0; i < keyArray.size(); i++) {
			ResFieldType.RESFIELD filed = keyArray.get(i);
			// The first match in list order wins, by substring containment. The pair is then
			// removed so no later row can claim that type.
			if (name.contains(filed.mKey)) {
				keyArray.remove(i);
				return filed.mType;
			}
		}
		return -1;
	}

	private void addKey(KeyIndex key,
			ArrayList<ResFieldType.RESFIELD> keyArray) {
		if (key == null || keyArray == null)
			return;

		// 城池
		ResFieldType.RESFIELD res = new ResFieldType.RESFIELD(
				key.get("mansion"), 0);
		keyArray.add(res);// 添加关键字

		// 伐木场
		res = new ResFieldType.RESFIELD(key.get("lumbermill"), 1);
		keyArray.add(res);// 添加关键字

		// 石矿
		res = new ResFieldType.RESFIELD(key.get("quarry"), 2);
		keyArray.add(res);// 添加关键字

		// 冶炼场
		res = new ResFieldType.RESFIELD(key.get("smeltry"), 3);
		keyArray.add(res);// 添加关键字

		// 谷仓
		res = new ResFieldType.RESFIELD(key.get("grange"), 4);
		keyArray.add(res);// 添加关键字

		// 民居
		res = new ResFieldType.RESFIELD(key.get("residence"), 5);
		keyArray.add(res);// 添加关键字
		// 仓库
		res = new ResFieldType.RESFIELD(key.get("depot"), 6);
		keyArray.add(res);// 添加关键字

		// 地窖
		res = new ResFieldType.RESFIELD(key.get("cellarage"), 7);
		keyArray.add(res);// 添加关键字

		// 集市
		res = new ResFieldType.RESFIELD(key.get("market"), 8);
		keyArray.add(res);// 添加关键字

		// 学院
		res = new ResFieldType.RESFIELD(key.get("college"), 9);
		keyArray.add(res);// 添加关键字

		// 小屋
		res = new ResFieldType.RESFIELD(key.get("cottage"), 12);
		keyArray.add(res);// 添加关键字
		// 兵营
		res = new ResFieldType.RESFIELD(key.get("barrack"), 13);
		keyArray.add(res);// 添加关键字

		// 箭塔
		res = new ResFieldType.RESFIELD(key.get("tower"), 15);
		keyArray.add(res);// 添加关键字
		// 陷阱
		res = new ResFieldType.RESFIELD(key.get("pitfall"), 16);
		keyArray.add(res);// 添加关键字

	}

	@Override
	protected void clear() {
		mEffects.clear();
		mKeys.clear();
	}

}
