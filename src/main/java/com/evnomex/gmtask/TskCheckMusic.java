/*
 * One-second tick that keeps game music and the platform toolbar in step with visibility. In
 * background or with the screen off, music pauses and the toolbar hides; otherwise both resume.
 * Two static tick counters drive slower jobs. Every 30 ticks the gift record file is saved unless
 * the day has ended. Every TIME_GAME_DESC ticks (1800, half an hour at one tick per second), a
 * fixed message goes to the main activity if the app is in the foreground.
 */
package com.evnomex.gmtask;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.mg.Vellalin;
import com.evnomex.activity.MainActivity;
import com.evnomex.model.SoundPlayer;
import com.evnomex.newfunction.GiftManage;
import com.evnomex.platform.platformLogin;

import gameengine.GmEnter;
import gameengine.utils.GmTimerTask;

public class TskCheckMusic extends GmTimerTask
{
	public static final int TSK_TIME_CHECKMUSIC = 1000;
	
	/**
	 * Static, so the counts are shared by every instance and survive a new task object.
	 */
	public static int mCount_30s = 0; 
	public static int	mCount_GameDesc = 0;
	
	public static int						TIME_GAME_DESC			 = 30 * 60;// 半小时, 领取游戏时间

	@Override
	public void run()
	{
		mCount_30s++;
		mCount_GameDesc++;
		
		boolean isForeground = SoundPlayer.isAppOnForeground();
		if (!isForeground)
		{
			// 没在前台，游戏声音关闭
			SoundPlayer.instance().pauseMusic();
			if (platformLogin.instance != null)
			{
				// Toolbar calls are skipped while platformLogin.instance is null.
				MGBaseAbstract vellalinBase = MGBaseAbstract.getInstance(Vellalin.class, platformLogin.instance, "YOUR_APP_ID", "YOUR_APP_KEY");
				vellalinBase.mgHideToolbar();
			}
		}
		else
		{
			if (SoundPlayer.isScreenOff)
			{
				// 锁屏
				SoundPlayer.instance().pauseMusic();
				if (platformLogin.instance != null)
				{
					MGBaseAbstract vellalinBase = MGBaseAbstract.getInstance(Vellalin.class, platformLogin.instance, "YOUR_APP_ID", "YOUR_APP_KEY");
					vellalinBase.mgHideToolbar();
				}
			}
			else
			{
				// 解锁 或 从后台切换回来，游戏声音开启
				SoundPlayer.instance().ResumeMusic();
				if (platformLogin.instance != null)
				{
					MGBaseAbstract vellalinBase = MGBaseAbstract.getInstance(Vellalin.class, platformLogin.instance, "YOUR_APP_ID", "YOUR_APP_KEY");
					vellalinBase.mgShowToolbar();
				}
			}
		}
		
		// 每30s存储一下礼包信息
		if (mCount_30s >= 30)
		{
			mCount_30s = 0;
			if (!GiftManage.instance().isTodayEnd())
			{
				GiftManage.instance().saveRecordFile();	// 每隔30秒钟,保存一次文件
			}
		}
		
		// 每半小时弹出游戏时间
		if (mCount_GameDesc >= TIME_GAME_DESC)
		{
			// The counter resets even in background, so a prompt missed there is not shown later;
			// the next one comes a full period after.
			mCount_GameDesc = 0;
			// 判断是否在后台，非后台弹出
			if (isForeground && GmEnter.app != null && GmEnter.app instanceof MainActivity)
			{
				MainActivity mainActivity = (MainActivity) GmEnter.app;
				mainActivity.postMessage(53252, 0, 0, null, null); 
			}
		}
	}
}
