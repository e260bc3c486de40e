/*
 * Loads buy price ranges per item into an IntMap keyed by the config id in column 2, not by the
 * row id in column 0. Callers of getPriceInfos must therefore pass the item's config id.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class ItemsPrice extends CsvAble {
	public static class PriceInfos {
		public int mId = 0;
		public String mName = null;
		public int mConfigId = 0;
		public float mMinPrice = 0f;
		public float mMaxPrice = 0f;
	}

	// 购买价格信息
	public IntMap<PriceInfos> mPriceInfos = new IntMap<PriceInfos>();

	public int size() {
		return mPriceInfos.size;
	}

	public PriceInfos getPriceInfos(int mConfigId) {
		return mPriceInfos.get(mConfigId);
	}

	@Override
	protected void readLine(int i, String[] contents, KeyIndex index) {
		if (i > 0) {
			PriceInfos priceInfos = new PriceInfos();
			// Rows with fewer than five columns keep all their defaults and are stored under
			// config id 0.
			if (contents.length > 4) {
				priceInfos.mId = Integer.parseInt(contents[0].trim());
				priceInfos.mName = contents[1].trim();
				priceInfos.mConfigId = Integer.parseInt(contents[2].trim());

				// Every field is trimmed before parsing, so surrounding spaces are accepted.
				priceInfos.mMinPrice = Float.parseFloat(contents[3].trim());
				priceInfos.mMaxPrice = Float.parseFloat(contents[4].trim());
			}
			mPriceInfos.put(priceInfos.mConfigId, priceInfos);
		}
	}

	@Override
	protected void readLine(int i, String[] contents) {

	}

	@Override
	protected void clear() {
		mPriceInfos.clear();
	}
}
