/*
 * Holds one ScenarioDescInfo per row for each chapter and section, with its copper cost, free
 * supplies, NPC stats, towers, traps, NPC formation and produce texts. readLine fills
 * mScenarioDescInfoList in row order and skips row 0, and clear empties the list. Every lookup
 * scans that list linearly. You can look up by chapter and section, look up by chapter alone, or
 * copy a chapter's rows into a caller's list, which getScenarioDescInfoByIndex then indexes.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.model.Player;

import java.util.ArrayList;

public class ScenarioDesc extends CsvAble {

	/**
	 * One row's values; readLine overwrites every default, so the zero and empty-string starting
	 * values only show on records built elsewhere.
	 */
	public static class ScenarioDescInfo {
		public int mChapterId = 0;						//章ID
		public String mChapterName = "";			//章名
		public String mOpenPeerName = "";			//开启章所属的爵位
		public int mOpenPeerId = 0;						//开启章所属的爵位
		public int mSectionId = 0;						//节ID
		public String mSectionName = "";			//节名
		public int mConsumeCopper = 0;				//消耗的铜钱
		public int mFreeFood = 0;							//自由补给的粮草
		public int mNPCAttack = 0;						//NPC攻击力
		public int mNPCSpeed = 0;							//NPC速度
		public int mNPCDefence = 0;						//NPC防御
		public int mNPCLuck = 0;							//NPC运气
		public int mFootmanNum = 0;						//自由补给的步兵个数
		public int mCaralryNum = 0;						//自由补给的骑兵个数
		public int mArrowmanNum = 0;					//自由补给的弓兵个数
		public int mTankNum = 0;							//自由补给的坦克个数
		public int mTowerNum = 0;					    //怪物左右侧弓箭塔个数
		public int mTowerLevel = 0;             //怪物弓箭塔等级
		public int mTrapNum = 0; 						//陷阱个数
		public int mTrapLevel = 0;						//陷阱等级	
		/**
		 * Created with each record; readLine sets its mType and mLevel from columns 20 and 21.
		 */
		public Player.GmBattlearray mNPCBattlearray = new Player.GmBattlearray();// NPC阵形
		public int mNPCAttackLevel=0;					//参战NPC攻击属性等级
		public int mNPCDefenceLevel=0;				//参战NPC防御属性等级
		public int mNPCMarchLevel=0;					//参战NPC疾进属性等级
		public int mNPCShotLevel=0;           //参战NPC兵器精通属性等级
		public String mFirstProduceDesc = "";			//首产物品的描述
		public String mNotFirstProduceDesc = "";	//非首产物品的描述
	}
	
	/**
	 * Kept in file order, which decides which entry the lookups below return first.
	 */
	public ArrayList<ScenarioDescInfo> mScenarioDescInfoList = new ArrayList<ScenarioDescInfo>();
  
	/**
	 * Returns the first entry whose ids both match, or null if none does; for (2, 3) it skips
	 * every row until chapter 2 section 3.
	 */
	public ScenarioDescInfo getScenarioDescInfo(int chapterId, int sectionId) {
		ScenarioDescInfo scenarioDescInfo = null;
		for (ScenarioDescInfo nextScenarioDescInfo : mScenarioDescInfoList) {
			if (nextScenarioDescInfo.mChapterId == chapterId
					&& nextScenarioDescInfo.mSectionId == sectionId) {
				scenarioDescInfo = nextScenarioDescInfo;
				break;
			}
		}
		return scenarioDescInfo;
	}

	/**
	 * Returns the first row of the chapter in file order, or null if the chapter has no rows.
	 */
	public ScenarioDescInfo getScenarioDescInfo(int chapterId) {
		ScenarioDescInfo scenarioDescInfo = null;
		for (ScenarioDescInfo nextScenarioDescInfo : mScenarioDescInfoList) {
			if (nextScenarioDescInfo.mChapterId == chapterId) {
				scenarioDescInfo = nextScenarioDescInfo;
				break;
			}
		}
		return scenarioDescInfo;
	}
	
	/**
	 * Fills the caller's list instead of returning a new one. The list is cleared first, so its
	 * earlier contents are lost, and then it receives this chapter's rows in file order. The
	 * entries are the same objects held in mScenarioDescInfoList.
	 */
	public void getOneChapterInfo(int chapterId, ArrayList<ScenarioDescInfo> scenarioDescInfolist) {
		scenarioDescInfolist.clear();
		for (ScenarioDescInfo nextScenarioDescInfo : mScenarioDescInfoList) {
			if (nextScenarioDescInfo.mChapterId == chapterId) {
				scenarioDescInfolist.add(nextScenarioDescInfo);
			}
		}
	}

	/**
	 * Checks only the upper bound: an index at or past the size, such as 3 on a 3-element list,
	 * gives null, while a negative index reaches ArrayList.get, which throws.
	 */
	public ScenarioDescInfo getScenarioDescInfoByIndex(int index, ArrayList<ScenarioDescInfo> scenarioDescList) {
		ScenarioDescInfo scenarioDescInfo = null;
		if (scenarioDescList.size() > index) {
			scenarioDescInfo = scenarioDescList.get(index);
		}
		return scenarioDescInfo;
	}
	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		if (rowCounter > 0) {
			ScenarioDescInfo nextScenarioDescInfo = new ScenarioDescInfo();
		
			// Each numeric cell is trimmed and then passed to Integer.parseInt, so a blank or
			// non-integer cell throws NumberFormatException before the row is added.
			nextScenarioDescInfo.mChapterId = Integer.parseInt(rowValues[0].trim());
			nextScenarioDescInfo.mChapterName = rowValues[1].trim();
			nextScenarioDescInfo.mOpenPeerName = rowValues[2].trim();
			nextScenarioDescInfo.mOpenPeerId = Integer.parseInt(rowValues[3].trim());
			nextScenarioDescInfo.mSectionId = Integer.parseInt(rowValues[4].trim());
			nextScenarioDescInfo.mSectionName = rowValues[5].trim();
			nextScenarioDescInfo.mConsumeCopper = Integer.parseInt(rowValues[6].trim());
			nextScenarioDescInfo.mFreeFood = Integer.parseInt(rowValues[7].trim());
			nextScenarioDescInfo.mNPCAttack = Integer.parseInt(rowValues[8].trim());
			nextScenarioDescInfo.mNPCSpeed = Integer.parseInt(rowValues[9].trim());
			nextScenarioDescInfo.mNPCDefence = Integer.parseInt(rowValues[10].trim());
			nextScenarioDescInfo.mNPCLuck = Integer.parseInt(rowValues[11].trim());
			nextScenarioDescInfo.mFootmanNum = Integer.parseInt(rowValues[12].trim());
			nextScenarioDescInfo.mCaralryNum = Integer.parseInt(rowValues[13].trim());
			nextScenarioDescInfo.mArrowmanNum = Integer.parseInt(rowValues[14].trim());
			nextScenarioDescInfo.mTankNum = Integer.parseInt(rowValues[15].trim());
			nextScenarioDescInfo.mTowerNum = Integer.parseInt(rowValues[16].trim());			
			nextScenarioDescInfo.mTowerLevel = Integer.parseInt(rowValues[17].trim());
			nextScenarioDescInfo.mTrapNum = Integer.parseInt(rowValues[18].trim());
			nextScenarioDescInfo.mTrapLevel = Integer.parseInt(rowValues[19].trim());
			nextScenarioDescInfo.mNPCBattlearray.mType = Integer.parseInt(rowValues[20].trim());
			nextScenarioDescInfo.mNPCBattlearray.mLevel = Integer.parseInt(rowValues[21].trim());
			nextScenarioDescInfo.mNPCAttackLevel = Integer.parseInt(rowValues[22].trim());
			nextScenarioDescInfo.mNPCDefenceLevel = Integer.parseInt(rowValues[23].trim());
			nextScenarioDescInfo.mNPCMarchLevel = Integer.parseInt(rowValues[24].trim());
			nextScenarioDescInfo.mNPCShotLevel = Integer.parseInt(rowValues[25].trim());
			// Columns 26 to 29 are not read; the produce texts come from columns 30 and 31, so
			// each row needs at least 32 cells.
			nextScenarioDescInfo.mFirstProduceDesc = rowValues[30].trim();
			nextScenarioDescInfo.mNotFirstProduceDesc = rowValues[31].trim();
			mScenarioDescInfoList.add(nextScenarioDescInfo);
		}
	}
	
	/**
	 * This class parses rows only in the keyed overload above; this one ignores its input.
	 */
	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
	}

	@Override
	protected void clear() {
		mScenarioDescInfoList.clear();
	}
}
