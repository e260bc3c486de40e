/*
 * Shows the stats and per-unit training cost of one alliance troop branch, lets the user pick a
 * count with a seek bar or a text field, and sends a train request for that count. onCreate reads
 * the branch index from the intent extras, initViewContent fills the views from the config tables
 * and caps the selection at what the alliance's stock can pay for, and the activity then registers
 * itself as a socket listener. Both input widgets write the shared trainSelNum and recompute
 * consumeUnionRes, the total cost. A successful reply queues a timer entry, deducts that total
 * from the alliance resources and finishes with RESULT_OK.
 */
package com.evnomex.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;

public class UnionArmyTrainActivity extends CommonActivity implements SocketMsgListener 
{
	private GmCenter gmCenter =  GmCenter.instance();
	private ConfigRes gameConfigRes = ConfigRes.instance();
	/**
	 * Combat stats of the chosen branch, read once in initViewContent for display only.
	 */
	private ForcesBranchStats.ForcesBranchEffect forcesBranchEffect;
	/**
	 * Total cost of the current selection, each field being the per-unit cost times trainSelNum;
	 * it is deducted from the alliance resources when the server accepts the request.
	 */
	private ConsumeRes consumeUnionRes = new ConsumeRes();
	/**
	 * Per-unit cost of the chosen branch from the config table; also supplies the training time
	 * shown.
	 */
	private ConsumeRes forceTrainRes;
	
	/**
	 * Key of the intent extra that holds the branch index.
	 */
	private String trainSoldierTypeKey = "trainSoldierType";
	
	/**
	 * Branch index 0 to 3; it selects the enum, art and config rows, and is stored as the soldier
	 * type in the queued timer entry.
	 */
	private int forceType = 0;
	private long timeNeed = 0;
	/**
	 * Current count, shared by both input widgets and sent in the request.
	 */
	private int trainSelNum = 0;
	/**
	 * Upper bound for both inputs, computed from the alliance's stock.
	 */
	private int trainMaxNum = 0;
	
	/**
	 * Stays FOOTMAN when forceType matches none of the four cases.
	 */
	private ProtoBasis.eForcesBranch eforceType = ProtoBasis.eForcesBranch.FOOTMAN;
	
	private TextView tv_woodNeed = null;
	private TextView tv_grainNeed = null;
	private TextView tv_ironNeed = null;
	private TextView tv_stoneNeed = null;
	private TextView tv_copperNeed = null;
	private TextView tv_personNeed = null;
	private TextView tv_timeNeed = null;
	
