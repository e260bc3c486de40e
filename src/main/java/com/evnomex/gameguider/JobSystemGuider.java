/*
 * Shows the player's task list as one row per job, with the row number, the job name from the jobs
 * config, a done or undone status and a button whose view id is set to the job id. The list comes
 * from GmCenter's jobs model. A jobs-list socket reply replaces that model and redraws the rows,
 * and a RESULT_OK from a child activity sends a new request for enabled jobs. As with the other
 * guide screens, a background thread waits until the first row's button is on screen, then posts
 * message 100 so the handler opens the beginner guide dialog. The guide code reads the close
 * button and that first button through getGuideIconInfo and getGuideJobID.
 */
package com.evnomex.gameguider;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.List;

/**
 * 任务系统
 * */

public class JobSystemGuider extends CommonActivity implements SocketMsgListener {
	
	/**
	 * Set in onCreate and cleared on back key or by shutJobSystemGuiderWindow, which relies on it.
	 */
	public static JobSystemGuider instance; 
	
	// 游戏数据
	private GmCenter gmCenter = GmCenter.instance(); // 游戏API
	
	private LinearLayout mLinearLayout = null;
	private Button btn_LevelJob;
	public enum JobFoucusOn {
		F_OnLevel, 
		F_OnDaily, 
		F_OnHidden, 
		};
	/**
	 * Selects which of the three model lists refreshJobsListView draws; it starts on the mainline
	 * list.
	 */
	private JobFoucusOn jobFoucusOn = JobFoucusOn.F_OnLevel;
	private ProtoBasis.eJobType jobTypeGet;

	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;

	//新手引导
    private GuiderParameters.StartGuideParam mGuideParam = null;
    private Button mCloseButton = null; //关闭按钮	
    private Button mTaskCheckBtn = null; //检查任务按钮(新手引导完成步骤)
	private MsgHandle mMsgHandle = new MsgHandle(); 
	private DlgThread mDlgThread = null; //弹框线程
	
	/**
	 * Plain decimal form with no padding, used for the 1-based row numbers.
	 */
	public String int2String(int intValue) {
		int intNum = intValue;
		String StringNum = "";
		StringNum = Integer.toString(intNum);
		return StringNum;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent iet = getIntent();
        mGuideParam = (GuiderParameters.StartGuideParam) iet.getSerializableExtra("StartGuideParam");
		
		setContentView(R.layout.layout_jobsystem);
		instance = this;
		mLinearLayout = (LinearLayout) findViewById(R.id.jobsListView);
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.sv_jobs);
		// Returning true consumes the touch at the ScrollView itself, so dragging does not scroll
		// the job list.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		initViewContent();
		// Filling the list assigns mTaskCheckBtn from the first item, which the guide thread
		// polls; with an empty list it stays null and the thread waits for a later list.
		refreshJobsListView();
		mCloseButton = (Button) this.findViewById(R.id.btn_close);
		
