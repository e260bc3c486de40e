/*
 * String keys that name scheduled tasks, grouped as interface timers, building upgrades, military
 * actions, office, technology, checks and union actions. Each value is its constant's name in
 * lower case with the underscores dropped; for example, EXTRA_TASK_DETECT is extrataskdetect. No
 * two values are the same, so a new key must use a string not already taken.
 */
package com.evnomex.model;

public class TASKNAME
{
	 	//前端任务
		public static final String COMMON_TIMER			= "commontimer";
		public static final String FLOATVIEW_TIMER		= "floatviewtimer";
		public static final String TALK_TIMER			= "talktimer";
		public static final String HEARTBEAT			= "heartbeat";
		public static final String SPEEDUP				= "speedup";
	 	//oathread
		//内政
		public static final String CELLARUPGRADE 		= "cellarupgrade";
		public static final String FIVEBUILDUPGRADE 	= "fivebuildupgrade";
		/**
		 * The upgrade and upgrading keys are different strings, so each pair names two separate
		 * tasks.
		 */
		public static final String FIVEBUILDUPGRADING	= "fivebuildupgrading";
		public static final String ACADEMYUPGRADE 		= "academyupgrade";
		public static final String ACADEMYUPGRADING 	= "academyupgrading";
		public static final String JIBDOORUPGRADE 		= "jibdoorupgrade";
		public static final String BARRACKSUPGRADE 		= "barracksupgrade";
		public static final String BARRACKSUPGRADING    = "barracksupgrading";
		public static final String AUTOSUPPLY 			= "autosupply";
		public static final String GENERATERES			= "generateres";
		public static final String VIPSET				= "vipset";
		public static final String DEPOTUPGRADE			= "depotupgrade";
		public static final String CONTAINUPGRADE		= "containupgrade";
		public static final String JIBDOORUPGRADING 	= "jibdoorupgrading";
		public static final String DEFENBUILDINGUPGRADE = "defenbuildingupgrade";
		
		public static final String FREEWARSET			= "freewarset";
		//军事
		public static final String MILITARYACTION		= "militaryaction";
		public static final String EXTRA_TASK_DETECT    = "extrataskdetect";
		//官衙
		public static final String OFFICIALUPGRADE 	= "officialupgrade";
		public static final String OFFICIALUPGRADING 	= "officialupgrading";
		public static final String OFFICIALGOVERN 		= "officialgovern";
		//泰然阁
		public static final String TECHUPGRADE 		    = "techupgrade";

		public static final String CHECKMUSIC 			= "checkmusic";
		public static final String CHECKQUEUE 			= "checkqueue";
		
		public static final String SPECIALTASK			= "specialtask";

		public static final String SYNCNETDATA			= "syncnetdata";
		
		//同盟
		public static final String UNIONMILITARYACTION	= "unionmilitaryaction";
		/**
		 * Every union key begins with union, which keeps it apart from single-player keys such as
		 * techupgrade and speedup.
		 */
		public static final String UNIONTRAIN	        = "uniontrain";
		public static final String UNIONTECHUPGRADE	    = "uniontechupgrade";
		public static final String UNIONSPEEDUP	        = "unionspeedup";
		public static final String UNIONRESMANAGE	    = "unionresmanage";
		public static final String UNIONRESUIREFRESH	= "unionresuirefresh";

}
