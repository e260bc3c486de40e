/*
 * Keeps the client-side model of a player's alliance as nested serializable classes, filled from
 * protocol messages such as AllianceInfo, Actor, Territory and ResAmount. Most list holders keep a
 * LongMap or IntMap keyed by id beside an ArrayList of the same objects, so each add, remove and
 * clear here updates both to keep them in step. The resource holder guards one GmUnionResource
 * with a lock and clamps totals using alliance level limits taken from ConfigRes and the union
 * held by GmCenter. releaseAllUnionInfo resets the shared holders reached through GmCenter.
 */
package com.evnomex.model;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceLevel;
import com.evnomex.gameres.resconfig.AllianceLevel.LevelEffect;
import com.evnomex.model.City.GmCorps;
import com.evnomex.model.Player.GmFriend;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoAlliance.AllianceInfo;
import com.evnomex.protocol.ProtoAlliance.Territory;
import com.evnomex.protocol.ProtoBasis.ResAmount;
import com.evnomex.protocol.ProtoBasis.eResType;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.protocol.ProtoPlayer.Actor;
import com.evnomex.protocol.ProtoPlayer.BattleArray;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.Productivity;

import gameengine.utils.IntMap;
import gameengine.utils.LongMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only static nested model classes and one static reset helper; it has no instance fields of
 * its own.
 */
public class Union {

	// 联盟信息（基本）
	public static class GmUnion implements Serializable {

		/**
		 * Each nested class uses Integer.MIN_VALUE plus its own offset as serialVersionUID;
		 * changing a value stops objects written under the old value from deserializing.
		 */
		public static final long serialVersionUID = Integer.MIN_VALUE;

		// 联盟唯一的id
		public long mId = 0;
		// 联盟的名字
		public String mName = null;
		// 联盟的等级
		public int mLevel = 0;
		// 联盟的当前人数
		public int mCurPeopleNum = 0;
		// 联盟的最大人数
		public int mMaxPeopleNum = 0;
		// 联盟的领地id
		public int mTerritoryID = -1;
		// 联盟的领地名字
		public String mTerritoryName = null;
		// 联盟在服务器的排行
		public int mRanking = 0;
		// 酋长id
		public long mLeaderId = 0;
		// 酋长姓名
		public String mLeaderName = null;
		// 联盟简介
		public String mIntro = null;
		// 联盟公告
		public String mNotice = null;
		// 联盟声望
		public int mReputation = 0;
		// 联盟最大成员数
		public int mMaxMembers = 0;
		// 部落粮食消耗速率
		public float mGrainConsumeRate = 0;
		// 防御阵型
		public int mDefenceBattleArray = 0;
		// 粮食自动购买剩余时间
		public long mAutoSupplyRemainTime = 0;
		// 开启自动补给
		public boolean mIsEnabledGoldAutoSupply = false;

		/**
		 * Copies every field from another GmUnion into this one; String fields are shared by
		 * reference.
		 */
		public void setUnion(GmUnion union) {
			mId = union.mId;
			mName = union.mName;
			mLevel = union.mLevel;
			mCurPeopleNum = union.mCurPeopleNum;
			mMaxPeopleNum = union.mMaxPeopleNum;
			mTerritoryID = union.mTerritoryID;
			mTerritoryName = union.mTerritoryName;
			mRanking = union.mRanking;
			mLeaderId = union.mLeaderId;
			mLeaderName = union.mLeaderName;
			mIntro = union.mIntro;
			mNotice = union.mNotice;
			mReputation = union.mReputation;
			mMaxMembers = union.mMaxMembers;
			mGrainConsumeRate = union.mGrainConsumeRate;
			mDefenceBattleArray = union.mDefenceBattleArray;
			mAutoSupplyRemainTime = union.mAutoSupplyRemainTime;
			mIsEnabledGoldAutoSupply = union.mIsEnabledGoldAutoSupply;
		}

		/**
		 * Maps one AllianceInfo message onto these fields; the poster becomes mNotice and the
		 * chieftain becomes the leader.
		 */
		public void setUnion(AllianceInfo union) {
			mId = union.getId();
			mName = union.getName();
			mLevel = union.getLevel();
			mCurPeopleNum = union.getPeopleNum();
			mMaxPeopleNum = union.getPeopleCapacity();
			mTerritoryID = union.getTerritoryId();
			mTerritoryName = union.getTerritory();
			mRanking = union.getRanking();
			mLeaderId = union.getChieftainId();
			mLeaderName = union.getChieftainName();
			mIntro = union.getIntro();
			mNotice = union.getPoster();
			mReputation = union.getReputation();
			mMaxMembers = union.getMaxMembers();
			// Stores the enum's protocol number as a plain int.
			mDefenceBattleArray = union.getDefensiveBattleArray().getNumber();
			mAutoSupplyRemainTime = union.getAutoBuyFoodRemainTime();
			mIsEnabledGoldAutoSupply = union.getIsEnabledSpendGoldAutoBuy();

			// Takes the yield of the first FOOD entry in the consume-rate list and stops. For
			// entries WOOD 3 and FOOD 12.5 the rate becomes 12.5; with no FOOD entry
			// mGrainConsumeRate keeps its previous value.
			for (int i = 0; i < union.getConsumeRateCount(); i++) {
				Productivity buff = union.getConsumeRate(i);
				if (eResType.FOOD == buff.getType()) {
					mGrainConsumeRate = (float)buff.getYield();
					break;
				}
			}
		}
	}

	// 联盟列表信息
	public static class GmUnionList implements Serializable {
		public static final long serialVersionUID = Integer.MIN_VALUE + 1;

		/*
		 * 联盟主信息 本设计有以下特点： 1、Map查询、删除效率很高。而数组或List查询、删除效率很低 2、数组、List遍历速度快，而Map遍历速度慢
		 */
		public LongMap<GmUnion> mGmUnionMap = new LongMap<GmUnion>();
		/**
		 * Holds the same GmUnion objects as the map, in message order, so index lookups follow
		 * server order while id lookups go through the map.
		 */
		public List<GmUnion> mGmUnionList = new ArrayList<GmUnion>();

