/*
 * Shows five battle arrays as rows, each with its level, a description and, while an upgrade is
 * queued, a countdown. onCreate builds the row models from the leader and the timer queue
 * (initArraysView), inflates one view per model (initViewContent), registers for socket messages
 * and starts a repeating task. Each tick posts message 4 to the handler, which recomputes the
 * remaining seconds and rewrites the countdown text on the main thread. Row buttons open the
 * learn, upgrade or speedup screens with request code 1. An OK result from those screens, or a
 * matching socket answer, rebuilds everything through freshScreen and restores the saved scroll
 * offset.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BattleArrayFunction;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class JibdoorActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener{
	
	/**
	 * Number of rows built. initArraysView maps only indexes 0 to 4 to a type, so a larger count
	 * would give the extra rows type 0.
	 */
	private int arrayCnt = 5;
	/**
	 * Bundle keys for the extras passed to the target screens. Learn and upgrade send only
	 * speedupTypeKey; speedup sends the other two.
	 */
	private String speedupIDKey = "speedupID";
	private String speedupTypeKey = "speedupType";
	private String speedupTypeIndexKey = "speedupTypeIndex";
	private GmCenter gmCenter = GmCenter.instance();
	private Player.GmLeader gmLeader;
	/**
	 * One entry per row, in row order. initViewContent stores each row's countdown TextViews on
	 * its entry, so setTimeview must not run before initViewContent has run.
	 */
	public ArrayList<BattleArray>ArraysView = new ArrayList<BattleArray>();
	/**
	 * Scroll offset saved by the row click listeners and reapplied after each rebuild, so the list
	 * does not jump back to the top.
	 */
	private int SvLocation=0;
	private ScrollView scrollView;
	private MsgHandle mMsgHandle = new MsgHandle();
	private TaskManager task=GmCenter.instance().getTaskManager();
	
	    
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Before the game has started, the activity closes without setting up views, the listener
		// or the timer task.
		if(GmGlobal.isGameStart == false){
			finish();
		}
		else{
			setContentView(R.layout.layout_jibdoor);
			Button btnHelp=(Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(JibdoorActivity.this, HelpDocumentActivity.class);
					// Request code 0 is ignored by onActivityResult, so coming back from help
					// refreshes nothing.
					startActivityForResult(intent, 0);
				}			
			});
			Button btnClose=(Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					NetBusiness.RemoveSocketListener(JibdoorActivity.this);
				    task.cancelTask("jibdoorupgrading");
					setResult(RESULT_CANCELED,null);
					finish();
				}			
			});
			gmLeader=gmCenter.getLeader();
			initArraysView();
			initViewContent();
			NetBusiness.PutSokcetListener(this);
			// The task name must match the one passed to cancelTask on close, back and destroy.
			// The first call comes after 1000 and then repeats every 1000.
			CommonTimerTask timerTask=new CommonTimerTask(this);
			task.addTask("jibdoorupgrading", timerTask, 1000, 1000);
		}		
	}
	public String int2String(int intValue){
		return Integer.toString(intValue);
	}
	/**
	 * Pads to two digits for the clock display, e.g. 7 gives "07" and 42 gives "42".
	 */
	public String int2Time(int intValue){
		String mTime="";
		if(intValue<10){
			mTime="0"+Integer.toString(intValue);
		}else{
			mTime=Integer.toString(intValue);
		}
		return mTime;
	}
	
	
	
	private void setTimeview(){
		freshArraysView();
		for(int i=0; i<ArraysView.size(); i++){
			BattleArray battleArray = ArraysView.get(i);
			// Only counting rows are rewritten. A row that reaches zero is marked idle here, but
			// freshArraysView marks it counting again on the next tick if the queue still holds
			// the event.
			if(1 == battleArray.mArrayStatus){
				float residuTime = battleArray.mTime;
				if(residuTime <= 0){
					residuTime = 0;
					battleArray.mArrayStatus = 0;
				}
				// For example, 3725 seconds splits into 1, 2 and 5 and is shown as 01:02:05.
				time timer=new time((int)residuTime);
				ArraysView.get(i).residueHour.setText(int2Time(timer.Hour));
				ArraysView.get(i).residueMinute.setText(int2Time(timer.Minute));
				ArraysView.get(i).residueSecond.setText(int2Time(timer.Second));
			}
		}
	}
	
	
	//每次变化刷新
	public void freshArraysView(){
		// Updates level and remaining time in place without rebuilding views. A new level is
		// stored but only displayed after initViewContent runs again.
		for(int i=0;i<ArraysView.size();i++){
			BattleArray battleArray=ArraysView.get(i);			
			int battlearrayType=battleArray.mType;			
			int level = 0;
			int residueTime = 0;
			Player.GmBattlearray loader = gmLeader.getBattlearray(battlearrayType);
			if(loader != null){
				level = loader.mLevel;
			}
			battleArray.mLevel = level;
		    GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
	    	GmDelayEvent.GmUpgradedTime gmtime=new GmDelayEvent.GmUpgradedTime();
	    	// The ids are reset to 0 so that, if the queue fills in nothing, the mId > 0 test
	    	// treats the row as idle.
	    	gmtime.mId = 0;
	    	gmtime.mUpTargetId = 0;
	    	queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, gmtime);	    	
	    	if(gmtime.mId > 0){	    		
	    		battleArray.mArrayStatus = 1;
	    		long startTime=gmtime.mStartTime;
	    		// Remaining seconds = (duration - (now - start)) / 1000, with now taken as
	    		// System.nanoTime in milliseconds. For example, a duration of 600000, a start of
	    		// 1000000 and a now of 1090000 give 510 seconds. The subtraction only means
	    		// something if mStartTime uses the same clock.
	    		long curTime=System.nanoTime()/1000000;
	    		long goTime=curTime-startTime;
	    		residueTime=(int) ((gmtime.mDuration-goTime)/1000);
	    		if(residueTime<=0){
	    			residueTime=0;
	    		}
	    	}
			// Idle rows keep residueTime at 0.
			battleArray.mTime = residueTime;
		}
	}
	//初始化兵法
	public void initArraysView(){
		// Cleared first so that a rebuild through freshScreen does not append a second set of
		// rows.
		ArraysView.clear();
		long mLeaderId = gmCenter.getPlayer().mLeaderId;
		for(int i=0;i<arrayCnt;i++){
			BattleArray battleArray = new BattleArray();
			int battlearrayType = 0;
			// Index i maps to battle array type i + 1.
			switch(i){
			case 0:
				battlearrayType=1;
				break;
			case 1:
				battlearrayType=2;
				break;
			case 2:
				battlearrayType=3;
				break;
			case 3:
				battlearrayType=4;
				break;
			case 4:
				battlearrayType=5;
				break;
			}
			battleArray.mType=battlearrayType;
			int level = 0;
			Player.GmBattlearray loader = gmLeader.getBattlearray(battlearrayType);
			if(loader != null){
				level = loader.mLevel;
			}
			battleArray.mLevel = level;
			GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
		    GmDelayEvent.GmUpgradedTime gmtime=new GmDelayEvent.GmUpgradedTime();
		    gmtime.mId = 0;
		    gmtime.mUpTargetId = 0;
		    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, gmtime);	    	
		    // The queued event id is kept so that varUpgradeResp can match a server answer to this
		    // row.
		    battleArray.mId = gmtime.mId;
		    if(gmtime.mId>0){
		    	battleArray.mArrayStatus=1;
		    	long startTime=gmtime.mStartTime;
		    	long curTime=System.nanoTime()/1000000;
		    	long goTime=curTime-startTime;
		    	int residueTime=(int) ((gmtime.mDuration-goTime)/1000);
		    	if(residueTime>0){
		    		battleArray.mTime = residueTime;
		    	}
		    	else{
		    		battleArray.mTime = 0;
		    	}
		    }else{
		    	battleArray.mArrayStatus=0;
		    }
		    ArraysView.add(battleArray);
		}
	}
	public void initViewContent(){
		scrollView=(ScrollView) findViewById(R.id.sv_building3);
		LinearLayout methodBox=(LinearLayout)findViewById(R.id.ll_building3);
		// Old rows are removed so that a rebuild replaces them instead of adding to them.
		methodBox.removeAllViews();
		for(int i=0;i<ArraysView.size();i++){
			LayoutInflater layoutIn=this.getLayoutInflater();
			View methodItem=layoutIn.inflate(R.layout.method_item, null);
			ImageView methodImg=(ImageView) methodItem.findViewById(R.id.methodImageicon);
			TextView methoditemtitle=(TextView)methodItem.findViewById(R.id.methoditemname);
			TextView methoditemstatus=(TextView)methodItem.findViewById(R.id.methoditemstatus);
			TextView methoditemdesc=(TextView)methodItem.findViewById(R.id.methoditemdesc);
			LinearLayout residueTimeView=(LinearLayout)methodItem.findViewById(R.id.residueTimeView);
			ArraysView.get(i).residueHour=(TextView)methodItem.findViewById(R.id.residueHour);
			ArraysView.get(i).residueMinute=(TextView)methodItem.findViewById(R.id.residueMinute);
			ArraysView.get(i).residueSecond=(TextView)methodItem.findViewById(R.id.residueSecond);
			int curLevel=ArraysView.get(i).mLevel;
			// Levels other than 0 to 3 leave the status text as the layout supplies it.
			switch(curLevel){
			case 0://还未学习兵法
				methoditemstatus.setText(R.string.unlearn);			
				break;
			case 1://初级
				methoditemstatus.setText(R.string.primary);				
				break;
			case 2://中级
				methoditemstatus.setText(R.string.skillful);				
				break;
			case 3://高级		
				methoditemstatus.setText(R.string.master);
				break;				
			}
			Button learnButton=(Button)methodItem.findViewById(R.id.btn_methodLearn);
			int battleArrayType=ArraysView.get(i).mType;
			// The button's view id is replaced by the array type, and the click listeners read the
			// type back through v.getId().
			learnButton.setId(battleArrayType);
			int arrayStatus=ArraysView.get(i).mArrayStatus;
			// Idle rows show learn at level 0, no button at level 3, and upgrade otherwise.
			// Counting rows show the countdown and a speedup button.
			if(arrayStatus==0){
				residueTimeView.setVisibility(View.GONE);
				if(curLevel==0){
					learnButton.setBackgroundResource(R.drawable.btnpress_learn);
					learnClick learnListener=new learnClick();
					learnButton.setOnClickListener(learnListener);
				}
				else{
					if(curLevel==3){
						learnButton.setVisibility(View.GONE);					
					}else{
						learnButton.setBackgroundResource(R.drawable.btnpress_upgrade);
						upgradeClick upgradeListener=new upgradeClick();
						learnButton.setOnClickListener(upgradeListener);
					}
				}
				
			}else{
				if(1== arrayStatus){
					residueTimeView.setVisibility(View.VISIBLE);
					learnButton.setBackgroundResource(R.drawable.btnpress_speed);
					speedupClick speedupListener=new speedupClick();
					learnButton.setOnClickListener(speedupListener);
					float curSec = ArraysView.get(i).mTime;
					time timer = new time((int)curSec);
					ArraysView.get(i).residueHour.setText(int2Time(timer.Hour));
					ArraysView.get(i).residueMinute.setText(int2Time(timer.Minute));
					ArraysView.get(i).residueSecond.setText(int2Time(timer.Second));
				}
			}
				
			// The description comes from configuration, looked up by type.
			BattleArrayFunction.FunctionEffect battleArrayEffect=ConfigRes.instance().getBattleArrayFunction(false).getEffect(battleArrayType);
			methoditemdesc.setText(battleArrayEffect.mDesc);
			// The icon and title are picked by row index, which lines up with the type only
			// because index i was given type i + 1.
			switch(i){
			case 0:
				methodImg.setImageResource(R.drawable.battle_arrows_light);
				methoditemtitle.setText(R.string.methodArrows);
				break;
			case 1:
				methodImg.setImageResource(R.drawable.battle_trigrams_light);
				methoditemtitle.setText(R.string.methodTrigrams);
				break;
			case 2:
				methodImg.setImageResource(R.drawable.battle_snake_light);
				methoditemtitle.setText(R.string.methodSnake);
				break;
			case 3:
				methodImg.setImageResource(R.drawable.battle_fish_light);
				methoditemtitle.setText(R.string.methodFish);
				break;
			case 4:
				methodImg.setImageResource(R.drawable.battle_cone_light);
				methoditemtitle.setText(R.string.methodCone);
				break;		
			}	
			methodBox.addView(methodItem);		
		}
		
		// Posted so the scroll is applied after the newly added rows have been laid out.
		scrollView.post(new Runnable(){
			public void run() {
				scrollView.scrollTo(0, SvLocation);
			}
		});
	}
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		task.cancelTask("jibdoorupgrading");
		super.onDestroy();
	}
	/**
	 * Model for one row: mArrayStatus is 1 while an upgrade event is queued and 0 otherwise, and
	 * mTime holds the remaining seconds.
	 */
	public class BattleArray{
		public long mId=0;
		public int mType=0;//兵法类型
		public int mLevel=0;//兵法等级
		public int mArrayStatus=0;//兵法学习状态
		public float mTime=0; //剩余学习时间  		
		public TextView residueHour;
		public TextView residueMinute;
		public TextView residueSecond;
	}
	//说明页面刷新
	public void  freshScreen(){
		// Reads the leader again so that levels changed elsewhere are picked up before the rows
		// are rebuilt.
		gmLeader=gmCenter.getLeader();
		initArraysView();
		initViewContent();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Does the same cleanup as the close button, then still passes the key on to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("jibdoorupgrading");
			setResult(RESULT_CANCELED,null);
			finish();		
		}
		return super.onKeyDown(keyCode, event);	
	}
	
	/**
	 * Splits a second count into hours, minutes and seconds. getTimeSec reverses the split, so 1,
	 * 2 and 5 give back 3725.
	 */
	private class time{
		int Hour;
		int Minute;
		int Second;
		public time(int Sec){
			Hour=Sec/3600;
			Sec=Sec%3600;
			Minute=Sec/60;
			Second=Sec%60;
		}
		public time(int hour, int min, int sec)
		{
			Hour = hour;
			Minute = min;
			Second = sec;
		}
		public int getTimeSec()
		{
			return Hour*3600 + Minute*60 + Second;
		}
		public int getTimeMinute(){
			return Hour * 60 + Minute;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1 from the learn, upgrade or speedup screens triggers
		// a rebuild.
		switch(resultCode){
		case RESULT_OK:{
			if(1==requestCode){//升级或者学习后返回刷新面板
				freshScreen();
			}
		}
		}
	}	
	/**
	 * Learn and upgrade open the same screen with the same extra, the type taken from the button
	 * id.
	 */
	public class learnClick implements View.OnClickListener{
		public void onClick(View v) {
			// Saves the scroll position before leaving, for the rebuild that follows an OK result.
			SvLocation=scrollView.getScrollY();
	    	Intent intent=new Intent();
	    	intent.setClass(JibdoorActivity.this, JibdoorArrayActivity.class);
	    	Bundle bundle=new Bundle();
	    	int battleArrayType=v.getId();//获取兵法类型
	    	bundle.putInt(speedupTypeKey, battleArrayType);
	    	intent.putExtras(bundle);
	    	startActivityForResult(intent,1);//学习兵法
		}
	}
	public class upgradeClick implements View.OnClickListener{
		public void onClick(View v) {
			SvLocation=scrollView.getScrollY();
	    	Intent intent=new Intent();
	    	intent.setClass(JibdoorActivity.this, JibdoorArrayActivity.class);
	    	Bundle bundle=new Bundle();
	    	int battleArrayType=v.getId();	
	    	bundle.putInt(speedupTypeKey, battleArrayType);
	    	intent.putExtras(bundle);
	    	startActivityForResult(intent,1);//升级兵法
		
		}
	}	
	
	public class speedupClick implements View.OnClickListener{
		public void onClick(View v) {
			SvLocation=scrollView.getScrollY();
	    	Intent intent=new Intent();
	    	intent.setClass(JibdoorActivity.this, SpeedupActivity.class);
	    	Bundle bundle=new Bundle();
	    	// The speedup screen always receives 3 under speedupIDKey, with the array type under
	    	// speedupTypeIndexKey.
	    	bundle.putInt(speedupIDKey,3);
	    	int battleArrayType=v.getId();	
	    	bundle.putInt(speedupTypeIndexKey, battleArrayType);
	    	intent.putExtras(bundle);
	    	startActivityForResult(intent,1);//加速
			}
	}
	
	//定时通知消息UI处理
	public class MsgHandle extends Handler{
		public void handleMessage(Message msg) {
			if(4 == msg.what){
				setTimeview();
			}
		}
	}
	
	// 定时任务管理
	public void timerCall(){
		Message msg=mMsgHandle.obtainMessage();
		msg.what=4;
		mMsgHandle.sendMessage(msg);
	}
	/**
	 * Only what 61442 with arg1 72 is handled, and arg2 is passed on as the error code. Anything
	 * else returns false.
	 */
	public boolean socketHandleMsg(Message msg){// socket回调
		boolean IsMsgOK= false;
		switch(msg.what){
		case 61442:{
			if(72 == msg.arg1){
				IsMsgOK= varUpgradeResp((ProtoPlayer.VarDatPackAnswer)(msg.obj),msg.arg2);
			}
		}
		}
		return IsMsgOK;
	}
	
	//返回数据更新处理
	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer answer, int error){
		if(answer != null && error == 0){
			for(int i=0; i< ArraysView.size(); i++){
				BattleArray battleArray = ArraysView.get(i);
				if(answer.getCmd().getId() == battleArray.mId){
					freshScreen();
					return true;
				}
			}
			return true;
		}
		return true;
	}

	

}
