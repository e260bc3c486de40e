/*
 * Defines plain data holders for timed events, such as military actions, upgrades, resource boosts
 * and attack alerts, along with their alliance counterparts and the int codes for action and
 * upgrade types. Each holder keeps a start time, a duration and an event status. Each one also has
 * a copy method that overwrites its fields from another instance of the same class. Copy methods
 * fill nested vectors, tiles and corps in place through their own setters, so those nested objects
 * stay the same instances after a copy. The two static limits at the end are shared, mutable int
 * values.
 */
package com.evnomex.model;

import gameengine.math.Vector2;

/**
 * 定时事件(包含本地事件和服务器事件)
 *
 */
public class GmDelayEvent {
	
	/**
	 * Each constant carries an explicit code in mValue, so reordering the constants changes
	 * ordinal() but not the codes. MILIACTION_ATTACK is 100, and the codes rise by one up to 105.
	 */
	public static enum MiliActionType {
		MILIACTION_ATTACK(100),			//攻击
		MILIACTION_MISSION(101),		//任务
		MILIACTION_EXPLORE(102),		//探索
		MILIACTION_DISPATCH(103),		//部署
		MILIACTION_UNION_ATTACK(104),	//联盟军团攻击
		MILIACTION_UNION_REINFORCE(105);	//联盟军团支援
		
		/**
		 * Package-private, so code outside com.evnomex.model cannot read the code through this
		 * field.
		 */
		final int mValue;
		MiliActionType(int value){
			mValue = value;
		}
	}
	
	public static class GmMilitaryAction {
		public long mId=0L;					//行动id
		public long mFromId=0L;				//来自哪里,城市/要塞/据点id,玩家id
		public String mFromName="";
		public Vector2 mFromPos = new Vector2();
		public MiliActionType mActionType;	//行动类型
		public City.GmCorps mCorps = new City.GmCorps();			//部队编制
		public Vector2 mDestPos = new Vector2();				//目的地格子
		public String mDestName="";			//地图格子名字
		public int mBattlearrayType=0;			//阵型类型
		public int mDestType=0;				//地图格子类型
		public int mDestLevel = 0;				//地图格子等级
		public long mOwnerId=0L;				//占领者 0:无人, -1:被占领
		/**
		 * Defaults to the four-letter string "null", not a null reference, so string methods can
		 * be called on it without a null check.
		 */
		public String mOwnerName="null";
		public long mStartTime = 0L;		//开始事件
		public long mDuration = 0L;			//持续时间
		public int mEventStatus = 0;		//行动状态(0:初始状态, 1:已处理)
		
		/**
		 * Copies every field. The strings and the enum are shared by reference, while mFromPos,
		 * mDestPos and mCorps keep their own objects and receive the values through set() and
		 * setCorps().
		 */
		public void setMiliAction(GmMilitaryAction miliAction){
			this.mId = miliAction.mId;
			this.mFromId = miliAction.mFromId;
			this.mFromName = miliAction.mFromName;
			this.mFromPos.set(miliAction.mFromPos);
			this.mActionType = miliAction.mActionType;
			this.mCorps.setCorps(miliAction.mCorps);
			this.mDestPos.set(miliAction.mDestPos);
			this.mDestName = miliAction.mDestName;
			this.mBattlearrayType = miliAction.mBattlearrayType;
			this.mDestType = miliAction.mDestType;
			this.mDestLevel = miliAction.mDestLevel;
			this.mOwnerId = miliAction.mOwnerId;
			this.mOwnerName = miliAction.mOwnerName;
			this.mStartTime = miliAction.mStartTime;
			this.mDuration = miliAction.mDuration;
			this.mEventStatus = miliAction.mEventStatus;
		}
		
	}
	
	public static enum UpgradedType{
		/**
		 * 109 sits outside the 200-202 range used by the other three constants.
		 */
		UPTYPE_NONE(109),				//无升级
		UPTYPE_BUILDING(200),			//建筑升级
		UPTYPE_BATTLEARRAY(201),		//兵种升级
		UPTYPE_TECH(202);				//科技升级
		
		final int mValue;
		UpgradedType(int value){
			mValue = value;
		}
	}
	
	public static class GmUpgradedTime {
		public long mId = 0L;				//事件id
		public long mFromCityId = 0;		//找哪个城市的那个建筑进行的升级
		public long mUpTargetId = 0L;		//建筑id,兵种id,科技id
		public UpgradedType mUpgradeType;	//升级类型 
		public int mSpecificType=-1;		//具体的兵种或科技类型
		public int mCurLevel = 0;			//升级前的等级
		public long mStartTime = 0L;		//开始事件
		public long mDuration = 0L;			//持续时间
		public int mEventStatus = 0;		//行动状态(0:初始状态, 1:已处理)
		
