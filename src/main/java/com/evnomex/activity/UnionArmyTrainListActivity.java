/*
 * Shows the union's soldier count for each of four soldier types and, for players whose union
 * authority is 2 or 3, each type's training queue with a live countdown and a train or speed-up
 * button. onCreate builds the view from the shared union corps and union timer queue, registers a
 * one-second "uniontrain" timer task and a socket listener, then asks the server for queue 2042.
 * The timer thread calls timerCall, which posts message 4 to MsgHandle so updateTimerView repaints
 * the countdowns on the handler's thread. Server replies, personnel pushes and RESULT_OK returns
 * from child screens rebuild the view, and onDestroy cancels the task, drops pending message 4 and
 * removes the listener.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

import gameengine.utils.GmTools;

// 联盟军队训练列表界面
public class UnionArmyTrainListActivity extends CommonActivity implements 
		ICommonTimerCall, SocketMsgListener {
	/**
	 * Sent as the count argument of the queue request in onCreate; the queue-full check in
	 * TrainSpeedClick uses the configured QueueSize value instead.
	 */
	public static final int UNION_TRAIN_QUEUE_MAXNUM = 2; // 最大训练队列
	
	/**
	 * Both shared objects are fetched once when the activity is constructed, so every refresh
	 * reads whatever state GmCenter has written into these same instances.
	 */
	private Union.GmUnionCorps mUnionCorps = GmCenter.instance().getUnionCorps();
	private GmUnionTimerQueue gmUnionTimerQueue = GmCenter.instance().getUnionTimerQueue(); // 联盟城内队列池
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * The view-id arrays are parallel to soldierType: index i holds the views for type
	 * soldierType[i], so all of them must keep four entries in the same order.
	 */
	private int[] tvSoldierNum = {R.id.tv_footmanNum,R.id.tv_cavalryNum,R.id.tv_arrowmanNum,R.id.tv_TankNum};
	private int[] tvSoldierDesc = {R.id.tv_footmanDesc,R.id.tv_cavalryDesc,R.id.tv_arrowmanDesc,R.id.tv_tankDesc};
	private int[] llSoldierTraining = {R.id.ll_footmanTraining,R.id.ll_cavalryTraining,R.id.ll_arrowmanTraining,R.id.ll_tanktraining};
	private int[] tvSoldierTTime = {R.id.tv_footmanResidueTime,R.id.tv_cavalryResidueTime,R.id.tv_arrowmanResidueTime,R.id.tv_TankResidueTime};
	private int[] tvSoldierTNum = {R.id.tv_footmanTrainingNum,R.id.tv_cavalryTrainingNum,R.id.tv_arrowmanTrainingNum,R.id.tv_TankTrainingNum};
	private int[] btnSoldierTS = {R.id.btn_footmanTrainSpeed,R.id.btn_cavalryTrainSpeed,R.id.btn_arrawmanTrainSpeed,R.id.btn_TankTrainSpeed};
	private int[] soldierType = {0,1,2,3};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Leaves before any layout, timer or listener is set up when the game has not started.
        if(!GmGlobal.isGameStart){
            this.finish();
            return;
        }
        
        this.setContentView(R.layout.layout_unionarmytrainlist);
        
        Button btnHelp = (Button)findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View arg0) {
  	          Intent intent = new Intent();
              intent.setClass(UnionArmyTrainListActivity.this, HelpDocumentActivity.class);
              startActivityForResult(intent, 0);
          }
        });
        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// The close button and the back key both report RESULT_CANCELED and unregister
        		// from socket messages before the activity goes away.
        		UnionArmyTrainListActivity.this.setResult(RESULT_CANCELED, null);
        		NetBusiness.RemoveSocketListener(UnionArmyTrainListActivity.this);
        		UnionArmyTrainListActivity.this.finish();
        	}
        });
        
    	initViewContent();
    	updateTimerView();
    	
    	TaskManager task = GmCenter.instance().getTaskManager();
    	// Starts after one second and repeats every second; onDestroy cancels it under the same
    	// "uniontrain" key.
    	task.addTask("uniontrain", new CommonTimerTask(this), 1000, 1000);
    	
    	NetBusiness.PutSokcetListener(this);
    	// The reply arrives through socketHandleMsg as message 61442 with arg1 2042.
    	NetBusiness.allianceQueue(2042, UnionArmyTrainListActivity.UNION_TRAIN_QUEUE_MAXNUM);
    }
    
    /**
     * Rebuilds every row from current state, so it is called again after each server reply or
     * returning child screen rather than patching single views.
     */
    protected void initViewContent() {
    	// 捐献按钮
    	Button btnDonate = (Button)findViewById(R.id.btn_donate);
    	btnDonate.setOnClickListener(new android.view.View.OnClickListener(){
    		@Override
    		public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UnionArmyTrainListActivity.this, UnionArmyDonateActivity.class);
	            startActivityForResult(intent, 0);
    		}
       	});
    	
    	City.GmCorps unionCurCorps = mUnionCorps.unionCorps;
    	for(int i=0; i<soldierType.length; ++i) {
    		City.GmSoldier gmSoldier = unionCurCorps.get(soldierType[i]);
    		TextView textView = (TextView)findViewById(tvSoldierNum[i]);
    		// A soldier type missing from the union corps is shown as zero.
    		if(null != gmSoldier) {
    			textView.setText(Integer.toString(gmSoldier.mNumber));
    		}else{
        		textView.setText(Integer.toString(0));
    		}

    		textView = (TextView)findViewById(tvSoldierDesc[i]);
    		ForcesBranchStats forcesBranchStats = ConfigRes.instance().getForcesBranchStats(false);
    		ForcesBranchStats.ForcesBranchEffect forcesBranchEffect = forcesBranchStats.getEffect(soldierType[i]);
    		
    		textView.setText(forcesBranchEffect.mDesc);
    		
    		// 权限控制
    		Button button = (Button)findViewById(btnSoldierTS[i]);
    		LinearLayout linearLayout = (LinearLayout)findViewById(llSoldierTraining[i]);
    		
    	    Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
    	    // 仅联盟权限为2或3时可训练
    	    if(gmPlayer.mUnionAuthority != 2 &&
    	       gmPlayer.mUnionAuthority != 3 ) {
    			button.setVisibility(View.GONE);
    			linearLayout.setVisibility(View.GONE);
    		}
    		else {
    			button.setVisibility(View.VISIBLE);
    			linearLayout.setVisibility(View.VISIBLE);
    		
        		// 判断当前联盟训练队列是否为空
    			City.GmTimerSoldier gmTimerSoldier = new City.GmTimerSoldier();
    			gmUnionTimerQueue.getTrainedSoldier(soldierType[i], gmTimerSoldier);
        		
    			TrainSpeedClick TrainSpeedListener = new TrainSpeedClick();
    			button.setOnClickListener(TrainSpeedListener);
    			// The soldier type is stored as the button's tag so the shared click handler knows
    			// which row was pressed.
    			button.setTag(Integer.valueOf(soldierType[i]));
        		// With a running training the button offers speed-up and the row shows the trained
        		// count; otherwise it offers training and the row is hidden.
        		if(0 < gmTimerSoldier.mStartTimes) {
    	    		button.setText(R.string.speedup);
    	    		linearLayout.setVisibility(View.VISIBLE);
    	    		
    	    		TextView trainNumView = (TextView)findViewById(tvSoldierTNum[i]);
    	    		trainNumView.setText(Integer.toString(gmTimerSoldier.mSoldier.mNumber));
        		}
        		else {
    	    		button.setText(R.string.train);
    	    		linearLayout.setVisibility(View.GONE);
        		}
    		}
    	}
    }
    
    /**
     * Only updates the remaining-time text of rows with a running training; rows without one keep
     * their old text.
     */
    protected void updateTimerView() {
    	// 定时显示时间,显示联盟训练
    	// 判断当前联盟训练队列是否为空
    	for(int i=0; i<soldierType.length; ++i) {
			City.GmTimerSoldier gmTimerSoldier = new City.GmTimerSoldier();
			gmUnionTimerQueue.getTrainedSoldier(soldierType[i], gmTimerSoldier);
    		if(0 < gmTimerSoldier.mStartTimes) {
    			long startTime = gmTimerSoldier.mStartTimes;
    			long duration = gmTimerSoldier.mDuration;
    			// System.nanoTime divided twice by 1000 gives milliseconds, so the stored start
    			// time must be in the same monotonic millisecond clock.
    			long passTime = System.nanoTime()/1000/1000 - startTime;
    			// Milliseconds left are turned into whole seconds with truncation; for example a
    			// 600000 ms duration with 60000 ms passed leaves 540 seconds, while 999 ms left
    			// gives 0 and shows "00:00:00".
    			long remainTime = ( duration - passTime)/1000;
    			TextView textView = (TextView)findViewById(tvSoldierTTime[i]);
    			if ( remainTime > 0) {
    				String strTime = GmTools.formatTime(remainTime);
    				textView.setText(strTime);
          		}
    			else {
    				textView.setText("00:00:00");
    			}
    		}
    	}
    }
    
	// 时间定时器回调接口
	@Override
	public void timerCall() {
		// Runs on the timer task's thread, so the redraw is handed to the handler instead of
		// touching views here.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
        mMsgHandle.sendMessage(msg);
	}
	
	// 显示下一级界面返回信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored; any child screen returning RESULT_OK triggers a full
        // rebuild and timer registration.
        switch (resultCode) { 
            case RESULT_OK:
            	initViewContent();
            	updateTimerView();
            	TaskManager task = GmCenter.instance().getTaskManager();
            	task.addTask("uniontrain", new CommonTimerTask(this), 1000, 1000);
        	default:	
                break;
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.setResult(RESULT_CANCELED,null);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy() {
		super.onDestroy();
    	
    	TaskManager task = GmCenter.instance().getTaskManager();
    	task.cancelTask("uniontrain");
    	// Drops any countdown message still queued so the handler does not redraw after
    	// destruction.
    	mMsgHandle.removeMessages(4);
    	NetBusiness.RemoveSocketListener(this);
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean retFlag = false;
		
		// Only message 61442 is handled; for every other type the method returns false.
		switch(msg.what) {
		case 61442: {
			// 联盟队列请求
			if (2042 == msg.arg1) {
				retFlag = onUnionQueueResp((ProtoAlliance.AllianceQueue)msg.obj, msg.arg2);
				break;
			}
			// 联盟变量请求
			if (2043 == msg.arg1) {
				retFlag = allianceVarDataResp((ProtoAlliance.AllianceVarDatPack)msg.obj, msg.arg2);
				break;
			}
			// 联盟任免职推送
			if (2501 == msg.arg1 ) {
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj, msg.arg2);
			}
			
			unionActivityExit(msg);
		}break;
		}
		
		return retFlag;
	}
	
	// 联盟队列请求
	protected boolean onUnionQueueResp(ProtoAlliance.AllianceQueue answer, int result) {
		boolean isReturn = false;

		// A nonzero result or null body is ignored; only training-queue replies rebuild the view,
		// and the method returns false either way.
		if(answer != null && result == 0) {
			ProtoBasis.eQueueType type = answer.getType();
			if (type  == ProtoBasis.eQueueType.Q_TRAINING) {
		    	initViewContent();
		    	updateTimerView();
			}
		}
		return isReturn;
	}
	
	// 推送任免职
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int result) {
		if (answer != null && result == 0) {
			Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
			long useId = answer.getPlayerId();
			// The view is rebuilt only when the change concerns the current player, because
			// authority decides which rows and buttons show.
			if (useId == gmPlayer.mPlayerId) {
		    	initViewContent();
			}
		}
	}
	
	// 联盟变量请求
	protected boolean allianceVarDataResp(ProtoAlliance.AllianceVarDatPack answer, int result) {
		if (answer != null && result == 0) {
	    	initViewContent();
	    	updateTimerView();
		}
		// Reports the message as handled even when the body is null or the result is nonzero.
		return true;
	}
	
	private void forTest() {
		gmUnionTimerQueue.clearTrainedCorps();
		for(int i=0; i<UNION_TRAIN_QUEUE_MAXNUM; ++i) {
			City.GmTimerSoldier timerSoldier = new City.GmTimerSoldier();
			timerSoldier.mSoldier.mType = i;
			timerSoldier.mSoldier.mNumber = 10 + i*10;
			timerSoldier.mStartTimes = System.nanoTime()/1000/1000;
			timerSoldier.mDuration = (600 +i*99) * 1000;
			gmUnionTimerQueue.addTrainedCorps(timerSoldier);
		}
	}
	
	 /**
	  * Created with the activity, it delivers messages on the thread that built the activity,
	  * which is where the views may be updated.
	  */
	 public class MsgHandle extends Handler{    
	        @Override    
	        public void handleMessage(Message   msg)   
	        {   
	        	if (4 == msg.what){
	        		updateTimerView();
	        	}
	        }
	  }
	
	 // 训练加速按钮
	 public class TrainSpeedClick implements View.OnClickListener {
		 public void onClick(View v) {
			int soldierType = (Integer)v.getTag();
			// 判断当前联盟训练队列是否为空
			City.GmTimerSoldier gmTimerSoldier = new City.GmTimerSoldier();
			// The queue is looked up again at click time, so the choice between speed-up and
			// training follows the current queue rather than the state at the last rebuild.
			gmUnionTimerQueue.getTrainedSoldier(soldierType, gmTimerSoldier);
			
			if(0 < gmTimerSoldier.mStartTimes) {
				Bundle bundle = new Bundle();

				Intent intent = new Intent();
				// 训练加速
				bundle.putInt("speedUpType", 1);
				// 本次训练兵种
				bundle.putInt("speedUpSoldierType", soldierType);
				// 本次训练队列任务ID
				bundle.putLong("speedUpTaskId", gmTimerSoldier.mSoldier.mId);
				
				intent.putExtras(bundle);
				intent.setClass(UnionArmyTrainListActivity.this, UnionSpeedUpActivity.class);
				startActivityForResult(intent, 1);
			}
			else {
				City.GmTrainedSoldiers trainedSoldiers = new City.GmTrainedSoldiers();
				gmUnionTimerQueue.getTrainedCorps(trainedSoldiers);
				// 训练队列已满时提示
				QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
				// When the number of queued trainings has reached the configured union limit, only
				// a toast is shown and no training screen opens.
				if (trainedSoldiers.getCount() >= queueSize.mAlTrainSld) {
					Toast.makeText(UnionArmyTrainListActivity.this, getString(R.string.unionTrainQueueIsFull), Toast.LENGTH_SHORT).show();
				}
				else {
					Bundle bundle = new Bundle();
				
					Intent intent = new Intent();
					// 本次训练兵种
					bundle.putInt("trainSoldierType", soldierType);
	
					intent.putExtras(bundle);
					intent.setClass(UnionArmyTrainListActivity.this, UnionArmyTrainActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		 }
	 }
}
