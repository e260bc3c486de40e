/*
 * Shows queued notices one at a time in a floating overlay window above other apps. addNotice
 * queues a notice only while the city screen is up, the app is in the foreground, the screen is on
 * and the switch for its priority is enabled. A MSG_REFRESH message on MsgHandle repeats every 500
 * ms while notices remain, creating the overlay in the foreground and removing it otherwise. A
 * MSG_CHANGE_INFO message drops the notice on display and shows the next one, removing the overlay
 * when none is left.
 */
package com.evnomex.newfunction;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Resource;
import com.evnomex.model.SoundPlayer;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.platform.platformLogin;

import java.util.ArrayList;

public class PublicNotice {
	public static int MSG_REFRESH = 1;
	public static int MSG_CHANGE_INFO = 2;
	
	/**
	 * ARGB text colors for priorities 1, 2 and 3 in that order.
	 */
	public static int	COLOR_PLAYER_BUGLET = 0xfff000ff;
	public static int	COLOR_SYSTEM_NOTICE = 0xff00eaff;
	public static int	COLOR_SMALL_TIP = 0xffff9600;
	
	/**
	 * A lower value means higher precedence, because getNextNotice picks the smallest value.
	 */
	public enum NoticePriority {
		P_Level_1(1),
		P_Level_2(2),
		P_Level_3(3);
		
		private final int value;
		