		public void setUpgradedTime(GmUpgradedTime upgradedTime) {
			this.mId = upgradedTime.mId;
			this.mFromCityId = upgradedTime.mFromCityId;
			this.mUpTargetId = upgradedTime.mUpTargetId;
			this.mUpgradeType = upgradedTime.mUpgradeType;
			this.mSpecificType = upgradedTime.mSpecificType;
			this.mCurLevel = upgradedTime.mCurLevel;
			this.mStartTime = upgradedTime.mStartTime;
			this.mDuration = upgradedTime.mDuration;
			this.mEventStatus = upgradedTime.mEventStatus;
		}
	}
	
	public static class GmResEnhanceTime {
		public int mResType=0;				//资源类型
		public int mAddyield=0;				//提高的产量
		public long mStartTime = 0L;		//开始事件
		public long mDuration = 0L;			//持续时间
		public int mEventStatus = 0;		//行动状态(0:初始状态, 1:已处理)
		
		public void setResEnhanceTime(GmResEnhanceTime resEnhanceTime){
			this.mResType = resEnhanceTime.mResType;
			this.mAddyield = resEnhanceTime.mAddyield;
			this.mStartTime = resEnhanceTime.mStartTime;
			this.mDuration = resEnhanceTime.mDuration;
			this.mEventStatus = resEnhanceTime.mEventStatus;
		}
	}
	
	public static class GmAutoSupplyTime {
		public long  mCityId = 0;					//发出者id
		public long	 mStartTime = 0L;				//开始事件
		public long  mDuration = 0L;				//持续事件
		public int   mEventStatus = 0;				//行动状态(0:初始状态, 1:已处理)
		/**
		 * This copy method is named setTime, unlike the set-plus-type-name pattern of the other
		 * holders.
		 */
		public void setTime(GmAutoSupplyTime time){
			this.mCityId = time.mCityId;
			this.mStartTime = time.mStartTime;
			this.mDuration = time.mDuration;
			this.mEventStatus = time.mEventStatus;
		}
	}
	
	public static class GmFreeWarTime {
		public long  mPlayerId = 0;					//发出者id
		public long	 mStartTime = 0L;				//开始事件
		public long  mDuration = 0L;				//持续事件
		public int   mEventStatus = 0;				//行动状态(0:初始状态, 1:已处理)
		public void setFreeWarTime(GmFreeWarTime freeWarTime){
			this.mPlayerId = freeWarTime.mPlayerId;
			this.mStartTime = freeWarTime.mStartTime;
			this.mDuration = freeWarTime.mDuration;
			this.mEventStatus = freeWarTime.mEventStatus;
		}
	}
	
	public static class GmVIPTime {
		public long  mPlayerId = 0;					//发出者id
		public long	 mStartTime = 0L;				//开始事件
		public long  mDuration = 0L;				//持续事件
		public int   mEventStatus = 0;				//行动状态(0:初始状态, 1:已处理)
		public void setVIPTime(GmVIPTime vipTime){
			this.mPlayerId = vipTime.mPlayerId;
			this.mStartTime = vipTime.mStartTime;
			this.mDuration = vipTime.mDuration;
			this.mEventStatus = vipTime.mEventStatus;
		}
	}
	
	public static class GmRedAlert {
		public long   mAggrId=0L;					//侵略者id
		public String mAggrName="";
		public String mAggrCityName="";
		public City.GmTile mAtkTile = new City.GmTile();				//侵略者坐标
		public Vector2 mAggrCityPos = new Vector2();
		public long	  mStartTime = 0L;				//开始事件
		public long   mDuration = 0L;				//病持续事件
		public long	  mTaskId = 0L;					//任务id
		public City.GmCorps mCorps = new City.GmCorps();				//作战单位(死鸟,狮子,猎豹)
		public int   mEventStatus = 0;				//行动状态(0:初始状态, 1:已处理)
		
		/**
		 * Copies all ten fields, with mAggrCityName last; mAtkTile and mAggrCityPos are updated in
		 * place rather than replaced.
		 */
		public void setRedAlert(GmRedAlert redAlert){
			this.mAggrId = redAlert.mAggrId;
			this.mAggrName = redAlert.mAggrName;
			this.mAtkTile.setTile(redAlert.mAtkTile);
			this.mAggrCityPos.set(redAlert.mAggrCityPos);
			this.mStartTime = redAlert.mStartTime;
			this.mDuration = redAlert.mDuration;
			this.mTaskId = redAlert.mTaskId;
			this.mCorps.setCorps(redAlert.mCorps);
			this.mEventStatus = redAlert.mEventStatus;
			this.mAggrCityName = redAlert.mAggrCityName;
		}
	}
	
