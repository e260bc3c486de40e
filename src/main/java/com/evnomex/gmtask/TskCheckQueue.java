/*
 * Every two seconds, polls the player's timer queue and then the union's, calling each check in a
 * fixed order so due events are handled.
 */
package com.evnomex.gmtask;

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.GmUnionTimerQueue;

import gameengine.utils.GmTimerTask;

public class TskCheckQueue extends GmTimerTask
{
	public static final int TSK_TIME_CHECKQUEUE = 1000 * 2;

	@Override
	public void run()
	{
		// Both queues are fetched from GmCenter on each run, so a replaced queue is used from the
		// next tick.
		GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
		gmTimerQueue.checkMiliAction();
		gmTimerQueue.checkUpgradedQueue();
		gmTimerQueue.checkTrainedCorps(0L);
		gmTimerQueue.checkRedAlertQueue();
		gmTimerQueue.checkResEnhanceEvent();
		gmTimerQueue.checkFreeWarEvent();
		gmTimerQueue.checkVIPEvent();
		
		GmUnionTimerQueue gmUnionTimerQueue = GmCenter.instance().getUnionTimerQueue();
		gmUnionTimerQueue.checkUnionUpgradedQueue();
		gmUnionTimerQueue.checkUnionTrainedCorps();
		gmUnionTimerQueue.checkUnionMiliAction();
		gmUnionTimerQueue.checkUnionRedAlertQueue();
		gmUnionTimerQueue.checkUnionTerritoryWaract();
	}
}
