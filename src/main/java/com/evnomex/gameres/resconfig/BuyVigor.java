/*
 * Collects key/value string pairs for vigor purchases into a list kept in read order and accessed
 * by index.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;

//购买体力
public class BuyVigor extends CsvAble {
	
	public ArrayList<BuyVigorInfos> mBuyVigorInfosList;
	
	
	public int size(){
		return mBuyVigorInfosList.size();
	}
	
	
	public BuyVigorInfos getBuyVigorInfosByIndex(int index){
		// index must lie within 0 to size()-1, or the ArrayList throws.
		return mBuyVigorInfosList.get(index);
	}
	
	
	public BuyVigor() {
		mBuyVigorInfosList=new ArrayList<BuyVigor.BuyVigorInfos>();
	}
	
	
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex key) {
		// Only negative rows are skipped, so row 0 is stored as well and becomes index 0.
		if(row<0)return;
		BuyVigorInfos mi=new BuyVigorInfos();
		// A row with fewer than two cells adds an entry whose key and value are both null.
		if(content.length>1)
		{
			mi.mKey=content[0].trim();
			mi.mValue=content[1].trim();
		}
		
		this.mBuyVigorInfosList.add(mi);
	}

	public static class BuyVigorInfos{//购买体力项
		public String mKey=null;
		public String mValue=null;
	}

	@Override
	protected void readLine(int row, String[] content) {

		// These are the same steps as the KeyIndex overload, so either entry point builds the same
		// list.
		if(row<0)return;
		BuyVigorInfos mi=new BuyVigorInfos();
		if(content.length>1)
		{
			mi.mKey=content[0].trim();
			mi.mValue=content[1].trim();
		}
		
		this.mBuyVigorInfosList.add(mi);
		
	}


	@Override
	protected void clear() {

		mBuyVigorInfosList.clear();
	}
}
