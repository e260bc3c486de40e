/*
 * Client-side game model types for the player, built mostly from ProtoPlayer protocol messages and
 * completed with lookups into the ConfigRes tables for item attributes, skill descriptions, battle
 * arrays, job options and equipment quality effects. GmLeader, GmKnapsack, GmJobsList and the
 * three friend lists each follow the same path: a set method clears the container and rebuilds it
 * from a message, and then add, remove and get methods edit single entries. Most containers pair
 * an ArrayList, which gives display order, with an id-keyed map for lookup, and their add and
 * remove methods update both together. GmJobsList reads the guide flag of the GmPlayer held by
 * GmCenter to choose how jobs are ordered, so that player must exist before jobs are loaded.
 */
package com.evnomex.model;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BattleArrayFunction;
import com.evnomex.gameres.resconfig.EquipQualityEffect;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.gameres.resconfig.LurkMarchLevel;
import com.evnomex.gameres.resconfig.OpenTreasureChestLevel;
import com.evnomex.gameres.resconfig.PersuasionLevel;
import com.evnomex.gameres.resconfig.Rejuvenation;
import com.evnomex.gameres.resconfig.SkeletonKeyLevel;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.IntMap;
import gameengine.utils.LongMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only nested static classes and has no members of its own; each nested class implements
 * java.io.Serializable and exposes public fields that callers read and write directly.
 */
public class Player {
	// GM前缀表示MODEL数据
	public static class GmPlayer implements java.io.Serializable {
		/**
		 * Fixed stream id for Java serialization; changing it makes previously serialized GmPlayer
		 * data unreadable, and the same applies to the serialVersionUID of each class below.
		 */
		public static final long serialVersionUID = 1920288086;

		/**
		 * The name strings default to a single space while mCityName and mSelfIntro default to
		 * empty, and mUnionName defaults to null, so code that reads the union name must handle
		 * null.
		 */
		public long mPlayerId = 0;
		public int mRoleId = 0;
		public long mCityId = 0;
		public long mLeaderId;
		public String mCityName = "";
		public String mRoleName = " ";
		public String mPlayerName = " ";
		public String mLeaderName = " ";
		public int mPeerageId;
		public int mCityCount = 0;
		public int mWildernessCount = 0;
		public int mMountainFortCount = 0;
		public String mUnionName = null;
		public int mUnionAuthority = 0;
		public int mUnionContrib = 0;
		public long mUnionId = 0;
		public String mSelfIntro = "";
		public boolean mIsVip = false;
		public boolean mIsFreeWar = false;
		
		/**
		 * GmJobsList.setJobsList reads this flag from GmCenter's player: while it is false, jobs
		 * are ordered by serial number; once it is true, they are ordered by status and then by
		 * serial number.
		 */
		public boolean mGuideFinish = false;
		public int mGuideStage = 0;

		//根据爵位ID得到爵位等级
		public static int CheckPlayerPeerageLevel(int peerageID)
		{
			// Maps a peerage id to a level in bands: ids 1–36 form groups of six for levels 1–6,
			// 37–38 give 7 and 39–40 give 8. Any id outside 1–40, including 0 or a negative id,
			// falls through to the default 1. Example: id 14 lies in 13–18, so the level is 3; id
			// 41 gives 1.
			int ret = 1;
			if ( peerageID>=1 && peerageID<=6)
				ret = 1;
			else if(peerageID>=7 && peerageID<=12)
				ret = 2;
			else if(peerageID>=13 && peerageID<=18)
				ret = 3;
			else if(peerageID>=19 && peerageID<=24)
				ret = 4;
			else if(peerageID>=25 && peerageID<=30)
				ret = 5;
			else if(peerageID>=31 && peerageID<=36)
				ret = 6;
			else if(peerageID>=37 && peerageID<=38)
				ret = 7;
			else if(peerageID>=39 && peerageID<=40)
				ret = 8;
			return ret;
		}
	};

	/**
	 * Holds vigor and chapter and section progress. Both setGmTranscriptInfo overloads copy the
	 * same four fields and leave mTime alone, so mTime changes only through setTime.
	 */
	public static class GmTranscriptInfo implements java.io.Serializable {
		public static final long serialVersionUID = -268435456;
		public int mVigor = 0;
		public int mCurChapter = 0;
		public int mCurSection = 0;
		public int mRemainPowerNum = 0;
		public long mTime = 0; //增加活力剩余时间

		/**
		 * Unlike setVigor and setRemainNum, this copy does not clamp, so a negative value in the
		 * message is stored as it is; the message's remain count goes to mRemainPowerNum.
		 */
		public void setGmTranscriptInfo(ProtoPlayer.ScenarioInfoAns info) {
			mVigor = info.getVigor();
			mCurChapter = info.getCurChapter();
			mCurSection = info.getCurSection();
			mRemainPowerNum = info.getRemainNum();
		}
		public void setGmTranscriptInfo(GmTranscriptInfo info) {
			mVigor = info.mVigor;
			mCurChapter = info.mCurChapter;
			mCurSection = info.mCurSection;
			mRemainPowerNum = info.mRemainPowerNum;
		}
		
		public void setRemainNum(int num) 
		{
			// Clamps at zero: setRemainNum(-3) stores 0 and setRemainNum(5) stores 5. setVigor
			// below follows the same rule.
			mRemainPowerNum = Math.max(num, 0);
		}
		
		public void setVigor(int num)
		{
			mVigor = Math.max(num, 0);
		}
		
		public void setTime(long num)
		{
			mTime = num;
		}
	};

	/**
	 * Leader stats plus three ArrayLists of battle arrays, skills and equipment, each searched
	 * linearly by type or id. setLeader rebuilds all three from a message; the add and remove
	 * methods change one entry at a time.
	 */
	public static class GmLeader implements java.io.Serializable {
		public static final long serialVersionUID = 1920288083;
		public long mLeaderId = 0;
		public String mLeaderName = " ";
		public int mDefense = 0;
		public int mAttack = 0;
		public int mSpeed = 0;
		public int mLucky = 0;
		public int mReputation = 0;
		public int mLevel = 0;
		public int mUnAttrPoints = 0;
		public int mUnSkillPoints = 0;
		public ArrayList<GmBattlearray> mBattlearrays = new ArrayList<GmBattlearray>();
		public ArrayList<GmSkill> mSkills = new ArrayList<GmSkill>();
		public ArrayList<GmEquipment> mEquipments = new ArrayList<GmEquipment>();
		/**
		 * Inside this class the object is written in place by setLeader and not replaced, so a
		 * reference to it stays tied to the leader's current array.
		 */
		public GmBattlearray mCurBattlearray = new GmBattlearray(); // 保存当前学会阵法

		/**
		 * Copies the scalar stats first, then fills the current battle array, then clears and
		 * refills the three lists so that they match the message exactly. Any entries added
		 * earlier through addSkill or the other add methods are dropped.
		 */
		public void setLeader(com.evnomex.protocol.ProtoPlayer.Leader leader) {

			this.mLeaderId = leader.getId();
			this.mLeaderName = leader.getName();
			this.mDefense = leader.getDefense();
			this.mAttack = leader.getAttack();
			this.mSpeed = leader.getSpeed();
			this.mLucky = leader.getLucky();
			this.mReputation = leader.getReputation();
			this.mLevel = leader.getLevel();
			this.mUnAttrPoints = leader.getUndistAttrPoints();
			this.mUnSkillPoints = leader.getUndistSkillPoints();

			com.evnomex.protocol.ProtoPlayer.BattleArray battlearray = leader.getCurBattleArray();
			// Fills the type and level from the message and takes the description from the
			// BattleArrayFunction config when the config has an entry for that type.
			mCurBattlearray.setBattlearray(battlearray);

			// 清空之前内容
			mBattlearrays.clear();
			// Clearing before the loops keeps repeated setLeader calls from appending the same
			// entries again.
			mSkills.clear();
			mEquipments.clear();

			// 阵法信息
			for (int i = 0; i < leader.getLearnedBattleArrayCount(); i++) {
				// A fresh object for each entry, so the list elements share no state with one
				// another or with mCurBattlearray.
				GmBattlearray gmBattlearray = new GmBattlearray();
				com.evnomex.protocol.ProtoPlayer.BattleArray tmpBattleArray = leader.getLearnedBattleArray(i);
				gmBattlearray.setBattlearray(tmpBattleArray);
				mBattlearrays.add(gmBattlearray);
			}
			// 技能信息
			for (int i = 0; i < leader.getLearnedSkillCount(); i++) {
				GmSkill gmSkill = new GmSkill();
				com.evnomex.protocol.ProtoPlayer.Skill tmpSkill = leader.getLearnedSkill(i);
				// The protocol overload of setSkill also fills the names, description, top level
				// and icon from the SkillTechDesc config.
				gmSkill.setSkill(tmpSkill);
				mSkills.add(gmSkill);
			}
			// 装备信息
			for (int i = 0; i < leader.getEquipsCount(); i++) {
				GmEquipment gmEquipment = new GmEquipment();
				com.evnomex.protocol.ProtoPlayer.Equipment tmpEquipment = leader.getEquips(i);
				// The protocol overload of setEquipment resolves the name, type, icon,
				// description, price and stats from config and adds a quality bonus scaled by the
				// equipment level.
				gmEquipment.setEquipment(tmpEquipment);
				mEquipments.add(gmEquipment);
			}
		}

		/**
		 * Adds nothing when an array of the same mType is already listed, and the existing entry
		 * is not updated from the argument. When the list is filled only through this method, it
		 * holds at most one array per type.
		 */
		public void addBattlearray(GmBattlearray battlearray) {
			for (int i = 0; i < mBattlearrays.size(); i++) {
				GmBattlearray tmp = mBattlearrays.get(i);
				if (tmp.mType == battlearray.mType) {
					return;
				}
			}

			mBattlearrays.add(battlearray);
		}

		/**
		 * Removes the first array with the given type and stops; a type with no match leaves the
		 * list unchanged.
		 */
		public void removeBattlearray(int type) {
			for (int i = 0; i < mBattlearrays.size(); i++) {
				GmBattlearray tmp = mBattlearrays.get(i);
				if (tmp.mType == type) {

					mBattlearrays.remove(i);
					break;
				}
			}
		}

		/**
		 * Returns the stored object itself, so changes made by the caller show in the leader's
		 * list; returns null when no array has the type.
		 */
		public GmBattlearray getBattlearray(int type) {
			for (int i = 0; i < mBattlearrays.size(); i++) {
				GmBattlearray battlearray = mBattlearrays.get(i);
				if (battlearray.mType == type) {
					return battlearray;
				}
			}
			return null;
		}

		/**
		 * When a skill of the same type exists, its id, type and level are overwritten from the
		 * argument, while its names, description and icon stay as they were, because
		 * setSkill(GmSkill) copies only those three fields. The argument object itself is not
		 * stored in that case.
		 */
		public void addSkill(GmSkill skill) {
			for (int i = 0; i < mSkills.size(); i++) {
				GmSkill tmp = mSkills.get(i);
				if (tmp.mType == skill.mType) {
					tmp.setSkill(skill);
					return;
				}
			}

			mSkills.add(skill);
		}

		/**
		 * Removes the first skill of the given type, if there is one.
		 */
		public void removeSkill(int type) {
			for (int i = 0; i < mSkills.size(); i++) {
				GmSkill tmp = mSkills.get(i);
				if (tmp.mType == type) {
					mSkills.remove(i);
					break;
				}
			}
		}

