/*
 * Shows a guided build screen listing the building types passed in the launching Intent, each with
 * its level-1 cost and a build button that is visible only when stored resources cover that cost,
 * then handles the server's build reply. onCreate reads the Intent extras, fills the list in
 * initBuilding, registers for socket messages and starts DlgThread. DlgThread polls the last build
 * button's screen position and, once it is positive on both axes, posts message 100 to MsgHandle
 * so the guide dialog is created on the handler's thread. A successful build reply becomes a
 * City.GmBuilding, stored resources and productivity are replaced from the reply, the building id
 * is returned with RESULT_OK, the screen closes and the guide dialog moves to its next step.
 */
package com.evnomex.gameguider;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.activity.CommonActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BuildingDesc;
import com.evnomex.gameres.resconfig.BuildingUpgradeRes;
import com.evnomex.gameres.resconfig.DefenseBuildingLevel;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.IntArray;

public class BuildGuider extends CommonActivity implements SocketMsgListener {

	/**
	 * Build request from the "buildindinfo" extra; initBuilding reads its type list and
	 * onBuildResp copies its position sequence into the new building.
	 */
	private City.GmBuildParam mBuildInfo;
	/**
	 * Type whose level-1 cost upIsCapcity checks; starts at 0.
	 */
	private int mBuildingType = 0;
	/**
	 * Guide settings passed to createGuiderDialog when the guide dialog is opened.
	 */
	private GuiderParameters.StartGuideParam mGuideParam = null;
	/**
	 * Reassigned for every row in initBuilding, so it ends up as the last row's button; DlgThread
	 * waits on it and getGuideIconInfo measures it. It stays null when the type list is null or
	 * empty, which also keeps DlgThread from starting.
	 */
	private Button mBuildButton = null;
	
	/**
	 * Created while the activity is constructed, so its messages run on that thread; DlgThread
	 * hands its signal through this handler so the dialog is not built on the polling thread.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * Set only when a build button exists; onDestroy clears its flag to end the polling loop.
	 */
	private DlgThread mDlgThread = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initBuilding reads mBuildInfo without a null check, so the "buildindinfo" extra must be
		// present.
		mGuideParam = (GuiderParameters.StartGuideParam)getIntent().getSerializableExtra("StartGuideParam");
		mBuildInfo = (City.GmBuildParam)getIntent().getSerializableExtra("buildindinfo");
		
		setContentView(R.layout.layout_build);
		
		instance = this;
		
		initBuilding();
		
		// Registers for socket replies; the listener is removed on Back and in
		// shutBuildGuiderWindow.
		NetBusiness.PutSokcetListener(this);
		
