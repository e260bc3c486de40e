/*
 * Holds TreeMoney.csv rows as ordered key/value string pairs. CsvAble fills the list through the
 * readLine overloads, and callers read entries back by position.
 */
package com.evnomex.newfunction;

import com.evnomex.gameres.resconfig.CsvAble;
import com.evnomex.gameres.resconfig.KeyIndex;

import java.util.ArrayList;

public class TreeMoney extends CsvAble {
	public ArrayList<TreeMoneyInfos> mTreeMoneyInfosList = new ArrayList<TreeMoney.TreeMoneyInfos>();

	public int size() {
		return mTreeMoneyInfosList.size();
	}

	public TreeMoneyInfos getTreeMoneyInfosByIndex(int index) {
		TreeMoneyInfos gd = mTreeMoneyInfosList.get(index);
		return gd;
	}

	@Override
	protected void readLine(int rowNumber, String[] items, KeyIndex kIndex) {
		// Negative row numbers are skipped. Every other row adds one entry; rows with fewer than
		// two items keep a null key and value.
		if (rowNumber < 0)
			return;

		TreeMoneyInfos gd = new TreeMoneyInfos();

		if (items.length > 1) {
			gd.mKey = items[0].trim();
			gd.mValue = items[1].trim();
		}

		mTreeMoneyInfosList.add(gd);
	}

	@Override
	protected void readLine(int rowNumber, String[] items) {
		// Same rule as the overload above; neither overload uses a KeyIndex.
		if (rowNumber < 0)
			return;

		TreeMoneyInfos gd = new TreeMoneyInfos();

		if (items.length > 1) {
			gd.mKey = items[0].trim();
			gd.mValue = items[1].trim();
		}

		mTreeMoneyInfosList.add(gd);
	}

	@Override
	protected void clear() {
		mTreeMoneyInfosList.clear();
	}

	static public class TreeMoneyInfos {
		public String mKey = null;
		public String mValue = null;
	}
}