		/**
		 * getSkillByType below runs the same search; both return the first skill whose mType
		 * matches, or null.
		 */
		public GmSkill getSkill(int type) {
			for (int i = 0; i < mSkills.size(); i++) {
				GmSkill skill = mSkills.get(i);
				if (skill.mType == type) {
					return skill;
				}
			}
			return null;
		}

		/**
		 * Unlike addBattlearray and addSkill, there is no duplicate check here; removeEquipment
		 * and getEquipment act on the first entry whose id matches.
		 */
		public void addEquipment(GmEquipment equipment) {
			mEquipments.add(equipment);
		}

		public void removeEquipment(long id) {
			for (int i = 0; i < mEquipments.size(); i++) {
				GmEquipment tmp = mEquipments.get(i);
				if (tmp.mId == id) {
					mEquipments.remove(i);
					break;
				}
			}
		}

		/**
		 * The int argument is widened to long for the comparison with mId.
		 */
		public GmEquipment getEquipment(int id) {
			for (int i = 0; i < mEquipments.size(); i++) {
				GmEquipment equipment = mEquipments.get(i);
				if (equipment.mId == id) {
					return equipment;
				}
			}
			return null;
		}

		/**
		 * Returns the first equipped item of the given item type, or null.
		 */
		public GmEquipment getEquipmentByType(int equipType) {
			for (int i = 0; i < mEquipments.size(); i++) {
				GmEquipment Equipment = mEquipments.get(i);
				if (Equipment.mType == equipType) {
					return Equipment;
				}
			}
			return null;
		}

		public GmSkill getSkillByType(int skillType) 
		{
			for (int i = 0; i < mSkills.size(); ++i) 
			{
				GmSkill skill = mSkills.get(i);
				if(skill.mType == skillType)
				{
					return skill;
				}
			}	
			
			return null;
		}
		
		//get attact of all player's equipments
		public int computePlusAttack() {
			// Sums mAttack over all equipped items; the zero test only skips adding zero and does
			// not change the total. Example: attacks 10, 0 and 25 give 35, and an empty list gives
			// 0.
			int attack = 0;
			for (int i = 0; i < mEquipments.size(); i++) {
				GmEquipment Equipment = mEquipments.get(i);
				if(Equipment.mAttack != 0)
				{
					attack = attack + Equipment.mAttack;
				}
				
			}
			return attack;
		}

		//get speed of all player's equipments
		public int computePlusSpeed() {
			// Same summation as computePlusAttack, over mSpeed.
			int speed = 0;
			for (int i = 0; i < mEquipments.size(); i++) {
				GmEquipment Equipment = mEquipments.get(i);
				if(Equipment.mSpeed != 0)
				{
					speed = speed + Equipment.mSpeed;
				}
			}
			return speed;
		}
		//get defense of all player's equipments
		public int computePlusDefense() {
			// Same summation as computePlusAttack, over mDefense.
			int defense = 0;
			for (int i = 0; i < mEquipments.size(); i++) {
				GmEquipment Equipment = mEquipments.get(i);
				if(Equipment.mDefense != 0)
				{
					defense = defense + Equipment.mDefense;
				}
			}
			return defense;
		}
		//get lucky of all player's equipments
		public int computePlusLuck() {
			// Same summation as computePlusAttack, over mLuck.
			int luck = 0;
			for (int i = 0; i < mEquipments.size(); i++) {
				GmEquipment Equipment = mEquipments.get(i);
				if(Equipment.mLuck != 0)
				{
					luck = luck + Equipment.mLuck;
				}
				
			}
			return luck;
		}
		
		/**
		 * Refunds into mUnSkillPoints the full cost of every learned skill at its current level,
		 * and only then clears the list; clearing first would leave nothing to refund. Example: a
		 * type 1 skill at level 2 and a type 4 skill at level 1 refund cost(1,1) + cost(1,2) +
		 * cost(4,1).
		 */
		public void resetSkillPoints() 
		{
			for (int i = 0; i < mSkills.size(); i++) 
			{
				GmSkill gmSkill = mSkills.get(i);
				this.mUnSkillPoints += getConsumePointsLearnSkill(gmSkill.mType, gmSkill.mLevel);
			}
			
			mSkills.clear();
		}
		
		//得到学会指定技能指定等级的点数消耗
		public int getConsumePointsLearnSkill(int type, int level)
		{	
			// The cost of reaching a level is the sum of the per-level costs from level 1 through
			// that level, read from the config table for the skill type. Types 0 to 4 each have
			// their own table; any other type, or a level of 0 or less, costs 0, and a level
			// missing from a table adds nothing. Example: type 2 with per-level values 3, 5 and 8
			// and a level of 3 gives 16.
			int num = 0;
			
			if (level>0)
			{
				ConfigRes configRes = ConfigRes.instance();
			
				if (type == 0)
				{
					OpenTreasureChestLevel effect = configRes
							.getOpenTreasureChestLevel(false);

					for (int i = 1; i <= level; i++) 
					{
						OpenTreasureChestLevel.LevelEffect levelAttr = effect
								.getLevelEffect(i);
						
						if (levelAttr != null) 
						{
							num += levelAttr.mAttrValue;
						}
					}
				} 
				else if (type == 1)
				{
					// Type 1 sums the mAttrCount field of each level entry, while types 0, 2, 3
					// and 4 sum mAttrValue.
					LurkMarchLevel effect = configRes.getLurkMarchLevel(false);

					for (int i = 1; i <= level; i++) 
					{
						LurkMarchLevel.LevelEffect levelAttr = effect
								.getLevelEffect(i);
						
						if (levelAttr != null) 
						{
							num += levelAttr.mAttrCount;
						}
					}
				} 
				else if (type == 2)
				{
					Rejuvenation effect = configRes.getRejuvenation(false);

					for (int i = 1; i <= level; i++) 
					{
						Rejuvenation.LevelEffect levelAttr = effect
								.getLevelEffect(i);
						
						if (levelAttr != null) 
						{
							num += levelAttr.mAttrValue;
						}
					}
				}
				else if (type == 3)
				{
					SkeletonKeyLevel effect = configRes
							.getSkeletonKeyLevel(false);

					for (int i = 1; i <= level; i++) 
					{
						SkeletonKeyLevel.LevelEffect levelAttr = effect
								.getLevelEffect(i);
						
						if (levelAttr != null) 
						{
							num += levelAttr.mAttrValue;
						}
					}
				} 
				else if (type == 4)
				{
					PersuasionLevel effect = configRes.getPersuasionLevel(false);

					for (int i = 1; i <= level; i++) 
					{
						PersuasionLevel.LevelEffect levelAttr = effect
								.getLevelEffect(i);
						
						if (levelAttr != null) 
						{
							num += levelAttr.mAttrValue;
						}
					}
				}
			}
			
			return num;
		}
	}

	/**
	 * The GmBattlearray overload of setBattlearray copies all six fields, while the protocol
	 * overload sets only id, level, type and, when config has an entry, the description;
	 * mArrayStatus and mTime keep their earlier values there.
	 */
	public static class GmBattlearray implements java.io.Serializable {
		public static final long serialVersionUID = 1920288134;
		public long mId = 0;
		public int mType = 0;
		public int mArrayStatus = 0;
		public int mLevel = 0;
		public long mTime = 0;
		public String mDesc = null;

		public void setBattlearray(GmBattlearray battlearray) {
			this.mId = battlearray.mId;
			this.mType = battlearray.mType;
			this.mArrayStatus = battlearray.mArrayStatus;
			this.mLevel = battlearray.mLevel;
			this.mTime = battlearray.mTime;
			this.mDesc = battlearray.mDesc;
		}

		/**
		 * Level and type are the enum numbers from the message. When BattleArrayFunction has no
		 * effect for the type, mDesc is left as it was rather than being cleared.
		 */
		public void setBattlearray(com.evnomex.protocol.ProtoPlayer.BattleArray battlearray) {
			this.mId = battlearray.getId();
			this.mLevel = battlearray.getLevel().getNumber();
			this.mType = battlearray.getType().getNumber();
			BattleArrayFunction battleArrayFunction = ConfigRes.instance().getBattleArrayFunction(false);

			BattleArrayFunction.FunctionEffect effect = battleArrayFunction.getEffect(this.mType);
			if (null != effect) {
				this.mDesc = effect.mDesc;
			}
		}
	}

	/**
	 * Skill model whose display fields, namely the names, description, top level and icon, come
	 * only from the SkillTechDesc config through the protocol overload of setSkill.
	 */
	public static class GmSkill implements java.io.Serializable {
		public static final long serialVersionUID = 1920288152;
		public long mId = 0;
		public int mType = 0;
		public int mLevel = 0;
		public String en_Name = null;
		public String ch_Name = null;
		public String mDesc = null;
		public int mTopLevel = 0;
		public String mIcon = null;

		/**
		 * Copies only id, type and level; addSkill relies on this to refresh an existing entry
		 * while keeping its display fields.
		 */
		public void setSkill(GmSkill skill) {
			this.mId = skill.mId;
			this.mType = skill.mType;
			this.mLevel = skill.mLevel;
		}

		public void setSkill(com.evnomex.protocol.ProtoPlayer.Skill skill) {
			this.mId = skill.getId();
			this.mLevel = skill.getLevel();
			this.mType = skill.getType().getNumber();
			// The returned entry is read without a null check, so SkillTechDesc must hold an entry
			// for every skill type that arrives in a message.
			SkillTechDesc skillDesc = ConfigRes.instance().getSkillTechDesc(false);
			SkillTechDesc.descInfos skillInfos = skillDesc.getSkillDescInfos(this.mType);
			this.en_Name = skillInfos.en_Name;
			this.ch_Name = skillInfos.ch_Name;
			this.mDesc = skillInfos.mDesc;
			this.mTopLevel = skillInfos.mTopLevel;
			this.mIcon = skillInfos.mIcon;
		}
	}

	/**
	 * Used both for the leader's equipment and for knapsack equipment. mAmount counts stacked
	 * copies; setKnapsack sets it to 1, while the knapsack's protocol addEquipment leaves it at 0.
	 */
	public static class GmEquipment implements java.io.Serializable {
		public static final long serialVersionUID = 1920288153;
		public long mId = 0;
		public int mIndex = 0;
		public int mConfigId = 0;
		public String mName = null;
		public int mType = 0;
		public int mLevel = 0;
		public int mAttack = 0;
		public int mSpeed = 0;
		public int mDefense = 0;
		public int mLuck = 0;
		public int mPercentSuc = 0;
		public int mUsedLevel = 0;
		public long mTimer = 0;
		public String mDesc = null;
		public int mCopperPrice = 0;
		public int mGoldPrice = 0;
		public int mSellPrice = 0;
		public String mIconName = null;
		public String mIconUrl = "";
		public boolean canOverlap = false;
		public int mAmount = 0;
		public int mQualityLevel = 0; //品质
		public String mMaker = "";

		/**
		 * Copies id, type, level, success rate, used level, timer, icon url, quality and maker;
		 * name, stats, prices, description and icon name keep their earlier values.
		 */
		public void setEquipment(GmEquipment equipment) {
			this.mId = equipment.mId;
			this.mType = equipment.mType;
			this.mLevel = equipment.mLevel;
			this.mPercentSuc = equipment.mPercentSuc;
			this.mUsedLevel = equipment.mUsedLevel;
			this.mTimer = equipment.mTimer;
			this.mIconUrl = equipment.mIconUrl;
			this.mQualityLevel = equipment.mQualityLevel;
			this.mMaker = equipment.mMaker;
		}

