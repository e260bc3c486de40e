/*
 * Runs the screen for enlarging a depot (building type 6) or cellar (type 7). It shows the current
 * and next level's capacity, the cost of the next level and, while an upgrade is queued, a
 * per-second countdown. onCreate reads the building id and guide parameters from the Intent,
 * builds the view with initData, registers for socket messages and starts a thread that opens the
 * guide dialog once the upgrade button is laid out. Server answers and timer ticks are funnelled
 * through MsgHandle or socketHandleMsg. Both update the shared mUpgradedTime record and the timer
 * task registered as "containupgrade".
 */
package com.evnomex.gameguider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BuildingDesc;
import com.evnomex.gameres.resconfig.BuildingUpgradeRes;
import com.evnomex.gameres.resconfig.CellarLevel;
import com.evnomex.gameres.resconfig.DepotLevel;
import com.evnomex.gameres.resconfig.MansionLevel;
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
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.utils.GmTools;

//扩充仓库、地窖的界面
public class DepotUpGuider extends CommonActivity implements ICommonTimerCall, SocketMsgListener {
	/**
	 * Set in onCreate and cleared back to null by the back key and by shutDepotUpGuiderWindow, so
	 * it is non-null only while this screen is open.
	 */
	public static DepotUpGuider instance = null;
    private ConsumeRes mConsumeRes;
    private int mBuildingType = 0;
    private long mBuildingId = 0;
    private int mCurLevel = 0;
    private int buildingTopLevel = 0;
    private boolean mIsUpgrade = false;
    private boolean mIsResNotEnough = false;
    /**
     * Reused output buffer for GmTimerQueue.getUpgradedTime; updateTimerCount reads its start time
     * and duration for the countdown.
     */
    private GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
    /**
     * Created during field initialisation, so the no-argument Handler binds to the thread that
     * constructs the activity, and its messages are handled there.
     */
    private MsgHandle mMsgHandle = new MsgHandle();
    /*--引导相关参数--*/
    private GuiderParameters.StartGuideParam mGuideParam = null;
    /**
     * Filled in at the end of initData; DlgThread and getGuideIconInfo read it, so it must be set
     * before either runs.
     */
    private Button mUpgradeBtn = null;
    private Button mCloseBtn = null;
    private DlgThread mDlgThread = null;
    /*--end引导相关参数--*/    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /*--引导添加--开始--*/
        mGuideParam=(GuiderParameters.StartGuideParam)getIntent().getSerializableExtra("StartGuideParam");
        /*--引导添加--结束--*/
        
        mBuildingId = getIntent().getLongExtra("buildingid", 0);
        setContentView(R.layout.layout_containerupgrade);
        
        /*--引导添加--开始--*/
        instance = this;	
        // Kept only so getGuideIconInfo can report the close button's screen position for icon 15.
        mCloseBtn = (Button)findViewById(R.id.btn_close);
        /*--引导添加--结束--*/

        initData();  
        
        // From here socketHandleMsg receives server messages; the back key and
        // shutDepotUpGuiderWindow remove the listener again.
        NetBusiness.PutSokcetListener(this);//启动监听服务
        
