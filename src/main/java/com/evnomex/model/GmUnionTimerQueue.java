/*
 * Keeps a union's timers: one auto-supply record, upgrade timers, soldiers in training, military
 * actions and red alerts. Each collection is its own lock, and no method holds more than one of
 * these locks at a time. Readers copy entries into objects the caller supplies instead of handing
 * out the stored ones. The check methods compare elapsed time with each entry's duration. They
 * mark each overdue entry with status 5 and queue one data request for it on the "syncnetdata"
 * network task. checkUnionTerritoryWaract tells an open union map screen whether any red alert
 * exists.
 */
package com.evnomex.model;

import com.evnomex.MainGame;
import com.evnomex.gamescreen.UnionMapScreen;
import com.evnomex.gmtask.TskUpdateNetData;
import com.evnomex.gmtask.TskUpdateNetData.UpdateNetObject;
import com.evnomex.model.City.GmTimerSoldier;
import com.evnomex.model.City.GmTrainedSoldiers;
import com.evnomex.model.GmDelayEvent.GmAutoSupplyTime;
import com.evnomex.model.GmDelayEvent.GmUnionMilitaryAction;
import com.evnomex.model.GmDelayEvent.GmUnionRedAlert;
import com.evnomex.model.GmDelayEvent.GmUnionUpgradedTime;
import com.evnomex.model.GmDelayEvent.MiliActionType;
import com.evnomex.protocol.ProtoBasis.CommonReq;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eCommand;

import gameengine.GmEnter;

import java.util.ArrayList;
import java.util.List;

public class GmUnionTimerQueue {
	/**
	 * Upgrade timers in insertion order, found by linear scans on mId or on upgrade type plus
	 * specific type.
	 */
	private ArrayList<GmUnionUpgradedTime> mUnionUpgradeTimes = new ArrayList<GmUnionUpgradedTime>();
	/**
	 * Soldiers in training, addressed by soldier type, by task id or by index.
	 */
	private GmTrainedSoldiers mUnionTrainingCorps = new GmTrainedSoldiers();
	/**
	 * Military actions; addMiliAction keeps their mId values unique.
	 */
	private ArrayList<GmUnionMilitaryAction> mUnionMiliActions = new ArrayList<GmUnionMilitaryAction>();
	/**
	 * Red alerts; addUnionRedAlert keeps their mTaskId values unique.
	 */
	private ArrayList<GmUnionRedAlert> mUnionRedAlerts = new ArrayList<GmUnionRedAlert>();
	/**
	 * Single record that also serves as the lock for its own fields; it is changed in place and
	 * never reassigned, so every method locks the same object.
	 */
	private GmAutoSupplyTime mUnionAutoSupplyTime = new GmAutoSupplyTime();
	
    public GmUnionTimerQueue()
    {
    }
    
    /**
     * Fills the caller's object under the lock and returns that same object, so one instance can
     * be reused across calls.
     */
    public GmAutoSupplyTime getUnionAutoSupplyTime(GmAutoSupplyTime autoSupplyTime)
    {
    	synchronized(mUnionAutoSupplyTime)
    	{
    		autoSupplyTime.setTime(mUnionAutoSupplyTime);
    	}
    	return autoSupplyTime;
    }
    
    /**
     * Zeroes the four fields in place rather than replacing the record, which would change the
     * lock object.
     */
    public void clearUnionAutoSupplyTime()
    {
    	synchronized(mUnionAutoSupplyTime)
    	{
	    	mUnionAutoSupplyTime.mCityId = 0;
	    	mUnionAutoSupplyTime.mStartTime = 0;
	    	mUnionAutoSupplyTime.mDuration = 0;
	    	mUnionAutoSupplyTime.mEventStatus = 0;
    	}
    }
    
    public void modifyUnionAutoSupplyTime(GmAutoSupplyTime autoSupplyTime)
    {
    	synchronized(mUnionAutoSupplyTime)
    	{
    		// With stored status 212 only the incoming duration is added, keeping the stored start
    		// time and city; for example 60,000 stored plus 30,000 incoming gives 90,000. Any
    		// other status replaces the whole record with the incoming one.
    		if (mUnionAutoSupplyTime.mEventStatus == 212)
    		{
    			mUnionAutoSupplyTime.mDuration = mUnionAutoSupplyTime.mDuration + autoSupplyTime.mDuration;
    		}else
    		{
    			mUnionAutoSupplyTime.setTime(autoSupplyTime);
    		}
    	}
    }
    
