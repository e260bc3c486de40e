/*
 * Lets the player choose how many units of each of four force branches to send, and a formation,
 * before challenging one scenario chapter and section. The scenario's free food is the budget.
 * Each unit costs its branch's configured grain, so the seek bar and text field for each branch
 * are capped at what the remaining food allows. Seek bars and text fields write into the same
 * per-type soldier entries, and the isEditTextSet flag stops their change events from echoing back
 * into each other. The OK button sends a challenge request through NetBusiness, and
 * socketHandleMsg routes the matching reply, send failure or timeout while this activity is
 * registered as a socket listener.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gameres.resconfig.ScenarioDesc;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

import java.util.ArrayList;

public class TranscriptSelectCorpsActivity extends CommonActivity implements SocketMsgListener {

	private int mChapter = 1;
	private int mSection = 1;
	
	/**
	 * Formation image that currently carries the selection overlay; null until the first formation
	 * click.
	 */
	private ImageView mOldImageView = null;
	
	/**
	 * One soldier entry per force type, looked up by type value; seek bars, text fields, the food
	 * refresh and the OK button all read and write these same entries.
	 */
	private City.GmCorps mSelectCorps = new City.GmCorps();
	
	/**
	 * Stays BA_NONE unless a formation image is clicked, so a challenge can be sent with no
	 * formation.
	 */
	private ProtoBasis.eBattleArray mBattleArray = ProtoBasis.eBattleArray.BA_NONE;
	
	private TextView  mRemainFootTextView;
	
	/**
	 * True while a progress change is being driven by a text field, so the seek bar listener must
	 * not write the text back.
	 */
	private boolean isEditTextSet = false;
	
	//步兵	骑兵	弓手	车兵
	private final int[] mArrayIdText =
		{R.id.tv_footmanDesc, R.id.tv_cavalryDesc, R.id.tv_arrowmanDesc, R.id.tv_tankDesc};
	
	private final int[] mArrayIdTextString =
			{R.string.infantry, R.string.cavalry, R.string.bower, R.string.chariot};
	
	private final int[] mArrayIdEditText =
		{R.id.et_footmanselsum, R.id.et_cavalryselsum, R.id.et_arrowmanselsum, R.id.et_tankselsum};
	
	private final int[] mArrayIdSeekBar = 
		{R.id.sb_ftman, R.id.sb_cavalry, R.id.sb_arrow, R.id.sb_tank};
	
	/**
	 * Index i in every parallel array refers to the same branch; the value here is the type key
	 * passed to getEffect, mSelectCorps.get and eForcesBranch.valueOf.
	 */
	private final int[] mArrayEnumForces = 
		{0, 1, 2, 3};
	
	private int[] mArrayConfigFood = {1, 1, 1, 1};	//1 > 0  不能为0
	
	private GmEditTextWatcher mTextWatcherFootman;
	
	private GmEditTextWatcher mTextWatcherCavalry;
	
	private GmEditTextWatcher mTextWatcherArrowman;
	
	private GmEditTextWatcher mTextWatcherTank;
	
	/**
	 * Entries start null and are replaced with real watchers in initData; reSetSeekBar calls them,
	 * so it needs initData to have reached that loop first.
	 */
	private GmEditTextWatcher[] mArrayTextWatcher =
		{mTextWatcherFootman, mTextWatcherCavalry, mTextWatcherArrowman, mTextWatcherTank};
	
	/**
	 * Per-branch upper limit shared by the seek bar max and the text watcher limit.
	 */
	private int[] mArrayForcesMaxNum = new int[4];
	
	
	private int mHaveFoodNum = 10000;
	/**
	 * Stays 0 until refreshHaveFoodNum runs; reSetSeekBar divides this value, so before any
	 * refresh it caps each branch at its current count.
	 */
	private int mHaveRemainFoodNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The screen depends on loaded game state, so it closes at once when the game has not
		// started.
		if (GmGlobal.isGameStart == false) {
			finish();
			return;
		}
       
		setContentView(R.layout.layout_transcriptselectcorps);
		
		
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TranscriptSelectCorpsActivity.this, HelpDocumentActivity.class);

				startActivityForResult(intent, 0);
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				// Unregisters before finishing so no reply reaches a closed screen.
				NetBusiness.RemoveSocketListener(TranscriptSelectCorpsActivity.this);
				finish();
			}
		});
		
		// Missing extras fall back to chapter 1, section 1.
		int chapter = getIntent().getIntExtra("chapter", 1);
		mChapter = chapter;
		
		int section = getIntent().getIntExtra("section", 1);
		mSection = section;
		
		initData();
		
		// Registered only after the views are wired, so replies never arrive before the UI exists.
		NetBusiness.PutSokcetListener(this);
		
	}
	
	protected void initData() {
		ScenarioDesc scenarioDesc = ConfigRes.instance().getScenarioDesc(false);
		ScenarioDesc.ScenarioDescInfo info = scenarioDesc.getScenarioDescInfo(mChapter, mSection);
		
		// Without scenario config, no seek bar, text field, formation or OK listener is set up.
		if (info == null) {
			return ;
		}
		
		mHaveFoodNum = info.mFreeFood;
		
		mRemainFootTextView = (TextView)findViewById(R.id.tv_haveFood);
		
		mRemainFootTextView.setText(
				new StringBuilder(this.getString(R.string.transcriptHaveFoodNum)).append(mHaveFoodNum).toString());

		for (int i = 0; i < mArrayEnumForces.length; i++) {
			ForcesBranchStats.ForcesBranchEffect effect = ConfigRes.instance().getForcesBranchStats(false).getEffect(mArrayEnumForces[i]);
			if (effect != null) {
				// This value is later the divisor of the food budget; a zero would make the
				// integer division throw.
				mArrayConfigFood[i] = effect.mConsumeGrain;
			}
			
			TextView textView = (TextView)findViewById(mArrayIdText[i]);
			String ff = getString(R.string.transcriptConsumeFoodDesc);
			ff = String.format(ff, this.getString(mArrayIdTextString[i]), mArrayConfigFood[i]);
			textView.setText(ff);
		}
		
		
		SeekBarChange seekBarChange = new SeekBarChange();
		
		// Max per branch is budget / grain cost. For example, 1000 food at 3 grain per unit gives
		// 333; an existing entry adds its own count on top.
		for (int i = 0; i < mArrayEnumForces.length; i++) {
			//	最大值设置
			int ss = mHaveFoodNum/mArrayConfigFood[i];
			City.GmSoldier soldier = mSelectCorps.get(mArrayEnumForces[i]);
			if (soldier == null) {
				mArrayForcesMaxNum[i] = ss;
				
				soldier = new City.GmSoldier();
				soldier.mType = mArrayEnumForces[i];
				mSelectCorps.add(soldier);
			} else {
				mArrayForcesMaxNum[i] = soldier.mNumber + ss;
			}
			
			SeekBar seekBar = (SeekBar)findViewById(mArrayIdSeekBar[i]);
			seekBar.setMax(mArrayForcesMaxNum[i]);
			
			seekBar.setOnSeekBarChangeListener(seekBarChange);
		}
		
		for (int i = 0; i < mArrayEnumForces.length; i++) {
			final int index = i;
			
			EditText editText = (EditText)findViewById(mArrayIdEditText[i]);
			// The watcher is limited to the same maximum as the seek bar.
			mArrayTextWatcher[i] = new GmEditTextWatcher(editText, mArrayForcesMaxNum[i]) {
				@Override
				public void relativeChanged() {
					EditText editText = (EditText)findViewById(mArrayIdEditText[index]);
					
					int n = 0;
					// An empty field counts as 0 units.
					if (editText.getText().toString().length() > 0) {
						n = Integer.parseInt(editText.getText().toString());
					}
					
					// Limits are recomputed only when the previous change also came from a text
					// field, so that change's food use is reflected.
					if (isEditTextSet) {
						reSetSeekBar();
					}
					
					SeekBar seekBar = (SeekBar)findViewById(mArrayIdSeekBar[index]);
					//如果是编辑文本引起的 进度条trigger 事件 就不用再设置 文本了
					isEditTextSet = true;
					// The flag was set just before this call, so the seek bar listener keeps the
					// typed text as it is.
					seekBar.setProgress(n);
					
					City.GmSoldier soldier = mSelectCorps.get(mArrayEnumForces[index]);
					if (soldier == null) {
						soldier = new City.GmSoldier();
						soldier.mType = mArrayEnumForces[index];
						mSelectCorps.add(soldier);
					}
					// The typed value is stored even though the seek bar may clamp its progress to
					// its max.
					soldier.mNumber = n;
				}
			};
			
			editText.addTextChangedListener(mArrayTextWatcher[i]);
		}

		
		
		//阵法
		Player.GmLeader leader = GmCenter.instance().getLeader();
		ZhenFaClick zhenFaClick = new ZhenFaClick();
		ArrayList<Player.GmBattlearray> battlearrays = leader.mBattlearrays;
		

    	ImageView BaguaImgView = (ImageView)findViewById(R.id.iv_bagua);
    	ImageView YulinImgView = (ImageView)findViewById(R.id.iv_yulin);
    	ImageView ChangsheImgView = (ImageView)findViewById(R.id.iv_changshe);
    	ImageView ShifengImgView = (ImageView)findViewById(R.id.iv_shifeng);
    	ImageView ZhuixingImgView = (ImageView)findViewById(R.id.iv_zhuixing);

		// Only formations with a level above 0 get a lit background and a click handler; the
		// others stay inactive.
		if (battlearrays != null) {
			for (int i = 0; i < battlearrays.size(); i++) {
				Player.GmBattlearray battlearray = battlearrays.get(i);
				
				TextView textView = null;
				// Type 1 is shifeng, 2 bagua, 3 changshe, 4 yulin, and 5 zhuixing.
				if (2 == battlearray.mType) {
					if (battlearray.mLevel > 0) {
						BaguaImgView.setBackgroundResource(R.drawable.battle_trigrams_light);
						
						BaguaImgView.setOnClickListener(zhenFaClick);
						textView = (TextView)findViewById(R.id.tv_bagualevel);
					}
				} else if (3 == battlearray.mType) {
					if (battlearray.mLevel > 0) {
						ChangsheImgView.setBackgroundResource(R.drawable.battle_snake_light);
						ChangsheImgView.setOnClickListener(zhenFaClick);
						textView = (TextView)findViewById(R.id.tv_changshelevel);
					}
				} else if (1 == battlearray.mType) {
					if (battlearray.mLevel > 0) {
						ShifengImgView.setBackgroundResource(R.drawable.battle_arrows_light);
						ShifengImgView.setOnClickListener(zhenFaClick);
						textView = (TextView)findViewById(R.id.tv_shifenglevel);
					}
				} else if (4 == battlearray.mType) {
					if (battlearray.mLevel > 0) {
						YulinImgView.setBackgroundResource(R.drawable.battle_fish_light);
						YulinImgView.setOnClickListener(zhenFaClick);
						textView = (TextView)findViewById(R.id.tv_yulinlevel);
					}
				} else if (5 == battlearray.mType) {
					if (battlearray.mLevel > 0) {
						ZhuixingImgView.setBackgroundResource(R.drawable.battle_cone_light);
						ZhuixingImgView.setOnClickListener(zhenFaClick);
						textView = (TextView)findViewById(R.id.tv_zhuixinglevel);
					}
				}
				
				// Levels 1 to 3 get a label; any other level leaves the text unchanged.
				switch(battlearray.mLevel){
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
		
		
		//Ok Button
		Button selectOk = (Button)findViewById(R.id.btn_selectok);
		selectOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				ProtoPlayer.Corps.Builder corpsBuilder = ProtoPlayer.Corps.newBuilder();
				boolean isSelect = false;
				// Every entry is sent, zero counts included; isSelect only checks that at least
				// one count is above 0.
				for (int i = 0; i < mSelectCorps.getCount(); i++) {
					ProtoPlayer.ForcesBranch.Builder forceBuilder = ProtoPlayer.ForcesBranch.newBuilder();
					
					City.GmSoldier soldier = mSelectCorps.getByIndex(i);
					if (soldier.mNumber > 0) {
						isSelect = true;
					}

					forceBuilder.setNumber(soldier.mNumber);
					forceBuilder.setType(ProtoBasis.eForcesBranch.valueOf(soldier.mType));

					corpsBuilder.addForce(forceBuilder);
				}
				
				if (!isSelect) {
					showToast(R.string.plsChooseCorps);
				} else {
					ProtoPlayer.ChallengeReq.Builder builder = ProtoPlayer.ChallengeReq.newBuilder();
					
					ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
					instruction.setCmd(ProtoBasis.eCommand.CHALLENGE_SCENARIO);
					
					builder.setCmd(instruction);
					builder.setBattleArray(mBattleArray);
					builder.setChapterId(mChapter);
					builder.setSectionId(mSection);
					builder.setCorps(corpsBuilder);
					
					// The dialog stays up until challengeScenarioResp or the fail and timeout
					// handlers run.
					NetBusiness.challengeScenario(builder.build());
		    		showNetDialog(getString(R.string.dataRequesting));
				}
			}
		});
		
	}
	
	public class ZhenFaClick implements View.OnClickListener{
    	public void onClick(View view) {
    		ImageView curImageView = (ImageView)view;
    		
    		// Clicking the already selected formation does nothing; there is no way to deselect.
    		if (curImageView != mOldImageView) {
    			if (mOldImageView != null) {
    				// Clears only the overlay image; the lit background set in initData stays.
    				mOldImageView.setImageBitmap(null);
    			}
    			
    			curImageView.setImageResource(R.drawable.zhenfaselect);
    			mOldImageView = curImageView;

    			if (curImageView.getId() == R.id.iv_bagua) {
    				mBattleArray = ProtoBasis.eBattleArray.BA_BAGUA;
    			} else if (curImageView.getId() == R.id.iv_yulin) {
    				mBattleArray = ProtoBasis.eBattleArray.BA_YULIN;
    			} else if (curImageView.getId() == R.id.iv_shifeng) {
    				mBattleArray = ProtoBasis.eBattleArray.BA_FENGSHI;
    			} else if (curImageView.getId() == R.id.iv_zhuixing) {
    				mBattleArray = ProtoBasis.eBattleArray.BA_ZHUIXING;
    			} else if (curImageView.getId() == R.id.iv_changshe) {
    				mBattleArray = ProtoBasis.eBattleArray.BA_CHANGSHE;
    			}
    		}
    	}
	}
	
	
	//刷新剩余参战粮草
	public void refreshHaveFoodNum() {
		// Total grain in use. For example, 100 footmen at 2 plus 50 cavalry at 3 gives 350, so
		// 1000 free food leaves 650.
		int sum = 0;
		for (int i = 0; i < mArrayEnumForces.length; i++) {
			City.GmSoldier soldier = mSelectCorps.get(mArrayEnumForces[i]);
			if (soldier == null) {
				continue;
			}
			sum += soldier.mNumber * mArrayConfigFood[i];
		}
		
		mHaveRemainFoodNum = mHaveFoodNum - sum;
		
		mRemainFootTextView.setText(
				new StringBuilder(this.getString(R.string.transcriptHaveFoodNum)).append(mHaveRemainFoodNum).toString());
	}
	
	/**
	 * New max = current count + remaining food / cost. With 650 left, 100 footmen at cost 2 get
	 * 100 + 325 = 425, and an empty branch at cost 3 gets 216.
	 */
	public void reSetSeekBar() {
		for (int i = 0; i < mArrayEnumForces.length; i++) {
			//	最大值设置
			int ss = mHaveRemainFoodNum/mArrayConfigFood[i];
			City.GmSoldier soldier = mSelectCorps.get(mArrayEnumForces[i]);
			if (soldier == null) {
				mArrayForcesMaxNum[i] = ss;
				
				soldier = new City.GmSoldier();
				soldier.mType = mArrayEnumForces[i];
				mSelectCorps.add(soldier);
			} else {
				mArrayForcesMaxNum[i] = soldier.mNumber + ss;
			}
			
			SeekBar seekBar = (SeekBar)findViewById(mArrayIdSeekBar[i]);
			seekBar.setMax(mArrayForcesMaxNum[i]);
			
			// Keeps the text field limit in step with the new seek bar max.
			mArrayTextWatcher[i].setLimitValue(mArrayForcesMaxNum[i]);
		}
	}
	
	
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			EditText editText = null;
			for (int i = 0; i < mArrayEnumForces.length; i++) {
				// Finds the branch by matching the seek bar id against the parallel id array.
				if (seekBar.getId() == mArrayIdSeekBar[i]) {
					editText = (EditText)findViewById(mArrayIdEditText[i]);
					
					City.GmSoldier soldier = mSelectCorps.get(mArrayEnumForces[i]);
					if (soldier == null) {
						soldier = new City.GmSoldier();
						soldier.mType = mArrayEnumForces[i];
						mSelectCorps.add(soldier);
					}
					soldier.mNumber = progress;
					
					break;
				}
			}
			
			// Text is written only for drags and other changes not started by a text field, which
			// stops a text → progress → text loop.
			if (!isEditTextSet) {
				editText.setText(Integer.toString(progress));
			}
			
			// The flag covers one progress event only, so the next one is treated as a drag again.
			isEditTextSet = false;
			
			refreshHaveFoodNum();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isEditTextSet = false;//允许刷新
			
			Log.e("zeno", "onStartTrackingTouch");
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// After a drag ends, limits are recomputed from the new remaining food, and the next
			// text edit is treated as user input.
			isEditTextSet = true;
			
			reSetSeekBar();
			
			Log.e("zeno", "onStopTrackingTouch");
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters and finishes with a cancelled result, and the key is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean ok = false;

		// Only messages whose arg1 is 113 are handled; returns true only when the chosen handler
		// reports success.
		switch (msg.what) {
		case 61442: {// 远程挑战
			if (113 == msg.arg1) {
				ok = challengeScenarioResp((ProtoBasis.CommonAnswer) msg.obj);
			}
			break;
		}
		case 61441: {// 发不出消息的处理
			// Send failures also require a nonzero arg2.
			if (0 != msg.arg2 && 113 == msg.arg1) {
				ok = netSendFail();
			}
			break;
			
		}

		case 61446: {// 超时
			if (113 == msg.arg1) {
				ok = netTimeout();
			}
			break;
		}

		}

		return ok;
	}
	
	private boolean challengeScenarioResp(ProtoBasis.CommonAnswer msg) {
		boolean ok = false;
		cancelNetDialog();

		// A null answer only closes the dialog and returns false.
		if (msg != null && ProtoBasis.eErrorCode.OK == msg.getErrCode()) {
			GmCenter.instance().SynchroDataRequest();
			
			Player.GmTranscriptInfo transciptInfo = GmCenter.instance().getTransciptInfo();
			// The pre-decrement lowers mVigor by one before it is passed in; for example, 5
			// becomes 4.
			transciptInfo.setVigor(--transciptInfo.mVigor);	//先减去精力，等刷新数据后，把真正的值赋过来
			transciptInfo.setTime(System.currentTimeMillis());
			
			ok = true;
			
			GmGlobal.mInfromation = null;
			
			// Tells the main activity to refresh through its message queue, using the app object
			// cast to MainActivity.
			MainActivity mainActivity = (MainActivity)GmEnter.app;
			mainActivity.postMessage(9, 4107, 0, null, null);
			
			NetBusiness.RemoveSocketListener(this);
			// The result is RESULT_CANCELED even on success, the same as for close and back.
			setResult(RESULT_CANCELED, null);
			finish();
			
		} else if (msg != null) {
			// Shows the server's numeric error code, and the screen stays open for another try.
			showErrorDialog(msg.getErrCode().getNumber());
		}

		return ok;
	}

}