		/**
		 * Stat bonus: increase = quality effect × equipment level, added only to stats whose base
		 * value in config is non-zero. Example: base attack 20, base speed 0, effect 3 and level 4
		 * give an attack of 32 and leave speed unchanged. The quality used for the bonus is the
		 * one in the message, while mQualityLevel stores the config quality.
		 */
		public void setEquipment(com.evnomex.protocol.ProtoPlayer.Equipment equipment) {
			this.mId = equipment.getEquipId();
			this.mConfigId = equipment.getCfgNo();
			this.mLevel = equipment.getLevel();
			this.mUsedLevel = equipment.getUseLevel();
			this.mPercentSuc = equipment.getSuccessRate();
			this.mTimer = equipment.getPlaceTime();
			this.mMaker = equipment.getArtificer();

			int configId = this.mConfigId;
			// The item entry is read without a null check, so the config number in the message
			// must exist in ItemsAttribute.
			ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
			this.mName = itemInfos.mName;
			this.mType = itemInfos.mItemType;
			this.mIconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
			this.mIconUrl = itemInfos.iconUrl;
			this.mDesc = itemInfos.mDesc;
			this.mSellPrice = itemInfos.mSellprice;
			this.mQualityLevel = itemInfos.mQualityLevel;
			
			int increase = 0;
			EquipQualityEffect equipQualityEffect = ConfigRes.instance().getEquipQualityEffect(false);
			// When the config has no effect for this quality, increase stays 0 and the stats equal
			// their config base values.
			EquipQualityEffect.QualityEffectInfos qualityEffectInfos = equipQualityEffect.getQualityEffectInfosByQuality(equipment.getQuality());
			if(null != qualityEffectInfos)
			{
				increase = qualityEffectInfos.mEffect * equipment.getLevel();
			}
			if (itemInfos.mAttack != 0) 
			{
				// A stat whose config base is zero is not assigned, so it keeps its earlier value,
				// which is 0 for a new object; the bonus never gives a stat to an item that lacks
				// it.
				this.mAttack = itemInfos.mAttack + increase;
			}
			if (itemInfos.mSpeed != 0) 
			{
				this.mSpeed = itemInfos.mSpeed + increase;
			}
			if (itemInfos.mDefense != 0) {
				this.mDefense = itemInfos.mDefense + increase;
			}
			if (itemInfos.mLuck != 0) {
				this.mLuck = itemInfos.mLuck + increase;
			}
		}
	}

	/**
	 * Two similar time fields: mPlaceTime is set by both setGeneralGood overloads, while the
	 * knapsack loaders write placeTime. mRation is set only by setGeneralGood.
	 */
	public static class GeneralGoods implements java.io.Serializable {
		public static final long serialVersionUID = -2147483648;
		public com.evnomex.protocol.ProtoPlayer.GeneralItem.Attribute mAttr;
		public String mName;
		public int mType;
		public long mId = 0;
		public int mCfgNo = 0;
		public int mAmount = 0;
		public int mRation = 0;
		public int mLevel = 0;
		public long mPlaceTime = 0;
		public boolean canOverlap = false;
		public long placeTime = 0;
		public String mDesc = null;
		public int mCopperPrice = 0;
		public int mGoldPrice = 0;
		public int mSellPrice = 0;
		public String iconName = null;
		public String iconUrl = null;
		public int mQualityLevel = 0;

		/**
		 * Copies id, config number, amount, ration, level, mPlaceTime, the attribute reference and
		 * the quality; the name, type, price, icon and description are not copied.
		 */
		public void setGeneralGood(GeneralGoods goods) {
			this.mId = goods.mId;
			this.mCfgNo = goods.mCfgNo;
			this.mAmount = goods.mAmount;
			this.mRation = goods.mRation;
			this.mLevel = goods.mLevel;
			this.mPlaceTime = goods.mPlaceTime;
			this.mAttr = goods.mAttr;
			this.mQualityLevel = goods.mQualityLevel;
		}

		/**
		 * Makes no config lookup, so name, type, price, icon and quality are left as they were;
		 * the knapsack's addGeneralGoods fills those fields instead.
		 */
		public void setGeneralGood(com.evnomex.protocol.ProtoPlayer.GeneralItem goods) {
			this.mId = goods.getId();
			this.mCfgNo = goods.getCfgNo();
			this.mAmount = goods.getAmount();
			this.mRation = goods.getRation();
			this.mLevel = goods.getLevel();
			this.mPlaceTime = goods.getPlaceTime();
			// Stores the message's attribute object itself rather than copying its values.
			this.mAttr = goods.getAttr();
		}
	}

	/**
	 * Plain data holder with no methods of its own.
	 */
	public static class GmProps implements java.io.Serializable {
		public static final long serialVersionUID = -2106243744;
		public int mConfigId = 0;
		public String mName = null;
		public int mAmount = 0;
		public String mIconName = null;
		public String mIconUrl = null;
		public boolean canOverlap = false;
		public int mProbability = 0;
		public int mType = 0;
	}

	/**
	 * Built by ParamForUpgrade.setParamForUpgrade, one for each item entry in the upgrade message.
	 */
	public static class SimpleItem implements java.io.Serializable {
		public static final long serialVersionUID = 1920288097;
		public int mID = 0;// 物品id
		public int mAmount = 0;//物品数量
	}

	public static class ResInfo implements java.io.Serializable {
		public static final long serialVersionUID = 1920288098;
		public int mType = 0;// 资源类型
		public int mAmount = 0;//资源值
	}

	/**
	 * Rewards that come with a leader level-up: attribute and skill points plus lists of items and
	 * resources.
	 */
	public static class ParamForUpgrade implements java.io.Serializable {
		public static final long serialVersionUID = 1920288096;
		public int mUnAttrPots = 0;// 主角升级获得的属性点
		public int mUnSkillPots = 0;// 主角升级获得的技能点
		public ArrayList<SimpleItem> mItemlist = new ArrayList<SimpleItem>();
		public ArrayList<ResInfo> mReslist = new ArrayList<ResInfo>();

		/**
		 * Appends to both lists without clearing them, so calling this twice on the same object
		 * keeps the entries from the earlier call.
		 */
		public void setParamForUpgrade(ProtoPlayer.ParamForUpgradeLevel upData) {
			this.mUnAttrPots = upData.getUndistAttrPoints();
			this.mUnSkillPots = upData.getUndistSkillPoints();

			// Each item entry keeps only the config number and the amount.
			for (int i = 0; i < upData.getItemsCount(); i++) {
				SimpleItem item = new SimpleItem();
				item.mID = upData.getItems(i).getCfgNo();
				item.mAmount = upData.getItems(i).getAmount();
				mItemlist.add(item);
			}

			for (int i = 0; i < upData.getResCount(); i++) {
				ResInfo res = new ResInfo();
				res.mType = upData.getRes(i).getType().getNumber();
				res.mAmount = upData.getRes(i).getAmount();
				mReslist.add(res);
			}

		}

		/**
		 * Returns the live list, so changes made by the caller alter this object; getsResInfolist
		 * below does the same.
		 */
		public ArrayList<SimpleItem> getsSimpleItemlist() {
			return mItemlist;
		}

		public ArrayList<ResInfo> getsResInfolist() {
			return mReslist;
		}

	}

	/**
	 * One commodity id paired with the item config number it sells.
	 */
	public static class CommInfo implements java.io.Serializable {
		public static final long serialVersionUID = 1920288099;
		public long mCommodityID = 0;// 商品id
		public int mCfgNo = 0;// 物品配置编号
	}

	/**
	 * The map is created lazily by the first setSimpleInfos call and stays null until then, so
	 * both getters can return null before that call.
	 */
	public static class GmSimpleInfos implements java.io.Serializable {
		public static final long serialVersionUID = -2147483647;
		public Map<Integer, CommInfo> mSimpleInfolist = null;

		public void setSimpleInfos(com.evnomex.protocol.ProtoPlayer.CommodityIdAns commoditylist) {

			if (mSimpleInfolist == null) {
				mSimpleInfolist = new HashMap<Integer, CommInfo>();
			}
			// Cleared on each call so the map holds only the latest answer. It is keyed by item
			// config number, so two commodities with the same config number leave only the later
			// one in the map.
			mSimpleInfolist.clear();
			List<ProtoPlayer.CommodityIdAns.SimpleInfo> infoList = commoditylist.getCommodityIdsList();
			for (int i = 0; i < infoList.size(); i++) {
				ProtoPlayer.CommodityIdAns.SimpleInfo info = infoList.get(i);
				CommInfo commInfo = new CommInfo();
				commInfo.mCommodityID = info.getCommodityId();
				commInfo.mCfgNo = info.getItemCfgNo();
				mSimpleInfolist.put(commInfo.mCfgNo, commInfo);
			}
		}

		public Map<Integer, CommInfo> getSimpleInfolist() {
			// Returns the field as it is, which is null before the first setSimpleInfos.
			return (mSimpleInfolist != null) ? mSimpleInfolist : null;
		}

		/**
		 * Returns null both when the map is not yet built and when no commodity has this config
		 * number.
		 */
		public CommInfo getCommodityInfobyCfgNo(int Cfgno) {
			if (mSimpleInfolist != null) {
				return mSimpleInfolist.get(Cfgno);
			}
			return null;
		}
	}

	/**
	 * Treasure item in the knapsack; when canOverlap is true, mAmount is the stack count held in
	 * one list entry.
	 */
	public static class GmTreasure implements java.io.Serializable {
		public static final long serialVersionUID = 1920288097;
		public long mId = 0;
		public int mIndex = 0;
		public int mConfigId = 0;
		public int mType = 0;
		public String mName = null;
		public int mLevel = 0;
		public boolean canOverlap = false;
		public int mAmount = 0;
		public long placeTime = 0;
		public String mDesc = null;
		public int mCopperPrice = 0;
		public int mGoldPrice = 0;
		public int mSellPrice = 0;
		public String iconName = null;
		public String iconUrl = null;
	}

	/**
	 * Chest item in the knapsack. Its content lists start empty; the knapsack loaders set mAmount
	 * to 1 and raise it when chests stack.
	 */
	public static class GmTreasureChest implements java.io.Serializable {
		public static final long serialVersionUID = 1920288099;
		public long mId = 0;
		public int mIndex = 0;
		public int mConfigId = 0;
		public int mType = 0;
		public String mName = null;
		public int mLevel = 0;
		public boolean canOverlap = false;
		public int mAmount = 0;
		public long placeTime = 0;
		public String mDesc = null;
		public int mCopperPrice = 0;
		public int mGoldPrice = 0;
		public int mSellPrice = 0;
		public String iconName = null;
		public String iconUrl = null;
		public ArrayList<GmTreasure> mGmTreasures = new ArrayList<GmTreasure>();
		public ArrayList<GmResAmount> mGmResAmounts = new ArrayList<GmResAmount>();
	}

	/**
	 * One resource type with its amount, kept as a separate entry in the knapsack.
	 */
	public static class GmResAmount implements java.io.Serializable {
		public static final long serialVersionUID = 1920288098;
		public int mType = 0;
		public int amount = 0;
	}

