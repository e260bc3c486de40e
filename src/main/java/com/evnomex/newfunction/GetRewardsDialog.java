/*
 * Shows a reward dialog whose rows of icon-and-count cells come from one of three sources, chosen
 * by the constructor: a job's configured rewards, the items of a use-item answer, or the resources
 * and items of a treasure-chest answer. Each constructor records its mode in mWhichConstructor.
 * onCreate inflates the layout, makes both buttons dismiss, and dispatches on that mode to the
 * put* methods, which append horizontal rows of up to three cells to the gainRewardsListView
 * container. Chest answers are first converted by parseGetResAmount and parseGetProps into the
 * ConsumeRes and GmProps shapes that the job path also uses. setTitleString looks up a view of the
 * layout set in onCreate, so it only works after the dialog has been created.
 */
package com.evnomex.newfunction;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gameres.resconfig.ItemsAttribute.ItemInfos;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.Player.GmProps;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.protocol.ProtoBasis.ResAmount;
import com.evnomex.protocol.ProtoPlayer.Equipment;
import com.evnomex.protocol.ProtoPlayer.GeneralItem;
import com.evnomex.protocol.ProtoPlayer.OpenTreasureChestAnswer;
import com.evnomex.protocol.ProtoPlayer.Treasure;
import com.evnomex.protocol.ProtoPlayer.UseItemAns;

import java.util.ArrayList;
import java.util.List;

public class GetRewardsDialog extends Dialog{
	/**
	 * Cells per row for item rewards; the resource rows use a literal 3 instead of ResperLine.
	 */
	private static final int PropperLine = 3;
	private static final int ResperLine  = 3;
	private Context mContext;
	/**
	 * Stays 0 only if no constructor ran its assignment; onCreate's switch draws nothing for any
	 * value other than the three modes.
	 */
	private int mWhichConstructor = 0;
	private static final int CONSTRUCTOR_1 = 1;
	private static final int CONSTRUCTOR_2 = 2;
	private static final int CONSTRUCTOR_3 = 3;
	
	/**
	 * Set only by the job constructors; the answer constructors leave it 0, yet onCreate still
	 * looks it up.
	 */
	private int mJobId; 
	private JobsOption.jobOption mJobItemOption;
	private UseItemAns mUseItemAns;
	private OpenTreasureChestAnswer mOpenTreasureChestAnswer;
	public GetRewardsDialog(Context context,int jobid) {
		super(context,R.style.comdialog);
		mContext = context;
		mJobId = jobid;
		mWhichConstructor = CONSTRUCTOR_1;
	}
	public GetRewardsDialog(Context context,int theme,int jobid) {
		super(context,theme);
		mContext = context;
		mJobId = jobid;
		mWhichConstructor = CONSTRUCTOR_1;
	}
	/**
	 * Chest mode: the answer is converted into resources and items only when onCreate runs.
	 */
	public GetRewardsDialog(Context context, int theme,OpenTreasureChestAnswer Ans) {
		super(context, theme);
		mContext = context;
		mOpenTreasureChestAnswer =OpenTreasureChestAnswer.newBuilder(Ans).build();
		mWhichConstructor = CONSTRUCTOR_3;
	}
	/**
	 * Use-item mode: only the answer's item list is shown, with no resource row.
	 */
	public GetRewardsDialog(Context context, int theme,UseItemAns Ans) {
		super(context, theme);
		mContext = context;
		mUseItemAns =UseItemAns.newBuilder(Ans).build();
		mWhichConstructor = CONSTRUCTOR_2;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_succeed);
		Button closeDialog = (Button)findViewById(R.id.btn_closeDialog);
		closeDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button confirmButton = (Button)findViewById(R.id.rewardsConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// This lookup runs in every mode, but only the job mode reads the result. In that mode a
		// missing option leaves the reward list empty.
		JobsOption jobsOption = ConfigRes.instance().getJobsOption(false);
		mJobItemOption = jobsOption.getJobOption(mJobId);
		LinearLayout ll_rewardsView = (LinearLayout)findViewById(R.id.gainRewardsListView);
		switch(mWhichConstructor){
		case CONSTRUCTOR_1:
			if(mJobItemOption != null){
				// The append order fixes the display order from top to bottom: extra stats line,
				// then resource rows, then item rows.
				putExtraTextView(ll_rewardsView);
				putRewardsResView(mJobItemOption.mRes,ll_rewardsView);
				putRewardsPropView(mJobItemOption.propsList,ll_rewardsView);
			}break;
		case CONSTRUCTOR_2:if(mUseItemAns != null){
			putRewardsView(ll_rewardsView);
		}break;
		case CONSTRUCTOR_3:
			if(mOpenTreasureChestAnswer != null){
				// Resources are appended before items, matching the job mode layout.
				putRewardsResView(parseGetResAmount(mOpenTreasureChestAnswer),ll_rewardsView);
				putRewardsPropView(parseGetProps(mOpenTreasureChestAnswer),ll_rewardsView);
			}
			break;
		}
		
		
		
	}
	