		// Registers for socket replies so that socketHandleMsg receives the jobs-list response;
		// onKeyDown and shutJobSystemGuiderWindow unregister it.
		NetBusiness.PutSokcetListener(this);
        //新手引导处理
		mDlgThread = new DlgThread();
		mDlgThread.start();
	}

	public void initViewContent() {
		btn_LevelJob = (Button) findViewById(R.id.btn_LevelJob);
		btn_LevelJob.setBackgroundResource(R.drawable.task_main_f);
	}
	
	/**
	 * index is 1-based, as the callers pass i+1. Status 2 means done, which gives green text and
	 * the finish label; any other status counts as undone. The button's id is replaced by the job
	 * id, and row 1's button becomes mTaskCheckBtn for the guide.
	 */
	protected void addJobItem(Player.GmJob gmJob, int index)
	{
		View JobItem = this.getLayoutInflater().inflate(R.layout.job_item, null);
		TextView itemIndex = (TextView) JobItem.findViewById(R.id.itemIndex);
        itemIndex.setText(int2String(index));
		JobsOption.jobOption option = ConfigRes.instance().getJobsOption(false).getJobOption(gmJob.mId);
               
		TextView jobDescription = (TextView) JobItem.findViewById(R.id.jobDescription);
		jobDescription.setText(option.mName);

        TextView jobStatus = (TextView) JobItem.findViewById(R.id.jobStatus);
		if (gmJob.mStatus != 2){
	        jobStatus.setText(this.getString(R.string.taskUndone));
	    }
		else{
			jobStatus.setText(this.getString(R.string.taskDone));
			jobStatus.setTextColor(0xFF33FF00);		
		}

		Button btn_jobCheckIn = (Button) JobItem.findViewById(R.id.btn_jobCheckIn);
		btn_jobCheckIn.setId(gmJob.mId);
		if (gmJob.mStatus != 2)
	        btn_jobCheckIn.setText(this.getString(R.string.checkIn));
		else 
			btn_jobCheckIn.setText(this.getString(R.string.finishJob));
		
		mLinearLayout.addView(JobItem);
		
		if (1 == index){
			mTaskCheckBtn = btn_jobCheckIn;
		}
	}

	protected void clearJobsListView()
	{
		// Guards against a call made before onCreate has found the list container.
		if (mLinearLayout != null){
			mLinearLayout.removeAllViews();
		}
	}

	protected void refreshJobsListView()
	{
		// Rebuilds from scratch every time, so rows never duplicate; a null or empty model list
		// leaves the view empty.
		clearJobsListView();
		if (jobFoucusOn == JobFoucusOn.F_OnLevel)
			initLevelJobsListView();
		else if (jobFoucusOn == JobFoucusOn.F_OnDaily)
			initDailyJobsListView();
		else if (jobFoucusOn == JobFoucusOn.F_OnHidden)
			initHiddenJobsListView();
	}
	
	protected void initLevelJobsListView()
	{
		List<Player.GmJob> gmJobsList = gmCenter.getJobsList().mGmMainlineJobsList;
		if (gmJobsList != null)
		{
			for(int i = 0; i < gmJobsList.size(); i++){
				Player.GmJob gmJob = gmJobsList.get(i);
				addJobItem(gmJob, i+1);
			}
		}		
	}
	
	protected void initDailyJobsListView()
	{
		List<Player.GmJob> gmJobsList = gmCenter.getJobsList().mGmDailyJobsList;
		if (gmJobsList != null)
		{
			for(int i = 0; i < gmJobsList.size(); i++){
				Player.GmJob gmJob = gmJobsList.get(i);
				addJobItem(gmJob, i+1);
			}
		}		
	}

	protected void initHiddenJobsListView()
	{
		List<Player.GmJob> gmJobsList = gmCenter.getJobsList().mGmHiddenJobsList;
		if (gmJobsList != null)
		{
			for(int i = 0; i < gmJobsList.size(); i++){
				Player.GmJob gmJob = gmJobsList.get(i);
				addJobItem(gmJob, i+1);
			}
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
	/** 获取任务列表回应的处理句柄 */
	public boolean getJobsListRespHandle(ProtoPlayer.Jobs answer) {
		// The wait dialog is dismissed before any checks, so it closes on error replies too; a
		// null answer returns false without an error dialog.
		cancelNetDialog();
		if (answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()) {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}
		
		List<ProtoPlayer.Job> jobsList = answer.getJobsList();
		Player.GmJobsList gmJobsList = gmCenter.getJobsList();  
		// The model is replaced before the redraw, because refreshJobsListView reads the rows from
		// gmCenter and not from the reply.
		gmJobsList.setJobsList(jobsList);
		refreshJobsListView();
		return true;
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		 boolean bHandled = false;
		 switch (msg.what) {
		 
		 case 61442: 
			 //任务列表回应
		 {
			 // Message 61442 is only handled when arg1 is 63; other arg1 values fall through as
			 // unhandled, so false is returned.
			 if (63 == msg.arg1) {
				getJobsListRespHandle((ProtoPlayer.Jobs)msg.obj);
				bHandled = true;
		    }
		 }
		 break; 
		 case 61446: {
			// Message 61446 goes to netTimeout, whose result decides whether it counts as handled;
			// any other what returns false.
			bHandled = netTimeout();
		}
		 }
		return bHandled;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // Only RESULT_OK triggers a request. The wait dialog shown here is dismissed when
            // getJobsListRespHandle runs.
            case RESULT_OK: {
            	NetBusiness.getEnabledJobs(jobTypeGet);
		        showNetDialog(getString(R.string.dataRequesting));

                break;
            }

        }
    }
    
	@Override
	protected void onDestroy() {
		// mDlgThread is always assigned in onCreate, so it is not null here; clearing the flag
		// ends the polling loop.
		mDlgThread.flag = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unregisters first so that no socket reply reaches this activity after it finishes.
			NetBusiness.RemoveSocketListener(this);
			GuiderDialogManager.instance().closeGuiderDialog("JobSystemGuider");
			instance = null;
			this.setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Returns the first row's job id, because addJobItem set that button's view id to the job id;
     * it needs at least one row to be shown.
     */
    public int getGuideJobID(){
    	return mTaskCheckBtn.getId();
    }
	/////////////////////////////////////////////////
	//新手引导需要
	public void shutJobSystemGuiderWindow(){
		NetBusiness.RemoveSocketListener(this);
		GuiderDialogManager.instance().closeGuiderDialog("JobSystemGuider");
		instance.finish();
		instance = null;
	}
	
	/**
	 * Guide icon 2 maps to the close button, 31 and 33 both map to the first row's check button,
	 * and any other number returns null.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo) {
		gameGuider.guideIconInfo iconInfo = null;
		int[] dstLocation = new int[2];
		switch(gIconNo) {

			case 2:
				iconInfo = new gameGuider.guideIconInfo();
				mCloseButton.getLocationOnScreen(dstLocation);
				iconInfo.mIconWidth = mCloseButton.getWidth();
		        iconInfo.mIconHeight = mCloseButton.getHeight();
		        iconInfo.mIconX = dstLocation[0];
		        iconInfo.mIconY = dstLocation[1];
		        break;
			case 31:
				iconInfo = new gameGuider.guideIconInfo();
				mTaskCheckBtn.getLocationOnScreen(dstLocation);
				iconInfo.mIconWidth = mTaskCheckBtn.getWidth();
		        iconInfo.mIconHeight = mTaskCheckBtn.getHeight();
		        iconInfo.mIconX = dstLocation[0];
		        iconInfo.mIconY = dstLocation[1];
		        break;
			case 33:
				iconInfo = new gameGuider.guideIconInfo();
				mTaskCheckBtn.getLocationOnScreen(dstLocation);
				iconInfo.mIconWidth = mTaskCheckBtn.getWidth();
		        iconInfo.mIconHeight = mTaskCheckBtn.getHeight();
		        iconInfo.mIconX = dstLocation[0];
		        iconInfo.mIconY = dstLocation[1];
		        break;
		}
		return iconInfo;
	}
	
	 /** 开辟线程等待界面就绪后弹出新手引导窗口 */
	private class DlgThread extends Thread {
	        private volatile boolean flag = true;

	        @Override
	        public void run() {
	                while (flag) {
	                	//仅当检查任务按钮已显示在屏幕上后才开启新手弹出框
	                    int iWidth = 0, iHeigth = 0;
	                    
	                    int[] dstLocation = new int[2];
	        			// mTaskCheckBtn stays unset until a row with index 1 exists, so the
	        			// location stays (0,0) and the loop keeps waiting.
	        			if (mTaskCheckBtn != null)
	        				mTaskCheckBtn.getLocationOnScreen(dstLocation);
	        			iWidth = dstLocation[0];
	        			iHeigth = dstLocation[1];
	                		                    
	                	if (iWidth > 0 && iHeigth > 0) {
	                		postMessage(100, 0, 0, null);
	                		flag = false;
	                	}
	                	
	                	try {
	                		// Waits 100 ms between checks, so the button position is polled about
	                		// ten times a second until the first positive value.
	                		Thread.sleep(100);
	                	} catch (InterruptedException e) {
	                		e.printStackTrace();
	                	}
	                }
	        }
	 }
		    
	public  void postMessage(int type, int arg1, int arg2, Object obj) {
	        Message msg = mMsgHandle.obtainMessage();
	        msg.what = type;
	        msg.arg1 = arg1;
	        msg.arg2 = arg2;
	        msg.obj = obj;
	        mMsgHandle.sendMessage(msg);
	 }

	public class MsgHandle extends Handler {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 100:
	                	//启动新手引导
	                	GuiderDialogManager.instance().createGuiderDialog(JobSystemGuider.this, mGuideParam, "JobSystemGuider");
	                	break;
	            }
	        }
	}
		    
	//////////////////////////////////////////////////////

}