	/**
	 * mId holds the job config number, and mSerNumber the serial number from JobsOption used for
	 * ordering; JobsComparator treats an mStatus of 2 specially.
	 */
	public static class GmJob implements java.io.Serializable {
		public static final long serialVersionUID = 1920288089;
		public int mId = 0;
		public int mType = 0;
		public long mLastTime = 0;
		public int mAchievetimes = 0;
		public int mTotaltimes = 0;
		public int mStatus = 0;
		public int mSerNumber = 0;
	}

	/**
	 * Jobs are split by mType into four map-and-list pairs: the map gives lookup by id and the
	 * list gives display order. addJob and deleteJob keep each pair in step, and because addJob
	 * first deletes any job with the same id, a job added through it sits in only one pair.
	 */
	public static class GmJobsList implements java.io.Serializable {
		public static final long serialVersionUID = 1920288103;
		public LongMap<GmJob> mGmMainlineJobsMap = new LongMap<GmJob>();
		public List<GmJob> mGmMainlineJobsList = new ArrayList<GmJob>();
		public LongMap<GmJob> mGmDailyJobsMap = new LongMap<GmJob>();
		public List<GmJob> mGmDailyJobsList = new ArrayList<GmJob>();
		public LongMap<GmJob> mGmHiddenJobsMap = new LongMap<GmJob>();
		public List<GmJob> mGmHiddenJobsList = new ArrayList<GmJob>();
		public LongMap<GmJob> mOnLineTimeJobsMap = new LongMap<GmJob>();
		public List<GmJob> mOnLineTimeJobsList = new ArrayList<GmJob>();

		/**
		 * Builds GmJob objects from the messages in a temporary list, sorts that list by serial
		 * number only while the guide is unfinished, then copies each job into a new object and
		 * files it through addJob. After the guide is finished, the four lists are instead sorted
		 * afterwards by jobsOrder.
		 */
		public void setJobsList(List<ProtoPlayer.Job> jobs) {
			clearJobsList();
			int i;
			List<GmJob> tmpJobslist = new ArrayList<GmJob>();
			for (i = 0; i < jobs.size(); ++i) {
				GmJob gmJob = new GmJob();
				ProtoPlayer.Job job = jobs.get(i);
				gmJob.mId = job.getCfgNo();
				gmJob.mType = job.getType().getNumber();
				gmJob.mLastTime = job.getLastTime();
				gmJob.mAchievetimes = job.getAchieveTimes();
				gmJob.mTotaltimes = job.getTotalTimes();
				gmJob.mStatus = job.getStatus().getNumber();

				// A job without a JobsOption entry keeps mSerNumber 0 and so sorts before every
				// job with a positive serial number.
				JobsOption jobsOption = ConfigRes.instance().getJobsOption(false);
				JobsOption.jobOption jobOption = jobsOption.getJobOption(gmJob.mId);
				if (null != jobOption) {
					gmJob.mSerNumber = jobOption.mSerNumber;
				}
				tmpJobslist.add(gmJob);
			}
			//新手引导未结束时按序号排序
			GmPlayer player = GmCenter.instance().getPlayer();
			if (!player.mGuideFinish) {
				SortJobsBySernumber(tmpJobslist);
			}
			for (i = 0; i < tmpJobslist.size(); ++i) {
				// A field-by-field copy into a fresh object, so the stored jobs are separate from
				// the temporary ones; addJob's default branch drops any job whose type is not 1 to
				// 4.
				GmJob gmJob = new GmJob();
				GmJob tmpjob = tmpJobslist.get(i);
				gmJob.mId = tmpjob.mId;
				gmJob.mType = tmpjob.mType;
				gmJob.mLastTime = tmpjob.mLastTime;
				gmJob.mAchievetimes = tmpjob.mAchievetimes;
				gmJob.mTotaltimes = tmpjob.mTotaltimes;
				gmJob.mStatus = tmpjob.mStatus;
				gmJob.mSerNumber = tmpjob.mSerNumber;
				addJob(gmJob);
			}
			//新手引导结束再进行条件排序
			if (player.mGuideFinish) {
				jobsOrder();
			}
		}

		/**
		 * Insertion sort in ascending order of mSerNumber. Because the shift test is a strict
		 * greater-than, jobs with equal serial numbers keep their incoming order. Example: serials
		 * 3, 1, 2 become 1, 2, 3.
		 */
		public void SortJobsBySernumber(List<GmJob> gmJobslist) {
			for (int i = 1; i < gmJobslist.size();++i){
				GmJob tmpJob = gmJobslist.get(i);
				int key = tmpJob.mSerNumber;
				int j = i - 1;
				while(j >= 0 && gmJobslist.get(j).mSerNumber > key){
					gmJobslist.set(j + 1, gmJobslist.get(j));
					j--;
				}
				gmJobslist.set(j + 1, tmpJob);
			}
		}

		/**
		 * Places jobs with status 2 first and orders each group by ascending serial number: it
		 * returns 1 when only j2 has status 2 and -1 when only j1 has it. Example: (status 0,
		 * serial 1) and (status 2, serial 5) end up with the serial-5 job first.
		 */
		public class JobsComparator implements Comparator<GmJob> {
			public int compare(GmJob j1, GmJob j2) {
				if (j1.mStatus == 2 && j2.mStatus == 2) {
					return j1.mSerNumber - j2.mSerNumber;
				} else if (j1.mStatus != 2 && j2.mStatus == 2) {
					return 1;
				} else if (j1.mStatus != 2 && j2.mStatus != 2) {
					return j1.mSerNumber - j2.mSerNumber;
				} else {
					return -1;
				}
			}
		}
		/**
		 * Sorts each of the four lists in place; the maps are unaffected because they do not
		 * depend on order. Collections.sort is stable, so ties keep their current order.
		 */
		public void jobsOrder(){
			JobsComparator comparator = new JobsComparator();
			Collections.sort(mGmMainlineJobsList, comparator);
			Collections.sort(mGmDailyJobsList, comparator);
			Collections.sort(mGmHiddenJobsList, comparator);
			Collections.sort(mOnLineTimeJobsList, comparator);
		}
		/**
		 * Deleting first means that re-adding an id replaces the old job and moves it to the end
		 * of its list, and a job whose type changed moves to the list for its new type.
		 */
		public void addJob(GmJob gmJob) {
			deleteJob(gmJob.mId);
			switch (gmJob.mType) {
			case 1:// 主线任务
				mGmMainlineJobsMap.put(gmJob.mId, gmJob);
				mGmMainlineJobsList.add(gmJob);
				break;
			case 2:// 日常任务
				mGmDailyJobsMap.put(gmJob.mId, gmJob);
				mGmDailyJobsList.add(gmJob);
				break;
			case 3:// 隐藏任务
				mGmHiddenJobsMap.put(gmJob.mId, gmJob);
				mGmHiddenJobsList.add(gmJob);
				break;
			case 4:
				mOnLineTimeJobsMap.put(gmJob.mId, gmJob);
				mOnLineTimeJobsList.add(gmJob);
				break;
			default:
				break;
			}
		}

		/**
		 * Checks the four maps in turn and removes the job from the first map that holds the id.
		 * GmJob does not override equals, so indexOf finds the exact stored object, and
		 * remove(int) then removes that list slot.
		 */
		public void deleteJob(int jobId) {
			if (mGmMainlineJobsMap.containsKey(jobId)) {
				GmJob gmJob = mGmMainlineJobsMap.get(jobId);// 取得jobId所对应的job
				int index = mGmMainlineJobsList.indexOf(gmJob);// 取得该job的序号
				mGmMainlineJobsList.remove(index);
				mGmMainlineJobsMap.remove(jobId);
			} else if (mGmDailyJobsMap.containsKey(jobId)) {
				GmJob gmJob = mGmDailyJobsMap.get(jobId);// 取得jobId所对应的job
				int index = mGmDailyJobsList.indexOf(gmJob);// 取得该job的序号
				mGmDailyJobsList.remove(index);
				mGmDailyJobsMap.remove(jobId);
			} else if (mGmHiddenJobsMap.containsKey(jobId)) {
				GmJob gmJob = mGmHiddenJobsMap.get(jobId);// 取得jobId所对应的job
				int index = mGmHiddenJobsList.indexOf(gmJob);// 取得该job的序号
				mGmHiddenJobsList.remove(index);
				mGmHiddenJobsMap.remove(jobId);
			} else if (mOnLineTimeJobsMap.containsKey(jobId)) {
				GmJob gmJob = mOnLineTimeJobsMap.get(jobId);// 取得jobId所对应的job
				int index = mOnLineTimeJobsList.indexOf(gmJob);// 取得该job的序号
				mOnLineTimeJobsList.remove(index);
				mOnLineTimeJobsMap.remove(jobId);
			}
		}
		/**
		 * 根据jobId在各个类型的任务队列中查找相应的job
		 * 
		 * @param jobId
		 * @return 如果找到，则返回该job对应的GmJob(数据模型)对象；否则返回null。
		 */
		public GmJob getJobById(int jobId) {
			// Searches in the same order as deleteJob and returns null when no map holds the id.
			if ((mGmMainlineJobsMap != null) && (mGmMainlineJobsMap.containsKey(jobId))) {
				return mGmMainlineJobsMap.get(jobId);
			} else if ((mGmDailyJobsMap != null) && (mGmDailyJobsMap.containsKey(jobId))) {
				return mGmDailyJobsMap.get(jobId);
			} else if ((mGmHiddenJobsMap != null) && (mGmHiddenJobsMap.containsKey(jobId))) {
				return mGmHiddenJobsMap.get(jobId);
			} else if ((mOnLineTimeJobsMap != null) && (mOnLineTimeJobsMap.containsKey(jobId))) {
				return mOnLineTimeJobsMap.get(jobId);
			}
			return null;
		}

		/**
		 * Empties all eight containers so that setJobsList can rebuild them from scratch.
		 */
		public void clearJobsList() {
			mGmMainlineJobsMap.clear();
			mGmMainlineJobsList.clear();
			mGmDailyJobsMap.clear();
			mGmDailyJobsList.clear();
			mGmHiddenJobsMap.clear();
			mGmHiddenJobsList.clear();
			mOnLineTimeJobsMap.clear();
			mOnLineTimeJobsList.clear();
		}
	}

	/**
	 * Inventory split into treasures, chests, equipment, resources and general goods, each kept in
	 * an ArrayList, with an id-keyed map beside every category except resources; mPuteChests is a
	 * second list of chests. setKnapsack rebuilds everything from a message, the add and remove
	 * methods update a list and its map together, and the volume methods count used slots against
	 * capacity.
	 */
	public static class GmKnapsack implements java.io.Serializable {

		public static final long serialVersionUID = 1920288096;
		/**
		 * Slot limit used by getKnapsackUnusedVolume.
		 */
		public static final int capacity = 70;// 背包容量
		/**
		 * Largest stack that fits in one slot; getKnapsackUsedVolume splits larger stacks across
		 * several slots.
		 */
		public static final int MaxLapCnt = 999;// 可叠加物品最大叠加上限
		public ArrayList<GmTreasure> mGmTreasures = new ArrayList<GmTreasure>();
		public ArrayList<GmTreasureChest> mGmTreasureChests = new ArrayList<GmTreasureChest>();
		public ArrayList<GmEquipment> mGmEquipments = new ArrayList<GmEquipment>();
		public ArrayList<GmResAmount> mGmResAmounts = new ArrayList<GmResAmount>();
		public LongMap<GmTreasure> mTreasureToId = new LongMap<GmTreasure>();
		public LongMap<GmTreasureChest> mTreasureChestToId = new LongMap<GmTreasureChest>();
		public LongMap<GmEquipment> mEquipmentToId = new LongMap<GmEquipment>();
		/**
		 * setKnapsack puts into this list only chests whose config number lies outside the gift
		 * range, while both addTreasureChest overloads add every chest they insert;
		 * removeTreasureChest removes from it as well.
		 */
		public ArrayList<GmTreasureChest> mPuteChests = new ArrayList<GmTreasureChest>();

