/*
 * Loads gift rows from CSV through the CsvAble readLine callbacks into two views of the same
 * GiftInfos objects: a map keyed by id for lookup and a list in file order for index access. Row 0
 * is skipped as a header. clear empties both views so that a reload starts fresh.
 */
package com.evnomex.newfunction;

import com.evnomex.gameres.resconfig.CsvAble;
import com.evnomex.gameres.resconfig.KeyIndex;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class GiftConfig extends CsvAble {
	
	public IntMap<GiftInfos> mGiftInfos = new IntMap<GiftInfos>();
	public ArrayList<GiftInfos> mGiftInfosList = new ArrayList<GiftInfos>();
	
	/**
	 * Counts distinct ids in the map, which can be fewer than the list's entries.
	 */
	public int size(){
		return mGiftInfos.size;
	}
	
	public GiftInfos getGiftInfosById(int mId){
		return mGiftInfos.get(mId);
	}
	
	public GiftInfos getGiftInfosByIndex(int index){
		return mGiftInfosList.get(index);
	}
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		GiftInfos mGiftInfos;
		// Rows with fewer than two columns are still stored with id 0 and time 0. A repeated id
		// replaces its map entry but adds another list entry.
		if(row>0){
			mGiftInfos = new GiftInfos();
			if(content.length > 1){
				// A non-numeric cell throws NumberFormatException before anything from this row is
				// stored.
				mGiftInfos.mId = Integer.parseInt(content[0].trim());
				mGiftInfos.mTime = Integer.parseInt(content[1].trim()); 			
			}
			this.mGiftInfos.put(mGiftInfos.mId, mGiftInfos);
			this.mGiftInfosList.add(mGiftInfos);
		}
		
	}
	@Override
	protected void readLine(int row, String[] content) {
		GiftInfos mGiftInfos;
		if(row>0){
			mGiftInfos = new GiftInfos();
			if(content.length > 1){
				mGiftInfos.mId = Integer.parseInt(content[0].trim());
				mGiftInfos.mTime = Integer.parseInt(content[1].trim()); 			
			}
			this.mGiftInfos.put(mGiftInfos.mId, mGiftInfos);
			this.mGiftInfosList.add(mGiftInfos);
		}
	}
	@Override
	protected void clear() {
		mGiftInfos.clear();
		mGiftInfosList.clear();
	}
	
	public static class GiftInfos {
		public int mId = 0;
		public int mTime = 0;
	}

}
