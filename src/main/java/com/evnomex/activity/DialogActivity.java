/*
 * Shows the rewards carried in a ParamForUpgrade intent extra. onCreate turns the item list into
 * GmProps with icon data from the item config and the resource list into one ConsumeRes. It then
 * loads every item icon into a bitmap house registered under this class's name. Next it adds rows
 * to the reward list: a row for attribute and skill points, rows of up to five resources, and rows
 * of up to three items. Icons must be loaded before the item rows are built, because those rows
 * read the bitmaps back by icon name. onDestroy releases the bitmap house.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;

import java.util.ArrayList;

/**
 * 道具获得对话框（如武将升级之后，获得新道具）
 **/
public class DialogActivity extends CommonActivity {

	/**
	 * Shared manager; the house created under bitmapHouseName is looked up and destroyed through
	 * it.
	 */
	private BitmapResManager gmBitmapResManager = BitmapResManager.instance();
	private BitmapResManager.BitmapResHouse gmBitmapResHouse;
	/**
	 * Key for the bitmap house; create, get and destroy must all use this same name.
	 */
	private String bitmapHouseName= "DialogActivity" ;
	private LinearLayout rewardsViewList = null; 		//奖励道具列表
	private Player.ParamForUpgrade mUpgradeData = null; 
	private ArrayList<Player.GmProps> mPropsList = null;		//升级奖励的道具列表
	/**
	 * Emptied by putGetResView, which zeroes each field once it is displayed.
	 */
	private ConsumeRes mConRes = null;					//升级获得的资源
	