		public ArrayList<GeneralGoods> mGeneralGoodsList = new ArrayList<GeneralGoods>();
		public LongMap<GeneralGoods> mGeneralGoodsMap = new LongMap<GeneralGoods>();

		/**
		 * Clears all containers first, then loads treasures, chests, equipment, resources and
		 * general goods in that order; every item's config number must exist in ItemsAttribute
		 * because the lookups are read without null checks.
		 */
		public void setKnapsack(com.evnomex.protocol.ProtoPlayer.Knapsack knapsack) {
			clearKnapsack();
			int i;
			for (i = 0; i < knapsack.getTreasureCount(); ++i) {
				GmTreasure gmTreasure = new GmTreasure();
				com.evnomex.protocol.ProtoPlayer.Treasure treasure = knapsack.getTreasure(i);
				gmTreasure.mId = treasure.getId();
				gmTreasure.mConfigId = treasure.getCfgNo();
				gmTreasure.mAmount = treasure.getAmount();
				gmTreasure.placeTime = treasure.getPlaceTime();
				gmTreasure.mLevel = treasure.getLevel();
				gmTreasure.mSellPrice = treasure.getSellPrice();

				int configId = gmTreasure.mConfigId;
				ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
				ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
				gmTreasure.mType = itemInfos.mItemType;
				gmTreasure.mName = itemInfos.mName;
				gmTreasure.canOverlap = itemInfos.canOverlap;
				gmTreasure.iconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
				gmTreasure.iconUrl = itemInfos.iconUrl;
				gmTreasure.mDesc = itemInfos.mDesc;
				// Treasures are stored one per message entry with the amount from the message;
				// unlike chests and general goods, they are not merged by config number here.
				mGmTreasures.add(gmTreasure);
				mTreasureToId.put(gmTreasure.mId, gmTreasure);
			}
			for (int j = 0; j < knapsack.getChestCount(); ++j) {
				com.evnomex.protocol.ProtoPlayer.TreasureChest treasurechest = knapsack.getChest(j);
				int configId = treasurechest.getCfgNo();
				ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
				ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
				GmTreasureChest gmTreasureChest = new GmTreasureChest();
				gmTreasureChest.mId = treasurechest.getId();
				gmTreasureChest.mConfigId = treasurechest.getCfgNo();
				gmTreasureChest.placeTime = treasurechest.getPlaceTime();
				gmTreasureChest.mLevel = treasurechest.getLevel();
				gmTreasureChest.mSellPrice = treasurechest.getSellPrice();
				// Each chest entry in the message counts as one chest; stacking below raises the
				// amount of an earlier entry.
				gmTreasureChest.mAmount = 1;
				gmTreasureChest.mType = itemInfos.mItemType;
				gmTreasureChest.mName = itemInfos.mName;
				gmTreasureChest.canOverlap = itemInfos.canOverlap;
				gmTreasureChest.iconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
				gmTreasureChest.iconUrl = itemInfos.iconUrl;
				gmTreasureChest.mDesc = itemInfos.mDesc;

				// For a stackable chest, the first listed chest with the same config number
				// absorbs later ones by adding 1, and the later chest's id is not put in
				// mTreasureChestToId, so getTreasureChest finds only the first id. Example: three
				// stackable chests of one config give a single entry with amount 3.
				if (itemInfos.canOverlap) {
					GmTreasureChest gmTreasurechestTmp = null;
					boolean findFlag = false;
					for (int n = 0; n < mGmTreasureChests.size(); ++n) {
						gmTreasurechestTmp = mGmTreasureChests.get(n);
						if (gmTreasurechestTmp.mConfigId == configId) {
							findFlag = true;
							break;
						}
					}
					// The continue also skips the gift-range test below, so of a stack only its
					// first chest can enter mPuteChests.
					if (findFlag) {
						gmTreasurechestTmp.mAmount += 1;
						continue;
					} else {
						mGmTreasureChests.add(gmTreasureChest);
						mTreasureChestToId.put(gmTreasureChest.mId, gmTreasureChest);
					}
				} else {
					mGmTreasureChests.add(gmTreasureChest);
					mTreasureChestToId.put(gmTreasureChest.mId, gmTreasureChest);

				}
				// Gift config numbers are those above 500 and up to 999. Example: configs 500 and
				// 1000 enter mPuteChests, while 501 and 999 do not.
				if (!((gmTreasureChest.mConfigId > MINID_GIFTPKG) && (gmTreasureChest.mConfigId <= MAXID_GIFTPKG))) {
					mPuteChests.add(gmTreasureChest);
				}
			}
			for (int k = 0; k < knapsack.getEquipsCount(); ++k) {
				GmEquipment gmEquipment = new GmEquipment();
				com.evnomex.protocol.ProtoPlayer.Equipment equipment = knapsack.getEquips(k);
				gmEquipment.mId = equipment.getEquipId();
				gmEquipment.mConfigId = equipment.getCfgNo();
				gmEquipment.mLevel = equipment.getLevel();
				gmEquipment.mUsedLevel = equipment.getUseLevel();
				gmEquipment.mPercentSuc = equipment.getSuccessRate();
				gmEquipment.mTimer = equipment.getPlaceTime();
				gmEquipment.mSellPrice = equipment.getSellPrice();
				gmEquipment.mAmount = 1;
				gmEquipment.mMaker = equipment.getArtificer();

				int configId = gmEquipment.mConfigId;
				ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
				ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
				gmEquipment.mType = itemInfos.mItemType;
				gmEquipment.mName = itemInfos.mName;
				gmEquipment.mIconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
				gmEquipment.mIconUrl = itemInfos.iconUrl;
				gmEquipment.canOverlap = itemInfos.canOverlap;
				// The config price replaces the sell price read from the message earlier in this
				// loop.
				gmEquipment.mSellPrice = itemInfos.mSellprice;
				gmEquipment.mDesc = itemInfos.mDesc;
				gmEquipment.mQualityLevel = itemInfos.mQualityLevel;
				
				// Same bonus formula as GmEquipment.setEquipment, but here the quality comes from
				// config rather than from the message. Example: base defense 15, effect 2 and
				// level 5 give 25.
				int increase = 0;
				EquipQualityEffect equipQualityEffect = ConfigRes.instance().getEquipQualityEffect(false);
				EquipQualityEffect.QualityEffectInfos qualityEffectInfos = equipQualityEffect.getQualityEffectInfosByQuality(gmEquipment.mQualityLevel);
				if(null != qualityEffectInfos)
				{
					increase = qualityEffectInfos.mEffect * gmEquipment.mLevel;
				}
				if (itemInfos.mAttack != 0) {
					gmEquipment.mAttack = itemInfos.mAttack + increase;
				}
				if (itemInfos.mSpeed != 0) {
					gmEquipment.mSpeed = itemInfos.mSpeed + increase;
				}
				if (itemInfos.mDefense != 0) {
					gmEquipment.mDefense = itemInfos.mDefense + increase;
				}
				if (itemInfos.mLuck != 0) {
					gmEquipment.mLuck = itemInfos.mLuck + increase;
				}
				mGmEquipments.add(gmEquipment);
				mEquipmentToId.put(gmEquipment.mId, gmEquipment);
			}
			// Resources are appended as they arrive, with no merging by type.
			for (int m = 0; m < knapsack.getResCount(); ++m) {
				GmResAmount gmResAmount = new GmResAmount();
				com.evnomex.protocol.ProtoBasis.ResAmount resAmount = knapsack.getRes(m);
				gmResAmount.mType = resAmount.getType().getNumber();
				gmResAmount.amount = resAmount.getAmount();
				mGmResAmounts.add(gmResAmount);
			}
			for (i = 0; i < knapsack.getItemsCount(); ++i) {
				com.evnomex.protocol.ProtoPlayer.GeneralItem generalItem = knapsack.getItems(i);

				GeneralGoods generalGoods = new GeneralGoods();
				generalGoods.mId = generalItem.getId();
				generalGoods.mCfgNo = generalItem.getCfgNo();
				generalGoods.mAmount = generalItem.getAmount();
				generalGoods.placeTime = generalItem.getPlaceTime();
				generalGoods.mLevel = generalItem.getLevel();

				int configId = generalGoods.mCfgNo;
				ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
				ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
				generalGoods.mType = itemInfos.mItemType;
				generalGoods.mName = itemInfos.mName;
				generalGoods.mSellPrice = itemInfos.mSellprice;
				generalGoods.canOverlap = itemInfos.canOverlap;
				generalGoods.iconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
				generalGoods.iconUrl = itemInfos.iconUrl;
				generalGoods.mDesc = itemInfos.mDesc;

				// Stackable goods merge into the first listed entry with the same config number by
				// adding the message amount; the merged entry's own id does not enter
				// mGeneralGoodsMap.
				if (itemInfos.canOverlap) {
					GeneralGoods generalGoodsTmp = null;
					boolean findFlag = false;
					for (int n = 0; n < mGeneralGoodsList.size(); ++n) {
						generalGoodsTmp = mGeneralGoodsList.get(n);
						if (generalGoodsTmp.mCfgNo == configId) {
							findFlag = true;
							break;
						}
					}
					if (findFlag) {
						generalGoodsTmp.mAmount += generalGoods.mAmount;
					} else {
						mGeneralGoodsList.add(generalGoods);
						mGeneralGoodsMap.put(generalGoods.mId, generalGoods);
					}
				} else {
					mGeneralGoodsList.add(generalGoods);
					mGeneralGoodsMap.put(generalGoods.mId, generalGoods);
				}
			}
		}

		/**
		 * Clears every list and map, including mPuteChests, so that setKnapsack can start from an
		 * empty state.
		 */
		public void clearKnapsack() {
			mGmTreasures.clear();
			mGmTreasureChests.clear();
			mGmEquipments.clear();
			mGmResAmounts.clear();
			mTreasureChestToId.clear();
			mTreasureToId.clear();
			mEquipmentToId.clear();
			mPuteChests.clear();
			this.mGeneralGoodsList.clear();
			this.mGeneralGoodsMap.clear();
		}

		// /////////////////////////////宝物接口///////////////////////////////////
		public void addTreasure(com.evnomex.protocol.ProtoPlayer.Treasure treasure) {
			// Builds the treasure from the message and config, then either stacks it onto an
			// existing treasure or appends it and indexes it by id.
			GmTreasure gmTreasure = new GmTreasure();
			gmTreasure.mId = treasure.getId();
			gmTreasure.mConfigId = treasure.getCfgNo();
			gmTreasure.mAmount = treasure.getAmount();
			gmTreasure.placeTime = treasure.getPlaceTime();
			gmTreasure.mLevel = treasure.getLevel();

			int configId = gmTreasure.mConfigId;
			ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
			gmTreasure.mType = itemInfos.mItemType;
			gmTreasure.mName = itemInfos.mName;
			gmTreasure.canOverlap = itemInfos.canOverlap;
			gmTreasure.iconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
			gmTreasure.iconUrl = itemInfos.iconUrl;
			gmTreasure.mDesc = itemInfos.mDesc;
			// 同类型同等级宝物叠加
			GmTreasure tmpTreasure = getTreasureByType(gmTreasure.mType);
			// Merges by item type, not by config number, and only when both treasures can stack
			// and their levels are equal. getTreasureByType returns only the first treasure of
			// that type, so if that one has another level a new entry is added. Example: stored
			// type 7 level 2 amount 3 plus an incoming type 7 level 2 amount 4 gives amount 7.
			if (null != tmpTreasure && tmpTreasure.canOverlap && gmTreasure.canOverlap && gmTreasure.mLevel == tmpTreasure.mLevel) {
				tmpTreasure.mAmount += gmTreasure.mAmount;
			} else {
				mGmTreasures.add(gmTreasure);
				mTreasureToId.put(gmTreasure.mId, gmTreasure);
			}
		}

