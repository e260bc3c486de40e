/*
 * A lazily created single instance registers one broadcast receiver for screen-off and unlock
 * events. The screen state goes into SoundPlayer.isScreenOff. Unlocking while
 * GmGlobal.isComeCityScreen is set requests mail and other data from the server again.
 */
package com.evnomex.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.evnomex.net.NetBusiness;

public class GmBroadcastReceiver {
	private static GmBroadcastReceiver mGmBroadcastReceiver = null;
	private BroadcastReceiver myBroadcastReceiver = null;
    private Context mContext = null;
	
    /**
	 * 获取广播类
	 */
	public static GmBroadcastReceiver instance() {
		if (mGmBroadcastReceiver == null) {
			mGmBroadcastReceiver = new GmBroadcastReceiver();
		}
		return mGmBroadcastReceiver;
	}
	
	public void createBroadcastReceiver(Context context) {
		// A second call while a receiver is registered does nothing and keeps the first context.
		if(myBroadcastReceiver==null) {
			mContext = context;
			myBroadcastReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// ACTION_USER_PRESENT arrives after the keyguard is dismissed, not when the
					// screen turns on.
					if(Intent.ACTION_USER_PRESENT.equals(action)) {  
						Log.e("devlog", "解锁");
						SoundPlayer.isScreenOff = false;
						if(GmGlobal.isComeCityScreen) {
							//解锁后重新请求邮件等数据
							NetBusiness.getMailList(0L);
							Resource.putNetEvent(2737);
					        NetBusiness.queue(0L ,31 ,3);  
						}
					}else if(Intent.ACTION_SCREEN_OFF.equals(action)) {  
						Log.e("devlog", "关屏");
						SoundPlayer.isScreenOff = true;
					}  
				}};
			IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);  
			// The same receiver is registered under two filters, one per action.
			mContext.registerReceiver(myBroadcastReceiver, filter);  
			IntentFilter screenfilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			mContext.registerReceiver(myBroadcastReceiver, screenfilter); 
			Log.e("devlog", "createBroadcastReceiver");
		}
	}
	public void removeBroadcastReceiver() {
		if((myBroadcastReceiver!=null) && (mContext!=null)) {
			// Unregistering drops both filter registrations of this receiver at once; nulling it
			// lets createBroadcastReceiver register again.
			mContext.unregisterReceiver(myBroadcastReceiver);
			myBroadcastReceiver = null;
			Log.e("devlog", "removeBroadcastReceiver");
		}
	}
}
