/*
 * Turns numeric type codes for buildings, formations, techs, soldiers, wild tiles and learning
 * levels into display text. Each method fetches the GameText table from
 * ConfigRes.instance().getGameText(false) on every call, even for a code that matches nothing. It
 * then picks one text key by code, so a code without a branch returns an empty string.
 */
package com.evnomex.model;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.GameText;

public class GameTypeName {
	/**
	 * 根据建筑的ID，给出名字
	 * @param buildingId
	 */
	public static String getBuildingName(int buildingId){
		// Stays empty for building codes with no branch, such as 8, 10 or 14. Example: 13 selects
		// the key barracks, and the table's text for it is returned.
		String name = ""; 
		GameText country = ConfigRes.instance().getGameText(false);
		if(13==buildingId){
			name = country.get("barracks"); //兵营
		}else if(7==buildingId){
			name = country.get("cellarage"); //密窖
		}else if(9==buildingId){
			name = country.get("college"); //书院
		}else if(6==buildingId){
			name = country.get("depot");            //粮仓兵仓
		}else if(4==buildingId){
			name = country.get("farmland");//农田
		}else if(1==buildingId){
			name = country.get("timbermill");//木材厂
		}else if(0==buildingId){
			name = country.get("mansion");//宫殿大厅
		}else if(16==buildingId){
			name = country.get("trap");//陷阱
		}else if(2==buildingId){
			name = country.get("quarry");//石材厂
		}else if(5==buildingId){
			name = country.get("residence");//住宅
		}else if(3==buildingId){
			name = country.get("smeltery");//炼铁坊
		}else if(15==buildingId){
			name = country.get("arrowtower");//箭楼
		}
		
		return name; 
	}
	
	/**
	 * 根据阵法，给出名字
	 * @param arrayType
	 */
	public static String getZhenfaName(int arrayType){
		// Codes 1 to 5 each have a key; 0 or any other value returns an empty string. Example: 2
		// selects the key bagua.
		String name = ""; 
		GameText country = ConfigRes.instance().getGameText(false);
		if(2==arrayType){
			name = country.get("bagua");  //八卦
		}else if(3==arrayType){
			name = country.get("changshe"); //长蛇
		}else if(1==arrayType){
			name = country.get("fengshi"); //锋矢
		}else if(4==arrayType){
			name = country.get("yulin");  //鱼鳞
		}else if(5==arrayType){
			name = country.get("zhuixing"); //锥形
		}
		
		return name; 
	}
	
	/**
	 * 根据科技类型，给出名字
	 * @param techsType
	 */
	public static String getTechsName(int techsType){
		// Every code from 0 to 10 maps to exactly one key; anything outside that range returns an
		// empty string.
		String name = ""; 
		GameText country = ConfigRes.instance().getGameText(false);
		if(8==techsType){
			name = country.get("cfangshu");  //草防术 
		}else if(7==techsType){
			name = country.get("fweishu");   //防御术
		}else if(0==techsType){
			name = country.get("fmushu");   //风舞术
		}else if(6==techsType){
			name = country.get("gjishu"); //攻击术
		}else if(10==techsType){
			name		= country.get("sjishu");     //刺击术
		}else if(2==techsType){
			name = country.get("wjueshu"); //武绝术
		}else if(5==techsType){
			name = country.get("xjunshu"); //行军术
		}else if(1==techsType){
			name = country.get("ylianshu"); //袁连术
		}else if(9==techsType){
			name = country.get("zbishu"); //重击术
		}else if(3==techsType){
			name = country.get("zzhishu"); //纵志术
		}else if(4==techsType){
			name = country.get("zchashu");  //诸茶术	
			
		}
		
		return name; 
	}
	
	/**
	 *根据士兵类型给出信息
	 * @param soldierType
	 */
	public static String getSoldierName(int soldierType){
		// Only codes 0 to 3 are named; other values return an empty string.
		String name = ""; 
		GameText country = ConfigRes.instance().getGameText(false);
		if(2==soldierType){
			name = country.get("archer"); //弓箭
		}else if(1==soldierType){
			name = country.get("cavalry"); //骑兵
		}else if(0==soldierType){
			name = country.get("footman"); //步兵
		}else if(3==soldierType){
			name = country.get("chariot"); //车兵
		}
		
		return name; 
	}

	/**
	 * 根据野地类型给出信息
	 * @param wildType
	 */
	public static String getWildName(int wildType){
		// Codes 2 to 8 have keys; 0, 1 and larger values return an empty string.
		String name = ""; 
		GameText country = ConfigRes.instance().getGameText(false);
		if(7==wildType){
			name = country.get("maincity"); //首都，地道城
		}else if(8==wildType){
			name = country.get("subcity"); //副都，城
		}else if(4==wildType){
			name = country.get("cropland"); //粮田
		}else if(2==wildType){
			name = country.get("forest"); //木林
		}else if(5==wildType){
			name = country.get("ironmine"); //铁矿
		}else if(6==wildType){
			name = country.get("mountainfort"); //山寨
		}else if(3==wildType){
			name = country.get("stonemine"); //石场
		}
		
		return name; 
	}

	/**
	 * 根据等级获得等级描述信息
	 * @param level
	 */
	public static String getArrayLevelDesc(int level){
		String name = ""; 
		GameText country = ConfigRes.instance().getGameText(false);
		// The switch has no default case, so a level outside 0 to 3 leaves name empty.
		switch(level){
		case 0:name = country.get("unlearn");break; //未学
		case 1:name = country.get("primary");break; //初级
		case 2:name = country.get("skillful");break; //熟练
		case 3:name = country.get("master");break; //精通
		}
		
		return name; 
	}
}
