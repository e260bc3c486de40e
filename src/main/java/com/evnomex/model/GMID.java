/*
 * Integer ids grouped by nested class: activities, dialogs, screens, peerage levels, roles,
 * toasts, server states, speed-up kinds, plus an empty task group. BUILDINGID alone holds mutable
 * static state. Its building ids and id lists are shared by every caller until clearBuildingId
 * resets them. Other groups are final constants. Values repeat across groups, so an int is only
 * meaningful together with the group it came from.
 */
package com.evnomex.model;

import gameengine.utils.LongArray;

public class GMID 
{
	/**
	 * Values 1 and 2 also appear in TOASTID, so the two toast groups cannot be told apart by value
	 * alone.
	 */
	public static class TOASTTYPE
	{
		public static final int TOAST_TYPE_FULLQUEUE = 1;//队列满了
		public static final int TOAST_TYPE_FREEWAR = 2;//闪电战结束了
	}
	
	/**
	 * Values are distinct and fall in runs that start at multiples of 16: 1–9, 16–25, 32–41,
	 * 48–57, 64–73, 80–89, 96–97. To keep ids unique, a new id must use a value no other id here
	 * has.
	 */
	public static class ACTIVITYID
	{
		public static final int ACTIVITY_ID_DIALOG = 70;
		public static final int ACTIVITY_ID_NEWBATTLERESULT = 72;
		public static final int ACTIVITY_ID_BATTLETIP = 73;

		public static final int ACTIVITY_ID_BUILD		= 1;
		public static final int ACTIVITY_ID_HERO		= 2;
		public static final int ACTIVITY_ID_TREASURE	= 3;
		public static final int ACTIVITY_ID_MAIL		= 4;
		public static final int ACTIVITY_ID_JIBDOOR		= 5;
		public static final int ACTIVITY_ID_ACADEMY		= 6;
		public static final int ACTIVITY_ID_BARRACKS	= 7;
		public static final int ACTIVITY_ID_LUMBERMILL	= 8;
		public static final int ACTIVITY_ID_SMELTERY	= 9;

		public static final int ACTIVITY_ID_CELLAR		= 24;
		public static final int ACTIVITY_ID_DEPOT		= 23;
		public static final int ACTIVITY_ID_MILIACTION	= 25;

		public static final int ACTIVITY_ID_FARMLAND	= 16;
		public static final int ACTIVITY_ID_QUARRY		= 17;
		public static final int ACTIVITY_ID_DWELLINGS	= 18;

		public static final int ACTIVITY_ID_OFFICIAL	= 19;
		public static final int ACTIVITY_ID_DETECT		= 20;
		public static final int ACTIVITY_ID_EXPLORE		= 21;
		public static final int ACTIVITY_ID_ATTACK		= 22;
		public static final int ACTIVITY_ID_SHOP		= 40;
		public static final int ACTIVITY_ID_MYCITIES	= 34;
		
		public static final int ACTIVITY_ID_TRAP		= 33;
		
		public static final int ACTIVITY_ID_ARROWTOWER	= 32;
		public static final int ACTIVITY_ID_EDITOR		= 35;
		public static final int ACTIVITY_ID_FRIENDS		= 36;  //交友
		public static final int ACTIVITY_ID_CHAT		= 37;  //聊天
		public static final int ACTIVITY_ID_TASKS		= 38;  //任务
		public static final int ACTIVITY_ID_MARKET		= 39;  //市场
		
		public static final int ACTIVITY_ID_BTLLOOKUP	= 71;
		
		public static final int ACTIVITY_ID_UNION		= 41;
		
		public static final int ACTIVITY_ID_RESINFO		= 48;
		public static final int ACTIVITY_ID_MORE		= 49;
		
		public static final int ACTIVITY_ID_RANKING		= 50;
		public static final int ACTIVITY_ID_CREATECITY	= 51;
		
		public static final int ACTIVITY_ID_MOVECITY	= 52;
		
		public static final int ACTIVITY_ID_UNION_DETECT		= 53;
		public static final int ACTIVITY_ID_UNION_ATTACK		= 54;
		public static final int ACTIVITY_ID_UNION_REINFORCE		= 55;
		public static final int ACTIVITY_ID_UNION_WITHDRAW		= 56;
		public static final int ACTIVITY_ID_BATTLERESULT		= 57;
		//世界地图间谍界面
		public static final int ACTIVITY_ID_DISPATCH			= 66;
		public static final int ACTIVITY_ID_ENVOY            = 68;
		public static final int ACTIVITY_ID_FAVORITE         = 69;
		public static final int ACTIVITY_ID_TRANSPORT        =67;
		public static final int ACTIVITY_ID_SENDMAIL        =65;
		public static final int ACTIVITY_ID_UNIONBATTLERESULT        =64;
		
		public static final int ACTIVITY_ID_VIPSET        =80;
		public static final int ACTIVITY_ID_FREEWAR        =81;
		public static final int ACTIVITY_ID_RECHARGE        =82;
		public static final int ACTIVITY_ID_MYLAND			= 83;
		