	private EditText et_soldierSel = null;
	private SeekBar   soldierSeekBar;
	/**
	 * Set by the text watcher just before it moves the seek bar, so the seek bar callback does not
	 * write the text back while the user is typing.
	 */
	private boolean isEditTextSet = false;
	
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		{
			trainSelNum = progress;
			
			// Only a change that did not come from the text field is mirrored into it, so the two
			// widgets don't keep updating each other.
			if (!isEditTextSet)
			{
				et_soldierSel.setText(Integer.toString(trainSelNum));
			}
			
			// Cleared so the next seek bar move updates the text again.
			isEditTextSet = false;
			
			// Example: a per-unit wood cost of 50 with 12 selected gives 600.
			consumeUnionRes.mWood = forceTrainRes.mWood * trainSelNum;
			consumeUnionRes.mGrain = forceTrainRes.mGrain * trainSelNum;
			consumeUnionRes.mIron = forceTrainRes.mIron * trainSelNum;
			consumeUnionRes.mStone = forceTrainRes.mStone * trainSelNum;
			consumeUnionRes.mCopper = forceTrainRes.mCopper * trainSelNum;
			consumeUnionRes.mPopulation = forceTrainRes.mPopulation * trainSelNum;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			// setProgress with an unchanged value calls no listener, so a flag left set by such a
			// text edit is cleared once the user drags.
			isEditTextSet = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}
	}	

	public class TrainClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// A zero count shows a toast and sends nothing.
			if (trainSelNum <= 0)
			{
				Toast.makeText(UnionArmyTrainActivity.this, getString(R.string.plsChooseTrainNum),Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The request carries only the count and branch; the cost used later is the one
				// computed locally.
				ProtoPlayer.ForcesBranch.Builder forcesBranch = ProtoPlayer.ForcesBranch.newBuilder();
				
				forcesBranch.setNumber(trainSelNum);
				forcesBranch.setType(eforceType);
				
				NetBusiness.trainAllyTroops(forcesBranch.build());
				// This waiting dialog is closed in trainTroopsResp.
				showNetDialog(getString(R.string.upgradeRequesting));				
			}
		}
	}	
	
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// When the game hasn't started, the activity closes at once without building views or
		// registering for socket messages.
		if(!GmGlobal.isGameStart)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.layout_unionarmytrain);
			
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
	                Intent intent = new Intent();
	                intent.setClass(UnionArmyTrainActivity.this, HelpDocumentActivity.class);
	                startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Unregistering before finishing stops socket messages from reaching the
					// closed activity.
					NetBusiness.RemoveSocketListener(UnionArmyTrainActivity.this);
					
					UnionArmyTrainActivity.this.setResult(Activity.RESULT_CANCELED,null);
					UnionArmyTrainActivity.this.finish();
				}
			});
			
			Bundle bundle = getIntent().getExtras();
			// Bundle.getInt returns 0 when the key is absent, which selects infantry.
			forceType = bundle.getInt(trainSoldierTypeKey);
			
			initViewContent();
			
			// Registered only after the views and costs are set up, so a reply finds them ready.
			NetBusiness.PutSokcetListener(this);
		}
	}

	private void initViewContent()
	{
		TextView soldierTypeTitle = (TextView) findViewById(R.id.tv_title);
		ImageView soldierImg =(ImageView) findViewById(R.id.iv_soldierImg);
		TextView soldierName = (TextView) findViewById(R.id.tv_soldierName);
		
		// Each index sets the branch enum, title, image and name together.
		switch (forceType)
		{
		case 0://步兵
			eforceType = ProtoBasis.eForcesBranch.FOOTMAN;
			soldierTypeTitle.setText(R.string.infantryTitle);
			soldierImg.setBackgroundResource(R.drawable.soldier_infantry);
			soldierName.setText(R.string.infantry);
			break;
		case 1://骑兵
			eforceType = ProtoBasis.eForcesBranch.CAVALRY;
			soldierTypeTitle.setText(R.string.cavalryTitle);
			soldierImg.setBackgroundResource(R.drawable.soldier_cavalry);
			soldierName.setText(R.string.cavalry);
			break;
		case 2://弓兵
			eforceType = ProtoBasis.eForcesBranch.ARCHER;
			soldierTypeTitle.setText(R.string.bowerTitle);
			soldierImg.setBackgroundResource(R.drawable.soldier_bower);
			soldierName.setText(R.string.bower);
			break;
		case 3://车兵
			eforceType = ProtoBasis.eForcesBranch.TANK;
			soldierTypeTitle.setText(R.string.chariotTitle);
			soldierImg.setBackgroundResource(R.drawable.soldier_chariot);
			soldierName.setText(R.string.chariot);
			break;
		}
		
		// Stats and cost are both looked up by the same index, so they always describe the same
		// branch.
		forcesBranchEffect = gameConfigRes.getForcesBranchStats(false).getEffect(forceType);
		forceTrainRes = gameConfigRes.getForceTrainingRequried(false).getConsumeRes(forceType);
		
		//兵力属性
		TextView lifeValue = (TextView) findViewById(R.id.tv_lifeValue);
		lifeValue.setText(Integer.toString(forcesBranchEffect.mLife));
		TextView attackValue =(TextView) findViewById(R.id.tv_attackValue);
		attackValue.setText(Integer.toString(forcesBranchEffect.mAttack));
		TextView defenseValue =(TextView) findViewById(R.id.tv_defenseValue);
		defenseValue.setText(Integer.toString(forcesBranchEffect.mDefense));
		TextView scopeValue = (TextView) findViewById(R.id.tv_scopeValue);
		scopeValue.setText(Integer.toString(forcesBranchEffect.mAttackDistance));
		TextView speedValue = (TextView) findViewById(R.id.tv_speedValue);
		speedValue.setText(Integer.toString(forcesBranchEffect.mSpeed));
		TextView loadValue = (TextView) findViewById(R.id.tv_loadValue);
		loadValue.setText(Integer.toString(forcesBranchEffect.mCarry));
		TextView grainConsume = (TextView) findViewById(R.id.tv_grainConsume);
		grainConsume.setText(Integer.toString(forcesBranchEffect.mConsumeGrain));
		
		//兵力训练价格
		tv_woodNeed = (TextView) findViewById(R.id.tv_resWoodneed);
		// The int cast drops any fraction of the per-unit cost.
		tv_woodNeed.setText(Integer.toString((int)forceTrainRes.mWood));
		
		tv_grainNeed = (TextView) findViewById(R.id.tv_resGrainneed);
		tv_grainNeed.setText(Integer.toString((int)forceTrainRes.mGrain));
		
		tv_ironNeed = (TextView) findViewById(R.id.tv_resIronneed);
		tv_ironNeed.setText(Integer.toString((int)forceTrainRes.mIron));
		
		tv_stoneNeed = (TextView) findViewById(R.id.tv_resStoneneed);
		tv_stoneNeed.setText(Integer.toString((int)forceTrainRes.mStone));
		
		tv_copperNeed = (TextView) findViewById(R.id.tv_resCoppercashneed);
		tv_copperNeed.setText(Integer.toString((int)forceTrainRes.mCopper));
		
		tv_personNeed = (TextView) findViewById(R.id.tv_resPersonneed);
		tv_personNeed.setText(Integer.toString((int)forceTrainRes.mPopulation));
		
		tv_timeNeed = (TextView) findViewById(R.id.tv_timeNeed);
		// Shows the config time as is; it does not scale with the selected count.
		tv_timeNeed.setText(GmTools.formatTime((long)forceTrainRes.mTime));
		
		soldierSeekBar = (SeekBar) findViewById(R.id.sb_soldierSeekBar);
		et_soldierSel = (EditText) findViewById(R.id.et_trainSelNum);
		// Seeds the text from the seek bar before any listener is attached.
		et_soldierSel.setText(Integer.toString(soldierSeekBar.getProgress()));
		
		final SeekBarChange seekBarChangeListenner = new SeekBarChange();
		
		soldierSeekBar.setOnSeekBarChangeListener(seekBarChangeListenner);
		// Progress is reset with the listener already attached; the cap is applied only after it
		// is computed below.
		soldierSeekBar.setProgress(0);

		// Must run after forceTrainRes is loaded, since the cap divides by its fields.
		trainMaxNum = getCurMaxTrainNum();
		
		soldierSeekBar.setMax(trainMaxNum);
		
		et_soldierSel.addTextChangedListener(new GmEditTextWatcher(et_soldierSel, trainMaxNum) 
		{
			@Override
			public void relativeChanged() 
			{
				int textValue = 0;
				
				// An empty field counts as zero.
				if (et_soldierSel.getText().toString().length() > 0)
				{
					textValue = Integer.parseInt(et_soldierSel.getText().toString());
				}
			
				isEditTextSet = true;
				soldierSeekBar.setProgress(textValue);
				
				// Set here as well because the seek bar callback doesn't fire when the progress is
				// unchanged.
				trainSelNum = textValue;
				
				consumeUnionRes.mWood = forceTrainRes.mWood * trainSelNum;
				consumeUnionRes.mGrain = forceTrainRes.mGrain * trainSelNum;
				consumeUnionRes.mIron = forceTrainRes.mIron * trainSelNum;
				consumeUnionRes.mStone = forceTrainRes.mStone * trainSelNum;
				consumeUnionRes.mCopper = forceTrainRes.mCopper * trainSelNum;
				consumeUnionRes.mPopulation = forceTrainRes.mPopulation * trainSelNum;
			}
		});
		
		Button trainConfirm = (Button)findViewById(R.id.btn_trainConfirm);
		
		TrainClick trainListener = new TrainClick();
		trainConfirm.setOnClickListener(trainListener);
		
		TextView trainMaxNumView = (TextView) findViewById(R.id.tv_trainMaxNum);
		
		trainMaxNumView.setText(Integer.toString(trainMaxNum));
	}
	
	private int getCurMaxTrainNum()
	{
		// The cap is the smallest whole quotient of stock over per-unit cost across the six
		// resources; for example, wood 1000/50 = 20 and grain 300/20 = 15 give 15 when the rest
		// allow more.
		Union.GmUnionResource gmUnionResource = new Union.GmUnionResource();
		
		gmCenter.getUnionResourceInfo().getUnionResource(gmUnionResource);
		
		// The int cast truncates, so partial units are never counted.
		int maxNum = (int)(gmUnionResource.mWood / forceTrainRes.mWood); 
		
		int compareNum = (int)(gmUnionResource.mGrain / forceTrainRes.mGrain);
		if (compareNum < maxNum) maxNum = compareNum;
		
		compareNum = (int)(gmUnionResource.mIron / forceTrainRes.mIron);
		if (compareNum < maxNum) maxNum = compareNum;
		
		compareNum = (int)(gmUnionResource.mStone / forceTrainRes.mStone);
		if (compareNum < maxNum) maxNum = compareNum;
		
		compareNum = (int)(gmUnionResource.mCopper / forceTrainRes.mCopper);
		if (compareNum < maxNum) maxNum = compareNum;
		
		compareNum = (int)(gmUnionResource.mPopulation / forceTrainRes.mPopulation);
		if (compareNum < maxNum) maxNum = compareNum;
		
		return maxNum;
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) 
	{
		// Only messages whose arg1 is 2012, the code this screen sends and whose reply goes to
		// trainTroopsResp, or 2501 are acted on; the rest return false.
		switch (msg.what)
		{
		// 通讯超时
		case 61446:
			if (2012 == msg.arg1)
			{
				return netTimeout();
			}
			break;
		// 网络错误
		case 61441:
			// A non-zero arg2 marks the failure case.
			if (msg.arg2 != 0)
			{
				if (2012 == msg.arg1)
				{
					return netSendFail();
				}
			}
			break;
		// 收到服务器的应答响应消息
		case 61442:
			if (2012 == msg.arg1)
			{
				// The reply to this screen's request is consumed here and never reaches
				// unionActivityExit.
				trainTroopsResp((ProtoPlayer.DelayTask) msg.obj);
				return true;
			}
			else if (2501 == msg.arg1)
			{
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj,msg.arg2);
			}
			// Reached for every other response, including after a 2501 push has been handled.
			unionActivityExit(msg);
			break;
		}
		return false;
	}

	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int arg2)
	{
		// Only a dismissal push with a zero arg2 closes the screen.
		if (answer != null && arg2 == 0 && answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS)
		{
			NetBusiness.RemoveSocketListener(this);
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
	}
	
	private boolean trainTroopsResp(ProtoPlayer.DelayTask answer)
	{
		boolean result = false;

		// The waiting dialog is closed whatever the outcome.
		cancelNetDialog();
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			City.GmTimerSoldier gmTimerSoldier = new City.GmTimerSoldier();
			// Start time in milliseconds from the monotonic nanoTime clock, paired with the
			// server's remaining time as the duration.
			gmTimerSoldier.mStartTimes = System.nanoTime() / 1000000;
			gmTimerSoldier.mDuration = answer.getRemainTime();
			gmTimerSoldier.mSoldier.mId = answer.getTaskId();
			gmTimerSoldier.mSoldier.mType = forceType;
			// Records the count selected when the request was sent.
			gmTimerSoldier.mSoldier.mNumber = trainSelNum;
			
			GmUnionTimerQueue gmUnionTimerQueue = gmCenter.getUnionTimerQueue();
			
			gmUnionTimerQueue.addTrainedCorps(gmTimerSoldier);
			
			Union.GmUnionResourceInfo gmUnionResourceInfo = gmCenter.getUnionResourceInfo();
			
			// Deducts the locally computed total so the alliance stock matches what was spent.
			gmUnionResourceInfo.reduce(consumeUnionRes);
			
			NetBusiness.RemoveSocketListener(this);
			setResult(Activity.RESULT_OK, null);
			finish();
			
			result = true;
		}
		else if (answer != null)
		{
			// A failure shows the server's error code and keeps the screen open; a null answer
			// only closes the dialog and returns false.
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return result;
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back closes with RESULT_CANCELED and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	NetBusiness.RemoveSocketListener(this);
        	setResult(Activity.RESULT_CANCELED, null);
    		finish();
        }
        return super.onKeyDown(keyCode, event);
    }		
}
