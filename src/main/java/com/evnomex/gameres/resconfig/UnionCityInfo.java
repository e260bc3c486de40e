/*
 * Loads union city rows into an IntMap keyed by city id and into a list in file order. Each row
 * gives default troops, daily reputation, daily prop output, map position and touch size. The prop
 * cell is split into entries by full-width semicolons, and each entry is split into name, config
 * id and probability by full-width commas. Icon data for each prop comes from ItemsAttribute in
 * ConfigRes, which must already hold those items.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.model.Player;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class UnionCityInfo extends CsvAble {

	public class UcityInfo{
		public int mCityId = 0;        	//联盟城镇id
		public String mCityName = null;    	//联盟城镇名称
		public int mLevel = 0;          					//城镇等级
		public int mDefaultFootman = 0;      	//默认步兵
		public int mDefaultCavalry = 0;      	//默认骑兵
		public int mDefaultArcher = 0;        //默认弓兵
		public int mDefaultTank = 0;         //默认坦克
	
		public int mOutReputation = 0;             //占领后每天产出声望
		
		public ArrayList<Player.GmProps> mOutPropsList = null;//城镇建筑每天产出道具
		public int mOutPropsCnt;
		public int mPOSX = 0;//在地图上位置信息
		public int mPOSY = 0;
		public int mTouchWidth = 0;
		public int mTouchHeight = 0;
	}
	public  IntMap<UcityInfo> mUnionCityMap = new IntMap<UcityInfo>();//key is CityId

	public  ArrayList<UcityInfo> mUnionCityList = new ArrayList<UcityInfo>();
	
	public UcityInfo getUcityInfoById(int UcityId){
		return mUnionCityMap.get(UcityId);
	}
	/**
	 * Scans in file order with an exact name comparison and returns the first match or null.
	 */
	public UcityInfo getUcityInfoByName(String Ucityname){
		for(int i=0;i<mUnionCityList.size();i++){
			UcityInfo ucityInfo = mUnionCityList.get(i);
			if(ucityInfo.mCityName.equals(Ucityname)){
				return ucityInfo;
			}
		}
		return null;
	}
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		readLine(rowCounter, rowValues);
	}
	
	/**
	 * Reads pieces by position, but the third piece is a probability rather than an amount, and
	 * item type is not copied. For example, "Gem，20，50" gives id 20 and probability 50.
	 */
	public Player.GmProps resolveSingleProps( String propString){//配置字符串解析成可用数据		
		Player.GmProps props = new Player.GmProps();//item,id,probability  几个字段
		String subString = propString;
		String validString = null;
		int i=0;
		int index;
		while(subString!=null){
			index = subString.indexOf('\uFF0C');//全角逗号分隔
			if(index!=-1){//不是最后一项
				validString = subString.substring(0, index);				
			}else if(index==-1){//最后一项
				validString = subString.substring(0);				
			}
			switch(i){//解析
			case 0:
				props.mName = validString;
				break;
			case 1:
				props.mConfigId = Integer.parseInt(validString);
				break;
			case 2:
				props.mProbability = Integer.parseInt(validString);
				break;
			}
			if(index!=-1){
				subString = subString.substring(index+1);//取得后面的
			}else if(index==-1){
				subString = null;
			}
			i++;
		}

		int propsId = props.mConfigId;//城镇产出道具id
		
		ItemsAttribute.ItemInfos propsInfo = null;
		
		propsInfo =  ConfigRes.instance().getItemsAttribute(false).getItemInfosById(propsId);//道具配置信息
		
		props.mIconName = BitmapResManager.extractNameFromFilePath(propsInfo.iconName);
		props.mIconUrl = propsInfo.iconUrl;
		props.canOverlap = propsInfo.canOverlap;
		
		return props;
	}
	
	public ArrayList<Player.GmProps> resolvePropsList(String propListString){
		ArrayList<Player.GmProps> propsList = new ArrayList<Player.GmProps>(); 

		Player.GmProps propsInfo;
		String subString = propListString;
		String validString;
		int i=0;
		int index;
		// Every entry, the last included, must end with a full-width semicolon, because each pass
		// cuts up to the next one and the loop runs until the string is empty.
		while(!subString.equals("")){			
			validString = null;				
			index = subString.indexOf('\uFF1B');//全角分号分隔
			validString = subString.substring(0, index);

			propsInfo = resolveSingleProps(validString);			
			propsList.add(propsInfo);
			subString = subString.substring(index+1);
			i++;
		}
		return propsList;
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
		if (rowCounter > 0) {

			UcityInfo ucityInfo = new UcityInfo();
			
			// Each row needs at least twelve cells, since columns up to 11 are indexed directly.
			if (rowValues.length > 0) {
				ucityInfo.mCityId = Integer.parseInt(rowValues[0]);
				ucityInfo.mCityName = rowValues[1];
				ucityInfo.mLevel = Integer.parseInt(rowValues[2]);
				ucityInfo.mDefaultFootman = Integer.parseInt(rowValues[3]);
				ucityInfo.mDefaultCavalry = Integer.parseInt(rowValues[4]);
				ucityInfo.mDefaultArcher = Integer.parseInt(rowValues[5]);
				ucityInfo.mDefaultTank = Integer.parseInt(rowValues[6]);
			
				ucityInfo.mOutReputation= Integer.parseInt(rowValues[7]);
				String propListString = rowValues[8];
				if(propListString !=""){
					ucityInfo.mOutPropsList = resolvePropsList(propListString);
				}
				// A blank count cell leaves mOutPropsCnt at 0.
				String propCntString = rowValues[9];
				if(!"".equals(propCntString)){
					ucityInfo.mOutPropsCnt= Integer.parseInt(propCntString);
				}
				// Position and touch size are each two numbers joined by '*', which is escaped
				// because split takes a regex; "120*80" gives 120 and 80.
				String[] coord = rowValues[10].split("\\*");//位置信息
				ucityInfo.mPOSX = Integer.parseInt(coord[0]);
				ucityInfo.mPOSY = Integer.parseInt(coord[1]);
				
				String[] touchZone = rowValues[11].split("\\*");//触摸区域信息
				ucityInfo.mTouchWidth = Integer.parseInt(touchZone[0]);
				ucityInfo.mTouchHeight = Integer.parseInt(touchZone[1]);

			}
			// The same object goes into both the map and the list, so a change made through one is
			// seen through the other.
			mUnionCityMap.put(ucityInfo.mCityId, ucityInfo);
			mUnionCityList.add(ucityInfo);
		}
	}

	@Override
	protected void clear() {
		mUnionCityMap.clear();
		mUnionCityList.clear();
	}
}
