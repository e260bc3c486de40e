/*
 * Lets the union spend gold to shorten one running soldier-training or tech-upgrade timer.
 * onCreate reads the task from the intent extras, builds one row per configured speed-up option
 * and registers a 1-second timer whose timerCall posts message 4 to MsgHandle, which reruns
 * updateTimerView to recompute mResidueTime. A confirm click checks that time remains and that the
 * union has enough gold, then sends the request and remembers the price in consumeGoldNum.
 * socketHandleMsg routes the reply to allianceSpeedUpResp, which deducts that price locally,
 * restarts the local timer entry from the server's remaining time and closes the screen.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.SpeedUp;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;

/*
 * 联盟加速（训练、科技）界面
 */
public class UnionSpeedUpActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener {

	/**
	 * Shared singleton source of the union gold and the union timer queue; both the display code
	 * and the response handler read and write through it.
	 */
	private GmCenter gmCenter = GmCenter.instance();
    private MsgHandle mMsgHandle = new MsgHandle(); // 消息的处理

    public static final int SPEEDUP_TYPE_TRAIN = 1; //训练加速 
    public static final int SPEEDUP_TYPE_TECH  = 2; //科技加速
    
    /**
     * Chooses which of the following field groups means anything; a value other than 1 or 2 leaves
     * the countdown untouched and sends a request with no target set.
     */
    private int speedUpType = -1;    // 加速类型
    private int speedUpSoldierType = -1; //需要加速的士兵类型
    private int speedUpUpgradeType = -1; //需要加速的升级类型
    private int speedUpSpecificType = -1; //需要加加速的升级分支类型
    /**
     * Sent to the server as-is; the reply's own task id, not this one, is used to find the local
     * entry to rewrite.
     */
    private long speedUpTaskId = 0;  //需要加速的任务
    
    private TextView tv_residueTime = null; //升级剩余时间
    /**
     * Written when a request is sent and read when the reply arrives, so it holds the price of the
     * most recent request.
     */
    private int consumeGoldNum = 0; // 这次升级所需要的金币数量
    /**
     * Clamped at 0 and checked before sending; if the timer queue has no matching entry it stays
     * 0, so every option only shows the "finished" tip.
     */
    private float mResidueTime = 0; //剩余时间(单位:秒)
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves before setContentView, so no view lookups run when the game has not started.
		if (GmGlobal.isGameStart == false) {
			finish();
			return;
		}
		setContentView(R.layout.layout_unionspeedup);

