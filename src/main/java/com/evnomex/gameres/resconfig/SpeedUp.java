/*
 * Reads speed-up item rows into an IntMap keyed by item id and into a list in file order, so items
 * can be found either by id or by position.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class SpeedUp extends CsvAble {

	public static class SpeedUpInfos {
		public int mId = 0;							//道具ID
		public String mName = null;					//加速道具名
		public int mPrice = 0;						//加速道具售价
		public float mEffectTime = 0;				//效果时间
		public String mDesc = null;					//说明
	}
	
	public IntMap<SpeedUpInfos> mSpeedUpInfos = new IntMap<SpeedUpInfos>();
	
	public ArrayList<SpeedUpInfos> mSpeedUpInfosList = new ArrayList<SpeedUpInfos>();
	
	/**
	 * Counts map entries, so rows with repeated ids make this smaller than the list.
	 */
	public int size() {
		return mSpeedUpInfos.size;
	}
	
	public SpeedUpInfos getSpeedUpInfosById(int Id){
		return mSpeedUpInfos.get(Id);
	}

	/**
	 * Index 0 is the first row after row 0; ArrayList.get throws for positions outside the list.
	 */
	public SpeedUpInfos getSpeedUpInfosByIndex(int index){
		return mSpeedUpInfosList.get(index);
	}

	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		if (rowCounter > 0) {
			SpeedUpInfos speedUpInfos = new SpeedUpInfos();
			
			// A row with fewer than five cells is still stored, with id 0 and null strings, so it
			// lands on key 0.
			if (rowValues.length > 4) {
				speedUpInfos.mId = Integer.parseInt(rowValues[0].trim());
				speedUpInfos.mName = rowValues[1].trim();
				speedUpInfos.mPrice = Integer.parseInt(rowValues[2].trim());
				// Effect time is the only float column.
				speedUpInfos.mEffectTime = Float.parseFloat(rowValues[3].trim());
				speedUpInfos.mDesc = rowValues[4].trim();
			}
			mSpeedUpInfos.put(speedUpInfos.mId, speedUpInfos);
			mSpeedUpInfosList.add(speedUpInfos);
		}
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
	}

	@Override
	protected void clear() {
		mSpeedUpInfos.clear();
		mSpeedUpInfosList.clear();
	}

}
