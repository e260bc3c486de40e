/*
 * An Android screen in a guided tutorial that shows one technology's current and next level, its
 * copper cost and its research time cut by the college's speedup rate, and offers a button to
 * start the upgrade. onCreate reads the guide parameter and tech id from the intent, builds the
 * view, registers for socket messages and schedules a timer task. A background thread waits until
 * the confirm button is laid out, then has the handler create the guide dialog. A successful
 * upgrade answer from the server queues a timed upgrade event, notifies the main activity and the
 * college guide, closes this screen and moves the guide dialog to its next step.
 */
package com.evnomex.gameguider;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.CollegeLevel;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class TechUpGuider extends CommonActivity implements ICommonTimerCall,
                            SocketMsgListener{

	private ConfigRes gameConfigRes = ConfigRes.instance();
	/**
	 * Set in onCreate and cleared in shutTechUpGuiderWindow, which finishes the activity through
	 * it, so it must still point at this screen when that method runs.
	 */
	public static TechUpGuider instance;
	/**
	 * Starts true; initViewContent can only turn it false, while checkConsumeResIsEnough resets
	 * and recomputes it.
	 */
	private boolean isEnoughres = true;
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Cost and time for reaching nextLevel of the selected tech, chosen by the switch in
	 * initViewContent and read again by freshCityInfo and checkConsumeResIsEnough.
	 */
	private TechUpgradeRes.LevelUpgrade upgradeRes;
	private Player.GmTechsInfo TechsInfo;
	private Player.GmTechs gmTech = null;

	private int curLevel;
	private int nextLevel;

	private String speedupIDKey="speedupID";
	/**
	 * Tech id read from the intent under speedupIDKey, defaulting to 0; the switch in
	 * initViewContent knows ids 0 to 9.
	 */
	private int speedupID=0;

	/**
	 * Copy of the tech id that upgradeRespHandle writes into the queued event as its specific
	 * type.
	 */
	private int upgradeTechtype;

	private TaskManager task = GmCenter.instance().getTaskManager();
	
    private GuiderParameters.StartGuideParam mGuideParam = null;
    
    /**
     * Kept so the guide can point at the confirm button and DlgThread can poll its position.
     */
    private Button mUpOKButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    mGuideParam = (GuiderParameters.StartGuideParam)getIntent().getSerializableExtra("StartGuideParam");
	    
		// The id must be read before initViewContent runs, because the whole view depends on it.
		this.speedupID = getIntent().getIntExtra(speedupIDKey, 0);

		this.setContentView(R.layout.layout_academytech);

		instance = this;
		TechsInfo = gmCenter.getGmTechsInfo();

		initViewContent();
		NetBusiness.PutSokcetListener(this);

		CommonTimerTask timerTask = new CommonTimerTask(this);

		// Registered as "techupgrade" with both timing arguments 1000; every exit path in this
		// class cancels it by that same name.
		task.addTask("techupgrade", timerTask, 1000, 1000);
		
        // Started only after initViewContent has set mUpOKButton, since the thread reads the
        // button straight away.
        mDlgThread = new DlgThread();
        mDlgThread.start();
	}
	
    //-----------------------------------------------------------------------
    // function:int2String
    // describe:将整形转化为字符串
    //-----------------------------------------------------------------------
	public String int2String(int intValue)
	{
		return Integer.toString(intValue);
	}
	//-----------------------------------------------------------------------
    // function:int2Time
    // describe:将整形转化为字符串，两位的
    //小于十的前加‘0’  2-->02
    //-----------------------------------------------------------------------
	public String int2Time(int intValue)
	{
		// Pads single digits to two characters, so 5 gives "05" and 12 gives "12".
		if(intValue<10)
			return "0"+Integer.toString(intValue);
		else
			return Integer.toString(intValue);
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds; hours are not capped at 24.
	 */
	private class time
	{
		int Hour;
		int Minute;
		int Second;

		public time(int Sec)
		{
			// Example: 3725 seconds gives Hour 1, a remainder of 125, then Minute 2 and Second 5.
			Hour = Sec / 3600;
			int remainSec = Sec % 3600;
			Minute = remainSec / 60;
			Second = remainSec % 60;
		}

		public time(int hour, int min, int sec)
		{
			Hour = hour;
			Minute = min;
			Second = sec;
		}

		public int getTimeSec()
		{
			return Hour * 3600 + Minute * 60 + Second;
		}

		public int getTimeMinute()
		{
			// Drops the seconds, so 1 h 2 min 5 s gives 62.
			return Hour * 60 + Minute;
		}
	}

	//-----------------------------------------------------------------------
    // function:initViewContent
    // describe:初始化TechUpGuider的界面内容
    //-----------------------------------------------------------------------
	public void initViewContent()
	{
		TextView kindName = (TextView) this.findViewById(R.id.tv_title);
		kindName.setText(R.string.techKindname);

		ImageView techImg = (ImageView) this.findViewById(R.id.techImg);
		TextView techName = (TextView) this.findViewById(R.id.techName);
		TextView techcurLevel = (TextView) this.findViewById(R.id.techcurLevel);
		TextView technextLevel = (TextView) this
		        .findViewById(R.id.technextLevel);
		TextView techDescription = (TextView) this
		        .findViewById(R.id.techDescription);

		int techType = this.speedupID;
		SkillTechDesc.descInfos techInfos = ConfigRes.instance()
		        .getSkillTechDesc(false).getTechDescInfos(techType);

		techDescription.setText(techInfos.mDesc);

		// A tech missing from TechsInfo counts as level 0, so the next level is 1 and the button
		// reads "learn" rather than "upgrade".
		gmTech = TechsInfo.get(speedupID);
		if (gmTech != null)
		{
			curLevel = gmTech.mLevel;
		}else
		{
			curLevel = 0;
		}

		nextLevel = curLevel + 1;

		upgradeTechtype = this.speedupID;
		// Each id from 0 to 9 picks an icon, a name and the upgrade table for nextLevel; any other
		// id leaves upgradeRes as it was.
		switch (speedupID)
		{
		case 0:
			techImg.setImageResource(R.drawable.tech_lumber);
			techName.setText(R.string.techlumber);
			upgradeRes = gameConfigRes.getTechLumberUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		case 1:
			techImg.setImageResource(R.drawable.tech_smelt);
			techName.setText(R.string.techsmelt);
			upgradeRes = gameConfigRes.getTechMetallurgyUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		case 2:
			techImg.setImageResource(R.drawable.tech_dig);
			techName.setText(R.string.techdig);
			upgradeRes = gameConfigRes.getTechExcavationUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		case 3:
			techImg.setImageResource(R.drawable.tech_plant);
			techName.setText(R.string.techplant);
			upgradeRes = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(
			        nextLevel);
			break;
		case 4:
			techImg.setImageResource(R.drawable.tech_detect);
			techName.setText(R.string.techdetect);
			upgradeRes = gameConfigRes.getTechDetectUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		case 5:
			techImg.setImageResource(R.drawable.tech_march);
			techName.setText(R.string.techmarch);
			upgradeRes = gameConfigRes.getTechMarchingUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		case 6:
			techImg.setImageResource(R.drawable.tech_attack);
			techName.setText(R.string.techattack);
			upgradeRes = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(
			        nextLevel);
			break;
		case 7:
			techImg.setImageResource(R.drawable.tech_guard);
			techName.setText(R.string.techguard);
			upgradeRes = gameConfigRes.getTechGuardUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		case 8:
			techImg.setImageResource(R.drawable.tech_defence);
			techName.setText(R.string.techdefence);
			upgradeRes = gameConfigRes.getTechDefenceUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		case 9:
			techImg.setImageResource(R.drawable.tech_mintage);
			techName.setText(R.string.techmintage);
			upgradeRes = gameConfigRes.getTechCoinageUpgrade(false)
			        .getLevelEffect(nextLevel);
			break;
		default:
			break;
		}

		techcurLevel.setText(int2String(curLevel));
		technextLevel.setText(int2String(nextLevel));

		TaskManager taskManager = GmCenter.instance().getTaskManager();
		GenerateRes generateRes = (GenerateRes) taskManager
		        .getTask("generateres");

		// Current copper is taken from the "generateres" task's running totals at the moment the
		// view is built.
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);

		TextView resCoppercashneed = (TextView) findViewById(R.id.resCoppercashneed);

		float haveCopper = haveConsumeRes.mCopper;

		// Only copper is compared with the cost; no other field of mConsumeRes is checked here.
		if(haveCopper < upgradeRes.mConsumeRes.mCopper)
		{
			isEnoughres = false;
			resCoppercashneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}
			// The cost is shown either way; only its colour changes when copper is short.
			resCoppercashneed.setText(int2String((int) (upgradeRes.mConsumeRes.mCopper)));

		int academyLevel = gmCenter.getGmCityInfo().findBuildingById(
		        GMID.BUILDINGID.ID_COLLEGE).mLevel;

		CollegeLevel.LevelEffect levelEffect = gameConfigRes
		        .getCollegeLevel(false).getLevelEffect(academyLevel);

		// Example: an mTime of 3600 with a college mRateSpeedup of 25 gives 3600 * 75 / 100 = 2700
		// seconds, shown as 00:45:00; the int cast below drops any fraction.
		float timeSec = upgradeRes.mConsumeRes.mTime
		        * (100 - levelEffect.mRateSpeedup) / 100.0f;

		time timer = new time((int) (timeSec));

		TextView TimerHourneed = (TextView) this
		        .findViewById(R.id.TimerHourneed);
		TimerHourneed.setText(int2Time(timer.Hour));

		TextView TimerMinneed = (TextView) this.findViewById(R.id.TimerMinneed);
		TimerMinneed.setText(int2Time(timer.Minute));

		TextView TimerSecneed = (TextView) this.findViewById(R.id.TimerSecneed);
		TimerSecneed.setText(int2Time(timer.Second));

		TextView resourceLackTip = (TextView) this
		        .findViewById(R.id.resourceLackTip);

		Button learnConfirm = (Button) this.findViewById(R.id.btn_techLearn);

		// When copper is short the confirm button is hidden and the lack tip stays visible in the
		// warning colour; otherwise the tip is removed and the button label depends on curLevel.
		if (isEnoughres)
		{
			resourceLackTip.setVisibility(View.GONE);
			if (curLevel > 0)
			{
				learnConfirm.setText(R.string.upgrade);
			}else
			{
				learnConfirm.setText(R.string.learn);
			}
			learnConfirm.setOnClickListener(new learnClick());
		} else
		{
			resourceLackTip.setTextColor(this.getResources().getColor(
			        R.color.ColorLack));
			learnConfirm.setVisibility(View.GONE);
		}
		
		// Stored even when hidden, so DlgThread sees a non-visible button and stops polling.
		this.mUpOKButton = learnConfirm;
	}

	public class learnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

	/**
	 * Reinflates the layout, wires the close button with the same teardown as the back key,
	 * reloads the techs info and rebuilds the content, which also replaces mUpOKButton.
	 */
	public void freshScreen()
	{
		setContentView(R.layout.layout_academytech);

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	NetBusiness.RemoveSocketListener(TechUpGuider.this);
    			task.cancelTask("techupgrade");
    			setResult(Activity.RESULT_CANCELED, null);
    			finish();
            }
        });

		this.TechsInfo = this.gmCenter.getGmTechsInfo();

		this.initViewContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The socket listener and timer are removed before finishing, and the key is still
			// passed to the superclass.
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("techupgrade");

			setResult(Activity.RESULT_CANCELED, null);
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deducts the selected upgrade's cost from the generated resources; upgradeRes must already be
	 * set by initViewContent.
	 */
	public void freshCityInfo()
	{
		GenerateRes generateRes = (GenerateRes) GmCenter.instance()
		        .getTaskManager().getTask("generateres");
		ConsumeRes UpgradeConsumeRes = upgradeRes.mConsumeRes;

		generateRes.reduceGeneratedRes(UpgradeConsumeRes);

	}

	public boolean upgradeRespHandle(ProtoPlayer.UpgradeAnswer answer)
	{
		GuiderDialog dialog = GuiderDialogManager.instance().getGuiderDialog("techUpGuider");
		// The network wait dialog is dismissed first, so a null answer and an error answer clear
		// it too.
		dialog.cancelNetDialog();
		
		if (answer == null)
		{
			return true;
		}

		// On an error the code number is shown and the screen stays open, still listening, so a
		// later answer can arrive.
		if (ProtoBasis.eErrorCode.OK != answer.getErrCode())
		{
			dialog.showNetErrorDialog(answer.getErrCode().getNumber());
			return true;
		}

		NetBusiness.RemoveSocketListener(this);
		task.cancelTask("techupgrade");

		GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();

		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();

		mUpgradedTime.mId = answer.getTaskId();
		mUpgradedTime.mFromCityId = cityInfo.mCityId;
		mUpgradedTime.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_TECH;
		mUpgradedTime.mSpecificType = upgradeTechtype;
		mUpgradedTime.mCurLevel = curLevel;
		// Start time in milliseconds from System.nanoTime, a monotonic clock rather than wall
		// time; the duration is the server's remaining time.
		mUpgradedTime.mStartTime = System.nanoTime() / 1000000;
		mUpgradedTime.mDuration = answer.getRemainTime();
		mUpgradedTime.mEventStatus = 161;
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		queue.addUpgradeTime(mUpgradedTime);

		// Skipped when the app reference is null; otherwise the main activity is told through
		// message 8 with 168.
		MainActivity mainActivity = (MainActivity) GmEnter.app;
		if (null != mainActivity)
		{
			mainActivity.postMessage(8, 168, 0, null, null);
		}
		
		//发送消息给军校指南
		CollegeGuider.instance.postMessage(102,0,0,null);
		
		// The dialog object was fetched before this call closes it in the manager, so it can still
		// be advanced to the next dialog number.
		shutTechUpGuiderWindow();
		
        int curDlgNo = dialog.getCurGuideDialogNo();
        dialog.mainCmdParseResponse(curDlgNo + 1);

		return true;
	}

	@Override
	public void timerCall()
	{
	}

	public boolean socketHandleMsg(Message msg)
	{
		// Code 61442 carries an upgrade answer only when arg1 is 8; code 61446 is handed to
		// netTimeout; anything else returns false as unhandled.
		switch (msg.what)
		{
		case 61442:
			if (8 == msg.arg1)
			{
				return upgradeRespHandle((ProtoPlayer.UpgradeAnswer) msg.obj);
			}
			break;
		case 61446:
		{
			return netTimeout();
		}
		}

		return false;
	}

	/**
	 * Repeats the copper-only check from initViewContent without touching any view, and resets the
	 * flag first so an earlier shortfall does not stick.
	 */
	public boolean checkConsumeResIsEnough()
	{
		isEnoughres = true;
		GenerateRes generateRes = (GenerateRes) GmCenter.instance()
		        .getTaskManager().getTask("generateres");

		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);

		float haveCopper = haveConsumeRes.mCopper;
		if(haveCopper < upgradeRes.mConsumeRes.mCopper)
		{
			isEnoughres = false;
		}
	
		return isEnoughres;
	}
	
	/**
	 * Cancels the timer and socket listener, closes the guide dialog, then finishes through the
	 * static instance and clears it.
	 */
	public void shutTechUpGuiderWindow()
	{
		GmCenter.instance().getTaskManager().cancelTask("techupgrade");
		NetBusiness.RemoveSocketListener(this);
		
        GuiderDialogManager.instance().closeGuiderDialog("techUpGuider");
	    instance.finish();
        instance = null;
	}
	
	/**
	 * Only icon number 17, the confirm button, is known; any other number returns null. The
	 * coordinates are the button's on-screen position, so it must be laid out first.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo)
    {
        gameGuider.guideIconInfo iconInfo = null;
        int screenPos[] = new int[2];

        switch (gIconNo)
        {
            case 17:
                iconInfo = new gameGuider.guideIconInfo();

                mUpOKButton.getLocationOnScreen(screenPos);
                
                iconInfo.mIconWidth = mUpOKButton.getWidth();  // 获取图标宽度
                iconInfo.mIconHeight = mUpOKButton.getHeight();  // 获取图标高度
                iconInfo.mIconX = screenPos[0];
                iconInfo.mIconY = screenPos[1];
                break;
        }
        
        return iconInfo;
    }
	
	/**
	 * Created by a field initializer while the activity is constructed, so it runs messages on
	 * that thread's looper, where creating the guide dialog is allowed.
	 */
	private class MsgHandle extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            switch (msg.what)
            {
                case 100:
                    GuiderDialogManager.instance().createGuiderDialog(TechUpGuider.this, 
                                                                      mGuideParam, "techUpGuider");
                    break;
            }
        }
        
    }
	
	/**
	 * Polls in a tight loop with no sleep until the button is hidden or has positive screen
	 * coordinates, then posts message 100 once and stops.
	 */
	private class DlgThread extends Thread
    {
        private boolean flag = true;
        
        @Override
        public void run()
        {
            while (flag)
            {
                int screenPos[] = new int[2];
                mUpOKButton.getLocationOnScreen(screenPos);
                if (mUpOKButton.getVisibility() != View.VISIBLE
                        || (screenPos[0] > 0  && screenPos[1] > 0))
                {
                    // The dialog is created through the handler rather than on this worker thread.
                    postMessage(100, 0, 0, null);
                    flag = false;
                }
            }
        }
    }
	
	private MsgHandle mMsgHandle = new MsgHandle();
    
    /**
     * Fills a message from the handler's pool with the given id, arguments and object, and queues
     * it for MsgHandle.
     */
    private void postMessage(int msgID, int arg1, int arg2, Object obj)
    {
        Message msg = mMsgHandle.obtainMessage();
        msg.what = msgID;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mMsgHandle.sendMessage(msg);
    }
    
    private DlgThread mDlgThread = null;

}
