/*
 * Global on/off flags for game features; initNoticeSwitch overwrites three of them with values
 * stored in private SharedPreferences. Each stored switch has its own preferences file, named the
 * same as its key, and a missing value reads as true, so those features default to on.
 */
package com.evnomex.newfunction;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GameSwitch
{
	public static boolean gs_gift_bag = true; 
	public static boolean gs_pray_tree = true; 
	public static boolean gs_notice_info = true; 			//跑马灯开关
	
	public static boolean gs_notice_how_to_play = true;		//玩法麻袋开关
	public static boolean gs_notice_system_message = true;	//系统麻袋开关
	public static boolean gs_notice_player_buglet = true;	//玩家麻袋开关
	
	public static final String S_HOWTOPLAY = "howtoplayswitch";
	public static final String S_SYSTEMMESSAGE = "systemmessageswitch";
	public static final String S_PLAYERBUGLET = "playerbugletswitch";

	/**
	 * Until this runs with a Context, all three notice flags keep their initializer value true.
	 */
	public static void initNoticeSwitch(Context context)
	{
		SharedPreferences share;
		share = context.getSharedPreferences(S_HOWTOPLAY, Activity.MODE_PRIVATE);
		gs_notice_how_to_play = share.getBoolean(S_HOWTOPLAY, true);
		
		share = context.getSharedPreferences(S_SYSTEMMESSAGE, Activity.MODE_PRIVATE);
		gs_notice_system_message = share.getBoolean(S_SYSTEMMESSAGE, true);
		
		share = context.getSharedPreferences(S_PLAYERBUGLET, Activity.MODE_PRIVATE);
		gs_notice_player_buglet = share.getBoolean(S_PLAYERBUGLET, true);
	}
}