		// 设置联盟到联盟列表中
		public void setUnionGmUnionList(List<AllianceInfo> unionList) {
			// Clearing first makes a refresh replace the previous contents instead of appending to
			// them.
			clearUnionList();

			for (int i = 0; i < unionList.size(); i++) {
				GmUnion gmUnion = new GmUnion();
				AllianceInfo unionInfo = unionList.get(i);
				// Copies only the listing fields; grain rate, defence array and auto-supply fields
				// stay at their defaults on these objects.
				gmUnion.mId = unionInfo.getId();
				gmUnion.mName = unionInfo.getName();
				gmUnion.mLevel = unionInfo.getLevel();
				gmUnion.mCurPeopleNum = unionInfo.getPeopleNum();
				gmUnion.mMaxPeopleNum = unionInfo.getPeopleCapacity();
				gmUnion.mTerritoryID = unionInfo.getTerritoryId();
				gmUnion.mTerritoryName = unionInfo.getTerritory();
				gmUnion.mRanking = unionInfo.getRanking();
				gmUnion.mLeaderId = unionInfo.getChieftainId();
				gmUnion.mLeaderName = unionInfo.getChieftainName();
				gmUnion.mIntro = unionInfo.getIntro();
				gmUnion.mNotice = unionInfo.getPoster();
				gmUnion.mReputation = unionInfo.getReputation();
				gmUnion.mMaxMembers = unionInfo.getMaxMembers();

				long unionId = gmUnion.mId;
				// Unlike the member list, there is no duplicate check here, so a repeated id adds
				// a second entry to the list.
				mGmUnionMap.put(unionId, gmUnion);
				mGmUnionList.add(gmUnion);
			}
		}

		// 通过id取联盟对象
		public GmUnion getUnionById(long unionId) {
			// The map is created with the field and never set to null in this class, so this
			// returns the map lookup.
			return mGmUnionMap != null ? mGmUnionMap.get(unionId) : null;
		}

		// 通过索引取联盟对象
		public GmUnion getUnionByIndex(int index) {
			// Walks the list up to the index; a negative or too large index returns null instead
			// of throwing, e.g. index 5 on a list of 3 gives null.
			if (mGmUnionList != null) {
				for (int i = 0; i < mGmUnionList.size(); i++) {
					GmUnion union = mGmUnionList.get(i);
					if (i == index) {
						return union;
					}
				}
			}
			return null;
		}

		/**
		 * Linear scan that returns the first union whose territory id equals the argument, or null
		 * when none matches.
		 */
		public GmUnion getUnionByUcityId(int UcityId) {
			GmUnion union = null;

			for (int i = 0; i < mGmUnionList.size(); i++) {
				union = mGmUnionList.get(i);
				int territoryId = union.mTerritoryID;
				if (territoryId == UcityId) {
					return union;
				}
			}

			return null;
		}

		// 清空联盟列表
		public void clearUnionList() {
			// Both containers are emptied together to keep them in step.
			mGmUnionMap.clear();
			mGmUnionList.clear();
		}
	}

	// 活动信息
	public static class GmUnionTreasure implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 7;

