/*
 * Loads equipment crafting recipes, one per row. Each recipe names the new equipment id and the
 * ids and counts of the inputs it needs. Recipes are kept in file order in a list and looked up by
 * mTuZhiId.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;

public class MakeEquipment extends CsvAble {
	public static class MakeEquipmentInfo {
		public int mNewEquipmentId = 0;// 新装备id
		public int mTuZhiId = 0;// 图纸id
		public int mTuZhiNum = 0;// 图纸数量
		public int mOldEquipmentId = 0;// 旧装备id
		public int mOldEquipmentNum = 0;// 旧装备数量
		public int mJieJingId = 0;//结晶id
		public int mJieJingNum = 0;//结晶数量
		public int mKuangShiId = 0;// 矿石id
		public int mKuangShiNum = 0;// 矿石数量
	}

	public ArrayList<MakeEquipmentInfo> mMakeEquipmentInfoList = new ArrayList<MakeEquipmentInfo>();

	/**
	 * 根据图纸id获取图纸生产信息
	 * 
	 * @param tuZhiId
	 *            图纸ID
	 * @return MakeEquipmentInfo 图纸生产信息
	 */
	public MakeEquipmentInfo getMakeEquipmentInfo(int tuZhiId) {
		MakeEquipmentInfo info = null;
		// This is a linear scan in file order. When two recipes share an mTuZhiId the first one
		// wins, and an unknown id returns null.
		for (MakeEquipmentInfo temp : mMakeEquipmentInfoList) {
			if (temp.mTuZhiId == tuZhiId) {
				info = temp;
				break;
			}
		}
		return info;
	}

	@Override
	protected void readLine(int i, String[] contents, KeyIndex index) {
		if (i > 0) {
			MakeEquipmentInfo info = new MakeEquipmentInfo();
			// All nine columns are parsed without a length check, in the order the fields are
			// declared.
			info.mNewEquipmentId = Integer.parseInt(contents[0]);
			info.mTuZhiId = Integer.parseInt(contents[1]);
			info.mTuZhiNum = Integer.parseInt(contents[2]);
			info.mOldEquipmentId = Integer.parseInt(contents[3]);
			info.mOldEquipmentNum = Integer.parseInt(contents[4]);
			info.mJieJingId = Integer.parseInt(contents[5]);
			info.mJieJingNum = Integer.parseInt(contents[6]);
			info.mKuangShiId = Integer.parseInt(contents[7]);
			info.mKuangShiNum = Integer.parseInt(contents[8]);
			mMakeEquipmentInfoList.add(info);
		}
	}

	@Override
	protected void readLine(int i, String[] contents) {

	}

	@Override
	protected void clear() {
		mMakeEquipmentInfoList.clear();
	}
}