    public void addUpgradeTime(GmUnionUpgradedTime upTime)
    {
    	synchronized(mUnionUpgradeTimes)
    	{
    		mUnionUpgradeTimes.add(upTime);
    	}
    }
    
    public int getUpgradedSize()
    {
    	int size = 0;
    	synchronized(mUnionUpgradeTimes)
    	{
    		size = mUnionUpgradeTimes.size();
    	}
    	
    	return size;
    }
    
    /**
     * Counts actions whose mActionType is the given type, compared by reference; returns zero for
     * an empty list or no match.
     */
    public int getMilitaryActionSize(MiliActionType actionType)
    {
    	int size = 0;
    	synchronized(mUnionMiliActions)
    	{
    		for (int i=0; i<mUnionMiliActions.size(); ++i)
    		{
    			GmUnionMilitaryAction militaryAction = mUnionMiliActions.get(i);
    			if (actionType == militaryAction.mActionType)
    			{
    				size++;
    			}
    		}
    	}
    	
    	return size;
    }
    
    /**
     * Appends a fresh copy of each stored timer to the caller's list without clearing it, so
     * earlier contents stay.
     */
    public void getUpgradeTimes(List<GmUnionUpgradedTime> upgradedTimes)
    {
    	synchronized(mUnionUpgradeTimes)
    	{
    		for (int i = 0; i < mUnionUpgradeTimes.size(); i++)
    		{
    			GmUnionUpgradedTime tmpUpgradedTime = mUnionUpgradeTimes.get(i);
    			GmUnionUpgradedTime upgradedTime = new GmUnionUpgradedTime();
    			upgradedTime.setUpgradedTime(tmpUpgradedTime);
    			upgradedTimes.add(upgradedTime);
    		}
    	}
    }
    
