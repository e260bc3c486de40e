/*
 * Parses rows keyed by peerage level into LevelRepEffect records and expands column 9 into granted
 * props. The prop text is parsed the same way as in JobsOption, splitting on semicolons and
 * full-width commas, and each prop's icon data is looked up in the ConfigRes item attribute table.
 * Both readLine overloads lead to the same parsing, so rows load whichever overload is called.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.Player;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class LevelVsReputation extends CsvAble {

	public class LevelRepEffect {
		//封爵等级Id
		public int mLevel=0;
		//威望
		public int mPrestige=0;
		//官位名字
		public String mBanneret=null;
		//爵位Id
		public int mPeerageId=0;
		//建筑物等级
		public String mRequireItems=null;
		//建筑类型
		public String mRequireItemIds=null;
		//属性加成点数
		public int mAttrSpots=0;
		//领地加成点数
		public int mSkillSpots=0;
		//封爵消耗资源
		public ConsumeRes mConRes=new ConsumeRes();
		//加爵赠送的道具
		public ArrayList<Player.GmProps> mPropsList=null;
	}

	public IntMap<LevelRepEffect> mEffects = new IntMap<LevelRepEffect>();
    
	/**  获取配置表中数据的数量 */
	public int getLevelEffectsSize() {
		return mEffects.size;
	}

	/** 获取指定等级id的数据 */
	public LevelRepEffect getEffects(int level) {
		return mEffects.get(level);
	}

	public Player.GmProps resolveSingleProps(String propString) {
		Player.GmProps props = new Player.GmProps();
		String subString = propString;
		// Field 0 of a prop is its name, field 1 its config id and field 2 its amount; any extra
		// fields are ignored.
		for (int i = 0; subString != null; i++) {

			// 字段以全角逗号分隔
			int index = subString.indexOf('，');

			String validString = null;
			if (index != -1) {
				validString = subString.substring(0, index);
			} else {
				if (index == -1) {
					validString = subString.substring(0);
				}
			}

			switch (i) {
			case 0:
				props.mName = validString;
				break;
			case 1:
				props.mConfigId = Integer.parseInt(validString);
				break;
			case 2:
				props.mAmount = Integer.parseInt(validString);
				break;
			}

			if (index != -1) {
				subString = subString.substring(index + 1);
			} else {
				if (index == -1) {
					subString = null;
				}
			}

		}
		// ConfigRes.instance() is called for each prop, so the current item attribute table is
		// used. The id must exist there, because its iconName is read straight away.
		int propsId=props.mConfigId;
		// 获取图标ICON名字
		ItemsAttribute.ItemInfos propsInfo = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(propsId);
	
		props.mIconName = BitmapResManager.extractNameFromFilePath(propsInfo.iconName);
		props.mIconUrl = propsInfo.iconUrl;
		props.canOverlap = propsInfo.canOverlap;
		return props;
	}

	public ArrayList<Player.GmProps> resolvePropsList(String propListString) {
		ArrayList<Player.GmProps> propsList = new ArrayList<Player.GmProps>();
		String subString = propListString;
		// The text is consumed one semicolon-terminated piece at a time until nothing is left, so
		// every piece, including the last, needs its own trailing semicolon. Empty text gives an
		// empty list.
		for (int i = 0; !subString.equals(""); i++) {

			int index = subString.indexOf(';');

			String validString = subString.substring(0, index);
			Player.GmProps props = resolveSingleProps(validString);
			propsList.add(props);
			subString = subString.substring(index + 1);
		}
		return propsList;
	}

	protected void readLine(int i, String[] contents, KeyIndex index) {
        // Delegates so that both overloads parse rows the same way.
        readLine(i,contents);
	}

	protected void readLine(int i, String[] contents) {
		if (i > 0) {
			LevelRepEffect effectsData = new LevelRepEffect();
			// The level in column 0 is both the map key and mLevel.
			int key=Integer.parseInt(contents[0]);
			effectsData.mLevel = Integer.parseInt(contents[0]);
			effectsData.mPrestige = Integer.parseInt(contents[1]);
			
			effectsData.mBanneret=contents[2];
			
			effectsData.mPeerageId = Integer.parseInt(contents[3]);
			effectsData.mRequireItems = contents[4];
			effectsData.mRequireItemIds = contents[5];
			effectsData.mAttrSpots = Integer.parseInt(contents[6]);
			effectsData.mSkillSpots = Integer.parseInt(contents[7]);
			
			// Gold is the only consumed resource filled here; the other ConsumeRes fields keep
			// their defaults.
			effectsData.mConRes.mGold = Integer.parseInt(contents[8]);
			String propListString=contents[9];
			if(propListString!=null)
			{
				effectsData.mPropsList=resolvePropsList(propListString);
			}
			
			mEffects.put(key, effectsData);
		}
	}

	protected void clear() {
		mEffects.clear();
	}
}
