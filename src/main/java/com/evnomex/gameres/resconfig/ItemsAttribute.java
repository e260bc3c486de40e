/*
 * Parses item attribute rows into ItemInfos records that are kept twice: in file order in
 * mItemInfosList for index access, and in mItems keyed by the item id from column 0. Both
 * collections are filled and cleared together, so size and index lookups match the rows read since
 * the last clear.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class ItemsAttribute extends CsvAble {

	public static class ItemInfos {
		public int mItemId;
		public String mName;
		public int mItemType;
		public int mLevel;
		public int mLimitlevel;
		public int mAttack;
		public int mDefense;
		public int mSpeed;
		public int mLuck;
		public String mDesc;

		public int mCopperPrice;
		public int mGoldPrice;
		public int mSellprice;
		public String iconName = null;// 图标文件名称
		public String iconUrl = null;// 图标网络地址

		public boolean canOverlap = false;// 是否可以叠加
		public int mQualityLevel = 0;// 品质等级
	}

	// 装备属性信息数据存储List
	public ArrayList<ItemInfos> mItemInfosList = new ArrayList<ItemInfos>();
	// 装备属性信息根据id存储
	public IntMap<ItemInfos> mItems = new IntMap<ItemInfos>();

	public int size() {
		return mItemInfosList.size();
	}

	/**
	 * An index that is out of range returns null instead of throwing.
	 */
	public ItemInfos getItemInfosByIndex(int index) {
		if (index >= 0 && index < mItemInfosList.size())
			return mItemInfosList.get(index);
		else
			return null;
	}

	public ItemInfos getItemInfosById(int ItemId) {
		return mItems.get(ItemId);
	}

	@Override
	protected void readLine(int i, String[] contents, KeyIndex index) {
		if (i > 0) {
			ItemInfos itemInfos = new ItemInfos();
			itemInfos.mItemId = Integer.parseInt(contents[0]);
			int key = Integer.parseInt(contents[0]);
			// Only the id is set when the row has eleven or fewer columns, but the record is still
			// stored under its id.
			if (contents.length > 10) {
				itemInfos.mName = contents[1];
				itemInfos.mItemType = Integer.parseInt(contents[2]);
				// Column 3 means a limit level for item types 1 to 5 and a plain level for every
				// other type, so exactly one of mLimitlevel and mLevel is set. For example, type 3
				// with value 20 gives mLimitlevel 20 and leaves mLevel at 0.
				if (itemInfos.mItemType == 1 || itemInfos.mItemType == 2
						|| itemInfos.mItemType == 3 || itemInfos.mItemType == 4
						|| itemInfos.mItemType == 5)
					itemInfos.mLimitlevel = Integer.parseInt(contents[3]);
				else
					itemInfos.mLevel = Integer.parseInt(contents[3]);
				itemInfos.mAttack = Integer.parseInt(contents[4]);
				itemInfos.mDefense = Integer.parseInt(contents[5]);
				itemInfos.mSpeed = Integer.parseInt(contents[6]);
				itemInfos.mLuck = Integer.parseInt(contents[7]);
				itemInfos.mDesc = contents[8];

				itemInfos.mCopperPrice = Integer.parseInt(contents[9]);
				itemInfos.mGoldPrice = Integer.parseInt(contents[10]);
				itemInfos.mSellprice = Integer.parseInt(contents[11]);
				itemInfos.iconName = contents[12];
				itemInfos.iconUrl = contents[13];

				// 是否可以叠加
				String OverlapField = contents[14];
				// Any value other than Y or N, in either case, leaves canOverlap at its default of
				// false.
				if (OverlapField.equalsIgnoreCase("N")) {
					itemInfos.canOverlap = false;
				} else if (OverlapField.equalsIgnoreCase("Y")) {
					itemInfos.canOverlap = true;
				}

				// 道具品质等级
				itemInfos.mQualityLevel = Integer.parseInt(contents[15]);

			}

			mItems.put(key, itemInfos);
			// The list receives every record in row order, which is the order getItemInfosByIndex
			// uses.
			mItemInfosList.add(itemInfos);
		}
	}

	@Override
	protected void readLine(int i, String[] contents) {

	}

	@Override
	protected void clear() {
		mItems.clear();
		mItemInfosList.clear();
	}
}
