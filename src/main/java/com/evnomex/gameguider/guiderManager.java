/*
 * Runs the step-by-step newcomer guide: callers post numbered commands through postMessage, and
 * the inner Handler turns each into a call that opens or shuts guide windows and moves through
 * items and steps. Step data comes from gameGuider, where each item holds numbered steps that name
 * a window ID and screen positions. Opening a window means posting message 65537 to MainActivity,
 * or to platformLogin for window 24. Shutting a window means posting 65538 or calling the matching
 * guider's shut method. The DetermineGuideItem overloads choose the item to start from city
 * buildings, timers and the first mainline job.
 */
package com.evnomex.gameguider;

import android.os.Handler;
import android.os.Message;

import com.evnomex.activity.MainActivity;
import com.evnomex.model.City;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.platform.platformLogin;

import gameengine.GmEnter;
import gameengine.utils.IntMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class guiderManager 
{
	/**
	 * Minimum soldier count that JudgeHaveCorps requires.
	 */
	public static final int GUIDE_TRAIN_CNT 	= 5;
	public static final int GUIDE_EXPLORE_CNT 	= 5;
	public static final int GUIDE_ITEMS_CNT 	= 15;
	
	public static String PREFS_GUIDE 	= "EvnoMexGameguide";
	
	public static boolean AREYOUNOVICE 	= true;
	
	public static int GUIDEITEM			= 0;

    public static int GUIDE_PHASE		= 0; 

	public static guiderManager gmGuiderManager = null;
	
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the Looper of the
	 * thread that constructs the manager, normally the one that first calls instance().
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * Reads msg.what as the guide command, arg1 as the item number and arg2 as the step number,
	 * except for command 11.
	 */
	private class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			int guideCmd = msg.what;
			int itemNo = msg.arg1;
			int stepNo = msg.arg2;
			
			switch(guideCmd)
			{
				case 1:
					startGameGuide();
					break;
				case 12:
					startGameDramaGuide();
					break;
				case 7:
					openMainGuideWindow(itemNo, stepNo, msg.obj);
					break;
				case 8:
					shutMainGuideWindow(itemNo, stepNo);
					break;
				case 9:
					openSubGuideWindow(itemNo, stepNo);
					break;
				case 10:
					shutSubGuideWindow(itemNo, stepNo);
					break;
				case 11:
					// For command 11, arg2 carries a window ID rather than a step number, so
					// stepNo and windowID hold the same value here.
					int windowID = msg.arg2;
					openExpectGuideWindow(itemNo, windowID);
					break;
				case 5:
					endGuideItem(itemNo, stepNo);
					break;
				case 14:
					endGuideItem(itemNo, stepNo);		
					
					// Command 14 does the same as command 5, then also tells platformLogin with
					// message 65546.
					platformLogin.instance.postMessage(65546, 0, 0, null);
					break;
				case 6:
					GuiderDialog.instance.RequestSetNewcomerInfo();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Creates the shared instance the first time it is called, then returns that same object on
	 * every later call.
	 */
	public static guiderManager instance() 
	{
		if (null == gmGuiderManager)
		{
			gmGuiderManager = new guiderManager();
		}
		return (gmGuiderManager);
	}
	
	public guiderManager()
	{

	}

	/**
	 * Set only through setCurGuideWindow; no method in this class reads it.
	 */
	private int mCurGuideWindow = 0;
	public void setCurGuideWindow(int windowID)
	{
		mCurGuideWindow = windowID;
	}
	public int getCurGuideWindow()
	{
		return mCurGuideWindow;
	}
	
	private GuiderParameters.StartGuideParam mGuideParam = null;
	public void setStartGuideParam(GuiderParameters.StartGuideParam param)
	{
		mGuideParam = param;
	}
	/**
	 * Returns the last value given to setStartGuideParam, or null if none was set.
	 */
	public GuiderParameters.StartGuideParam getStartGuideParam()
	{
		GuiderParameters.StartGuideParam copy = null;
		if (mGuideParam != null)
		{
			return mGuideParam;
		}
		return copy;
	}
	
	/**
	 * Every ID from 2 to 23 goes to MainActivity as message 65537, with the window ID in arg1 and
	 * param attached. IDs 4 to 10 also put a building type in the third argument. ID 24 goes to
	 * platformLogin instead, and any other ID is ignored.
	 */
	protected void openWindow(int windowId, GuiderParameters.StartGuideParam param)
	{
		
		if (windowId == 2)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);	
		}
		else if (windowId == 3)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);	
		}
		else if (windowId == 11)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 12)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 13)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 14)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 15)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 16)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 17)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 18)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 19)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 20)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 21)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 22)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 23)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65537, windowId, 0, param, null);
		}
		else if (windowId == 4 		||
			     windowId == 5		||
			     windowId == 6		||
			     windowId == 7 		||
			     windowId == 8 		||
			     windowId == 9 		||
			     windowId == 10) 
		{
			MainActivity app = (MainActivity)GmEnter.app;
			// building type shown by each build guide window
			int btype = 0;
			// Example: window 6 sends building type 1 and window 9 sends type 13, which are the
			// same types that DetermineGuideItem checks for items 3 and 9.
			switch (windowId)
			{
				case 4:
					btype = 5;
					break;
				case 5:
					btype = 4;
					break;
				case 6:
					btype = 1;
					break;
				case 7:
					btype = 3;
					break;
				case 8:
					btype = 2;
					break;
				case 9:
					btype = 13;
					break;
				case 10:
					btype = 9;
					break;
				default:
					break;
			}
			app.postMessage(65537, windowId, btype, param, null);
		}
		else if (windowId == 24)
		{
			platformLogin.instance.postMessage(65537, windowId, 0, param);
		}
	}
	
	/**
	 * Windows 2 and 18 are closed by posting 65538 to MainActivity. The others go to a guider
	 * singleton, and nothing happens while that singleton is null. IDs 4 to 10 share BuildGuider,
	 * 12 and 17 both use SpeedupGuider, and IDs not listed here are ignored.
	 */
	protected void shutWindow(int windowId)
	{
		if (2 == windowId)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65538, windowId, 0, null, null);
		}
		else if (3 == windowId)
		{
			if(JobSystemGuider.instance != null)
				JobSystemGuider.instance.shutJobSystemGuiderWindow();
		}
		else if (12 == windowId)
		{
			if(SpeedupGuider.instance != null)
				SpeedupGuider.instance.shutSpeedupGuiderWindow();
		}
		else if (11 == windowId)
		{
			if(DepotUpGuider.instance != null)
				DepotUpGuider.instance.shutDepotUpGuiderWindow();
		}
		else if (13 == windowId)
		{
			if(CollegeGuider.instance != null)
				CollegeGuider.instance.shutCollegeGuiderWindow();
		}
		else if (14 == windowId)
		{
			if(TechUpGuider.instance != null)
				TechUpGuider.instance.shutTechUpGuiderWindow();
		}
		else if (16 == windowId)
		{
			if(TrainCorpsGuider.instance != null)
				TrainCorpsGuider.instance.shutTrainCorpsGuiderWindow();
		}
		else if (17 == windowId)
		{
			if(SpeedupGuider.instance != null)
				SpeedupGuider.instance.shutSpeedupGuiderWindow();
		}
		else if (15 == windowId)
		{
			if(BarracksGuider.instance != null)
				BarracksGuider.instance.shutBarracksGuiderWindow();
		}
		else if (19 == windowId)
		{
			if(ExploreGuider.instance != null)
					ExploreGuider.instance.shutExploreGuiderWindow();
		}
		else if (18 == windowId)
		{
			MainActivity app = (MainActivity)GmEnter.app;
			
			app.postMessage(65538, windowId, 0, null, null);
		}
		else if (20 == windowId)
		{
			if(MiliActionGuider.instance != null)
				MiliActionGuider.instance.shutMiliActionGuiderWindow();
		}
		else if (21 == windowId) 
		{
			if(SeeJobGuider.instance != null)
				SeeJobGuider.instance.shutSeeJobGuiderWindow();
		}
		else if (22 == windowId) 
		{
			if(ResInfoGuider.instance != null)
				ResInfoGuider.instance.shutResInfoGuiderWindow();
		}
		else if (23 == windowId)
		{
			if(HeroGuider.instance != null)
				HeroGuider.instance.shutHeroGuiderWindow();
		}
		else if (windowId == 4		||
				 windowId == 5		||
				 windowId == 6		||
				 windowId == 7 		||
				 windowId == 8 		||
				 windowId == 9 		||
				 windowId == 10)
		{
			if(BuildGuider.instance != null)
				BuildGuider.instance.shutBuildGuiderWindow();
		}
		else if (windowId == 24)
		{
			if (GameDramaGuider.instance != null)
				GameDramaGuider.instance.shutDramaGuiderWindow();
		}
	}
	
	protected void startGameDramaGuide()
	{
		gameGuider.instance().initGameGuide(1); // in game-drama

		startGuideItem(1);
	}
	
	/**
	 * The starting item comes from the first mainline job's progress, so a player who returns to
	 * the game carries on from the point they reached.
	 */
	protected void startGameGuide()
	{
		gameGuider.instance().initGameGuide(2);
		
		int itemno = DetermineGuideItem();
		
		startGuideItem(itemno);
	}
	
	protected void startGuideItem(int itemNo)
	{
		startGuideStep(itemNo, 1, null);
	}
	
	/**
	 * The item and step must exist, because the results of both lookups are used without null
	 * checks. A step whose window is 0 or negative builds its parameters but opens nothing, so the
	 * guide stops at that step until another command arrives.
	 */
	protected void startGuideStep(int itemNo, int stepNo, Object obj)
	{
		gameGuider.guideStep gStep = null;
		
		gameGuider.guideItem gItem = gameGuider.instance().getGuideItem(itemNo);
		gStep = gItem.getGuideStep(stepNo);
		int windowID = gStep.mWindow;
		
		GuiderParameters.StartGuideParam guideParam = new GuiderParameters.StartGuideParam();
		guideParam.mGuideItemNo = itemNo;
		guideParam.mGuideStepNo = stepNo;
		guideParam.mWindowID = windowID;
		guideParam.mMainwX = gStep.mMainwX;
		guideParam.mMainwY = gStep.mMainwY;
		guideParam.mDlgwX = gStep.mDlgwX;
		guideParam.mDlgwY = gStep.mDlgwY;
		
		guideParam.mExtraObj = obj;
		if (windowID > 0)
		{
			openWindow(windowID, guideParam);
		}
	}
	
	protected void endGuideStep(int endItemNo, int endStepNo)
	{
		gameGuider.guideStep gStep = null;
		
		gameGuider.guideItem gItem = gameGuider.instance().getGuideItem(endItemNo);
		gStep = gItem.getGuideStep(endStepNo);
		int windowID = gStep.mWindow;
		if (windowID > 0)
			shutWindow(gStep.mWindow);
	}
	
	/**
	 * Closes every open guide dialog before moving on. Example: with a guide size of 14, ending
	 * item 13 starts item 14 at step 1, while ending item 14 starts nothing.
	 */
	protected void endGuideItem(int endItemNo, int endStepNo)
	{
		shutAllGuiderWindow();
		
		int maxItemNo = gameGuider.instance().getGameGuideSize();
		if (endItemNo < maxItemNo)
			startGuideItem(endItemNo + 1);
	}
	
	protected void endGameGuide(int endItemNo, int endStepNo)
	{
		endGuideStep(endItemNo, endStepNo);
	}
	
	/**
	 * Moves forward one step and replaces the current window with the next one. obj is passed
	 * through as the next step's mExtraObj.
	 */
	protected void openMainGuideWindow(int curItemNo, int curStepNo, Object obj)
	{
		gameGuider.guideStep gStep = null;
		
		gameGuider.guideItem gItem = gameGuider.instance().getGuideItem(curItemNo);
		gStep = gItem.getGuideStep(curStepNo);
		int windowID = gStep.mWindow;
		if (windowID > 0)
			shutWindow(windowID); // shut the current step's window before opening the next step
		startGuideStep(curItemNo, curStepNo + 1, obj);		
	}
	
	/**
	 * Does the same as openMainGuideWindow, but the next step gets no extra object.
	 */
	protected void shutMainGuideWindow(int curItemNo, int curStepNo)
	{
		gameGuider.guideStep gStep = null;
		
		gameGuider.guideItem gItem = gameGuider.instance().getGuideItem(curItemNo);
		gStep = gItem.getGuideStep(curStepNo);
		int windowID = gStep.mWindow;
		if (windowID > 0)
			shutWindow(windowID);
		startGuideStep(curItemNo, curStepNo + 1, null);		
	}
	
	/**
	 * Opens the next step without shutting the current window, so both stay open.
	 */
	protected void openSubGuideWindow(int curItemNo, int curStepNo)
	{
		startGuideStep(curItemNo, curStepNo + 1, null);
	}
	
	/**
	 * Only closes the current step's window. No step is started afterwards.
	 */
	protected void shutSubGuideWindow(int curItemNo, int curStepNo)
	{
		gameGuider.guideStep gStep = null;
		
		gameGuider.guideItem gItem = gameGuider.instance().getGuideItem(curItemNo);
		gStep = gItem.getGuideStep(curStepNo);
		int windowID = gStep.mWindow;
		if (windowID > 0)
			shutWindow(windowID);
	}
	
	/**
	 * Looks for the first step in the item's map, in the map's iteration order, whose window
	 * equals windowID. If none matches, or windowID is 0 or less, stepNo stays 0 and step 0 is
	 * looked up.
	 */
	protected void openExpectGuideWindow(int curItemNo, int windowID)
	{		
		gameGuider.guideItem gItem = gameGuider.instance().getGuideItem(curItemNo);
		IntMap<gameGuider.guideStep> gStepsMap = gItem.getGuideStepsMap();
		
		IntMap.Entries<gameGuider.guideStep> entries = gStepsMap.entries();
		Iterator<IntMap.Entry<gameGuider.guideStep>> iterator = entries.iterator();
		
		int stepNo = 0;
		while (iterator.hasNext())
		{
			IntMap.Entry<gameGuider.guideStep> entry = iterator.next();
			gameGuider.guideStep gStep = entry.value;
			if (windowID > 0 && windowID == gStep.mWindow)
			{				
				stepNo = gStep.mStepNo;
				break;
			}
		}
		
		startGuideStep(curItemNo, stepNo, null);
	}
	
	public void postMessage(int what, int arg1, int arg2, Object obj) 
	{
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		// Adds the message to the handler's queue, so the command runs later on the handler's
		// thread, not inside this call.
		mMsgHandle.sendMessage(msg);
	}
	
	public boolean JudgeBuildingIsBuild(int Type)
	{
		// True when the city already has a building of the given type.
		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
		City.GmBuilding gBuilding =  cityInfo.findBuildingByType(Type);
		if(gBuilding != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True when the depot is above level 1, or when the timer queue reports a building upgrade for
	 * it with an ID above 0. The depot building must exist, because its level is read without a
	 * null check.
	 */
	public boolean JudgeDepotIsUpgrade()
	{
		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
		long buidingID = GMID.BUILDINGID.ID_DEPOT;
		City.GmBuilding gBuilding = cityInfo.findBuildingById(buidingID);
		
		GmDelayEvent.GmUpgradedTime upgradedTime = new GmDelayEvent.GmUpgradedTime();
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		queue.getUpgradedTime(buidingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, 0, upgradedTime);

		if(gBuilding.mLevel > 1)
		{
			return true;
		}
		else
		{
			if(upgradedTime.mId > 0)
			{
				return true;
			}			
		}
		
		return false;
	}
	
	/**
	 * Uses the tech stored under key 0. If it exists, the result depends only on whether its level
	 * is above 0. The upgrade timer is checked only when that tech is missing, even though it is
	 * always fetched.
	 */
	public boolean JudgeTechIsUpgrade()
	{
		Player.GmTechsInfo TechsInfo = GmCenter.instance().getGmTechsInfo();
		Player.GmTechs gmTech = TechsInfo.get(0);
		
		GmDelayEvent.GmUpgradedTime upgradedTime = new GmDelayEvent.GmUpgradedTime();
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		queue.getUpgradedTime(0L, GmDelayEvent.UpgradedType.UPTYPE_TECH, 0, upgradedTime);
		
		if(gmTech != null)
		{
			if(gmTech.mLevel > 0)
			{
				return true;
			}	
		}
		else
		{
			if(upgradedTime.mId > 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean JudgeHaveCorps()
	{
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		City.GmCorps mCorps = gmCityInfo.mCorps;
		City.GmSoldier gmSoldier = mCorps.get(0);
		boolean isExplore = JudgeGuideExploreFinished();
		// && binds tighter than ||, so this means (soldier present and at least 5 of them) or an
		// explore action is queued. Example: 3 soldiers with an explore queued gives true.
		if(gmSoldier != null && gmSoldier.mNumber >= guiderManager.GUIDE_TRAIN_CNT || isExplore)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True as soon as the timer queue holds an explore military action with an ID above 0, so an
	 * explore still in progress also counts.
	 */
	public boolean JudgeGuideExploreFinished()
	{
		GmDelayEvent.GmMilitaryAction militaryAction = new GmDelayEvent.GmMilitaryAction();			
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		queue.getMiliAction(GmDelayEvent.MiliActionType.MILIACTION_EXPLORE, militaryAction);
		if(militaryAction.mId > 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Starts at curItem and checks each item's condition in order, returning the first item that
	 * is not yet met. Items below curItem are never checked. Example: with curItem 3, if building
	 * type 1 exists but type 3 does not, the result is 4. If curItem is outside 1 to 11, none of
	 * the blocks run and the result is 0.
	 */
	public int DetermineGuideItem(int curItem)
	{
		int index = 0;
		
		boolean mainWindowOpen = false;
		
		if (1 == curItem)
		{		
			mainWindowOpen = JudgeBuildingIsBuild(5);
			if(!mainWindowOpen)
			{
				return 1;
			}
			curItem = 2;
		}
		
		if (2 == curItem)
		{		
			mainWindowOpen = JudgeBuildingIsBuild(4);
			if(!mainWindowOpen)
			{
				return 2;
			}
			curItem = 3;
		}
		
		if (3 == curItem)
		{		
			mainWindowOpen = JudgeBuildingIsBuild(1);
			if(!mainWindowOpen)
			{						
				return 3;
			}
			curItem = 4;
		}
		if (4 == curItem)
		{		
			mainWindowOpen = JudgeBuildingIsBuild(3);
			if(!mainWindowOpen)
			{			
				return 4;
			}
			curItem = 5;
		}
		
		if (5 == curItem)
		{		
			mainWindowOpen = JudgeBuildingIsBuild(2);
			if(!mainWindowOpen)
			{				
				return 5;
			}
			curItem = 6;
		}
		if (6 == curItem)
		{		
			mainWindowOpen = JudgeDepotIsUpgrade();
			if(!mainWindowOpen)
			{				
				return 6;
			}
			curItem = 7;
		}
		if (7 == curItem)
		{		
			mainWindowOpen = JudgeBuildingIsBuild(9);
			if(!mainWindowOpen)
			{				
				return 7;
			}
			curItem = 8;
		}
		if (8 == curItem)
		{		
			mainWindowOpen = JudgeTechIsUpgrade();
			if(!mainWindowOpen)
			{				
				return 8;
			}
			curItem = 9;
		}
		if (9 == curItem)
		{		
			mainWindowOpen = JudgeBuildingIsBuild(13);
			if(!mainWindowOpen)
			{				
				return 9;
			}
			curItem = 10;
		}
		if (10 == curItem)
		{		
			mainWindowOpen = JudgeHaveCorps();
			if(!mainWindowOpen)
			{				
				return 10;
			}
			curItem = 11;
		}
		// Item 11 is the last one checked: 11 if no explore is queued, otherwise 12.
		if (11 == curItem)
		{		
			mainWindowOpen = JudgeGuideExploreFinished();
			if(!mainWindowOpen)
			{				
				index = 11;
			}
			else
			{
				index = 12;
			}
		}
		
		return index;
	}

	/**
	 * Builds a lookup key from the first mainline job: its serial number plus ".1" when the status
	 * is 1, or ".3" when the status is 2. Any other status leaves the key empty. The list must
	 * have at least one job, because its first entry is used without a check.
	 */
	public int DetermineGuideItem()
	{
		String guideKey = "";
		int itemno;
		
		Player.GmJob gmJob = GmCenter.instance().getJobsList().mGmMainlineJobsList.get(0);
		if(gmJob.mStatus == 1)
		{
			guideKey = gmJob.mSerNumber + ".1";
		}
		else if(gmJob.mStatus == 2)
		{
			guideKey = gmJob.mSerNumber + ".3";
		}
		
		itemno = gameGuider.instance().getGuideItemByKey(guideKey);
		// Adjusts the looked-up item: 2 becomes 1, anything above 13 becomes 13, and 0 becomes 14.
		// Example: a lookup result of 15 starts item 13.
		if(itemno == 2)
		{
			itemno = 1;
		}
		else if (itemno > 13)
		{			
			itemno = 13;
		}
		else if(itemno == 0)
		{
			itemno = 14; 
		}
						
		return itemno;
	}
	
	/**
	 * Copies each dialog's window ID into a list first, so the loop over the map is finished
	 * before any shutWindow call runs. Two dialogs with the same ID cause that window to be shut
	 * twice.
	 */
	public void shutAllGuiderWindow()
	{
		Map<String, GuiderDialog> dlgContainer = GuiderDialogManager.instance().getGuiderDialogContainer();
		Iterator<Map.Entry<String, GuiderDialog>> iter = dlgContainer.entrySet().iterator();
		ArrayList<Integer> windowList = new ArrayList<Integer>();
		while (iter.hasNext()) 
		{
		    Map.Entry<String, GuiderDialog> entry = iter.next();
		    String key = entry.getKey();
		    GuiderDialog val = entry.getValue();
		    
		    int windowID = val.mWindowID;
		    windowList.add(windowID);
		}
		
		for (int i=0; i<windowList.size(); i++)
		{
			int windowID = windowList.get(i);
			shutWindow(windowID);
		}
	}
}