	public void setTitleString(String title){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
	}
	/**
	 * Lays the answer's items into rows of PropperLine cells, using ceiling division for the row
	 * count. For example, 7 items give 7/3 = 2 with remainder 1, so 3 rows: two full rows and a
	 * last row with one cell. Assumes the use-item constructor stored mUseItemAns, which onCreate
	 * checks.
	 */
	public void putRewardsView(LinearLayout ll_rewardsView){
		if (ll_rewardsView!= null) {
			List<GeneralItem> generalItemList = mUseItemAns.getItemsList();
			int propLine = generalItemList.size()/PropperLine;
			int rest = generalItemList.size()%PropperLine;
			if (rest != 0) {
				propLine++;
			}
			for (int i = 0; i < propLine; i++) {
				LinearLayout propLineView = new LinearLayout(mContext);
				propLineView.setOrientation(LinearLayout.HORIZONTAL);
				propLineView.setGravity(Gravity.BOTTOM);
				// The second condition stops the last, partial row once the flat index i*3+j
				// passes the list end.
				for (int j = 0; ((j < PropperLine)&&((i*PropperLine+j)<generalItemList.size())); j++) {
					LayoutInflater layoutIn = getLayoutInflater();
					View rewardsView = layoutIn.inflate(R.layout.rewards_item, null);
					ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
					TextView rewardsCount = (TextView)rewardsView.findViewById(R.id.rewardsCount);
					GeneralItem generalItem = generalItemList.get(i*PropperLine+j);
					// An item with no config entry, or whose icon name has no drawable, keeps the
					// layout's default image. The failure is only printed, and the count is still
					// shown.
					ItemsAttribute itemsAttribute =  ConfigRes.instance().getItemsAttribute(false);
					ItemInfos itemInfos = itemsAttribute.getItemInfosById(generalItem.getCfgNo());
					if(itemInfos != null){
						try {
							rewardsImg.setImageResource(GeneralFunction.getDrawableId(itemInfos.iconName));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					rewardsCount.setText("x"+Integer.toString(generalItem.getAmount()));
					propLineView.addView(rewardsView);
				}
				ll_rewardsView.addView(propLineView);
			}
		}	
	}
	/**
	 * Builds at most one row with the job's reputation, attribute points and skill points,
	 * creating the row with the first positive value. The row is appended only if at least one
	 * value is positive. Requires mJobItemOption to be non-null, which onCreate checks.
	 */
	public void putExtraTextView(LinearLayout ll_rewardsView){
		if (ll_rewardsView!= null) {
			int i = 0 ;
			LinearLayout extraLayout = null;
			
			// Reputation gets a 10px left margin; the other two stats get 30px, including when
			// reputation is absent and one of them comes first.
			if (mJobItemOption.mReputation>0) {
				if (i == 0) {
					extraLayout = new LinearLayout(mContext);
				}
				TextView getReputation = new TextView(mContext);
				String ReputationDesc = mContext.getString(R.string.jobReputation) + "  " + mJobItemOption.mReputation;
				getReputation.setText(ReputationDesc);
				getReputation.setTextSize(16);
				getReputation.setTextColor(mContext.getResources().getColor(R.color.White));
				
				extraLayout.addView(getReputation);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 0, 0);
				getReputation.setLayoutParams(params);
			}
			if (mJobItemOption.mAttrSpots > 0) {
				if (extraLayout == null) {
					extraLayout = new LinearLayout(mContext);
				}
				TextView getAttrSpots = new TextView(mContext);
				String AttrSpotsDesc = mContext.getString(R.string.jobAttrSpots)+ "  " + mJobItemOption.mAttrSpots;
				getAttrSpots.setText(AttrSpotsDesc);
				getAttrSpots.setTextSize(16);
				getAttrSpots.setTextColor(mContext.getResources().getColor(R.color.White));
				extraLayout.addView(getAttrSpots);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(30, 0, 0, 0);
				getAttrSpots.setLayoutParams(params);
			}
			if (mJobItemOption.mSkillSpots > 0) {
				if (extraLayout == null) {
					extraLayout = new LinearLayout(mContext);
				}
				TextView getSkillSpots = new TextView(mContext);
				String SkillSpotsDesc = mContext.getString(R.string.jobSkillSpots)+ "  " + mJobItemOption.mSkillSpots;
				getSkillSpots.setText(SkillSpotsDesc);
				getSkillSpots.setTextSize(16);
				getSkillSpots.setTextColor(mContext.getResources().getColor(R.color.White));
				extraLayout.addView(getSkillSpots);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(30, 0, 0, 0);
				getSkillSpots.setLayoutParams(params);
			}
			// When all three values are 0 or less, nothing is added, so no empty row takes up
			// space.
			if (extraLayout != null) {
				ll_rewardsView.addView(extraLayout);
			}
		}
	}
		
	/**
	 * Shows each non-zero resource once, filling rows of 3 cells. Every cell takes the first
	 * non-zero field in the order wood, stone, iron, grain, copper, gold, population, then zeroes
	 * that field so the next cell moves on. Example: wood 50, grain 2, gold 10 and population 3
	 * make 4 types, so 2 rows. The first row shows wood, grain and gold; the second shows
	 * population, and its last two slots add nothing.
	 */
	public void putRewardsResView(ConsumeRes res,LinearLayout ll_rewardsView){
		if (res!= null && ll_rewardsView != null) {
			// The zeroing below works on the object returned by createConsumeRes, not on the res
			// argument itself.
			ConsumeRes mConsumeRes = ConsumeRes.createConsumeRes(res);
			int ResTypeNumber = getResTypeNumber(mConsumeRes);
			int resLine = ResTypeNumber/3;
			int rest = ResTypeNumber%3;
			if (rest != 0) {
				resLine++;
			}
			for (int i = 0; i < resLine; i++) {
				LinearLayout resLineView = new LinearLayout(mContext);
				resLineView.setOrientation(LinearLayout.HORIZONTAL);
				resLineView.setGravity(Gravity.BOTTOM);
				for (int j = 0; j < 3; j++) {
					// Recounting before each cell stops the last row from adding empty cells once
					// every field has been zeroed. Negative amounts count as non-zero and are
					// shown.
					if (getResTypeNumber(mConsumeRes)!= 0) {
						LayoutInflater layoutIn = getLayoutInflater();
						View rewardsView = layoutIn.inflate(R.layout.rewards_item, null);
						ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
						TextView rewardsCount = (TextView)rewardsView.findViewById(R.id.rewardsCount);
						if (mConsumeRes.mWood != 0) {
							rewardsImg.setImageResource(R.drawable.res_wood1);
							rewardsCount.setText(Integer.toString((int)mConsumeRes.mWood));
							mConsumeRes.mWood = 0;
						}else if (mConsumeRes.mStone != 0) {
							rewardsImg.setImageResource(R.drawable.res_stone1);
							rewardsCount.setText(Integer.toString((int)mConsumeRes.mStone));
							mConsumeRes.mStone = 0;
						}else if (mConsumeRes.mIron != 0) {
							rewardsImg.setImageResource(R.drawable.res_iron1);
							rewardsCount.setText(Integer.toString((int)mConsumeRes.mIron));
							mConsumeRes.mIron = 0;
						}else if (mConsumeRes.mGrain != 0) {
							rewardsImg.setImageResource(R.drawable.res_grain1);
							rewardsCount.setText(Integer.toString((int)mConsumeRes.mGrain));
							mConsumeRes.mGrain = 0;
						}else if (mConsumeRes.mCopper != 0) {
							rewardsImg.setImageResource(R.drawable.res_coppercash1);
							rewardsCount.setText(Integer.toString((int)mConsumeRes.mCopper));
							mConsumeRes.mCopper = 0;
						}else if (mConsumeRes.mGold != 0) {
							rewardsImg.setImageResource(R.drawable.res_gold1);
							rewardsCount.setText(Integer.toString((int)mConsumeRes.mGold));
							mConsumeRes.mGold = 0;
						}else if (mConsumeRes.mPopulation != 0) {
							rewardsImg.setImageResource(R.drawable.res_person1);
							rewardsCount.setText(Integer.toString((int)mConsumeRes.mPopulation));
							mConsumeRes.mPopulation = 0;
						}
						resLineView.addView(rewardsView);
					}
				}
				ll_rewardsView.addView(resLineView);
			}
		}	
	}
	/**
	 * Same row layout as putRewardsView, but for already-resolved GmProps. The icon name is turned
	 * into a drawable id, and the amount is shown with an upper-case "X".
	 */
	public void putRewardsPropView(ArrayList<GmProps> propsList,LinearLayout ll_rewardsView){
		if (propsList!= null && ll_rewardsView != null) {
			int propLine = propsList.size()/PropperLine;
			int rest = propsList.size()%PropperLine;
			if (rest != 0) {
				propLine++;
			}
			for (int i = 0; i < propLine; i++) {
				LinearLayout propLineView = new LinearLayout(mContext);
				propLineView.setOrientation(LinearLayout.HORIZONTAL);
				propLineView.setGravity(Gravity.BOTTOM);
				for (int j = 0; ((j < PropperLine)&&((i*PropperLine+j)<propsList.size())); j++) {
					LayoutInflater layoutIn = getLayoutInflater();
					View rewardsView = layoutIn.inflate(R.layout.rewards_item, null);
					ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
					TextView rewardsCount = (TextView)rewardsView.findViewById(R.id.rewardsCount);
					GmProps generalItem = propsList.get(i*PropperLine+j);
					try {
						// A missing or unknown icon name makes getDrawableId throw. The error is
						// printed and the cell keeps the layout's default image.
						rewardsImg.setImageResource(GeneralFunction.getDrawableId(generalItem.mIconName));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					rewardsCount.setText("X"+Integer.toString(generalItem.mAmount));
					propLineView.addView(rewardsView);
				}
				ll_rewardsView.addView(propLineView);
			}
		}	
	}

	/**
	 * Counts how many of the seven resource fields are non-zero, giving 0 to 7. putRewardsResView
	 * uses this both for the row count and as its stop signal.
	 */
	public int getResTypeNumber(ConsumeRes res){
		int resTypeCnt = 0;
		if (res.mWood != 0) {
			resTypeCnt++;
		}
		if (res.mStone != 0) {
			resTypeCnt++;
		}
		if (res.mIron != 0) {
			resTypeCnt++;
		}
		if (res.mGrain != 0) {
			resTypeCnt++;
		}
		if (res.mCopper != 0) {
			resTypeCnt++;
		}
		if (res.mGold != 0) {
			resTypeCnt++;
		}
		if (res.mPopulation != 0) {
			resTypeCnt++;
		}
		return resTypeCnt;
	}
	
	/**
	 * Merges the chest's equipment and treasures into one list keyed by config number. Each
	 * equipment entry adds 1; each treasure adds its own amount. An equipment piece and a treasure
	 * with the same config number end up in a single entry. Matching is a linear scan, so the cost
	 * grows with the square of the number of distinct entries.
	 */
	public ArrayList<GmProps> parseGetProps(OpenTreasureChestAnswer answer){
		ArrayList<GmProps> propsList = new ArrayList<GmProps>();
		
		//获取装备包括攻防属性的装备
		List<Equipment> equipmentList = answer.getEquipsList();
		
		for (int i = 0; i < equipmentList.size(); i++) {
			Equipment equipment = equipmentList.get(i);
			boolean isExist = false;
			for (int j = 0; j < propsList.size(); j++) {
				GmProps props = propsList.get(j);
				if (equipment.getCfgNo() == props.mConfigId) {
					props.mAmount++;
					isExist = true;
					break;
				}
			}
			if(!isExist){
				//如果列表中没有则新建
				int configId = equipment.getCfgNo();
				GmProps gmProps = new GmProps();
				gmProps.mConfigId = configId;
				// If the config has no entry for this number, the icon and overlap fields keep the
				// GmProps defaults.
				ItemInfos propsInfo = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(configId);
				if (propsInfo != null) {
					// Only the file name is kept here; getDrawableId later strips the extension
					// when the view is built.
					gmProps.mIconName = BitmapResManager.extractNameFromFilePath(propsInfo.iconName);
					gmProps.mIconUrl = propsInfo.iconUrl;
					gmProps.canOverlap =  propsInfo.canOverlap;
				}
				gmProps.mAmount = 1;
				propsList.add(gmProps);
			}
		}
		List<Treasure> treasureList = answer.getTreasureList();
		for (int i = 0; i < treasureList.size(); i++) {
			Treasure treasure = treasureList.get(i);
			boolean isExist = false;
			for (int j = 0; j < propsList.size(); j++) {
				GmProps props = propsList.get(j);
				if (treasure.getCfgNo() == props.mConfigId) {
					// Treasures add their stack amount, whereas equipment above adds 1 per piece.
					props.mAmount += treasure.getAmount();
					isExist = true;
					break;
				}
			}
			if(!isExist){
				//如果列表中没有则新建
				int configId = treasure.getCfgNo();
				GmProps gmProps = new GmProps();
				gmProps.mConfigId = configId;
				ItemsAttribute.ItemInfos propsInfo = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(configId);
				if (propsInfo != null) {
					gmProps.mIconName = BitmapResManager.extractNameFromFilePath(propsInfo.iconName);
					gmProps.mIconUrl = propsInfo.iconUrl;
					gmProps.canOverlap =  propsInfo.canOverlap;
				}
				gmProps.mAmount = treasure.getAmount();
				propsList.add(gmProps);
			}
		}
		return propsList;
	}
	/**
	 * Maps each resource type number to one ConsumeRes field: 1 copper, 2 wood, 3 stone, 4 grain,
	 * 5 iron, 6 gold, 7 population. A repeated type overwrites the earlier amount instead of
	 * adding to it, and any other number is ignored.
	 */
	public ConsumeRes parseGetResAmount(OpenTreasureChestAnswer answer){
		ConsumeRes getRes = new ConsumeRes();
		
		List<ResAmount> ResList = answer.getResAmountList();
		for (int i = 0; i < ResList.size(); i++) {
			ResAmount resAmount = ResList.get(i);
			int type = resAmount.getType().getNumber();
			switch(type){
			case 1: 
				getRes.mCopper = resAmount.getAmount();
				break;
			case 2:
				getRes.mWood = resAmount.getAmount();
				break;
			case 3:
				getRes.mStone = resAmount.getAmount();
				break;
			case 4:
				getRes.mGrain = resAmount.getAmount();
				break;
			case 5:
				getRes.mIron = resAmount.getAmount();
				break;
			case 6:
				getRes.mGold = resAmount.getAmount();
				break;
			case 7:
				getRes.mPopulation = resAmount.getAmount();
				break;
			}
		}
		
		return getRes;
	}
	
	
	
	

}