		//打造器
		public static final int ACTIVITY_ID_MAKEEQUIPMENT	= 96;
		//时间管理器
		public static final int ACTIVITY_ID_TIMEMANAGE		= 97;
		/**
		 * 84 through 89 fill the 80s run together with 80–83 above.
		 */
		public static final int ACTIVITY_ID_ARRAYSET		= 84;
		public static final int ACTIVITY_ID_PEERINFO			= 86;
		public static final int ACTIVITY_ID_PRAY_TREE		= 85;
		public static final int ACTIVITY_ID_TRANSCRIPT = 87;
		public static final int ACTIVITY_ID_TRANSCRIPTSELECTCORPS = 88;
		public static final int ACTIVITY_ID_TRANSCRIPTDETECT = 89;
	}
	public static class DIALOG
	{
		/**
		 * Hexadecimal ids 0x1000 through 0x100b, contiguous and distinct, declared out of order;
		 * for example, 0x100a is 4106, well above every activity id.
		 */
		public final static int DIALOG_ID_MIGRATECITY          =0x1001;     //迁城提示框
		public final static int DIALOG_ID_RECALLCORPS          =0x1002;
		public final static int DIALOG_ID_ABANDON              =0x1003;      //放弃他人城市
		public final static int DIALOG_ID_FAVORITE             =0x1004;     //收藏夹提示
		public final static int DIALOG_ID_SEARCH               =0x1005;      //世界地图搜索提示界面
		public final static int DIALOG_ID_UNION_ABANDON        =0x1000; //联盟放弃城池提示界面
		public final static int DIALOG_ID_ACTIVITIES           =0x1006;  //联盟活动界面
		public final static int DIALOG_ID_PEER_REWARD          =0x1008;     //联盟爵位升级奖励提示
		public final static int DIALOG_ID_PEERUP               =0x1009;     //熏印升级提示
		public final static int DIALOG_ID_FIRSTR               =0x100a;     
		public final static int DIALOG_ID_TRANSCRIPT_TIMESUB   =0x100b;
		public final static int DIALOG_ID_PEERINFO           =0x1007;     //联盟爵位提示框
	}
	public static class BUILDINGID
	{
		/**
		 * Non-final statics that start at 0, the value clearBuildingId restores.
		 */
		public static long		ID_MANSION	= 0;	//府邸
		public static long		ID_BARRACKS	= 0;	//兵营
		public static long		ID_HIDDENDOOR= 0;	//密道
		public static long		ID_COLLEGE	= 0;	//学院
		public static long		ID_DEPOT = 0;//仓库
		
		/**
		 * These two lists are emptied in place by clearBuildingId rather than replaced, so any
		 * reference to them stays the same object.
		 */
		public static LongArray	ID_ARROWTOWERS = new LongArray();	// 箭塔
		public static LongArray	ID_TRAPS			= new LongArray();	// 陷阱
		
		/**
		 * Sets the five single ids back to 0 and empties both lists. It has no synchronization, so
		 * it should not run alongside code that reads or writes these fields.
		 */
		public static void clearBuildingId()
		{
			ID_MANSION = 0;
			ID_BARRACKS = 0;
			ID_HIDDENDOOR = 0;
			ID_COLLEGE = 0;
			ID_DEPOT = 0;
			
			ID_ARROWTOWERS.clear();
			ID_TRAPS.clear();
		}
		
	}
	
	//界面id
	public static class GMSCREENID
	{
		/**
		 * Distinct values 100 to 105; in declaration order, 102 and 103 and 104 and 105 appear
		 * swapped.
		 */
		public static final int ID_CITYSCRENN  = 100;         //城市地图界面
		public static final int ID_WORLDMAPSCREEN = 101;  //世界地图界面
		public static final int ID_UNIONMAPSCREEN = 103;
		public static final int ID_BATTLESCREEN = 102;
		public static final int ID_TRANSCRIPTSCREEN = 105;
		public static final int ID_UNIONBATTLESCREEN = 104;
	}
	//联盟爵位等级
	public static class PEERAGE_LEVEL
	{
		/**
		 * Consecutive 1 through 8 in declaration order, so < and > compare levels by their
		 * position in this list.
		 */
		public static final int PINGMIN = 1;
		public static final int NANJUE = 2;
		public static final int ZIJUE = 3;
		public static final int BOJUE = 4;
		public static final int HOUJUE = 5;
		public static final int GONGJUE = 6;
		public static final int QINGWANG = 7;
		public static final int WANG = 8;
	}
	
	//角色
	public static class ROLEID
	{
		/**
		 * Four role ids, 1 through 4.
		 */
		public static final int ROLEID_MAN_POWERFUL = 1;
		public static final int ROLEID_MAN_YYAH = 2;
		public static final int ROLEID_MAN_WISDOM = 3;
		public static final int ROLEID_WOMAN_PURITY = 4;
	}
	
	public static class TOASTID
	{
		/**
		 * Distinct 1 through 6.
		 */
		public final static int TOAST_ID_EXPLORE = 1;
		public final static int TOAST_ID_ATTACK = 2;
		public final static int TOAST_ID_ENVOY = 3;
		
		public final static int TOAST_ID_TRANSCRIPT_COLDINGTIME = 4;
		public final static int TOAST_ID_TRANSCRIPT_NOPOWER = 5;
		public final static int TOAST_ID_TRANSCRIPT_NOCOPPER = 6;
	}
	
	//服务器状态
	public static class SERVER_BUSY_DGREE
	{
		/**
		 * 0 through 3; only BUSY carries an extra rule in its comment.
		 */
		public static final int RUN_WELL = 0;
		public static final int FULL = 1;
		public static final int BUSY = 2; //只对新建
		public static final int HALTED = 3;
	}
	
	//加速
	public static class SPEEDUPID
	{
		/**
		 * Four kinds, 1 through 4.
		 */
		public static final int FORCE = 1;
		public static final int TECH = 2;
		public static final int BATTLE_ARRAY = 3;
		public static final int BUILDING = 4;
	}
	
	/**
	 * Holds no members.
	 */
	public static class TASKID
	{
	}
}