		Button btnHelp = (Button) findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UnionSpeedUpActivity.this, HelpDocumentActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        
        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The listener is removed before finishing so later replies are no longer routed
            	// to this closing screen.
            	NetBusiness.RemoveSocketListener(UnionSpeedUpActivity.this);
            	setResult(RESULT_CANCELED, null);
            	finish();
			}
		});
        
        //初始化界面参数
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, which matches neither speed-up type.
        speedUpType = bundle.getInt("speedUpType");
        if( speedUpType == SPEEDUP_TYPE_TRAIN )
        {
        	speedUpSoldierType = bundle.getInt("speedUpSoldierType");
        }
        else if( speedUpType == SPEEDUP_TYPE_TECH )
        {
        	speedUpUpgradeType = bundle.getInt("speedUpUpgradeType");
        	speedUpSpecificType = bundle.getInt("speedUpSpecificType");
        }
        speedUpTaskId = bundle.getLong("speedUpTaskId");
        
        //定时器
		TaskManager task = GmCenter.instance().getTaskManager();
		CommonTimerTask timerTask = new CommonTimerTask(this); //更新剩余时间	
		// First fires after 1000 ms, then every 1000 ms, under the key that onDestroy cancels;
		// initViewContent must still run before updateTimerView because it assigns tv_residueTime.
		task.addTask("unionspeedup", timerTask, 1000, 1000);

        //初始化界面内容
        initViewContent();
		//进入界面刷新剩余时间
        updateTimerView();
        
        //注册网络监听
        NetBusiness.PutSokcetListener(this);
	}
	
    private void initViewContent() {

        SpeedUp speedUp = ConfigRes.instance().getUnionSpeedUp(false);

        //剩余时间
        tv_residueTime = (TextView) findViewById(R.id.tv_residueTime);
        
        //拥有金币
        Union.GmUnionResource res = new Union.GmUnionResource();
        gmCenter.getUnionResourceInfo().getUnionResource(res);
        // The gold count is shown once here and is not refreshed while the screen stays open.
        int unionGoldNum = (int) res.mGold;
        TextView tv_haveGoldNum = (TextView) findViewById(R.id.tv_haveGoldNum);
        tv_haveGoldNum.setText(Integer.toString(unionGoldNum));
        
        ConfirmClick confirmListener =  new ConfirmClick();   //立即完成

        //动态添加加速选项
        LinearLayout ll_speedup = (LinearLayout) findViewById(R.id.ll_speedup);
        // All rows share one listener; each row's button tag tells the listener which option was
        // pressed.
        for (int i = 0; i < speedUp.size(); i++) {
            View speedupItem = getLayoutInflater().inflate(R.layout.unionspeedup_item, null);
            TextView tv_goldNum = (TextView) speedupItem.findViewById(R.id.tv_goldNum);
            TextView tv_desc = (TextView) speedupItem.findViewById(R.id.tv_desc);
            Button btn_confirm = (Button) speedupItem.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(confirmListener);

            SpeedUp.SpeedUpInfos speedUpInfo = speedUp.getSpeedUpInfosByIndex(i);
            tv_goldNum.setText(Integer.toString(speedUpInfo.mPrice));
            tv_desc.setText(speedUpInfo.mDesc);
            int SchemeID = speedUpInfo.mId;
            // The tag is the scheme id rather than the row index, so the click handler looks the
            // option up by id.
            btn_confirm.setTag(Integer.valueOf(SchemeID));
            
            ll_speedup.addView(speedupItem);
        }
    }

	public class ConfirmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Refuses to spend gold on a task whose last computed remaining time is zero or less.
            if(mResidueTime <= 0)
            {
            	if( speedUpType == SPEEDUP_TYPE_TRAIN )
            	{
            		Toast.makeText(UnionSpeedUpActivity.this, UnionSpeedUpActivity.this.getString(R.string.TrainIsFinishedTip), Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		Toast.makeText(UnionSpeedUpActivity.this, UnionSpeedUpActivity.this.getString(R.string.UpgradeIsFinishedTip), Toast.LENGTH_SHORT).show();
            	}
            	return;
            }
        	
        	//拥有的金币数量
            Union.GmUnionResource res = new Union.GmUnionResource();
            gmCenter.getUnionResourceInfo().getUnionResource(res);
            int unionGoldNum = (int) res.mGold;
            
            //获取选中的选项
            int SchemeID = (Integer) v.getTag();
            // An id missing from the config only logs and returns, with no message to the player.
            SpeedUp.SpeedUpInfos speedUpInfos = ConfigRes.instance().getUnionSpeedUp(false).getSpeedUpInfosById(SchemeID);
            if( speedUpInfos == null ) {
                Log.e("zeno", "speedUpInfos == null");
                return;
            }
            
        	//判断金币是否足够
            if (unionGoldNum < speedUpInfos.mPrice) {
                 Toast.makeText(UnionSpeedUpActivity.this, UnionSpeedUpActivity.this.getString(R.string.accountLackTip) , Toast.LENGTH_SHORT).show();
                 return;
            }        	

        	//发送联盟加速的网络请求
        	ProtoPlayer.SpeedupReq.Builder speedUpBuilder = ProtoPlayer.SpeedupReq.newBuilder();
            
            if( speedUpType == SPEEDUP_TYPE_TRAIN ) {
            	speedUpBuilder.setWhich(ProtoBasis.eCanSpeedup.SPD_TRAINING);
            } else if( speedUpType == SPEEDUP_TYPE_TECH ) {
            	// Tech speed-ups are sent with the same target as building upgrades.
            	speedUpBuilder.setWhich(ProtoBasis.eCanSpeedup.SPD_UPGRADE);   //科技等同于升级
            }
            speedUpBuilder.setTaskId(speedUpTaskId);    //为了区分不同科技的加速
            speedUpBuilder.setSchemeId(speedUpInfos.mId);
            // Saved so allianceSpeedUpResp can deduct the same amount when the server confirms.
            consumeGoldNum = speedUpInfos.mPrice;
            
            ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
            instruction.setCmd(ProtoBasis.eCommand.AL_SPEEDUP);
            speedUpBuilder.setCmd(instruction);
            NetBusiness.allianceSpeedUp(speedUpBuilder.build());
            // The waiting dialog stays up until allianceSpeedUpResp cancels it.
            showNetDialog(UnionSpeedUpActivity.this.getString(R.string.dataRequesting));
        }
    }
	
    public class MsgHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
    	    // Matches the what value posted by timerCall, so the view update runs on this
    	    // handler's thread instead of the timer's.
    	    case 4:
                updateTimerView();
    	        break;

    	    default:
    	        break;
    	    }
        }
    }
    
    /*****************************************
     *Function: updateTimerView
     *Description: 更新定时器显示
     ********************************************/
    protected void updateTimerView() {
    	long startTime = 0;
    	long nowTime = 0;
    	long totalTime = 0; 
    	long residueTime = 0;
    	
    	if( speedUpType == SPEEDUP_TYPE_TRAIN ) {
    		//获取训练时间（毫秒）
	    	City.GmTimerSoldier gmTimerSoldier = new City.GmTimerSoldier();
	        GmUnionTimerQueue timerQueue = gmCenter.getUnionTimerQueue();
	        timerQueue.getTrainedSoldier(speedUpSoldierType, gmTimerSoldier);
	        // A start time of 0 means no matching training entry; the label and mResidueTime then
	        // keep their previous values.
	        if(gmTimerSoldier.mStartTimes > 0 ) {
                // 计算剩余时间（单位：秒）
	        	startTime = gmTimerSoldier.mStartTimes;
	        	totalTime = gmTimerSoldier.mDuration;
                // Milliseconds from the monotonic clock; stored start times must come from the
                // same clock, as allianceSpeedUpResp does when it rewrites them.
                nowTime = System.nanoTime() / 1000000L;
                long passTime = nowTime - startTime;
                // Example: start 10,000 ms, now 70,000 ms, duration 300,000 ms gives passTime
                // 60,000 and (300,000 − 60,000) / 1000 = 240 seconds; integer division drops the
                // leftover milliseconds.
                residueTime = (totalTime - passTime) / 1000;
                mResidueTime = residueTime;
                // An overdue task gives a negative value, which is stored as 0 so the confirm
                // guard treats it as finished.
                if(mResidueTime < 0)
                {
                	mResidueTime = 0;
                }
	                
                if (residueTime > 0) {
                   tv_residueTime.setText(GmTools.formatTime(residueTime));
                } else {
                	tv_residueTime.setText("00:00:00");
                }
	        }
    	} else if( speedUpType == SPEEDUP_TYPE_TECH ) {
            GmUnionTimerQueue timerQueue = gmCenter.getUnionTimerQueue();
            GmDelayEvent.GmUnionUpgradedTime gmUnionUpgradedTime = new GmDelayEvent.GmUnionUpgradedTime();
            timerQueue.getUpgradedTime(speedUpUpgradeType, speedUpSpecificType, gmUnionUpgradedTime); 
            // An id of 0 means no upgrade entry was found for this upgrade type and branch.
            if(gmUnionUpgradedTime.mId > 0) {
                // 计算剩余时间（单位：秒）
            	startTime = gmUnionUpgradedTime.mStartTime;
            	totalTime = gmUnionUpgradedTime.mDuration;
                nowTime = System.nanoTime() / 1000000L;
                long passTime = nowTime - startTime;
                residueTime = (totalTime - passTime) / 1000;
                mResidueTime = residueTime;
                if(mResidueTime < 0) {
                    mResidueTime = 0;
                }
                    
                if (residueTime > 0) {
                   tv_residueTime.setText(GmTools.formatTime(residueTime));
                } else {
                    tv_residueTime.setText("00:00:00");
                }
            }    		
    	}
    }    
    
    //屏幕方向切换
    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
    }
    
    /*******************************
     * FUNCTION: onKeyDown
     * DESCRIPTION:判断退出键是否按下
     *******************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	//覆盖手机的back响应
            	NetBusiness.RemoveSocketListener(this);
            	setResult(RESULT_CANCELED, null);
            	finish();
                break;
            default:
                break;
        }

        // The back key is still passed to the superclass after finishing, and its result is
        // returned.
        return super.onKeyDown(keyCode, event);
    }
    
    //界面销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
		TaskManager task = GmCenter.instance().getTaskManager();
		// Stops the 1-second callbacks so no messages are posted to a destroyed screen.
		task.cancelTask("unionspeedup");
    }

	/*
     * 网络处理接口
     */
    @Override
    public boolean socketHandleMsg(Message msg) {
        // 返回false时不拦截该消息,继续由其他Handler处理
        boolean ret = false;
        // Returns true only when a message for this screen's request was handled; anything else is
        // left for other listeners.
        switch (msg.what) {

		case 61441: // 请求失败
			// Failures count only when arg2 is nonzero and the command is the speed-up one; the
			// failure handler's result becomes the return value.
			if (msg.arg2 != 0 && 2030 == msg.arg1) {
				ret = netSendFail();
			}
			break;
        case 61442: { // 收到应答
			if (2030 == msg.arg1) { // 联盟加速
				allianceSpeedUpResp((ProtoPlayer.SpeedupAnswer) msg.obj);
				return true;
			}
			// Every reply other than the speed-up answer, pushes included, also reaches
			// unionActivityExit below.
			if (2501 == msg.arg1) // 人事变动推送
			{
				// arg2 carries the result code, which onPushAppointDismiss requires to be OK.
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange) msg.obj, msg.arg2);
			}
			//联盟退出和被踢走的处理
			unionActivityExit(msg);
			break;
		}
		case 61446: // 请求超时
			if (2030 == msg.arg1) {
				ret = netTimeout();
			}
			break;
        default:
            break;
        }
        return ret;
    }
	
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int ret) {
		if (null != answer) {
			// The screen closes only for an OK push whose change is a dismissal.
			if (ProtoBasis.eErrorCode.OK_VALUE == ret) {
				if(ProtoBasis.ePersonnelChange.PC_DISMISS == answer.getChange()) { //被免职
					//强制退出
					NetBusiness.RemoveSocketListener(this);
			    	setResult(RESULT_CANCELED, null);
			    	finish();
				}
			}
		}
	}
    
    private boolean allianceSpeedUpResp(ProtoPlayer.SpeedupAnswer answer) {
    	
    	// Closed first so the dialog goes away on success, on an error code and on a null answer
    	// alike.
    	cancelNetDialog(); //关闭网络请求对话框
		
		boolean ret = false;
		if (null != answer) {
			if (ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
				ret = true;
				
	        	//获取任务的ID和加快后的完成时间
				long taskId = answer.getTaskId();
				// Becomes the new mDuration with the start reset to now, so the countdown restarts
				// from this value; updateTimerView reads it in milliseconds.
				long remainTime = answer.getRemainTime();
								
				//消耗金币
	            Union.GmUnionResourceInfo info = gmCenter.getUnionResourceInfo();
	            ConsumeRes consume = new ConsumeRes();
	            consume.setGold(consumeGoldNum);
	            // The gold is taken off the local union resources only after the server confirms.
	            info.reduce(consume);
	            
                //更新任务的完成时间
                GmUnionTimerQueue timerQueue = gmCenter.getUnionTimerQueue();
                if(speedUpType == SPEEDUP_TYPE_TRAIN){
                    City.GmTimerSoldier gmTimerSoldier = new City.GmTimerSoldier();
                    // The entry is found by the reply's task id, not by the soldier type used for
                    // the countdown.
                    timerQueue.getTrainedSoldierByTaskId(taskId, gmTimerSoldier);
                    if(gmTimerSoldier.mStartTimes > 0){
                        gmTimerSoldier.mStartTimes = System.nanoTime() / 1000000L;
                        gmTimerSoldier.mDuration = remainTime;
                        timerQueue.modifyTrainedCorps(gmTimerSoldier);
                    }
                } else if (speedUpType == SPEEDUP_TYPE_TECH) {
                    GmDelayEvent.GmUnionUpgradedTime gmUpgradedTime = new GmDelayEvent.GmUnionUpgradedTime();   
                    // Looked up by the reply's task id; an entry with id 0 is left unchanged.
                    timerQueue.getUPgradedTime(taskId, gmUpgradedTime);
                    if(gmUpgradedTime.mId > 0){
                    	gmUpgradedTime.mStartTime = System.nanoTime() / 1000000L;
                    	gmUpgradedTime.mDuration = remainTime;
                        timerQueue.modifyUpgradedTime(gmUpgradedTime);
                    }
                }
                
           	 	// The result is RESULT_CANCELED even on success, the same as on every other way
           	 	// out.
           	 	setResult(RESULT_CANCELED, null);
            	NetBusiness.RemoveSocketListener(UnionSpeedUpActivity.this);
			    finish();
			}
			else {
		    	// On an error code the screen stays open and shows that code's error dialog.
		    	showErrorDialog(answer.getErrCode().getNumber());
			}
		}
		
		return ret;
    }
    
	@Override
	public void timerCall() {
		//刷新剩余时间
        Message msg = mMsgHandle.obtainMessage();
        // Must equal the case value in MsgHandle, or the countdown never updates.
        msg.what = 4;
        mMsgHandle.sendMessage(msg);
	}
	
}
