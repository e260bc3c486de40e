/*
 * Shows one job's details and rewards and lets the player claim them over the network. onCreate
 * reads the job id from the launching intent, looks up the job's configured option and the
 * player's live job state, fills the text views, appends reward rows to rewardsView and registers
 * the activity as a socket listener. A claim first checks resource storage and knapsack room; when
 * room is short, a dialog offers to claim anyway. The server's answer comes back through
 * socketHandleMsg into getRewardsRespHandle. On success that method applies the reward locally,
 * deletes the job, requests a data sync and shows a rewards dialog whose dismissal finishes with
 * RESULT_OK.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

import java.util.ArrayList;

/**
 * Receives socket messages from its registration at the end of onCreate until the close button,
 * back key, reward dialog dismissal or onDestroy removes it.
 */
public class SeeJobActivity extends CommonActivity implements SocketMsgListener {

	private ConfigRes gameConfigRes = ConfigRes.instance();
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Configured definition of the job: texts, type, reward resources, props, reputation and
	 * spots; set in onCreate and read by every view builder and by the claim path.
	 */
	private JobsOption.jobOption jobItemOption;
	/**
	 * Player's live state for the job, supplying the progress counts and the status that decides
	 * whether the claim button shows.
	 */
	private Player.GmJob gmJob;
	private String jobIdKey = "jobId";
	private int jobId = 0;
	private LinearLayout rewardsView ;
	/**
	 * Reward cells per row: four for resources, three for props; the row counts are derived from
	 * these by rounding the division up.
	 */
	private int ResperLine = 4;
	private int PropperLine = 3;
	/**
	 * Cached capacity warning dialog, so a repeated failed claim re-shows it instead of building
	 * another; reset to null on every dismissal.
	 */
	private Dialog  mGetRewardsDlg = null;
	/**
	 * Set true only after an OK claim answer; it blocks further claim requests and selects
	 * RESULT_OK over RESULT_CANCELED when leaving.
	 */
	private boolean isGetRewSucceed=false;
	/**
	 * Outcome of the last capacity check, read by showCapacityNotEnoughDialog to choose the
	 * failure text.
	 */
	private CapacityState capacityStatus = CapacityState.CapacityOK;
	