	//联盟事件
	public static class GmUnionMilitaryAction{
		public long mId=0L;							//行动id
		public MiliActionType mActionType;			//行动类型(MILIACTION_UNION_ATTACK, MILIACTION_UNION_REINFORCE)
		public City.GmCorps mCorps = new City.GmCorps();			//部队编制
		public long mDestUnionId=0L;				//目的联盟id
		public String mDestUnionName="";			//目的联盟名
		/**
		 * Unlike GmMilitaryAction, the destination here is a single int position, not a Vector2.
		 */
		public int mDestPos=0;						//目的地位置
		public String mDestPosName="";				//目的地名称
		public int mBattlearrayType=0;				//阵型类型
		public long mStartTime = 0L;				//开始事件
		public long mDuration = 0L;					//持续时间
		public int mEventStatus = 0;				//行动状态(0:初始状态, 1:已处理)
		
		/**
		 * Copies only the id, action type, corps, destination union id, destination position,
		 * battle-array type, start time and duration. mDestUnionName, mDestPosName and
		 * mEventStatus keep their current values on the target.
		 */
		public void setMiliAction(GmUnionMilitaryAction miliAction){
			this.mId = miliAction.mId;
			this.mActionType = miliAction.mActionType;
			this.mCorps.setCorps(miliAction.mCorps);
			this.mDestUnionId = miliAction.mDestUnionId;
			this.mDestPos = miliAction.mDestPos;
			this.mBattlearrayType = miliAction.mBattlearrayType;
			this.mStartTime = miliAction.mStartTime;
			this.mDuration = miliAction.mDuration;
		}
	}
	
	//联盟定时事件
	public static class GmUnionUpgradedTime {
		public long mId = 0L;				//事件id
		/**
		 * Held as an int, whereas the other ids in this file are long.
		 */
		public int mUnionId = 0;		//联盟id
		/**
		 * Stored as a plain int code rather than the UpgradedType enum used by GmUpgradedTime.
		 */
		public int mUpgradeType = -1;	//升级类型(升级,研究,兑换,死亡,复苏,正在挑衅,挑衅中)
		public int mSpecificType=-1;		//具体的兵种或科技类型
		public int mCurLevel = 0;			//升级前的等级
		public long mStartTime = 0L;		//开始事件
		public long mDuration = 0L;			//持续时间
		public int mEventStatus = 0;		//行动状态(0:初始状态, 1:已处理)
		
		public void setUpgradedTime(GmUnionUpgradedTime upgradedTime) {
			this.mId = upgradedTime.mId;
			this.mUnionId = upgradedTime.mUnionId;
			this.mUpgradeType = upgradedTime.mUpgradeType;
			this.mSpecificType = upgradedTime.mSpecificType;
			this.mCurLevel = upgradedTime.mCurLevel;
			this.mStartTime = upgradedTime.mStartTime;
			this.mDuration = upgradedTime.mDuration;
			this.mEventStatus = upgradedTime.mEventStatus;
		}
	}
	
	public static class GmUnionRedAlert{
		public long mAggrId=0L;						//侵略者id
		public String mAggrName="";					//侵略者名字
		/**
		 * Defaults to a single space rather than an empty string.
		 */
		public String mCityName=" ";				//侵略目标城 名字
		public long	  mStartTime = 0L;				//开始事件
		public long   mDuration = 0L;				//病持续事件
		public long	  mTaskId = 0L;					//任务id
		public City.GmCorps mCorps = new City.GmCorps();				//作战单位(死鸟,狮子,猎豹)
		public int   mEventStatus = 0;				//行动状态(0:初始状态, 1:已处理)
		
		public void setRedAlert(GmUnionRedAlert redAlert){
			this.mAggrId = redAlert.mAggrId;
			this.mAggrName = redAlert.mAggrName;
			this.mCityName = redAlert.mCityName;
			this.mStartTime = redAlert.mStartTime;
			this.mDuration = redAlert.mDuration;
			this.mTaskId = redAlert.mTaskId;
			this.mCorps.setCorps(redAlert.mCorps);
			this.mEventStatus = redAlert.mEventStatus;
		}
	}
	
	//总时间轴
	public static int EXPLORE_MAX_TIME = 24*3600000*10;
	public static int MISSION_MAX_TIME = 600000;
}
