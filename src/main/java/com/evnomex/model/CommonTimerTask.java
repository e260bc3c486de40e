/*
 * Timer task that forwards each run to the ICommonTimerCall given at construction; with a null
 * callback, run does nothing.
 */
package com.evnomex.model;

import gameengine.utils.GmTimerTask;

public class CommonTimerTask extends GmTimerTask
{
	private ICommonTimerCall mTimerCall = null;
	
	public CommonTimerTask(ICommonTimerCall timerCall)
	{
		mTimerCall = timerCall;
	}
	
	public void run() 
	{
		if(mTimerCall != null)
		{
			mTimerCall.timerCall();
		}
	}
}