		/**
		 * Merges by config number whenever the argument can stack, without checking the stored
		 * entry's canOverlap or level; on a merge the argument object is discarded.
		 */
		public void addTreasure(GmTreasure gmTreasure) {
			for (int i = 0; i < mGmTreasures.size(); ++i) {
				GmTreasure tmp = mGmTreasures.get(i);
				if (true == gmTreasure.canOverlap && tmp.mConfigId == gmTreasure.mConfigId) {
					tmp.mAmount += gmTreasure.mAmount;
					return;
				}
			}

			mGmTreasures.add(gmTreasure);
			mTreasureToId.put(gmTreasure.mId, gmTreasure);
		}

		/**
		 * For a stackable treasure it subtracts removeCnt and removes the entry only when the
		 * amount lands exactly on 0; a non-stackable entry is removed whatever removeCnt is.
		 * Example: amount 5 minus 2 leaves 3, and minus 3 more removes it.
		 */
		public void removeTreasure(long treasureId, int removeCnt) {
			GmTreasure tmp;
			for (int i = 0; i < mGmTreasures.size(); ++i) {
				tmp = mGmTreasures.get(i);
				if (tmp.mId == treasureId) {
					if (tmp.canOverlap == true) {
						tmp.mAmount -= removeCnt;
						if (tmp.mAmount == 0) {
							mGmTreasures.remove(i);
							mTreasureToId.remove(treasureId);
						}
					} else {
						mGmTreasures.remove(i);
						mTreasureToId.remove(treasureId);
					}
					return;
				}
			}
		}

		/**
		 * Finds only ids that were indexed; a treasure merged into another is not found under its
		 * own id.
		 */
		public GmTreasure getTreasure(long treasureId) {
			return mTreasureToId.get(treasureId);
		}

		// 根据物品类型type返回一项宝物
		public GmTreasure getTreasureByType(int type) 
		{
			// Returns the first treasure of the given item type in list order, or null.
			for (int i = 0; i < mGmTreasures.size(); ++i) 
			{
				GmTreasure treasure = mGmTreasures.get(i);
				if (treasure.mType == type) {
					return treasure;
				}
			}
			return null;
		}
		
		// /////////////////////////////////宝箱接口//////////////////////////////////////////
		public void addTreasureChest(com.evnomex.protocol.ProtoPlayer.TreasureChest treasureChest) {
			// Skips a chest whose id is already indexed. Otherwise it adds the chest to the list,
			// the map and mPuteChests without the gift-range test; mAmount stays 0 here and there
			// is no stacking.
			GmTreasureChest gmTreasureChest = new GmTreasureChest();
			gmTreasureChest.mId = treasureChest.getId();
			gmTreasureChest.mConfigId = treasureChest.getCfgNo();
			gmTreasureChest.placeTime = treasureChest.getPlaceTime();
			gmTreasureChest.mLevel = treasureChest.getLevel();

			int configId = gmTreasureChest.mConfigId;
			ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
			gmTreasureChest.mType = itemInfos.mItemType;
			gmTreasureChest.mName = itemInfos.mName;
			gmTreasureChest.canOverlap = itemInfos.canOverlap;
			gmTreasureChest.iconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
			gmTreasureChest.iconUrl = itemInfos.iconUrl;
			gmTreasureChest.mDesc = itemInfos.mDesc;

			if (false == mTreasureChestToId.containsKey(gmTreasureChest.mId)) {
				mGmTreasureChests.add(gmTreasureChest);
				mTreasureChestToId.put(gmTreasureChest.mId, gmTreasureChest);

				mPuteChests.add(gmTreasureChest);
			}
		}

		/**
		 * Merges by config number whenever the argument can stack, adding its mAmount; otherwise
		 * it appends the chest and indexes it, including in mPuteChests.
		 */
		public void addTreasureChest(GmTreasureChest gmTreasureChest) {
			for (int i = 0; i < mGmTreasureChests.size(); ++i) {
				GmTreasureChest tmp = mGmTreasureChests.get(i);
				if (true == gmTreasureChest.canOverlap && tmp.mConfigId == gmTreasureChest.mConfigId) {
					tmp.mAmount += gmTreasureChest.mAmount;
					return;
				}
			}

			mGmTreasureChests.add(gmTreasureChest);
			mTreasureChestToId.put(gmTreasureChest.mId, gmTreasureChest);

			mPuteChests.add(gmTreasureChest);
		}

		/**
		 * Removes the first chest with the id from the main list and the same object from
		 * mPuteChests; the map entry is removed even when the list held no such chest.
		 */
		public void removeTreasureChest(long chestId) {
			for (int i = 0; i < mGmTreasureChests.size(); ++i) {
				GmTreasureChest tmp = mGmTreasureChests.get(i);
				if (tmp.mId == chestId) {
					mGmTreasureChests.remove(i);
					mPuteChests.remove(tmp);
					break;
				}
			}

			mTreasureChestToId.remove(chestId);
		}

		public GmTreasureChest getTreasureChest(long chestId) {
			return mTreasureChestToId.get(chestId);
		}

		// 物资
		public void addGeneralGoods(com.evnomex.protocol.ProtoPlayer.GeneralItem generalItem) {
			// Same stacking rule as the general-goods loop in setKnapsack: a stackable item adds
			// its amount to the first entry with the same config number, otherwise it is appended
			// and indexed.
			GeneralGoods generalGoods = new GeneralGoods();
			generalGoods.mId = generalItem.getId();
			generalGoods.mCfgNo = generalItem.getCfgNo();
			generalGoods.mAmount = generalItem.getAmount();
			generalGoods.placeTime = generalItem.getPlaceTime();
			generalGoods.mLevel = generalItem.getLevel();

			int configId = generalGoods.mCfgNo;
			ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
			generalGoods.mType = itemInfos.mItemType;
			generalGoods.mName = itemInfos.mName;
			generalGoods.mSellPrice = itemInfos.mSellprice;
			generalGoods.canOverlap = itemInfos.canOverlap;
			generalGoods.iconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
			generalGoods.iconUrl = itemInfos.iconUrl;
			generalGoods.mDesc = itemInfos.mDesc;

			if (itemInfos.canOverlap) {
				GeneralGoods generalGoodsTmp = null;
				boolean findFlag = false;
				for (int n = 0; n < mGeneralGoodsList.size(); ++n) {
					generalGoodsTmp = mGeneralGoodsList.get(n);
					if (generalGoodsTmp.mCfgNo == configId) {
						findFlag = true;
						break;
					}
				}
				if (findFlag) {
					generalGoodsTmp.mAmount += generalItem.getAmount();
				} else {
					mGeneralGoodsList.add(generalGoods);
					mGeneralGoodsMap.put(generalGoods.mId, generalGoods);
				}
			} else {
				mGeneralGoodsList.add(generalGoods);
				mGeneralGoodsMap.put(generalGoods.mId, generalGoods);
			}
		}

		/**
		 * Merges by config number whenever the argument can stack, without checking whether the
		 * stored entry can.
		 */
		public void addGeneralGoods(GeneralGoods generalGoods) {
			for (int i = 0; i < mGeneralGoodsList.size(); ++i) {
				GeneralGoods tmp = mGeneralGoodsList.get(i);
				if (true == generalGoods.canOverlap && tmp.mCfgNo == generalGoods.mCfgNo) {
					tmp.mAmount += generalGoods.mAmount;
					return;
				}
			}

			mGeneralGoodsList.add(generalGoods);
			mGeneralGoodsMap.put(generalGoods.mId, generalGoods);
		}

		/**
		 * Removes the whole entry whatever its amount, then drops the id from the map.
		 */
		public void removeGeneralGoods(long id) {
			for (int i = 0; i < mGeneralGoodsList.size(); ++i) {
				GeneralGoods tmp = mGeneralGoodsList.get(i);
				if (tmp.mId == id) {
					mGeneralGoodsList.remove(i);
					break;
				}
			}
			mGeneralGoodsMap.remove(id);
		}

		public GeneralGoods getGeneralGoods(long id) {
			return mGeneralGoodsMap.get(id);
		}

		// //////////////////////////////装备接口//////////////////////////////
		public void addEquipment(com.evnomex.protocol.ProtoPlayer.Equipment equipment) {
			// Differs from the equipment loop in setKnapsack: the used level comes from the config
			// limit level, the stats are the config base values with no quality bonus, and mAmount
			// and mQualityLevel keep their defaults. A duplicate id is ignored.
			GmEquipment gmEquipment = new GmEquipment();
			gmEquipment.mId = equipment.getEquipId();
			gmEquipment.mConfigId = equipment.getCfgNo();
			gmEquipment.mLevel = equipment.getLevel();
			gmEquipment.mPercentSuc = equipment.getSuccessRate();
			gmEquipment.mTimer = equipment.getPlaceTime();

			int configId = gmEquipment.mConfigId;
			ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(configId);
			gmEquipment.mType = itemInfos.mItemType;
			gmEquipment.mUsedLevel = itemInfos.mLimitlevel;
			gmEquipment.mName = itemInfos.mName;
			gmEquipment.mIconName = BitmapResManager.extractNameFromFilePath(itemInfos.iconName);
			gmEquipment.mIconUrl = itemInfos.iconUrl;
			gmEquipment.canOverlap = itemInfos.canOverlap;
			gmEquipment.mSellPrice = itemInfos.mSellprice;
			gmEquipment.mAttack = itemInfos.mAttack;
			gmEquipment.mSpeed = itemInfos.mSpeed;
			gmEquipment.mDefense = itemInfos.mDefense;
			gmEquipment.mLuck = itemInfos.mLuck;
			gmEquipment.mDesc = itemInfos.mDesc;

			if (false == mEquipmentToId.containsKey(gmEquipment.mId)) {
				mGmEquipments.add(gmEquipment);
				mEquipmentToId.put(gmEquipment.mId, gmEquipment);
			}
		}

		/**
		 * When the argument can stack and an entry with the same config number exists, that
		 * entry's amount grows by the argument's amount. The map branch adds it a second time only
		 * when the map holds a different object under that id with the same config number.
		 * Example: an entry with amount 1 plus an incoming amount of 2 gives 3.
		 */
		public void addEquipment(GmEquipment gmEquipment) {
			for (int i = 0; i < mGmEquipments.size(); ++i) {
				GmEquipment tmp = mGmEquipments.get(i);
				if (true == gmEquipment.canOverlap && tmp.mConfigId == gmEquipment.mConfigId) {
					tmp.mAmount += gmEquipment.mAmount;
					if (true == mEquipmentToId.containsKey(tmp.mId)) {
						GmEquipment tmp1 = mEquipmentToId.get(tmp.mId);
						if (tmp1 != tmp && true == gmEquipment.canOverlap && tmp1.mConfigId == gmEquipment.mConfigId) {
							tmp1.mAmount += gmEquipment.mAmount;
						}
					}

					return;
				}
			}

			mGmEquipments.add(gmEquipment);
			mEquipmentToId.put(gmEquipment.mId, gmEquipment);
		}