    /**
     * Copies the first timer whose mId equals taskId; with no match upgradedTime is left exactly
     * as it was.
     */
    public void getUPgradedTime(long taskId, GmUnionUpgradedTime upgradedTime)
    {
    	synchronized(mUnionUpgradeTimes)
    	{
    		for (int i = 0; i < mUnionUpgradeTimes.size(); i++)
    		{
    			GmUnionUpgradedTime tmpUpgradeTime = mUnionUpgradeTimes.get(i);
    			if (tmpUpgradeTime.mId == taskId)
    			{
    				upgradedTime.setUpgradedTime(tmpUpgradeTime);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Needs both upgrade type and specific type to match; the first match wins and a miss leaves
     * the target unchanged.
     */
    public void getUpgradedTime(int upType, int specificType, GmUnionUpgradedTime upgradedTime)
    {
    	synchronized(mUnionUpgradeTimes)
    	{
    		for (int i = 0; i < mUnionUpgradeTimes.size(); i++)
    		{
    			GmUnionUpgradedTime tmpUpgradeTime = mUnionUpgradeTimes.get(i);
    			if ((tmpUpgradeTime.mUpgradeType == upType)
    				&& (tmpUpgradeTime.mSpecificType == specificType))
    			{
    				upgradedTime.setUpgradedTime(tmpUpgradeTime);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Overwrites the stored timer with the same mId in place; an unknown mId changes nothing and
     * adds no entry.
     */
    public void modifyUpgradedTime(GmUnionUpgradedTime upgradeTime)
    {
    	synchronized(mUnionUpgradeTimes)
    	{
    		for (int i = 0; i < mUnionUpgradeTimes.size(); i++)
    		{
    			GmUnionUpgradedTime tmpUpgradeTime = mUnionUpgradeTimes.get(i);
    			if (tmpUpgradeTime.mId == upgradeTime.mId)
    			{
    				tmpUpgradeTime.setUpgradedTime(upgradeTime);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Removes only the first entry with this id; the break stops the index loop right after the
     * list shrinks.
     */
    public void removeUpgradeTime(long taskId)
    {
    	synchronized(mUnionUpgradeTimes)
    	{
    		for (int i = 0; i < mUnionUpgradeTimes.size(); i++)
    		{
    			GmUnionUpgradedTime tmpUpgradeTime = mUnionUpgradeTimes.get(i);
    			if (tmpUpgradeTime.mId == taskId)
    			{
    				mUnionUpgradeTimes.remove(i);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Elapsed time is the current millisecond count from System.nanoTime minus mStartTime, so
     * mStartTime must come from the same clock. With mStartTime 10,000 and mDuration 3,000, a
     * check at 13,000 gives 3,000 and waits, while 13,001 gives 3,001 and fires.
     */
    public void checkUnionUpgradedQueue()
    {
    	long curTime = System.nanoTime()/1000000;
    	synchronized(mUnionUpgradeTimes)
    	{
    		for (int i = 0; i < mUnionUpgradeTimes.size(); i++)
    		{
    			GmUnionUpgradedTime upgradedTime = mUnionUpgradeTimes.get(i);
    			long offTime = curTime - upgradedTime.mStartTime;
    			// Setting status 5 before queueing keeps later checks from queueing a second
    			// request for the same entry.
    			if ((offTime > upgradedTime.mDuration) && (upgradedTime.mEventStatus != 5))
    			{
    				upgradedTime.mEventStatus = 5;
    				// Builds an AL_GET_VAR_DAT instruction carrying this entry's id; the numeric
    				// fields of the network object are passed to the task as they stand.
    				TskUpdateNetData updateNetData = (TskUpdateNetData)(GmCenter.instance().getTaskManager().getTask("syncnetdata"));
					CommonReq.Builder req = CommonReq.newBuilder();
					Instruction.Builder cmdBuilder = Instruction.newBuilder();
					cmdBuilder.setCmd(eCommand.AL_GET_VAR_DAT); 
					cmdBuilder.setId(upgradedTime.mId);
					req.setCmd(cmdBuilder);
					
					// The object comes from obtainNetObject and goes back through pushNetQueue
					// while this list's lock is still held.
					UpdateNetObject netObject = updateNetData.obtainNetObject();
					netObject.mReqCmd = 2043;
					netObject.mId =  upgradedTime.mId; 
					netObject.mSendObject = req.build();
					netObject.mReqCmdCount = -1;
					netObject.mDuration = 50000;
					updateNetData.pushNetQueue(netObject);
    			}
    		}
    	}
    }
    
    /**
     * Drops every timer but leaves requests already pushed to the network task where they are.
     */
    public void clearUpgradedTime()
    {
    	synchronized(mUnionUpgradeTimes)
    	{
    		mUnionUpgradeTimes.clear();
    	}
    }
    
    public void addTrainedCorps(GmTimerSoldier soldier)
    {
    	synchronized(mUnionTrainingCorps)
    	{
    		mUnionTrainingCorps.add(soldier);
    	}
    }
    
    /**
     * Finds the stored entry by the incoming soldier's type and overwrites it in place; an entry
     * of that type must already exist, since the lookup result is used without a null check.
     */
    public void modifyTrainedCorps(GmTimerSoldier soldier)
    {
    	synchronized(mUnionTrainingCorps)
    	{
    		GmTimerSoldier tmpSoldier = mUnionTrainingCorps.get(soldier.mSoldier.mType);
    		tmpSoldier.setTimerSoldier(soldier);
    	}
    }
    
    /**
     * Empties the caller's container before taking the lock, then fills it with fresh copies of
     * every stored soldier in index order.
     */
    public void getTrainedCorps(GmTrainedSoldiers trainedSoldiers)
    {
    	trainedSoldiers.clear();
    	synchronized(mUnionTrainingCorps)
    	{
    		for (int i = 0; i < mUnionTrainingCorps.getCount(); i++)
    		{
    			GmTimerSoldier soldier = new GmTimerSoldier();
    			GmTimerSoldier tmpSoldier = mUnionTrainingCorps.getByIndex(i);
    			soldier.setTimerSoldier(tmpSoldier);
    			trainedSoldiers.add(soldier);
    		}
    	}
    }
    
    /**
     * Copies the entry of the given type; when none exists, soldier keeps its previous contents.
     */
    public void getTrainedSoldier(int type, GmTimerSoldier soldier)
    {
    	synchronized(mUnionTrainingCorps)
    	{
    		GmTimerSoldier tmpSoldier = mUnionTrainingCorps.get(type);
    		if (tmpSoldier != null)
    		{
    			soldier.setTimerSoldier(tmpSoldier);
    		}
    	}
    }
    
    /**
     * Like getTrainedSoldier but keyed by task id; a miss leaves soldier unchanged.
     */
    public void getTrainedSoldierByTaskId(long taskId, GmTimerSoldier soldier)
    {
    	synchronized(mUnionTrainingCorps)
    	{
    		GmTimerSoldier tmpSoldier = mUnionTrainingCorps.getById(taskId);
    		if (tmpSoldier != null)
    		{
    			soldier.setTimerSoldier(tmpSoldier);
    		}
    	}
    }
    
    public void removeTrainedSoldier(int type)
    {
    	synchronized(mUnionTrainingCorps)
    	{
    		mUnionTrainingCorps.remove(type);
    	}
    }
    
    public void removeTrainedSoldierById(long taskId)
    {
    	synchronized(mUnionTrainingCorps)
    	{
    		mUnionTrainingCorps.removeById(taskId);
    	}
    }
    
    /**
     * Same timing rule as checkUnionUpgradedQueue, but reads mStartTimes and sends the nested
     * soldier's mId as the request id.
     */
    public void checkUnionTrainedCorps()
    {
    	long curTime = System.nanoTime()/1000000;
    	synchronized(mUnionTrainingCorps)
    	{
    		// Only skips the loop early; the loop condition alone would also do nothing on an
    		// empty set.
    		if (mUnionTrainingCorps.getCount() > 0)
    		{
	    		for (int i = 0; i < mUnionTrainingCorps.getCount(); i++)
	    		{
	    			GmTimerSoldier timerSoldier = mUnionTrainingCorps.getByIndex(i);
	    			long offTime = curTime - timerSoldier.mStartTimes;
	    			if ((offTime > timerSoldier.mDuration) && (timerSoldier.mEventStatus != 5))
	    			{
	    				timerSoldier.mEventStatus = 5;
	    				TskUpdateNetData updateNetData = (TskUpdateNetData)(GmCenter.instance().getTaskManager().getTask("syncnetdata"));
    					CommonReq.Builder req = CommonReq.newBuilder();
    					Instruction.Builder cmdBuilder = Instruction.newBuilder();
    					cmdBuilder.setCmd(eCommand.AL_GET_VAR_DAT); 
    					cmdBuilder.setId(timerSoldier.mSoldier.mId);
    					req.setCmd(cmdBuilder);
    					
    					UpdateNetObject netObject = updateNetData.obtainNetObject();
    					netObject.mReqCmd = 2043;
    					netObject.mId =  timerSoldier.mSoldier.mId; 
    					netObject.mSendObject = req.build();
    					netObject.mReqCmdCount = -1;
    					netObject.mDuration = 50000;
    					updateNetData.pushNetQueue(netObject);
	    			}
	    		}
    		}
    	}
    }
    
    public void clearTrainedCorps()
    {
    	synchronized(mUnionTrainingCorps)
    	{
    		mUnionTrainingCorps.clear();
    	}
    }
    
    public void addMiliAction(GmUnionMilitaryAction action)
    {
    	synchronized(mUnionMiliActions)
    	{
    		//接收到重复的军事行动时，不做响应
    		for (int i=0; i<mUnionMiliActions.size(); ++i)
    		{
    			GmUnionMilitaryAction tmpAction = mUnionMiliActions.get(i);
    			if (tmpAction.mId == action.mId)
    			{
    				return;
    			}
    		}
    		mUnionMiliActions.add(action);
    	}
    }
    
    public int getActionSize()
    {
    	int size = 0;
    	synchronized(mUnionMiliActions)
    	{
    		size = mUnionMiliActions.size();
    	}
    	return size;
    }
    
    public int getRedAlertSize()
    {
    	int size = 0;
    	synchronized(mUnionRedAlerts)
    	{
    		size = mUnionRedAlerts.size();
    	}
    	return size;
    }
    
    /**
     * Appends copies to the caller's list without clearing it.
     */
    public void getUnionMiliActions(List<GmUnionMilitaryAction> UnionMilitaryActions)
    {
    	synchronized(mUnionMiliActions)
    	{
    		for (int i=0; i<mUnionMiliActions.size(); ++i)
    		{
    			GmUnionMilitaryAction tmpMilitaryAction = mUnionMiliActions.get(i);
    			GmUnionMilitaryAction action = new GmUnionMilitaryAction();
    			action.setMiliAction(tmpMilitaryAction);
    			UnionMilitaryActions.add(action);
    		}
    	}
    }
    
    /**
     * Takes an int id and compares it with mId; with no match the target object is unchanged.
     */
    public void getUnionMiliAction(int actionId, GmUnionMilitaryAction UnionMilitaryAction)
    {
    	synchronized(mUnionMiliActions)
    	{
    		for (int i=0; i<mUnionMiliActions.size(); ++i)
    		{
    			GmUnionMilitaryAction tmpMilitaryAction = mUnionMiliActions.get(i);
    			if (tmpMilitaryAction.mId == actionId)
    			{
    				UnionMilitaryAction.setMiliAction(tmpMilitaryAction);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Returns true only when an entry with this id was found and removed; at most one is removed.
     */
    public boolean removeUnionMiliAction(long actionId)
    {
    	boolean isRemove = false;
    	synchronized(mUnionMiliActions)
    	{
    		for (int i=0; i<mUnionMiliActions.size(); ++i)
    		{
    			GmUnionMilitaryAction unionMilitaryAction = mUnionMiliActions.get(i);
    			if (unionMilitaryAction.mId == actionId)
    			{
    				mUnionMiliActions.remove(i);
    				isRemove = true;
    				break;
    			}
    		}
    	}
    	return isRemove;
    }
	
    /**
     * Only reports whether an action with this id is stored; the list is not changed.
     */
    public boolean checkActionIsExist(long actionId)
    {
    	boolean isRemove = false;
    	synchronized(mUnionMiliActions)
    	{
    		for (int i=0; i<mUnionMiliActions.size(); ++i)
    		{
    			GmUnionMilitaryAction unionMilitaryAction = mUnionMiliActions.get(i);
    			if (unionMilitaryAction.mId == actionId)
    			{
    				isRemove = true;
    				break;
    			}
    		}
    	}
    	return isRemove;
    }
	
    /**
     * Same firing rule as the upgrade queue: each overdue action gets status 5 and one
     * AL_GET_VAR_DAT request for its mId.
     */
    public void checkUnionMiliAction()
    {
    	long curTime = System.nanoTime()/1000000;
    	synchronized(mUnionMiliActions)
    	{
    		for (int i=0; i<mUnionMiliActions.size(); ++i)
    		{
    			GmUnionMilitaryAction unionMilitaryAction = mUnionMiliActions.get(i);
    			long offTime = curTime - unionMilitaryAction.mStartTime;
    			if ((offTime > unionMilitaryAction.mDuration) && (unionMilitaryAction.mEventStatus != 5))
    			{
    				unionMilitaryAction.mEventStatus = 5;
    				
    				TskUpdateNetData updateNetData = (TskUpdateNetData)(GmCenter.instance().getTaskManager().getTask("syncnetdata"));
					CommonReq.Builder req = CommonReq.newBuilder();
					Instruction.Builder cmdBuilder = Instruction.newBuilder();
					cmdBuilder.setCmd(eCommand.AL_GET_VAR_DAT); 
					cmdBuilder.setId(unionMilitaryAction.mId);
					req.setCmd(cmdBuilder);
					
					UpdateNetObject netObject = updateNetData.obtainNetObject();
					netObject.mReqCmd = 2043;
					netObject.mId =  unionMilitaryAction.mId; 
					netObject.mSendObject = req.build();
					netObject.mReqCmdCount = -1;
					netObject.mDuration = 50000;
					updateNetData.pushNetQueue(netObject);
    			}
    		}
    	}
    }
    
    public void clearMiliActions()
    {
    	synchronized(mUnionMiliActions)
    	{
    		mUnionMiliActions.clear();
    	}
    }
    
    /**
     * Duplicates are detected by mTaskId.
     */
    public void addUnionRedAlert(GmUnionRedAlert redAlert)
    {
    	synchronized(mUnionRedAlerts)
    	{
    		//接收到重复的军事行动时，不做响应
    		for (int i=0; i<mUnionRedAlerts.size(); ++i)
    		{
    			GmUnionRedAlert tmpRedAlert = mUnionRedAlerts.get(i);
    			if (tmpRedAlert.mTaskId == redAlert.mTaskId)
    			{
    				return;
    			}
    		}
    		mUnionRedAlerts.add(redAlert);
    	}
    }
    
    /**
     * Removes the entry whose mTaskId equals alertId; addUnionRedAlert keeps ids unique, so at
     * most one matches.
     */
    public void removeUnionRedAlert(long alertId)
    {
    	synchronized(mUnionRedAlerts)
    	{
    		for (int i=0; i<mUnionRedAlerts.size(); i++)
    		{
    			GmUnionRedAlert redAlert = mUnionRedAlerts.get(i);
    			if (alertId == redAlert.mTaskId)
    			{
    				mUnionRedAlerts.remove(i);
    			}
    		}
    	}
    }
    
    /**
     * Appends copies to the caller's list without clearing it.
     */
    public void getUnionRedAlerts(ArrayList<GmUnionRedAlert> unionRedAlerts)
    {
    	synchronized(mUnionRedAlerts)
    	{
    		for (int i=0; i<mUnionRedAlerts.size(); i++)
    		{
    			GmUnionRedAlert RedAlert = new GmUnionRedAlert();
    			GmUnionRedAlert tmpAlert = mUnionRedAlerts.get(i);
    			RedAlert.setRedAlert(tmpAlert);
    			unionRedAlerts.add(RedAlert);
    		}
    	}
    }
    
    /**
     * Same firing rule as the other queues, using mTaskId as the request id.
     */
    public void checkUnionRedAlertQueue()
    {
    	long curTime = System.nanoTime()/1000000;
    	
    	synchronized(mUnionRedAlerts)
    	{
    		for (int i=0; i<mUnionRedAlerts.size(); ++i)
    		{
    			GmUnionRedAlert unionRedAlert = mUnionRedAlerts.get(i);
    			long offTime = curTime - unionRedAlert.mStartTime;
    			if ((offTime > unionRedAlert.mDuration) && (unionRedAlert.mEventStatus != 5))
    			{
    				unionRedAlert.mEventStatus = 5;
    				
    				TskUpdateNetData updateNetData = (TskUpdateNetData)(GmCenter.instance().getTaskManager().getTask("syncnetdata"));
					CommonReq.Builder req = CommonReq.newBuilder();
					Instruction.Builder cmdBuilder = Instruction.newBuilder();
					cmdBuilder.setCmd(eCommand.AL_GET_VAR_DAT); 
					cmdBuilder.setId(unionRedAlert.mTaskId);
					req.setCmd(cmdBuilder);
					
					UpdateNetObject netObject = updateNetData.obtainNetObject();
					netObject.mReqCmd = 2043;
					netObject.mId =  unionRedAlert.mTaskId; 
					netObject.mSendObject = req.build();
					netObject.mReqCmdCount = -1;
					netObject.mDuration = 50000;
					updateNetData.pushNetQueue(netObject);
    			}
    		}
    	}
    }
    
    /**
     * Reads under the lock whether any red alert is stored, then releases it before touching the
     * screen.
     */
    public void checkUnionTerritoryWaract()
    {
    	boolean isInwar = false;
    	synchronized(mUnionRedAlerts)
    	{
    		if (mUnionRedAlerts.size() > 0)
    		{
    			isInwar = true;
    		}
    	}
    	
    	// Acts only when the current screen is a UnionMapScreen: it pushes event 209 when alerts
    	// exist and 210 otherwise. It then posts the screen itself through
    	// GmEnter.app.postRunnable so the screen handles the event. On any other screen nothing
    	// happens.
    	if (MainGame.instance().getScreen() instanceof UnionMapScreen)
    	{
    		UnionMapScreen unionMapScreen = (UnionMapScreen) MainGame.instance().getScreen();
	    	if (isInwar)
	    	{
	    		unionMapScreen.pushEvent(209);
	    		GmEnter.app.postRunnable(unionMapScreen);
	    	}else
	    	{
	    		unionMapScreen.pushEvent(210);
	    		GmEnter.app.postRunnable(unionMapScreen);
	    	}
    	}
    }
    
}
