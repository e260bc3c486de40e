/*
 * Animates and manages named overlay icons from a lazily created shared instance. Creating a view
 * under a new name stores it and registers a CommonTimerTask under the key "floatviewtimer", which
 * calls back timerCall. timerCall posts a message to a Handler. The Handler then cycles six
 * drawables on the view named by floatViewName, and removes that view once the app is no longer in
 * the foreground. Removing views cancels the timer key. Helper methods classify the top running
 * activity by its simple class name.
 */
package com.evnomex.floatView;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.SoundPlayer;
import com.evnomex.vellalin.bltx.R;

import java.util.HashMap;
import java.util.Map;

public class FloatViewManager implements ICommonTimerCall {
	public static final int FLAG_MAINUI = 1;
	public static final int FLAG_MILIUI = 2;
	public static final int FLAG_OHTERUI = 0;
	private static final int MP_FLOATVIEW_ANI = 201; // 浮动窗口动画消息
	/**
	 * This is the instance that createGmFloatView hands to the timer task as its callback.
	 */
	public static FloatViewManager gmFloatViewManager = null;
	public static int FRAME_FREQUENCE = 2; // 帧动画间的频率
	public static int FRAME_COUNT = 6; // 动画帧的总数
	public static String floatViewName = "redalert"; // 当前浮动窗口的名字;

	/**
	 * The task manager is fetched once, when the instance is built.
	 */
	private TaskManager task = GmCenter.instance().getTaskManager();
	private MsgHandle mMsgHandle = new MsgHandle();
	public Map<String, GmFloatView> mFVStore = new HashMap<String, GmFloatView>(); // 浮动view的存放仓库

	public static FloatViewManager instance() {
		if (gmFloatViewManager == null) {
			gmFloatViewManager = new FloatViewManager();
		}
		return gmFloatViewManager;
	}

	public FloatViewManager() {
	}

	public void createGmFloatView(Context context, String name) {
		// A name already in the store is ignored, so no second view or timer is created for it.
		if (!mFVStore.containsKey(name)) {
			GmFloatView gmFloatView = new GmFloatView(context, name);
			mFVStore.put(name, gmFloatView);
			CommonTimerTask timerTask = new CommonTimerTask(gmFloatViewManager);
			task.addTask("floatviewtimer", timerTask, 100, 100);
		}
	}

	public GmFloatView getGmFloatView(String name) {
		return mFVStore.get(name);
	}

	public void removeGmFloatView(String name) {
		GmFloatView gmFloatView = mFVStore.get(name);
		if (gmFloatView != null) {
			gmFloatView.removeFloatView();
			mFVStore.remove(name);
			// The single shared key is cancelled whenever any one view is removed.
			task.cancelTask("floatviewtimer");
		}
	}

	public void removeAllFloatView() {
		for (GmFloatView gmFloatView : mFVStore.values()) {
			gmFloatView.removeFloatView();
		}
		// The timer is cancelled only if at least one view existed.
		if (!mFVStore.isEmpty()) {
			task.cancelTask("floatviewtimer");
		}
		mFVStore.clear();
	}

	private class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// handleMessage runs on the looper of the thread that built this manager, so timer
			// ticks reach the view through the message queue rather than directly.
			super.handleMessage(msg);
			if (MP_FLOATVIEW_ANI == msg.what) {
				GmFloatView gmFloatView = FloatViewManager.this
						.getGmFloatView(floatViewName);
				if (gmFloatView != null) {
					// Each image stays for FRAME_FREQUENCE ticks. For example, timer 7 gives 7/2 =
					// 3, and 3 % 6 = 3, which shows waract4.
					int tm1 = gmFloatView.timer / FRAME_FREQUENCE;
					int tm2 = tm1 % FRAME_COUNT;
					switch (tm2) {
					case 0:
						gmFloatView.setImageResource(R.drawable.waract1);
						break;
					case 1:
						gmFloatView.setImageResource(R.drawable.waract2);
						break;
					case 2:
						gmFloatView.setImageResource(R.drawable.waract3);
						break;
					case 3:
						gmFloatView.setImageResource(R.drawable.waract4);
						break;
					case 4:
						gmFloatView.setImageResource(R.drawable.waract5);
						break;
					case 5:
						gmFloatView.setImageResource(R.drawable.waract6);
						break;
					}
					gmFloatView.timer++;
					// 获取应用是否在前台
					boolean appIsForeground = SoundPlayer.isAppOnForeground();
					if (!appIsForeground) // 如果不在前台，将图标去掉，同时销毁动画
					{
						// This removes the view and cancels the timer, so the next tick finds no
						// view and does nothing.
						removeGmFloatView(floatViewName);
					}
				}

			}
		}
	}

	private void postMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mMsgHandle.sendMessage(msg);
	}

	public void timerCall() {
		postMessage(MP_FLOATVIEW_ANI, 0, 0, null);
	}

	public boolean checkActivityIsTop(Context context, String checkName) {
		boolean isTop = false;
		ActivityManager atm = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry from getRunningTasks(1) is checked.
		ComponentName cn = atm.getRunningTasks(1).get(0).topActivity;
		String activtyName = cn.getClassName();
		int index = activtyName.lastIndexOf('.');
		// Keeps the text after the last dot, so "a.b.MainActivity" becomes "MainActivity"; a name
		// with no dot is kept whole.
		String validname = activtyName.substring(index + 1);
		Log.e("floatview", "activty Name -----> " + validname);
		if (validname.equals(checkName)) {
			isTop = true;
		}
		return isTop;
	}

	public int checkIsMainOrMiliActivity(Context context) {
		// MainActivity is checked first, and anything else maps to FLAG_OHTERUI.
		return checkActivityIsTop(context, "MainActivity") ? FLAG_MAINUI
				: checkActivityIsTop(context, "MiliActionActivity") ? FLAG_MILIUI
						: FLAG_OHTERUI;
	}
}