	/** 显示网络错误 */
	protected TextView mNetTextView;
	/** 网络提示 */
	protected AlertDialog mNetTipDlg;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a started game the activity closes at once, with no layout and no socket
		// listener set up.
		if (!GmGlobal.isGameStart) {
			finish();
			
		} else {

		
			this.setContentView(R.layout.layout_seejob);
			
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SeeJobActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The caller learns from the result code whether a reward was claimed during
					// this visit.
					if(isGetRewSucceed){
						setResult(RESULT_OK, null);
					}
					else{
						setResult(RESULT_CANCELED, null);	
					}
					// Unregistering before finish keeps answers that arrive later from being
					// delivered to a closing screen.
					NetBusiness.RemoveSocketListener(SeeJobActivity.this);
					finish();
				}
			});
			
			Bundle bundle = getIntent().getExtras();
			// This id drives both lookups below, the configured option and the player's job entry.
			jobId = bundle.getInt(jobIdKey);
			
			jobItemOption = gameConfigRes.getJobsOption(false).getJobOption(jobId);
			
			gmJob = gmCenter.getJobsList().getJobById(jobId);
			
			rewardsView = (LinearLayout) findViewById(R.id.rewardsView);
			
			// Builders append in order, so the extra text row comes first, then resource rows,
			// then prop rows.
			initViewContent();
			putExtraTextView(rewardsView);
			putRewardsResView(rewardsView);
			putRewardsPropView(rewardsView);
			
			// Registration comes last, after every field the message handlers read has been set.
			NetBusiness.PutSokcetListener(SeeJobActivity.this);
		}
	}	
	
	//////////////////////页面所有功能实现方法//////////////////////
	public String int2String(int intValue){
		
		return Integer.toString(intValue);		
	}
	
	/**
	 * Fills texts from the job option and progress from gmJob; type 1, 2 and 3 map to the level,
	 * daily and hidden labels, and any other type leaves that label as laid out.
	 */
	public void initViewContent(){		
		
		TextView jobNameText = (TextView)this.findViewById(R.id.jobNameText);
		jobNameText.setText(jobItemOption.mName);
		
		TextView jobDescText = (TextView)this.findViewById(R.id.jobDescText);
		jobDescText.setText(jobItemOption.mDesc);
		
		TextView jobAimDescText = (TextView)this.findViewById(R.id.jobAimDesc);
		jobAimDescText.setText(jobItemOption.mAim);
		
		TextView jobTypeName = (TextView)this.findViewById(R.id.jobTypeName);
		
		int jobType = jobItemOption.mType;
		
		switch(jobType){
			case 1:
				jobTypeName.setText(getString(R.string.LevelJobLabel));
				
				break;
			
			case 2:
				jobTypeName.setText(getString(R.string.DailyJobLabel));
				
				break;
			case 3:
				jobTypeName.setText(getString(R.string.HiddenJobLabel));	
				
				break;
		}
		
		TextView jobCurProgress = (TextView)this.findViewById(R.id.jobCurProgress);
		// Achieved and total counts go into two separate views rather than one combined string.
		jobCurProgress.setText(int2String(gmJob.mAchievetimes));
		
		TextView jobTotalProgress = (TextView)this.findViewById(R.id.jobTotalProgress);
		jobTotalProgress.setText(int2String(gmJob.mTotaltimes));
		
		Button		btn_receiveRewards		= ( Button ) findViewById( R.id.btn_receiveRewards );
		getRewardsClick getRewardsListener	= new getRewardsClick();
		btn_receiveRewards.setOnClickListener( getRewardsListener );
		
		// the receive button is only shown for status 2
		if(gmJob.mStatus!= 2){
			btn_receiveRewards.setVisibility(View.GONE);
		}
			
	}
	
	
	/**
	 * Counts the nonzero resource kinds among seven: wood, stone, iron, grain, copper, gold and
	 * population. Example: wood 100 and gold 5 with the rest zero gives 2; negative amounts also
	 * count, since only zero is skipped.
	 */
	public int CountRewardsResTypeNumber(ConsumeRes rewardsRes){
		int resTypeCnt = 0;
		
		if(rewardsRes.mWood!=0.0f) resTypeCnt++;
		if(rewardsRes.mStone!=0.0f) resTypeCnt++;
		if(rewardsRes.mIron!=0.0f) resTypeCnt++;
		if(rewardsRes.mGrain!=0.0f) resTypeCnt++;
		if(rewardsRes.mCopper!=0.0f) resTypeCnt++;
		if(rewardsRes.mGold!=0.0f) resTypeCnt++;
		if(rewardsRes.mPopulation!=0) resTypeCnt++;
		
		return resTypeCnt;
	}
	
	
	
	/**
	 * Builds one row holding only the positive values among reputation, attribute spots and skill
	 * spots, each as white 16 sp text of its label, two spaces and the amount; when none is
	 * positive no row is added.
	 */
	public void putExtraTextView(LinearLayout ListView){
		int i = 0;
		LinearLayout ExtraLayout = null;
		
		if(jobItemOption.mReputation > 0){
			// i stays 0, so the reputation branch always creates the row; the later branches
			// create it only when it is still null.
			if(i == 0)
			{
				ExtraLayout = new LinearLayout(this);
			}
			TextView getReputation = new TextView(this);
			String ReputationDesc = new StringBuilder(String.valueOf(getString(R.string.jobReputation))).append("  ").append(jobItemOption.mReputation).toString();
			getReputation.setText(ReputationDesc);
			
			getReputation.setTextSize(16f);
			getReputation.setTextColor(getResources().getColor(R.color.White)); 
			ExtraLayout.addView(getReputation);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first label gets a 10 px left margin and later ones 30 px, which spaces the
			// labels along the row.
			params.setMargins(10, 0, 0, 0);
			getReputation.setLayoutParams(params);
		}		
		
		if(jobItemOption.mAttrSpots > 0){
			if(ExtraLayout == null)
			{
				ExtraLayout = new LinearLayout(this);
			}
			TextView getAttrSpots = new TextView(this);
			String AttrSpotsDesc = new StringBuilder(String.valueOf(getString(R.string.jobAttrSpots))).append("  ").append(jobItemOption.mAttrSpots).toString();
			getAttrSpots.setText(AttrSpotsDesc);			
			getAttrSpots.setTextSize(16f);
			getAttrSpots.setTextColor(getResources().getColor(R.color.White)); 
			ExtraLayout.addView(getAttrSpots);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			getAttrSpots.setLayoutParams(params);
		}		
		
		if(jobItemOption.mSkillSpots > 0){
			if(ExtraLayout == null)
			{
				ExtraLayout = new LinearLayout(this);
			}
			TextView getSkillSpots = new TextView(this);
			String SkillSpotsDesc = new StringBuilder(String.valueOf(getString(R.string.jobSkillSpots))).append("  ").append(jobItemOption.mSkillSpots).toString();
			getSkillSpots.setText(SkillSpotsDesc);			
			getSkillSpots.setTextSize(16f);
			getSkillSpots.setTextColor(getResources().getColor(R.color.White)); 
			ExtraLayout.addView(getSkillSpots);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			getSkillSpots.setLayoutParams(params);
		}
		
		// Adding only when created avoids an empty row when the job has none of these rewards.
		if(ExtraLayout != null)
		{
			ListView.addView(ExtraLayout);
		}
	}
	
	/**
	 * Lays out nonzero resources in rows of ResperLine, rounding up. Example: three kinds give 3/4
	 * = 0 plus 1 for the remainder, so one row of three cells; five kinds give two rows, four
	 * cells then one.
	 */
	public void putRewardsResView(LinearLayout ListView){
		
		//获得哪些资源不为零
		ConsumeRes rewardsRes = ConsumeRes.createConsumeRes(jobItemOption.mRes);
		
		// The count is taken before the loop, because the loop zeroes fields of rewardsRes as it
		// draws them.
		int ResTypeNumber = CountRewardsResTypeNumber(rewardsRes);
		
		int resLine = ResTypeNumber/ResperLine ;
		
		int reste = ResTypeNumber%ResperLine ;
		
		if(reste != 0){
			resLine += 1;
		}
		
		for(int i = 0;i<resLine;i++){
			//创建新的行
			LinearLayout resLineView = new LinearLayout(this);
			//设置布局为水平方向  
			resLineView.setOrientation(LinearLayout.HORIZONTAL);
			//底部对齐  
			resLineView.setGravity(Gravity.BOTTOM);
			
			for(int j=0;j<ResperLine;j++){
				
				// Recounting per slot ends the last row early once every nonzero resource has been
				// drawn.
				if(CountRewardsResTypeNumber(rewardsRes)==0)
					
					break;
				
				else{
					View rewardsView = this.getLayoutInflater().inflate(R.layout.rewards_item, null);
					
					ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
					TextView rewardsCount = (TextView)rewardsView.findViewById( R.id.rewardsCount);
					
					// Each cell takes the first still-nonzero resource in fixed order and zeroes
					// it, so every kind appears exactly once in that order.
					if(rewardsRes.mWood != 0.0f){
						rewardsImg.setImageResource(R.drawable.res_wood1);
						// Amounts are floats cast to int, so fractions are dropped; 12.7 shows as
						// 12.
						rewardsCount.setText(int2String((int)rewardsRes.mWood));
						rewardsRes.mWood = 0.0f;
					}
					else if(rewardsRes.mStone != 0.0f){
						rewardsImg.setImageResource(R.drawable.res_stone1);
						rewardsCount.setText(int2String((int)rewardsRes.mStone));
						rewardsRes.mStone = 0.0f;
					}
					else if(rewardsRes.mIron != 0.0f){
						rewardsImg.setImageResource(R.drawable.res_iron1);
						rewardsCount.setText(int2String((int)rewardsRes.mIron));
						rewardsRes.mIron = 0.0f;
					}
					else if(rewardsRes.mGrain != 0.0f){
						rewardsImg.setImageResource(R.drawable.res_grain1);
						rewardsCount.setText(int2String((int)rewardsRes.mGrain));
						rewardsRes.mGrain = 0.0f;
					}
					else if(rewardsRes.mCopper != 0.0f){
						rewardsImg.setImageResource(R.drawable.res_coppercash1);
						rewardsCount.setText(int2String((int)rewardsRes.mCopper));
						rewardsRes.mCopper = 0.0f;
					}
					else if(rewardsRes.mGold != 0.0f){
						rewardsImg.setImageResource(R.drawable.res_gold1);
						rewardsCount.setText(int2String((int)rewardsRes.mGold));
						rewardsRes.mGold = 0.0f;
					}
					else if(rewardsRes.mPopulation != 0.0f){
						rewardsImg.setImageResource(R.drawable.res_person1);
						rewardsCount.setText(int2String((int)rewardsRes.mPopulation));
						rewardsRes.mPopulation = 0.0f;
					}
					resLineView.addView(rewardsView);
				}				
			}//end of the for loop
			
			ListView.addView(resLineView);
		}
	}
	
	
	/**
	 * Shows the job's props in rows of PropperLine, each cell holding the icon found by its icon
	 * name and "X" plus the amount. Example: seven props give 7/3 = 2 plus 1, so rows of 3, 3 and
	 * 1 cells.
	 */
	public void putRewardsPropView(LinearLayout ListView){
		// Judge how many props to show 
		ArrayList<Player.GmProps> propsList = jobItemOption.propsList;
		
		int propLine = propsList.size()/PropperLine;
		
		int reste = propsList.size()%PropperLine;
		
		if(reste!=0){			
			propLine ++;
		}
		
		for(int i=0;i<propLine;i++){
			LinearLayout propLineView = new LinearLayout(this);
			//设置布局为水平方向  
			propLineView.setOrientation(LinearLayout.HORIZONTAL);
			//底部对齐  
			propLineView.setGravity(Gravity.BOTTOM);	
			
			// The index bound stops the final row at the end of the list.
			for(int j=0;j<PropperLine && PropperLine*i+j < propsList.size();j++){
				
				View rewardsView = this.getLayoutInflater().inflate(R.layout.rewards_item, null);
								
				ImageView rewardsImg = (ImageView)( rewardsView.findViewById(R.id.rewardsImg) );
				TextView rewardsCount = (TextView)( rewardsView.findViewById(R.id.rewardsCount) );
				
				Player.GmProps props = propsList.get( PropperLine*i+j );
								
				// A failed icon lookup is printed, and the cell still shows its amount without a
				// background.
				try {
					rewardsImg.setBackgroundResource(GeneralFunction.getDrawableId(props.mIconName));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				rewardsCount.setText( "X"+int2String( props.mAmount ) );
				
				propLineView.addView(rewardsView);				
			}
			
			ListView.addView(propLineView);
		}
				
	}	
	
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	
	/**
	 * Handles the finish-job answer. It always closes the progress dialog; only an OK error code
	 * applies the reward, a non-null failure shows the error-code dialog, and a null answer does
	 * nothing more. Returns true only on success.
	 */
	public boolean getRewardsRespHandle( ProtoBasis.CommonAnswer answer ) {
		
		boolean isHandled = false;
		cancelNetDialog();
		
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			//获得并处理数据  
			
			//添加生成产生的资源
			GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
			// Adds the reward to the locally tracked resource totals, the same totals that
			// checkStorageAndPackageCapacity compares against their maxima.
			generateRes.addGeneratedRes(jobItemOption.mRes);
			
			//删除已经领取奖励的任务
			Player.GmJobsList gmJobsList = gmCenter.getJobsList();
			// Removes the job from the player's list, so a later lookup of this id finds no entry.
			gmJobsList.deleteJob(jobId);			
			
			// Set before the dialog is shown, so its dismiss listener finishes the activity and
			// further claim clicks are ignored.
			isGetRewSucceed = true;
			
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			
			// Builds a SYNC_STH request for the current city that asks for corps, player level,
			// production, resources and reputation, sent with 82 as the second argument.
			ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
			
			ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
			cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);    						
			
			varDatPackReq.setCityId(gmCityInfo.mCityId);  //设置城市ID				
			varDatPackReq.setCmd(cmdBuilder);  //设置命令    				
			
			varDatPackReq.setSyncCorps(true);  //同步部队数据
			varDatPackReq.setSyncPlayerLevel(true);  //同步玩家等级信息
	 		varDatPackReq.setSyncProd(true);  //同步产量数据
	 		varDatPackReq.setSyncRes(true);  //同步资源数据
	 		varDatPackReq.setSyncReputation(true);  //同步声望信息
			
			NetBusiness.getVarData(varDatPackReq.build(), 82);
			
			//update  the player knapsack info
			NetBusiness.getPlayerKnapsack( gmCenter.getPlayer().mPlayerId );
			
			Dialog getRewardsDlg = new GetRewardsDialog(SeeJobActivity.this, R.style.comdialog, jobId);
			
			getRewardsDlg.show();
			
			// On dismissal it closes any capacity dialog, unregisters the listener and finishes
			// with RESULT_OK.
			getRewardsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					//finish the job 
					if(isGetRewSucceed){
						
						if( mGetRewardsDlg != null ) {
							mGetRewardsDlg.dismiss();
							mGetRewardsDlg = null;
						}
						NetBusiness.RemoveSocketListener(SeeJobActivity.this);
						
						SeeJobActivity.this.setResult(RESULT_OK, null);
						finish();
					}
				}
			});
			
			//通知新手任务
			if( jobItemOption.mId == 10324 ) {
				// Runs only for job option id 10324: GmEnter.app is cast to MainActivity and, when
				// present, is posted a message with arguments 8, 214 and 0.
				MainActivity mainActivity = ( MainActivity ) GmEnter.app;
				if( mainActivity != null ) {
					mainActivity.postMessage( 8, 214 , 0, null, null );
				}
			}
			isHandled = true;
			
		} else if( null != answer ) {
			// The numeric error code is passed on so the dialog can describe the failure.
			showErrorDialog( answer.getErrCode().getNumber() );
		}
		
		return isHandled;
	}
	
	/**
	 * Reacts only to messages with arg1 66. Kind 61442 carries the answer in obj; 61441 goes to
	 * netSendFail only when arg2 is nonzero; 61446 goes to netTimeout. Anything else returns
	 * false.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean isHandled = false;
		
		switch (msg.what) {
			
		case 61441:
			if( 0 == msg.arg2 || 66 != msg.arg1 ) {
				break;
			}
			
			isHandled = netSendFail();
			
			break;
			
		case 61442:
			if( 66 == msg.arg1 ) {
				getRewardsRespHandle( (ProtoBasis.CommonAnswer) msg.obj  );
				// Reported as handled even when the answer carried an error code, because
				// getRewardsRespHandle's return value is not used.
				isHandled = true;
			}
			
			break;
			
		case 61446:
			if( 66 != msg.arg1 ) {
				break;
			}
			
			isHandled = netTimeout();
			
			break;
		
		}
		
		return isHandled;
	}		
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	
		// The back key mirrors the close button: unregister, set the result code by claim success,
		// then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			if(isGetRewSucceed){
				setResult(RESULT_OK, null);
			}
			else{
				setResult(RESULT_CANCELED, null);
			}
			finish();
		}		
		return super.onKeyDown(keyCode, event);
	}
	///////////////////////////各种靠事件触发的类和函数////////////////////////////
	
	public class getRewardsClick implements View.OnClickListener
	{
		@Override
		public void onClick(	View	v	 ) {
			
			// After a successful claim further clicks do nothing, so the job cannot be finished
			// twice from this screen.
			if(!isGetRewSucceed){
				
				// Stored in the field so the warning dialog can pick its text.
				capacityStatus = checkStorageAndPackageCapacity();
				
				if(capacityStatus == CapacityState.CapacityOK){
					long cityId = GmCenter.instance().getGmCityInfo().mCityId;
					
					// Sends the finish request; the answer arrives later through socketHandleMsg
					// while the progress dialog stays up.
					NetBusiness.finishJob(jobItemOption.mId, cityId);
					
					showNetDialog(getString(R.string.dataRequesting));	
				}
				else {
					
					showCapacityNotEnoughDialog();
				}
			}
		}
	}
	
	/**
	 * Declared in the order the checks run: copper limit first, then resource storage, then
	 * knapsack room.
	 */
	public enum CapacityState{
		CapacityOK,
		CopperToplimit,
		StorageNotEnough,
		PackageNotEnough;
	}
	
	/**
	 * 检查玩家的资源存储仓和背包容量是否够
	 */
	private CapacityState checkStorageAndPackageCapacity(){	
		
		// Compares current generated resources plus the reward against their maxima. Example: 900
		// copper held, 200 rewarded, max 1000 gives 1100 > 1000, so CopperToplimit is returned
		// before the other checks. Gold and population are never compared.
		CapacityState status = CapacityState.CapacityOK;
		
		GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes maxConsumeRes =  new ConsumeRes();
		// Both calls fill the ConsumeRes passed in rather than returning a new one.
		generateRes.getMaxGeneratedRes(maxConsumeRes);
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		
		if(haveConsumeRes.mCopper + jobItemOption.mRes.mCopper > maxConsumeRes.mCopper){
			
			status = CapacityState.CopperToplimit;
			return status;
		}
		else if(haveConsumeRes.mStone + jobItemOption.mRes.mStone > maxConsumeRes.mStone
				|| haveConsumeRes.mWood + jobItemOption.mRes.mWood > maxConsumeRes.mWood
				|| haveConsumeRes.mGrain + jobItemOption.mRes.mGrain > maxConsumeRes.mGrain
				|| haveConsumeRes.mIron + jobItemOption.mRes.mIron > maxConsumeRes.mIron){
			
			status = CapacityState.StorageNotEnough;
			return status;
		}
		
		// a gold-only resource reward without props skips the knapsack check
		if(jobItemOption.propsList.isEmpty()
				&& jobItemOption.mRes.mCopper == 0 
				&& jobItemOption.mRes.mWood == 0
				&& jobItemOption.mRes.mStone == 0
				&& jobItemOption.mRes.mIron == 0
				&& jobItemOption.mRes.mGrain == 0
				&& jobItemOption.mRes.mGold > 0){
			
			status = CapacityState.CapacityOK;
		}
		else{
			Player.GmKnapsack curPackageInfo = GmCenter.instance().getKnapsack();
			// The knapsack must have at least as many unused slots as the props need.
			if(needNumForGetProp() > curPackageInfo.getKnapsackUnusedVolume()){
				status = CapacityState.PackageNotEnough;
			}
		}
 
		return status;
	}
	
	/**
	 * Counts the knapsack slots the reward props need: each non-stackable prop takes one, and a
	 * stackable prop takes one only when no held treasure, treasure chest or equipment has its
	 * mConfigId. Example: a stackable prop matching a held treasure adds 0, and two non-stackable
	 * props add 2.
	 */
	private int needNumForGetProp(){
		
		int needNum = 0;
		Player.GmKnapsack curPackageInfo = GmCenter.instance().getKnapsack();
		int rewardPorpNum = jobItemOption.propsList.size();
		int pTreasuresPorpNum = curPackageInfo.mGmTreasures.size();
		int pTreasureChestsNum = curPackageInfo.mGmTreasureChests.size();
		int pEquipmentsNum = curPackageInfo.mGmEquipments.size();
		
		for(int i = 0;i < rewardPorpNum;i++){
			
			boolean isFind = false;
			
			Player.GmProps props = jobItemOption.propsList.get(i);
			
			if(!props.canOverlap){
				needNum += 1;
			}
			else{
				
				for(int j = 0;j < pTreasuresPorpNum;j++){
					if(curPackageInfo.mGmTreasures.get(j).mConfigId == props.mConfigId){
						isFind = true;
						break;
					}
				}
				
				// A match means the prop stacks onto an existing item, so the remaining searches
				// are skipped.
				if(isFind){
					continue;
				}
				
				for(int j = 0;j < pTreasureChestsNum;j++){
					if(curPackageInfo.mGmTreasureChests.get(j).mConfigId == props.mConfigId){
						isFind = true;
						break;
					}
				}
				
				if(isFind){
					continue;
				}
				
				for(int j = 0;j < pEquipmentsNum;j++){
					if(curPackageInfo.mGmEquipments.get(j).mConfigId == props.mConfigId){
						isFind = true;
						break;
					}
				}
				
				if(!isFind){
					needNum += 1;
				}
			}
		}
		
		return needNum;		
	}
	
	/**
	 * Builds the warning dialog once and caches it, and later calls only re-show it if hidden.
	 * Cancel just dismisses it, while Keep on claims anyway through ForceGetRewards.
	 */
	private void showCapacityNotEnoughDialog(){
		
		if( mGetRewardsDlg == null ) {
			
			mGetRewardsDlg = new Dialog(this, R.style.comdialog);
			
			View DlgView = getLayoutInflater().inflate(R.layout.receive_failed, null);
			
			Button cancelButton = ( Button ) DlgView.findViewById( R.id.rewardsCancel);
			cancelButton.setOnClickListener(
					
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if( mGetRewardsDlg != null ) {

								mGetRewardsDlg.dismiss();
								mGetRewardsDlg = null;
							}
						}
					}	
			);
			
		    Button	btn_Keepon	= ( Button )   DlgView.findViewById( R.id.rewardsKeepon );
			ForceGetRewards keeponListener	= new ForceGetRewards();
			btn_Keepon.setOnClickListener( keeponListener );
			
			dlgDissmiss DissmissListener = new dlgDissmiss();
			// Because every dismissal, including a touch outside, clears the cache, the next
			// failed check builds a fresh dialog with the current text.
			mGetRewardsDlg.setOnDismissListener( DissmissListener );
			
			TextView failDescrition = (TextView)DlgView.findViewById(R.id.failReasonDescription);
			
			if(capacityStatus == CapacityState.CopperToplimit){
				failDescrition.setText(R.string.CopperToplimit);
			}
			else if(capacityStatus == CapacityState.StorageNotEnough){
				failDescrition.setText(getString(R.string.storageNotEnough));
			}
			else if(capacityStatus == CapacityState.PackageNotEnough){
				failDescrition.setText(getString(R.string.packageNotEnough));
			}
						
			mGetRewardsDlg.setCanceledOnTouchOutside( true );
			mGetRewardsDlg.setContentView( DlgView );
			mGetRewardsDlg.show();
		} else {
			if( !mGetRewardsDlg.isShowing() ) {
				mGetRewardsDlg.show();
			}
		}
	}
	
	/**
	 * Clears the cached dialog on any dismissal, keeping mGetRewardsDlg null whenever no warning
	 * is on screen.
	 */
	public class dlgDissmiss	implements	DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(	DialogInterface	dialog	 )
		{
			if(mGetRewardsDlg != null)
			{
				mGetRewardsDlg.dismiss();
				mGetRewardsDlg = null;
			}
		}
	}
	
	/**
	 * Claims without repeating the capacity check, after closing the warning; the progress dialog
	 * shows the upgradeRequesting text instead of dataRequesting.
	 */
	public class ForceGetRewards implements View.OnClickListener
	{
		@Override
		public void onClick(	View	v	 )
		{
			if(!isGetRewSucceed){

				//在点击领取任务的时候，关闭对话框
				if(mGetRewardsDlg != null)
				{
					mGetRewardsDlg.dismiss();
					mGetRewardsDlg = null;
				}
				
				long cityId = GmCenter.instance().getGmCityInfo().mCityId;
				NetBusiness.finishJob(jobItemOption.mId, cityId);
				
				showNetDialog(getString(R.string.upgradeRequesting));
			}
		}
	}
	
	
	/**
	 * Only passes messages on to Handler's default handling.
	 */
	public class MsgHandle extends	Handler	
	{
		@Override
		public void handleMessage(	Message	msg ) {
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Covers exits that bypass the close button, back key and dismiss paths, so the listener
		// never outlives the activity.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}
	
}
