/*
 * Integer message ids, grouped into numeric blocks so one int can tell a handler what kind of
 * event it carries. Socket ids start at 0xf000, HTTP ids at 0xe002, interface ids at 0xd001 and
 * guide ids at 0x10000. System ids and the two nested classes count up from 1. These small values
 * overlap: SYS_START_ACTIVITY, REQUEST_CODE_UPGRADE and PRIVMSG_LOAD_COMPLETE all equal 1, so a
 * value has meaning only together with the group it came from.
 */
package com.evnomex.model;

public class MESSAGEID
{	
	/**
	 * Each socket id is the base 0xf000 plus an offset, so this one is 61440 and
	 * NET_SOCKET_CONNECT_TIMEOUT, at offset 9, is 61449. A new socket id should take the next
	 * offset, 0x00A, to stay unique.
	 */
	public static final int NET_SOCKET_CONNECT 				= 0xf000 + 0x000;//网络连接
	public static final int NET_SOCKET_SENDREQUES 			= 0xf000 + 0x001;//发送网络请求
	public static final int NET_SOCKET_RESPONSE 			= 0xf000 + 0x002;//网络数据返回
	public static final int NET_SOCKET_SYSTEM				= 0xf000 + 0x003;//网络状态系统消息
	public static final int NET_SOCKET_START				= 0xf000 + 0x004;//启动网络
	public static final int NET_SOCKET_STOP					= 0xf000 + 0x005;//停止网络
	public static final int NET_SOCKET_TIMEOUT				= 0xf000 + 0x006;//网络连接超时
	public static final int NET_SOCKET_CLOSE				= 0xf000 + 0x007;//网络连接关闭
	public static final int NET_SOCKET_CLOSEALL				= 0xf000 + 0x008;//关闭所有网络连接
	public static final int NET_SOCKET_CONNECT_TIMEOUT		= 0xf000 + 0x009;//网络连接超时
	
	/**
	 * The HTTP block starts at offset 2, so NET_HTTP_SENDREQUEST is 0xe002, which is 57346;
	 * offsets 0 and 1 are not assigned here.
	 */
	public static final int NET_HTTP_SENDREQUEST			= 0xe000 + 0x002;//发送http 请求
	public static final int NET_HTTP_RESPONSE				= 0xe000 + 0x003;//http接收返回
	public static final int NET_HTTP_START					= 0xe000 + 0x004;
	public static final int NET_HTTP_STOP					= 0xe000 + 0x005;
	
	/**
	 * Blocks are 0x1000 apart, so offsets up to 0xfff keep this interface block below the HTTP
	 * block at 0xe000.
	 */
	public static final int BUILD_STATUS_CHANGE			    = 0xd000 + 0x001;//修改内政建筑管理状态
	public static final int FAVORITE_GOTO				    = 0xd000 + 0x002;//收藏夹点击执行传送
	public static final int UPDATE_WORLDMAP_TILE            = 0xd000 + 0x003;//更新世界地图界面

