/*
 * Runs a tutorial-flow screen where the player picks how many soldiers of one branch to train in a
 * barracks. onCreate reads the guide parameters, building id and branch index from the intent,
 * builds the views, registers for socket messages and starts a thread that waits until the train
 * button is on screen, then posts message 100 so the handler opens the guide dialog. The seek bar
 * and the edit box both write `trainer`, capped by the resources held. When the server replies
 * with message 61442 and arg1 46, a success deducts the total cost, queues a timed training entry,
 * notifies the main and barracks screens, closes this window and advances the guide. The static
 * `instance` is set in onCreate and cleared when the window closes.
 */
package com.evnomex.gameguider;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BarracksLevel;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class TrainCorpsGuider extends CommonActivity implements SocketMsgListener {
	/**
	 * Holds the smallest held-to-cost ratio as a float; it is written as a side effect of
	 * calculateSoldierCntbyRes and read afterwards by EditTextListener and initViewContent.
	 */
	private float trainerMax; // 士兵由于资源剩余最大允许的训练数
	private ConfigRes gameConfigRes = ConfigRes.instance();
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * One instance reused by freshShowResource(true) to split the scaled training seconds into
	 * hours, minutes and seconds.
	 */
	private time trainTime = new time();
	/**
	 * Branch index from the intent, default 0; the switch maps 0 to 3 to a branch, and the same
	 * index selects stats, per-soldier cost and the soldier type sent to the timer queue.
	 */
	private int forceTypeIndex;
	private ProtoBasis.eForcesBranch forceType;
	private ForcesBranchStats.ForcesBranchEffect ForcesBranchEffect;
	/**
	 * ForceTrainRes is the cost of one soldier; totalConsumeRes is rebuilt by
	 * ComputeTotalConsumeRes for the current `trainer`.
	 */
	private ConsumeRes ForceTrainRes, totalConsumeRes;
 	
	/**
	 * Per-soldier cost multiplied by the seek bar progress, filled only by the scaled branch of
	 * freshShowResource.
	 */
	private float Woodneed, Grainneed, Ironneed, Stoneneed, Coppercashneed,
			Personneed, traintime;
	/**
	 * Id of the barracks building, used to look up its level for the training time reduction.
	 */
	private long mainBuildingID;

	private TextView resWoodneed, resGrainneed, resIronneed, resStoneneed,
			resCoppercashneed, resPersonneed, TimerHourneed, TimerMinneed,
			TimerSecneed;

	EditText soldierCount;
	SeekBar soldierSeekBar;

	/**
	 * Kept equal to the chosen count by both input listeners; it sets the total cost and the
	 * soldier number recorded on success.
	 */
	private int trainer = 0; // 训练的数目

	/**
	 * Passed unchanged to the guide dialog when message 100 is handled.
	 */
	private GuiderParameters.StartGuideParam mGuideParam = null;
	
	/**
	 * Set in initViewContent; DlgThread polls its screen position and getGuideIconInfo reports its
	 * bounds for icon 20.
	 */
	private Button mTrainBtn= null;
	
	private MsgHandle mMsgHandle = new MsgHandle();
	
	private DlgThread mDlgThread = null;
	
    public static TrainCorpsGuider instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		mGuideParam = (GuiderParameters.StartGuideParam)intent.getSerializableExtra("StartGuideParam");
		mainBuildingID = intent.getLongExtra("buildingID", 0);
		forceTypeIndex = intent.getIntExtra("forceType", 0);

		setContentView(R.layout.layout_barrackstrain);
		instance = this;
		initViewContent();

		NetBusiness.PutSokcetListener(this);
		
		mDlgThread = new DlgThread();
		mDlgThread.start();

	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	/**
	 * Pads single digits for the clock fields, so 7 gives "07" and 12 gives "12".
	 */
	public String int2Time(int intValue) {
		if (intValue < 10)
			return "0" + Integer.toString(intValue);
		else
			return Integer.toString(intValue);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for text that is not a whole number.
	 */
	public int String2int(String intString) {
		return Integer.parseInt(intString);
	}

	/** 训练部队的时间结构。 */
	private class time {
		int Hour;
		int Minute;
		int Second;

		public time() {

		}

		/**
		 * Splits a second count, e.g. 3725 gives 1 hour, remainder 125, so 2 minutes and 5
		 * seconds.
		 */
		public time(int Sec) {
			Hour = Sec / 3600;
			int totalSec = Sec % 3600;
			Minute = totalSec / 60;
			Second = totalSec % 60;
		}

		public time(int hour, int min, int sec) {
			Hour = hour;
			Minute = min;
			Second = sec;
		}

		/** 取得当前时间的总秒数。 */
		public int getTimeSec() {
			return Hour * 3600 + Minute * 60 + Second;
		}

		/** 取得当前时间的总分钟数。 */
		public int getTimeMinute() {
			return Hour * 60 + Minute;
		}

		/** 设定新时间。 */
		public void setTime(int Sec) {
			Hour = Sec / 3600;
			int totalSec = Sec % 3600;
			Minute = totalSec / 60;
			Second = totalSec % 60;
		}
	}

	/**
	 * Reads the held resources from the "generateres" task and divides each of six held amounts by
	 * the per-soldier cost; gold is not among them. The smallest quotient limits the count, e.g.
	 * wood 1000/50 = 20 and grain 300/20 = 15 with larger others gives 15. The result is truncated
	 * to int.
	 */
	public int calculateSoldierCntbyRes() {
		GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		
		trainerMax = haveConsumeRes.mWood / ForceTrainRes.mWood;
		float TmpTrainMax = haveConsumeRes.mGrain / ForceTrainRes.mGrain;
		// Each step keeps the smaller of the running minimum and the new quotient, so trainerMax
		// ends as the minimum of all six.
		if (trainerMax < TmpTrainMax)
			TmpTrainMax = trainerMax;
		trainerMax = TmpTrainMax;
		TmpTrainMax = haveConsumeRes.mIron / ForceTrainRes.mIron;
		if (trainerMax < TmpTrainMax)
			TmpTrainMax = trainerMax;
		trainerMax = TmpTrainMax;
		TmpTrainMax = haveConsumeRes.mStone / ForceTrainRes.mStone;
		if (trainerMax < TmpTrainMax)
			TmpTrainMax = trainerMax;
		trainerMax = TmpTrainMax;
		TmpTrainMax = haveConsumeRes.mCopper / ForceTrainRes.mCopper;
		if (trainerMax < TmpTrainMax)
			TmpTrainMax = trainerMax;
		trainerMax = TmpTrainMax;
		TmpTrainMax = haveConsumeRes.mPopulation / ForceTrainRes.mPopulation;
		if (trainerMax < TmpTrainMax)
			TmpTrainMax = trainerMax;
		trainerMax = TmpTrainMax;

		return (int) trainerMax;
	}

	/** 显示当前训练需要的各种物资以及时间。 */
	public void freshShowResource(boolean isVolatile) {
		if (isVolatile) {
			Woodneed = ForceTrainRes.mWood * soldierSeekBar.getProgress();
			resWoodneed.setText(int2String((int) (Woodneed)));
			Grainneed = ForceTrainRes.mGrain * soldierSeekBar.getProgress();
			resGrainneed.setText(int2String((int) (Grainneed)));
			Ironneed = ForceTrainRes.mIron * soldierSeekBar.getProgress();
			resIronneed.setText(int2String((int) (Ironneed)));
			Stoneneed = ForceTrainRes.mStone * soldierSeekBar.getProgress();
			resStoneneed.setText(int2String((int) (Stoneneed)));
			Coppercashneed = ForceTrainRes.mCopper * soldierSeekBar.getProgress();
			resCoppercashneed.setText(int2String(((int) (Coppercashneed))));
			Personneed = ForceTrainRes.mPopulation * soldierSeekBar.getProgress();
			resPersonneed.setText(int2String((int) (Personneed)));
			traintime = ForceTrainRes.mTime * soldierSeekBar.getProgress();
			trainTime.setTime((int) traintime);
			TimerHourneed.setText(int2Time(trainTime.Hour));
			TimerMinneed.setText(int2Time(trainTime.Minute));
			TimerSecneed.setText(int2Time(trainTime.Second));
		} else {
			resWoodneed.setText(int2String((int) (ForceTrainRes.mWood)));
			resGrainneed.setText(int2String((int) (ForceTrainRes.mGrain)));
			resIronneed.setText(int2String((int) (ForceTrainRes.mIron)));
			resStoneneed.setText(int2String((int) (ForceTrainRes.mStone)));
			resCoppercashneed.setText(int2String(((int) (ForceTrainRes.mCopper))));
			resPersonneed.setText(int2String((int)(ForceTrainRes.mPopulation)));
			// Looks up the barracks by the id from the intent to read its current level.
			City.GmBuilding barracks = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);  
			int barrackslv = barracks.mLevel;
			BarracksLevel barracksLevelRes = gameConfigRes.getBarracksLevel(false);
			BarracksLevel.LevelEffect LevelEffect = barracksLevelRes.getLevelEffect(barrackslv);
			float timeSec = ForceTrainRes.mTime*(100-LevelEffect.mEscapeTime)/100.0F;
			time trainTime_new = new time((int)timeSec);
			TimerHourneed.setText(int2Time(trainTime_new.Hour));
			TimerMinneed.setText(int2Time(trainTime_new.Minute));
			TimerSecneed.setText(int2Time(trainTime_new.Second));
		}
	}

	/**
	 * Copies the progress into `trainer` and into the edit box, keeping both in step with the bar.
	 */
	public class seekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			trainer = soldierSeekBar.getProgress();
			soldierCount.setText(int2String(trainer));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}

	/**
	 * Empty text counts as 0; a count above the affordable number is replaced by trainerMax and
	 * written back, e.g. typing 40 when 15 are affordable shows 15. Setting the progress then
	 * moves the bar, whose own listener rewrites `trainer` and the text. Returning false leaves
	 * the editor action unconsumed.
	 */
	public class EditTextListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String parameter = v.getText().toString();
			if (parameter.equals("")) {
				parameter = "0";
			}
			int tmpTranier = String2int(parameter);
			int canTrainCnt = calculateSoldierCntbyRes();
			if (tmpTranier > canTrainCnt) {
				tmpTranier = (int) trainerMax;
				soldierCount.setText(Integer.toString(tmpTranier));
			}
			trainer = tmpTranier;
			soldierSeekBar.setProgress(tmpTranier);
			return false;
		}
	}

	public class forceTrain implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}

	}
	
	/**
	 * The branch switch must run before the stats lookups that use the same index; an index
	 * outside 0 to 3 leaves forceType unset and the default images in place.
	 */
	public void initViewContent() {
		TextView barracksSubtitle = (TextView) findViewById(R.id.tv_title);
		ImageView soldierImgicon = (ImageView)findViewById(R.id.soldierImg);
		TextView soldierKindname = (TextView)findViewById(R.id.soldierKindname);
		switch (forceTypeIndex) {
		case 0:
			forceType = ProtoBasis.eForcesBranch.FOOTMAN;
			soldierImgicon.setImageResource(R.drawable.soldier_infantry);
			soldierKindname.setText(R.string.infantry);
			barracksSubtitle.setText(R.string.infantryTitle);
			break;
		case 1:
			forceType = ProtoBasis.eForcesBranch.CAVALRY;
			soldierImgicon.setImageResource(R.drawable.soldier_cavalry);
			soldierKindname.setText(R.string.cavalry);
			barracksSubtitle.setText(R.string.cavalryTitle);
			break;
		case 2:
			forceType = ProtoBasis.eForcesBranch.ARCHER;
			soldierImgicon.setImageResource(R.drawable.soldier_bower);
			soldierKindname.setText(R.string.bower);
			barracksSubtitle.setText(R.string.bowerTitle);
			break;
		case 3:
			forceType = ProtoBasis.eForcesBranch.TANK;
			soldierImgicon.setImageResource(R.drawable.soldier_chariot);
			soldierKindname.setText(R.string.chariot);
			barracksSubtitle.setText(R.string.chariotTitle);
			break;
		}
		// 获取配置资源数据
		ForcesBranchStats ForcestBranchStats = gameConfigRes
				.getForcesBranchStats(false);
		ForcesBranchEffect = ForcestBranchStats.getEffect(forceTypeIndex);
		ForceTrainRes = gameConfigRes
				.getForceTrainingRequried(false).getConsumeRes(forceTypeIndex);
		TextView lifeValue = (TextView) findViewById(R.id.lifeValue);
		lifeValue.setText(int2String(ForcesBranchEffect.mLife));
		TextView attackValue = (TextView) findViewById(R.id.attackValue);
		attackValue.setText(int2String(ForcesBranchEffect.mAttack));
		TextView defenseValue = (TextView) findViewById(R.id.defenseValue);
		defenseValue.setText(int2String(ForcesBranchEffect.mDefense));
		TextView scopeValue = (TextView) findViewById(R.id.scopeValue);
		scopeValue.setText(int2String(ForcesBranchEffect.mAttackDistance));
		TextView speedValue = (TextView) findViewById(R.id.speedValue);
		speedValue.setText(int2String(ForcesBranchEffect.mSpeed));
		TextView loadValue = (TextView) findViewById(R.id.loadValue);
		loadValue.setText(int2String(ForcesBranchEffect.mCarry));
		TextView FoodConsumeValue = (TextView) findViewById(R.id.FoodConsumeValue);
		FoodConsumeValue.setText(int2String(ForcesBranchEffect.mConsumeGrain));
		resWoodneed = (TextView) findViewById(R.id.resWoodneed);
		resGrainneed = (TextView) findViewById(R.id.resGrainneed);
		resIronneed = (TextView) findViewById(R.id.resIronneed);
		resStoneneed = (TextView) findViewById(R.id.resStoneneed);
		resCoppercashneed = (TextView) findViewById(R.id.resCoppercashneed);
		resPersonneed = (TextView) findViewById(R.id.resPersonneed);
		TimerHourneed = (TextView) findViewById(R.id.TimerHourneed);
		TimerMinneed = (TextView) findViewById(R.id.TimerMinneed);
		TimerSecneed = (TextView) findViewById(R.id.TimerSecneed);
		soldierCount = (EditText) findViewById(R.id.soldierCount);
		soldierSeekBar = (SeekBar) findViewById(R.id.soldierSeekBar);
		seekBarListener soldierSeekBarListener = new seekBarListener();
		soldierSeekBar.setOnSeekBarChangeListener(soldierSeekBarListener);
		// The listener is already attached, so this sets `trainer` to 5 and fills the edit box.
		// setMax runs afterwards, and a SeekBar pulls its progress down to any lower max, so fewer
		// than 5 affordable soldiers lowers the starting count.
		soldierSeekBar.setProgress(5);
		// This call also computes trainerMax, which the maximum label below displays.
		soldierSeekBar.setMax(calculateSoldierCntbyRes());

		EditTextListener soldierCountListener = new EditTextListener();
		soldierCount.setOnEditorActionListener(soldierCountListener);
		soldierCount.setText(int2String(soldierSeekBar.getProgress()));
		Button trainConfirm = (Button) findViewById(R.id.trainConfirm);
		forceTrain trainListener = new forceTrain();
		trainConfirm.setOnClickListener(trainListener);
		mTrainBtn = trainConfirm;

		// Shows per-soldier cost and the level-reduced time; it needs mainBuildingID to match a
		// building in the city info.
		freshShowResource(false);
		TextView MaxTrainCount = (TextView) findViewById(R.id.MaxTrainCount);
		MaxTrainCount.setText(int2String((int) trainerMax));
	}


	/**
	 * Re-inflates the layout, wires the close button to unregister from the socket and cancel,
	 * then rebuilds all view references because the old views are gone.
	 */
	public void freshScreen(){
		setContentView(R.layout.layout_barrackstrain);
		Button btnClose = (Button) this.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetBusiness.RemoveSocketListener(TrainCorpsGuider.this);
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		initViewContent();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters the listener, closes the guide dialog and clears the static instance
		// before finishing; the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			NetBusiness.RemoveSocketListener(this);
			GuiderDialogManager.instance().closeGuiderDialog("TrainCorpsGuider");
			instance = null;
			setResult(RESULT_CANCELED, null);
			finish();
        }
        return super.onKeyDown(keyCode, event);
	}
	/**
	 * Multiplies every per-soldier field, including gold and time, by `trainer`, e.g. wood 50 × 15
	 * soldiers = 750.
	 */
	public ConsumeRes ComputeTotalConsumeRes() {
		totalConsumeRes = new ConsumeRes();
		totalConsumeRes.mCopper = ForceTrainRes.mCopper * trainer;
		totalConsumeRes.mGold = ForceTrainRes.mGold * trainer;
		totalConsumeRes.mGrain = ForceTrainRes.mGrain * trainer;
		totalConsumeRes.mIron = ForceTrainRes.mIron * trainer;
		totalConsumeRes.mPopulation = ForceTrainRes.mPopulation * trainer;
		totalConsumeRes.mStone = ForceTrainRes.mStone * trainer;
		totalConsumeRes.mTime = ForceTrainRes.mTime * trainer;
		totalConsumeRes.mWood = ForceTrainRes.mWood * trainer;
		return totalConsumeRes;
	}
	/**
	 * 募兵消耗到资源的处理
	 */
	public void freshCityInfo() {		
		// Deducts the full order cost from the locally tracked resources held by the "generateres"
		// task.
		GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes consumeRes=ComputeTotalConsumeRes();
		generateRes.reduceGeneratedRes(consumeRes);
	}

	/**
	 * 响应募兵消息
	 * 
	 * @param answer
	 * @return
	 */
	public boolean trainCorpsRespHandle(ProtoPlayer.DelayTask answer) {
		// The waiting dialog is dismissed first, for any reply; a null answer then does nothing
		// more, yet the method still reports it as handled.
		GuiderDialog dialog = GuiderDialogManager.instance().getGuiderDialog("TrainCorpsGuider");
		dialog.cancelNetDialog();
		if (null != answer) {
			if (ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
				// Unregisters before the local updates so no further socket messages reach this
				// screen while it closes.
				NetBusiness.RemoveSocketListener(this);
				freshCityInfo();
				City.GmTimerSoldier soldier = new City.GmTimerSoldier();
				// Start time in milliseconds from the monotonic nanoTime clock; the duration comes
				// from the server's remaining time.
				soldier.mStartTimes = System.nanoTime() / 1000000L;
				soldier.mDuration = answer.getRemainTime();
				soldier.mEventStatus = 163;
				soldier.mSoldier.mId = answer.getTaskId();
				soldier.mSoldier.mType = forceTypeIndex;
				soldier.mSoldier.mNumber = trainer;
				gmCenter.getGmTimerQueue().addTrainedCorps(
						gmCenter.getGmCityInfo().mCityId, soldier);
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				if ( mainActivity != null ){
					mainActivity.postMessage(8, 170, 0, null, null);
				}

				BarracksGuider.instance.postMessage(104, 0, 0, null);
				// The dialog reference was fetched before closing, so the guide can still advance
				// to the next dialog number after the window is shut.
				shutTrainCorpsGuiderWindow();
				
				int nxtguide = dialog.getCurGuideDialogNo();
				dialog.mainCmdParseResponse(nxtguide+1);
			}else{
				// On a server error only the numeric error code is shown, and nothing is deducted
				// or queued.
				dialog.showNetErrorDialog(answer.getErrCode().getNumber());
			}
		}

		return true;
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// Returns true only for messages this screen consumed: the training reply or the timeout,
		// whose result comes from netTimeout.
		boolean succMsg = false;

		switch (msg.what) {
		case 61442:
			// Message 61442 carries several replies; only arg1 46 is the training answer with a
			// DelayTask payload.
			if (46 == msg.arg1) {
				trainCorpsRespHandle((ProtoPlayer.DelayTask) msg.obj);
				succMsg = true;
			}

			break;

		case 61446:
			succMsg = netTimeout();
			break;

		default:
			break;
		}

		return succMsg;
	}


	/**
	 * Finishes through the static instance and then clears it, so it relies on instance still
	 * being set.
	 */
	public void shutTrainCorpsGuiderWindow(){
		NetBusiness.RemoveSocketListener(this);
		GuiderDialogManager.instance().closeGuiderDialog("TrainCorpsGuider");
		instance.finish();
		instance = null;
	}
	
	/**
	 * Only icon 20, the train button, is known; it returns its size and on-screen position, and
	 * any other number gives null.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo){
		gameGuider.guideIconInfo mGuideIcon = null;
		int tmpIconPosLoc[] = new int[2];
		switch( gIconNo ){
		case 20:
			mGuideIcon = new gameGuider.guideIconInfo();
			
			mTrainBtn.getLocationOnScreen(tmpIconPosLoc);
			mGuideIcon.mIconWidth = mTrainBtn.getWidth();
			mGuideIcon.mIconHeight = mTrainBtn.getHeight();
			mGuideIcon.mIconX = tmpIconPosLoc[0];
			mGuideIcon.mIconY = tmpIconPosLoc[1];
			break;			
		default:
            break;
		}
		
		return mGuideIcon;

	}
	
	/**
	 * Routes the message through MsgHandle, which is created with the activity and so handles it
	 * on that thread's looper.
	 */
	public void postMessage(int msgId, int arg1, int arg2, Object obj){
		
		Message mMessage = mMsgHandle.obtainMessage();
		
		mMessage.what = msgId;
		mMessage.arg1 = arg1;
		mMessage.arg2 = arg2;
		mMessage.obj = obj;
		mMsgHandle.sendMessage(mMessage);
	}
	
	private class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Message 100 comes from DlgThread once the train button has a position on screen.
			switch( msg.what ){
			case 100:
				//启动引导界面
				GuiderDialogManager.instance().createGuiderDialog(TrainCorpsGuider.this, 
						mGuideParam, "TrainCorpsGuider");
				break;
			default:
				break;
			}
		}
	}
	
	/** 等待训练按钮显示在屏幕上后启动引导对话框。 */
	private class DlgThread extends Thread {
		private boolean flag = true;
		
		@Override
		public void run() {
			// Polls every 100 ms, reading mTrainBtn's position from this background thread, and
			// stops after the first post.
			while( flag == true ){
				int[] tmpPos = new int[2];			
				mTrainBtn.getLocationOnScreen(tmpPos);
				int x = tmpPos[0];
				int y = tmpPos[1];
				// Both coordinates must be positive, so a button placed at x or y equal to 0 never
				// starts the dialog.
				if( x > 0 && y > 0 ){
					//启动对话框
					postMessage(100, 0, 0, null);
					flag = false;
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop keeps polling until the button has a
					// position.
					e.printStackTrace();
				}
			}
		}
		
	
	}
}