		// The polling thread needs a button to watch, so it starts only when initBuilding built at
		// least one row.
		if(null != mBuildButton)
		{
			mDlgThread = new DlgThread();
			mDlgThread.start();
		}
	}
	
	/**
	 * Adds one inflated row per type in mBuildInfo.mBuildType to ll_building, filling name and
	 * description from BuildingDesc, an image and the level-1 cost, and colouring each cost figure
	 * with ColorLack when the matching stored amount is lower. For example, with 300 wood stored
	 * and a cost of 500, the wood text reads 500 in the lack colour.
	 */
	protected void initBuilding()
	{
		IntArray buildTypes = mBuildInfo.mBuildType;
		if(null == buildTypes)return;
		ButtonClick buttonClick = new ButtonClick();
		LinearLayout building = (LinearLayout)findViewById(R.id.ll_building);
		
		ConsumeRes consumeRes = null;
		BuildingDesc buildDesc = ConfigRes.instance().getBuildingDesc(false);
		// An empty list adds no rows and leaves mBuildButton null.
		for(int i = 0; i < buildTypes.size; i++)
		{
			int buildType = buildTypes.get(i);
			// Reset per row so a type with no cost branch below, such as 8 or 12, leaves the cost
			// fields as inflated.
			consumeRes = null;
			
			LayoutInflater inflater = getLayoutInflater();
			View buildView = null;
			// 自定义布局
			if((16 == buildType)||(15 == buildType))
			{
				// Types 15 and 16 use the defence layout, which adds attack, life, defense and
				// attack-distance fields filled from the level-1 entry of their level table.
				buildView = inflater.inflate(R.layout.builddefence_item, null);
				
				DefenseBuildingLevel info = null;
				if(15 == buildType)
				{
					info = ConfigRes.instance().getArrowTowerLevel(false);
				}else
				{
					info = ConfigRes.instance().getTrapLevel(false);
				}
				// A missing level-1 entry leaves those four fields as inflated.
				DefenseBuildingLevel.LevelEffect lEffct = info.getLevelEffect(1);
				
				if(lEffct != null)
				{
					TextView attack = (TextView) buildView.findViewById(R.id.tv_attack);
					attack.setText(Integer.toString(lEffct.mAttack));
					TextView life = (TextView) buildView.findViewById(R.id.tv_life);
					life.setText(Integer.toString(lEffct.mLife));
					TextView defense = (TextView) buildView.findViewById(R.id.tv_defense);
					defense.setText(Integer.toString(lEffct.mDefense));
					TextView attackdis = (TextView) buildView.findViewById(R.id.tv_attackdis);
					attackdis.setText(Integer.toString(lEffct.mAttackDis));
				}
			}else
			{
				buildView = inflater.inflate(R.layout.build_item, null);
			}
			
			ImageView image = (ImageView) buildView.findViewById(R.id.iv_buildingimg);
			TextView name = (TextView) buildView.findViewById(R.id.tv_buildingname);
			TextView desc = (TextView) buildView.findViewById(R.id.tv_buildingdesc);
			TextView wood = (TextView) buildView.findViewById(R.id.tv_wood);
			TextView grain = (TextView) buildView.findViewById(R.id.tv_grain);
			TextView stone = (TextView) buildView.findViewById(R.id.tv_stone);
			TextView iron = (TextView) buildView.findViewById(R.id.tv_iron);
			TextView coppercash = (TextView) buildView.findViewById(R.id.tv_coppercash);
			TextView person = (TextView) buildView.findViewById(R.id.tv_person);
			Button btn = (Button) buildView.findViewById(R.id.btn_build);
			
			// Overwritten on each pass; after the loop only the last row's button is kept.
			mBuildButton = btn;
			
			// Current stored resources come from the generateres task, copied into a fresh
			// ConsumeRes.
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes task = (GenerateRes)taskManager.getTask("generateres");
			ConsumeRes gRes = new ConsumeRes();
			task.getGeneratedRes(gRes);
			// needRes is looked up for every type and decides the button, while consumeRes below
			// is looked up only for types with a cost branch; both use level 1.
			ConsumeRes needRes = getUpgradeRes(buildType ,1);
			// 已有资源足够时才显示建造按钮
			if(gRes.compare(needRes))
			{
				btn.setOnClickListener(buttonClick);
				// Replacing the view id with the building type makes each visible button's id
				// equal its row's type.
				btn.setId(buildType);
				btn.setVisibility(View.VISIBLE);
			}else{
				btn.setVisibility(View.GONE);
			}
			
			// The effect is dereferenced without a null check, so each listed type needs an entry
			// in BuildingDesc.
			BuildingDesc.BuildingEffect bEffect = buildDesc.getEffect(buildType);
			
			desc.setText(bEffect.mDesc);
			name.setText(bEffect.mName);
			
			// Image and cost are chosen per type; 8 and 12 get only an image, and a type not
			// listed here keeps the layout's default image and no cost.
			if(13 == buildType)
			{
				image.setImageResource(R.drawable.s_barracks);
				
				consumeRes = getUpgradeRes(13,1);
			}else if(4 == buildType)
			{
				image.setImageResource(R.drawable.s_farmland);
				
				consumeRes = getUpgradeRes(4 ,1);
			}else if(5 == buildType)
			{
				image.setImageResource(R.drawable.s_dwellings);
				
				consumeRes = getUpgradeRes(5 ,1);
			}else if(6 == buildType)
			{
				image.setImageResource(R.drawable.s_storage);
				
				consumeRes = getUpgradeRes(6, 1);
			}else if(7 == buildType)
			{
				image.setImageResource(R.drawable.s_cellarage);
				
				consumeRes = getUpgradeRes(7,1);
			}else if(8 == buildType)
			{
				image.setImageResource(R.drawable.s_market);
			}else if(9 == buildType)
			{
				image.setImageResource(R.drawable.s_aocl);
				
				consumeRes = getUpgradeRes(9,1);
			}else if(12 == buildType)
			{
				image.setImageResource(R.drawable.s_hiddendoor);
			}else if(1 == buildType)
			{
				image.setImageResource(R.drawable.s_timbermill);
				
				consumeRes = getUpgradeRes(1,1);
			}else if(2 == buildType)
			{
				image.setImageResource(R.drawable.s_quarry);
				
				consumeRes = getUpgradeRes(2,1);
			}else if(3 == buildType)
			{
				image.setImageResource(R.drawable.s_smeltery);
				
				consumeRes = getUpgradeRes(3,1);
			}else if(16 == buildType)
			{
				image.setImageResource(R.drawable.s_trap);
				
				consumeRes = getUpgradeRes(16,1);
			}else if(15 == buildType)
			{
				image.setImageResource(R.drawable.s_arrowtower);
				
				consumeRes = getUpgradeRes(15,1);
			}
			
			if(null != consumeRes)
			{
				// Amounts are truncated to int for display; the lack colour is set only when
				// stored is below cost, so equal amounts keep the default colour.
				wood.setText(Integer.toString((int)consumeRes.mWood));
				if(gRes.mWood < consumeRes.mWood)
				{
					wood.setTextColor(getResources().getColor(R.color.ColorLack));
				}
				grain.setText(Integer.toString((int)consumeRes.mGrain));
				if(gRes.mGrain < consumeRes.mGrain)
				{
					grain.setTextColor(getResources().getColor(R.color.ColorLack));
				}
				stone.setText(Integer.toString((int)consumeRes.mStone));
				if(gRes.mStone < consumeRes.mStone)
				{
					stone.setTextColor(getResources().getColor(R.color.ColorLack));
				}
				iron.setText(Integer.toString((int)consumeRes.mIron));
				if(gRes.mIron < consumeRes.mIron)
				{
					iron.setTextColor(getResources().getColor(R.color.ColorLack));
				}
				coppercash.setText(Integer.toString((int)consumeRes.mCopper));
				if(gRes.mCopper < consumeRes.mCopper)
				{
					coppercash.setTextColor(getResources().getColor(R.color.ColorLack));
				}
				person.setText(Integer.toString((int)consumeRes.mPopulation));
				if(gRes.mPopulation < consumeRes.mPopulation)
				{
					person.setTextColor(getResources().getColor(R.color.ColorLack));
				}
			}
			
			building.addView(buildView);
		}
	}
	
	/**
	 * Returns true when stored resources, as judged by ConsumeRes.compare, cover the level-1 cost
	 * of mBuildingType; otherwise shows the resourceLackTip toast and returns false.
	 */
	protected boolean upIsCapcity()
	{
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		GenerateRes task = (GenerateRes)taskManager.getTask("generateres");
		ConsumeRes gRes = new ConsumeRes();
		task.getGeneratedRes(gRes);
		ConsumeRes consumeRes = getUpgradeRes(mBuildingType ,1);
		if(!gRes.compare(consumeRes))
		{
			Toast.makeText(this, getString(R.string.resourceLackTip), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Picks the upgrade table for the type from ConfigRes and returns its entry for the level.
	 * Types 8 and 12, and any type not listed, return null.
	 */
	protected ConsumeRes getUpgradeRes(int buildType, int level)
	{
		ConsumeRes res = null;
		if(13 == buildType)
		{
			BuildingUpgradeRes barracksRes = ConfigRes.instance().getBarrackUpgrade(false);
			
			res = barracksRes.get(level);
		}else if(4 == buildType)
		{
			BuildingUpgradeRes grangeRes = ConfigRes.instance().getGrangeUpgradeRes(false);
			
			res = grangeRes.get(level);
		}else if(5 == buildType)
		{
			BuildingUpgradeRes resiRes = ConfigRes.instance().getResidenceUpgradeRes(false);
			
			res = resiRes.get(level);
		}else if(6 == buildType)
		{
			BuildingUpgradeRes depotRes = ConfigRes.instance().getDepotUpgradeRes(false);
			
			res = depotRes.get(level);
		}else if(7 == buildType)
		{
			BuildingUpgradeRes cellarRes = ConfigRes.instance().getCellarUpgradeRes(false);
			
			res = cellarRes.get(level);
		}else if(8 == buildType)
		{
		}else if(9 == buildType)
		{
			BuildingUpgradeRes collegeRes = ConfigRes.instance().getCollegeUpgradeRes(false);
			
			res = collegeRes.get(level);
		}else if(12 == buildType)
		{
		}else if(1 == buildType)
		{
			BuildingUpgradeRes lummillRes = ConfigRes.instance().getLumbermillUpgradeRes(false);
			
			res = lummillRes.get(level);
		}else if(2 == buildType)
		{
			BuildingUpgradeRes quarryRes = ConfigRes.instance().getQuarryUpgradeRes(false);
			
			res = quarryRes.get(level);
		}else if(3 == buildType)
		{
			BuildingUpgradeRes smeltry = ConfigRes.instance().getSmeltryUpgradeRes(false);
			
			res = smeltry.get(1);
		}else if(16 == buildType)
		{
			BuildingUpgradeRes traps = ConfigRes.instance().getPitfallUpgradeRes(false);
			
			res = traps.get(level);
		}else if(15 == buildType)
		{
			BuildingUpgradeRes arrowTower = ConfigRes.instance().getTowerUpgradeRes(false);
			
			res = arrowTower.get(level);
		}
		
		return res;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public void onDestroy() {
		// The flag is volatile, so the polling thread sees it on its next loop check and stops
		// without posting the dialog message after the screen is gone.
		if(null != mDlgThread)
		{
			mDlgThread.flag = false;
		}
		// Cleared only when it still points at this activity, so a reference to a newer
		// BuildGuider is not wiped.
		if(instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Attached to each build button whose level-1 cost is covered.
	 */
	public class ButtonClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back reports RESULT_CANCELED and stops socket delivery before the key is passed on to
		// the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Acts on what 61442 only when arg1 is 10, taking the reply from obj and an error code from
	 * arg2, and sends what 61446 to netTimeout; any other message returns false.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		
		boolean bHandled = false;
		
		switch (msg.what) {
			case 61442:
				if(10 == msg.arg1)
				{
					bHandled = onBuildResp((ProtoPlayer.BuildAnswer)msg.obj,msg.arg2);
				}
				break;
			case 61446:
				bHandled = netTimeout();
				break;
		}
		
		return bHandled;
	}
	
	/**
	 * Closes the network wait dialog, then on success (non-null answer and error 0) builds a
	 * City.GmBuilding from the reply, records it in the city, returns its id with RESULT_OK,
	 * closes the screen and advances the guide dialog to the step after the current one. On
	 * failure it shows the answer's error code when an answer exists, otherwise the passed error.
	 * It returns true in both cases.
	 */
	protected boolean onBuildResp(ProtoPlayer.BuildAnswer answer, int error)
	{
		// Fetched before shutBuildGuiderWindow closes the "BuildGuider" dialog through the
		// manager, and still used afterwards to advance the guide.
		GuiderDialog dlg = GuiderDialogManager.instance().getGuiderDialog("BuildGuider");
		
		dlg.cancelNetDialog();
		
		if(null != answer && 0 == error)
		{
			City.GmBuilding building = new City.GmBuilding();
			ProtoPlayer.Building rBuild = answer.getBuilding();
			
			building.mBuildingId = rBuild.getId();
			building.mBuildingType = rBuild.getType().getNumber();
			// The position comes from the request that opened this screen, not from the reply.
			building.mBuildSeq = mBuildInfo.mPosSeq;
			building.mLevel = rBuild.getLevel();
			// 如果是林场，养殖场等建筑
			if(1 == building.mBuildingType || 5 == building.mBuildingType 
					|| 2 == building.mBuildingType || 4 == building.mBuildingType 
					|| 3 == building.mBuildingType)
			{
				// 服务器在给建筑时已经产生的子建筑
				for(int i = 0; i < rBuild.getSubBuildingIdCount(); i++)
				{
					// Each server-created sub-building copies parent, level, type and position
					// from the new building and is attached to it; a reply of type 1 with two sub
					// ids yields a building holding two children of type 1.
					long id = rBuild.getSubBuildingId(i);
					
					City.GmBuilding subBuilding = new City.GmBuilding();
					
					subBuilding.mParent = building;
					subBuilding.mBuildingId = id;
					subBuilding.mLevel = building.mLevel;
					subBuilding.mBuildingType = building.mBuildingType;
					subBuilding.mBuildSeq = building.mBuildSeq;
					
					building.addBuilding(subBuilding);
				}
			}
			
			// 如果是联名坊
			if(9 == building.mBuildingType)
			{
				// These single ids are overwritten by each new build of their type, while types 16
				// and 15 append to lists, so repeated builds accumulate.
				GMID.BUILDINGID.ID_COLLEGE = building.mBuildingId;
			}
		
			// 如果是暗门
			if(12 == building.mBuildingType )
			{
				GMID.BUILDINGID.ID_HIDDENDOOR = building.mBuildingId;
			}
			
			// 如果是校练场
			if(13 == building.mBuildingType )
			{
				GMID.BUILDINGID.ID_BARRACKS = building.mBuildingId;
			}
			
			if(16 == building.mBuildingType)
			{
				GMID.BUILDINGID.ID_TRAPS.add(building.mBuildingId);
			}
			
			if(15 == building.mBuildingType)
			{
				GMID.BUILDINGID.ID_ARROWTOWERS.add(building.mBuildingId);
			}
			
			// Resources are synced before the building is added to the city and the result is set.
			syncVarData(answer);
			
			City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
			cityInfo.addBuilding(building);
			
			Intent intent = new Intent();
			intent.putExtra("buildingid", building.mBuildingId);
			setResult(RESULT_OK, intent);
			
			// Runs before the guide advances, so the next step starts while this screen is already
			// finishing and no longer receives socket messages.
			shutBuildGuiderWindow();
			
			int curDlgNo = dlg.getCurGuideDialogNo();
			dlg.mainCmdParseResponse(curDlgNo + 1);
			
		}else
		{
			dlg.showNetErrorDialog(null != answer ? answer.getErrCode().getNumber() : error);
		}
		return true;
	}
	
	/**
	 * Overwrites the leader's reputation and replaces the generateres task's stored resources and
	 * productivity with new objects built from the reply. Yields are scaled by 1000, so a yield of
	 * 2.5 becomes 2500. Types absent from the reply keep whatever the newly constructed objects
	 * start with, not the previous values.
	 */
	protected void syncVarData(ProtoPlayer.BuildAnswer answer)
	{
		Player.GmLeader player = GmCenter.instance().getLeader();
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		GenerateRes task = (GenerateRes)taskManager.getTask("generateres");
		ConsumeRes gRes = new ConsumeRes();
		ProductivityRes pRes = new ProductivityRes();
		
		if(null != player)
		{
			player.mReputation = answer.getReputation();
		}
		
		for(int i = 0; i < answer.getResProductCount(); i++)
		{
			ProtoPlayer.Productivity pResource = answer.getResProduct(i);
			
			if(pResource.getType() == ProtoBasis.eResType.FOOD)
			{
				pRes.mGrain = (float) pResource.getYield() * 1000.0F;
			}else 
			if(pResource.getType() == ProtoBasis.eResType.IRON)
			{
				pRes.mIron = (float) pResource.getYield() * 1000.0F;
			}else
			if(pResource.getType() == ProtoBasis.eResType.POPULATION)
			{
				pRes.mPopulation = (float) pResource.getYield() * 1000.0F;
			}else 
			if(pResource.getType() == ProtoBasis.eResType.STONE)
			{
				pRes.mStone = (float) pResource.getYield() * 1000.0F;
			}else
			if(pResource.getType() == ProtoBasis.eResType.WOOD)
			{
				pRes.mWood = (float) pResource.getYield() * 1000.0F;
			}
			
			// Checked apart from the chain above, so a COPPER entry passes all five branches there
			// and is caught here.
			if(pResource.getType() == ProtoBasis.eResType.COPPER)
			{
				pRes.mCopper = (float) (pResource.getYield() * 1000.0);
			}
		}
		
		// 剩余资源更新
		for(int i = 0; i < answer.getResAmountCount(); i++)
		{
			ProtoBasis.ResAmount cResAmount = answer.getResAmount(i);
			if(ProtoBasis.eResType.COPPER == cResAmount.getType())
			{
				gRes.mCopper = cResAmount.getAmount();
			}else if(ProtoBasis.eResType.FOOD == cResAmount.getType())
			{
				gRes.mGrain = cResAmount.getAmount();
			}else if(ProtoBasis.eResType.GOLD == cResAmount.getType())
			{
				// GOLD is stored here but has no productivity branch above.
				gRes.mGold = cResAmount.getAmount();
			}else if(ProtoBasis.eResType.IRON == cResAmount.getType())
			{
				gRes.mIron = cResAmount.getAmount();
			}
			else if(ProtoBasis.eResType.POPULATION == cResAmount.getType())
			{
				gRes.mPopulation = cResAmount.getAmount();
			}
			else if(ProtoBasis.eResType.STONE == cResAmount.getType())
			{
				gRes.mStone = cResAmount.getAmount();
			}
			else if(ProtoBasis.eResType.WOOD == cResAmount.getType())
			{
				gRes.mWood = cResAmount.getAmount();
			}
		}
		// 资源设置
		task.setGeneratedRes(gRes);
		// 产出设置
		task.setProductivityRes(pRes);
	}
	
	/**
	 * Static reference to the live screen; set in onCreate and cleared by shutBuildGuiderWindow or
	 * onDestroy.
	 */
	public static BuildGuider instance = null;
	/**
	 * Unregisters from socket messages, closes the guide dialog by its "BuildGuider" name and
	 * finishes the activity through the static instance, which must be non-null when this runs;
	 * onDestroy later finds it already null.
	 */
	public void shutBuildGuiderWindow()
	{
		NetBusiness.RemoveSocketListener(this);
		
		GuiderDialogManager.instance().closeGuiderDialog("BuildGuider");
		
		instance.finish();
		instance = null;
	}
	
	/**
	 * Only icon number 4 is answered, with the build button's screen position and size; any other
	 * number returns null. The values come from the button's current layout, so they are
	 * meaningful only once it is on screen.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo)
	{
		gameGuider.guideIconInfo iconInfo = null;
		int[] location = new int[2];  
		
		switch(gIconNo)
		{
		case 4:
			iconInfo = new gameGuider.guideIconInfo();
			mBuildButton.getLocationOnScreen(location);
			iconInfo.mIconWidth = mBuildButton.getWidth();
			iconInfo.mIconHeight = mBuildButton.getHeight();
			iconInfo.mIconX = location[0];
			iconInfo.mIconY = location[1];
			break;
		}
		
		return iconInfo;
	}
	
	private class DlgThread extends Thread
	{
		private volatile boolean flag = true;
		
		@Override
		public void run()
		{
			// Polls every 50 ms until the button reports a position above zero on both axes, taken
			// as the button being on screen, then posts message 100 once.
			while(flag)
			{
				int[] location = new int[2];  
				mBuildButton.getLocationOnScreen(location);
				
				int iconX = location[0];
				int iconY = location[1];
				if((iconX <= 0)||(iconY <= 0))
				{
					try
					{
						Thread.sleep(50);
					}catch(InterruptedException e)
					{
						// An interrupt ends the thread without posting the dialog message.
						return;
					}
					continue;
				}
				
				// 按钮已显示在屏幕上
				postMessage(100,0,0,null);
				// Stopping after one post means the dialog is requested only once.
				flag= false;
				
			}
			
		}
	}
	
	private class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Message 100 from DlgThread is the only code acted on; the dialog is registered under
			// "BuildGuider", the name onBuildResp and shutBuildGuiderWindow use to reach it.
			if(100 == msg.what)
			{
				// 弹出对话框
				GuiderDialogManager.instance().createGuiderDialog(BuildGuider.this,mGuideParam,"BuildGuider");
			}
		}
	}
	
	/**
	 * Takes a message from the handler's pool and sends it to MsgHandle, so handleMessage runs on
	 * the handler's thread rather than the caller's.
	 */
	private void postMessage(int what, int arg1, int arg2, Object obj)
	{
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mMsgHandle.sendMessage(msg);
	}
}
