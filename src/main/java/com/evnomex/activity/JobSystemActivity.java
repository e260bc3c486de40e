/*
 * Shows the player's jobs in three tabs (level, daily and hidden), loaded from the server.
 * onCreate registers the activity as a socket listener, asks for enabled jobs and shows a waiting
 * dialog. The reply goes through socketHandleMsg to getJobsListRespHandle, which stores the jobs
 * in the shared GmCenter job list and redraws whichever tab jobFoucusOn marks. Each row's button
 * carries its job id as its view id, and seeJobClick passes that id on to SeeJobActivity. A
 * RESULT_OK return from any started activity requests the list again, and the listener is removed
 * on close, on the back key and on destroy.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing SocketMsgListener lets NetBusiness deliver responses, send errors and timeouts to
 * socketHandleMsg while this activity is registered.
 */
public class JobSystemActivity extends CommonActivity
	implements SocketMsgListener {
	
	private Button btn_LevelJob;
	private Button btn_DailyJob;
	private Button btn_HiddenJob;
	
	protected TextView mNetTextView;							//网络提示标题
	protected AlertDialog mNetTipDlg;
	
	private TextView tv_noJobsDesc;
	
	/**
	 * Singleton whose job lists are filled by the response handler and read by the three
	 * init*ListView methods, so switching tabs needs no new request.
	 */
	private GmCenter gmCenter = GmCenter.instance();
	
    /**
     * Set to JT_ANY in onCreate and reused by onActivityResult, so a refresh asks for the same job
     * type as the first load.
     */
    private ProtoBasis.eJobType jobTypeGet;
    
    private LinearLayout mLinearLayout = null;
    private String jobIdKey = "jobId"; //传递参数时使用
    
    public static enum JobFoucusOn {F_OnLevel, F_OnDaily, F_OnHidden};
    /**
     * Starts on F_OnLevel to match the level button that initViewContent highlights, and decides
     * which list refreshJobsListView rebuilds after a reply.
     */
    private JobFoucusOn jobFoucusOn = JobFoucusOn.F_OnLevel;
    
    /**
     * Only initJobsList fills this field; getJobsListRespHandle declares its own local list with
     * the same name and never touches it.
     */
    private List<ProtoPlayer.Job> jobsList = null;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the game has not started, the activity closes before any layout is set or any
        // socket listener is registered.
        if(!GmGlobal.isGameStart) {
        	finish();
        	return;
        }
        
        setContentView(R.layout.layout_jobsystem);
        
        //帮助
        Button btnHelp = (Button)findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Intent intent = new Intent();
    			intent.setClass(JobSystemActivity.this, HelpDocumentActivity.class);
    			// Request code 0 is not checked in onActivityResult, so if the help screen returns
    			// RESULT_OK the job list is also reloaded.
    			startActivityForResult(intent, 0);
    		}
        });	
        
        //关闭
        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				setResult(0, null);
				// The listener is dropped before finish so this closing activity gets no further
				// socket messages.
				NetBusiness.RemoveSocketListener(JobSystemActivity.this);
				finish();
			}
        });
        
        mLinearLayout = (LinearLayout)findViewById(R.id.jobsListView);
        
        // Must follow setContentView, because initViewContent looks up views in that layout.
        initViewContent();
        
        // Registering before the request is sent lets the reply reach socketHandleMsg.
        NetBusiness.PutSokcetListener(this);
        
        jobTypeGet = ProtoBasis.eJobType.JT_ANY;
        NetBusiness.getEnabledJobs(jobTypeGet);
		showNetDialog(getString(R.string.dataRequesting));
		
		Resource.TASKFINISH = false;
    }
	
	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}
	
	public void initViewContent() {
		btn_LevelJob = (Button)findViewById(R.id.btn_LevelJob);
		btn_LevelJob.setBackgroundResource(R.drawable.task_main_f);
		LevelJobClick levelJobListener = new LevelJobClick();
		btn_LevelJob.setOnClickListener(levelJobListener);
		
		btn_DailyJob = (Button)findViewById(R.id.btn_DailyJob);
		DailyJobClick dailyJobListener = new DailyJobClick();
		btn_DailyJob.setOnClickListener(dailyJobListener);
		
		btn_HiddenJob = (Button)findViewById(R.id.btn_HiddenJob);
		HiddenJobClick hiddenJobListener = new HiddenJobClick();
		btn_HiddenJob.setOnClickListener(hiddenJobListener);
		
		tv_noJobsDesc = (TextView)findViewById(R.id.tv_noJobDesc);
	}
	
	/**
	 * Inflates one row and appends it to the list. Callers pass a 1-based index, the name comes
	 * from the jobs config entry for gmJob.mId, and status 2 means done. For example, mId 7 with
	 * status 2 shows the done text in green and a finishJob button whose id is 7.
	 */
	protected void addJobItem(Player.GmJob gmJob, int index) {
		LayoutInflater inflater = getLayoutInflater();
		View JobItem = inflater.inflate(R.layout.job_item, null);
		
	    TextView itemIndex = (TextView)JobItem.findViewById(R.id.itemIndex);
	    itemIndex.setText(int2String(index));
	    
	    JobsOption jobsOption = ConfigRes.instance().getJobsOption(false);
	    JobsOption.jobOption jobOption = jobsOption.getJobOption(gmJob.mId);
	    TextView jobDescription = (TextView)JobItem.findViewById(R.id.jobDescription);
	    jobDescription.setText(jobOption.mName);
	    
	    // status 2: job done
	    TextView jobStatus = (TextView)JobItem.findViewById(R.id.jobStatus);
	    if(gmJob.mStatus != 2) {
	    	jobStatus.setText(getString(R.string.taskUndone)); // not done
	    }
	    else {
	    	jobStatus.setText(getString(R.string.taskDone));
	    	// Opaque ARGB colour: alpha FF, then red 33, green FF, blue 00.
	    	int color = 0xFF33FF00;
	    	jobStatus.setTextColor(color);
	    }
		
		Button btn_jobCheckIn = (Button)JobItem.findViewById(R.id.btn_jobCheckIn);
		// Replacing the layout id with the job id lets the single shared seeJobClick handler tell
		// the rows apart through v.getId().
		btn_jobCheckIn.setId(gmJob.mId);
		if(gmJob.mStatus != 2) {
			btn_jobCheckIn.setText(getString(R.string.checkIn));
		}
		else {
			btn_jobCheckIn.setText(getString(R.string.finishJob));
		}
		seeJobClick seeJobListener = new seeJobClick();
		btn_jobCheckIn.setOnClickListener(seeJobListener);
		
		mLinearLayout.addView(JobItem);
	}
	
	protected void clearJobsListView() {
		// mLinearLayout stays null until onCreate finds it, so an early clear call does nothing.
		if(mLinearLayout != null)
			mLinearLayout.removeAllViews();
	}
	
	/**
	 * Clears the list before rebuilding it, so the rows are not appended twice.
	 */
	protected void refreshJobsListView() {	//重绘任务列表
		clearJobsListView();
		if(jobFoucusOn == JobFoucusOn.F_OnLevel) {
			initLevelJobsListView();
		}
		else if(jobFoucusOn == JobFoucusOn.F_OnDaily) {
			initDailyJobsListView();
		}
		else if(jobFoucusOn == JobFoucusOn.F_OnHidden) {
			initHiddenJobsListView();
		}
	}
	
	/**
	 * When the mainline list is null, no rows are added and the no-jobs text keeps whatever
	 * visibility it had before. An empty list shows that text instead.
	 */
	protected void initLevelJobsListView() {	
		List<Player.GmJob> gmJobsList = gmCenter.getJobsList().mGmMainlineJobsList;
		if(gmJobsList != null) {
			if(gmJobsList.size() > 0) {
				tv_noJobsDesc.setVisibility(View.GONE);
			}
			else {
				tv_noJobsDesc.setVisibility(View.VISIBLE);
			}
			for(int i = 0; i < gmJobsList.size(); i++) {
				Player.GmJob gmJob = gmJobsList.get(i);
				// Passing i + 1 numbers the rows from 1, so the first row shows "1".
				addJobItem(gmJob, i + 1);
			}
		}
	}
	
	/**
	 * Same flow as the level tab, but it reads the daily list.
	 */
	protected void initDailyJobsListView() {	
		List<Player.GmJob> gmJobsList = gmCenter.getJobsList().mGmDailyJobsList;
		if(gmJobsList != null) {
			if(gmJobsList.size() > 0) {
				tv_noJobsDesc.setVisibility(View.GONE);
			}
			else {
				tv_noJobsDesc.setVisibility(View.VISIBLE);
			}
			for(int i = 0; i < gmJobsList.size(); i++) {
				Player.GmJob gmJob = gmJobsList.get(i);
				addJobItem(gmJob, i + 1);
			}
		}
	}
	
	/**
	 * Same flow as the level tab, but it reads the hidden list.
	 */
	protected void initHiddenJobsListView() {	
		List<Player.GmJob> gmJobsList = gmCenter.getJobsList().mGmHiddenJobsList;
		if(gmJobsList != null) {
			if(gmJobsList.size() > 0) {
				tv_noJobsDesc.setVisibility(View.GONE);
			}
			else {
				tv_noJobsDesc.setVisibility(View.VISIBLE);
			}
			for(int i = 0; i < gmJobsList.size(); i++) {
				Player.GmJob gmJob = gmJobsList.get(i);
				addJobItem(gmJob, i + 1);
			}
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Always closes the waiting dialog first. It returns true only for an OK reply. A null answer
     * returns false with no message, and any other error code shows an error dialog with its
     * numeric value.
     */
    public boolean getJobsListRespHandle(ProtoPlayer.Jobs answer) {
    	boolean index = false;
    	cancelNetDialog();
    	if(answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()){
    		if(answer != null) {
    			showErrorDialog(answer.getErrCode().getNumber());
    		}
		}
    	else {
    		index = true;
    		List<ProtoPlayer.Job> jobsList = answer.getJobsList();
    		Player.GmJobsList gmJobsList = gmCenter.getJobsList();
    		// The reply is stored in GmCenter before the redraw, so refreshJobsListView reads the
    		// new data for the current tab.
    		gmJobsList.setJobsList(jobsList);
    		refreshJobsListView();
    	}
    	return index;
    }
    
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean ret = false;
		// Only messages whose arg1 is 63 (the jobs request) are handled. A send error also needs a
		// nonzero arg2. Anything else leaves ret false.
		switch(msg.what)
		{
			case 61442: // response
				if(63 == msg.arg1){ // jobs request
					ProtoPlayer.Jobs answer = (ProtoPlayer.Jobs)msg.obj;
					getJobsListRespHandle(answer);
					ret = true;
				}
				break;
				
			case 61441: // send error
				if(msg.arg2 != 0 && 63 == msg.arg1){
					ret = netSendFail();
				}
			break;
		    case 61446: // timeout
		        if( 63 == msg.arg1){
		            ret = netTimeout();
		        }
		        break;
		}
		return ret;
	}
    
    //查看task时，返回刷新任务列表
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked. A RESULT_OK from either the help screen (request 0) or the
		// job view (request 1) sends a new request and shows the waiting dialog.
		switch (resultCode) {	
		case Activity.RESULT_OK:
			NetBusiness.getEnabledJobs(jobTypeGet);
			showNetDialog(getString(R.string.dataRequesting));
			break;
		default:
			break;	
		}
	}
	
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) { //返回
   		// Back removes the listener and sets result 0 before finishing, the same as the close
   		// button. super still gets the key event afterwards.
   		if(keyCode == KeyEvent.KEYCODE_BACK) {
   			NetBusiness.RemoveSocketListener(this);
   			setResult(0, null);
   			finish();
   		}
   		return super.onKeyDown(keyCode, event);
   	}
    
    @Override
    protected void onDestroy() {
        // Covers exits that skip the close button and the back key, so the listener is removed
        // whenever the activity is destroyed.
        NetBusiness.RemoveSocketListener(this);
        super.onDestroy();
    }
    
    /**
     * Each tab listener highlights its own button, resets the other two, rebuilds the list from
     * the cached GmCenter data with no network call, and then records the tab.
     */
    public class LevelJobClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            btn_LevelJob.setBackgroundResource(R.drawable.task_main_f);
            btn_DailyJob.setBackgroundResource(R.drawable.task_daily_nf);
            btn_HiddenJob.setBackgroundResource(R.drawable.task_special_nf);
            clearJobsListView();
            initLevelJobsListView();
            // Recording the tab lets a later reply redraw this tab rather than the previous one.
            jobFoucusOn = JobFoucusOn.F_OnLevel;
        }
        
    }
    
    public class DailyJobClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            btn_DailyJob.setBackgroundResource(R.drawable.task_daily_f);
            btn_LevelJob.setBackgroundResource(R.drawable.task_main_nf);
            btn_HiddenJob.setBackgroundResource(R.drawable.task_special_nf);
            clearJobsListView();
            initDailyJobsListView();
            jobFoucusOn = JobFoucusOn.F_OnDaily;
        }
    }
    
    public class HiddenJobClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            btn_HiddenJob.setBackgroundResource(R.drawable.task_special_f);
            btn_LevelJob.setBackgroundResource(R.drawable.task_main_nf);
            btn_DailyJob.setBackgroundResource(R.drawable.task_daily_nf);
            clearJobsListView();
            initHiddenJobsListView();
            jobFoucusOn = JobFoucusOn.F_OnHidden;
        }
    }
    
    /**
     * Builds 14 jobs locally. cfgNo 1 to 12 are mainline, 13 is daily and 14 is hidden, and every
     * field is derived from i. For example, i = 3 gives lastTime 8, achieveTimes 9 and totalTimes
     * 12.
     */
    public void initJobsList() {
    	jobsList = new ArrayList<ProtoPlayer.Job>();
    	int i = 0;
		for(i = 1; i < 13; i++) {
    		ProtoPlayer.Job.Builder job = ProtoPlayer.Job.newBuilder();
    		job.setCfgNo(i);
    		job.setType(ProtoBasis.eJobType.JT_MAINLINE);
    		job.setLastTime(i+5);
    		job.setAchieveTimes(i+6);
    		job.setTotalTimes(i+9);
    		// Among mainline jobs, only cfgNo 1, 3 and 5 are enabled and the other nine are
    		// achieved. The daily and hidden jobs get no status.
    		if(i == 1 || i == 3 || i == 5) {
    			job.setStatus(ProtoBasis.eJobStatus.JS_ENABLED);
    		}
    		else {
    			job.setStatus(ProtoBasis.eJobStatus.JS_ACHIEVED);
    		}
    		
    		jobsList.add(job.build());
    	}
    	
    	for(i = 13; i < 14; i++) {
    		ProtoPlayer.Job.Builder job = ProtoPlayer.Job.newBuilder();
    		job.setCfgNo(i);
    		job.setType(ProtoBasis.eJobType.JT_DAILY);
    		job.setLastTime(i+8);
    		job.setAchieveTimes(i+3);
    		job.setTotalTimes(i+5);
    		
    		jobsList.add(job.build());
    	}
    	
    	for(i = 14; i < 15; i++) {
    		ProtoPlayer.Job.Builder job = ProtoPlayer.Job.newBuilder();
    		job.setCfgNo(i);
    		job.setType(ProtoBasis.eJobType.JT_HIDDEN);
    		job.setLastTime(i+86);
    		job.setAchieveTimes(i+2);
    		job.setTotalTimes(i+5);
    		
    		jobsList.add(job.build());
    	}	
    }
    
    
    /**
     * Reads the job id from the clicked button's view id, which addJobItem set, and starts
     * SeeJobActivity with request code 1. A RESULT_OK return reloads the list.
     */
    public class seeJobClick implements View.OnClickListener {
    	
		@Override
		public void onClick(View v) {
            
            Intent intent = new Intent();
            intent.setClass(JobSystemActivity.this, SeeJobActivity.class);
            Bundle bundle = new Bundle();
            int jobId = v.getId();
            bundle.putInt(jobIdKey, jobId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
		}
    	
    	
    }
    
}
