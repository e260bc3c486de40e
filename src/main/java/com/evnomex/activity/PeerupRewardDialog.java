/*
 * Shows the rewards for reaching a peerage level as a dialog. createDialog turns the peer ID into
 * a task ID through the title-of-nobility config, shows the dialog and records it in the static
 * instance. Showing it runs onCreate, which creates a bitmap house named after the dialog, loads
 * the reward prop icons into it, then fills the reward list with one text row, the resource rows
 * and the prop rows, all read from the job option of that task ID. Dismissing destroys the bitmap
 * house and clears the static instance when it refers to this dialog.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.gameres.resconfig.TitleOfNobility;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;

import java.util.ArrayList;

public class PeerupRewardDialog extends Dialog {
	public static String					PEERUP_REWARD      = "peerupRewardDlg";

	/**
	 * Holds the dialog last opened by createDialog, assigned only after show() returns, and
	 * cleared by dismiss() only when it still refers to that dialog.
	 */
	public static PeerupRewardDialog			instance           = null;

	Context									ctx                = null;
	public String							mDialogName        = "";

	private BitmapResManager				gmBitmapResManager = BitmapResManager.instance();
	private BitmapResManager.BitmapResHouse	gmBitmapResHouse   = null;
	/**
	 * Key of the bitmap house: set equal to the dialog name in createDialog, used to create the
	 * house in onCreate and to destroy it in dismiss.
	 */
	private String							bitmapHouseName    = "";

	private View							mDialogView        = null;
	private LinearLayout					mGoodsView         = null;

	/**
	 * Item slots per row: resource rows hold up to four items and prop rows up to three.
	 */
	private int								RES_PER_LINE       = 4;
	private int								PROPS_PER_LINE    = 3;

	private int								mPeerID            = 0;
	/**
	 * Derived from mPeerID in createDialog; every builder method uses it to look up the same job
	 * option.
	 */
	private int								mTaskID            = 0;

	public PeerupRewardDialog(Activity ctx, int theme) {
		super(ctx, theme);
		this.ctx = ctx;
	}

	public static PeerupRewardDialog createDialog(Activity context,
			String name, Object obj) {
		PeerupRewardDialog rewardDialog = new PeerupRewardDialog(context,R.style.comdialog);

		rewardDialog.mDialogName = name;
		rewardDialog.bitmapHouseName = name;
		// obj must be an Integer; any other type makes the cast throw, and null fails on unboxing.
		rewardDialog.mPeerID = (Integer) obj;

		TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
		TitleOfNobility.PeerInfo peerInfo = titleOfNobility.getPeerInfo(rewardDialog.mPeerID);
		// Set before show(), since the first show() runs onCreate, which reads mTaskID to build
		// the content.
		rewardDialog.mTaskID = peerInfo.mTaskID;

		rewardDialog.show();
		instance = rewardDialog;
		return rewardDialog;
	}

	/**
	 * Also clears the static instance, which plain dismiss() leaves set when it refers to another dialog.
	 */
	public void closeGuiderDialog() {
		this.dismiss();
		instance = null;
	}

	public void dismiss() {
		super.dismiss();
		if (instance == this) {
			instance = null;
		}
		// Runs on every dismiss, so the icons loaded for this dialog are released whichever button
		// closed it.
		gmBitmapResManager.destroyBitmapResHouse(bitmapHouseName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The house has to be created before it is fetched, and fetched before
		// LoadRewardBitmapAssets adds icons to it.
		gmBitmapResManager.createBitmapResHouse(bitmapHouseName);
		gmBitmapResHouse = gmBitmapResManager
				.getBitmapResHouse(bitmapHouseName);

		mDialogView = getLayoutInflater().inflate(R.layout.receive_succeed,
				null);
		mGoodsView = (LinearLayout) mDialogView
				.findViewById(R.id.gainRewardsListView);

		// Icons are loaded before putRewardsPropView, which reads them back from the house; the
		// three list builders then add their rows in order: text, resources, props.
		LoadRewardBitmapAssets();
		putSomeWidget();

		putExtraTextView(mGoodsView);
		putRewardsResView(mGoodsView);
		putRewardsPropView(mGoodsView);

		setContentView(mDialogView);
	}

	// Loads the icons of the reward props into this dialog's bitmap house
	public void LoadRewardBitmapAssets() {
		JobsOption jobOption = ConfigRes.instance().getJobsOption(false);
		JobsOption.jobOption JobItem = jobOption.getJobOption(mTaskID);
		ArrayList<Player.GmProps> propsList = JobItem.propsList;
		for (int i = 0; i < propsList.size(); i++) {
			Player.GmProps gmProp = propsList.get(i);
			String iconUrl = gmProp.mIconUrl;
			gmBitmapResHouse.addBitmapAsset(ctx, iconUrl, 0, 0, 0);
		}
	}

	private void putSomeWidget() {
		Button btn_closeDialog = (Button) mDialogView
				.findViewById(R.id.btn_closeDialog);
		CloseClick closeClick = new CloseClick();
		btn_closeDialog.setOnClickListener(closeClick);

		Button rewardsConfirm = (Button) mDialogView
				.findViewById(R.id.rewardsConfirm);
		OkClick confirmClick = new OkClick();
		rewardsConfirm.setOnClickListener(confirmClick);
	}

	/**
	 * Builds a single horizontal row holding up to three labels, for reputation, attribute points
	 * and skill points, and shows each only when its value is positive; if none is positive,
	 * nothing is added to the list.
	 */
	public void putExtraTextView(LinearLayout ListView) {
		JobsOption jobOption = ConfigRes.instance().getJobsOption(false);
		JobsOption.jobOption JobItem = jobOption.getJobOption(mTaskID);

		LinearLayout ExtraLayout = null;
		int i = 0;

		if (JobItem.mReputation > 0) {
			// i is still 0 here, so the row layout is created whenever reputation is positive.
			if (i == 0)
				ExtraLayout = new LinearLayout(ctx);
			TextView getReputation = new TextView(ctx);
			String ReputationDesc = ctx.getString(R.string.jobReputation)
					+ "  " + JobItem.mReputation;
			getReputation.setText(ReputationDesc);
			getReputation.setTextSize(16);
			getReputation.setTextColor(ctx.getResources()
					.getColor(R.color.White));
			ExtraLayout.addView(getReputation);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first label gets a 10-pixel left margin and the others 30, so the labels are
			// spaced apart in the row.
			layoutParams.setMargins(10, 0, 0, 0);
			getReputation.setLayoutParams(layoutParams);
		}

		if (JobItem.mAttrSpots > 0) {
			if (ExtraLayout == null)
				ExtraLayout = new LinearLayout(ctx);
			TextView getAttrSpots = new TextView(ctx);
			String AttrSpotsDesc = ctx.getString(R.string.jobAttrSpots) + "  "
					+ JobItem.mAttrSpots;
			getAttrSpots.setText(AttrSpotsDesc);
			getAttrSpots.setTextSize(16);
			getAttrSpots.setTextColor(ctx.getResources()
					.getColor(R.color.White));
			ExtraLayout.addView(getAttrSpots);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(30, 0, 0, 0);
			getAttrSpots.setLayoutParams(layoutParams);
		}

		if (JobItem.mSkillSpots > 0) {
			if (ExtraLayout == null)
				ExtraLayout = new LinearLayout(ctx);
			TextView getSkillSpots = new TextView(ctx);
			String SkillSpotsDesc = ctx.getString(R.string.jobSkillSpots)
					+ "  " + JobItem.mSkillSpots;
			getSkillSpots.setText(SkillSpotsDesc);
			getSkillSpots.setTextSize(16);
			getSkillSpots.setTextColor(ctx.getResources()
					.getColor(R.color.White));
			ExtraLayout.addView(getSkillSpots);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(30, 0, 0, 0);
			getSkillSpots.setLayoutParams(layoutParams);
		}

		if (ExtraLayout != null) {
			ListView.addView(ExtraLayout);
		}
	}

	/**
	 * Counts the resource fields that are not zero, negatives included; for example wood 100 and
	 * gold 5 with everything else zero gives 2.
	 */
	public int CountRewardsResTypeNumber(ConsumeRes rewardsRes) {
		int resTypeCnt = 0;
		if (rewardsRes.mWood != 0.0)
			resTypeCnt++;
		if (rewardsRes.mStone != 0.0)
			resTypeCnt++;
		if (rewardsRes.mIron != 0.0)
			resTypeCnt++;
		if (rewardsRes.mGrain != 0.0)
			resTypeCnt++;
		if (rewardsRes.mCopper != 0.0)
			resTypeCnt++;
		if (rewardsRes.mGold != 0.0)
			resTypeCnt++;
		if (rewardsRes.mPopulation != 0.0)
			resTypeCnt++;
		return resTypeCnt;
	}

	public void putRewardsResView(LinearLayout ListView) {
		JobsOption jobOption = ConfigRes.instance().getJobsOption(false);
		JobsOption.jobOption JobItem = jobOption.getJobOption(mTaskID);
		ConsumeRes rewardsRes = ConsumeRes.createConsumeRes(JobItem.mRes);

		int ResTypeNumber = CountRewardsResTypeNumber(rewardsRes);
		// Rounds up to whole rows: 5 resource types at 4 per row gives 1 with remainder 1, so 2
		// rows.
		int resLine = ResTypeNumber / RES_PER_LINE;
		int reste = ResTypeNumber % RES_PER_LINE;
		if (reste != 0) {
			resLine++;
		}

		for (int i = 0; i < resLine; i++) {
			LinearLayout resLineView = new LinearLayout(ctx);
			resLineView.setOrientation(LinearLayout.HORIZONTAL);
			resLineView.setGravity(Gravity.BOTTOM);

			for (int j = 0; j < RES_PER_LINE; j++) {
				// The count is taken again for each slot, because shown fields are set to zero
				// below; once all are zero, the remaining slots of the last row stay empty, so the
				// 5-type example puts a single item in row two.
				if (CountRewardsResTypeNumber(rewardsRes) == 0) { 
					continue;
				}

				View rewardsView = getLayoutInflater().inflate(
						R.layout.rewards_item, null);
				ImageView rewardsImg = (ImageView) rewardsView
						.findViewById(R.id.rewardsImg);
				TextView rewardsCount = (TextView) rewardsView
						.findViewById(R.id.rewardsCount);

				// Show the next remaining resource and clear it so it is not shown again
				if (rewardsRes.mWood != 0.0) {
					rewardsImg.setImageResource(R.drawable.res_wood1);
					// The float amount is truncated, not rounded, so 12.7 is shown as 12.
					rewardsCount.setText(Integer.toString((int) rewardsRes.mWood));
					rewardsRes.mWood = 0.0f;
				} else if (rewardsRes.mStone != 0.0) {
					rewardsImg.setImageResource(R.drawable.res_stone1);
					rewardsCount.setText(Integer.toString((int) rewardsRes.mStone));
					rewardsRes.mStone = 0.0f;
				} else if (rewardsRes.mIron != 0.0) {
					rewardsImg.setImageResource(R.drawable.res_iron1);
					rewardsCount.setText(Integer.toString((int) rewardsRes.mIron));
					rewardsRes.mIron = 0.0f;
				} else if (rewardsRes.mGrain != 0.0) {
					rewardsImg.setImageResource(R.drawable.res_grain1);
					rewardsCount.setText(Integer.toString((int) rewardsRes.mGrain));
					rewardsRes.mGrain = 0.0f;
				} else if (rewardsRes.mCopper != 0.0) {
					rewardsImg.setImageResource(R.drawable.res_coppercash1);
					rewardsCount.setText(Integer.toString((int) rewardsRes.mCopper));
					rewardsRes.mCopper = 0.0f;
				} else if (rewardsRes.mGold != 0.0) {
					rewardsImg.setImageResource(R.drawable.res_gold1);
					rewardsCount.setText(Integer.toString((int) rewardsRes.mGold));
					rewardsRes.mGold = 0.0f;
				} else if (rewardsRes.mPopulation != 0.0) {
					rewardsImg.setImageResource(R.drawable.res_person1);
					rewardsCount.setText(Integer.toString((int) rewardsRes.mPopulation));
					rewardsRes.mPopulation = 0.0f;
				}
				resLineView.addView(rewardsView);
			}

			ListView.addView(resLineView);
		}
	}

	public void putRewardsPropView(LinearLayout ListView) {
		JobsOption jobOption = ConfigRes.instance().getJobsOption(false);
		JobsOption.jobOption JobItem = jobOption.getJobOption(mTaskID);
		ArrayList<Player.GmProps> propsList = JobItem.propsList;
		
		// Rounds up the same way: 7 props at 3 per row gives 3 rows.
		int propLine  = propsList.size()/PROPS_PER_LINE;
		int reste = propsList.size() % PROPS_PER_LINE;
		if (reste != 0) {
			propLine++;
		}
		for (int i = 0; i < propLine; i++) {
			LinearLayout propLineView = new LinearLayout(ctx);
			propLineView.setOrientation(LinearLayout.HORIZONTAL);
			propLineView.setGravity(Gravity.BOTTOM);

			// The second condition ends the last row at the final prop, so with 7 props row three
			// holds only index 6.
			for (int j = 0; (j < PROPS_PER_LINE) && ((PROPS_PER_LINE * i + j) < propsList.size()); j++) {
				View rewardsView = getLayoutInflater().inflate(
						R.layout.rewards_item, null);
				ImageView rewardsImg = (ImageView) rewardsView
						.findViewById(R.id.rewardsImg);
				TextView rewardsCount = (TextView) rewardsView
						.findViewById(R.id.rewardsCount);

				// Maps the row and slot to a flat list index, e.g. row 1, slot 2 is index 5.
				Player.GmProps gmProp = propsList.get(PROPS_PER_LINE*i+j);
				String iconName = gmProp.mIconName;
				// Reads the icon from this dialog's bitmap house, which LoadRewardBitmapAssets
				// filled during onCreate.
				rewardsImg.setImageBitmap(gmBitmapResHouse.getBitmapAsset(iconName).bitmap);
				// The amount is shown with an X prefix, e.g. X3.
				rewardsCount.setText("X"+Integer.toString(gmProp.mAmount));

				propLineView.addView(rewardsView);
			}
			ListView.addView(propLineView);
		}
	}	
	
	
	/**
	 * Both buttons only dismiss the dialog they belong to, which also frees its bitmap
	 * house.
	 */
	private class CloseClick implements android.view.View.OnClickListener {
		public void onClick(View v) {
			PeerupRewardDialog.this.dismiss();
		}
	}

	public class OkClick implements android.view.View.OnClickListener {
		public void onClick(View v) {
			PeerupRewardDialog.this.dismiss();
		}
	}

}
