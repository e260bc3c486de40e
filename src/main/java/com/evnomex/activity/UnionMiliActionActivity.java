/*
 * Shows the player's union joint military actions and union attack alerts as one list of rows,
 * each with a target, troop counts and a countdown, and lets the user recall troops or open a
 * battle report. onCreate builds the rows from the union timer queue. Each event is kept in a list
 * for order and in a map for lookup by id. A one-second timer passes its ticks through a Handler
 * to updateUnionTimerCount. Socket replies (battle pushes, mail lists, recall answers, alliance
 * variable data) change the status, start time and duration of those shared event objects, and the
 * next tick redraws the affected rows. The timer task and socket listener are registered in
 * onCreate and released on the close button, the back key and onDestroy.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnomex.MainGame;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.resconfig.RecallCorps;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.gamescreen.BattleScreen;
import com.evnomex.gamescreen.UnionBattleScreen;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;
import gameengine.utils.LongMap;

import java.util.ArrayList;

/**
 * 联盟军事行动
 */
public class UnionMiliActionActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener{
	
	/**
	 * Attack and reinforce actions keyed by mId. Button clicks, timer ticks and server replies all
	 * find events through this map, so it must hold the same objects as mUnionMilitaryActions.
	 */
	private LongMap<GmDelayEvent.GmUnionMilitaryAction> mIdToUnionMiliActions = new LongMap<GmDelayEvent.GmUnionMilitaryAction>();
	/**
	 * The same actions in queue order; the timer walks this list and uses the map above to reach
	 * the shared object.
	 */
	private ArrayList<GmDelayEvent.GmUnionMilitaryAction> mUnionMilitaryActions = new ArrayList<GmDelayEvent.GmUnionMilitaryAction>();
	/**
	 * Alerts are keyed by mTaskId rather than an mId, matching the tag set on their rows and the
	 * task id carried in battle reports.
	 */
	private LongMap<GmDelayEvent.GmUnionRedAlert> mIdToUnionRedAlerts = new LongMap<GmDelayEvent.GmUnionRedAlert>();
	private ArrayList<GmDelayEvent.GmUnionRedAlert> mUnionRedAlerts = new ArrayList<GmDelayEvent.GmUnionRedAlert>();
	/**
	 * Created with the activity, so timer messages are handled on the thread whose looper built
	 * it.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * Built lazily by showPopUnionRecallDialog and set to null whenever it is dismissed, so the
	 * next recall request builds it again with fresh gold values.
	 */
	protected Dialog mPopUnionRecallTipDlg;
	/**
	 * Id of the action the user chose to recall; the recall request, the check on the recall
	 * answer and the follow-up variable-data request all use it.
	 */
	private long mUnionTaskId = 0;
	/**
	 * Union gold read when the recall dialog is built, compared with mUnionNeedGold when the user
	 * confirms.
	 */
	private int mUnionHaveGold = 0;
	private int mUnionNeedGold = 0;
	private LinearLayout mActionLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game has not started, the activity finishes before setting its layout,
		// registering the listener or starting the timer.
		if (!GmGlobal.isGameStart){
			finish();
			return;
		}
		setContentView(R.layout.layout_unionmiliaction);
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnionMiliActionActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});		
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0, null);
				// The task name must match the one used in initUnionData, or the one-second timer
				// keeps calling timerCall after the activity closes.
				GmCenter.instance().getTaskManager().cancelTask("unionmilitaryaction");
				NetBusiness.RemoveSocketListener(UnionMiliActionActivity.this);
				// The close button checks for UnionBattleScreen, while the back key and
				// onActivityResult check for BattleScreen.
				if (MainGame.instance().getScreen() instanceof UnionBattleScreen)
					MainGame.instance().finishScreen();
				finish();
			}
		});
		mActionLayout =(LinearLayout) findViewById(R.id.ll_miliactionlist);
		// The maps are filled before the socket listener is added, so every reply handler can find
		// the events it looks up.
		initUnionData(mActionLayout);
		NetBusiness.PutSokcetListener(this);
	}
	//初始化联盟协同行动
	protected void initUnionData(LinearLayout actionLayout)
	{
		// Nothing happens when both the action count and the alert count are zero: the layout
		// keeps its children and no timer is scheduled. When either count is nonzero, the lists
		// and maps are rebuilt from the queue and rows are inflated, actions first, then alerts.
		GmUnionTimerQueue queue = GmCenter.instance().getUnionTimerQueue();
		if (queue.getActionSize() > 0 || queue.getRedAlertSize() > 0) {
		
			// Rows from an earlier build are removed so that each event appears only once.
			if (actionLayout.getChildCount() > 0) {
				actionLayout.removeAllViews();
			}
			//添加联盟协同行动数据
			
			int i;
			if (queue.getActionSize() > 0)
			{
				mUnionMilitaryActions.clear();
				mIdToUnionMiliActions.clear();
				// The map is built from the objects placed in this list, so a change made through
				// the map also shows when the list is walked.
				queue.getUnionMiliActions(mUnionMilitaryActions);
				for (i = 0; i < mUnionMilitaryActions.size();i++)
				{
					GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mUnionMilitaryActions.get(i);
					mIdToUnionMiliActions.put(unionMilitaryAction.mId, unionMilitaryAction);
				}
				initUnionMiliActions(actionLayout);
			}
			if (queue.getRedAlertSize() > 0)
			{
				mUnionRedAlerts.clear();
				mIdToUnionRedAlerts.clear();
				queue.getUnionRedAlerts(mUnionRedAlerts);
				for (i = 0; i < mUnionRedAlerts.size(); i++)
				{
					GmDelayEvent.GmUnionRedAlert unionRedAlert = mUnionRedAlerts.get(i);
					mIdToUnionRedAlerts.put(unionRedAlert.mTaskId, unionRedAlert);
				}
				initUnionRedAlerts(actionLayout);
			}
			TaskManager task = GmCenter.instance().getTaskManager();
			CommonTimerTask timerTask = new CommonTimerTask(this);
			// The first tick comes after 1000 ms, then one every 1000 ms, each calling timerCall
			// on this activity.
			task.addTask("unionmilitaryaction",timerTask, 1000,1000);
		}
	}
	//初始化联盟协同行动
	protected void initUnionMiliActions(LinearLayout linearLayout)
	{
		LayoutInflater layoutIn =getLayoutInflater();
		// Milliseconds from System.nanoTime, a monotonic clock. mStartTime must come from the same
		// clock, as completeUnionAction and CancelUnionAction set it, for the subtraction below to
		// make sense.
		long curTime = System.nanoTime()/1000000L;
		for (int i = 0; i < mUnionMilitaryActions.size(); i++) {
			GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction=mUnionMilitaryActions.get(i);
			View itemView = layoutIn.inflate(
					R.layout.unionmiliaction_item, null);
			Button btn=(Button)itemView.findViewById(R.id.btn_selectok);
			// The button tag is the action id plus one, and the row tag is the id itself.
			// LookupUnionBattleClick subtracts one, so both sides must change together;
			// getUnionActionView compares row tags, not button tags.
			btn.setTag(unionMilitaryAction.mId+1);
			TextView textView = (TextView) itemView
					.findViewById(R.id.tv_actiontype);
			Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
			// Both action types use the same click handler and differ only in label; any other
			// type keeps the layout's default label and gets no listener here.
			if (GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK == unionMilitaryAction.mActionType) {
				textView.setText(getString(R.string.attack));
				btn.setOnClickListener(new LookupUnionBattleClick());
				// Authority 1 hides the button; 2, 3 and any other value leave it visible.
				if(gmPlayer.mUnionAuthority==3 || gmPlayer.mUnionAuthority==2 )
				{
				}
				else if ( gmPlayer.mUnionAuthority==1)
				{
					btn.setVisibility(View.INVISIBLE);//给一般成员不显示按钮
				}
			}
			else if (GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE == unionMilitaryAction.mActionType) {
				textView.setText(getString(R.string.reinforce));
				btn.setOnClickListener(new LookupUnionBattleClick());
				if(gmPlayer.mUnionAuthority==3 || gmPlayer.mUnionAuthority==2 )
				{
				}
				else if ( gmPlayer.mUnionAuthority==1)
				{
					btn.setVisibility(View.INVISIBLE);//给一般成员不显示按钮
				}
			}
			//获取领地信息的数据
			TextView textView1 = (TextView) itemView
					.findViewById(R.id.tv_target);
			int territoryId = unionMilitaryAction.mDestPos;
			
			// The destination id is looked up in the union city config, and the row shows that
			// city's name.
			UnionCityInfo.UcityInfo ucityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(territoryId);
			textView1.setText(ucityInfo.mCityName);
			//根据兵种数据设置部队的兵种和数量
			for (int k = 0; k < unionMilitaryAction.mCorps.getCount(); k++) {
				// Soldier types 0 to 3 each write their count into their own text view. Other
				// types are skipped, and a type that appears twice keeps its last count.
				City.GmSoldier gmSoldier=unionMilitaryAction.mCorps.getByIndex(k);
				if(gmSoldier.mType == 0){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_footmannums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}else if( 2 == gmSoldier.mType ){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_arrowmannums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}else if( 1 == gmSoldier.mType){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_cavalrymannums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}else if( 3 == gmSoldier.mType){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_tanknums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}
			}
			//设置剩余时间
			textView = (TextView) itemView.findViewById(R.id.tv_remaintime);
			long offTime = curTime - unionMilitaryAction.mStartTime;
			// Example: with a duration of 90000 ms and a start 30500 ms ago, (90000 - 30500) /
			// 1000 = 59, because integer division drops the half second; a negative result is
			// shown as 0.
			long remainTime = (unionMilitaryAction.mDuration - offTime) / 1000;
			if (remainTime <= 0){
				remainTime = 0;
			}
			String strTime = GmTools.formatTime(remainTime);
			textView.setText(strTime);
			// 设置tag值
			itemView.setTag(unionMilitaryAction.mId);
			// Rows are added in list order, which is also the order the timer scans them.
			linearLayout.addView(itemView);
		}
	}
	
	//初始化联盟被攻击警报
	protected void initUnionRedAlerts(LinearLayout linearLayout)
	{
		LayoutInflater layoutIn = getLayoutInflater();
		// Uses the same millisecond clock as initUnionMiliActions, so all rows in one build share
		// a single base time.
		long curTime = System.nanoTime()/1000000L;
		for (int i = 0; i < mUnionRedAlerts.size();i++)
		{
			GmDelayEvent.GmUnionRedAlert unionRedAlert = mUnionRedAlerts.get(i);
			View itemView = layoutIn.inflate(
					R.layout.unionmiliaction_item, null);
			//设置项的标题
			TextView textView = (TextView) itemView.findViewById(R.id.tv_actiontype);
			// The aggressor name fills the placeholder in the title format string.
			String tmpString = String.format(getString(R.string.beattackTitle),unionRedAlert.mAggrName);
			
			textView.setText(tmpString);
			
			//控制按钮的显示和隐藏
			Button btn=(Button)itemView.findViewById(R.id.btn_selectok);
			// Uses the same plus-one tag convention as action rows; LookupUnionRedAlertBattle
			// subtracts the one.
			btn.setTag(unionRedAlert.mTaskId + 1);
			btn.setOnClickListener(new LookupUnionRedAlertBattle());
			// Stays hidden until updateUnionTimerCount sees status 194 after the countdown ends,
			// and then shows it with the lookup label.
			btn.setVisibility(View.INVISIBLE);//先屏蔽该按钮
			
			//获取领地信息的数据
			TextView textView1 = (TextView) itemView.findViewById(R.id.tv_target);
			tmpString = String.format(getString(R.string.battleSiteDesc),unionRedAlert.mCityName);
			textView1.setText(tmpString);
			
			
			//根据兵种数据设置部队的兵种和数量
			for (int j=0;j < unionRedAlert.mCorps.getCount(); j++) {
				City.GmSoldier gmSoldier = unionRedAlert.mCorps.getByIndex(j);
				if(gmSoldier.mType == 0){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_footmannums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}else if( 2 == gmSoldier.mType ){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_arrowmannums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}else if( 1 == gmSoldier.mType){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_cavalrymannums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}else if( 3 == gmSoldier.mType){
					TextView textView2 = (TextView) itemView.findViewById(R.id.tv_tanknums);
					textView2.setText(Integer.toString(gmSoldier.mNumber));
				}
			}
			//设置剩余时间
			textView = (TextView) itemView.findViewById(R.id.tv_remaintime);
			long offTime = curTime - unionRedAlert.mStartTime;
			// Remaining seconds follow the same rule as action rows: whole seconds, floored at
			// zero.
			long remainTime = (unionRedAlert.mDuration - offTime) / 1000;
			if (remainTime <= 0)
				remainTime = 0;
			String strTime = GmTools.formatTime(remainTime);
			textView.setText(strTime);
			//设置TaskId
			itemView.setTag(unionRedAlert.mTaskId);
			// The row tag is mTaskId, the same key getUnionActionView and mIdToUnionRedAlerts use
			// for alerts.
			linearLayout.addView(itemView);
		}
	}
	
	
	/**
	 * Handles the button on action rows. A known action that is not marked 178 and is still within
	 * its duration opens the recall dialog. A known action whose time has passed but that is not
	 * marked 178 does nothing. A missing or ended action opens its battle report.
	 */
	public class LookupUnionBattleClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Removes the one that was added when the tag was set.
			long id = (Long)v.getTag()-1;
			GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(id);
			//178: 战斗已结束
			if( unionMilitaryAction != null && unionMilitaryAction.mEventStatus != 178)
			{
				long curTime = System.nanoTime()/1000000L;
				long offTime = curTime - unionMilitaryAction.mStartTime;
				// completeUnionAction and CancelUnionAction both set mDuration to 0, so after
				// either of them this check fails and no recall dialog opens.
				if(offTime < unionMilitaryAction.mDuration)
				{
					//弹出小窗口确定是否撤军，如果是则提交服务器
					mUnionTaskId = id;//设置全局的ID值
					// mUnionTaskId is stored before the dialog opens, because the confirm handler
					// and the recall answer both read it.
					showPopUnionRecallDialog();
				}
			}
			else
			{
				MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
				// The report is found by task id; its id and destination type go to MainActivity,
				// with 104 in the "screenid" extra.
				GmMail.MailOnePackage onePackage = dataPack.getbtReportByTaskID(id);
				ProtoPlayer.Report report = onePackage.mInformation.getReport();
				Intent intent = new Intent();
				intent.putExtra("screenid", 104);
				intent.putExtra("arg1", report .getId());
				intent.putExtra("arg2", report.getDestType().getNumber());
				intent.setClass(UnionMiliActionActivity.this, MainActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}
	
	/**
	 * Alert rows always open the battle report; they have no recall path.
	 */
	public class LookupUnionRedAlertBattle implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v) {
			long id = (Long) v.getTag() - 1;
			MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
			GmMail.MailOnePackage onePackage = dataPack.getbtReportByTaskID(id);
			ProtoPlayer.Report report = onePackage.mInformation.getReport();
			Intent intent = new Intent();
			intent.putExtra("screenid", 104);
			intent.putExtra("arg1", report.getId());
			intent.putExtra("arg2", report.getDestType().getNumber());
			intent.setClass(UnionMiliActionActivity.this, MainActivity.class);
			startActivityForResult(intent, 0);
		}
		
	}
	//完成联盟战斗
	protected void completeUnionAction(long taskId)
	{
		// Marks an event as finished. Setting the start to now and the duration to 0 makes offTime
		// exceed mDuration on the next tick, so the ended branch (178 for actions, 194 for alerts)
		// draws. A task id present in both maps updates only the action.
		if (mIdToUnionMiliActions.containsKey(taskId))
		{
			GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(taskId);
			unionMilitaryAction.mStartTime = System.nanoTime()/1000000L;
			unionMilitaryAction.mDuration = 0;
			unionMilitaryAction.mEventStatus = 178;
		}
		else if (mIdToUnionRedAlerts.containsKey(taskId))
		{
			GmDelayEvent.GmUnionRedAlert unionRedAlert = mIdToUnionRedAlerts.get(taskId);
			unionRedAlert.mStartTime = System.nanoTime()/1000000L;
			unionRedAlert.mDuration = 0;
			unionRedAlert.mEventStatus = 194;
		}
	}
	
	//撤回军队
	protected void CancelUnionAction(long taskId)
	{
		// Resets the time the same way as completeUnionAction but sets status 190, which is drawn
		// as canceled on the next tick. Alerts are not touched, and an unknown id does nothing.
		GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(taskId);
		if (unionMilitaryAction != null )
		{
			unionMilitaryAction.mStartTime = System.nanoTime()/1000000L;
			unionMilitaryAction.mDuration = 0;
			unionMilitaryAction.mEventStatus = 190;
		}
	}
	
	//通过ID获取显示内容
	protected View getUnionActionView(long actionId,LinearLayout actionLayout)
	{
		// Scans the layout's direct children linearly, comparing row tags, and returns null when
		// none matches; every child must carry a Long tag for the cast below.
		View actView = null;
		for(int i =0;i < actionLayout.getChildCount();i++)
		{
			actView = actionLayout.getChildAt(i);
			long tagID = (Long)actView.getTag();
			if (actionId == tagID)
				return actView;
		}
		return null;
	}
	//更新联盟行动时间
	protected void updateUnionTimerCount(LinearLayout actionLayout)
	{
		// Runs once per second. For each event it finds the row by id, then either shows a status
		// label or refreshes the countdown.
		long curTime = System.nanoTime()/1000000L, remainTime, actionId;
		long offTime;
		int i;
		//状态 178: 已结束, 191: 即将开始/到达, 190: 已取消
		for(i = 0; i < mUnionMilitaryActions.size(); i++) {
			// A row switches to a status label only once offTime passes mDuration; until then the
			// countdown is refreshed, whatever the status.
			GmDelayEvent.GmUnionMilitaryAction tmpAction = mUnionMilitaryActions.get(i);
			actionId = tmpAction.mId;
			View view = getUnionActionView(actionId, actionLayout);
			TextView textView = (TextView) view.findViewById(R.id.tv_remaintime);
			GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(actionId);
			if (textView != null){
				offTime = curTime - unionMilitaryAction.mStartTime;
				// Actions of any type other than attack and reinforce are left unchanged on every
				// tick.
				if (unionMilitaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK ) {
					// For an ended attack, the countdown is hidden, an "attack over" label is
					// shown, and the button shows the lookup text. Its clicks then go to the
					// report branch of LookupUnionBattleClick.
					if (offTime > unionMilitaryAction.mDuration &&
							178 == unionMilitaryAction.mEventStatus)
					{
						TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
						textView1.setVisibility(View.INVISIBLE);
						TextView textView2 = (TextView) view.findViewById(R.id.tv_remaintimedesc);
						textView2.setText(getString(R.string.attackover));
						textView2.setTextColor(getResources().getColor(R.color.Orange));
						
						RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
						Button btn = (Button) relative.getChildAt(0);
						btn.setText(getString(R.string.lookup));
						btn.setVisibility(View.VISIBLE);
					}
					else if (offTime > unionMilitaryAction.mDuration &&
							191 == unionMilitaryAction.mEventStatus)
					{
						TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
						textView1.setVisibility(View.INVISIBLE);
						TextView textView2 = (TextView) view.findViewById(R.id.tv_remaintimedesc);
						textView2.setText(getString(R.string.WarWillStart));
						textView2.setTextColor(getResources().getColor(R.color.Orange));
						RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
						Button btn = (Button) relative.getChildAt(0);
						btn.setVisibility(View.INVISIBLE);
						
					}else if (offTime > unionMilitaryAction.mDuration &&
							190 == unionMilitaryAction.mEventStatus)
					{
						TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
						textView1.setVisibility(View.INVISIBLE);
						textView = (TextView) view.findViewById(R.id.tv_remaintimedesc);
						textView.setText(getString(R.string.TaskBeCanceled));
						textView.setTextColor(getResources().getColor(R.color.Orange));
						RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
						Button btn = (Button) relative.getChildAt(0);
						btn.setVisibility(View.INVISIBLE);
						
					}else{
						// While still running, the countdown uses the same remaining-seconds rule
						// as the build step.
						remainTime = (unionMilitaryAction.mDuration - offTime) / 1000;
						if (remainTime <= 0)
							remainTime = 0;
						String strTime = GmTools.formatTime(remainTime);
						textView.setText(strTime);
					}
				}
				else if (unionMilitaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE) {
					// Reinforce rows keep the button hidden in every status, including ended,
					// unlike attack rows.
					if (offTime > unionMilitaryAction.mDuration &&
							178 == unionMilitaryAction.mEventStatus)
					{
						TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
						textView1.setVisibility(View.INVISIBLE);
						TextView textView2 = (TextView) view.findViewById(R.id.tv_remaintimedesc);
						textView2.setText(getString(R.string.actionover));
						textView2.setTextColor(getResources().getColor(R.color.Orange));
						RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
						Button btn = (Button) relative.getChildAt(0);
						btn.setVisibility(View.INVISIBLE);
					}
					else if (offTime > unionMilitaryAction.mDuration &&
							191 == unionMilitaryAction.mEventStatus)
					{
						TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
						textView1.setVisibility(View.INVISIBLE);
						TextView textView2 = (TextView) view.findViewById(R.id.tv_remaintimedesc);
						textView2.setText(getString(R.string.CorpsWillArrive));
						textView2.setTextColor(getResources().getColor(R.color.Orange));
						RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
						Button btn = (Button) relative.getChildAt(0);
						btn.setVisibility(View.INVISIBLE);
					}else if (offTime > unionMilitaryAction.mDuration &&
							190 == unionMilitaryAction.mEventStatus)
					{
						TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
						textView1.setVisibility(View.INVISIBLE);
						textView = (TextView) view.findViewById(R.id.tv_remaintimedesc);
						textView.setText(getString(R.string.TaskBeCanceled));
						textView.setTextColor(getResources().getColor(R.color.Orange));
						RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
						Button btn = (Button) relative.getChildAt(0);
						btn.setVisibility(View.INVISIBLE);
					}else{
						remainTime = (unionMilitaryAction.mDuration - offTime) / 1000;
						if (remainTime <= 0)
							remainTime = 0;
						String strTime = GmTools.formatTime(remainTime);
						textView.setText(strTime);
					}
				}
			}
		}
		//警报状态 194: 已结束, 192: 即将开始
		for(i = 0; i < mUnionRedAlerts.size(); i++) {
			GmDelayEvent.GmUnionRedAlert tmpRedAlert = mUnionRedAlerts.get(i);
			actionId = tmpRedAlert.mTaskId;
			View view = getUnionActionView(actionId, actionLayout);
			TextView textView = (TextView) view.findViewById(R.id.tv_remaintime);
			GmDelayEvent.GmUnionRedAlert unionRedAlert = mIdToUnionRedAlerts.get(actionId);
			if (textView != null){
				offTime = curTime - unionRedAlert.mStartTime;
				// An ended alert (194) shows the attack-over label and reveals the lookup button
				// that was hidden at build time.
				if (offTime > unionRedAlert.mDuration &&
						194 == unionRedAlert.mEventStatus)
				{
					TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
					textView1.setVisibility(View.INVISIBLE);
					TextView textView2 = (TextView) view.findViewById(R.id.tv_remaintimedesc);
					textView2.setText(getString(R.string.attackover));
					textView2.setTextColor(getResources().getColor(R.color.Orange));
					RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
					Button btn = (Button) relative.getChildAt(0);
					btn.setText(getString(R.string.lookup));
					btn.setVisibility(View.VISIBLE);
				}
				else if (offTime > unionRedAlert.mDuration &&
						192 == unionRedAlert.mEventStatus)
				{
					TextView textView1 = (TextView) view.findViewById(R.id.tv_remaintime);
					textView1.setVisibility(View.INVISIBLE);
					textView = (TextView) view.findViewById(R.id.tv_remaintimedesc);
					textView.setText(getString(R.string.WarWillStart));
					textView.setTextColor(getResources().getColor(R.color.Orange));
					RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.rl_selectok);
					Button btn = (Button) relative.getChildAt(0);
					btn.setVisibility(View.INVISIBLE);
				}else{
					// Before the alert's time runs out, or for any other status, only the
					// countdown text is refreshed.
					remainTime = (unionRedAlert.mDuration - offTime) / 1000;
					if (remainTime <= 0)
						remainTime = 0;
					String strTime = GmTools.formatTime(remainTime);
					textView.setText(strTime);
				}
			}
		}//for
	}
	
	public class MsgHandle extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Only `what` value 5 is handled, which is the value timerCall sets.
			switch(msg.what)
			{
			case 5:
				updateUnionTimerCount(mActionLayout);
				break;
			}
		}
	}
	
	@Override
	public void timerCall() {
		// Passes the tick through the handler, so the row updates run on the handler's thread
		// rather than on whatever thread calls timerCall.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 5;
		mMsgHandle.sendMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from a child activity started here acts: it closes a BattleScreen if that
		// is the current screen.
		switch(resultCode){
		case Activity.RESULT_CANCELED: //取消
			break;
		case Activity.RESULT_OK:
			if (MainGame.instance().getScreen() instanceof BattleScreen)
				MainGame.instance().finishScreen();
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Does the same cleanup as the close button, then super.onKeyDown lets the default back
		// handling run.
		case KeyEvent.KEYCODE_BACK: //==返回键
			setResult(0, null);
			GmCenter.instance().getTaskManager().cancelTask("unionmilitaryaction");
			NetBusiness.RemoveSocketListener(this);
			if (MainGame.instance().getScreen() instanceof BattleScreen)
				MainGame.instance().finishScreen();
			break;
		}
		// Other keys go straight to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// Timeouts and send failures are handled only for the recall command 2028; all others
		// break out and return false.
		switch(msg.what){
		case 61446: //超时
			{
				int cmdId = msg.arg1;
				if (2028 == cmdId) //撤军
					return netTimeout();
			}
			break;
			
		case 61441: //发送失败
			// A send failure is acted on only when arg2 is nonzero.
			if(msg.arg2 !=0 ){
				int cmdId = msg.arg1;
				if (2028 == cmdId) //撤军
					return netSendFail();
			}
			break;
		case 61442: //接收成功
			// The first four cases return their handler's result. Case 2501 and any other command
			// continue to unionActivityExit(msg) and then return false.
			switch(msg.arg1)
			{
			case 15: //邮件列表
				return onUnionMailListResp((ProtoPlayer.Maillist)msg.obj, msg.arg2); 
			case 2028: //撤军
				return onUnionRecallCorpsResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
			case 2043: //联盟变量数据
				return onUnionVarDataResp((ProtoAlliance.AllianceVarDatPack)msg.obj, msg.arg2);
			case 2613: //战斗推送
				return onUnionBattleInfomation((ProtoPlayer.Information)msg.obj, msg.arg2);
			case 2501: //任免推送
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange) msg.obj, msg.arg2);
				
			}
			unionActivityExit(msg);
			break;
		}
		return false;
	}
	
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error){
		// Only a dismissal with no error closes the activity; other personnel changes are ignored,
		// and the timer is cancelled later in onDestroy.
		if(answer != null  && error ==0){
			if(answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS){
				NetBusiness.RemoveSocketListener(this);
				setResult(0, null);
				finish();
			}
		}
	}
	
	//联盟撤军的返回
	protected boolean onUnionRecallCorpsResp(ProtoBasis.CommonAnswer answer, int error)
	{
		// The network dialog shown when the recall was sent is closed first, whatever the outcome.
		cancelNetDialog();
		if (answer != null && error == 0)
		{
			long taskId = answer.getCmd().getId();
			// Answers for any other task id are ignored, since only one recall is tracked at a
			// time.
			if (taskId == mUnionTaskId)
			{
				//撤军成功后同步数据到界面
				CancelUnionAction(mUnionTaskId);
				//发送联盟变量请求数据
				
				ProtoBasis.CommonReq.Builder req = ProtoBasis.CommonReq.newBuilder();
				// Requests alliance variable data tagged with the same task id, which
				// onUnionVarDataResp uses to finish reinforce actions. A recalled reinforce is
				// marked 190 here, then 178 when that data arrives, so its row ends as "action
				// over". A recalled attack stays at 190 and shows as canceled.
				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
				cmdBuilder.setId(mUnionTaskId);
				req.setCmd(cmdBuilder);
				NetBusiness.getAllianceVarData(req.build());
			}
		}
		else if (answer != null)
			showErrorDialog(answer.getErrCode().getNumber());
		// Always returns true, including when answer is null and nothing is shown.
		return true;
	}
	//更新联盟变量的数据，主要是援军更新
	protected boolean onUnionVarDataResp(ProtoAlliance.AllianceVarDatPack answer, int error)
	{
		cancelNetDialog();
		if (answer != null && error == 0)
		{
			// Only reinforce actions are completed here; attacks wait for a battle report.
			long taskId = answer.getCmd().getId();
			GmDelayEvent.GmUnionMilitaryAction militaryAction = mIdToUnionMiliActions.get(taskId);
			if (militaryAction != null)
			{
				if (GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE == militaryAction.mActionType)
					completeUnionAction(taskId);
			}
		}
		return true;
	}
	
	
	
	//通过邮件列表更新
	protected boolean onUnionMailListResp(ProtoPlayer.Maillist answer, int error)
	{
		// Scans every mail in the list; only type 9 reports have any effect.
		if (answer != null && error == 0)
		{
			long taskId, index;
			int infoType;
			for (index = 0;index < answer.getMailListCount();index++)
			{
				ProtoPlayer.Information information = answer.getMailList((int)index);
				infoType = information.getType().getNumber();
				switch(infoType)
				{
				case 9: //战报
					ProtoPlayer.Report report = information.getReport();
					taskId = report.getTaskId();
					
					// Attack actions and alerts with a matching report are completed; reinforce
					// actions are left to the variable-data reply.
					if (mIdToUnionMiliActions.containsKey(taskId))
					{
						GmDelayEvent.GmUnionMilitaryAction militaryAction = mIdToUnionMiliActions.get(taskId);
						if (militaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK)
							completeUnionAction(taskId);
					}
					else if (mIdToUnionRedAlerts.containsKey(taskId))
					{
						completeUnionAction(taskId);
					}
					break;
				}
			}
			return true;
		}
		return true;
	}
	
	//更新协同行动
	protected boolean onUnionBattleInfomation(ProtoPlayer.Information answer,int error)
	{
		if (answer != null && error == 0)
		{
			int infoType = answer.getType().getNumber();
			long taskId;
			switch (infoType)
			{
			case 9: //战报
				ProtoPlayer.Report report = answer.getReport();
				taskId = report.getTaskId();
				// Unlike the mail-list path, a pushed report completes an action of any type.
				if (mIdToUnionMiliActions.containsKey(taskId)
						|| mIdToUnionRedAlerts.containsKey(taskId))
				{
					completeUnionAction(taskId);
				}
				break;
			}
		}
		return true;
	}
	
	public void showPopUnionRecallDialog()
	{
		// The dialog is reused only while still referenced. Each dismissal clears the field
		// through the listener below, so most calls build it again.
		if (null == mPopUnionRecallTipDlg )
		{
			mPopUnionRecallTipDlg = new Dialog(this,R.style.comdialog);
			View popDlgView = getLayoutInflater().inflate(R.layout.unionrecall, null);
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopUnionRecallTipDlg != null)
					{
						mPopUnionRecallTipDlg.dismiss();
						mPopUnionRecallTipDlg=null;
					}
				}
			});
			
			
			// The cost comes from recall scheme 2 in the config and is kept for the check on
			// confirm.
			RecallCorps.RecallScheme recallScheme =ConfigRes.instance().getRecallCorps(false).getInfos(2);
			mUnionNeedGold =  recallScheme.mConsGold;
			TextView RecallConsumeTips = (TextView)popDlgView.findViewById(R.id.RecallConsumeTips);
			// The %n$b tokens are replaced with String.replace, not String.format, so the literal
			// tokens must match exactly. For example, with a cost of 50, the middle token becomes
			// 50 inside the font tag, and Html.fromHtml colours only that number.
			String source = "%1$b<font color='#FFAE00'>%2$b</font>%3$b";
			String tmpTip1 = source.replace("%1$b", this.getString(R.string.RecallConsumeTip1));
			String tmpTip2 = tmpTip1.replace("%2$b", Integer.toString(mUnionNeedGold));
			String tmpTip3 = tmpTip2.replace("%3$b", this.getString(R.string.GoldLabel));
			RecallConsumeTips.setText(Html.fromHtml(tmpTip3));
			Union.GmUnionResource unionRes = new Union.GmUnionResource();
			GmCenter.instance().getUnionResourceInfo().getUnionResource(unionRes);
			// Union gold is read once, when the dialog is built, and narrowed to int.
			mUnionHaveGold = (int)unionRes.mGold;
		
			TextView AccountSurplusTips = (TextView)popDlgView.findViewById(R.id.AccountSurplusTips);
			tmpTip1 = source.replace("%1$b",this.getString(R.string.AccountSurplusTip1));
			tmpTip2 = tmpTip1.replace("%2$b",Integer.toString(mUnionHaveGold));
			AccountSurplusTips.setText(Html.fromHtml(tmpTip2.replace("%3$b",this.getString(R.string.GoldLabel))));
			
			Button recallOk = (Button)popDlgView.findViewById(R.id.btn_recallOk);
			recallOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Gold equal to the cost is enough; only gold below the cost opens the charge
					// prompt.
					if( mUnionHaveGold < mUnionNeedGold){
						mPopUnionRecallTipDlg.dismiss();
						showGoldNotEnough(getString(R.string.accountLackTip));
					}else{
						  // The request carries mUnionTaskId as both the instruction id and the
						  // task id; the answer handler compares the instruction id with
						  // mUnionTaskId.
						  ProtoBasis.Instruction.Builder cmd =ProtoBasis.Instruction.newBuilder();
						  cmd.setCmd(ProtoBasis.eCommand.AL_RECALL);
						  cmd.setId(mUnionTaskId);
						  ProtoAlliance.AllianceRecallCorps.Builder recallBuilder = ProtoAlliance.AllianceRecallCorps.newBuilder();
						  recallBuilder.setCmd(cmd);
						  recallBuilder.setTaskId(mUnionTaskId);
						  // 2028 is the command id that socketHandleMsg matches for this request's
						  // timeout, send failure and answer.
						  NetBusiness.unionRecallCorps(recallBuilder.build(),2028);
						  mPopUnionRecallTipDlg.dismiss();
						  // On the answer path, this network dialog stays open until
						  // onUnionRecallCorpsResp calls cancelNetDialog.
						  showNetDialog(getString(R.string.dataRequesting));	
					}
				}
			});
			
			Button recallCancel = (Button)popDlgView.findViewById(R.id.btn_recallCancel);
			recallCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopUnionRecallTipDlg != null)
					{
						mPopUnionRecallTipDlg.dismiss();
						mPopUnionRecallTipDlg=null;
					}
					
				}
			});
			// Clearing the field on every dismissal, including dismiss() calls from the button
			// handlers and onDestroy, keeps the null check at the top in step with whether a
			// dialog exists.
			mPopUnionRecallTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mPopUnionRecallTipDlg != null)
					{
						mPopUnionRecallTipDlg = null;
					}
					
				}
			});
			mPopUnionRecallTipDlg.setContentView(popDlgView);
			mPopUnionRecallTipDlg.show();
		}else{
			// Reached only while the dialog is still referenced, that is, when it has not been
			// dismissed since it was built.
			if (!mPopUnionRecallTipDlg.isShowing())
				mPopUnionRecallTipDlg.show();
		}
	}
	
	public void showGoldNotEnough(String text){
		AlertDialog.Builder  alertDialog = new  AlertDialog.Builder (this);
		alertDialog.setIcon(R.drawable.icon);  
		alertDialog.setTitle(R.string.tips);
		alertDialog.setMessage(text);
		// The positive button opens ChargeActivity for a result, which arrives in
		// onActivityResult; the negative button only closes the dialog.
		alertDialog.setPositiveButton(R.string.chargeTitle, new  DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface  dialog, int  which){
				Intent intent = new Intent();
				intent.setClass(UnionMiliActionActivity.this, ChargeActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	
		alertDialog.setNegativeButton(R.string.cancel, new  DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface  dialog, int  which){
			}
		});
		alertDialog.show();
	}
	
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Releases the timer and listener again, which also covers exits that bypass the close
		// button and back key, such as the dismissal push.
		GmCenter.instance().getTaskManager().cancelTask("unionmilitaryaction");
		NetBusiness.RemoveSocketListener(this);
		// Dismissing fires the dismiss listener, which clears the field.
		if (mPopUnionRecallTipDlg != null)
			mPopUnionRecallTipDlg.dismiss();
    }

}
