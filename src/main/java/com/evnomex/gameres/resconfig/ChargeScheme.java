/*
 * Loads top-up schemes into both a map keyed by id and a list kept in read order. Each data row
 * gives an id, name, price, gold count and icon path.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

/**
 * 充值方案表
 * 
 *
 */
public class ChargeScheme extends CsvAble {
	public IntMap<schemeItem> mChargeSchemes;
	public ArrayList<schemeItem> mChargeSchemeList;;
	
	public int size(){
		return mChargeSchemes.size;
	}
	
	public schemeItem getChargeSchemeById(int mId){
		return mChargeSchemes.get(mId);
	}
	
	public schemeItem getChargeSchemeByIndex(int index){
		return mChargeSchemeList.get(index);
	}
	
	public ArrayList<schemeItem> getChargeSchemeList(){
		if(mChargeSchemeList!=null){
			return mChargeSchemeList;
		}else{
			return null;
		}
	}
	
	public ChargeScheme() {
		mChargeSchemes=new IntMap<ChargeScheme.schemeItem>();
		mChargeSchemeList=new ArrayList<ChargeScheme.schemeItem>();
	}

	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		if(row<=0)return;
		schemeItem scmi=new schemeItem();
		// There is no length check, so a row with fewer than five cells throws
		// ArrayIndexOutOfBoundsException.
		scmi.mId=Integer.parseInt(content[0].trim());
		scmi.mName=content[1].trim();
		// Price is parsed as a float, so a decimal price such as 6.5 is accepted, unlike the
		// integer fields.
		scmi.mPrice=Float.parseFloat(content[2].trim());
		scmi.mGoldcnt=Integer.parseInt(content[3].trim());
		scmi.mIconUrl=content[4].trim();
		this.mChargeSchemes.put(scmi.mId, scmi);
		// A repeated id replaces the map entry but adds a second list entry, so size() can be
		// smaller than the list length.
		this.mChargeSchemeList.add(scmi);
	}
	
	
	public static class schemeItem{
		public int mId=0;    //充值方案ID
		public String mName=null; // 名字
		public float mPrice=0.0f; // 价钱
		public int mGoldcnt=0; // 元宝数目
		public String mIconUrl=null; // 图标路径
	}

	@Override
	protected void readLine(int row, String[] content) {

	}

	@Override
	protected void clear() {
		mChargeSchemes.clear();
		mChargeSchemeList.clear();
	}
	
	

}