		/**
		 * Removes the first list entry with the id and then the map entry, even if the list had no
		 * such entry.
		 */
		public void removeEquipment(long equipmentId) {
			for (int i = 0; i < mGmEquipments.size(); ++i) {
				GmEquipment tmp = mGmEquipments.get(i);
				if (tmp.mId == equipmentId) {
					mGmEquipments.remove(i);
					break;
				}
			}
			mEquipmentToId.remove(equipmentId);
		}

		public GmEquipment getEquipment(long equipmentId) {
			return mEquipmentToId.get(equipmentId);
		}

		/**
		 * Returns the item of the given config number with the lowest mLevel; because the test is
		 * strictly greater-than, ties keep the earliest item. Example: levels 3, 1, 1 return the
		 * first level-1 item; no match returns null.
		 */
		public GmEquipment getLowerStrongEquipment(int configId) {
			GmEquipment equipment = null;
			for (int i = 0; i < mGmEquipments.size(); i++) {
				GmEquipment temp = mGmEquipments.get(i);
				if (configId == temp.mConfigId) {
					if (null == equipment) {
						equipment = temp;
					} else {
						if (equipment.mLevel > temp.mLevel) {
							equipment = temp;
						}
					}
				}
			}

			return equipment;
		}

		// /////////////////////资源接口////////////////////////////////////////////
		public void addRsource(GmResAmount gmResAmount) {
			// Appends without merging, so two entries of one resource type can coexist; getRsource
			// and removeRsource act on the first of them.
			mGmResAmounts.add(gmResAmount);
		}

		public void removeRsource(int resType) {
			for (int i = 0; i < mGmResAmounts.size(); ++i) {
				GmResAmount tmp = mGmResAmounts.get(i);
				if (tmp.mType == resType) {
					mGmResAmounts.remove(i);
					break;
				}
			}
		}

		public GmResAmount getRsource(int resType) {
			for (int i = 0; i < mGmResAmounts.size(); ++i) {
				GmResAmount gmResAmount = mGmResAmounts.get(i);
				if (gmResAmount.mType == resType) {
					return gmResAmount;
				}
			}

			return null;
		}

		// 获得背包中指定类型的物品数量(宝物、宝箱、装备)
		public int getSpecifiedTreasureCnt(int tType) {
			// Sums mAmount across treasures, chests and equipment of the given item type; general
			// goods and resources are not counted. Chests and equipment added through the protocol
			// add methods have mAmount 0 and so add nothing.
			int cnt = 0;
			for (int i = 0; i < mGmTreasures.size(); ++i) {
				GmTreasure gmTreasure = mGmTreasures.get(i);
				if (gmTreasure.mType == tType) {
					cnt += gmTreasure.mAmount;
				}
			}

			for (int j = 0; j < mGmTreasureChests.size(); ++j) {
				GmTreasureChest gmTreasureChest = mGmTreasureChests.get(j);
				if (gmTreasureChest.mType == tType) {
					cnt += gmTreasureChest.mAmount;
				}
			}

			for (int k = 0; k < mGmEquipments.size(); ++k) {
				GmEquipment gmEquipment = mGmEquipments.get(k);
				if (gmEquipment.mType == tType) {
					cnt += gmEquipment.mAmount;
				}
			}

			return cnt;
		}

		// 获得背包中指定配置编号的物品数量(宝物、宝箱、装备)
		public int getConfigTreasureCnt(int cfgID) {
			// Same sum as getSpecifiedTreasureCnt, matched by config number instead of item type.
			int cnt = 0;
			for (int i = 0; i < mGmTreasures.size(); ++i) {
				GmTreasure gmTreasure = mGmTreasures.get(i);
				if (gmTreasure.mConfigId == cfgID) {
					cnt += gmTreasure.mAmount;
				}
			}

			for (int j = 0; j < mGmTreasureChests.size(); ++j) {
				GmTreasureChest gmTreasureChest = mGmTreasureChests.get(j);
				if (gmTreasureChest.mConfigId == cfgID) {
					cnt += gmTreasureChest.mAmount;
				}
			}

			for (int k = 0; k < mGmEquipments.size(); ++k) {
				GmEquipment gmEquipment = mGmEquipments.get(k);
				if (gmEquipment.mConfigId == cfgID) {
					cnt += gmEquipment.mAmount;
				}
			}

			return cnt;
		}

		// 根据宝箱等级获得相应钥匙(钥匙的物品类型为7)
		public GmTreasure getOpenTreasureChestKey(int keyLevel) {
			// Returns the first treasure of item type 7 whose level equals keyLevel exactly, or
			// null.
			for (int i = 0; i < mGmTreasures.size(); ++i) {
				GmTreasure gmTreasure = mGmTreasures.get(i);
				if (gmTreasure.mType == 7 && gmTreasure.mLevel == keyLevel) {
					return gmTreasure;
				}
			}

			return null;
		}

		// ///////////////////////////获得背包已用容量////////////////////////////////////////////////
		public int getKnapsackUsedVolume() {
			// A non-stackable treasure or general good takes one slot, and a stackable one takes
			// ceil(amount / 999) slots. Each chest or equipment list entry takes one slot whatever
			// its amount, and resources take none. Example: 2000 stacked goods go 2000 → 1001 → 2,
			// for 3 slots; 999 takes 1 slot and an amount of 0 takes none.
			int usedVolume = 0;

			for (int i = 0; i < mGmTreasures.size(); ++i) {
				GmTreasure gmTreasure = mGmTreasures.get(i);
				if (gmTreasure.canOverlap == false) {
					usedVolume += 1;
				} else {
					int lapCnt = gmTreasure.mAmount;
					while (lapCnt != 0) {
						if ((lapCnt / MaxLapCnt) != 0) {
							usedVolume += 1;
							lapCnt = lapCnt - MaxLapCnt;
						} else {
							usedVolume += 1;
							lapCnt = 0;
						}
					}
				}
			}

			usedVolume += mGmTreasureChests.size();
			usedVolume += mGmEquipments.size();

			for (int i = 0; i < mGeneralGoodsList.size(); ++i) {
				GeneralGoods generalGoods = mGeneralGoodsList.get(i);
				if (generalGoods.canOverlap == false) {
					usedVolume += 1;
				} else {
					int lapCnt = generalGoods.mAmount;
					while (lapCnt != 0) {
						if ((lapCnt / MaxLapCnt) != 0) {
							usedVolume += 1;
							lapCnt = lapCnt - MaxLapCnt;
						} else {
							usedVolume += 1;
							lapCnt = 0;
						}
					}
				}
			}

			return usedVolume;
		}

		///////////////////////////////获得背包未用容量///////////////////////////////////
		public int getKnapsackUnusedVolume() {
			// Returns 70 minus the used slots; the result is negative when the used slots exceed
			// capacity.
			return capacity - getKnapsackUsedVolume();
		}

		// ///////////////////////////////获得不在礼包范围内的宝箱数量////////////////////////////////
		public static final int MINID_GIFTPKG = 500;
		/**
		 * Gift config numbers are the range above MINID_GIFTPKG up to and including MAXID_GIFTPKG;
		 * setKnapsack also uses these bounds to fill mPuteChests.
		 */
		public static final int MAXID_GIFTPKG = 999;

		/**
		 * Counts list entries rather than amounts, so a stack of chests counts once. Example:
		 * configs 100, 600, 999 and 1000 give 2.
		 */
		public int getChestsCntExceptGift() {
			int chestCnt = 0;
			for (int i = 0; i < mGmTreasureChests.size(); ++i) {
				GmTreasureChest gmChest = mGmTreasureChests.get(i);
				if ((gmChest.mConfigId > MINID_GIFTPKG) && (gmChest.mConfigId <= MAXID_GIFTPKG)) {

				} else {
					chestCnt += 1;
				}
			}
			return chestCnt;
		}
	}
	
	/**
	 * Technology record; the protocol overload of setTechs sets only id, type and level, leaving
	 * mTechStatus and mTime unchanged.
	 */
	public static class GmTechs implements java.io.Serializable {
		public static final long serialVersionUID = 1920288133;
		public long mId = 0;
		public int mType = 0;
		public int mTechStatus = 0;
		public int mLevel = 0;
		public float mTime = 0;

		public void setTechs(GmTechs techs) {
			this.mId = techs.mId;
			this.mType = techs.mType;
			this.mTechStatus = techs.mTechStatus;
			this.mLevel = techs.mLevel;
			this.mTime = techs.mTime;
		}

		public void setTechs(com.evnomex.protocol.ProtoPlayer.Tech techs) {
			this.mId = techs.getId();
			this.mType = techs.getType().getNumber();
			this.mLevel = techs.getLevel();
		}
	}

	/**
	 * Technologies keyed by mType, so add stores each technology under its type and get, remove
	 * and clear work by type.
	 */
	public static class GmTechsInfo implements java.io.Serializable {
		public static final long serialVersionUID = 1920288101;
		public IntMap<GmTechs> mTypeToTechs = new IntMap<GmTechs>();

		public void add(GmTechs techs) {
			mTypeToTechs.put(techs.mType, techs);
		}

		public void remove(int type) {
			mTypeToTechs.remove(type);
		}

		public GmTechs get(int type) {
			return mTypeToTechs.get(type);
		}

		public void clear() {
			mTypeToTechs.clear();
		}
	}

	/**
	 * Friend or other-player record that is shared by the three friend lists below.
	 */
	public static class GmFriend implements java.io.Serializable {
		public static final long serialVersionUID = 1920288088;
		public long mId = 0;
		public int mRoleId = 0;
		public String mName = null;
		public String mAllianceName = null;
		public int mLevel = 0;
		public boolean mIsVip = false;
		public int mPeerageId = 0;
		public int mCityNum = 0;
		public int mWildernessNum = 0;
		public int mMoutainNum = 0;
		public String mSelfIntro = null;
		public boolean isOnline = false;

		/**
		 * Copies all twelve fields from the other record, including the peerage id.
		 */
		public void setFriend(GmFriend friend) {
			this.mId = friend.mId;
			this.mRoleId = friend.mRoleId;
			this.mName = friend.mName;
			this.mAllianceName = friend.mAllianceName;
			this.mLevel = friend.mLevel;
			this.mIsVip = friend.mIsVip;
			this.mCityNum = friend.mCityNum;
			this.mWildernessNum = friend.mWildernessNum;
			this.mMoutainNum = friend.mMoutainNum;
			this.mSelfIntro = friend.mSelfIntro;
			this.isOnline = friend.isOnline;
			this.mPeerageId = friend.mPeerageId;
		}

		public void setFriend(ProtoPlayer.Actor friend) {
			mId = friend.getId();
			mRoleId = friend.getAvatarId();
			mName = friend.getName();
			mAllianceName = friend.getAllianceName();
			mLevel = friend.getLevel();
			// A positive remaining VIP time sets the flag.
			this.mIsVip = friend.getVipRemainTime() > 0;
			mCityNum = friend.getCityNum();
			mWildernessNum = friend.getWildernessNum();
			mMoutainNum = friend.getMoutainFortNum();
			mSelfIntro = friend.getSelfIntro();
			isOnline = friend.getIsOnline();
			mPeerageId = friend.getPeerage();
		}

