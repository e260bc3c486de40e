/*
 * Builds a table of peer ranks keyed by id, each with prestige, a props list, sub-city, wild and
 * mountain counts, a description and a task id. readLine passes column 3 to resolvePropsList,
 * which cuts it at each ';' and sends every piece to resolveSingleProps. That method parses name,
 * config id and amount separated by full-width commas. It then copies icon, overlap and type from
 * the item's entry in ConfigRes's ItemsAttribute, so those items must be loaded before this table.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.model.Player;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class TitleOfNobility extends CsvAble {

	public class PeerInfo {
		public int mID = 0;
		public String mPeerName = "";
		public int mPrestige = 0;
		public ArrayList<Player.GmProps> mPropsList = null;
		public int mSubCityCnt = 0;
		public int mWildCnt = 0;
		public int mMountainCnt = 0;		
		public String mDesc = "";
		public int mTaskID = 0;
		
	}
	public IntMap<PeerInfo> mPeerInfos = new IntMap<PeerInfo>();

	public int getPeerInfosSize() {
		return mPeerInfos.size;
	}

	public PeerInfo getPeerInfo(int id) {
		return mPeerInfos.get(id);
	}

	/**
	 * Pieces are read by position as name, config id and amount, and any further pieces are
	 * ignored. For example, "Sword，12，3" gives name Sword, id 12 and amount 3.
	 */
	public Player.GmProps resolveSingleProps(String propString) {

		Player.GmProps props = new Player.GmProps();// item,id,amount  几个字段 
		String subString = propString;
		int i = 0;
		while (subString != null) {
			String validString = null;
			int index = subString.indexOf('\uFF0C');// 全角逗号分隔
			if (index != -1) {// 不是最后一项
				validString = subString.substring(0, index);
			} else if (index == -1) {// 最后一项
				validString = subString.substring(0);
			}
			//解析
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
				subString = subString.substring(index + 1);// 取得后面的
			} else if (index == -1) {
				subString = null;
			}
			i++;
		}
		int propsId = props.mConfigId;// 道具id

		ItemsAttribute.ItemInfos propsInfo = null;

		// The id must exist in the item configuration, because the fields below are read from the
		// entry it returns.
		propsInfo = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(propsId);// 道具配置信息

		props.mIconName = BitmapResManager.extractNameFromFilePath(propsInfo.iconName);
		props.mIconUrl = propsInfo.iconUrl;
		props.canOverlap = propsInfo.canOverlap;
		props.mType = propsInfo.mItemType;

		return props;
	}

	public ArrayList<Player.GmProps> resolvePropsList(String propListString) {

		ArrayList<Player.GmProps> propsList = new ArrayList<Player.GmProps>();

		String subString = propListString;

		int i = 0;

		// Every entry, the last included, must end with ';', since each pass cuts up to the next
		// ';' and the loop stops only on an empty remainder. For example, "A，1，2;B，3，1;" gives two
		// props.
		while (!subString.equals("")) {

			String validString = null;

			int index = subString.indexOf(';');

			validString = subString.substring(0, index);

			Player.GmProps propsInfo = resolveSingleProps(validString);

			propsList.add(propsInfo);

			subString = subString.substring(index + 1);

			i++;
		}
		return propsList;
	}
	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		readLine(rowCounter, rowValues);
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
		if (rowCounter > 0) {
			PeerInfo peerInfo = new PeerInfo();

			// The id comes from column 0 and is also the map key, so a repeated id replaces the
			// earlier rank.
			int iLevel = Integer.parseInt(rowValues[0]);			
			peerInfo.mID = iLevel;
			
			peerInfo.mPeerName = rowValues[1];
			peerInfo.mPrestige = Integer.parseInt(rowValues[2]);
			
			String propListString = rowValues[3];			
			if (propListString != null) {
				peerInfo.mPropsList = resolvePropsList(propListString);
			}
			peerInfo.mSubCityCnt = Integer.parseInt(rowValues[4]);
			peerInfo.mWildCnt = Integer.parseInt(rowValues[5]);
			peerInfo.mMountainCnt = Integer.parseInt(rowValues[6]);
			peerInfo.mDesc = rowValues[7];
			peerInfo.mTaskID = Integer.parseInt(rowValues[8]);
			mPeerInfos.put(iLevel, peerInfo);
		}
	}

	@Override
	protected void clear() {
		mPeerInfos.clear();
	}

}