		NoticePriority(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
	
	private static PublicNotice gPublicNotice = null;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	
	private View view;
	private ImageView imageView;
	private AutoMoveTextView autoMoveTextView;
	
	private GameDescConfig mGameDescConfig = null;
	
	/**
	 * Taken from platformLogin when the singleton is constructed, so platformLogin.instance must
	 * exist by the first instance() call.
	 */
	private Context context = platformLogin.instance.getApplicationContext();
	private NoticeInfo curInfo;
	private ArrayList<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
	
	/**
	 * Parses Notice.csv and runs filter() on first use or when isReload is true; otherwise it
	 * returns the cached config.
	 */
	public GameDescConfig getGiftConfig(boolean isReload) {
		if (mGameDescConfig == null || isReload == true) {
			mGameDescConfig = new GameDescConfig();
			mGameDescConfig.loadFile(ConfigRes.CONFIGRES_PATH + "/Notice.csv");
			mGameDescConfig.filter();
		}
		return mGameDescConfig;
	}
	/**
	 * Handler's no-argument constructor binds to the Looper of the constructing thread. The first
	 * instance() call must therefore run on a thread that has one, and every message is handled
	 * there.
	 */
	private MsgHandle msgHandle = new MsgHandle();
	
	public MsgHandle getMsgHandle() {
		return msgHandle;
	}
	
	public static PublicNotice instance() {
		if (gPublicNotice == null) {
			gPublicNotice = new PublicNotice();
		}
		return gPublicNotice;
	}
	
	/**
	 * Schedules the first refresh 500 ms later only when the queue is empty; if notices are
	 * already queued, nothing is sent.
	 */
	public void init() {
		if (!isHasNotice()) {
			Message message = msgHandle.obtainMessage();
			message.what = MSG_REFRESH;
			msgHandle.sendMessageDelayed(message, 500);
		}
	}
	
	public void clear() {
		noticeList.clear();
	}
	
	public boolean isHasNotice() {
		boolean has = false;
		if (noticeList.size() > 0) {
			has = true;
		}
		return has;
	}
	
	/**
	 * Restyles the existing overlay, so showNotice must already have created the views. The chosen
	 * notice stays in the list until the next MSG_CHANGE_INFO removes it as curInfo.
	 */
	public boolean showNextNotice() {
		boolean showNextSuc = false;
		NoticeInfo noticeInfo = getNextNotice();
		if (noticeInfo != null) {
			autoMoveTextView.setText(noticeInfo.info);
			autoMoveTextView.init();
			if (noticeInfo.priority == NoticePriority.P_Level_1) {
				autoMoveTextView.setBackgroundResource(R.drawable.notice_player);
				Paint paint = autoMoveTextView.getPaint();
				paint.setColor(COLOR_PLAYER_BUGLET);
				imageView.setVisibility(View.VISIBLE);
			} else if (noticeInfo.priority == NoticePriority.P_Level_2) {
				autoMoveTextView.setBackgroundResource(R.drawable.notice_system);
				Paint paint = autoMoveTextView.getPaint();
				paint.setColor(COLOR_SYSTEM_NOTICE);
				imageView.setVisibility(View.GONE);
			} else {
				autoMoveTextView.setBackgroundResource(R.drawable.notice_system);
				Paint paint = autoMoveTextView.getPaint();
				paint.setColor(COLOR_SMALL_TIP);
				imageView.setVisibility(View.GONE);
			}
			showNextSuc = true;
			curInfo = noticeInfo;
		}
		return showNextSuc;
	}
	
	/**
	 * Scans the whole list and returns, without removing it, the notice with the smallest priority
	 * value; strict < keeps the earliest among equals. Example: [3 "a", 1 "b", 1 "c"] yields "b".
	 */
	public NoticeInfo getNextNotice() {
		NoticeInfo noticeInfo = null;
		if (noticeList.size() == 0) {
			return null;
		} else {
			noticeInfo = noticeList.get(0);
			for (int i = 1; i < noticeList.size(); ++i) {
				NoticeInfo temp = noticeList.get(i);
				if (temp.priority.getValue() < noticeInfo.priority.getValue()) {
					noticeInfo = temp;
				}
			}
		}
		return noticeInfo;
	}
	
	/**
	 * Notices are dropped silently when any screen condition fails, when the matching GameSwitch
	 * flag is off, or when priority is null, since no branch then matches.
	 */
	public void addNotice(NoticeInfo info) {
		if (GmGlobal.isComeCityScreen == false
				|| SoundPlayer.isAppOnForeground() == false
				|| SoundPlayer.isScreenOff == true) {
			return;
		}
		if (info.priority == NoticePriority.P_Level_1 && GameSwitch.gs_notice_player_buglet == true) {
			noticeList.add(info);
		} else if (info.priority == NoticePriority.P_Level_2 && GameSwitch.gs_notice_system_message == true) {
			noticeList.add(info);
		} else if (info.priority == NoticePriority.P_Level_3 && GameSwitch.gs_notice_how_to_play == true) {
			noticeList.add(info);
		}
	}
	
	public void removeNotice(NoticeInfo info) {
		noticeList.remove(info);
	}
	
	/**
	 * WindowManager and layout params are built once and reused. The view is inflated only when
	 * none exists and the queue is not empty, so repeated refreshes leave a showing overlay
	 * untouched.
	 */
	public void showNotice() {
		if (wm == null) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (wmParams == null) {
			wmParams = new WindowManager.LayoutParams();

			// System alert type places the window above other apps. The not-focusable and
			// not-touchable flags send touches and key input to the windows below.
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; 
			wmParams.format = PixelFormat.RGBA_8888;

			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;


			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.gravity = Gravity.TOP;
			wmParams.x = 0;
			// The vertical offset scales with screen height against 480 but never exceeds 120 px.
			// A 320 px screen gives ratio 0.667 and y 80; a 720 px screen is capped at ratio 1 and
			// y 120.
			float ratio = Resource.SCREEN_HEIGHT/480.f;
			ratio = Math.min(1.0f, ratio);
			wmParams.y = (int)(ratio*120);
		}
		if (view == null && isHasNotice()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View noticeView = inflater.inflate(R.layout.notice_info, null, false);
			imageView = (ImageView)noticeView.findViewById(R.id.iv_buglet);
			autoMoveTextView = (AutoMoveTextView)noticeView.findViewById(R.id.tv_info);
			curInfo = getNextNotice();
			autoMoveTextView.setText(curInfo.info);
			autoMoveTextView.init();
			Paint paint = autoMoveTextView.getPaint();
			if (curInfo.priority == NoticePriority.P_Level_1) {
				autoMoveTextView.setBackgroundResource(R.drawable.notice_player);
				paint.setColor(COLOR_PLAYER_BUGLET);
				imageView.setVisibility(View.VISIBLE);
			} else if (curInfo.priority == NoticePriority.P_Level_2) {
				autoMoveTextView.setBackgroundResource(R.drawable.notice_system);
				paint.setColor(COLOR_SYSTEM_NOTICE);
				imageView.setVisibility(View.GONE);
			} else {
				autoMoveTextView.setBackgroundResource(R.drawable.notice_system);
				paint.setColor(COLOR_SMALL_TIP);
				imageView.setVisibility(View.GONE);
			}
			view = noticeView;
			wm.addView(view, wmParams);
		}
	}
	
	/**
	 * Detaches only when a view was added; clearing view lets showNotice inflate a fresh one on
	 * the next refresh.
	 */
	public void removeNoticView() {
		if (wm != null && view != null) {
			wm.removeView(view);
			view = null;
		}
	}
	
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHANGE_INFO) {
				// curInfo is the notice on display; removing it first makes the next pick skip it.
				removeNotice(curInfo);
				boolean suc = showNextNotice();
				if (!suc) {
					removeNoticView();
				}
			} else if (msg.what == MSG_REFRESH) {
				boolean isAppOnForeground = SoundPlayer.isAppOnForeground();
				if (isAppOnForeground) {
					showNotice();
				} else {
					removeNoticView();
				}
				// Rescheduling stops once the queue is empty, which ends the refresh loop until
				// init sends another message.
				if (isHasNotice()) {
					Message message = obtainMessage();
					message.what = MSG_REFRESH;
					sendMessageDelayed(message, 500);
				}
			}
		}
	}
	static public class NoticeInfo {
		public NoticeInfo() {
		}
		public NoticeInfo(String info, NoticePriority priority) {
			this.info = info;
			this.priority = priority;
		}
		public String info;
		public NoticePriority priority;
	}
}
