/*
 * Keeps named timer tasks on one GmTimer. A task added while no timer exists is only stored;
 * startTimer later schedules it with its own period as both delay and interval. addTask schedules
 * at once, with the given delay and period, whenever a timer exists. clear cancels every task and
 * the timer and lets startTimer run again.
 */
package com.evnomex.gmtask;

import android.util.Log;

import gameengine.utils.GmTimer;
import gameengine.utils.GmTimerTask;
import gameengine.utils.ObjectMap;

public class TaskManager
{
	private ObjectMap<String, GmTimerTask> mTasks = new ObjectMap<String, GmTimerTask>();
	private GmTimer mGmTimer;
	private boolean isStartTimer = false;

	public void startTimer()
	{
		if (!isStartTimer)
		{
			if (mGmTimer != null) mGmTimer.cancel();
			mGmTimer = new GmTimer();
			if (mTasks.size > 0)
			{
				for (String name : mTasks.keys())
				{
					GmTimerTask tmpTask = mTasks.get(name);
					long timer = tmpTask.getPeriod();
					// A task reporting a zero period is dropped from the map instead of being
					// scheduled.
					if (timer != 0l)
					{
						// 执行
						mGmTimer.schedule(tmpTask, timer, timer);
					}
					else
					{
						// 删除
						mTasks.remove(name);
					}
				}
			}
			
			isStartTimer = true;
		}
	}

	public GmTimerTask getTask(String name)
	{
		return mTasks.get(name);
	}

	public void addTask(String name, GmTimerTask task, long delay, long period)
	{
		// Duplicate names are ignored, so the first task registered under a name is kept.
		if (mTasks.get(name) == null)
		{
			mTasks.put(name, task);
			if (mGmTimer != null) mGmTimer.schedule(task, delay, period);
		}
	}

	public boolean cancelTask(String name)
	{
		boolean rst = false;

		GmTimerTask tmpTask = mTasks.get(name);
		if (tmpTask != null)
		{
			tmpTask.cancel();
			mTasks.remove(name);
			rst = true;
			Log.i("tengfei", "---TaskManager::cancelTask:---" + "name:" + name);
		}

		return rst;
	}

	public void clear()
	{
		if (mTasks.size > 0)
		{
			for (String name : mTasks.keys())
			{
				GmTimerTask tmpTask = mTasks.get(name);
				tmpTask.cancel();
			}
			mTasks.clear();
		}

		if (mGmTimer != null) mGmTimer.cancel();

		isStartTimer = false;
	}
}