	/**
	 * Row widths used to work out how many rows to build; a partly filled last row still counts as
	 * a row.
	 */
	private int ResperLine = 5;							//每行显示的资源数
	private int PropperLine = 3;						//每行显示的道具数
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_playerupgradedialog);
			
			Button closeButton = (Button)findViewById(R.id.btn_closeDialog);
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(0,null);
					DialogActivity.this.finish();
				}
			});		
			
			Button upgradeOKButton = (Button)findViewById(R.id.upgradeOK);
			upgradeOKButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(0,null);
					DialogActivity.this.finish();
				}
			});		
			
			Intent intent = getIntent();
			// The extra is read without a null check; the parse methods below use it directly.
			mUpgradeData = (Player.ParamForUpgrade)intent.getSerializableExtra("ParamForUpgrade");			
			mPropsList = parseGetProps(mUpgradeData);
			mConRes = parseGetResAmount(mUpgradeData);		
			// The house must exist before LoadBitmapAssets adds icons to it.
			gmBitmapResManager.createBitmapResHouse(bitmapHouseName);
	    	gmBitmapResHouse = gmBitmapResManager.getBitmapResHouse(bitmapHouseName);	    	
			LoadBitmapAssets();
			
			rewardsViewList = (LinearLayout)findViewById(R.id.gainRewardsListView);
			// Rows are added in this order: the points row, then resource rows, then item rows.
			putExtraTextView(mUpgradeData,rewardsViewList);
			putGetResView(mConRes,rewardsViewList);
			putGetPropsView(mPropsList,rewardsViewList);

		}
	}	
	
	/**
	 * Registers each reward item's icon URL in the house so putGetPropsView can later fetch it by
	 * icon name.
	 */
	private void LoadBitmapAssets() {
		for(int i = 0; i < mPropsList.size(); i++){
			Player.GmProps props = mPropsList.get(i);
			String iconUrl = props.mIconUrl;
			gmBitmapResHouse.addBitmapAsset(this, iconUrl, 0, 0, 0);
		}
	}	
	//遍历奖励的资源，获得每个资源的数量
	private ConsumeRes parseGetResAmount(Player.ParamForUpgrade data){
		// Resource type codes 1–7 fill copper, wood, stone, grain, iron, gold and population;
		// other codes are ignored, and a repeated code keeps the last amount.
		ConsumeRes getRes = new ConsumeRes();
		ArrayList<Player.ResInfo> ResList = data.getsResInfolist();
		for( int i = 0; i < ResList.size(); i++){
			Player.ResInfo resInfo = ResList.get(i);
			int type = resInfo.mType;
			switch(type){
			case 1:
				getRes.mCopper = resInfo.mAmount;
				break;
			case 2:
				getRes.mWood = resInfo.mAmount;
				break;
			case 3:
				getRes.mStone = resInfo.mAmount;				
				break;
			case 4:
				getRes.mGrain = resInfo.mAmount;
				break;
			case 5:
				getRes.mIron = resInfo.mAmount;
				break;
			case 6:
				getRes.mGold = resInfo.mAmount;
				break;
			case 7:
				getRes.mPopulation = resInfo.mAmount;
				break;
			}
		}
		return getRes;		
	}
	//遍历奖励的道具，获得每个道具的iconName、iconurl、id、amount...	
	private ArrayList<Player.GmProps> parseGetProps(Player.ParamForUpgrade data) {
		// Each item's icon name, URL and overlap flag come from the item config by its id; the
		// amount comes from the reward entry.
		ArrayList<Player.GmProps> propsList = new ArrayList<Player.GmProps>();
		ArrayList<Player.SimpleItem> itemList = data.getsSimpleItemlist();
		for( int i = 0; i < itemList.size(); i++){
			Player.SimpleItem item = itemList.get(i);
			int configId = item.mID;
			Player.GmProps gmProps = new Player.GmProps();
			gmProps.mConfigId = configId;
			
			ItemsAttribute.ItemInfos propsInfo = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(configId);
			gmProps.mIconName = BitmapResManager.extractNameFromFilePath(propsInfo.iconName);
			gmProps.mIconUrl = propsInfo.iconUrl;
			gmProps.canOverlap = propsInfo.canOverlap;
			gmProps.mAmount = item.mAmount;
			
			propsList.add(gmProps);
		}
		return propsList;	
	}	
		
	private String int2String(int intValue){
		return Integer.toString(intValue);
	}
		
	private int CountGetResTypeNumber(ConsumeRes Res){
		// Counts how many of the seven resource fields are non-zero, e.g. wood 100 and gold 5 give
		// 2.
		int resTypeCnt = 0;
		if (Res.mWood != 0.0f){
			resTypeCnt++;
		}
		if (Res.mStone != 0.0f){
			resTypeCnt++;
		}
		if (Res.mIron != 0.0f){
			resTypeCnt++;
		}
		if (Res.mGrain != 0.0f){
			resTypeCnt++;
		}
		if (Res.mCopper != 0.0f){
			resTypeCnt++;
		}
		if (Res.mGold != 0.0f){
			resTypeCnt++;
		}
		if (Res.mPopulation != 0.0f){
			resTypeCnt++;
		}
		return resTypeCnt;
	}
		
	//如升级获得属性点或技能点，则该函数将其显示在
	//"gainRewardsListView"上
	@SuppressWarnings("deprecation")
	private void putExtraTextView(Player.ParamForUpgrade upgradeData,LinearLayout ListView){
		// The shared row is created once, by whichever count comes first, through the i guard;
		// with both counts at zero no row is added.
		int i = 0;
		LinearLayout ExtraLayout = null;
		if( upgradeData.mUnAttrPots > 0){
			if( i == 0 ){
				ExtraLayout = new LinearLayout(this);				
			}
			TextView getAttrSpots = new TextView(this);
			String AttrSpotsDesc = getString(R.string.jobAttrSpots) + "  "+ upgradeData.mUnAttrPots;
			getAttrSpots.setText(AttrSpotsDesc);
			getAttrSpots.setTextSize(16);
			getAttrSpots.setTextColor(getResources().getColor(R.color.White));
			ExtraLayout.addView(getAttrSpots);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			getAttrSpots.setLayoutParams(params);
			i++;
		}
		if( upgradeData.mUnSkillPots > 0){
			if( i == 0){
				ExtraLayout = new LinearLayout(this);				
			}
			TextView getSkillSpots = new TextView(this);
			String SkillSpotsDesc = getString(R.string.jobSkillSpots) + "  "+ upgradeData.mUnSkillPots;
			getSkillSpots.setText(SkillSpotsDesc);
			getSkillSpots.setTextSize(16);
			getSkillSpots.setTextColor(getResources().getColor(R.color.White));
			ExtraLayout.addView(getSkillSpots);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			getSkillSpots.setLayoutParams(params);
			i++;
		}	
		if( ExtraLayout != null)
			ListView.addView(ExtraLayout);
	}
		
	
	//如领取奖励的资源，则该函数将领取资源奖励显示在
	//"gainRewardsListView"上，每行5个资源图片
	private void putGetResView(ConsumeRes getRes,LinearLayout ListView){
		// The row count is the count of non-zero fields divided by five, rounded up, e.g. 7 gives
		// 1 full row plus 1 more for the remainder.
		int ResLine = 0;
		int reste = 0;
		int ResTypeNumber = CountGetResTypeNumber(getRes);
		ResLine = ResTypeNumber / ResperLine;
		reste = ResTypeNumber % ResperLine;
		if(reste != 0)
			ResLine += 1;
		
		for(int i = 0; i < ResLine; i++){
			LinearLayout ResLineView = new LinearLayout(this);
			ResLineView.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int j = 0; j < ResperLine; j++){
				// Once every field has been shown and zeroed, the remaining slots in the last row
				// are skipped.
				if(CountGetResTypeNumber(getRes) == 0)
					continue;
				View rewardsView = getLayoutInflater().inflate(R.layout.rewards_item, null);
				ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
				TextView rewardsCount = (TextView)rewardsView.findViewById(R.id.rewardsCount);
				
				// Each slot shows the first non-zero field in the order wood, stone, iron, grain,
				// copper, gold, population, then zeroes it, so each resource appears once; amounts
				// are truncated to int.
				if( getRes.mWood != 0.0f ){
					rewardsImg.setImageResource(R.drawable.res_wood1);
					rewardsCount.setText(int2String((int)getRes.mWood));
					getRes.mWood = 0.0f;
				}else if( getRes.mStone != 0.0f ){
					rewardsImg.setImageResource(R.drawable.res_stone1);
					rewardsCount.setText(int2String((int)getRes.mStone));
					getRes.mStone = 0.0f;
				}else if( getRes.mIron != 0.0f ){
					rewardsImg.setImageResource(R.drawable.res_iron1);
					rewardsCount.setText(int2String((int)getRes.mIron));
					getRes.mIron = 0.0f;
				}else if( getRes.mGrain != 0.0f ){
					rewardsImg.setImageResource(R.drawable.res_grain1);
					rewardsCount.setText(int2String((int)getRes.mGrain));
					getRes.mGrain = 0.0f;
				}else if( getRes.mCopper != 0.0f ){
					rewardsImg.setImageResource(R.drawable.res_coppercash1);
					rewardsCount.setText(int2String((int)getRes.mCopper));
					getRes.mCopper = 0.0f;
				}else if( getRes.mGold != 0.0f ){
					rewardsImg.setImageResource(R.drawable.res_gold1);
					rewardsCount.setText(int2String((int)getRes.mGold));
					getRes.mGold = 0.0f;
				}else if( getRes.mPopulation != 0.0f ){
					rewardsImg.setImageResource(R.drawable.res_person1);
					rewardsCount.setText(int2String((int)getRes.mPopulation));
					getRes.mPopulation = 0.0f;
				}					
				ResLineView.addView(rewardsView);
			}			
			ListView.addView(ResLineView);
		}		
	}
	//如领取奖励的道具，则该函数将领奖道具显示在
	//"gainRewardsListView"上，每行3个道具图片 
	private void putGetPropsView(ArrayList<Player.GmProps> propsList,LinearLayout ListView){
		// The row count is the item count divided by three, rounded up, e.g. 4 items give 2 rows,
		// the second holding one item.
		int propLine = 0;
		int reste = 0;		
		propLine = propsList.size()/PropperLine;
		reste = propsList.size() % PropperLine;
		if (reste != 0)
			propLine += 1;	
		
		for(int i = 0; i < propLine; i++){
			LinearLayout propLineView = new LinearLayout(this);
			propLineView.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int j = 0; j < PropperLine; j++){
				// Slots past the end of the list are skipped, so a short last row has no empty
				// entries.
				if( PropperLine * i + j >= propsList.size())
					continue;				
				View rewardsView = getLayoutInflater().inflate(R.layout.rewards_item, null);
				ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
				TextView rewardsCount = (TextView)rewardsView.findViewById(R.id.rewardsCount);
				// The index uses a literal 3, so it stays in step with the bound check above only
				// while PropperLine is 3.
				Player.GmProps props = propsList.get(i*3 + j);
				String iconName = props.mIconName;
				rewardsImg.setImageBitmap(gmBitmapResHouse.getBitmapAsset(iconName).bitmap);
				rewardsCount.setText("X" + int2String(props.mAmount));
				propLineView.addView(rewardsView);
			}			
			ListView.addView(propLineView);
		}		
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Clears the result before the base class handles the back key.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				setResult(0,null);
			}
		return super.onKeyDown(keyCode, event);		
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the icons loaded for this dialog, using the same house name as in onCreate.
		gmBitmapResManager.destroyBitmapResHouse(bitmapHouseName);
	}
}