		/**
		 * Resets the strings to empty text, not to the null they start with, so a cleared record
		 * holds no null strings.
		 */
		public void clear(){
			mId = 0;
			mRoleId = 0;
			mName = "";
			mAllianceName = "";
			mLevel  = 0;
			mIsVip = false;
			mCityNum = 0;
			mWildernessNum = 0;
			mMoutainNum = 0;
			mSelfIntro = "";
			isOnline = false;
			mPeerageId = 0;
		}
	}

	/**
	 * A map for lookup by id and a list for display order; addFriend and deleteFriend keep the two
	 * in step.
	 */
	public static class GmFriendsList implements java.io.Serializable {
		public static final long serialVersionUID = 1920288100;
		public LongMap<GmFriend> mGmFriendsMap = new LongMap<GmFriend>();
		public ArrayList<GmFriend> mGmFriendsList = new ArrayList<GmFriend>();

		/**
		 * Rebuilds from scratch. If the same id appears twice in the input, the list gets both
		 * entries while the map entry for that id is written twice. mIsVip is only ever set to
		 * true here, which works because every record is new and starts as false.
		 */
		public void setFriendsList(List<ProtoPlayer.Actor> friendActors) {
			clearFriendsList();
			for (int i = 0; i < friendActors.size(); ++i) {
				GmFriend gmFriend = new GmFriend();
				ProtoPlayer.Actor friendActor = friendActors.get(i);
				gmFriend.mId = friendActor.getId();
				gmFriend.mRoleId = friendActor.getAvatarId();
				gmFriend.mName = friendActor.getName();
				gmFriend.mAllianceName = friendActor.getAllianceName();
				gmFriend.mLevel = friendActor.getLevel();
				if (friendActor.getVipRemainTime() > 0) {
					gmFriend.mIsVip = true;
				}
				gmFriend.mCityNum = friendActor.getCityNum();
				gmFriend.mWildernessNum = friendActor.getWildernessNum();
				gmFriend.mMoutainNum = friendActor.getMoutainFortNum();
				gmFriend.mSelfIntro = friendActor.getSelfIntro();
				gmFriend.isOnline = friendActor.getIsOnline();
				gmFriend.mPeerageId = friendActor.getPeerage();

				long mId = gmFriend.mId;
				mGmFriendsMap.put(mId, gmFriend);
				mGmFriendsList.add(gmFriend);
			}
		}

		/**
		 * Ignores a friend whose id is already in the map, so the list does not gain a second
		 * entry for that id.
		 */
		public void addFriend(GmFriend gmFriend) {
			if (mGmFriendsMap.containsKey(gmFriend.mId) == false) {
				mGmFriendsMap.put(gmFriend.mId, gmFriend);
				mGmFriendsList.add(gmFriend);
			}
		}
		
		public int size() {
			return mGmFriendsList.size();
		}

		/**
		 * GmFriend does not override equals, so indexOf finds the exact stored object before
		 * remove(int) takes it out of the list.
		 */
		public void deleteFriend(long friendId) {
			if (mGmFriendsMap.containsKey(friendId)) {
				GmFriend gmFriend = mGmFriendsMap.get(friendId);// 取得friendId所对应的好友
				int index = mGmFriendsList.indexOf(gmFriend);// 取得该好友的序号
				mGmFriendsList.remove(index);
				mGmFriendsMap.remove(friendId);
			}
		}

		/**
		 * 根据friendId查找好友，找不到返回null
		 */
		public GmFriend getFriendById(long friendId) {
			if (mGmFriendsMap != null) {
				return mGmFriendsMap.get(friendId);
			}
			return null;
		}
		/**
		 * Walks to the requested position and returns null for an index that is negative or not
		 * less than the size, rather than throwing. Example: size 3 and index 5 give null.
		 */
		public GmFriend getFriendByIndex(int index){
			if (this.mGmFriendsList != null){
				for (int i = 0; i < mGmFriendsList.size(); ++i){
					GmFriend friend = this.mGmFriendsList.get(i);
					if (i == index)
						return friend;
				}
			}
			return null;
		}
		public boolean isMyFriend(long playerId)
		{
			return this.mGmFriendsMap.containsKey(playerId);
		}
		/**
		 * Stable sort that moves online friends ahead of offline ones and keeps the order within
		 * each group; the comparator below returns -1 when only f1 is online.
		 */
		public void friendsOrder() {
			FriendsComparator comparator = new FriendsComparator();
			Collections.sort(mGmFriendsList, comparator);
		}

		public class FriendsComparator implements Comparator<GmFriend> {
			public int compare(GmFriend f1, GmFriend f2) {
				int online1 = 0;
				int online2 = 0;
				if (f1.isOnline){
					online1 = 1;
				}
				if (f2.isOnline){
					online2 = 1;
				}
				return  online2 - online1;
			}
		}

		public void clearFriendsList() {
			mGmFriendsMap.clear();
			mGmFriendsList.clear();
		}
	}
	
	/**
	 * Same map-and-list pattern as GmFriendsList, for player search results; the delete and lookup
	 * methods take int ids.
	 */
	public static class GmSeekFriendsList implements java.io.Serializable {
		public static final long serialVersionUID = 1920288101;
		public LongMap<GmFriend> mGmSeekFriendsMap= new LongMap<GmFriend>();
		public List<GmFriend> mGmSeekFriendsList= new ArrayList<GmFriend>();

		/**
		 * Rebuilds the results from scratch with the same field mapping as setFriendsList.
		 */
		public void setSeekFriendsList(List<ProtoPlayer.Actor> SeekFriendActors) {
		
			clearFriendsList();
			
			for (int i = 0; i < SeekFriendActors.size(); ++i) 
			{
				GmFriend gmFriend = new GmFriend();
				ProtoPlayer.Actor friendActor = SeekFriendActors.get(i);
				gmFriend.mId = friendActor.getId();
				gmFriend.mRoleId = friendActor.getAvatarId();
				gmFriend.mName = friendActor.getName();
				gmFriend.mLevel = friendActor.getLevel();
				gmFriend.mAllianceName = friendActor.getAllianceName();
				if (friendActor.getVipRemainTime() > 0) {
					gmFriend.mIsVip = true;
				}
				gmFriend.mCityNum = friendActor.getCityNum();
				gmFriend.mWildernessNum = friendActor.getWildernessNum();
				gmFriend.mMoutainNum = friendActor.getMoutainFortNum();
			
				gmFriend.mSelfIntro = friendActor.getSelfIntro();
				gmFriend.isOnline = friendActor.getIsOnline();
				gmFriend.mPeerageId = friendActor.getPeerage();

				long mId = gmFriend.mId;
				mGmSeekFriendsMap.put(mId, gmFriend);
				mGmSeekFriendsList.add(gmFriend);
			}
		}

		public void addFriend(GmFriend gmFriend) {
			if (mGmSeekFriendsMap.containsKey(gmFriend.mId) == false) {
				mGmSeekFriendsMap.put(gmFriend.mId, gmFriend);
				mGmSeekFriendsList.add(gmFriend);
			}
		}

		public void deleteFriend(int friendId) {
			if (mGmSeekFriendsMap.containsKey(friendId)) {
				GmFriend gmFriend = mGmSeekFriendsMap.get(friendId);
				int index = mGmSeekFriendsList.indexOf(gmFriend);
				mGmSeekFriendsList.remove(index);
				mGmSeekFriendsMap.remove(friendId);
			}
		}

		/**
		 * 根据friendId查找好友，找不到返回null
		 */
		public GmFriend getFriendById(int friendId) {
			if (mGmSeekFriendsMap != null) {
				return mGmSeekFriendsMap.get(friendId);
			}
			return null;
		}
		
		public GmFriend getFriendByIndex(int index)
		{
			if(this.mGmSeekFriendsList != null)
			{
				for(int i=0; i < mGmSeekFriendsList.size(); ++i)
				{
					GmFriend friend = this.mGmSeekFriendsList.get(i);
					if(i == index)
					return friend;
				}
			}
			return null;
		}
		public void clearFriendsList() {
			mGmSeekFriendsMap.clear();
			mGmSeekFriendsList.clear();
		}
	}
	
	/**
	 * Same map-and-list pattern, for incoming friend requests.
	 */
	public static class GmRequestFriendsList implements java.io.Serializable {
		public static final long serialVersionUID = 1920288102;
		public LongMap<GmFriend> mGmRequestFriendsMap= new LongMap<GmFriend>();
		public List<GmFriend> mGmRequestFriendsList= new ArrayList<GmFriend>();

		public void setRequestFriendsList(List<ProtoPlayer.Actor> RequestFriendActors) {
		
			clearFriendsList();
			
			for (int i = 0; i < RequestFriendActors.size(); ++i) 
			{
				GmFriend gmFriend = new GmFriend();
				ProtoPlayer.Actor friendActor = RequestFriendActors.get(i);
				gmFriend.mId = friendActor.getId();
				// Skips an actor whose id was already added earlier in this call, so the first
				// occurrence wins and the list and map stay the same size, unlike setFriendsList.
				if(!this.mGmRequestFriendsMap.containsKey(gmFriend.mId))
				{
					gmFriend.mRoleId = friendActor.getAvatarId();
					gmFriend.mName = friendActor.getName();
					gmFriend.mLevel = friendActor.getLevel();
					gmFriend.mAllianceName = friendActor.getAllianceName();
					if (friendActor.getVipRemainTime() > 0) {
						gmFriend.mIsVip = true;
					}
					gmFriend.mCityNum = friendActor.getCityNum();
					gmFriend.mWildernessNum = friendActor.getWildernessNum();
					gmFriend.mMoutainNum = friendActor.getMoutainFortNum();				
					gmFriend.mSelfIntro = friendActor.getSelfIntro();
					gmFriend.isOnline = friendActor.getIsOnline();
					gmFriend.mPeerageId = friendActor.getPeerage();
	
					long mId = gmFriend.mId;
					mGmRequestFriendsMap.put(mId, gmFriend);
					mGmRequestFriendsList.add(gmFriend);
				}
			}
		}

		public void addFriend(GmFriend gmFriend) {
			if (mGmRequestFriendsMap.containsKey(gmFriend.mId) == false) {
				mGmRequestFriendsMap.put(gmFriend.mId, gmFriend);
				mGmRequestFriendsList.add(gmFriend);
			}
		}

		public void deleteFriend(long friendId) {
			if (mGmRequestFriendsMap.containsKey(friendId)) {
				GmFriend gmFriend = mGmRequestFriendsMap.get(friendId);
				int index = mGmRequestFriendsList.indexOf(gmFriend);
				mGmRequestFriendsList.remove(index);
				mGmRequestFriendsMap.remove(friendId);
			}
		}

		/**
		 * 根据friendId查找好友，找不到返回null
		 */
		public GmFriend getFriendById(int friendId) {
			if (mGmRequestFriendsMap != null) {
				return mGmRequestFriendsMap.get(friendId);
			}
			return null;
		}
		
		public GmFriend getFriendByIndex(int index)
		{
			if(this.mGmRequestFriendsList != null)
			{
				for(int i=0; i < mGmRequestFriendsList.size(); ++i)
				{
					GmFriend friend = this.mGmRequestFriendsList.get(i);
					if(i == index)
					return friend;
				}
			}
			return null;
		}
		public void clearFriendsList() {
			mGmRequestFriendsMap.clear();
			mGmRequestFriendsList.clear();
		}
	}

}
