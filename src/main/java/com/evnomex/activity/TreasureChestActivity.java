/*
 * Shows one treasure chest and lets the player act on it: open, sell or consign it when it comes
 * from the knapsack, or buy it when it comes from the shopping mall or arrives as a passed
 * commodity. onCreate reads the chest id and origin from the intent extras. initTreasureChestInfo
 * builds the single treasureChest model, and initViewContent fills the views and wires the
 * listeners that match the origin. Each action sends a protobuf request through NetBusiness and
 * shows a waiting dialog. Replies come back through socketHandleMsg, which routes them by request
 * type to a response handler. The handler updates the local resource totals held by the
 * "generateres" task and the knapsack, then finishes with a result. The activity registers itself
 * as a socket listener at the end of onCreate and removes itself on each exit path it controls.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ActivityJumper;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmGoods;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.List;

public class TreasureChestActivity extends CommonActivity implements SocketMsgListener {
	
	protected TextView mNetTextView;
	protected  AlertDialog   mNetTipDlg;
	
	/**
	 * Cached singleton that supplies the knapsack, the shopping mall, the leader's skills, the
	 * player id and the city id used in every request.
	 */
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Read from extras under treasureIdKey; it is a knapsack chest id or a mall goods id,
	 * depending on jumpIdentifier.
	 */
	private long treasureId;
	private String treasureIdKey = "treasureId";
	/**
	 * Compared against the ActivityJumper origin constants in both init methods to choose where
	 * the chest data comes from and which buttons appear.
	 */
	private String jumpIdentifier = null; 
	
	/**
	 * Extras key under which a serialized GmGoods is passed when the origin is
	 * getTreasureChestFromOther.
	 */
	private String commodityKey = "commodity";

	/**
	 * The one model read by every listener, dialog and response handler; it is assigned only in
	 * initTreasureChestInfo.
	 */
	private Player.GmTreasureChest treasureChest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game has not started, the activity finishes without inflating the layout or
		// registering as a socket listener.
		if(!GmGlobal.isGameStart){
			finish();
		}else{
		setContentView(R.layout.layout_treasurechest);
		
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {	
				Intent intent = new Intent();
        		intent.setClass(TreasureChestActivity.this, HelpDocumentActivity.class);
        		startActivityForResult(intent, 0);				
			}			
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// The listener is removed before finishing so that later socket messages no longer
				// reach this activity.
				NetBusiness.RemoveSocketListener(TreasureChestActivity.this);
				setResult(RESULT_CANCELED, null);
				TreasureChestActivity.this.finish();
			}
		});
		
		Bundle bundle = this.getIntent().getExtras();
    	// Extras are read without a null check, so the launching intent must carry the id and the
    	// jump identifier.
    	treasureId = bundle.getLong(treasureIdKey);	
		this.jumpIdentifier = bundle.getString(ActivityJumper.jumpIdentifier);
		// Order matters: initViewContent reads treasureChest, so the model must be built first.
		initTreasureChestInfo();
		initViewContent();
		
		// Registration comes last, after the buttons that send requests have been wired.
		NetBusiness.PutSokcetListener(this);
		}
	}
	
	/**
	 * Converts a number to text because TextView.setText(int) would treat a raw int as a string
	 * resource id.
	 */
	public String intToString(int intValue){
		return Integer.toString(intValue);
	}
	
	public void initTreasureChestInfo() {
		// A knapsack chest is taken as stored, so it carries the mSellPrice that the knapsack view
		// and the sell flow display.
		if(ActivityJumper.getTreasureChestFromKnapsack.equals(jumpIdentifier)){
			treasureChest = gmCenter.getKnapsack().getTreasureChest(treasureId);
		}else if(ActivityJumper.getTreasureChestFromShoppingMall.equals(jumpIdentifier) || ActivityJumper.getTreasureChestFromOther.equals(jumpIdentifier)){
			GmGoods  gmGoods = null;
			if(ActivityJumper.getTreasureChestFromShoppingMall.equals(jumpIdentifier)){
				gmGoods = gmCenter.getShoppingmall().getGoodsById(treasureId);
			}else if(ActivityJumper.getTreasureChestFromOther.equals(jumpIdentifier)){
				Bundle bundle = this.getIntent().getExtras();
				gmGoods = (GmGoods)bundle.getSerializable(commodityKey);
			}
			// For the mall and the other origin, a fresh chest is built by copying the GmGoods
			// fields, including both prices and mAmount, which the purchase flow uses.
			treasureChest = new Player.GmTreasureChest();
			treasureChest.mId = gmGoods.mId;
			treasureChest.mIndex = gmGoods.mIndex;
			treasureChest.mConfigId = gmGoods.mConfigId;
			treasureChest.mName = gmGoods.mName;
			treasureChest.mType = gmGoods.mType;
			treasureChest.mLevel = gmGoods.mLevel;
			treasureChest.mDesc = gmGoods.mDesc;
			treasureChest.iconName = gmGoods.mIconName;
			treasureChest.iconUrl = gmGoods.mIconUrl;
			treasureChest.mCopperPrice = gmGoods.mCopper;
			treasureChest.mGoldPrice = gmGoods.mGold;
			treasureChest.mAmount = gmGoods.mAmount;
		}
	}
	
	
	public void initViewContent(){
		TextView treasureChestName = (TextView)findViewById(R.id.tv_title);
		treasureChestName.setText(treasureChest.mName);
		
		ImageView treasureChestImg = (ImageView)findViewById(R.id.treasureBoxImg);
		// If the icon lookup throws, the trace is printed and the image keeps its layout
		// background instead of crashing the screen.
		try {
			treasureChestImg.setBackgroundResource(GeneralFunction.getDrawableId(treasureChest.iconName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout tBoxLevelLabel = (LinearLayout)findViewById(R.id.ll_tBoxLevelLabel);
		TextView treasureboxLevel = (TextView)findViewById(R.id.TreasureboxLevel);
		treasureboxLevel.setText(intToString(treasureChest.mLevel));
		// Config ids 501 to 999 hide the level label; for example, 600 hides it, while 500 and
		// 1000 keep it.
		if(treasureChest.mConfigId > 500 && treasureChest.mConfigId <= 999){
			tBoxLevelLabel.setVisibility(View.GONE);
		}
		
		TextView treasureboxCount = (TextView)findViewById(R.id.TreasureboxCount);
		// The count always shows 1, whatever mAmount holds.
		treasureboxCount.setText(intToString(1));
		
		TextView treasureBoxDesc = (TextView)findViewById(R.id.treasureBoxDesc);
		treasureBoxDesc.setText(treasureChest.mDesc);				
		TextView treasureChestNPCprice = (TextView)findViewById(R.id.NPCprice);
		TextView currencyType = (TextView)findViewById(R.id.currencyType);
		
		Button OpenTreasureChest = (Button)findViewById(R.id.btn_Open); 
		Button sellTreasureChest = (Button)findViewById(R.id.btn_Sell);
		Button saleOnConsignment = (Button)findViewById(R.id.btn_saleOnConsignment);		
		
		// Knapsack origin shows the sell price and wires open and sell. Consignment is wired only
		// outside the 501–999 config range; inside that range the button is hidden.
		if(ActivityJumper.getTreasureChestFromKnapsack.equals(jumpIdentifier)){
			treasureChestNPCprice.setText(intToString(treasureChest.mSellPrice));
			openChest openChestListener = new openChest();
			OpenTreasureChest.setOnClickListener(openChestListener);
			
			Sellout sellOutListener = new Sellout();
			sellTreasureChest.setOnClickListener(sellOutListener);
			if(treasureChest.mConfigId > 500 && treasureChest.mConfigId <= 999){
				saleOnConsignment.setVisibility(View.GONE);
			}else{
				Consignment consignmentListener = new Consignment();
				saleOnConsignment.setOnClickListener(consignmentListener);
			}			
		}else if(ActivityJumper.getTreasureChestFromShoppingMall.equals(jumpIdentifier) || ActivityJumper.getTreasureChestFromOther.equals(jumpIdentifier)){
			// Copper takes precedence over gold. If both prices are zero, the price and currency
			// views keep their layout text.
			if(treasureChest.mCopperPrice != 0){
				treasureChestNPCprice.setText(intToString(treasureChest.mCopperPrice));
				currencyType.setText(R.string.CurrencyCopper);
			}else if(treasureChest.mGoldPrice != 0){
				treasureChestNPCprice.setText(intToString(treasureChest.mGoldPrice));
				currencyType.setText(R.string.CurrencyGold);
			}
			// Buying reuses the consignment button, relabeled, while open and sell are hidden.
			OpenTreasureChest.setVisibility(View.GONE);
			sellTreasureChest.setVisibility(View.GONE);
			saleOnConsignment.setText(R.string.buy);
			
			Purchase purchaseListener = new Purchase();
			saleOnConsignment.setOnClickListener(purchaseListener);
		}		
	}
	
	
	public class MsgHandle extends Handler{
		public void handleMessage(Message msg){
		}
	}
	
	public class openChest implements View.OnClickListener {

		public void onClick(View v) {
			
			String OpenTreasureChestTip;
			String keyName = null;
			
			// The leader's skill at index 0 is the one compared against the chest level.
			Player.GmSkill gmSkill = gmCenter.getLeader().getSkill(0);
			
			// A level-0 chest is opened directly. Otherwise the skill must exist with a level at
			// least the chest's. For example, chest level 3 with skill level 2 shows the key tip,
			// and skill level 3 sends the request.
			if(treasureChest.mLevel != 0 && (gmSkill == null ||  
					gmSkill.mLevel < treasureChest.mLevel)){
				
				// Config ids 62 to 65 each pick their own key-name string for the tip.
				switch(treasureChest.mConfigId){
				case 62:
					keyName = getString(R.string.keyNameTip1);
					break;
				case 63:
					keyName = getString(R.string.keyNameTip2);
					break;
				case 64:
					keyName = getString(R.string.keyNameTip3);
					break;
				case 65:
					keyName = getString(R.string.keyNameTip4);
					break;
				}
				OpenTreasureChestTip = getString(R.string.OpenTreasureChestTip1)
	        								+ treasureChest.mName
	        								+ getString(R.string.OpenTreasureChestTip2)
	        								+ keyName
	        								+ getString(R.string.bigcomma)
	        								+ getString(R.string.OpenTreasureChestTip3)
	        								;
				showOpenTreasureChestTip(OpenTreasureChestTip);
			}
			else{
				// Builds an open request: a USE_SKILL_OPEN_CHEST instruction inside a SkillApply
				// naming the caster, the chest as target and the current city. The reply reaches
				// OpenChestRespHandle as request type 30.
				ProtoBasis.Instruction.Builder instrct = ProtoBasis.Instruction.newBuilder();
				instrct.setCmd(ProtoBasis.eCommand.USE_SKILL_OPEN_CHEST);
				
				ProtoPlayer.SkillApply.Builder skillApply = ProtoPlayer.SkillApply.newBuilder();
				skillApply.setCmd(instrct);
				skillApply.setCasterId(gmCenter.getPlayer().mPlayerId);
				skillApply.setSkill(ProtoBasis.eSkill.OPEN_TREASURE_CHEST);
				skillApply.setTargetId(treasureChest.mId);

				long cityId = GmCenter.instance().getGmCityInfo().mCityId;				
				skillApply.setCurCityId(cityId);
				
				NetBusiness.skillApply(skillApply.build());
				// The waiting dialog stays up until a response handler calls cancelNetDialog, or
				// until the failure or timeout path runs.
				showNetDialog(getString(R.string.Requesting));
			}
		};	
	};
	
	public class Sellout implements View.OnClickListener {
		public void onClick(View v) {
			
			// The tip states a quantity of one, matching setSalesVolume(1) in the request sent on
			// confirm.
			String sellOutTip = getString(R.string.sellOutTip1)
								+ treasureChest.mName
								+"(x1)"
								+getString(R.string.sellOutTip2)
								+ treasureChest.mSellPrice
								+ getString(R.string.bigcomma)
								+ getString(R.string.sellOutTip3);
			showSelloutTip(sellOutTip);				
		}		
	};
	
	public class Purchase implements View.OnClickListener {
		public void onClick(View v) {
			
			String PurchaseTip = null;
			
			// Copper is checked before gold, as in initViewContent, so the tip shows the same
			// price that is displayed.
			if(treasureChest.mCopperPrice != 0){
				PurchaseTip = getString(R.string.BuyCommodityTip1)
						    + treasureChest.mName
						    + getString(R.string.BuyCommodityTip2)
						    + treasureChest.mCopperPrice
						    + getString(R.string.BuyCommodityTip3)
						    + getString(R.string.BuyCommodityTip5);
			}else if(treasureChest.mGoldPrice != 0){
				PurchaseTip = getString(R.string.BuyCommodityTip1)
						    + treasureChest.mName
						    + getString(R.string.BuyCommodityTip2)
						    + treasureChest.mGoldPrice
						    + getString(R.string.BuyCommodityTip4)
						    + getString(R.string.BuyCommodityTip5);
			}
			showBuyCommodityTip(PurchaseTip);				
		}		
	};
	
	public class Consignment implements View.OnClickListener {
		public void onClick(View v) {
			//need ensure whether need checking res or not?//
			
			Intent intent = new Intent();
			intent.setClass(TreasureChestActivity.this, SaleMyGoodsActivity.class);
			
			Bundle bundle = new Bundle();
			// The consignment screen receives the trade type, goods id and name; its result
			// arrives with request code 10.
			bundle.putInt("tradetype", 4);
			bundle.putLong("goodsid",treasureChest.mId);
			bundle.putString("name", treasureChest.mName);
			intent.putExtras(bundle); 
			
			startActivityForResult(intent, 10);
		}		
	};
	
	/**
	 * Confirming sends a SellToSystem request for one chest in the current city; the reply is
	 * handled as request type 60. Cancel does nothing.
	 */
	public void showSelloutTip(String s){
		
		AlertDialog.Builder SelloutTip  = new AlertDialog.Builder(this);
    	SelloutTip.setIcon(R.drawable.icon);
    	SelloutTip.setTitle(R.string.tips);
    	SelloutTip.setMessage(s);
    	SelloutTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) { 
            	ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
            	commodity.setId(treasureChest.mId);
            	commodity.setType(ProtoBasis.eTradableMaterial.TM_TRESURE_CHEST);
            	commodity.setCfgNo(treasureChest.mConfigId);
                long cityId = GmCenter.instance().getGmCityInfo().mCityId;
            	commodity.setCityId(cityId);
            	commodity.setSalesVolume(1);
            	
            	NetBusiness.SellToSystem(commodity.build());  
            	showNetDialog(getString(R.string.Requesting));	
            }});  
    	SelloutTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
           public void onClick(DialogInterface dialog, int whichButton) 
           { 

           } }); 
    	SelloutTip.show();
	}

	/**
	 * Confirming checks the locally held resources against the price before any request is sent.
	 */
	public void showBuyCommodityTip(String s){
		
		AlertDialog.Builder BuyCommodityTip  = new AlertDialog.Builder(this);
		BuyCommodityTip.setIcon(R.drawable.icon);
		BuyCommodityTip.setTitle(R.string.tips);
		BuyCommodityTip.setMessage(s);
		BuyCommodityTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) { 
				// Fills haveConsumeRes with the current totals kept by the "generateres" task.
				GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");	
				ConsumeRes haveConsumeRes = new ConsumeRes();
				generateRes.getGeneratedRes(haveConsumeRes);
				// A shortage stops the purchase. For example, with a price of 500 copper and 300
				// held, a plain notice appears. A gold shortage instead offers the charge screen.
				if(treasureChest.mCopperPrice != 0 && haveConsumeRes.mCopper < treasureChest.mCopperPrice) {
					showOperationDialog(getString(R.string.BuyCommodityTip6));
				}else if(treasureChest.mGoldPrice != 0 && haveConsumeRes.mGold < treasureChest.mGoldPrice) {
					showGoldNotEnough(getString(R.string.BuyCommodityTip7));
				}else{
					// The currency code passed to ePaymentCurrency.valueOf is 0 for copper and 1
					// for gold, chosen with the same copper-first order.
					int currenceType = 0;
					if(treasureChest.mCopperPrice !=0){
						currenceType = 0;
					}else if(treasureChest.mGoldPrice !=0){
						currenceType = 1;
					}
					
					ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
		        	commodity.setId(treasureChest.mId);
		        	commodity.setIndex(treasureChest.mIndex);
		        	commodity.setType(ProtoBasis.eTradableMaterial.TM_TRESURE_CHEST);
		        	commodity.setCurrency(ProtoBasis.ePaymentCurrency.valueOf(currenceType));
		        	commodity.setCfgNo(treasureChest.mConfigId);
		        	// The volume bought is the goods' mAmount, not a fixed one.
		        	commodity.setSalesVolume(treasureChest.mAmount);
		        	
		        	ProtoPlayer.Buy.Builder buy = ProtoPlayer.Buy.newBuilder();
		        	buy.setGoods(commodity);
		        	long cityId = GmCenter.instance().getGmCityInfo().mCityId;
	                buy.setBuyerCityId(cityId);
	                ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
	                cmd.setCmd(ProtoBasis.eCommand.BUY);             
	                buy.setCmd(cmd);
	                
	                // The reply is handled as request type 61 by BuyCommodityRespHandle.
	                NetBusiness.BuyCommodity(buy.build()); 
	                showNetDialog(getString(R.string.Requesting));				
				}
			}});  
		BuyCommodityTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 

			} }); 
		BuyCommodityTip.show();	
	}
	
	public void showGoldNotEnough(String s){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setTitle(R.string.tips);
		alertDialog.setMessage(s);
		// The positive button opens ChargeActivity with request code 0, a code that
		// onActivityResult ignores.
		alertDialog.setPositiveButton(R.string.chargeTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				Intent intent = new Intent();
				intent.setClass(TreasureChestActivity.this, ChargeActivity.class);
				startActivityForResult(intent, 0);	
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){}
		});
		alertDialog.show();
		
	}
	
	/**
	 * Shown when the skill is too low. Confirming looks up a knapsack key matching the chest
	 * level; if one is found, it sends the same open request as openChest, otherwise it shows a
	 * notice.
	 */
	public void showOpenTreasureChestTip(String s){
		
		AlertDialog.Builder BuyCommodityTip  = new AlertDialog.Builder(this);
		BuyCommodityTip.setIcon(R.drawable.icon);
		BuyCommodityTip.setTitle(R.string.tips);
		BuyCommodityTip.setMessage(s);
		BuyCommodityTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) { 
            	Player.GmTreasure gmTreasure = gmCenter.getKnapsack().getOpenTreasureChestKey(treasureChest.mLevel);
            	if(gmTreasure != null){
            		ProtoBasis.Instruction.Builder instrct = ProtoBasis.Instruction.newBuilder();
    				instrct.setCmd(ProtoBasis.eCommand.USE_SKILL_OPEN_CHEST);
    				
    				ProtoPlayer.SkillApply.Builder skillApply = ProtoPlayer.SkillApply.newBuilder();
    				skillApply.setCmd(instrct);
    				skillApply.setCasterId(gmCenter.getPlayer().mPlayerId);
    				skillApply.setSkill(ProtoBasis.eSkill.OPEN_TREASURE_CHEST);
    				skillApply.setTargetId(treasureChest.mId);
    				
    				long cityId = GmCenter.instance().getGmCityInfo().mCityId;
    				skillApply.setCurCityId(cityId);
    				
    				NetBusiness.skillApply(skillApply.build());
    				showNetDialog(getString(R.string.Requesting));
            	}
            	else{
            		showOperationDialog(getString(R.string.OpenTreasureChestTip4));
            	}
			}});  
		BuyCommodityTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 

			} }); 
		BuyCommodityTip.show();	
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);  
	} 
    
    /**
     * Only RESULT_OK for request code 10, from consignment, closes this screen with RESULT_OK.
     * Results from help and charge, both code 0, are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	switch(resultCode){
    	case RESULT_OK:
            if(10 == requestCode){
                NetBusiness.RemoveSocketListener(this);
                setResult(RESULT_OK, null);
                this.finish();                
            }
            break;
    	}
    }

	//sell treasureChest to system 
    public boolean SelloutRespHandle(ProtoBasis.CommonAnswer answer){
    	// The waiting dialog is closed first on every path. A failure shows the error code and
    	// leaves the screen open; a null answer shows nothing.
    	cancelNetDialog();
    	boolean success;
    	if(answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()){
    		if(answer != null){
    			showErrorDialog(answer.getErrCode().getNumber());
    		}
    		success = false;
    	}
    	else{
    		//增加宝箱出售后的银币增量//
    		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
    		ConsumeRes addRes = new ConsumeRes();
    		// The local copper total grows by the chest's sell price, so the shown totals change
    		// without a server refresh.
    		addRes.mCopper = treasureChest.mSellPrice;
    		generateRes.addGeneratedRes(addRes);
    		
    		//删除背包中的宝箱//
    		gmCenter.getKnapsack().removeTreasureChest(treasureChest.mId);
    		
    		// The listener is removed before finishing, and the caller receives
    		// sellTreasureChestFromKnapsack as the jump identifier.
    		NetBusiness.RemoveSocketListener(this);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.sellTreasureChestFromKnapsack);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);			
			this.finish();
			success = true;
    	}
    	
    	return success;
    }
    
    //buy treasureChest from ItemMall//
    public boolean BuyCommodityRespHandle(ProtoBasis.CommonAnswer answer){
    	boolean success = false;
		cancelNetDialog();
    	// On failure the screen stays open so the player can retry; on success the price is taken
    	// back from the local totals.
    	if(answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()){
    		if(answer != null){
    			showErrorDialog(answer.getErrCode().getNumber());
    		}
    	}else{
    		NetBusiness.RemoveSocketListener(this);
    		//扣减购买花费的银币或金币
    		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
    		ConsumeRes reductRes = new ConsumeRes();
    		// Deducts the same currency that was charged, copper first. For example, a gold-only
    		// price of 20 reduces mGold by 20.
    		if(treasureChest.mCopperPrice != 0){
        		reductRes.mCopper = treasureChest.mCopperPrice;  			
    		}else if(treasureChest.mGoldPrice != 0){
    			reductRes.mGold = treasureChest.mGoldPrice;
    		}
    		generateRes.reduceGeneratedRes(reductRes);
    		
    		// The caller receives RESULT_CANCELED with no data even on success, the same as
    		// closing the screen.
    		setResult(RESULT_CANCELED, null);
    		this.finish();
    		
    		long playerId = GmCenter.instance().getPlayer().mPlayerId;
    		// Asks the server for this player's knapsack after the purchase; the listener has
    		// already been removed, so this activity does not handle that reply.
    		NetBusiness.getPlayerKnapsack(playerId);
    		success = true;
    	}
    	
    	return success;
    }
    
    //parse resources obtained from opening treasureChest//
    public ConsumeRes parseGetResAmount(ProtoPlayer.OpenTreasureChestAnswer answer){
    	
    	ConsumeRes getRes = new ConsumeRes();
    	List<ProtoBasis.ResAmount> ResList = answer.getResAmountList();
    	
    	for(int i = 0 ; i < ResList.size(); ++i){
    		
    		ProtoBasis.ResAmount  resAmount = ResList.get(i);
    		int type = resAmount.getType().getNumber();
    		
    		// Unknown type numbers are skipped. A repeated type overwrites rather than adds; for
    		// example, entries (1,100) and (1,50) leave mCopper at 50.
    		switch (type){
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
    
    /**
     * Shown when opening yields nothing. Any dismissal, by the button or otherwise, removes the
     * listener and finishes with openTreasureChestFromKnapsack.
     */
    private void showGetNothingDialog(){
		final Dialog getNothingDlg = new Dialog(TreasureChestActivity.this, R.style.comdialog);
		LayoutInflater inflater = getLayoutInflater();
		View dlgView = inflater.inflate(R.layout.openchest_noprops, null);
		
		Button btn_confirm = (Button)dlgView.findViewById(R.id.btn_Confirm);
		btn_confirm.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				getNothingDlg.dismiss();
			}			
		});
		getNothingDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {			
				NetBusiness.RemoveSocketListener(TreasureChestActivity.this);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.openTreasureChestFromKnapsack);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);				
				TreasureChestActivity.this.finish();
			}			
		});
		getNothingDlg.setContentView(dlgView);
		getNothingDlg.show();
    }
    
    /**
     * Handles the open reply (request type 30). Failure shows the error and keeps the screen.
     * Success adds the parsed resources, then shows either the empty dialog or the rewards dialog,
     * and both end the activity on dismiss.
     */
    public boolean OpenChestRespHandle(ProtoPlayer.OpenTreasureChestAnswer answer){
    	cancelNetDialog();
    	boolean success;
		if(answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()){
			if(answer != null){
				showErrorDialog(answer.getErrCode().getNumber());
			}
    		success = false;
		}
		else{
			NetBusiness.RemoveSocketListener(this);
			
			//增加宝箱开启后获得的资源//
    		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");	
    		ConsumeRes addRes = parseGetResAmount(answer);
    		generateRes.addGeneratedRes(addRes);
    		    		
			// Nothing counts as obtained only when equips, treasures and resource amounts are all
			// zero in count.
			if(answer.getEquipsCount() <= 0 && answer.getTreasureCount() <= 0 && answer.getResAmountCount() <= 0){
				showGetNothingDialog();
			}
			else{
				GetRewardsDialog getItemsDlg = new GetRewardsDialog(TreasureChestActivity.this, R.style.comdialog, answer);
				getItemsDlg.show();
				// The dismiss listener is attached after show; dismissal still routes through it
				// and returns the same result as the empty case.
				getItemsDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface dialog) {			
						NetBusiness.RemoveSocketListener(TreasureChestActivity.this);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.openTreasureChestFromKnapsack);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);				
						TreasureChestActivity.this.finish();
					}			
				});			
			}
			success = true;
		}
		
		return success;
    }
    
    public void onDestroy(){    	
    	super.onDestroy();
    }
    
    /**
     * Back removes the listener and finishes with RESULT_CANCELED, then still passes the key to
     * the superclass.
     */
    public  boolean onKeyDown(  int  keyCode, KeyEvent event){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			this.finish();
			break;	
		}	
		return super.onKeyDown(keyCode, event);
	}
    
    // request types: 60 sell to system, 61 buy commodity, 30 open treasure chest
    @Override
	public boolean socketHandleMsg(Message msg) {

		// Returns true only for the three request types handled here; all other messages return
		// false.
		boolean rc = false;

		switch (msg.what) {
		case 61441:
			int requestType = msg.arg1;
			int isMainSocket = msg.arg2;

			// A message with code 61441 calls netSendFail only when arg2 is nonzero; for example,
			// arg1 60 with arg2 0 is left unhandled.
			if (0 != isMainSocket
					&& (60 == requestType
					||  61 == requestType
					||  30 == requestType))
				rc = netSendFail();

			break;

		case 61442:
			// Code 61442 carries the reply in msg.obj, cast to the answer type each handler
			// expects. The handler's return value is ignored and rc becomes true.
			requestType = msg.arg1;

			if (60 == requestType) {
				this.SelloutRespHandle((ProtoBasis.CommonAnswer)msg.obj);
				rc = true;
			}else if (61 == requestType) {
				this.BuyCommodityRespHandle((ProtoBasis.CommonAnswer)msg.obj);
				rc = true;
			}else if(30 == requestType){
				this.OpenChestRespHandle((ProtoPlayer.OpenTreasureChestAnswer)msg.obj);
				rc = true;
			}
			break;

		case 61446:
			// Code 61446 calls netTimeout for the same three request types.
			requestType = msg.arg1;

			if (60 == requestType
			||  61 == requestType
			|| 30 == requestType)
				rc = netTimeout();
		}

		return rc;
	}

}