	public static final int SHOW_GAME_DESC                  = 0xd000 + 0x004;//介绍游戏
	//指引功能相关 begin
	public static final int GUIDE_START_GUIDE               = 0x10000 + 0x000;//开始指引
	/**
	 * Guide ids start at 0x10000, which is 65536 and above every other block, and run up to
	 * 0x1000C, which is 65548, for SHOW_SOME_MESSAGE.
	 */
	public static final int GUIDE_OPEN_GUIDEWINDOW		    = 0x10000 + 0x001;//天降指引对话框
	public static final int GUIDE_CLOSE_GUIDEWINDOW		    = 0x10000 + 0x002;
	public static final int GUIDE_MOVECITYMAP_FINISH	    = 0x10000 + 0x003;//移动内政地图结束
	public static final int OPEN_WORLDMAP_GUIDEWINDOW       = 0x10000 + 0x004;//打开天降指引界面
	public static final int GUIDE_EXPLORE_OPT_OK            = 0x10000 + 0x005;//探索完成
	public static final int GUIDE_CLOSE_WORLDMAP            = 0x10000 + 0x006;//关闭世界地图
	public static final int GUIDE_SAVE_DATA                 = 0x10000 + 0x007;//保存天降指引数据
	public static final int GUIDE_GET_REWARD                = 0x10000 + 0x008;//领取天降指引相关奖励
	public static final int GUIDE_PLAY_BATTLE               = 0x10000 + 0x009;//创建角色后执行剧情战斗
	public static final int GUIDE_ROLE_CREATE               = 0x10000 + 0x00A;//创建角色
	public static final int START_J_PUSH                    = 0x10000 + 0x00B;//开启J云推送
	public static final int SHOW_SOME_MESSAGE                    = 0x10000 + 0x00C;
	//指引功能相关 end
	public static class INTERNALID
	{
		/**
		 * Request codes 1 to 14, one per action. They reuse the SYS_ values, so when matching,
		 * compare them only against other request codes.
		 */
		public static final int REQUEST_CODE_UPGRADE		= 1;		//升级
		public static final int REQUEST_CODE_SPEEDUP		= 2;		//加速			
		public static final int REQUEST_CODE_TRANSPORT		= 3;		//运输
		public static final int REQUEST_CODE_WITHDRAW		= 4;		//撤回	
		public static final int REQUEST_CODE_DISPATCH		= 5;		//扩编
		public static final int REQUEST_CODE_UPDATETEXTURE	= 6;		//更新材质
		public static final int REQUEST_CODE_ADD            = 7;        //添加到收藏夹
		public static final int REQUEST_CODE_DELETE         = 8;        //从收藏夹删除收藏物品
		public static final int REQUEST_CODE_SALE           = 9;        //出售寄售物品
		public static final int REQUEST_CONSIGNMENT_OK      = 10;       //确认寄售
		public static final int REQUEST_CODE_WORLDMAPX      = 11;       //从世界地图界面返回时线程需要传递参数X
		public static final int REQUEST_CODE_WORLDMAPY      = 12;       //从世界地图界面返回时线程需要传递参数Y
		public static final int REQUEST_CODE_CREATECITY     = 13;       //从世界地图界面返回时线程需要迁城
		public static final int REQUEST_CODE_RECALLCORPS     = 14;       //从世界地图界面返回时线程需召回兵团
	}
	
	/********请继续保持内容的整洁******/
	public static final int SYS_START_ACTIVITY				= 1;//启动一个新的activity
	/**
	 * System ids have no hex base and are numbered one after another from 1 to 14; a new one
	 * should take 15.
	 */
	public static final int SYS_SHOW_NETDIALOG				= 2;//显示网络阻挡
	public static final int SYS_CANCEL_NETDIALOG			= 3;//隐藏网络阻挡
	public static final int SYS_SHOW_OPTIONDIALOG			= 4;//显示二次确认
	public static final int SYS_CANCEL_OPTIONDIALOG			= 5;//隐藏二次确认
	public static final int SYS_FINISH_ACTIVITY				= 6;//退出activity
	public static final int SYS_UPDATE_SCREEN				= 7;//刷新界面
	public static final int SYS_UPDATE_DATA					= 8;//更新数据
	public static final int SYS_SHOW_POPDIALOG				= 9;//前端显示右上角的菜单
	public static final int SYS_SHOW_TOASTTIP				= 10;//显示toastTip
	public static final int SYS_SHOW_NETSENDFAIL_DIALOG		= 11;//提示发包失败
	public static final int SYS_LOGOUT_GAME					= 12;//退出游戏
	public static final int SYS_SHOW_ERROR                  = 13;//提示错误信息
	public static final int SYS_BATTLE_REPLAY               = 14;//"再来一次"
	/**
	 * Private ids 1 to 3, kept separate from the SYS_ numbering even though the values are the
	 * same.
	 */
	public static class PRIVATEMSGID
	{
		public static final int PRIVMSG_LOAD_COMPLETE	= 1;	//图片资源加载完毕
		public static final int PRIVMSG_NET_COMPLETE	= 2;	//网络回调完毕
		public static final int PRIVMSG_LOAD_COMPLETE_FOR_DRAMA_BATTLE	= 3;	//剧情战斗图片资源加载完毕
	}
	

	
}
