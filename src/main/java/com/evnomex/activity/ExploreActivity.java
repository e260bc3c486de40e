/*
 * Lets the player choose how many of each of the city's four soldier types to send to the map tile
 * passed in the launching Intent, then sends an explore request and records the result. initData
 * sizes one seek bar and one text field per type from the city's current corps, and keeps both in
 * step while writing the chosen counts into mSelectCorps. The confirm button turns mSelectCorps
 * into a Corps message and sends it with request tag 27; socketHandleMsg routes replies carrying
 * that tag to exploreResp. On success the selected soldiers are taken off the city's corps, a
 * timed military action is queued and the screen closes.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City.GmCityInfo;
import com.evnomex.model.City.GmCorps;
import com.evnomex.model.City.GmSoldier;
import com.evnomex.model.City.GmTile;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent.GmMilitaryAction;
import com.evnomex.model.GmDelayEvent.MiliActionType;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eForcesBranch;
import com.evnomex.protocol.ProtoBasis.eResType;
import com.evnomex.protocol.ProtoBasis.eTileType;
import com.evnomex.protocol.ProtoPlayer.AttackData;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.DelayTask;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;
import com.evnomex.protocol.ProtoPlayer.Position;
import com.evnomex.protocol.ProtoPlayer.Productivity;

import gameengine.GmEnter;

public class ExploreActivity extends CommonActivity implements SocketMsgListener
{
	/**
	 * Target tile read from the "tileinfo" extra in onCreate; its position, type, owner and names
	 * fill both the request and the queued action.
	 */
	private GmTile  mGmTile;
	/**
	 * Counts the player has chosen, one GmSoldier per type, created on first change from either
	 * the seek bar or the text field; a type never touched has no entry and is not sent.
	 */
	private GmCorps mSelectCorps = new GmCorps();
	/**
	 * City totals per type, copied in initData; a type missing from the city's corps stays 0, and
	 * that 0 is what its text watcher receives as its limit.
	 */
	private int     footmanTotalNum = 0;
	private int     cavalryTotalNum = 0;
	private int     arrowmanTotalNum = 0;
	private int     tankTotalNum = 0;
	
	/**
	 * Set by a text watcher just before it moves the matching seek bar, so onProgressChanged does
	 * not write the same number back into the field and start the text watcher again.
	 */
	private boolean    isEditTextSet = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without a running game nothing is laid out or registered and the screen closes at once.
		if (GmGlobal.isGameStart) {
			setContentView(R.layout.layout_explore);
			mGmTile = (GmTile) getIntent().getSerializableExtra("tileinfo");
			
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(ExploreActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});			
			
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closing cancels with no data and detaches from socket messages before
					// finishing, as the Back key does.
					setResult(RESULT_CANCELED, null
					);
					NetBusiness.RemoveSocketListener(ExploreActivity.this);
					finish();
				}
			});
			
			Button selectOk = (Button) findViewById(R.id.btn_selectok);
			selectOk.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Every entry in mSelectCorps is copied, zero counts included; the request is
					// only sent if at least one count is above zero, so an untouched or all-zero
					// selection shows a toast instead.
					Corps.Builder corpsBuilder = Corps.newBuilder();
					boolean isSelect = false;
					for (int i = 0; i < mSelectCorps.getCount(); i++) {
						ForcesBranch.Builder forceBuilder = ForcesBranch.newBuilder();
						GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
						if (gmSoldier.mNumber > 0) {
							isSelect = true;
						}
						forceBuilder.setNumber(gmSoldier.mNumber);
						forceBuilder.setType(eForcesBranch.valueOf(gmSoldier.mType));
						corpsBuilder.addForce(forceBuilder);
					}

					if (isSelect) {
						GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
						Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
						
						Instruction.Builder instruction = Instruction.newBuilder();
						instruction.setCmd(ProtoBasis.eCommand.EXPLORE);
						
						AttackData.Builder atkBuilder = AttackData.newBuilder();
						atkBuilder.setCmd(instruction);
						long playerID = GmCenter.instance().getPlayer().mPlayerId;
						atkBuilder.setAggressor(playerID);
						atkBuilder.setCorps(corpsBuilder);
						atkBuilder.setCityId(gmCityInfo.mCityId);
						atkBuilder.setCityName(gmCityInfo.mCityName);
						
						Position.Builder fromPos = Position.newBuilder();
						// Tile and city positions are cast to int because the Position message
						// takes integer coordinates.
						fromPos.setX((int) gmCityInfo.mPos.x);
						fromPos.setY((int) gmCityInfo.mPos.y);
						atkBuilder.setCityPos(fromPos);
						
						atkBuilder.setAggressor(gmPlayer.mPlayerId);
						atkBuilder.setOwnerId(mGmTile.mOwerId);
						atkBuilder.setOwnerName(mGmTile.mOwerName);
						
						Position.Builder toPos = Position.newBuilder();
						toPos.setX((int) mGmTile.mPos.x);
						toPos.setY((int) mGmTile.mPos.y);
						atkBuilder.setDestPos(toPos);
						atkBuilder.setDestType(eTileType.valueOf(mGmTile.mType));
						// Tile types 7 and 8 carry their own city name; any other type gets a
						// wild-area name from GameTypeName.
						if(7 == mGmTile.mType || 8==mGmTile.mType)
							atkBuilder.setDestName(mGmTile.mCityName);
						else
							atkBuilder.setDestName(GameTypeName.getWildName(mGmTile.mType));
						
						// Tag 27 comes back as msg.arg1 on the reply, timeout or send failure,
						// which is how socketHandleMsg picks out this request.
						NetBusiness.attack( atkBuilder.build(), 27);
						
						// The progress dialog stays up until exploreResp cancels it; the timeout
						// and send-failure handlers come from the base activity.
						showNetDialog(getString(R.string.dataRequesting));
					} else {
						Toast.makeText(ExploreActivity.this,
								getString(R.string.plsChooseCorps),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// initData runs before the listener is registered, so the seek bars and totals are
			// ready before any reply can arrive.
			initData();
		
			NetBusiness.PutSokcetListener(this);
		} else {
			finish ();
		}
	}

	/**
	 * Builds the two-way link between each seek bar and its text field. The loop has to finish
	 * before the watchers are built, because each watcher is handed its total by value at
	 * construction time.
	 */
	protected void initData()
	{
		GmCorps gmCorps = GmCenter.instance().getGmCityInfo().mCorps;
		if (gmCorps != null) {
			SeekBarChange barChange = new SeekBarChange();

			// Soldier type picks the controls: 0 footman, 1 cavalry, 2 arrowman, 3 tank. Each seek
			// bar's maximum is the city's count of that type, so dragging can never choose more
			// than the city holds.
			for (int i = 0; i < gmCorps.getCount(); i++) {
				GmSoldier gmSoldier = gmCorps.getByIndex(i);
				if (2 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_arrow);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					
					TextView textView = (TextView) findViewById(R.id.tv_arrowmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					arrowmanTotalNum = gmSoldier.mNumber;
				}
				else if (1 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_cavalry);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					
					TextView textView = (TextView) findViewById(R.id.tv_cavalrysum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					cavalryTotalNum = gmSoldier.mNumber;
				}
				else if (0 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					
					TextView textView = (TextView) findViewById(R.id.tv_footmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					footmanTotalNum = gmSoldier.mNumber;
				}
				else if (3 == gmSoldier.mType) {
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_tank);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					
					TextView textView = (TextView) findViewById(R.id.tv_tanksum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					tankTotalNum = gmSoldier.mNumber;
				}
			}
		}

		// Each of the four watchers follows the same steps: read the field, move the seek bar
		// under the flag, then store the count in mSelectCorps under that type.
		final EditText editText1 = (EditText) findViewById(R.id.et_footmanselsum);		
		editText1.addTextChangedListener(new GmEditTextWatcher(editText1, footmanTotalNum){
			public void relativeChanged(){
				int inputNumber = 0;
				EditText editText1 = (EditText) findViewById(R.id.et_footmanselsum);				
				// An empty field counts as zero, so clearing the text resets both the seek bar and
				// the stored count.
				if (editText1.getText().toString().length() > 0)
					inputNumber = Integer.parseInt(editText1.getText().toString());
				SeekBar seekBarFoot = (SeekBar) findViewById(R.id.sb_ftman);
				
				// Raised before setProgress so the progress callback that follows does not write
				// the number back into this field.
				isEditTextSet = true;
				seekBarFoot.setProgress(inputNumber);
				
				// Looked up with the same value that becomes mType when the entry is created, so
				// repeated edits update one entry instead of adding duplicates.
				GmSoldier gmSoldier = mSelectCorps.get(0);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = inputNumber;
			}
		});

		final EditText editText2 = (EditText) findViewById(R.id.et_cavalryselsum);		
		editText2.addTextChangedListener(new GmEditTextWatcher(editText2, cavalryTotalNum){
			public void relativeChanged(){
				int inputNumber = 0;
				EditText editText2 = (EditText) findViewById(R.id.et_cavalryselsum);					
				if (editText2.getText().toString().length() > 0)
					inputNumber = Integer.parseInt(editText2.getText().toString());
				SeekBar seekBarCavalry = (SeekBar) findViewById(R.id.sb_cavalry);
				
				isEditTextSet = true;
				seekBarCavalry.setProgress(inputNumber);
				
				GmSoldier gmSoldier = mSelectCorps.get(1);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = inputNumber;
			}
		});		

		final EditText editText3 = (EditText) findViewById(R.id.et_arrowmanselsum);		
		editText3.addTextChangedListener(new GmEditTextWatcher(editText3, arrowmanTotalNum){
			public void relativeChanged(){
				int inputNumber = 0;
				EditText editText3 = (EditText) findViewById(R.id.et_arrowmanselsum);					
				if (editText3.getText().toString().length() > 0)
					inputNumber = Integer.parseInt(editText3.getText().toString());	
				SeekBar seekBarArrowman = (SeekBar) findViewById(R.id.sb_arrow);

				isEditTextSet = true;
				seekBarArrowman.setProgress(inputNumber);
				
				GmSoldier gmSoldier = mSelectCorps.get(2);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = inputNumber;
			}
		});

		final EditText editText4 = (EditText) findViewById(R.id.et_tankselsum);		
		editText4.addTextChangedListener(new GmEditTextWatcher(editText4, tankTotalNum){
			public void relativeChanged(){
				int inputNumber = 0;
				EditText editText4 = (EditText) findViewById(R.id.et_tankselsum);				
				if (editText4.getText().toString().length() > 0)
					inputNumber = Integer.parseInt(editText4.getText().toString());
				SeekBar seekBarTank = (SeekBar) findViewById(R.id.sb_tank);
				
				isEditTextSet = true;
				seekBarTank.setProgress(inputNumber);
				
				GmSoldier gmSoldier = mSelectCorps.get(3);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = inputNumber;
			}
		});		
	}

	/**
	 * One shared listener for all four seek bars; it tells them apart by view id and updates the
	 * matching mSelectCorps entry the same way the text watchers do.
	 */
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener
	{
		/**
		 * Example: dragging the cavalry bar to 40 stores 40 in the type-1 entry and sets the
		 * cavalry field to "40". When a text watcher caused the change instead, the field is left
		 * alone and only the stored count updates.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			EditText editText = null;

			if (seekBar.getId() == R.id.sb_ftman) {
				editText = (EditText) findViewById(R.id.et_footmanselsum);
				GmSoldier gmSoldier = mSelectCorps.get(0);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;				
			}
			else if (seekBar.getId() == R.id.sb_cavalry) {
				editText = (EditText) findViewById(R.id.et_cavalryselsum);
				GmSoldier gmSoldier = mSelectCorps.get(1);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;				
			}
			else if (seekBar.getId() == R.id.sb_arrow) {
				editText = (EditText) findViewById(R.id.et_arrowmanselsum);
				GmSoldier gmSoldier = mSelectCorps.get(2);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;				
			}
			else if (seekBar.getId() == R.id.sb_tank) {
				editText = (EditText) findViewById(R.id.et_tankselsum);
				GmSoldier gmSoldier = mSelectCorps.get(3);
				if (gmSoldier == null) {
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;				
			}			
			
			// The flag is cleared after every progress change, so only the one callback caused by
			// a text edit is skipped.
			if (!isEditTextSet)
				editText.setText(Integer.toString(progress));
			isEditTextSet = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// A new drag always writes to the text field, even if an earlier text edit left the
			// flag set.
			isEditTextSet = false;
		}

		public void onStopTrackingTouch(SeekBar seekBar)
		{			
		}
	}

	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back cancels and detaches like the close button, then the default handling finishes the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	setResult(RESULT_CANCELED, null
			);
        	NetBusiness.RemoveSocketListener(this);
        }
        return super.onKeyDown(keyCode, event);     
    }
    
	@Override
	protected void onDestroy()
	{
		// Detaching here as well covers every way the screen can end.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean socketHandleMsg(Message msg)
	{
		// Only messages whose arg1 is tag 27 are handled; anything else returns false.
		switch (msg.what) {
		case 61446:
			if (27 == msg.arg1) {
				return netTimeout();
			}
			break;
		case 61441:
			// The send-failure handler only runs when arg2 is non-zero.
			if (0 != msg.arg2 && 27 == msg.arg1) {
				return netSendFail();
			}
			break;
		case 61442:
			if (27 == msg.arg1) {
				return exploreResp((DelayTask)msg.obj, msg.arg2);
			}			
		}
		
		return false;
	}

	/**
	 * Always dismisses the progress dialog. Success needs a non-null task and error 0; any other
	 * case shows the error dialog and keeps the screen open, still listening, so the player can
	 * try again. Both cases return true.
	 */
	protected boolean exploreResp(DelayTask answer, int error)
	{
		cancelNetDialog();

		if (null != answer && 0 == error) {
			GmMilitaryAction action = new GmMilitaryAction();
			GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
			action.mFromId = cityInfo.mCityId;
			action.mFromName = cityInfo.mCityName;
			action.mFromPos.set(cityInfo.mPos);
			action.mCorps.setCorps(mSelectCorps);
			action.mDestLevel = mGmTile.mLevel;
			action.mDestPos.set(mGmTile.mPos);
			action.mDestType = mGmTile.mType;
			if (7 == mGmTile.mType || 8 == mGmTile.mType)
				action.mDestName = mGmTile.mCityName;
			else
				action.mDestName         = GameTypeName.getWildName(mGmTile.mType);
			action.mOwnerId = mGmTile.mOwerId;
			action.mOwnerName = mGmTile.mOwerName;
			action.mActionType = MiliActionType.MILIACTION_EXPLORE;
			// Start time is in milliseconds, taken from the monotonic clock; the duration is the
			// remaining time the server reports.
			action.mStartTime = System.nanoTime() / 1000000;
			action.mId               = answer.getTaskId();
			action.mDuration         = answer.getRemainTime();
			action.mEventStatus      = 162;
			
			// Sent soldiers leave the city's corps right away. Example: the city holds 100 footmen
			// and 30 are sent, leaving 70. A type the city lacks is skipped.
			GmCorps gmCorps = GmCenter.instance().getGmCityInfo().mCorps;
			if (gmCorps != null) {
				for (int i = 0; i < mSelectCorps.getCount(); i++) {
					GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
					GmSoldier orgSoldier = gmCorps.get(gmSoldier.mType);
					if (orgSoldier != null) {
						orgSoldier.mNumber -= gmSoldier.mNumber;
					}
				}
			}			

			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			timerQueue.addMiliAction(action);
			
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
			ProductivityRes curConsumeRateRes = new ProductivityRes();
			// Consumption rates are scaled by 1000 into the matching field; a yield of 0.5 becomes
			// 500.0. Types not listed in the reply keep the ProductivityRes default, and the
			// result replaces the rate held by the "generateres" task.
			for (int i = 0; i < answer.getConsumeRateCount(); i++) {
				Productivity resAmount = answer.getConsumeRate(i);
				if (eResType.COPPER == resAmount.getType())
					curConsumeRateRes.mCopper     = (float)(resAmount.getYield() * 1000.0);
				else if (eResType.FOOD == resAmount.getType())
					curConsumeRateRes.mGrain      = (float)(resAmount.getYield() * 1000.0);
				else if (eResType.IRON == resAmount.getType())
					curConsumeRateRes.mIron       = (float)(resAmount.getYield() * 1000.0);
				else if (eResType.POPULATION == resAmount.getType())
					curConsumeRateRes.mPopulation = (float)(resAmount.getYield() * 1000.0);
				else if (eResType.STONE == resAmount.getType())
					curConsumeRateRes.mStone      = (float)(resAmount.getYield() * 1000.0);
				else if (eResType.WOOD == resAmount.getType())
					curConsumeRateRes.mWood       = (float)(resAmount.getYield() * 1000.0);
				
			}
			generateRes.setConsumeRateRes(curConsumeRateRes);			
			
			// Listening stops before the main activity is notified with message 8/169 and this
			// screen closes.
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
			
			// The main activity is reached through GmEnter.app and only notified when that
			// reference is set.
			MainActivity mainActivity = (MainActivity)GmEnter.app;
			if (mainActivity != null)
				mainActivity.postMessage(8, 169, 0, null, null);
			
			ExploreActivity.this.finish();
			Toast.makeText(this, getString(R.string.tExploreSuccess),
					Toast.LENGTH_LONG).show();

			return true;
		}
		else {
			// Error code 0 with a null task also lands here.
			showErrorDialog(error);
			return true;
		}
	}
}
