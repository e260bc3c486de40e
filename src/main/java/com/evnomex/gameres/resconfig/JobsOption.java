/*
 * Parses peerage option rows into jobOption records keyed by id, expanding each row's prop list
 * text into GmProps objects. resolvePropsList splits that text on semicolons and hands each piece
 * to resolveSingleProps. That method splits the piece on full-width commas, then looks up the
 * item's icon and overlap flag in the ConfigRes item attribute table, so every referenced id must
 * exist there.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.Player;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class JobsOption extends CsvAble {
	/**
	 * Fetched once when this object is built, and used by resolveSingleProps.
	 */
	private ConfigRes gameConfigRes =ConfigRes.instance();
	/**
	 * This is a non-static inner class, so each record is tied to the JobsOption instance that
	 * created it.
	 */
	public class jobOption {
		//封爵状态Id
		public int  mId=0;
		//类别Id
		public int  mType=0;
		//官位名字
		public String mName=null;
		//描述
		public String  mDesc=null;
		//封爵目的
		public String mAim=null;
		//封爵等级
		public int mLevel=0;
		//开启条件
		public String mOpenCondition=null;
		//结束条件
		public String mFinishCondition=null;
		//消耗资源
		public ConsumeRes mRes=new ConsumeRes();
		//消耗威望
		public int mReputation=0; 
		//消耗的道具
		public ArrayList<Player.GmProps> propsList=null;
		//属性加成点数
		public int mAttrSpots=0;
		//领地加成点数
		public int mSkillSpots=0;
		//官爵编号   
		public int mSerNumber=0;
	}
	
	public IntMap<jobOption> mJobOptions = new IntMap<jobOption>();

	/** 获取指定id的封爵数据 */
	public jobOption getJobOption(int id) {
		return mJobOptions.get(id);
	}

	
	public Player.GmProps resolveSingleProps(String propString) {
		Player.GmProps props = new Player.GmProps();
		String subString = propString;
		// The loop walks the comma-separated fields, with i counting them: field 0 is the name, 1
		// the config id and 2 the amount, and any further fields are skipped. For example, the
		// fields A, 101 and 3 give mName A, mConfigId 101 and mAmount 3.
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

			// Once no comma remains, the last field has been consumed and subString becomes null,
			// which ends the loop.
			if (index != -1) {
				subString = subString.substring(index + 1);
			} else {
				if (index == -1) {
					subString = null;
				}
			}

		}
		// The config id parsed above selects the item record whose icon name, icon URL and overlap
		// flag are copied onto the prop.
		int propsId=props.mConfigId;
		// 获取图标ICON名字
		ItemsAttribute.ItemInfos propsInfo = gameConfigRes.getItemsAttribute(false).getItemInfosById(propsId);
	
		props.mIconName = BitmapResManager.extractNameFromFilePath(propsInfo.iconName);
		props.mIconUrl = propsInfo.iconUrl;
		props.canOverlap = propsInfo.canOverlap;
		return props;
	}

	public ArrayList<Player.GmProps> resolvePropsList(String propListString) {
		ArrayList<Player.GmProps> propsList = new ArrayList<Player.GmProps>();
		String subString = propListString;
		// Each piece must end with a semicolon. The loop cuts up to the next ';' and stops only
		// when the remaining text is empty, so text holding two props, each followed by a
		// semicolon, yields two GmProps.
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
		if (i > 0) {
			jobOption option = new jobOption();
          
			// A row with fewer than three columns is stored as an all-default record under id 0.
			if (contents.length > 2) {
				option.mId = Integer.parseInt(contents[0]);

				option.mType = Integer.parseInt(contents[1]);

				option.mName = contents[2];
				
				option.mDesc = contents[3];
				
				option.mAim = contents[4];
				
				option.mLevel = Integer.parseInt(contents[5]);
				
				option.mOpenCondition = contents[6];

				option.mFinishCondition = contents[7];
				
				// Columns 8 to 14 fill the consumed resources in this order: wood, stone, iron,
				// grain, copper, gold, population.
				option.mRes.mWood = Integer.parseInt(contents[8]);
				option.mRes.mStone = Integer.parseInt(contents[9]);
				option.mRes.mIron = Integer.parseInt(contents[10]);
				option.mRes.mGrain = Integer.parseInt(contents[11]);
				option.mRes.mCopper = Integer.parseInt(contents[12]);
				option.mRes.mGold = Integer.parseInt(contents[13]);
				option.mRes.mPopulation = Integer.parseInt(contents[14]);
				
				option.mReputation = Integer.parseInt(contents[15]);
				
				// 读取道具信息
				String propListString = contents[16];
				if (propListString != null) {
					option.propsList = resolvePropsList(propListString);
				}
				
				option.mAttrSpots=Integer.parseInt(contents[17]);
				
				option.mSkillSpots=Integer.parseInt(contents[18]);
				
				option.mSerNumber=Integer.parseInt(contents[19]);
				
				
			}
			mJobOptions.put(option.mId, option);
		}
		
	}

	protected void readLine(int i, String[] contents) {

	}

	protected void clear() {
		mJobOptions.clear();
	}
}
