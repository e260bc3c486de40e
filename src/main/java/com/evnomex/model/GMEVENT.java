/*
 * Integer event codes in two nested groups: UPDATEEVENT for update notices and NET for network
 * events. The codes are not in declaration order. Every value shown in UPDATEEVENT is distinct, in
 * the ranges 4–13 and 161–215 with gaps, so a new code must avoid the values already taken.
 */
package com.evnomex.model;

public class GMEVENT 
{
	/**
	 * 0 is used by no code in either group.
	 */
	public static final int EVENT_NONE = 0;
	public static class UPDATEEVENT
	{
		/**
		 * Declaration order does not follow value: REDALERT 174 is listed before WORLDCHAT 173,
		 * COORD 176 after ALMARCHSTART 177, and 175 is unused.
		 */
		public static final int UPDATE_EVENT_UPGRADING		= 161;
		public static final int UPDATE_EVENT_BUILD			= 6; // 建造
		
		public static final int UPDATE_EVENT_MARCHING		= 162;

		public static final int UPDATE_EVENT_TRAINING		= 163;
		public static final int UPDATE_EVENT_COMPLETE		= 164;

		public static final int UPDATE_EVENT_UPGRADEFINISHED	= 165;
		public static final int UPDATE_EVENT_MARCHFINISHED		= 166;
		public static final int UPDATE_EVENT_TRAINFINISHED		= 167;
		public static final int UPDATE_EVENT_UPGRADESTART		= 168;
		public static final int UPDATE_EVENT_MARCHSTART			= 169;
		
		public static final int UPDATE_EVENT_TRAINSTART		= 170;
		public static final int UPDATE_EVENT_CITYINFO		= 171;
		//城内建筑毁坏推送
		public static final int UPDATE_EVENT_DESTROYEDBUILDING		= 172;
		//红色警报推送		
		public static final int UPDATE_EVENT_REDALERT		= 174;
		public static final int UPDATE_EVENT_WORLDCHAT		= 173;
		
		//行军开拔推送
		public static final int UPDATE_EVENT_ALMARCHSTART	= 177;
		public static final int UPDATE_EVENT_COORD			= 176;
		//行军返回完成的推送
		public static final int UPDATE_EVENT_ALMARCHFINISHED = 178;
		
		public static final int UPDATE_EVENT_EXPLORING		= 179;
		public static final int UPDATE_EVENT_EXPLOREFINISHED		= 180;
		
		public static final int UPDATE_EVENT_UPDATEWORLDMAP			= 181;
		
		// 同步推送
		public static final int UPDATE_EVENT_SYNCSTH				= 182;
		
		//资源增援消息
		public static final int UPDATE_EVENT_RESENHANCING = 183;
		//付费加速消息
		public static final int UPDATE_EVENT_VIPING = 185;
		//免费加速消息
		public static final int UPDATE_EVENT_FREEWARING = 184;
		//收藏夹进攻消息
		public static final int UPDATE_EVENT_FAVORITEGOTO = 186;
		//使节任务
		public static final int UPDATE_EVENT_ENVOYING = 187;
		/**
		 * The finished code for envoy tasks directly follows ENVOYING, as 187 then 188.
		 */
		public static final int UPDATE_EVENT_ENVOYFINISHED = 188;
		//使节召回
		public static final int UPDATE_EVENT_TASKCANCEL = 189;
		//闪电战取消
		public static final int UPDATE_EVENT_ALTASKCANCEL = 190;
		//联盟行军中
		public static final int UPDATE_EVENT_ALMARCHING = 191;
		/**
		 * 192, 193 and 194 form a run of three alert codes after ALMARCHING 191.
		 */
		public static final int UPDATE_EVENT_REDALERTING = 192;
		public static final int UPDATE_EVENT_REDALERTCLEAR = 193;
		public static final int UPDATE_EVENT_REDALERTFINISHED = 194;
		//迁城
		public static final int UPDATE_EVENT_MOVECAPITAL = 195;
		
		//引导通知更新
		public static final int GUIDE_EVENT_MOVECITYMAP = 196;
		//升级建筑后通知
		public static final int UPDATE_EVENT_UPDATERES = 197;//UI升级
		public static final int LOAD_WORLDMAP_ASSETS = 198;//加载世界地图assets文件完成后更新资源文件
		public static final int GUIDE_EVENT_WORLDMAPASSETS = 199;//世界地图引导开始
		public static final int GUIDE_CLOSE_WORLDMAP = 200;//引导完成后，自动关闭世界地图
		public static final int FRESH_FLOAT_VIEW = 201;//刷新任务列表
		//世界地图通知
		public static final int FRESH_STATUS_MARK = 208;//刷新状态标志
		public static final int UPDATE_EVENT_UMAP_INWAR = 209;
		public static final int UPDATE_EVENT_UMAP_NOWAR = 210;
		public static final int UPDATE_EVENT_UCITY_WARSTATUS = 211;
		public static final int UPDATE_EVENT_AUTOSUPPLYING = 212;
		public static final int UPDATE_EVENT_WORLDMAP_TILE = 213;
		public static final int REMOVE_FIRSTR =214;
		public static final int UPDATE_EVENT_TRANSCRIPT_MAP = 215;
		
		/**
		 * The small block 4–13 is fully used: each of its ten values belongs to one constant
		 * declared in this group.
		 */
		public static final int UPDATE_EVENT_SCREEN = 4;
		
		public static final int UPDATE_EVENT_TEXTURERESLOAD	= 10;
		public static final int UPDATE_EVENT_TEXTURERESCOMPLETE	= 11;
		public static final int UPDATE_EVENT_WORLDMAPASSETS = 8;
		public static final int UPDATE_EVENT_TEXTURERESSTART = 12;
		public static final int UPDATE_EVENT_SWITCHWORLDMAP = 7;
		public static final int UPDATE_EVENT_SCROLLVIEW = 13;
	
		public static final int UPDATE_EVENT_UPDATINGTILE = 9;
		public static final int UPDATE_EVENT_UPDATING		= 5;// 更新
	}
	
	public static class NET
	{
		/**
		 * NET codes lie far above the update range; 2735 and 2736 are unused.
		 */
		public static final int NET_EVENT_RECONNECT	= 2734;
		public static final int NET_EVENT_GETCITYINFO = 2737;
		public static final int NET_EVENT_SYNC_STH = 2738;
	}
}