		// 唯一的id
		public long mId;
		// 活动cfgno
		public int mConfigId;
		// 活动名字
		public String mName;
		// 活动的剩余时间
		public String mDesc;
		// 活动数量
		public int mNum;
		// 活动积分
		public int mPointNeed;
		// 活动icon文件名
		public String mIconName;
		// 活动图标路径
		public String mIconUrl;

	}

	// 联盟活动信息
	public static class GmUnionTreasureList implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 8;

		/**
		 * Keyed by treasure id and holds the same objects as mTreasureList.
		 */
		public LongMap<GmUnionTreasure>	mTreasureMap	= new LongMap<GmUnionTreasure>();

		public ArrayList<GmUnionTreasure>	mTreasureList	= new ArrayList<GmUnionTreasure>();

		// 设置活动列表
		public void setTreasureList(List<ProtoPlayer.Treasure> fromList) {
			// Rebuilds from the message; mDesc, mPointNeed and mIconName are not filled here and
			// keep their defaults.
			clearTreasureList();
			for (int i = 0; i < fromList.size(); i++) {
				GmUnionTreasure toTreasure = new GmUnionTreasure();
				ProtoPlayer.Treasure fromTreasure = fromList.get(i);
				toTreasure.mId = fromTreasure.getId();
				toTreasure.mConfigId = fromTreasure.getCfgNo();
				toTreasure.mName = fromTreasure.getName();
				toTreasure.mNum = fromTreasure.getAmount();
				toTreasure.mIconUrl = fromTreasure.getIconUrl();

				mTreasureMap.put(toTreasure.mId, toTreasure);
				mTreasureList.add(toTreasure);
			}
		}

		/**
		 * Counted from the list, which holds one entry per map key when both were filled through
		 * this class.
		 */
		public int size() {
			return mTreasureList.size();
		}

		// 通过id取联盟活动对象
		public GmUnionTreasure getTreasureById(long treasureId) {
			// The map is never set to null in this class, so this returns the map lookup.
			return mTreasureMap != null ? mTreasureMap.get(treasureId) : null;
		}

		// 通过索引取联盟活动对象
		public GmUnionTreasure getTreasureByIndex(int index) {
			// Returns null for an index outside 0 to size minus 1 rather than throwing.
			if (mTreasureList != null) {
				for (int i = 0; i < mTreasureList.size(); i++) {
					GmUnionTreasure treasure = mTreasureList.get(i);
					if (i == index) {
						return treasure;
					}
				}
			}
			return null;
		}

		// 添加活动
		public void addTreasure(GmUnionTreasure gmTreasure) {
			// A treasure whose id is already present is ignored, so the first object added for an
			// id is kept.
			if (!mTreasureMap.containsKey(gmTreasure.mId)) {
				mTreasureMap.put(gmTreasure.mId, gmTreasure);
				mTreasureList.add(gmTreasure);
			}
		}

		// 删除活动
		public void removeTreasure(long mTreasureId) {
			// Relies on map and list holding the same object: indexOf compares with equals, which
			// GmUnionTreasure does not override, so the match is by identity.
			if (mTreasureMap.containsKey(mTreasureId)) {
				GmUnionTreasure gmUnionTreasure = mTreasureMap.get(mTreasureId);
				int index = mTreasureList.indexOf(gmUnionTreasure);
				mTreasureList.remove(index);
				// The map entry is removed after the list entry so both stay in step.
				mTreasureMap.remove(mTreasureId);
			}
		}

		// 清空活动列表
		public void clearTreasureList() {
			mTreasureMap.clear();
			mTreasureList.clear();
		}
	}

	// 联盟成员信息
	public static class GMUnionMember implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 2;

		// 成员的唯一id
		public long mId = 0;
		// 成员的角色id
		public int mRoleId = 0;
		// 成员的名字
		public String mName = null;
		// 联盟的名字
		public String mAllianceName = null;
		// 成员的等级
		public int mLevel = 0;
		// 成员的权限
		public int mAuthority = 0;
		// 成员的贡献值
		public int mContriValue = 0;
		// 成员的vip
		public boolean mIsVip = false;
		// 成员的官职
		public int mPeerageId = 0;
		// 成员所占有的城池数
		public int mCityNum = 0;
		// 成员所占有的野地数
		public int mWildernessNum = 0;
		// 成员所占有的据点数
		public int mMoutainNum = 0;
		// 成员在线情况
		public boolean isOnline = false;
		// 成员的自我介绍
		public String mSelfIntro = null;

		/**
		 * Copies every field from another member, peerage included.
		 */
		public void setMember(GMUnionMember member) {
			mId = member.mId;
			mRoleId = member.mRoleId;
			mName = member.mName;
			mAllianceName = member.mAllianceName;
			mLevel = member.mLevel;
			mAuthority = member.mAuthority;
			mContriValue = member.mContriValue;
			mIsVip = member.mIsVip;
			mCityNum = member.mCityNum;
			mWildernessNum = member.mWildernessNum;
			mMoutainNum = member.mMoutainNum;
			mSelfIntro = member.mSelfIntro;
			isOnline = member.isOnline;
			mPeerageId = member.mPeerageId;
		}
	}

	// 联盟成员信息列表
	public static class GmUnionMemberList implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 3;

		// 联盟的成员
		/*
		 * 本设计有以下特点： 1、Map查询、删除效率很高。而数组或List查询、删除效率很低 2、数组、List遍历速度快，而Map遍历速度慢
		 */
		public LongMap<GMUnionMember>	mGmUnionMembersMap	= new LongMap<GMUnionMember>();

		public ArrayList<GMUnionMember>	mGmUnionMembersList = new ArrayList<GMUnionMember>();

		// 设置联盟成员
		public void setUnionMembersList(List<Actor> unionMemberActors) {
			// Rebuilds the list, skipping any id already added, so the first occurrence of a
			// repeated id wins and later ones are dropped.
			clearUnionMembersList();
			for (int i = 0; i < unionMemberActors.size(); i++) {
				GMUnionMember gmUnionMember = new GMUnionMember();
				Actor unionMemberActor = unionMemberActors.get(i);
				gmUnionMember.mId = unionMemberActor.getId();
				// Duplicate check against the map before any other field is read.
				if (!mGmUnionMembersMap.containsKey(gmUnionMember.mId)) {
					gmUnionMember.mRoleId = unionMemberActor.getAvatarId();
					gmUnionMember.mName = unionMemberActor.getName();
					gmUnionMember.mAllianceName = unionMemberActor.getAllianceName();
					gmUnionMember.mLevel = unionMemberActor.getLevel();
					gmUnionMember.mAuthority = unionMemberActor.getAllyAuth().getNumber();
					gmUnionMember.mContriValue = unionMemberActor.getContribValue();

					// VIP is derived from the remaining VIP time: any value above 0 sets the flag,
					// while 0 or less leaves it false.
					long vipRemainTime = unionMemberActor.getVipRemainTime();
					if (vipRemainTime > 0) {
						gmUnionMember.mIsVip = true;
					}

					gmUnionMember.mCityNum = unionMemberActor.getCityNum();
					gmUnionMember.mWildernessNum = unionMemberActor.getWildernessNum();
					gmUnionMember.mMoutainNum = unionMemberActor.getMoutainFortNum();
					gmUnionMember.mSelfIntro = unionMemberActor.getSelfIntro();
					gmUnionMember.isOnline = unionMemberActor.getIsOnline();
					gmUnionMember.mPeerageId = unionMemberActor.getPeerage();
					
					long unionMemberId = gmUnionMember.mId;
					// 向Map中添加数据
					mGmUnionMembersMap.put(unionMemberId, gmUnionMember);
					// 向List中添加数据
					mGmUnionMembersList.add(gmUnionMember);
				}
			}
		}

		// 添加一个成员
		public void addUnionMember(GMUnionMember gmUnionMember) {
			// Ignores a member whose id is already present, keeping map and list one-to-one.
			if (!mGmUnionMembersMap.containsKey(gmUnionMember.mId)) {
				mGmUnionMembersMap.put(gmUnionMember.mId, gmUnionMember);
				mGmUnionMembersList.add(gmUnionMember);
			}
		}

		// 获取联盟成员数目
		public int size() {
			return mGmUnionMembersList.size();
		}

		// 删除指定id的联盟成员对象
		public void deleteUnionMember(long unionmenberId) {
			// Finds the list position through the map's object; indexOf matches by identity
			// because GMUnionMember does not override equals.
			if (mGmUnionMembersMap.containsKey(unionmenberId)) {
				GMUnionMember gmUnionMember = mGmUnionMembersMap.get(unionmenberId);
				int index = mGmUnionMembersList.indexOf(gmUnionMember);
				mGmUnionMembersList.remove(index);
				mGmUnionMembersMap.remove(unionmenberId);
			}
		}

		// 通过id取联盟成员对象
		public GMUnionMember getUnionMemberById(long memberId) {
			// The map is never set to null in this class, so this returns the map lookup.
			return mGmUnionMembersMap != null ? mGmUnionMembersMap.get(memberId) : null;
		}

		// 通过索引取联盟成员对象
		public GMUnionMember getUnionMemberByIndex(int index) {
			// Returns null for an index outside the list instead of throwing.
			if (mGmUnionMembersList != null) {
				for (int i = 0; i < mGmUnionMembersList.size(); i++) {
					GMUnionMember member = mGmUnionMembersList.get(i);
					if (i == index) {
						return member;
					}
				}
			}
			return null;
		}

		// 清空联盟成员列表
		public void clearUnionMembersList() {
			// Empties both containers together.
			mGmUnionMembersMap.clear();
			mGmUnionMembersList.clear();
		}
		
		// 成员排序(默认从高到低)
		public static class OrderType {

			/**
			 * Sort keys passed to unionMemberOrder; each sorts from high to low.
			 */
			public static final int BY_LEVEL = 1; // 城堡等级

			public static final int BY_AUTHORITY = 2; // 权限

			public static final int BY_CONTRIB_VALUE = 3; // 贡献值
		}
		
		/**
		 * Sorts only the list in place; the map is unaffected and index lookups then follow the
		 * new order. Collections.sort is stable, so members that compare equal keep their previous
		 * relative order.
		 */
		public void unionMemberOrder(int orderType) {
			Mycomparator comparator = new Mycomparator(orderType);
			Collections.sort(mGmUnionMembersList, comparator);
		}
		
		// 成员排序(默认从高到低)
		public class Mycomparator implements Comparator<GMUnionMember> {

			/**
			 * Chosen once at construction and read on every comparison.
			 */
			private int orderType = 0;

			Mycomparator(int orderType) {
				this.orderType = orderType;
			}

			/**
			 * Orders from high to low by the chosen key, then by tie-breakers. Example with
			 * BY_LEVEL: A has level 10 and authority 2, B has level 10 and authority 3; levels
			 * tie, so the result is 3 - 2 = 1 and B sorts ahead of A.
			 */
			@Override
			public int compare(GMUnionMember lhs, GMUnionMember rhs) {
				if (orderType == OrderType.BY_LEVEL) {
					if (lhs.mLevel == rhs.mLevel) {
						if (lhs.mAuthority == rhs.mAuthority) {
							return rhs.mContriValue - lhs.mContriValue;
						} else {
							return rhs.mAuthority - lhs.mAuthority;
						}
					} else {
						return rhs.mLevel - lhs.mLevel;
					}
				} else if (orderType == OrderType.BY_AUTHORITY) {
					// For authority ordering the tie-breakers are level, then contribution.
					if (lhs.mAuthority == rhs.mAuthority) {
						if (lhs.mLevel == rhs.mLevel) {
							return rhs.mContriValue - lhs.mContriValue;
						} else {
							return rhs.mLevel - lhs.mLevel;
						}
					} else {
						return rhs.mAuthority - lhs.mAuthority;
					}
				} else if (orderType == OrderType.BY_CONTRIB_VALUE) {
					// For contribution ordering the tie-breakers are authority, then level, unlike
					// the other two orders.
					if (lhs.mContriValue == rhs.mContriValue) {
						if (lhs.mAuthority == rhs.mAuthority) {
							return rhs.mLevel - lhs.mLevel;
						} else {
							return rhs.mAuthority - lhs.mAuthority;
						}
					} else {
						return rhs.mContriValue - lhs.mContriValue;
					}
				} else {
					// An unknown order type treats all members as equal, so the stable sort leaves
					// the list as it was.
					return 0;
				}
			}
		}
	}

	// 联盟成员申请列表
	public static class GmUnionManageApplyList implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 6;

		// 联盟的请求列表
		/*
		 * 本设计有以下特点： 1、Map查询、删除效率很高。而数组或List查询、删除效率很低 2、数组、List遍历速度快，而Map遍历速度慢
		 */
		public LongMap<GmFriend>	mGmUnionManageApplyMap	= null;

		/**
		 * Both containers start as null and are created only by setUnionManageApplyList, so null
		 * means no apply list is loaded yet.
		 */
		public List<GmFriend>		mGmUnionManageApplyList	= null;

		// 设置联盟成员申请列表
		public void setUnionManageApplyList(List<Actor> unionApplyActors) {
			// Fresh containers replace the old ones instead of clearing them, so any reference
			// kept to the previous list keeps its old contents.
			mGmUnionManageApplyMap = null;
			mGmUnionManageApplyList = null;
			mGmUnionManageApplyMap = new LongMap<GmFriend>();
			mGmUnionManageApplyList = new ArrayList<GmFriend>();

			for (int i = 0; i < unionApplyActors.size(); i++) {
				GmFriend gmplayer = new GmFriend();
				Actor applyActor = unionApplyActors.get(i);
				gmplayer.mId = applyActor.getId();
				// Skips an id already added, so the first entry for a repeated applicant wins.
				if (!mGmUnionManageApplyMap.containsKey(gmplayer.mId)) {
					gmplayer.mRoleId = applyActor.getAvatarId();
					gmplayer.mName = applyActor.getName();
					gmplayer.mAllianceName = applyActor.getAllianceName();
					gmplayer.mLevel = applyActor.getLevel();

					// VIP flag is set only when remaining VIP time is above 0.
					long vipRemainTime = applyActor.getVipRemainTime();
					if (vipRemainTime > 0) {
						gmplayer.mIsVip = true;
					}

					gmplayer.mCityNum = applyActor.getCityNum();
					gmplayer.mWildernessNum = applyActor.getWildernessNum();
					gmplayer.mMoutainNum = applyActor.getMoutainFortNum();
					gmplayer.mSelfIntro = applyActor.getSelfIntro();
					gmplayer.isOnline = applyActor.getIsOnline();
					gmplayer.mPeerageId = applyActor.getPeerage();
					
					long playerId = gmplayer.mId;
					// 向Map中添加数据
					mGmUnionManageApplyMap.put(playerId, gmplayer);
					// 向List中添加数据
					mGmUnionManageApplyList.add(gmplayer);
				}
			}
		}

		// 删除指定id的玩家
		public void deletePlayer(long playerId) {
			// The map null check also covers the list, since both are assigned together.
			if (mGmUnionManageApplyMap != null && mGmUnionManageApplyMap.containsKey(playerId)) {
				GmFriend gmPlayer = mGmUnionManageApplyMap.get(playerId);
				int index = mGmUnionManageApplyList.indexOf(gmPlayer);
				mGmUnionManageApplyList.remove(index);
				mGmUnionManageApplyMap.remove(playerId);
			}
		}

		// 通过id取联盟玩家对象
		public GmFriend getPlayerById(int playerId) {
			// Returns null when no apply list has been loaded.
			return mGmUnionManageApplyMap != null ? mGmUnionManageApplyMap.get(playerId) : null;
		}

		// 通过索引取联盟玩家对象
		public GmFriend getPlayerByIndex(int index) {
			// Returns null when the list is not loaded or the index is out of range.
			if (mGmUnionManageApplyList != null) {
				for (int i = 0; i < mGmUnionManageApplyList.size(); i++) {
					GmFriend friend = mGmUnionManageApplyList.get(i);
					if (i == index) {
						return friend;
					}
				}
			}
			return null;
		}

		// 清空申请列表
		public void clearUnionApplyList() {
			// Drops both containers; getters then return null until setUnionManageApplyList runs
			// again.
			mGmUnionManageApplyMap = null;
			mGmUnionManageApplyList = null;
		}
	}

	// 部落资源
	public static class GmUnionResource implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 9;

		// 木材
		public float mWood = 0;
		// 石材
		public float mStone = 0;
		// 铁矿
		public float mIron = 0;
		// 粮食
		public float mGrain = 0;
		// 人口
		public float mPopulation = 0;
		// 铜钱
		public float mCopper = 0;
		// 金币
		public float mGold = 0;
	}

	// 联盟资源资料
	public static class GmUnionResourceInfo implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 10;

		/**
		 * This one object holds the totals and is also the lock for every method of this class.
		 */
		public GmUnionResource gmUnionResource = new GmUnionResource();

		public void setUnionResource(List<ResAmount> resList) {
			// Only resource types present in the list are updated; missing types keep their
			// previous values and unlisted types are ignored.
			synchronized (gmUnionResource) {
				for (int i = 0; i < resList.size(); i++) {
					ResAmount res = resList.get(i);

					if (res.getType() == eResType.WOOD) {
						gmUnionResource.mWood = res.getAmount();
					} else if (res.getType() == eResType.STONE) {
						gmUnionResource.mStone = res.getAmount();
					} else if (res.getType() == eResType.IRON) {
						gmUnionResource.mIron = res.getAmount();
					} else if (res.getType() == eResType.FOOD) {
						gmUnionResource.mGrain = res.getAmount();
					} else if (res.getType() == eResType.POPULATION) {
						gmUnionResource.mPopulation = res.getAmount();
					} else if (res.getType() == eResType.COPPER) {
						gmUnionResource.mCopper = res.getAmount();
					} else if (res.getType() == eResType.GOLD) {
						gmUnionResource.mGold = res.getAmount();
					}
				}
			}
		}

		/**
		 * Copies the totals into the caller's object under the lock, so the caller sees all fields
		 * from one consistent moment.
		 */
		public void getUnionResource(GmUnionResource unionRes) {
			synchronized (gmUnionResource) {
				unionRes.mWood = gmUnionResource.mWood;
				unionRes.mStone = gmUnionResource.mStone;
				unionRes.mIron = gmUnionResource.mIron;
				unionRes.mGrain = gmUnionResource.mGrain;
				unionRes.mPopulation = gmUnionResource.mPopulation;
				unionRes.mCopper = gmUnionResource.mCopper;
				unionRes.mGold = gmUnionResource.mGold;

				unionRes.mCopper = gmUnionResource.mCopper;
			}
		}

		// 增加资源
		public void add(ConsumeRes res) {
			// Adds each amount, then clamps to the current alliance level's limits.
			synchronized (gmUnionResource) {
				gmUnionResource.mWood = gmUnionResource.mWood + res.mWood;
				gmUnionResource.mStone = gmUnionResource.mStone + res.mStone;
				gmUnionResource.mIron = gmUnionResource.mIron + res.mIron;
				gmUnionResource.mGrain = gmUnionResource.mGrain + res.mGrain;
				gmUnionResource.mCopper = gmUnionResource.mCopper + res.mCopper;
				gmUnionResource.mGold = gmUnionResource.mGold + res.mGold;
				gmUnionResource.mPopulation = gmUnionResource.mPopulation + res.mPopulation;

				// Reads the limits for the union level held by GmCenter. Wood, stone, iron and
				// grain are capped at the depot limit and population at the population limit;
				// copper and gold are not capped. Example: with a depot limit of 10000, wood 9500
				// plus 800 is 10300 and is cut to 10000.
				AllianceLevel allianceLevel = ConfigRes.instance().getAllianceLevel(false);
				GmUnion union = GmCenter.instance().getUnionInfo();
				LevelEffect levelEffect = allianceLevel.getLevelEffect(union.mLevel);

				// With no level effect for this level, no cap is applied.
				if (levelEffect != null) {
					if (gmUnionResource.mWood > levelEffect.mDepotLimit) {
						gmUnionResource.mWood = levelEffect.mDepotLimit;
					}

					if (gmUnionResource.mStone > levelEffect.mDepotLimit) {
						gmUnionResource.mStone = levelEffect.mDepotLimit;
					}

					if (gmUnionResource.mIron> levelEffect.mDepotLimit) {
						gmUnionResource.mIron = levelEffect.mDepotLimit;
					}

					if (gmUnionResource.mGrain > levelEffect.mDepotLimit) {
						gmUnionResource.mGrain = levelEffect.mDepotLimit;
					}

					if (gmUnionResource.mPopulation > levelEffect.mPopulationLimit) {
						gmUnionResource.mPopulation = levelEffect.mPopulationLimit;
					}
				}
			}
		}

		// 扣除资源
		public void reduce(ConsumeRes res) {
			// Subtracts each amount, then raises any negative total to 0, e.g. grain 50 minus 80
			// gives -30 and is stored as 0.
			synchronized (gmUnionResource) {
				gmUnionResource.mWood = gmUnionResource.mWood - res.mWood;
				gmUnionResource.mStone = gmUnionResource.mStone - res.mStone;
				gmUnionResource.mIron = gmUnionResource.mIron - res.mIron;
				gmUnionResource.mGrain = gmUnionResource.mGrain - res.mGrain;
				gmUnionResource.mCopper = gmUnionResource.mCopper - res.mCopper;
				gmUnionResource.mGold = gmUnionResource.mGold - res.mGold;
				gmUnionResource.mPopulation = gmUnionResource.mPopulation - res.mPopulation;
				if (gmUnionResource.mWood < 0) {
					gmUnionResource.mWood = 0;
				}

				if (gmUnionResource.mStone < 0) {
					gmUnionResource.mStone = 0;
				}

				if (gmUnionResource.mIron< 0) {
					gmUnionResource.mIron = 0;
				}

				if (gmUnionResource.mGrain < 0) {
					gmUnionResource.mGrain = 0;
				}

				if (gmUnionResource.mCopper < 0) {
					gmUnionResource.mCopper = 0;
				}

				if (gmUnionResource.mGold < 0) {
					gmUnionResource.mGold = 0;
				}

				if (gmUnionResource.mPopulation < 0) {
					gmUnionResource.mPopulation = 0;
				}
			}
		}

		// 清空联盟资源
		public void clearUnionRes() {
			// Zeroes every total under the same lock used by the other methods.
			synchronized (gmUnionResource) {
				gmUnionResource.mWood = 0;
				gmUnionResource.mStone = 0;
				gmUnionResource.mIron = 0;
				gmUnionResource.mGrain = 0;
				gmUnionResource.mPopulation = 0;
				gmUnionResource.mCopper = 0;
				gmUnionResource.mGold = 0;
			}
		}
	}

	// 联盟科技
	public static class GmUnionTech implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 4;

		// id
		public int mId = 0;
		// 科技类型(int, 科技类型)
		public int mType = 0;
		// 科技状态(int, 是否已开启)
		public int mTechStatus = 0;
		// 科技等级(int, 科技等级)
		public int mLevel = 0;
		// 科技时间
		public float mTime = 0;

		/**
		 * Copies every field from another tech.
		 */
		public void setUnionTech(GmUnionTech unionTech) {
			mId = unionTech.mId;
			mType = unionTech.mType;
			mTechStatus = unionTech.mTechStatus;
			mLevel = unionTech.mLevel;
			mTime = unionTech.mTime;
		}

		/**
		 * Updates only type and level from the message; id, status and time keep their previous
		 * values.
		 */
		public void setUnionTech(ProtoAlliance.AllianceInfo.AlTech tech) {
			mType = tech.getAlTechType().getNumber();
			mLevel = tech.getAlTechLevel();
		}
	}

	// 联盟科技队列，方便存储，查找
	public static class GmUnionTechsInfo implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 5;

		/**
		 * Number of tech entries created by the constructor.
		 */
		public static final int UNION_TECH_COUNT = 10; //联盟科技个数

		// 联盟的科技存储队列
		public ArrayList<GmUnionTech> mUnionTechList = new ArrayList<GmUnionTech>();

		/**
		 * Pre-fills one entry per type from 0 to 9 at level 0, so lookups by those types find an
		 * entry before any message arrives.
		 */
		GmUnionTechsInfo() {
			for (int i = 0; i < UNION_TECH_COUNT; i++) {
				GmUnionTech tech = new GmUnionTech();
				tech.mType = i;
				tech.mLevel = 0;
				mUnionTechList.add(tech);
			}
		}
		
		// 添加一个科技
		public void add(GmUnionTech tech) {
			// Ignores a tech whose type already exists; since types 0 to 9 are pre-filled, only
			// other types are appended unless one was removed.
			for (int i = 0; i < mUnionTechList.size(); i++) {
				GmUnionTech tmp = mUnionTechList.get(i);
				if (tmp.mType == tech.mType) {
					return;
				}
			}
			mUnionTechList.add(tech);
		}
		
		// 移除指定类型的科技
		public void remove(int type) {
			// Removes only the first entry of the given type.
			for (int i = 0; i < mUnionTechList.size(); i++) {
				GmUnionTech tmp = mUnionTechList.get(i);
				if (tmp.mType == type) {
					mUnionTechList.remove(i);
					return;
				}
			}
		}
		
		//更新指定类型科技的数据
		public void setTech(GmUnionTech tech) {
			// Copies into the existing entry of the same type; when no entry of that type exists
			// nothing is added.
			for (int i = 0; i < mUnionTechList.size(); i++) {
				GmUnionTech tmp = mUnionTechList.get(i);
				if (tmp.mType == tech.mType) {
					tmp.setUnionTech(tech);
					return;
				}
			}
		}
		
		//获取指定类型科技的数据
		public GmUnionTech getTech(int type) {
			// Returns the live entry, so changes to it show in the list; null when the type is
			// absent.
			for (int i = 0; i < mUnionTechList.size(); i++) {
				GmUnionTech tmp = mUnionTechList.get(i);
				if (tmp.mType == type) {
					return tmp;
				}
			}
			return null;
		}
		
		// 清除所有科技
		public void clearUnionTechs() {
			// Removes the pre-filled entries too, after which setTech changes nothing until
			// entries are added again.
			mUnionTechList.clear();
		}
		
		//重置为未建造的状态
		public void resetUnionTechs() {
			// Keeps every entry but sets its level back to 0.
			for (int i = 0; i < mUnionTechList.size(); i++) {
				mUnionTechList.get(i).mLevel = 0;
			}
		}
	}

	// 联盟部落阵法资料
	public static class GmUnionEmbattle implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 12;

		// id
		public long mId = 0;
		// 阵法类型
		public int mType = 0;
		// 阵法状态(int, 是否已开启)
		public int mArrayStatus = 0;
		// 阵法等级
		public int mLevel = 0;
		// 阵法时间
		public long mTime = 0;
		// 阵法的描述
		public String mDesc = null;

		/**
		 * Copies every field from another formation.
		 */
		public void setBattlearray(GmUnionEmbattle battlearray) {
			mId = battlearray.mId;
			mType = battlearray.mType;
			mArrayStatus = battlearray.mArrayStatus;
			mLevel = battlearray.mLevel;
			mTime = battlearray.mTime;
			mDesc = battlearray.mDesc;
		}

		/**
		 * Takes id, level and type from the message, the last two as enum numbers; status, time
		 * and description keep their values.
		 */
		public void setBattlearray(BattleArray battlearray) {
			mId = battlearray.getId();
			mLevel = battlearray.getLevel().getNumber();
			mType = battlearray.getType().getNumber();
		}
	}

	// 联盟阵法队列，方便存储，查找
	public static class GmUnionEmbattleInfo implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 13;

		public static final int UNION_EMBATTLE_COUNT = 5; //联盟阵法个数

		// 联盟的阵法存储队列
		public ArrayList<GmUnionEmbattle> mUnionEmbattlesList = new ArrayList<GmUnionEmbattle>();

		/**
		 * Pre-fills formation types 1 to 5 at level 0, starting at 1 where techs start at 0.
		 */
		GmUnionEmbattleInfo() {
			for (int i = 0; i < UNION_EMBATTLE_COUNT; i++) {
				GmUnionEmbattle embattle = new GmUnionEmbattle();
				embattle.mType = i + 1;
				embattle.mLevel = 0;
				mUnionEmbattlesList.add(embattle);
			}
		}
		
		// 添加一个阵法
		public void add(GmUnionEmbattle embattle) {
			// A formation whose type already exists is ignored.
			for (int i = 0; i < mUnionEmbattlesList.size(); i++) {
				GmUnionEmbattle tmp = mUnionEmbattlesList.get(i);
				if (tmp.mType == embattle.mType) {
					return;
				}
			}
			mUnionEmbattlesList.add(embattle);
		}
		
		// 移除指定类型的阵法
		public void remove(int type) {
			// Removes only the first formation of the given type.
			for (int i = 0; i < mUnionEmbattlesList.size(); i++) {
				GmUnionEmbattle tmp = mUnionEmbattlesList.get(i);
				if (tmp.mType == type) {
					mUnionEmbattlesList.remove(i);
					return;
				}
			}
		}
		
		//更新指定类型阵法的数据
		public void setEmbattle(GmUnionEmbattle battle) {
			// Copies into the existing formation of the same type; an unknown type is not added.
			for (int i = 0; i < mUnionEmbattlesList.size(); i++) {
				GmUnionEmbattle tmp = mUnionEmbattlesList.get(i);
				if (tmp.mType == battle.mType) {
					tmp.setBattlearray(battle);
					return;
				}
			}
		}
		
		//获取指定类型阵法的数据
		public GmUnionEmbattle getEmbattle(int type) {
			// Returns the live entry or null when the type is absent.
			for (int i = 0; i < mUnionEmbattlesList.size(); i++) {
				GmUnionEmbattle tmp = mUnionEmbattlesList.get(i);
				if (tmp.mType == type) {
					return tmp;
				}
			}
			return null;
		}
		
		// 清除所有阵法
		public void clearUnionEmbattles() {
			// Also removes the pre-filled formations.
			mUnionEmbattlesList.clear();
		}
		
		// 重置为未建造的状态
		public void resetUnionEmbattles() {
			// Keeps the formations but sets each level back to 0.
			for (int i = 0; i < mUnionEmbattlesList.size(); i++) {
				mUnionEmbattlesList.get(i).mLevel = 0;
			}
		}
	}

	/**
	 * Groups the tech and formation holders; both constructors run here, so both come pre-filled.
	 */
	public static class GmUnionTechAllInfo implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 14;

		public GmUnionTechsInfo gmUnionTechsInfo = new GmUnionTechsInfo();

		public GmUnionEmbattleInfo gmUnionEmbattleInfo = new GmUnionEmbattleInfo();
	}

	// 联盟集团军
	public static class GmUnionCorps implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 11;

		public GmCorps unionCorps = new GmCorps();
	}

	// 部落领地的信息
	public static class GmTerritory implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 15;

		public int mId = 0;
		public String mName = null;
		public GmCorps mCorps = new GmCorps();
		public int mLevel = 0;
		public int mRepYeild = 0;
		/**
		 * Treasure ids copied from the territory message.
		 */
		public ArrayList<Long> mPropsIdList = new ArrayList<Long>();
		public int mPropsYeild = 0;
		public long mBeUnionId = 0;
		public String mBeUnionName = null;
		public int mWarState = 0;
	}

	// 部落领地信息列表
	public static class GmTerritoryList implements Serializable {

		public static final long serialVersionUID = Integer.MIN_VALUE + 16;

		public IntMap<GmTerritory>	mTerritoryMap	= new IntMap<GmTerritory>();
		public ArrayList<GmTerritory> mTerritoryList = new ArrayList<GmTerritory>();

		/**
		 * Rebuilds both containers from the message list; there is no duplicate check, so a
		 * repeated territory id adds a second list entry.
		 */
		public void SetTerritoryList(List<Territory> territoryList) {
			ClearTerritoryList();
			for (int i = 0; i < territoryList.size(); i++) {
				Territory territory = territoryList.get(i);
				GmTerritory gmTerritory = new GmTerritory();
				gmTerritory.mId = territory.getTerritoryId();
				gmTerritory.mName = territory.getTerritory();
				Corps corps = territory.getCorps();
				// Troop data is copied into this territory's own GmCorps through setCorps.
				gmTerritory.mCorps.setCorps(corps);
				gmTerritory.mLevel = territory.getLevel();
				gmTerritory.mRepYeild = territory.getReputationYeild();

				List<Long> PropsIdList = territory.getTreasureIdList();
				for (int j = 0; j < PropsIdList.size(); j++) {
					long PropsId = PropsIdList.get(j);
					// Copies each id into the territory's own list, so the message list is not
					// kept.
					gmTerritory.mPropsIdList.add(new Long(PropsId));
				}

				gmTerritory.mPropsYeild = territory.getTreasureYeild();
				gmTerritory.mBeUnionId = territory.getAllianceId();
				gmTerritory.mBeUnionName = territory.getAllianceName();
				gmTerritory.mWarState = territory.getState().getNumber();
				mTerritoryMap.put(gmTerritory.mId, gmTerritory);
				mTerritoryList.add(gmTerritory);
			}
		}

		/**
		 * Returns null when no territory has this id.
		 */
		public GmTerritory getTerritoryFromId(int territoryId) {
			GmTerritory mTerritory = null;
			if (mTerritoryMap.containsKey(territoryId)) {
				mTerritory = mTerritoryMap.get(territoryId);	
			}
			return mTerritory;
		}

		/**
		 * Linear scan for the first territory whose owning alliance id equals the argument; the
		 * int argument is widened to long for the comparison.
		 */
		public GmTerritory getTerritoryFromUid(int unionId) {
			GmTerritory mTerritory = null;		
			for (int i = 0; i < mTerritoryList.size(); i++) {
				mTerritory = mTerritoryList.get(i);
				if (mTerritory.mBeUnionId == unionId) {
					return mTerritory;
				}
			}			
			return null;
		}

		/**
		 * Removes the first list entry with this id, then the map entry.
		 */
		public void removeTerritoryFromId(int territoryId) {
			if (mTerritoryMap.containsKey(territoryId)) {
				
				for (int i = 0; i < mTerritoryList.size(); i++) {
					GmTerritory mTerritory = mTerritoryList.get(i);
					if (mTerritory.mId == territoryId) {
						mTerritoryList.remove(i);
						break;
					}
				}	
				mTerritoryMap.remove(territoryId);
			}
		}

		/**
		 * The loop and the map lookup reach the same GmTerritory object when both containers are
		 * in step, so setCorps runs on it along each path.
		 */
		public void addCorpstoTerritory(GmCorps gmCorps, int territoryId) {
			if (mTerritoryMap.containsKey(territoryId)) {
				
				for (int i = 0; i < mTerritoryList.size(); i++) {
					GmTerritory mTerritory = mTerritoryList.get(i);
					if (mTerritory.mId == territoryId) {
						mTerritory.mCorps.setCorps(gmCorps);
						break;
					}
				}
				
				GmTerritory mTerritory = null;
				mTerritory = mTerritoryMap.get(territoryId);
				mTerritory.mCorps.setCorps(gmCorps);
			}
		}

		/**
		 * Returns after the first list match, so the map path below runs only when the list lacks
		 * an id that the map still has.
		 */
		public void deductCorpstoTerritory(GmCorps gmCorps, int territoryId) {
			if (mTerritoryMap.containsKey(territoryId)) {
				
				for (int i = 0; i < mTerritoryList.size(); i++) {
					GmTerritory mTerritory = mTerritoryList.get(i);
					if (mTerritory.mId == territoryId) {
						mTerritory.mCorps.reducCorps(gmCorps);					
						return;
					}
				}
				
				GmTerritory mTerritory = mTerritoryMap.get(territoryId);
				mTerritory.mCorps.reducCorps(gmCorps);
			}
		}

		/**
		 * Empties both containers together.
		 */
		public void ClearTerritoryList() {
			mTerritoryMap.clear();
			mTerritoryList.clear();
		}

		// 获取领地数目
		public int getSize() {
			return mTerritoryList.size();
		}
	}

	// 清空联盟信息
	public static void releaseAllUnionInfo() {
		// Resets each shared holder only when GmCenter has it: corps cleared, resources zeroed,
		// techs and formations kept but set to level 0, members cleared, and the apply list set to
		// null.
		if (GmCenter.instance().mUnionCorps != null) {
			GmCenter.instance().mUnionCorps.unionCorps.clear();
		}

		if (GmCenter.instance().mUnionResourceInfo != null) {
			GmCenter.instance().mUnionResourceInfo.clearUnionRes();
		}

		if (GmCenter.instance().mUnionTechAllInfo != null) {
			GmCenter.instance().mUnionTechAllInfo.gmUnionTechsInfo.resetUnionTechs();
			GmCenter.instance().mUnionTechAllInfo.gmUnionEmbattleInfo.resetUnionEmbattles();
		}

		if (GmCenter.instance().mUnionMemberList != null) {
			GmCenter.instance().mUnionMemberList.clearUnionMembersList();
		}

		if (GmCenter.instance().mUnionManageApplyList != null) {
			GmCenter.instance().mUnionManageApplyList.clearUnionApplyList();
		}
	}
}
