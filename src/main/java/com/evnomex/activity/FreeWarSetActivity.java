/*
 * Shows the player's remaining free-war (no-attack) time, lets them buy a free-war scheme or
 * cancel an active one, and applies the server's answer to local game state. initViewContent
 * builds the screen once. A one-second timer task named "freewarset" then posts to MsgHandle,
 * whose handler calls updateTimeview to recount the time. Buying and cancelling each go through a
 * gold check, a confirm dialog and a network request. socketHandleMsg routes the reply to
 * freeWarRespHandle or CancelFreeWarRespHandle, which deduct gold locally, update the timer queue
 * and the player flag, and ask MainActivity to refresh.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.CancelFreeWarSchemes;
import com.evnomex.gameres.resconfig.FreeWarSchemes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.utils.GmTools;

import java.util.ArrayList;

public class FreeWarSetActivity extends CommonActivity implements
		ICommonTimerCall,SocketMsgListener {

	/**
	 * One entry per scheme row, in config order; CbClick walks this list to make the checkboxes
	 * act as a single choice.
	 */
	private ArrayList<CheckBox> checkBoxsList = new ArrayList<CheckBox>();
	/**
	 * Scheme id of the ticked checkbox, or -1 when none is ticked; ConfirmClick and
	 * freeWarRespHandle both read it.
	 */
	private int selectSchemeId = -1;
	/**
	 * Gold price of the selected scheme, filled in by ConfirmClick just before the affordability
	 * check.
	 */
	private int FreeWarNeedGold = 0;
	private TextView curFreeWarTime = null;
	private MsgHandle mMsgHandle = new MsgHandle();
	private TaskManager task = GmCenter.instance().getTaskManager();
	/**
	 * Seconds of free war left, never below 0 after a refresh; a value of 0 is what hides the
	 * cancel button.
	 */
	private int FreeWartime = 0;
	/**
	 * Stays null until initViewContent runs, which is why updateTimeview checks it before hiding
	 * it.
	 */
	private Button btn_Cancel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the game has not started, the activity closes with no layout, listener or timer, so
		// the teardown calls in onDestroy have nothing registered to remove.
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_freewarset);
			Button btnHelp=(Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(FreeWarSetActivity.this,HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			Button btnClose=(Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removing the listener and cancelling the timer before finishing stops
					// further socket replies and ticks from reaching this closing page.
					NetBusiness.RemoveSocketListener(FreeWarSetActivity.this);
					task.cancelTask("freewarset");
					setResult(0, null);
					finish();
				}
			});
			
			initViewContent();

			NetBusiness.PutSokcetListener(this);
			
			CommonTimerTask timerTask = new CommonTimerTask(this);		
			// Fires every 1000 ms after a 1000 ms delay, driving timerCall and then
			// updateTimeview.
			task.addTask("freewarset", timerTask, 1000, 1000);
			
		}
	}
	
	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}
	
	//定时更新免战时间
	private void updateTimeview(){
		
		Log.e("dbgtag", "free war update time view ----");
		
		// The empty event is handed to the timer queue, and its status, start time and duration
		// are read back afterwards.
		GmDelayEvent.GmFreeWarTime freeWarTimeEvent = new GmDelayEvent.GmFreeWarTime();
		
		GmCenter.instance().getGmTimerQueue().getFreeWarTime(freeWarTimeEvent);
		
		String FreeWarTimeTips;
		
		// 184: 免战事件有效
		if(freeWarTimeEvent.mEventStatus==184){
			
			long startTime = freeWarTimeEvent.mStartTime;
			// 获取当前时间
			long curTime = System.nanoTime() / 1000000000l;
			// 减去的时间 秒
			long goTime = curTime - startTime;
			
			// Example: duration 90000 and 3600 s elapsed leave 86400, which shows as 1 day; 86401
			// left would show as 2 days.
			FreeWartime = (int)(freeWarTimeEvent.mDuration - goTime);
			
			if(FreeWartime <= 0){
				FreeWartime = 0;
			}
			//如果不足一天
			if(FreeWartime / 86400 < 1 ){
				// Below 86400 seconds the exact remaining time is shown through GmTools.formatTime
				// instead of a day count.
				FreeWarTimeTips=GmTools.formatTime(FreeWartime);
			}else{
				// Partial days round up, as in initViewContent.
				FreeWarTimeTips=(FreeWartime + 86399) / 86400 + getString(R.string.Day);
			}
			curFreeWarTime.setText(FreeWarTimeTips);
			
		}else{
			
			FreeWartime = 0;
			
			FreeWarTimeTips="0";
			curFreeWarTime.setText(FreeWarTimeTips);
		}
		
		if(FreeWartime <= 0){
			
			if(btn_Cancel != null){
				btn_Cancel.setVisibility(View.INVISIBLE);
			}
		}
	}
	  
	/**
	 * Called once from onCreate after setContentView. It performs the same time calculation as
	 * updateTimeview, builds one checkbox row per configured scheme, shows the player's current
	 * gold and wires up the confirm and cancel buttons.
	 */
	public void initViewContent() {

		curFreeWarTime = (TextView)findViewById(R.id.curFreeWarTime); 
		
		GmDelayEvent.GmFreeWarTime freeWarTimeEvent = new GmDelayEvent.GmFreeWarTime();
		
		GmCenter.instance().getGmTimerQueue().getFreeWarTime(freeWarTimeEvent);
		
		String FreeWarTimeTips;
		
		// 184: 免战事件有效
		if(freeWarTimeEvent.mEventStatus==184){
			
			long startTime = freeWarTimeEvent.mStartTime;
			// 获取当前时间
			long curTime = System.nanoTime() / 1000000000l;
			// 减去的时间 秒
			long goTime = curTime - startTime;
			
			FreeWartime = (int)(freeWarTimeEvent.mDuration - goTime);
			
			if(FreeWartime <= 0){
				FreeWartime = 0;
			}
			
			//如果超过一天
			if(FreeWartime / 86400 >= 1 ){
				
				double FreeWarDay = 0;
				
				// Any leftover seconds add a whole day, so 90000 s gives 90000/86400 + 1 = 2 days.
				if((FreeWartime%86400)>0){
					
					FreeWarDay = FreeWartime / 86400 + 1;
					
				}else{
					
					FreeWarDay = FreeWartime / 86400;
				}
				
				FreeWarTimeTips = (int)FreeWarDay+getString(R.string.Day);

			}else{
			
				FreeWarTimeTips=GmTools.formatTime(FreeWartime);
			}
			
		}else{
			
			FreeWarTimeTips="0";
		}
		
		curFreeWarTime.setText(FreeWarTimeTips);

		// 免战方案列表
		LinearLayout governItemsList = (LinearLayout) findViewById(R.id.FreeWarSchemesList);
		FreeWarSchemes freeWarSchemeRes = ConfigRes.instance()
				.getFreeWarSchemes(false);
		ArrayList<FreeWarSchemes.freeWarScheme> freeWarSchemeList = freeWarSchemeRes.mSchemesList;
		for (int i = 0; i < freeWarSchemeList.size(); i++) {
			FreeWarSchemes.freeWarScheme scheme = freeWarSchemeList.get(i);
			View schemeItem;
			LayoutInflater layoutIn = getLayoutInflater();
			schemeItem = layoutIn.inflate(R.layout.governscheme_item, null);

			// set scheme item describle
			TextView SchemeDescription = (TextView) schemeItem
					.findViewById(R.id.SchemeDescription);
			SchemeDescription.setText(scheme.mScDesc);

			// set scheme checkbox
			CheckBox SchemeCheckbox = (CheckBox) schemeItem
					.findViewById(R.id.SchemeCheckbox);
			CbClick cbClickListener = new CbClick();
			SchemeCheckbox.setOnClickListener(cbClickListener);
			int schemeId = scheme.mId;
			// The checkbox's view id is replaced by the scheme id, so CbClick can get the scheme
			// straight from v.getId().
			SchemeCheckbox.setId(schemeId);
			checkBoxsList.add(SchemeCheckbox);

			// add to scheme list
			governItemsList.addView(schemeItem);
		}

		// set confirm button
		Button btn_FreeWarSetConfirm = (Button) findViewById(R.id.btn_FreeWarSetConfirm);
		ConfirmClick confirmListener = new ConfirmClick();
		btn_FreeWarSetConfirm.setOnClickListener(confirmListener);

		// get own res
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		GenerateRes generateRes = (GenerateRes) taskManager
				.getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		// The player's gold comes from the "generateres" task; the cast assumes that task is
		// registered and is a GenerateRes.
		generateRes.getGeneratedRes(haveConsumeRes);

		// set own gold amount
		TextView tv_GoldCnt = (TextView) findViewById(R.id.OwnGoldCnt);
		tv_GoldCnt.setText(this.int2String((int) haveConsumeRes.mGold));
		
		btn_Cancel = (Button) findViewById(R.id.btn_CancelFreeWar);
		CancelClick cancelClick = new CancelClick();
		btn_Cancel.setOnClickListener(cancelClick);
		
		// The cancel button starts hidden when no free-war time is left; updateTimeview can hide
		// it later, but neither method ever shows it again.
		if(FreeWartime <= 0){
			btn_Cancel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Makes the checkboxes act like radio buttons. Clicking a box untick all the others and sets
	 * selectSchemeId to its id, or back to -1 if that click unticked it.
	 */
	public class CbClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// clear all item selected status
			int checkBoxId = v.getId();
			for (int i = 0; i < checkBoxsList.size(); i++) {
				CheckBox checkBox = checkBoxsList.get(i);
				if (checkBoxId == checkBox.getId()) {
					if (checkBox.isChecked()) {
						selectSchemeId = checkBoxId;
					} else {
						selectSchemeId = -1;
					}
				} else {
					checkBox.setChecked(false);
				}
			}
		}
	}

	public class ConfirmClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			//如果处于战斗状态
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			// Buying is refused while the timer queue reports a war state, before any gold or
			// selection check.
			if (timerQueue.isWarState()) {
				Toast.makeText(FreeWarSetActivity.this,
						getString(R.string.tsCannotBuyFreeWar),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// get own res
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes) taskManager
					.getTask("generateres");
			ConsumeRes haveConsumeRes = new ConsumeRes();
			generateRes.getGeneratedRes(haveConsumeRes);

			// get need gold amount
			if (selectSchemeId != -1) {
				FreeWarSchemes freeWarSchemeRes = ConfigRes.instance()
						.getFreeWarSchemes(false);
				FreeWarSchemes.freeWarScheme scheme = freeWarSchemeRes
						.getScheme(selectSchemeId);
				FreeWarNeedGold = scheme.mScGold;
			}

			String FreeWarSetAffirmTip;
			if (selectSchemeId == -1) {
				showFreeWarSetFailTip(getString(R.string.SelectFreeWarSchemeTip));
			} else if (haveConsumeRes.mGold < FreeWarNeedGold) {
				showFreeWarSetFailTip(getString(R.string.GoldLackTip));
			} else {
				FreeWarSetAffirmTip = getString(R.string.FreeWarSetAffirmTip1)
						 + FreeWarNeedGold + getString(R.string.FreeWarSetAffirmTip2);
				showFreeWarSetAffirmTip(FreeWarSetAffirmTip);
			}
		}
	}

	/**
	 * Used both for "no scheme selected" and for "not enough gold"; the positive button in every
	 * case opens ChargeActivity, and the negative button only closes the dialog.
	 */
	public void showFreeWarSetFailTip(String text) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setTitle(R.string.tips);
		alertDialog.setMessage(text);
		alertDialog.setPositiveButton(R.string.chargeTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(FreeWarSetActivity.this,
								ChargeActivity.class);
						startActivityForResult(intent, 0);
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		alertDialog.show();
	}

	public void showFreeWarSetAffirmTip(String text) {
		AlertDialog.Builder FreeWarSetAffirm = new AlertDialog.Builder(this);
		FreeWarSetAffirm.setIcon(R.drawable.icon);
		FreeWarSetAffirm.setTitle(R.string.tips);
		FreeWarSetAffirm.setMessage(text);
		FreeWarSetAffirm.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The chosen scheme id goes out with the SELECT_AVOID_WAR_SCHEME command,
						// and a waiting dialog stays up until freeWarRespHandle or a send-failure
						// or timeout handler closes it.
						ProtoPlayer.SelectPurchaseScheme.Builder freeWarScheme = ProtoPlayer.SelectPurchaseScheme
								.newBuilder();
						ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
						cmd.setCmd(ProtoBasis.eCommand.SELECT_AVOID_WAR_SCHEME);
						freeWarScheme.setCmd(cmd);
						freeWarScheme.setSelectedSchemeId(selectSchemeId);
						NetBusiness.SelectPurchaseScheme(freeWarScheme.build());
						showNetDialog(getString(R.string.dataRequesting));
					}
				});
		FreeWarSetAffirm.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		FreeWarSetAffirm.show();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		task.cancelTask("freewarset");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same teardown as the close button, then still passes the key on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("freewarset");
			setResult(0, null);
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch has no cases, so results from the help and charge screens are ignored.
		switch (resultCode) {
		}
	}

	// handle free war set response
	public boolean freeWarRespHandle(ProtoBasis.CommonAnswer answer) {
		cancelNetDialog();
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// delete listener
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("freewarset");

			// min gold
			FreeWarSchemes freeWarSchemeRes = ConfigRes.instance()
					.getFreeWarSchemes(false);
			FreeWarSchemes.freeWarScheme scheme = freeWarSchemeRes
					.getScheme(selectSchemeId);
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes) taskManager
					.getTask("generateres");
			ConsumeRes consumeRes = new ConsumeRes();
			consumeRes.mGold = scheme.mScGold;
			generateRes.reduceGeneratedRes(consumeRes);

			// add free war time
			GmDelayEvent.GmFreeWarTime freeWarTime = new GmDelayEvent.GmFreeWarTime();
			freeWarTime.mPlayerId = GmCenter.instance().getPlayer().mPlayerId;
			freeWarTime.mStartTime = System.nanoTime() / 1000000000l;
			freeWarTime.mDuration = scheme.mScTime;
			// 184 is the same status that initViewContent and updateTimeview test for, so the new
			// period shows as active at once.
			freeWarTime.mEventStatus = 184;
			GmTimerQueue timerQueue = (GmTimerQueue) GmCenter.instance()
					.getGmTimerQueue();
			timerQueue.modifyFreeWarTime(freeWarTime);
			
			GmCenter.instance().getPlayer().mIsFreeWar = true;
			
			setResult(RESULT_OK);

			finish();
			
			//display fresh
			MainActivity mainActivity = (MainActivity) GmEnter.app;
			
			if(mainActivity != null){
				Log.e("dbgtag", "fresh status mark 1 ------");
				// Asks MainActivity to redraw the player's status; skipped when GmEnter.app is
				// null.
				mainActivity.postMessage(8, 208, 0, null, null);
			}

			return true;

		} else {
			// 数据请求错误
			if (answer != null) {
				// A null answer produces no dialog but still returns false.
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}
	}
	
    /**
     * Handles the cancel reply. On OK it deducts the cost of cancel scheme 1, clears the free-war
     * time in the timer queue and clears the player flag. Unlike a purchase, the page stays open
     * with its timer still running.
     */
    public boolean CancelFreeWarRespHandle(ProtoBasis.CommonAnswer answer){
    
		// clear wait
		cancelNetDialog();
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {

			// min gold

			CancelFreeWarSchemes freeWarSchemeRes = ConfigRes.instance()
					.getCancelFreeWarSchemes(false);
			CancelFreeWarSchemes.cancelScheme scheme = freeWarSchemeRes.getScheme(1);
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes) taskManager
					.getTask("generateres");
			ConsumeRes consumeRes = new ConsumeRes();
			consumeRes.mGold = scheme.mScGold;
			generateRes.reduceGeneratedRes(consumeRes);
			
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			timerQueue.clearFreeWarTime();
			
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			player.mIsFreeWar = false;
			
			//display fresh
			MainActivity mainActivity = (MainActivity) GmEnter.app;
			if(mainActivity != null){
				
				mainActivity.postMessage(8, 208, 0, null, null);
			}
			
			return true;

		} else {
			// 数据请求错误
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}
    }
    
	@Override
	public boolean socketHandleMsg(Message msg) {
		// arg1 tells the requests apart: 86 is the free-war purchase and 97 the cancel, and only
		// these two are handled. A failed send counts only when arg2 is non-zero. Returning false
		// leaves the message unhandled.
		switch (msg.what) {
		case 61441: // 服务器通信错误

			if (0 != msg.arg2) {
				if (86 == msg.arg1 || 97 == msg.arg1) {
					return netSendFail();
				}
			}
			break;

		case 61446: // 连接超时
			switch (msg.arg1) {
			case 86:
			case 97:
				return netTimeout();

			}
			break;
		case 61442: // 收到网络包
			switch (msg.arg1) {
			case 86:
				return freeWarRespHandle((ProtoBasis.CommonAnswer) msg.obj);
				
			case 97:
				return CancelFreeWarRespHandle((ProtoBasis.CommonAnswer) msg.obj);
			}
			break;
		}

		return false;
	}
	
	@Override
	public void timerCall() {
		// The timer callback only posts message 4 here; the view update runs in MsgHandle.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		mMsgHandle.sendMessage(msg);
	
	}

	/**
	 * Created as a field with the no-argument Handler constructor, so it is bound to the Looper of
	 * the thread that builds the activity, normally the main thread, which lets updateTimeview
	 * touch views.
	 */
	public class MsgHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4: //刷新数据
				updateTimeview();
				break;
			}
		}
		
	}
	
	
	/**
	 * Reads the cost of cancel scheme 1, the same entry that CancelFreeWarRespHandle later
	 * deducts. It shows the gold-shortage dialog if the player cannot pay, and otherwise asks for
	 * confirmation.
	 */
	public class CancelClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {			

			// get own res
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes) taskManager
					.getTask("generateres");
			ConsumeRes haveConsumeRes = new ConsumeRes();
			generateRes.getGeneratedRes(haveConsumeRes);
			
			CancelFreeWarSchemes freeWarSchemeRes = ConfigRes.instance()
					.getCancelFreeWarSchemes(false);
			CancelFreeWarSchemes.cancelScheme scheme = freeWarSchemeRes.getScheme(1);
			
			String desp;
			if(haveConsumeRes.mGold < scheme.mScGold)
				showFreeWarSetFailTip(getString(R.string.GoldLackTip));
			else{
				
				desp = getString(R.string.CancelFreeWarTips);	
				
				// The CancelFreeWarTips string must contain a format specifier that accepts an
				// int, since the cost is inserted here.
				desp = String.format(desp, scheme.mScGold);
				
				showCancelFreeWarTips(desp);
			}
		}
	}
	
	
	
    public void showCancelFreeWarTips(String text) {
		AlertDialog.Builder CancelFreeWarDlg = new AlertDialog.Builder(this);
		CancelFreeWarDlg.setIcon(R.drawable.icon);
		CancelFreeWarDlg.setTitle(R.string.tips);
		CancelFreeWarDlg.setMessage(text);
		CancelFreeWarDlg.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// This request carries no scheme id; its reply arrives as arg1 97 and goes
						// to CancelFreeWarRespHandle.
						NetBusiness.CancelFreeWarSet();
						showNetDialog(getString(R.string.dataRequesting));
						
					}
				});
		CancelFreeWarDlg.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		CancelFreeWarDlg.show();
	}
    
    
}
