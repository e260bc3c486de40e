/*
 * Loads purchasable popularity items keyed by their id, reading id, name, amount and price from
 * the first four cells.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

//购买民心
public class BuyMinXin extends CsvAble {
	
	public IntMap<MinXinInfos> mMinXinInfos;
	
	
	public int size(){
		// Counts distinct ids, not rows read.
		return mMinXinInfos.size;
	}
	
	
	public MinXinInfos getMinXinInfos(int id){
		return mMinXinInfos.get(id);
	}
	
	
	public BuyMinXin() {
		mMinXinInfos=new IntMap<MinXinInfos>();
	}
	
	
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		// Only this overload parses rows; row 0 is skipped as the header.
		if(row<=0)return;
		MinXinInfos mi=new MinXinInfos();
		// A row with fewer than four cells is stored as a default item under id 0.
		if(content.length>3)
		{
			mi.mId=Integer.parseInt(content[0].trim());
			mi.mName=content[1].trim();
			mi.mNum=Integer.parseInt(content[2].trim());
			mi.mPrice=Integer.parseInt(content[3].trim());
		}
		
		// A duplicate id replaces the earlier item.
		this.mMinXinInfos.put(mi.mId, mi);
	}

	public static class MinXinInfos{//购买民心项
		public int       mId=0;         // ID
		public String    mName=null;    // 名字
		public int       mNum=0;        // 数量
		public int       mPrice=0;      // 价格
	}

	@Override
	protected void readLine(int row, String[] content) {

		
	}


	@Override
	protected void clear() {

		mMinXinInfos.clear();
	}
}
