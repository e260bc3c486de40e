/*
 * Lets the player pick how many troops of each of four soldier types to send, and optionally a
 * battle formation, then sends an alliance attack on the union city whose id arrives in the
 * launching intent. Seek bars and edit boxes for each type both write into the shared
 * mSelectCorps, with isEditTextSet stopping the two from echoing changes back and forth. Formation
 * icons set mBattleArray through ZhenFaClick. The activity stays registered as a socket listener
 * until it closes. A successful reply with tag 2026 records a timed military action, takes the
 * sent troops out of the union corps and refreshes the union map.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.MainGame;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gamescreen.UnionMapScreen;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.model.City;
import com.evnomex.model.City.GmCorps;
import com.evnomex.model.City.GmSoldier;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent.GmUnionMilitaryAction;
import com.evnomex.model.GmDelayEvent.MiliActionType;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.Union.GmTerritory;
import com.evnomex.model.Union.GmUnionEmbattle;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance.AllianceAttack;
import com.evnomex.protocol.ProtoAlliance.PushPersonnelChange;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoBasis.CommonReq;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eBattleArray;
import com.evnomex.protocol.ProtoBasis.ePersonnelChange;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.DelayTask;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;

import gameengine.GmEnter;

import java.util.ArrayList;

public class UnionAttackActivity extends CommonActivity implements
	SocketMsgListener {

	/**
	 * Formation icon that currently shows the selection overlay; null until the first formation is
	 * picked.
	 */
	private ImageView mOldImageView;
	
	/**
	 * Target union city id, read from the "ucityid" intent extra (0 if absent); also used to look
	 * up the city name and territory.
	 */
	private int mUcityId;
	private int mBeUnionId;
	
	/**
	 * Troop counts chosen so far, one entry per soldier type, each entry created on the first edit
	 * or slider move for that type.
	 */
	private City.GmCorps mSelectCorps;
	private eBattleArray mBattleArray;
	
	/**
	 * Available troops per type, copied from the union corps in initData and passed as the upper
	 * bound to each edit-box watcher.
	 */
	private int footmanTotalNum;
	private int cavalryTotalNum;
	private int arrowmanTotalNum;
	private int tankTotalNum;
	
	/**
	 * Set just before an edit box moves its seek bar, so that the resulting progress callback does
	 * not write the number back into the same edit box.
	 */
	private boolean isEditTextSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fields are reset before super.onCreate, so they hold defaults even when the activity
		// finishes early below.
		mSelectCorps = new City.GmCorps();
		mBattleArray = eBattleArray.BA_NONE;
		mUcityId = 0;
		mBeUnionId = 0;
		footmanTotalNum = 0;
		cavalryTotalNum = 0;;
		arrowmanTotalNum = 0;;
		tankTotalNum = 0;;
		isEditTextSet = false;
		
		super.onCreate(savedInstanceState);
		
		// Without a running game there is no state to show, so the activity closes before any
		// layout or listener is set up.
		if (!GmGlobal.isGameStart) {
			finish();
			return;
		}

		setContentView(R.layout.layout_unionattack);
		
		Button btnHelp = (Button) findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				  Intent intent = new Intent();
                  intent.setClass(UnionAttackActivity.this, HelpDocumentActivity.class);
                  startActivityForResult(intent, 0);				
			}
        });
		
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(UnionAttackActivity.this);
				finish();
			}
		});
		
		Button selectOk = (Button) findViewById(R.id.btn_selectok);
		selectOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GmUnionTimerQueue queue = GmCenter.instance().getUnionTimerQueue();
				int size = queue.getMilitaryActionSize(MiliActionType.MILIACTION_UNION_ATTACK);
				
				final QueueSize queueSize = ConfigRes.instance().getQueueSize(false);

				// The new attack is refused when the pending union-attack actions already reach
				// the configured limit; with mAlAtk of 2 and two attacks queued, the toast shows
				// and nothing is sent.
				if (size >= queueSize.mAlAtk)
				{
					Toast.makeText(UnionAttackActivity.this, getString(R.string.ActqueueisfullTip), Toast.LENGTH_SHORT).show();
					return;
				}

				Corps.Builder corpsBuilder = Corps.newBuilder();
				boolean isSelect = false;
				
				// Every entry of the selection is added, zero counts included; isSelect only
				// records whether at least one type has a positive number.
				for (int i = 0; i < mSelectCorps.getCount(); i++)
				{
					ForcesBranch.Builder forceBuilder = ForcesBranch.newBuilder();
					
					GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
					if (gmSoldier.mNumber > 0) {
						isSelect = true;
					}
					forceBuilder.setNumber(gmSoldier.mNumber);
					forceBuilder.setType(ProtoBasis.eForcesBranch.valueOf(gmSoldier.mType));
					
					corpsBuilder.addForce(forceBuilder);
				}
				
				if (isSelect)
				{
					Instruction.Builder cmd = Instruction.newBuilder();
					cmd.setCmd(ProtoBasis.eCommand.AL_ATTACK);

					AllianceAttack.Builder atkBuilder = AllianceAttack.newBuilder();
					atkBuilder.setCmd(cmd);
					atkBuilder.setDestPos(mUcityId);
					// The city name comes from local config by the target id, while the alliance
					// id and name are set only when a territory with that id is known.
					String UcityName = ConfigRes.instance().getUnionCityInfo(false)
							.getUcityInfoById(mUcityId).mCityName;
					atkBuilder.setLandName(UcityName);

					GmTerritory territory = GmCenter.instance().getTerritoryList().getTerritoryFromId(mUcityId);
					if (territory != null)
					{
						atkBuilder.setAllianceId(territory.mBeUnionId);
						atkBuilder.setAllianceName(territory.mBeUnionName);
					}
					
					atkBuilder.setCorps(corpsBuilder);
					atkBuilder.setBattleArray(mBattleArray);
					
					// 2026 tags this request; socketHandleMsg matches it against msg.arg1 to route
					// the send-failure, timeout and reply messages back here.
					NetBusiness.unionAttack(atkBuilder.build(), 2026);
					showNetDialog(getString(R.string.dataRequesting));
				}
				else
				{
					Toast.makeText(UnionAttackActivity.this, getString(R.string.plsChooseCorps), Toast.LENGTH_SHORT).show();
					return;
				}
				
				return;
			}
		});
		
		// The intent extras are read after the click handlers are set but before initData, and the
		// socket listener is registered last, once the views are ready.
		mUcityId = this.getIntent().getIntExtra("ucityid", 0);
		mBeUnionId = this.getIntent().getIntExtra("unionid", 0);
		
		initData();
		NetBusiness.PutSokcetListener(this);
	}

	/**
	 * Fills the sliders and totals from the union corps, lights up only the formations whose level
	 * is above zero, and attaches the edit-box watchers. The totals must be set in the first loop
	 * before the watchers are built, because each watcher takes its type's total when it is
	 * created.
	 */
	protected void initData() {
		
		ZhenFaClick zhenFaClick = new ZhenFaClick();
		ImageView BaguaImgView = (ImageView) findViewById(R.id.iv_bagua);
		ImageView YulinImgView = (ImageView) findViewById(R.id.iv_yulin);
		ImageView ChangsheImgView = (ImageView) findViewById(R.id.iv_changshe);
		ImageView ShifengImgView = (ImageView) findViewById(R.id.iv_shifeng);
		ImageView ZhuixingImgView = (ImageView) findViewById(R.id.iv_zhuixing);
		
		GmCorps gmCorps = GmCenter.instance().getUnionCorps().unionCorps;
		if (gmCorps != null) {
			SeekBarChange barChange = new SeekBarChange();
			// Soldier types 0 to 3 map to footman, cavalry, arrow and tank controls; each slider's
			// maximum is the number available, so with 500 archers the arrow slider runs from 0 to
			// 500.
			for (int i = 0; i < gmCorps.getCount(); i++) {
				GmSoldier gmSoldier = gmCorps.getByIndex(i);
				if (2 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_arrow);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView) findViewById(R.id.tv_arrowmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					arrowmanTotalNum = gmSoldier.mNumber;
				} else if (1 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_cavalry);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView) findViewById(R.id.tv_cavalrysum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					cavalryTotalNum = gmSoldier.mNumber;
				} else if (0 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView) findViewById(R.id.tv_footmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					footmanTotalNum = gmSoldier.mNumber;
				}else if (3 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_tank);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView) findViewById(R.id.tv_tanksum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					tankTotalNum = gmSoldier.mNumber;
				}
			}
		}
		
		ArrayList<GmUnionEmbattle> UnionEmbattlesList = GmCenter.instance()
				.getGmUnionTechAllInfo().gmUnionEmbattleInfo.mUnionEmbattlesList;
		if (UnionEmbattlesList != null)
		{
			for (int i = 0; i < UnionEmbattlesList.size(); i++)
			{
				GmUnionEmbattle type = UnionEmbattlesList.get(i);
				TextView textView = null;
				// Formations at level zero keep their default background and get no click
				// listener, so they cannot be chosen.
				if (2 == type.mType) {
					if (type.mLevel > 0) {
						BaguaImgView.setBackgroundResource(R.drawable.battle_trigrams_light);
						BaguaImgView.setOnClickListener(zhenFaClick);
						textView = (TextView) findViewById(R.id.tv_bagualevel);
					}
				} else if (3 == type.mType) {
					if (type.mLevel > 0) {
						ChangsheImgView.setBackgroundResource(R.drawable.battle_snake_light);
						ChangsheImgView.setOnClickListener(zhenFaClick);
						textView = (TextView) findViewById(R.id.tv_changshelevel);
					}
				} else if (1 == type.mType) {
					if (type.mLevel > 0) {
						ShifengImgView.setBackgroundResource(R.drawable.battle_arrows_light);
						ShifengImgView.setOnClickListener(zhenFaClick);
						textView = (TextView) findViewById(R.id.tv_shifenglevel);
					}
				} else if (4 == type.mType) {
					if (type.mLevel > 0) {
						YulinImgView.setBackgroundResource(R.drawable.battle_fish_light);
						YulinImgView.setOnClickListener(zhenFaClick);
						textView = (TextView) findViewById(R.id.tv_yulinlevel);
					}
				} else if (5 == type.mType) {
					if (type.mLevel > 0) {
						ZhuixingImgView.setBackgroundResource(R.drawable.battle_cone_light);
						ZhuixingImgView.setOnClickListener(zhenFaClick);
						textView = (TextView) findViewById(R.id.tv_zhuixinglevel);
					}
				}
				
				// Levels 1, 2 and 3 show beginner, skilled and master text; other levels leave the
				// label unchanged.
				switch (type.mLevel) {
					case 1:
						textView.setText(R.string.beginnerLevel);
						break;
					case 2:
						textView.setText(R.string.skilledLevel);
						break;
					case 3:
						textView.setText(R.string.masterLevel);
						break;
				}
			}
		}

		EditText editText = (EditText) findViewById(R.id.et_footmanselsum);
		editText.addTextChangedListener(new GmEditTextWatcher(editText, footmanTotalNum)
		{
			@Override
			public void relativeChanged(){
				// An empty box counts as zero.
				int textValue = 0;
				
				EditText editText = (EditText) findViewById(R.id.et_footmanselsum);
				if (editText.getText().toString().length()>0)
				{
					 textValue = Integer.parseInt(editText.getText().toString());
				}
				
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_ftman);
				//防止如果修改的是editText,再进入到sb修改事件中
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				
				// get(0) goes with creating a soldier of type 0, so the footman entry is added to
				// the selection the first time it is edited.
				GmSoldier gmSoldier = mSelectCorps.get(0);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = textValue;
			}
		});
		
	    // The cavalry, arrow and tank watchers repeat the footman pattern with types 1, 2 and 3
	    // and their own box and slider.
	    editText = (EditText) findViewById(R.id.et_cavalryselsum);
	    editText.addTextChangedListener(new GmEditTextWatcher(editText, cavalryTotalNum)
	    {
	    	@Override
			public void relativeChanged(){
				int textValue = 0;	
				
				EditText editText = (EditText) findViewById(R.id.et_cavalryselsum);
				if (editText.getText().toString().length()>0)
				{
					 textValue = Integer.parseInt(editText.getText().toString());
				}
				
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_cavalry);
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				
				GmSoldier gmSoldier = mSelectCorps.get(1);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = textValue;
			}
	    });
	    
	    editText = (EditText) findViewById(R.id.et_arrowmanselsum);
	    editText.addTextChangedListener(new GmEditTextWatcher(editText, arrowmanTotalNum)
	    {
	    	@Override
			public void relativeChanged(){
				int textValue = 0;	
				
				EditText editText = (EditText) findViewById(R.id.et_arrowmanselsum);
				if (editText.getText().toString().length()>0)
				{
					 textValue = Integer.parseInt(editText.getText().toString());
				}
				
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_arrow);
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				
				GmSoldier gmSoldier = mSelectCorps.get(2);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = textValue;
			}
	    });
	    
	    editText = (EditText) findViewById(R.id.et_tankselsum);
	    editText.addTextChangedListener(new GmEditTextWatcher(editText, tankTotalNum)
	    {
	    	@Override
			public void relativeChanged(){
				int textValue = 0;	
				
				EditText editText = (EditText) findViewById(R.id.et_tankselsum);
				if (editText.getText().toString().length()>0)
				{
					 textValue = Integer.parseInt(editText.getText().toString());
				}
				
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_tank);
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				
				GmSoldier gmSoldier = mSelectCorps.get(3);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = textValue;
			}
	    });
	}
	
	@Override
	protected void onDestroy() {
		// The listener is removed here as well, covering any way of closing that skipped the close
		// button or back key.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// On back the listener is removed and a cancelled result set before the default handling
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {

		// Only messages whose arg1 is the 2026 attack tag are answered here; a send failure counts
		// only when arg2 is non-zero. True is returned only when one of those handlers runs.
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0) {
				if (2026 == msg.arg1) {

					return netSendFail();
				}
			}
			break;
		case 61446:
			if (2026 == msg.arg1) {
				return netTimeout();
			}
			break;
		case 61442:
			if (2026 == msg.arg1) {

				return unionAttackResp((DelayTask) msg.obj, msg.arg2);
			}
			// A push with tag 2501 is checked for a dismissal; after that, every reply that is not
			// for the attack request is also passed to unionActivityExit.
			if(2501 == msg.arg1){
				onPushAppointDismiss((PushPersonnelChange)msg.obj,msg.arg2);
			}
			unionActivityExit(msg);
			break;
		default:

		}

		return false;
	}
	
	/**
	 * Closes the screen when a personnel-change push reports a dismissal; a null push or a
	 * non-zero error is ignored.
	 */
	private void onPushAppointDismiss(PushPersonnelChange answer, int error){
		if(answer == null || error != 0){
			return ;
		}
		if(answer.getChange() == ePersonnelChange.PC_DISMISS){
			NetBusiness.RemoveSocketListener(UnionAttackActivity.this);
			setResult(RESULT_CANCELED, null);
			finish();
			
		}	
	}
	
	/**
	 * Handles the attack reply: on success it records the action locally, updates troops and the
	 * map, then closes; on failure it shows the server's error code. It always returns true, so
	 * the message counts as handled either way.
	 */
	protected boolean unionAttackResp(DelayTask answer, int error) {
		
		cancelNetDialog();

		if ((answer != null) && (error == 0)) {
			
			GmUnionMilitaryAction uAction = new GmUnionMilitaryAction();
			
			// The start time is in milliseconds from the monotonic clock: 5,000,000,000 ns divided
			// by 1,000,000 gives 5000 ms. The duration is the server's remaining time for the
			// task.
			uAction.mStartTime = System.nanoTime() / 1000000L;
			uAction.mDuration = answer.getRemainTime();
			uAction.mId = answer.getTaskId();
			
			uAction.mActionType = MiliActionType.MILIACTION_UNION_ATTACK;
			uAction.mDestUnionId = mBeUnionId;
			uAction.mDestPos = mUcityId;
			uAction.mBattlearrayType = mBattleArray.getNumber();
			// The selected corps is handed to the action before the loop below changes the union
			// corps, so the action keeps the numbers that were sent.
			uAction.mCorps.setCorps(mSelectCorps);
			
			//更新自己的军队
			GmCorps gmCorps = GmCenter.instance().getUnionCorps().unionCorps;
			if (gmCorps != null)
			{
				for (int i = 0; i < mSelectCorps.getCount(); i++)
				{
					GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
					// Soldiers are matched by type, so sending 200 footmen when the union corps
					// holds 500 leaves 300.
					GmSoldier orgSoldier = gmCorps.get(gmSoldier.mType);
					if (orgSoldier != null)
					{
						orgSoldier.mNumber -= gmSoldier.mNumber;
					}
				}
			}
			
			uAction.mEventStatus = 191;

			GmUnionTimerQueue unionTimerQueue = GmCenter.instance().getUnionTimerQueue();
			unionTimerQueue.addMiliAction(uAction);
			
			// The listener is removed before the follow-up data request, so replies to that
			// request no longer reach this activity.
			NetBusiness.RemoveSocketListener(UnionAttackActivity.this);

			MainActivity mainAct = (MainActivity)GmEnter.app;
			if (mainAct != null)
			{
				mainAct.postMessage(8, 177, 0, null, null); 
			}

			//在联盟地图中更新各类行为
			UnionMapScreen unionMapScreen = (UnionMapScreen)MainGame.instance().getScreen();
			// The current screen is cast to the union map and given an update event, and posting
			// it as a runnable has it handle the event on the game thread.
			unionMapScreen.pushEvent(211);
			GmEnter.app.postRunnable(unionMapScreen);
			
			Instruction.Builder cmd = Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
			
			CommonReq.Builder commonreq = CommonReq.newBuilder();
			commonreq.setCmd(cmd);
			
			// Fetches the alliance's changing data again so that other views reflect the new
			// attack.
			NetBusiness.getAllianceVarData(commonreq.build());

			// A cancelled result is returned even after a successful attack.
			setResult(RESULT_CANCELED, null);
			finish();
		}
		else {
			
			// If the reply is null no error dialog is shown, though the request dialog has already
			// been closed.
			if (answer != null) {
				int errorCode = answer.getErrCode().getNumber();
				showErrorDialog(errorCode);
			}
		}

		return true;
	}

	/**
	 * Mirrors slider moves into mSelectCorps and, unless the move came from an edit box, into that
	 * type's edit box.
	 */
	public class SeekBarChange implements OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			GmSoldier gmSoldier;
			EditText editText = null;
			
			if (seekBar.getId() == R.id.sb_ftman)
			{
				editText = (EditText) findViewById(R.id.et_footmanselsum);
				gmSoldier = mSelectCorps.get(0);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}
			else if (seekBar.getId() == R.id.sb_cavalry)
			{
				editText = (EditText) findViewById(R.id.et_cavalryselsum);
				gmSoldier = mSelectCorps.get(1);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}
			else if (seekBar.getId() == R.id.sb_arrow)
			{
				editText = (EditText) findViewById(R.id.et_arrowmanselsum);
				gmSoldier = mSelectCorps.get(2);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}
			else if (seekBar.getId() == R.id.sb_tank)
			{
				editText = (EditText) findViewById(R.id.et_tankselsum);
				gmSoldier = mSelectCorps.get(3);
				if (gmSoldier == null)
				{
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}
			
			// Writing to the box only for slider-driven changes stops the box watcher from calling
			// setProgress again; the flag is cleared afterwards so the next slider move updates
			// the text.
			if (!isEditTextSet) {
				editText.setText(Integer.toString(progress));
			}
			
			isEditTextSet = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Clearing the flag when a drag begins makes sure a drag updates the text even if an
			// earlier edit left the flag set.
			isEditTextSet = false;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	/**
	 * Keeps a single formation selected: clicking a new icon moves the overlay to it and sets
	 * mBattleArray. Clicking the current icon changes nothing, and until any icon is clicked the
	 * formation stays BA_NONE.
	 */
	public class ZhenFaClick implements OnClickListener {

		public void onClick(View v) {
			ImageView curImageView = (ImageView) v;
			if (curImageView != mOldImageView) {
				if (mOldImageView != null) {
					// Clearing the previous icon's image removes its overlay; the lit background
					// set in initData stays.
					mOldImageView.setImageBitmap(null);
				}
				curImageView.setImageResource(R.drawable.zhenfaselect);
				mOldImageView = curImageView;
				
				if (curImageView.getId() == R.id.iv_bagua)
				{	
					mBattleArray = eBattleArray.BA_BAGUA; 
				} else if (curImageView.getId() == R.id.iv_yulin) {
					mBattleArray = eBattleArray.BA_YULIN; 
				} else if (curImageView.getId() == R.id.iv_shifeng) {
					mBattleArray = eBattleArray.BA_FENGSHI; 
				} else if (curImageView.getId() == R.id.iv_zhuixing) {
					mBattleArray = eBattleArray.BA_ZHUIXING; 
				} else if (curImageView.getId() == R.id.iv_changshe) {
					mBattleArray = eBattleArray.BA_CHANGSHE; 
				}
			}
		}
	}
}
