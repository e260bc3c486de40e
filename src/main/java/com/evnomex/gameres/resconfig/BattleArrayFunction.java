/*
 * Loads formation-skill rows into effects keyed by a formation type code. On the header row,
 * addKey fills mKeys with five keyword-to-code pairs. For each data row, parseKeyField matches the
 * second cell against those keywords and consumes the pair it matches. The parsed attack, defense
 * and speed modifiers are then stored under the code it returns.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

//阵型技能配置表
public class BattleArrayFunction extends CsvAble {

	public IntMap<FunctionEffect> mEffects;

	private ArrayList<ResFieldType.RESFIELD> mKeys;

	// 获得阵型技能效果
	public FunctionEffect getEffect(int type) {
		return mEffects.get(type);
	}

	public BattleArrayFunction() {
		mKeys = new ArrayList<ResFieldType.RESFIELD>();
		mEffects = new IntMap<BattleArrayFunction.FunctionEffect>();
	}

	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		// The keyword list is built on row 0 before delegating. The delegate returns at once for
		// that row, so the header is never stored as an effect.
		if (row == 0)
			addKey(key, mKeys);
		readLine(row, content);
	}

	@Override
	protected void readLine(int row, String[] content) {
		if (row <= 0)
			return;

		FunctionEffect ef = new FunctionEffect();
		int iTYpe = 0;
		// Only rows with five or more cells are parsed. Shorter rows keep every default and type
		// code 0.
		if (content.length > 4) {
			ef.mTypeId = Integer.parseInt(content[0]);
			iTYpe = parseKeyField(mKeys, content[1]);
			ef.mAttack = Integer.parseInt(content[2]);
			ef.mDefense = Integer.parseInt(content[3]);
			ef.mSpeed = Integer.parseInt(content[4]);
			ef.mDesc = content.length > 5 ? content[5] : null;

		}

		// Code 0 is shared by short rows and by rows whose name matches no remaining keyword, so
		// each such row replaces the previous one under key 0.
		mEffects.put(iTYpe, ef);
	}

	public class FunctionEffect {
		public int mTypeId = 0; // 阵型ID
		public int mAttack = 0; // 攻击增减
		public int mDefense = 0; // 防御增减
		public int mSpeed = 0; // 加速
		public String mDesc = null; // 特殊效果说明
	}

	/**
	 * 
	 * @param keyArray
	 * @param name
	 * @return >0,表示匹配的id 0表示keys中未有匹配的
	 */
	private int parseKeyField(ArrayList<ResFieldType.RESFIELD> keyArray,
			String name) {
		if (name == null || keyArray == null)
			return 0;

		for (int i = 0; i < keyArray.size(); i++) {
			ResFieldType.RESFIELD filed = keyArray.get(i);
			// Matching is by substring, in list order. Removing the matched pair means each
			// formation code can be claimed by one row only, and a later row naming the same
			// formation falls through to 0.
			if (name.contains(filed.mKey)) {
				keyArray.remove(i);
				return filed.mType;
			}
		}
		return 0;
	}

	private void addKey(KeyIndex key,
			ArrayList<ResFieldType.RESFIELD> keyArray) {
		if (key == null || keyArray == null)
			return;
		// The list is appended to without being cleared first; clear() is what empties it between
		// loads.
		ResFieldType.RESFIELD res = new ResFieldType.RESFIELD(key.get("yulin"),
				4); // 鱼鳞阵
		keyArray.add(res);// 添加关键字

		res = new ResFieldType.RESFIELD(key.get("changshe"), 3); // 长蛇阵
		keyArray.add(res);// 添加关键字

		res = new ResFieldType.RESFIELD(key.get("bagua"), 2); // 八卦阵
		keyArray.add(res);// 添加关键字

		res = new ResFieldType.RESFIELD(key.get("zhuixing"), 5); // 锥形阵
		keyArray.add(res);// 添加关键字
		res = new ResFieldType.RESFIELD(key.get("fengshi"), 1); // 锋矢阵
		keyArray.add(res);// 添加关键字

	}

	@Override
	protected void clear() {

		mEffects.clear();
		mKeys.clear();
	}

}
