/*
 * Loads the schemes for cancelling war immunity, each with an id, a name and a gold cost, keyed by
 * id.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

//取消免战方案表
public class CancelFreeWarSchemes extends CsvAble {
	public IntMap<cancelScheme> mSchemesMap;
	
	public cancelScheme getScheme(int SchemeId){
		return mSchemesMap.get(SchemeId);
	}
	
	public CancelFreeWarSchemes() {
		mSchemesMap=new IntMap<CancelFreeWarSchemes.cancelScheme>();
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		readLine(row, content);
		
	}


	@Override
	protected void readLine(int row, String[] content) {
		if(row<=0)return;
		cancelScheme scmi=new cancelScheme();
		// A row with fewer than three cells becomes a default scheme stored under id 0.
		if(content.length>2){
			// Cells are parsed without trimming, so surrounding spaces in a numeric cell throw
			// NumberFormatException.
			scmi.mId=Integer.parseInt(content[0]);
			scmi.mName=content[1];
			scmi.mScGold=Integer.parseInt(content[2]);
		}
		this.mSchemesMap.put(scmi.mId, scmi);
		
	}
	
	public class cancelScheme{
		public int mId=0;    //ID
		public String mName=null; // 名字
		public int mScGold=0; // 消耗元宝
	}

	@Override
	protected void clear() {
		mSchemesMap.clear();
	}
}
