/*
 * Holds one set of starting attribute values read from a table in which the row number picks the
 * field and column 1 holds its value.
 */
package com.evnomex.gameres.resconfig;

public class GeneralInitAttr extends CsvAble {

	public int mLevel = 0;
	public int mPrestige = 0;// 爵位
	public int mAttack = 0;
	public int mDefense = 0;
	public int mSpeed = 0;
	public int mLuck = 0;

	public int getLevel() {
		return mLevel;
	}

	public int getPrestige() {
		return mPrestige;
	}

	public int getAttack() {
		return mAttack;
	}

	public int getDefense() {
		return mDefense;
	}

	public int getSpeed() {
		return mSpeed;
	}

	public int getLuck() {
		return mLuck;
	}

	protected void readLine(int i, String[] contents, KeyIndex index) {
		// Rows with fewer than two columns are skipped, and row 0 and rows past 6 match no branch.
		// For example, row 3 with value 12 sets mAttack to 12 and nothing else.
		if (contents.length >= 2) {
			String val = contents[1];
			if (1 == i) {
				mLevel = Integer.parseInt(val);
			} else if (2 == i) {
				mPrestige = Integer.parseInt(val);
			} else if (3 == i) {
				mAttack = Integer.parseInt(val);
			} else if (4 == i) {
				mDefense = Integer.parseInt(val);
			} else if (5 == i) {
				mSpeed = Integer.parseInt(val);
			} else if (6 == i) {
				mLuck = Integer.parseInt(val);
			}
		}
	}

	protected void readLine(int i, String[] contents) {

	}

	protected void clear() {

	}
}
