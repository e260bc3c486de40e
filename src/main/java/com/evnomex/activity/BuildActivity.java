/*
 * Lists the building types allowed at one city slot, shows each type's level-1 cost against the
 * player's current stock, and sends a create request when the player taps an affordable type.
 * onCreate reads the slot parameters from the intent, builds the rows through initBuilding and
 * registers the activity as a socket listener. A tap stores the chosen type in mBuildingType,
 * checks resources again and sends the request. The server's answer comes back through
 * socketHandleMsg. onBuildResp then records the new building and its sub-buildings in the city
 * model, overwrites stock and production from the answer, and returns the new id to the caller
 * with RESULT_OK.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.IntArray;

public class BuildActivity extends CommonActivity implements SocketMsgListener
{
	/**
	 * Slot parameters passed in under the extra key "buildindinfo". mBuildType lists the types
	 * offered here, and mPosSeq is the slot sent with the request and stored on the new building.
	 */
	private City.GmBuildParam mBuildInfo = null;
	/**
	 * Type of the most recently tapped button. ButtonClick sets it before upIsCapcity and the
	 * create request read it.
	 */
	private int mBuildingType = 0;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Leaves before any view or socket listener is set up, so this path needs no cleanup.
		if(!GmGlobal.isGameStart)
		{
			finish();
			return;
		}
		
		// 获取保存的值
		Intent getintent = getIntent();
		// Must be present, because initBuilding reads mBuildType from it without a null check.
		mBuildInfo = (City.GmBuildParam) getintent.getSerializableExtra("buildindinfo");
		setContentView(R.layout.layout_build);
		Button btn = (Button)findViewById(R.id.btn_help);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BuildActivity.this, HelpDocumentActivity.class);
				// Opens help on top of this screen, which stays registered for socket messages
				// meanwhile.
				startActivityForResult(intent, 0);
			}
		});
		btn = (Button)findViewById(R.id.btn_close);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close returns result code 0 and unregisters from socket messages before
				// finishing, so no later reply is routed to this activity.
				setResult(0, null);
				NetBusiness.RemoveSocketListener(BuildActivity.this);
				finish();
			}
		});
        initBuilding();
		// From here on, server replies reach socketHandleMsg until close, back or a successful
		// build removes the listener.
		NetBusiness.PutSokcetListener(this);
	}
	
	// 初始化布局 
	protected void initBuilding(){
		// Each type in the array becomes one inflated row appended to ll_building. A null array
		// leaves the list empty.
		IntArray buildtype = mBuildInfo.mBuildType;
		if (null != buildtype) {
			ButtonClick buildListener = new ButtonClick();
			LinearLayout bulding = (LinearLayout) findViewById(R.id.ll_building);
			LayoutInflater layoutIn = null;
			View viewbuild = null;
			BuildingDesc des = ConfigRes.instance().getBuildingDesc(false);
			ImageView imageview = null;
			TextView txt = null;
			TextView tdesc = null;
			ConsumeRes upgradeRes = null;
			
			for (int i = 0; i < buildtype.size; i++) 
			{
				int id = buildtype.get(i);
				layoutIn = getLayoutInflater();
				// 16: 陷阱, 15: 箭塔
				if(16 != id && 15 != id)
				{
					// Ordinary buildings use the plain row layout. Defence buildings use a layout
					// that adds combat stat fields.
					viewbuild = layoutIn.inflate(R.layout.build_item, null);
				}
				else
				{
					viewbuild = layoutIn.inflate(R.layout.builddefence_item, null);
					// 获取具体防御建筑信息
					DefenseBuildingLevel levels = null;
					
					if(15 == id)
					{
						levels = ConfigRes.instance().getArrowTowerLevel(false);
					}
					else
					{
						levels = ConfigRes.instance().getTrapLevel(false);
					}
					// Shows level-1 stats. If the table has no level-1 entry, the four stat fields
					// keep their layout text.
					DefenseBuildingLevel.LevelEffect effect = levels.getLevelEffect(1);
					if(effect != null)
					{
						TextView tv = null;
						tv = (TextView) viewbuild.findViewById(R.id.tv_attack);
						tv.setText(Integer.toString(effect.mAttack));
						tv = (TextView) viewbuild.findViewById(R.id.tv_life);
						tv.setText(Integer.toString(effect.mLife));
						tv = (TextView) viewbuild.findViewById(R.id.tv_defense);
						tv.setText(Integer.toString(effect.mDefense));
						tv = (TextView) viewbuild.findViewById(R.id.tv_attackdis);
						tv.setText(Integer.toString(effect.mAttackDis));
					}
				}
				imageview = (ImageView) viewbuild.findViewById(R.id.iv_buildingimg);
				tdesc = (TextView) viewbuild.findViewById(R.id.tv_buildingdesc);
				
				Button btn = (Button) viewbuild.findViewById(R.id.btn_build);
				
				// 设置按钮可用状态
				TaskManager taskmger = GmCenter.instance().getTaskManager();
				// Current stock is read fresh for every row from the task registered as
				// "generateres".
				GenerateRes generateres = (GenerateRes) taskmger.getTask("generateres");
				ConsumeRes curcommonres = new ConsumeRes();
				generateres.getGeneratedRes(curcommonres);
				ConsumeRes buildres = getUpgradeRes(id, 1);
				// When compare reports that stock falls short of the level-1 cost, the button is
				// hidden and gets no listener, so only affordable types can be tapped.
				if (!curcommonres.compare(buildres))
				{
					btn.setVisibility(View.GONE);
				}
				else 
				{
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(buildListener);
					// The button's view id is replaced by the building type. ButtonClick reads it
					// back with v.getId(), so this id is how the tapped type reaches the request.
					btn.setId(id);
				}
				
				// 设置相应的建筑信息
				BuildingDesc.BuildingEffect effect = des.getEffect(id);
				tdesc.setText(effect.mDesc);
				txt = (TextView) viewbuild.findViewById(R.id.tv_buildingname);
				txt.setText(effect.mName);
				// Picks the row image by type and fetches the same level-1 cost again to fill the
				// cost fields.
				if (13 == id) 
				{
					imageview.setImageResource(R.drawable.s_barracks);
					upgradeRes = getUpgradeRes(13, 1);
				}
				else if(4 == id)
				{
					imageview.setImageResource(R.drawable.s_farmland);
					upgradeRes = getUpgradeRes(4, 1);
				}
				else if(5 == id)
				{
					imageview.setImageResource(R.drawable.s_dwellings);
					upgradeRes = getUpgradeRes(5, 1);
				}
				else if(6 == id)
				{
					imageview.setImageResource(R.drawable.s_storage);
					upgradeRes = getUpgradeRes(6, 1);
				}
				else if(7 == id)
				{
					imageview.setImageResource(R.drawable.s_cellarage);
					upgradeRes = getUpgradeRes(7, 1);
				}
				else if(8 == id)
				{
					imageview.setImageResource(R.drawable.s_market);
					upgradeRes = getUpgradeRes(8, 1);
				}
				else if(9 == id)
				{
					imageview.setImageResource(R.drawable.s_aocl);
					upgradeRes = getUpgradeRes(9, 1);
				}
				else if(12 == id)
				{
					imageview.setImageResource(R.drawable.s_hiddendoor);
					upgradeRes = getUpgradeRes(12, 1);
				}
				else if(1 == id)
				{
					imageview.setImageResource(R.drawable.s_timbermill);
					upgradeRes = getUpgradeRes(1, 1);
				}
				else if(2 == id)
				{
					imageview.setImageResource(R.drawable.s_quarry);
					upgradeRes = getUpgradeRes(2, 1);
				}
				else if(3 == id)
				{
					imageview.setImageResource(R.drawable.s_smeltery);
					upgradeRes = getUpgradeRes(3, 1);
				}
				else if(16 == id)
				{
					imageview.setImageResource(R.drawable.s_trap);
					upgradeRes = getUpgradeRes(16, 1);
				}
				else if(15 == id)
				{
					imageview.setImageResource(R.drawable.s_arrowtower);
					upgradeRes = getUpgradeRes(15, 1);
				}
				// Each cost is shown truncated to an int, so 150.7 wood shows as 150. A field is
				// painted ColorLack when stock is below that cost; fields the stock covers keep
				// the layout colour.
				if(null != upgradeRes)
				{
					txt = (TextView) viewbuild.findViewById(R.id.tv_wood);
					txt.setText(Integer.toString((int) upgradeRes.mWood));
					if(curcommonres.mWood < upgradeRes.mWood)
					{
						txt.setTextColor(getResources().getColor(R.color.ColorLack));
					}
					
					txt = (TextView) viewbuild.findViewById(R.id.tv_grain);
					txt.setText(Integer.toString((int) upgradeRes.mGrain));
					if(curcommonres.mGrain < upgradeRes.mGrain)
					{
						txt.setTextColor(getResources().getColor(R.color.ColorLack));
					}
					txt = (TextView) viewbuild.findViewById(R.id.tv_stone);
					txt.setText(Integer.toString((int) upgradeRes.mStone));
					if(curcommonres.mStone < upgradeRes.mStone)
					{
						txt.setTextColor(getResources().getColor(R.color.ColorLack));
					}
					txt = (TextView) viewbuild.findViewById(R.id.tv_iron);
					txt.setText(Integer.toString((int) upgradeRes.mIron));
					if(curcommonres.mIron < upgradeRes.mIron)
					{
						txt.setTextColor(getResources().getColor(R.color.ColorLack));
					}
					txt = (TextView) viewbuild.findViewById(R.id.tv_coppercash);
					txt.setText(Integer.toString((int) upgradeRes.mCopper));
					if(curcommonres.mCopper < upgradeRes.mCopper)
					{
						txt.setTextColor(getResources().getColor(R.color.ColorLack));
					}
					txt = (TextView) viewbuild.findViewById(R.id.tv_person);
					txt.setText(Integer.toString((int) upgradeRes.mPopulation));
					if(curcommonres.mPopulation < upgradeRes.mPopulation)
					{
						txt.setTextColor(getResources().getColor(R.color.ColorLack));
					}
				}
	
				bulding.addView(viewbuild);
			}
		}
	}

	// 判断资源是否满足 
    protected boolean upIsCapcity() {
        // Repeats the per-row check for mBuildingType at tap time, because stock may have changed
        // since the list was built. On a shortfall it shows a toast and returns false.
        boolean ret = true;
        TaskManager taskmger = GmCenter.instance().getTaskManager();
        GenerateRes generateres = (GenerateRes) taskmger.getTask("generateres");
        ConsumeRes curcommonres = new ConsumeRes();
        generateres.getGeneratedRes(curcommonres);
        ConsumeRes buildres = getUpgradeRes(mBuildingType, 1);
      
        if (!curcommonres.compare(buildres))
        {
        	ret = false;
            Toast.makeText(BuildActivity.this, getString(R.string.resourceLackTip), Toast.LENGTH_LONG).show();
        }
        return ret;
    }
    
    // 获取升级资源
    protected ConsumeRes getUpgradeRes(int type,int level)
    {
    	// Maps a building type to its upgrade table in ConfigRes and returns that table's entry.
    	// Every caller in this class passes level 1.
    	ConsumeRes res = null;
    	if(13 == type)
    	{
    		BuildingUpgradeRes info = ConfigRes.instance().getBarrackUpgrade(false);
    		res = info.get(level);
    	}
		else if(4 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getGrangeUpgradeRes(false);
    		res = info.get(level);
		}
		else if(5 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getResidenceUpgradeRes(false);
    		res = info.get(level);
		}
		else if(6 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getDepotUpgradeRes(false);
    		res = info.get(level);
		}
		else if(7 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getCellarUpgradeRes(false);
    		res = info.get(level);
		}
		else if(8 == type)
		{
			
		}
		else if(9 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getCollegeUpgradeRes(false);
    		res = info.get(level);
		}
		else if(12 == type)
		{
			
		}
		else if(1 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getLumbermillUpgradeRes(false);
    		res = info.get(level);
		}
		else if(2 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getQuarryUpgradeRes(false);
    		res = info.get(level);
		}
		else if(3 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getSmeltryUpgradeRes(false);
    		res = info.get(1);
		}
		else if(16 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getPitfallUpgradeRes(false);
    		res = info.get(level);
		}
		else if(15 == type)
		{
			BuildingUpgradeRes info = ConfigRes.instance().getTowerUpgradeRes(false);
    		res = info.get(level);
		}
    	return res;
    }

	/**
	 * Only defers to the superclass; no layout is rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// 监听返回操作
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back does the same cleanup as the close button, then the default handling finishes the
	    // activity.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	setResult(0, null);
	    	NetBusiness.RemoveSocketListener(this);
	    }
	    // The listener is removed only on back. Back also sets result 0,
	    // which equals RESULT_CANCELED.
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean socketHandleMsg(Message msg) 
	{
		// arg1 为 10 时是建筑相关消息
		switch(msg.what)
		{
		// Timeout notices for other arg1 values fall through to the false return.
		case 61446:
			// 网络超时
			if (10 == msg.arg1) {
				return netTimeout();
			}
			break;

		case 61441:
			// A send notice counts as a failure only when arg2 is nonzero and the message concerns
			// buildings.
			if (msg.arg2 != 0
					&& 10 == msg.arg1) 
			{
				// 网络发送失败处理
				return netSendFail();
			}
			break;
		case 61442:
			// 创建建筑的应答
			if(10 == msg.arg1)
			{
				// msg.obj carries the parsed answer and arg2 carries the error code, both handed
				// on unchanged.
				return onBuildResp((ProtoPlayer.BuildAnswer)msg.obj,msg.arg2);
			}
			break;
		}
		// Unmatched codes and messages with another arg1 return false.
		return false;
	}
	
	// 返回建筑操作
	protected boolean onBuildResp(ProtoPlayer.BuildAnswer resp,int errorCode)
	{
		// The progress dialog opened by the tap handler is closed first, whatever the outcome.
		cancelNetDialog();
		// A null answer or any nonzero error code shows an error and keeps the screen open for
		// another try.
		if(null == resp || errorCode != 0)
		{
			showErrorDialog(errorCode);
		}
		else
		{
			// 客户端记录建筑信息
			City.GmBuilding builder = new City.GmBuilding();
			ProtoPlayer.Building retbuilder = resp.getBuilding();
			// The building is rebuilt from the server's answer, but its slot comes from the local
			// mBuildInfo because the slot is taken from there rather than from the answer.
			builder.mBuildingId = retbuilder.getId();
			builder.mBuildingType = retbuilder.getType().getNumber();
			builder.mBuildSeq = mBuildInfo.mPosSeq;
			builder.mLevel = retbuilder.getLevel();
			// For these five types the answer carries sub-building ids. Each id becomes a child
			// with the parent's level, type and slot; for example, three ids give three children
			// under one parent.
			if(1 == builder.mBuildingType
					|| 5 == builder.mBuildingType
					|| 2 == builder.mBuildingType
					|| 4 == builder.mBuildingType
					|| 3 == builder.mBuildingType)
			{
				// 处理子建筑信息
				for(int i = 0;i < retbuilder.getSubBuildingIdCount();i++)
				{
					long subid = retbuilder.getSubBuildingId(i);
					City.GmBuilding subbuild = new City.GmBuilding();
					subbuild.mParent = builder;
					subbuild.mBuildingId = subid;
					subbuild.mLevel = builder.mLevel;
					subbuild.mBuildingType = builder.mBuildingType;
					subbuild.mBuildSeq = builder.mBuildSeq;
					builder.addBuilding(subbuild);
				}
			}
			
			// 记录书院id
			if(9 == builder.mBuildingType)
			{
				// Types 9, 12 and 13 overwrite one global id each. Trap and tower ids are appended
				// to lists, so several can be recorded.
				GMID.BUILDINGID.ID_COLLEGE = builder.mBuildingId;
			}
			// 记录密道id
			if(12 == builder.mBuildingType)
			{
				GMID.BUILDINGID.ID_HIDDENDOOR = builder.mBuildingId;
			}
			// 记录兵营id
			if(13 == builder.mBuildingType)
			{
				GMID.BUILDINGID.ID_BARRACKS = builder.mBuildingId;
			}
			// 各种陷阱ID
			if(16 == builder.mBuildingType)
			{
				GMID.BUILDINGID.ID_TRAPS.add(builder.mBuildingId);
			}
			// 箭塔ID
			if(15 == builder.mBuildingType)
			{
				GMID.BUILDINGID.ID_ARROWTOWERS.add(builder.mBuildingId);
			}
			// 同步参数
			syncVarData(resp);
			// 把建筑信息添加到城市中
			City.GmCityInfo cityinfo = GmCenter.instance().getGmCityInfo();
			// The building joins the city model only after the resource sync, and only on success.
			cityinfo.addBuilding(builder);
			NetBusiness.RemoveSocketListener(this);
			Intent newresIntent = new Intent();
			// The caller receives the new id under "buildingid" along with RESULT_OK.
			newresIntent.putExtra("buildingid", builder.mBuildingId);
            setResult(RESULT_OK, newresIntent);
			finish();
		}
		// Both paths return false, so socketHandleMsg also reports false for a build answer.
		return false;
	}
	
	/**
	 * Replaces the stock and production held by the generateres task with the server's figures in
	 * the answer. Resource types missing from the answer keep whatever values new ConsumeRes and
	 * ProductivityRes objects start with.
	 */
	protected void syncVarData(ProtoPlayer.BuildAnswer resp)
	{
		Player.GmLeader leader = GmCenter.instance().getLeader();
		// 获取生产资源
		TaskManager taskmanger = GmCenter.instance().getTaskManager();
		GenerateRes generatedres = (GenerateRes) taskmanger.getTask("generateres");
		ConsumeRes consumeres = new ConsumeRes();
		ProductivityRes productres = new ProductivityRes();
		// 记录君主威望
		if(null != leader)
		{
			// Reputation is copied only when a leader exists. The resource sync below runs either
			// way.
			leader.mReputation = resp.getReputation();
		}
		for(int i = 0;i < resp.getResProductCount();i++)
		{
			ProtoPlayer.Productivity prod = resp.getResProduct(i);
			if(prod.getType() == ProtoBasis.eResType.FOOD)
			{
				// Yields are scaled by 1000 into the production object, so a yield of 2.5 becomes
				// 2500.0.
				productres.mGrain = (float) prod.getYield() * 1000.0F;
			}
			else if(prod.getType() == ProtoBasis.eResType.IRON)
			{
				productres.mIron = (float) prod.getYield() * 1000.0F;
			}
			else if(prod.getType() == ProtoBasis.eResType.POPULATION)
			{
				productres.mPopulation = (float) prod.getYield() * 1000.0F;
			}
			else if(prod.getType() == ProtoBasis.eResType.STONE)
			{
				productres.mStone = (float) prod.getYield() * 1000.0F;
			}
			else if(prod.getType() == ProtoBasis.eResType.WOOD)
			{
				productres.mWood = (float) prod.getYield() * 1000.0F;
			}
			// Copper is tested by a separate if and multiplied as a double before the cast to
			// float.
			if(prod.getType() == ProtoBasis.eResType.COPPER)
			{
				productres.mCopper = (float) (prod.getYield() * 1000.0);
			}
		}
		
		for(int i = 0;i < resp.getResAmountCount();i++)
		{
			ProtoBasis.ResAmount resamount = resp.getResAmount(i);
			if(ProtoBasis.eResType.COPPER == resamount.getType())
			{
				consumeres.mCopper = resamount.getAmount();
			}
			else if(ProtoBasis.eResType.FOOD == resamount.getType())
			{
				consumeres.mGrain = resamount.getAmount();
			}
			else if(ProtoBasis.eResType.GOLD == resamount.getType())
			{
				// Gold appears only among amounts, not among production entries.
				consumeres.mGold = resamount.getAmount();
			}
			else if(ProtoBasis.eResType.IRON == resamount.getType())
			{
				consumeres.mIron = resamount.getAmount();
			}
			else if(ProtoBasis.eResType.POPULATION == resamount.getType())
			{
				consumeres.mPopulation = resamount.getAmount();
			}
			else if(ProtoBasis.eResType.STONE == resamount.getType())
			{
				consumeres.mStone = resamount.getAmount();
			}
			else if(ProtoBasis.eResType.WOOD == resamount.getType())
			{
				consumeres.mWood = resamount.getAmount();
			}
		}
		// Both setters run after both loops, so the task receives the complete figures at once.
		generatedres.setGeneratedRes(consumeres);
		generatedres.setProductivityRes(productres);
	}
	
	
    // 各种点击事件监听
    public class ButtonClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The id was set to the building type in initBuilding. Types 16 and 15 also need an
            // entry under key 8 in the tech map; other types skip that check.
            mBuildingType = v.getId();
            
            // 判断资源是否满足
            if(upIsCapcity())
            {
            	// 陷阱和箭塔需要先开启对应科技
            	if((16 != mBuildingType && 15 != mBuildingType)
            			|| (GmCenter.instance().getGmTechsInfo().get(8) != null))
            	{
		            City.GmCityInfo city = GmCenter.instance().getGmCityInfo();
		            // 请求创建建筑
		            NetBusiness.createBuilding(mBuildingType, city.mCityId, 0L, mBuildInfo.mPosSeq);
		            // The dialog stays up until onBuildResp closes it when the answer arrives.
		            showNetDialog(getString(R.string.createbuilding));
            	}
            	else
            	{
					// Shown only for trap and tower taps when the tech entry is missing; the
					// resource check has already passed by then.
					Toast.makeText(BuildActivity.this, getString(R.string.trapunbuildtips), Toast.LENGTH_LONG).show();
            	}
            }
        }
    }
}
