/*
 * Its two-argument readLine builds a string-to-string lookup from the first two columns of every
 * row, including row 0, and skips rows where either column is null.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.ObjectMap;

public class KeyIndex extends CsvAble {
	private ObjectMap<String, String> mIndex = new ObjectMap<String, String>();

	protected void readLine(int i, String[] contents, KeyIndex index) {
	}

	protected void readLine(int i, String[] contents) {
		//这里过滤一下，只读取前2列
		if (contents[0] != null && contents[1] != null)
			mIndex.put(contents[0], contents[1]);
	}

	public String get(String key) {
		String ret = mIndex.get(key);
		// A missing key yields the literal text null rather than a null reference.
		return ret != null ? ret : "null";
	}

	protected void clear() {
		mIndex.clear();
	}
}
