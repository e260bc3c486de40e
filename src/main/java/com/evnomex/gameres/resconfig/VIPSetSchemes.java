/*
 * Reads VIP schemes into an IntMap keyed by id and into a list in file order, each with name, gold
 * cost, duration and remark.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

/**
 * Descripion    VIP相关配置
 */
public class VIPSetSchemes extends CsvAble {

	public class VIPScheme{
		
		public int mId = 0; //序号Id
		public String mScName = null; //方案名称
		public int mScGold = 0; //方案费用
		public int mScTime = 0; //方案时长
		public String mScDesc = null; //方案备注
		
	}
	
	public IntMap<VIPScheme> mSchemesMap = new IntMap<VIPScheme>();//key is ID
	public ArrayList<VIPScheme> mSchemesList = new ArrayList<VIPScheme>(); //set scheme - list
	
	public VIPScheme getScheme(int SchemeId){
		return mSchemesMap.get(SchemeId);
	}	
	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		readLine(rowCounter, rowValues);
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
		if (rowCounter > 0) {
			VIPScheme scheme = new VIPScheme();

			if (rowValues.length > 0) {
				scheme.mId = Integer.parseInt(rowValues[0]);
				scheme.mScName = rowValues[1];
				scheme.mScGold = Integer.parseInt(rowValues[2]);
				// Column 3 is in days and is stored in seconds, so 30 days becomes 30*60*60*24 =
				// 2592000. With int arithmetic, values above 24855 days overflow.
				scheme.mScTime = Integer.parseInt(rowValues[3])*60*60*24;
				scheme.mScDesc = rowValues[4];
			}
			// A repeated id replaces the map entry, but both rows stay in the list.
			mSchemesMap.put(scheme.mId, scheme);
			mSchemesList.add(scheme);
		}
	}

	@Override
	protected void clear() {
		mSchemesMap.clear();
		mSchemesList.clear();
	}

}
