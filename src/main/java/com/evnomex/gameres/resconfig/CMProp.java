/*
 * Loads prop items and keeps each one twice: in mCMProp, keyed by id for lookup, and in
 * mCMPropList, in read order for index access. The cells are id, code, name, price, description
 * and icon path.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

//购买民心表
public class CMProp extends CsvAble {
	
	
	public IntMap<schemeItem> mCMProp;
	//按读入顺序的列表
	public ArrayList<schemeItem> mCMPropList;
	
	public int size(){
		// Counts distinct ids. With duplicate ids this is smaller than the list length, so iterate
		// getCMPropList() rather than calling getCMPropByIndex over 0 to size()-1.
		return mCMProp.size;
	}
	
	
	public schemeItem getCMPropById(int mId){
		return mCMProp.get(mId);
	}
	public schemeItem getCMPropByIndex(int index){
		return mCMPropList.get(index);
	}
	public ArrayList<schemeItem> getCMPropList(){
		if(mCMPropList!=null){
			return mCMPropList;
		}else{
			return null;
		}
	}
	
	public CMProp() {
		mCMProp=new IntMap<schemeItem>();
		mCMPropList=new ArrayList<CMProp.schemeItem>();
	}
	
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		if(row<=0)return;
		schemeItem scmi=new schemeItem();
		// There is no length check. A row with fewer than six cells throws
		// ArrayIndexOutOfBoundsException, and a non-numeric id or price throws
		// NumberFormatException.
		scmi.mId=Integer.parseInt(content[0].trim());
		scmi.mCode=content[1].trim();
		scmi.mName=content[2].trim();
		scmi.mPrice=Integer.parseInt(content[3].trim());
		scmi.mDesc=content[4].trim();
		scmi.mIconUrl=content[5].trim();
		// A repeated id replaces the map entry, but both items stay in the list.
		this.mCMProp.put(scmi.mId, scmi);
		this.mCMPropList.add(scmi);
	}
	
	public static class schemeItem{
		public int mId=0;    //ID
		public String mCode=null; // 编码
		public String mName=null; // 名字
		public int mPrice=0; // 价钱
		public String mDesc=null; // 描述
		public String mIconUrl=null; // 图标路径
	}

	@Override
	protected void readLine(int row, String[] content) {
	}


	@Override
	protected void clear() {

		mCMProp.clear();
		mCMPropList.clear();
		
	}
}
