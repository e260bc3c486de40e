/*
 * Shows one job's details and rewards during the tutorial guide and lets the guide point at this
 * screen's buttons. onCreate reads the job id and guide parameters from the launching intent,
 * looks up the job's config and live state, fills the name, type, progress and reward rows, and
 * registers for socket messages. It then starts a thread that waits until the guided button is on
 * screen, after which the handler opens the guide dialog. Socket replies to the reward request
 * reach getRewardsRespHandle through socketHandleMsg; it credits resources, removes the job,
 * requests a data sync and shows the rewards dialog.
 */
package com.evnomex.gameguider;

import android.content.DialogInterface;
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

import com.evnomex.activity.CommonActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class SeeJobGuider extends CommonActivity implements SocketMsgListener {

	public enum CapacityState {
		CapacityOK, CopperToplimit, StorageNotEnough, PackageNotEnough;
	};

	/**
	 * Created as a field, so the no-argument Handler binds to the looper of the thread building
	 * the activity, the main thread. Messages posted from DlgThread are therefore handled on the
	 * UI thread, where the guide dialog can be created. Only what 100 is acted on.
	 */
	public class MsgHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (100 == msg.what) {
				GuiderDialogManager.instance().createGuiderDialog(
						SeeJobGuider.this, mGuideParam, "SeeJobGuider");
			}
		}

	}

	/**
	 * Attached to the rewards dialog in getRewardsRespHandle. When that dialog closes, the guide
	 * dialog registered as "SeeJobGuider" runs the step after its current one, e.g. step 3 moves
	 * on to step 4.
	 */
	public class dlgDissmiss implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {

			GuiderDialog tmpdialog =GuiderDialogManager.instance().getGuiderDialog("SeeJobGuider");
			int curDlgNo = tmpdialog.getCurGuideDialogNo();
			tmpdialog.mainCmdParseResponse(curDlgNo+1);
		}

	}

	// Waits until the guided button has been laid out on screen, then asks
	// the handler to open the guide dialog.
	private class DlgThread extends Thread {

		/**
		 * Volatile so that onDestroy clearing it on the main thread is seen by the polling loop.
		 */
		private volatile boolean flag = true;

		public DlgThread() {

		}

		@Override
		public void run() {
			// Reads the award button when the job is collectable, otherwise the close button. Once
			// both screen coordinates are positive it posts message 100 and stops, so the guide
			// dialog is requested once.
			while (flag) {
				int[] locations = new int[2];
				if (mAwardButton != null) {
					mAwardButton.getLocationOnScreen(locations);
				} else {
					mCloseButton.getLocationOnScreen(locations);
				}
				int x1 = locations[0];
				int y1 = locations[1];
				if (x1 > 0 && y1 > 0) {
					postMessage(100, 0, 0, null);
					flag = false;
				}

			}
		}

	}

	/**
	 * Set in onCreate and cleared by the back key or shutSeeJobGuiderWindow;
	 * shutSeeJobGuiderWindow finishes the screen through this reference.
	 */
	public static SeeJobGuider instance = null;
	private Player.GmJob gmJob;
	private JobsOption.jobOption jobItemOption;
	private ConfigRes gameConfigRes = ConfigRes.instance();
	private GmCenter gmCenter = GmCenter.instance();
	private LinearLayout rewardsView;
	private String jobIdKey = "jobId";
	private int jobId = 0;
	/**
	 * Items per row for resource rewards (here) and prop rewards (next line); the put methods
	 * round the row count up from these.
	 */
	private int ResperLine = 4;
	private int PropperLine = 3;
	/**
	 * Set only after a successful reward reply; it decides between RESULT_OK and RESULT_CANCELED
	 * when the back key closes the screen.
	 */
	private boolean isGetRewSucceed = false;

	private GuiderParameters.StartGuideParam mGuideParam = null;
	private Button mCloseButton = null;
	/**
	 * Stays null unless the job status is 2; DlgThread and getGuideIconInfo both depend on this.
	 */
	private Button mAwardButton = null;
	private MsgHandle mMsgHandle = new MsgHandle();
	private DlgThread mDlgThread = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read first so MsgHandle can pass the parameters on when it creates the guide dialog.
		mGuideParam = (GuiderParameters.StartGuideParam) this.getIntent()
				.getSerializableExtra("StartGuideParam");
		setContentView(R.layout.layout_seejob);

		instance = this;

		Bundle bundle = getIntent().getExtras(); // 得到Bundle
		jobId = bundle.getInt(jobIdKey);
		// Config for the job (name, text, type, rewards), while gmJob below holds the player's
		// progress and status. Both must be set before initViewContent and the put methods, which
		// read them.
		jobItemOption = gameConfigRes.getJobsOption(false).getJobOption(jobId);


		gmJob = gmCenter.getJobsList().getJobById(jobId);
		rewardsView = (LinearLayout) findViewById(R.id.rewardsView);

		initViewContent();
		// The call order fixes the row order in rewardsView: extra points, then resource rows,
		// then prop rows.
		putExtraTextView(rewardsView);
		putRewardsResView(rewardsView);
		putRewardsPropView(rewardsView);
		NetBusiness.PutSokcetListener(this);

		// Fetched before the thread starts because DlgThread falls back to this button when
		// mAwardButton is null.
		mCloseButton = (Button) findViewById(R.id.btn_close);

		mDlgThread = new DlgThread();
		mDlgThread.start();

	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	public void initViewContent() {
		TextView jobNameText = (TextView) findViewById(R.id.jobNameText);
		jobNameText.setText(jobItemOption.mName);

		TextView jobDescText = (TextView) findViewById(R.id.jobDescText);
		jobDescText.setText(jobItemOption.mDesc);

		TextView jobAimDescText = (TextView) findViewById(R.id.jobAimDesc);
		jobAimDescText.setText(jobItemOption.mAim);

		TextView jobTypeName = (TextView) findViewById(R.id.jobTypeName);
		int jobType = jobItemOption.mType;
		// Type values other than 1 to 3 leave the label's layout text unchanged.
		switch (jobType) {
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
		
		TextView jobCurProgress = (TextView) findViewById(R.id.jobCurProgress);
		jobCurProgress.setText(int2String(gmJob.mAchievetimes));
		TextView jobTotalProgress = (TextView) findViewById(R.id.jobTotalProgress);
		jobTotalProgress.setText(int2String(gmJob.mTotaltimes));
		
		

		Button btn_receiveRewards = (Button) findViewById(R.id.btn_receiveRewards);
		getRewardsClick getRewardsListener = new getRewardsClick();
		btn_receiveRewards.setOnClickListener(getRewardsListener);
		// status 2: the job is finished and its rewards can be collected
		if (gmJob.mStatus != 2) {
			btn_receiveRewards.setVisibility(View.GONE);
		}
		// Only a collectable job exposes its button to the guide; otherwise the guide targets the
		// close button.
		if (gmJob.mStatus == 2) {
			mAwardButton = btn_receiveRewards;
		} 
	
		
		
	}

	public class getRewardsClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}

	}

	/**
	 * Counts the nonzero fields among the seven resource kinds; negative values count too.
	 * Example: wood 100 and gold 5, all else 0, gives 2. putRewardsResView uses it for the row
	 * count and, as it clears fields, to tell when every kind has been shown.
	 */
	public int CountRewardsResTypeNumber(ConsumeRes rewardsRes) {
		int resTypeCnt = 0;
		if (rewardsRes.mWood != 0) {
			resTypeCnt += 1;
		}
		if (rewardsRes.mStone != 0) {
			resTypeCnt += 1;
		}
		if (rewardsRes.mIron != 0) {
			resTypeCnt += 1;
		}
		if (rewardsRes.mGrain != 0) {
			resTypeCnt += 1;
		}
		if (rewardsRes.mCopper != 0) {
			resTypeCnt += 1;
		}
		if (rewardsRes.mGold != 0) {
			resTypeCnt += 1;
		}
		if (rewardsRes.mPopulation != 0) {
			resTypeCnt += 1;
		}
		return resTypeCnt;
	}

	/**
	 * Builds at most one row holding reputation, attribute points and skill points, each only when
	 * above zero. The reputation label gets a left margin of 10, the others 30. If none is
	 * positive, nothing is added to the list.
	 */
	public void putExtraTextView(LinearLayout ListView) {
		LinearLayout ExtraLayout = null;
		if (jobItemOption.mReputation > 0) {

			int i = 0;
			if (i == 0) {
				ExtraLayout = new LinearLayout(this);
			}
			TextView getReputation = new TextView(this);
			String ReputationDesc = getString(R.string.jobReputation);
			ReputationDesc = ReputationDesc + "  " + jobItemOption.mReputation;
			getReputation.setText(ReputationDesc);
			getReputation.setTextSize(16);
			getReputation.setTextColor(getResources().getColor(R.color.White));

			ExtraLayout.addView(getReputation);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			getReputation.setLayoutParams(params);
		}
		if (jobItemOption.mAttrSpots > 0) {
			if (ExtraLayout == null) {
				ExtraLayout = new LinearLayout(this);
			}
			TextView getAttrSpots = new TextView(this);
			String AttrSpotsDesc = getString(R.string.jobAttrSpots);
			AttrSpotsDesc = AttrSpotsDesc + "  " + jobItemOption.mAttrSpots;

			getAttrSpots.setText(AttrSpotsDesc);
			getAttrSpots.setTextSize(16);
			getAttrSpots.setTextColor(getResources().getColor(R.color.White));
			ExtraLayout.addView(getAttrSpots);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			getAttrSpots.setLayoutParams(params);
		}
		if (jobItemOption.mSkillSpots > 0) {
			if (ExtraLayout == null) {
				ExtraLayout = new LinearLayout(this);
			}
			TextView getSkillSpots = new TextView(this);
			String SkillSpotsDesc = getString(R.string.jobSkillSpots);
			SkillSpotsDesc = SkillSpotsDesc + "  " + jobItemOption.mSkillSpots;
			getSkillSpots.setText(SkillSpotsDesc);
			getSkillSpots.setTextSize(16);
			getSkillSpots.setTextColor(getResources().getColor(R.color.White));
			ExtraLayout.addView(getSkillSpots);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			getSkillSpots.setLayoutParams(params);
		}
		if (ExtraLayout != null) {

			ListView.addView(ExtraLayout);
		}

	}

	public void putRewardsResView(LinearLayout ListView) {
		ConsumeRes rewardsRes = ConsumeRes.createConsumeRes(jobItemOption.mRes);
		int ResTypeNumber = CountRewardsResTypeNumber(rewardsRes);

		// Rows are the count divided by four, rounded up. Example: 6 kinds gives 6/4 = 1,
		// remainder 2, so 2 rows holding four items and then two. Zero kinds gives no rows.
		int resLine = ResTypeNumber / ResperLine;
		int reste = ResTypeNumber % ResperLine;

		if (reste != 0) {
			resLine++;
		}
		for (int i = 0; i < resLine; i++) {
			LinearLayout resLineView = new LinearLayout(this);
			resLineView.setOrientation(LinearLayout.HORIZONTAL);
			resLineView.setGravity(Gravity.BOTTOM);
			for (int j = 0; j < ResperLine; j++) {
				// each shown resource is cleared so the next slot takes the next one
				if (CountRewardsResTypeNumber(rewardsRes) != 0) {
					View rewardsView = getLayoutInflater().inflate(
							R.layout.rewards_item, null);
					ImageView rewardsImg = (ImageView) rewardsView
							.findViewById(R.id.rewardsImg);
					TextView rewardsCount = (TextView) rewardsView
							.findViewById(R.id.rewardsCount);
					// Each slot shows the first nonzero kind in the order wood, stone, iron,
					// grain, copper, gold, population.
					if (rewardsRes.mWood != 0) {
						rewardsImg.setImageResource(R.drawable.res_wood1);
						rewardsCount.setText(int2String((int) rewardsRes.mWood));
						rewardsRes.mWood = 0;
					} else if (rewardsRes.mStone != 0) {
						rewardsImg.setImageResource(R.drawable.res_stone1);
						rewardsCount
								.setText(int2String((int) rewardsRes.mStone));
						rewardsRes.mStone = 0;
					} else if (rewardsRes.mIron != 0) {
						rewardsImg.setImageResource(R.drawable.res_iron1);
						rewardsCount.setText(int2String((int) rewardsRes.mIron));
						rewardsRes.mIron = 0;
					} else if (rewardsRes.mGrain != 0) {
						rewardsImg.setImageResource(R.drawable.res_grain1);
						rewardsCount
								.setText(int2String((int) rewardsRes.mGrain));
						rewardsRes.mGrain = 0;
					} else if (rewardsRes.mCopper != 0) {
						rewardsImg.setImageResource(R.drawable.res_coppercash1);
						rewardsCount
								.setText(int2String((int) rewardsRes.mCopper));
						rewardsRes.mCopper = 0;
					} else if (rewardsRes.mGold != 0) {
						rewardsImg.setImageResource(R.drawable.res_gold1);
						rewardsCount.setText(int2String((int) rewardsRes.mGold));
						rewardsRes.mGold = 0;
					} else if (rewardsRes.mPopulation != 0) {
						rewardsImg.setImageResource(R.drawable.res_person1);
						rewardsCount
								.setText(int2String((int) rewardsRes.mPopulation));
						rewardsRes.mPopulation = 0;
					}
					resLineView.addView(rewardsView);
				}
			}
			ListView.addView(resLineView);
		}
	}

	public void putRewardsPropView(LinearLayout ListView) {
		ArrayList<Player.GmProps> propsList = jobItemOption.propsList;
		// Same rounding with three per row. Example: 7 props gives 7/3 = 2, remainder 1, so 3
		// rows. Slot index is 3*i+j, so the last row only fills j=0, index 6, and the check below
		// skips indexes 7 and 8.
		int propLine = propsList.size() / PropperLine;
		int reste = propsList.size() % PropperLine;

		if (reste != 0) {
			propLine++;
		}
		for (int i = 0; i < propLine; i++) {

			LinearLayout propLineView = new LinearLayout(this);
			propLineView.setOrientation(LinearLayout.HORIZONTAL);
			propLineView.setGravity(Gravity.BOTTOM);
			for (int j = 0; j < PropperLine; j++) {
				if ((PropperLine * i + j) < propsList.size()) {

					View rewardsView = getLayoutInflater().inflate(
							R.layout.rewards_item, null);
					ImageView rewardsImg = (ImageView) rewardsView
							.findViewById(R.id.rewardsImg);
					TextView rewardsCount = (TextView) rewardsView
							.findViewById(R.id.rewardsCount);
					Player.GmProps props = propsList.get(PropperLine * i + j);
					// If the icon lookup throws, the stack trace is printed and the item is still
					// added with its count but no icon.
					try {
						rewardsImg.setBackgroundResource(GeneralFunction
								.getDrawableId(props.mIconName));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The count reads as an X followed by the amount, e.g. X5.
					rewardsCount.setText("X" + int2String(props.mAmount));
					propLineView.addView(rewardsView);
				}
			}
			ListView.addView(propLineView);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * The network wait dialog is cancelled first, so it closes on success and failure alike. A
	 * null answer returns false without an error dialog, and a non-OK answer shows an error by its
	 * code number.
	 */
	public boolean getRewardsRespHandle(ProtoBasis.CommonAnswer answer) {
		GuiderDialog dialog =GuiderDialogManager.instance().getGuiderDialog("SeeJobGuider");
		dialog.cancelNetDialog(); 
		if (answer != null
				&& ProtoBasis.eErrorCode.OK == answer
						.getErrCode()) {
			// Credits the configured reward resources through the generateres task before removing
			// the job locally. Then it asks the server to resync corps, player level, production,
			// resources and reputation for the current city, and refreshes the knapsack.
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			generateRes.addGeneratedRes(jobItemOption.mRes);
			Player.GmJobsList gmJobsList = gmCenter.getJobsList();
			gmJobsList.deleteJob(jobId);
			isGetRewSucceed = true;
			
			City.GmCityInfo gmCityInfo = GmCenter.instance()
					.getGmCityInfo();
			ProtoPlayer.VarDatPackReq.Builder req = ProtoPlayer.VarDatPackReq
					.newBuilder();
			ProtoBasis.Instruction.Builder instr = ProtoBasis.Instruction.newBuilder();
			instr.setCmd(ProtoBasis.eCommand.SYNC_STH);
			req.setCityId(gmCityInfo.mCityId);
			req.setCmd(instr);
			req.setSyncCorps(true);
			req.setSyncPlayerLevel(true);
			req.setSyncProd(true);
			req.setSyncRes(true);
			req.setSyncReputation(true);
			NetBusiness.getVarData(req.build(), 82);
			
			NetBusiness.getPlayerKnapsack(gmCenter.getPlayer().mPlayerId);
			
			// The dismiss listener installed here advances the guide once the player closes the
			// rewards dialog.
			GetRewardsDialog rewardsDialog = new GetRewardsDialog(this, R.style.comdialog, jobId);
			rewardsDialog.show();
			rewardsDialog.setOnDismissListener(new dlgDissmiss());

			return true;
		} else {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}

	}

	
	/**
	 * Only messages whose arg1 is 66 are handled. For what 61441 this happens only when arg2 is
	 * nonzero. For 61442 obj is taken as the CommonAnswer, and true is returned whatever
	 * getRewardsRespHandle returns. Anything else returns false.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		// arg1 66: job reward request
		switch (msg.what) {
		case 61441:
			if ((msg.arg2 != 0)
					&& 66 == msg.arg1) {
				return netSendFail();
			}
			break;
		case 61442:
			if (66 == msg.arg1) {
				ProtoBasis.CommonAnswer answer = (ProtoBasis.CommonAnswer) msg.obj;
				getRewardsRespHandle(answer);
				return true;
			}
			break;
		case 61446:
			if (66 == msg.arg1) {
				return netTimeout();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops the polling thread so it no longer reads the buttons of a destroyed screen.
		mDlgThread.flag = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unregisters from the socket, sets the result, closes the guide dialog, clears instance
		// and finishes; the key is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			if (isGetRewSucceed) {
				setResult(RESULT_OK, null);
			} else
				setResult(RESULT_CANCELED, null);
			GuiderDialogManager.instance().closeGuiderDialog("SeeJobGuider");
			instance = null;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the id held by the config option, which onCreate looked up by jobId.
	 */
	public int getJobID() {
		return jobItemOption.mId;
	}

	/**
	 * Same teardown as the back key, except that no result is set here.
	 */
	public void shutSeeJobGuiderWindow() {
		NetBusiness.RemoveSocketListener(this);

		GuiderDialogManager.instance().closeGuiderDialog("SeeJobGuider");

		instance.finish();
		
		instance = null;
	}

	/**
	 * Number 34 maps to the award button and 32 to the close button; any other number returns
	 * null. Case 34 needs mAwardButton, which is non-null only when the job status is 2.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo) {
		gameGuider.guideIconInfo iconInfo = null;
		int[] locations = new int[2];
		switch (gIconNo) {
		case 34:
			iconInfo = new gameGuider.guideIconInfo();
			mAwardButton.getLocationOnScreen(locations);
			iconInfo.mIconWidth = mAwardButton.getWidth();
			iconInfo.mIconHeight = mAwardButton.getHeight();
			iconInfo.mIconX = locations[0];
			iconInfo.mIconY = locations[1];
			break;
		case 32:
			iconInfo = new gameGuider.guideIconInfo();
			mCloseButton.getLocationOnScreen(locations);
			iconInfo.mIconWidth = mCloseButton.getWidth();
			iconInfo.mIconHeight = mCloseButton.getHeight();
			iconInfo.mIconX = locations[0];
			iconInfo.mIconY = locations[1];
			break;
		}

		return iconInfo;

	}

	/**
	 * obtainMessage reuses a pooled Message, and sendMessage queues it on MsgHandle's looper, so
	 * callers on any thread are handled on the main thread.
	 */
	public void postMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mMsgHandle.sendMessage(msg);

	}

}