        /*--引导添加--开始--*/
        mDlgThread = new DlgThread();
    	// The thread only posts message 100; the guide dialog itself is then created on
    	// MsgHandle's thread.
    	mDlgThread.start();
        /*--end引导添加--*/
    }
    
    //等待升级按钮布局完成后启动引导
    private class DlgThread extends Thread {
    	/**
    	 * volatile so that clearing it in onDestroy on another thread is seen by the polling loop.
    	 */
    	private volatile boolean flag = true;
		@Override
		public void run() {
			// Polls continuously until the button reports a positive screen position, meaning it
			// has been laid out and placed; before layout getLocationOnScreen yields (0, 0) and
			// the loop keeps going.
			while(flag) {
				int[] location = new int[2];
                mUpgradeBtn.getLocationOnScreen(location);//获取该view在屏幕上的绝对坐标
                int x = location[0];
                int y = location[1];
                // Both coordinates must be positive; a button at x = 0 would never pass, and the
                // loop would run until onDestroy clears the flag.
                if(x>0 && y>0) {
                	postMessage(100, 0, 0, null);
                	flag = false;
                }
			}
		}
		
    }
    
	/**
	 * Dispatches by message code: 5 from timerCall, 100 from DlgThread, and 101 posted through
	 * postMessage.
	 */
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
	        if (5 == msg.what) {
	            updateTimerCount();
			}
	        //触发启动引导
	        else if (100 == msg.what) {
	            // Registers the dialog under the key "DepotUpGuider"; the same key is used later
	            // to look it up and to close it.
	            GuiderDialogManager.instance().createGuiderDialog(DepotUpGuider.this, mGuideParam, "DepotUpGuider");
			}
	        //重新读取升级队列并进入下一步引导
	        else if (101 == msg.what) {
	        	GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
	    		// Cleared before each lookup, so that stale values from an earlier read cannot
	    		// pass the later mId > 0 and target-id checks unless this lookup writes them
	    		// again.
	    		mUpgradedTime.mId = 0;
	    		mUpgradedTime.mUpTargetId = 0;
	    		queue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
	    		//获取当前引导对话框编号
	        	GuiderDialog dialog = GuiderDialogManager.instance().getGuiderDialog("DepotUpGuider");
	        	int curDlgNo = dialog.getCurGuideDialogNo();
	        	//调用下个引导请求函数
	        	dialog.DialogCmdParseResponse(curDlgNo+1);
			}
		}
	}
    
	//判断是否可扩充
    protected boolean upIsCapcity() {
        // Two checks, each showing a long toast and returning false when it fails: the level cap
        // first, then the resource cost.
        BuildingDesc buildres = ConfigRes.instance().getBuildingDesc(false);
        BuildingDesc.BuildingEffect effect = buildres.getEffect(mBuildingType);
        // Example: mCurLevel 10 with mMaxLevel 10 gives 11 > 10, so the upgrade is refused before
        // any resources are read.
        if (mCurLevel + 1 > effect.mMaxLevel) {
        	Toast.makeText(this, getString(R.string.maxleveltips), Toast.LENGTH_LONG).show();
            return false;
        }
        //增加判断资源是否足够
        TaskManager taskManager = GmCenter.instance().getTaskManager();
        GenerateRes generateres = (GenerateRes) taskManager.getTask("generateres");
        ConsumeRes curres = new ConsumeRes();
        // Fills a fresh ConsumeRes with the player's current resources from the "generateres"
        // task.
        generateres.getGeneratedRes(curres);
        BuildingUpgradeRes depotUpgradeRes = null;
        
        //6为仓库，7为地窖
        if (6 == mBuildingType) {
        	depotUpgradeRes = ConfigRes.instance().getDepotUpgradeRes(false);
        } else if (7 == mBuildingType) {
        	depotUpgradeRes = ConfigRes.instance().getCellarUpgradeRes(false);
        }
        // Costs are keyed by the target level, so level 3 looks up entry 4.
        ConsumeRes nextlevelres = depotUpgradeRes.get(mCurLevel+1);
        boolean resEnough = curres.compare(nextlevelres);
        if (!resEnough) {
            //资源不足
        	Toast.makeText(this, getString(R.string.resourceLackTip), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }   
    
    /**
     * Rebuilds the whole view from shared state: the building from the city info, and the level,
     * capacity and cost tables from ConfigRes. It then decides the button mode from the timer
     * queue. It can run again later from sysUpdateData and varUpgradeResp when the upgrade state
     * changes.
     */
    protected void initData() {
        // 设置建筑快照
        ImageView imgview = (ImageView)findViewById(R.id.iv_buildingsnap);
        // 更新界面
        City.GmCityInfo cityinfo = GmCenter.instance().getGmCityInfo();
        City.GmBuilding building = cityinfo.findBuildingById(mBuildingId);
        // Only types 6 and 7 have branches below; for any other type mCurLevel, mConsumeRes and
        // buildingTopLevel keep their previous values.
        mBuildingType = building.mBuildingType;
        // 获取建筑效果
        BuildingDesc buildres = ConfigRes.instance().getBuildingDesc(false);
        BuildingDesc.BuildingEffect effect = buildres.getEffect(mBuildingType);
        
        // 更新标题 当前等级 当前等级容量 下级容量
        TextView tv = (TextView)findViewById(R.id.tv_title);
        int curEffectNum = 0;
        int levelNum = 0;

        // Depot capacity comes from mReserves and cellar capacity from mNumProtected. Each value
        // stays 0 when the level table has no entry for that level.
        if (6 == mBuildingType) {
        	DepotLevel dlevel = ConfigRes.instance().getDepotLevel(false);
        	DepotLevel.LevelEffect dlevelEffect = dlevel.getLevelEffect(building.mLevel);
        	DepotLevel.LevelEffect nextlevelEffect = dlevel.getLevelEffect(building.mLevel + 1);
        	this.mCurLevel = building.mLevel;
        	if (dlevelEffect != null) {
        		curEffectNum = dlevelEffect.mReserves;
        	}
        	if (nextlevelEffect != null) {
        		levelNum = nextlevelEffect.mReserves;
        	}

        	tv.setText(R.string.depotname);
        	imgview.setImageResource(R.drawable.s_storage);
        	BuildingUpgradeRes depotUpgradeRes = ConfigRes.instance().getDepotUpgradeRes(false);
        	// The cost shown is for the next level, the same entry upIsCapcity checks.
        	mConsumeRes = depotUpgradeRes.get(building.mLevel+1);
        	buildingTopLevel = ConfigRes.instance().getBuildingDesc(false).getEffect(6).mMaxLevel;
        } else if (7 == mBuildingType) {
        	CellarLevel clevel = ConfigRes.instance().getCellarLevel(false);
        	CellarLevel.LevelEffect clevelEffect = clevel.getLevelEffect(building.mLevel);
        	CellarLevel.LevelEffect nextclevelEffect = clevel.getLevelEffect(building.mLevel + 1);
        	this.mCurLevel = building.mLevel;
        	if (clevelEffect != null) {
        		curEffectNum = clevelEffect.mNumProtected;
        	}
        	if (nextclevelEffect != null) {
        		levelNum = nextclevelEffect.mNumProtected;
        	}
        	
        	BuildingUpgradeRes cellarUpgradeRes = ConfigRes.instance().getCellarUpgradeRes(false);
        	mConsumeRes = cellarUpgradeRes.get(building.mLevel+1);
        	imgview.setImageResource(R.drawable.s_cellarage);
        	tv.setText(R.string.cellarname);
        	buildingTopLevel = ConfigRes.instance().getBuildingDesc(false).getEffect(7).mMaxLevel;
        }
        
        tv = (TextView)findViewById(R.id.tv_curlevel);
        tv.setText(Integer.toString(building.mLevel));

        tv = (TextView)findViewById(R.id.tv_curleveleffect);
        tv.setText(Integer.toString(curEffectNum));

        TextView nextlevelcapDesc = (TextView)findViewById(R.id.nextlevelcapDesc);
        tv = (TextView)findViewById(R.id.tv_nextleveleffect);
        // At the top level the next-capacity value is hidden and its label is replaced by the
        // top-level tip.
        if(mCurLevel < buildingTopLevel) {
        	tv.setText(Integer.toString(levelNum));
        }else {
        	nextlevelcapDesc.setText(R.string.BuildingUptoTopTip);
        	nextlevelcapDesc.setTextColor(getResources().getColor(R.color.Orange));
        	tv.setVisibility(View.GONE);
        }

        TextView tv_leveldesc = (TextView)findViewById(R.id.tv_leveldesc);
        tv_leveldesc.setText(effect.mDesc);
        
        //更新项目
        LinearLayout ll_explore17 = (LinearLayout) findViewById(R.id.ll_explore17);
        if(mCurLevel < buildingTopLevel) {    	
        	// Each resource is displayed in the lack colour and sets mIsResNotEnough when the
        	// player has less than the cost. One shortfall is enough to disable the button below.
        	if (mConsumeRes != null) {
        		//更新资源显示             
        		TaskManager taskManager = GmCenter.instance().getTaskManager();
        		GenerateRes generateres = (GenerateRes) taskManager.getTask("generateres");
        			
        		ConsumeRes curres = new ConsumeRes();
        		generateres.getGeneratedRes(curres);
        			
        		tv = (TextView)findViewById(R.id.tv_reswood);
        		tv.setText(Integer.toString((int)mConsumeRes.mWood));
        		if (curres.mWood < mConsumeRes.mWood) {
        			tv.setTextColor(getResources().getColor(R.color.ColorLack));
        			mIsResNotEnough = true;
        		}

        		tv = (TextView)findViewById(R.id.tv_resstone);
        		tv.setText(Integer.toString((int)mConsumeRes.mStone));
        		if (curres.mStone < mConsumeRes.mStone) {
        			tv.setTextColor(getResources().getColor(R.color.ColorLack));
        			mIsResNotEnough = true;
        		}
        			
        		tv = (TextView)findViewById(R.id.tv_resiron);
        		tv.setText(Integer.toString((int)mConsumeRes.mIron));
        		if (curres.mIron < mConsumeRes.mIron) {
        			tv.setTextColor(getResources().getColor(R.color.ColorLack));
        			mIsResNotEnough = true;
        		}
        			
        		tv = (TextView)findViewById(R.id.tv_resgrain);
        		tv.setText(Integer.toString((int)mConsumeRes.mGrain));
        		if (curres.mGrain < mConsumeRes.mGrain) {
        			tv.setTextColor(getResources().getColor(R.color.ColorLack));
        			mIsResNotEnough = true;
        		}
        			
        		tv = (TextView)findViewById(R.id.tv_rescopper);
        		tv.setText(Integer.toString((int)mConsumeRes.mCopper));
        		if (curres.mCopper < mConsumeRes.mCopper) {
        			tv.setTextColor(getResources().getColor(R.color.ColorLack));
        			mIsResNotEnough = true;
        		}
        			
        		tv = (TextView)findViewById(R.id.tv_respopulation);
        		tv.setText(Integer.toString((int)mConsumeRes.mPopulation));
        		if (curres.mPopulation < mConsumeRes.mPopulation) {
        			tv.setTextColor(getResources().getColor(R.color.ColorLack));
        			mIsResNotEnough = true;
        		}
        			
        		tv = (TextView)findViewById(R.id.tv_restimer);
        		City.GmBuilding mansion = GmCenter.instance().getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_MANSION);
        		MansionLevel mansionconfig = ConfigRes.instance().getMansionLevel(false);
        		MansionLevel.LevelEffect mansionEffect = mansionconfig.getLevelEffect(mansion.mLevel);
        			
        		// The mansion's level gives mEscapeTime as a percentage cut of build time.
        		// Example: mTime 600 with mEscapeTime 20 gives 600*80/100 = 480 seconds.
        		float seconds = (mConsumeRes.mTime*(100-mansionEffect.mEscapeTime))/100.0F;
        		String str = GmTools.formatTime((long)seconds);
        		tv.setText(str);
        	}
        }else {
        	ll_explore17.setVisibility(View.GONE);
        }	
        //更新升级时间
        GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
        mUpgradedTime.mId = 0;
        mUpgradedTime.mUpTargetId = 0;
        // The building counts as upgrading only when the queue returns an entry whose target is
        // this building and whose id is positive.
        queue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
        if (mUpgradedTime.mUpTargetId == mBuildingId && mUpgradedTime.mId > 0) {
        	setUpgradeResult(true);
        } else {
        	setUpgradeResult(false);
        }
        //设置升级或加速按钮
        Button btn_ok = (Button)findViewById(R.id.btn_selectok);
        // At the top level the button is hidden entirely. Otherwise it is disabled only when
        // resources are short and no upgrade is running, so an upgrading building keeps its
        // speed-up button.
        if(mCurLevel < buildingTopLevel) {	        
        	if (mIsResNotEnough && !mIsUpgrade) {
        		btn_ok.setClickable(false);
        		btn_ok.setFocusable(false);
        		btn_ok.setBackgroundResource(R.drawable.btn_com_nf);
        		btn_ok.setTextColor(getResources().getColor(R.color.Gray));
        	} else {
        		btn_ok.setOnClickListener(new UpgrageOrSpeedUp());
        	}
        }else {
        	btn_ok.setVisibility(View.GONE);
        }
        
        /*--引导添加--开始--*/
	    mUpgradeBtn =btn_ok;		        
	    /*--end引导添加--*/        
    }
    
    /**
     * Switches the button between upgrade and speed-up. It also starts or stops the
     * once-per-second countdown task named "containupgrade"; every cancel elsewhere uses the same
     * name.
     */
    protected void setUpgradeResult(boolean isUpgrade) {
		Button btn_ok = (Button)findViewById(R.id.btn_selectok);
		TaskManager task = GmCenter.instance().getTaskManager();
		if (isUpgrade) {
			btn_ok.setText(getString(R.string.speedup));
			mIsUpgrade = true;
			findViewById(R.id.ll_remaintime).setVisibility(View.VISIBLE);
			CommonTimerTask timertask = new CommonTimerTask(this);
			// CommonTimerTask is given this activity as its ICommonTimerCall, so each firing
			// reaches timerCall.
			task.addTask("containupgrade", timertask, 1000, 1000);
		} else {
			btn_ok.setText(getString(R.string.upgrade));
			mIsUpgrade = false;
			findViewById(R.id.ll_remaintime).setVisibility(View.INVISIBLE);
			task.cancelTask("containupgrade");
		}
	}
    
    /**
     * Runs on MsgHandle's thread for each code-5 message and refreshes the remaining-time label
     * from mUpgradedTime.
     */
    protected void updateTimerCount() {
		// 更新升级时间
		long startTime = 0;
		long totalTime = 0;
		// With no matching upgrade, start and duration stay 0, the remaining time comes out
		// negative and the else branch below stops the timer.
		if (mUpgradedTime.mUpTargetId == mBuildingId && mUpgradedTime.mId > 0) {
			startTime = mUpgradedTime.mStartTime;
			totalTime = mUpgradedTime.mDuration;
		}
		// Millisecond clock from System.nanoTime, the same clock upgradeResp uses for mStartTime,
		// so the two can be subtracted.
		long currentTime = System.nanoTime()/1000000;
		long runTime = currentTime - startTime;
		
		// Treats mDuration as milliseconds. Example: a duration of 60000 that started 15000 ms ago
		// gives (60000-15000)/1000 = 45 seconds.
		long remainTime = (totalTime - runTime)/1000; //单位:秒
		TextView tvResTimer = (TextView)findViewById(R.id.tv_remaincount);
		if (remainTime > 0) {
			String strResTimer = GmTools.formatTime(remainTime);
			tvResTimer.setText(strResTimer);
		} else {
			// Once the time is up the label shows zero and the task cancels itself; the view is
			// rebuilt only when a server message arrives.
			tvResTimer.setText("00:00:00");
			GmCenter.instance().getTaskManager().cancelTask("containupgrade");
		}
	}
    
    //按钮监听器
    public class UpgrageOrSpeedUp implements View.OnClickListener{
        
		@Override
        public void onClick(View v) {

        }
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request code 2 re-reads the queue. The countdown then picks up the
		// new start and duration on its next tick.
		switch(resultCode) {
		case RESULT_OK:
			if (2 == requestCode) {
				// 此时升级队列已经变化,需重新读取队列更新剩余时间
				GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
				mUpgradedTime.mId = 0;
				mUpgradedTime.mUpTargetId = 0;
				queue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);	
			}
			break;
		default:
			break;
		}
	}
	

    @Override
    public void timerCall() {
        // Posts code 5 rather than updating views directly, so the label update runs on
        // MsgHandle's thread whatever thread the timer calls from.
        Message msg = mMsgHandle.obtainMessage();
        msg.what = 5;
        mMsgHandle.sendMessage(msg);
    }
	
	@Override
	protected void onDestroy() {
		// Ends DlgThread's loop if the button was never placed.
		mDlgThread.flag = false;
		super.onDestroy();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Same teardown as shutDepotUpGuiderWindow except finish, which the default back handling
		// in super.onKeyDown performs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			GmCenter.instance().getTaskManager().cancelTask("containupgrade");
			NetBusiness.RemoveSocketListener(this);		
			GuiderDialogManager.instance().closeGuiderDialog("DepotUpGuider");
			instance = null;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Code 8 carries change flags in arg1. Code 61442 is split by arg1 into an upgrade answer
		// (8) or a variable-data answer (72), with the error code in arg2 and the proto answer in
		// obj.
		if (8 == msg.what) {
			this.sysUpdateData(msg.arg1);
		} else if (61442 == msg.what) {
			if (8 == msg.arg1) {
				return upgradeResp((ProtoPlayer.UpgradeAnswer)msg.obj, msg.arg2);
			} else if (72 == msg.arg1) {
				return varUpgradeResp((ProtoPlayer.VarDatPackAnswer)msg.obj, msg.arg2);
			}
		} else if (61446 == msg.what) {
			return netTimeout();
		}
		// Reached for unknown codes, for 61442 with another arg1, and after the code-8 path, which
		// does not return its own value.
		return false;
	}
	/**
	 * Only flag 171 is handled. The queue is re-read, and when it no longer holds an upgrade for
	 * this building the timer stops and the view is rebuilt in upgrade mode.
	 */
	protected void sysUpdateData(int recvFlags) {
		// 通知升级队列变化
		if (recvFlags == 171) {
			GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();

			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;
			queue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
			if (mUpgradedTime.mId <= 0 && mUpgradedTime.mUpTargetId!= mBuildingId) {
				GmCenter.instance().getTaskManager().cancelTask("containupgrade");
				initData();
			}
		}
	}
	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer cmdanswer, int errCode) {
		if (cmdanswer == null || errCode != 0) {
			return true;
		}
		// Rebuilds the view only when the answer's command id equals the tracked upgrade id;
		// answers for other tasks are still reported as handled.
		if (cmdanswer.getCmd().getId() == mUpgradedTime.mId) {
			GmCenter.instance().getTaskManager().cancelTask("containupgrade");
			initData();
		}
		return true;
	}
	protected boolean upgradeResp(ProtoPlayer.UpgradeAnswer cmdanswer, int errCode) {
		GuiderDialog dialog = GuiderDialogManager.instance().getGuiderDialog("DepotUpGuider");
		// The guide dialog must already exist under "DepotUpGuider", since its net dialog is
		// closed before the error code is checked.
		dialog.cancelNetDialog();
		if (cmdanswer == null || errCode != 0) {
			// An error number from the server is shown only when an answer object exists; a null
			// answer returns silently.
			if (cmdanswer != null) {
				dialog.showNetErrorDialog(cmdanswer.getErrCode().getNumber());
			}
			return true;
		}
		
		
		// Builds the queue entry locally from the answer's task id and remaining time. The start
		// is stamped with the same millisecond clock that updateTimerCount reads.
		GmDelayEvent.GmUpgradedTime uptime = new GmDelayEvent.GmUpgradedTime();
		uptime.mUpTargetId = mBuildingId;
		uptime.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
		uptime.mEventStatus = 161;
		uptime.mSpecificType = mBuildingType;
		uptime.mId = cmdanswer.getTaskId();
		uptime.mDuration = cmdanswer.getRemainTime();
		uptime.mStartTime = System.nanoTime() / 1000000;
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		// Adding it to the shared GmTimerQueue lets later lookups, such as the one in
		// sysUpdateData, find this upgrade.
		queue.addUpgradeTime(uptime);
		
			
		mUpgradedTime.mId = 0;
		mUpgradedTime.mUpTargetId = 0;
		// Copies the new entry into the tracked record, so the following check turns on speed-up
		// mode and starts the countdown.
		mUpgradedTime.setUpgradedTime(uptime);
		if (mUpgradedTime.mId > 0 && mBuildingId == mUpgradedTime.mUpTargetId) {
            setUpgradeResult(true);
		}
		
		// GmEnter.app is cast to MainActivity so the map can be told to refresh the building's
		// shown upgrade state.
		MainActivity mainMap = (MainActivity) GmEnter.app;
		if (mainMap != null) {
		     // 修改地图上显示的建筑升级状态
		     mainMap.postMessage(8,
		     168,
		     0, null, null);
		}
		
		//获取当前引导对话框编号
    	int curDlgNo = dialog.getCurGuideDialogNo();
    	//调用下个引导请求函数
    	dialog.DialogCmdParseResponse(curDlgNo+1);
		// After a successful upgrade the guide advances to the step after the current dialog
		// number, the same step change as message 101.
		return true;
	}

	/*--引导添加--开始--*/
    //关闭扩充引导窗口
    public void shutDepotUpGuiderWindow() {
    	// Full teardown: stop the countdown, drop the socket listener, close the guide dialog,
    	// finish and clear the static reference. After this the static instance is null.
    	GmCenter.instance().getTaskManager().cancelTask("containupgrade");
    	NetBusiness.RemoveSocketListener(this);
    	GuiderDialogManager.instance().closeGuiderDialog("DepotUpGuider");
    	instance.finish();
    	instance = null;
    }
    //根据引导图标编号，返回屏幕坐标信息
    public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo) {
    	// Returns null for any icon number other than 12, 13 and 15. Positions are absolute screen
    	// coordinates, with the view's current width and height.
    	gameGuider.guideIconInfo gIconInfo = null;
    	int[] location = new int[2];
    	switch(gIconNo){ 
    		//升级按钮
    		case 13: 
    			gIconInfo = new gameGuider.guideIconInfo();
    			mUpgradeBtn.getLocationOnScreen(location);//获取该view在屏幕上的绝对坐标
    			gIconInfo.mIconWidth =  mUpgradeBtn.getWidth();
    			gIconInfo.mIconHeight =  mUpgradeBtn.getHeight();
    			gIconInfo.mIconX = location[0];
    			gIconInfo.mIconY = location[1];
    			break;
    		//确定按钮
    		case 12: 
    			// Icon 12 reports the same button as icon 13, so both point at mUpgradeBtn.
    			gIconInfo = new gameGuider.guideIconInfo();
    			mUpgradeBtn.getLocationOnScreen(location);//获取该view在屏幕上的绝对坐标
    			gIconInfo.mIconWidth =  mUpgradeBtn.getWidth();
    			gIconInfo.mIconHeight =  mUpgradeBtn.getHeight();
    			gIconInfo.mIconX = location[0];
    			gIconInfo.mIconY = location[1];
    			break;
    		//关闭按钮
    		case 15: 
    			gIconInfo = new gameGuider.guideIconInfo();
    			mCloseBtn.getLocationOnScreen(location);//获取该view在屏幕上的绝对坐标
    			gIconInfo.mIconWidth =  mCloseBtn.getWidth();
    			gIconInfo.mIconHeight =  mCloseBtn.getHeight();
    			gIconInfo.mIconX = location[0];
    			gIconInfo.mIconY = location[1];
    			break;
			default:
				break;
    	}
    	return gIconInfo;
    }
    
    /**
     * Lets other threads, such as DlgThread, hand work to MsgHandle. The Message comes from the
     * handler's pool, and each field is set before sending.
     */
    public void postMessage(int what, int arg1, int arg2, Object obj) {
	   	 Message msg = mMsgHandle.obtainMessage();
	   	 msg.what = what;
	   	 msg.arg1 = arg1;
	   	 msg.arg2 = arg2;
	   	 msg.obj = obj;
	   	 mMsgHandle.sendMessage(msg);
   }
    /*--end引导添加--*/

}
