/*
 * Shows one equipment item and lets the player sell, consign, strengthen, equip or buy it,
 * depending on where the screen was opened from. onCreate reads the item id and a jump identifier
 * from the intent. initEquipmentInfo resolves the item either from the knapsack or by copying a
 * GmGoods into a fresh Player.GmEquipment, and initViewContent fills the views and wires the
 * buttons for that origin. Sell, strengthen, equip and buy first confirm through an AlertDialog,
 * then send a request through NetBusiness and show a request dialog. socketHandleMsg later routes
 * the reply by command number to a handler, which updates shared GmCenter state and either redraws
 * the views or finishes the activity; the socket listener is registered last in onCreate and
 * removed on each finishing path and again in onDestroy.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.EquipQualityEffect;
import com.evnomex.gameres.resconfig.EquipStrengthenLevel;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ActivityJumper;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmGoods;
import com.evnomex.model.GmShoppingmall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

/**
 * Implements SocketMsgListener so NetBusiness can deliver request failures, replies and timeouts
 * to socketHandleMsg while this screen is registered.
 */
public class EquipmentsActivity extends CommonActivity implements SocketMsgListener
{
	/**
	 * Number of type-8 treasures one strengthen costs. The Strengthen click sets it from
	 * StrengthenLevel.mConsumeNum, and it is then reused by the confirmation check and by
	 * StrengthenRespHandle to remove that many from the knapsack, so it must be set before a
	 * strengthen request goes out.
	 */
	private int needStoneCnt;
	
	/**
	 * Effect entry for the next level (curLevel + 1) at the item's quality, looked up again on
	 * each initViewContent call so it follows the level after a strengthen.
	 */
	private EquipStrengthenLevel.LevelEffect StrengthenLevel; 
	/**
	 * Level shown on screen, copied from equipment.mLevel in initViewContent and used to pick the
	 * next-level table entry and the "+N" prefix in the strengthen prompt.
	 */
	private int curLevel;
	
    private ConfigRes gameConfigRes = ConfigRes.instance();
    
    /**
     * Knapsack count of treasure type 8, first read in initEquipmentInfo and read again right
     * before a strengthen is confirmed.
     */
    private int haveStone = 0;

	/**
	 * Item being shown: from getKnapsack().getEquipment for the knapsack origin, otherwise a new
	 * object filled from GmGoods; StrengthenRespHandle changes its level and stats in place.
	 */
	private Player.GmEquipment equipment;
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Item id from the intent; for the knapsack origin it is also sent in equip and strengthen
	 * requests and used to look the item up again when equipping.
	 */
	private long treasureId;
    /**
     * Extra key shared with EnterBuyPage, which starts this and sibling screens with the same key.
     */
    private String treasureIdKey = "treasureId";
    
    /**
     * Origin of the screen, one of the ActivityJumper identifiers; it selects both the data source
     * in initEquipmentInfo and the button set in initViewContent.
     */
    private String jumpIdentifier = null;
    /**
     * Extra key for the serialized GmGoods, read only when the origin is getEquipmentFromOther.
     */
    private String commodityKey = "commodity";
    
    protected TextView mNetTextView;
    protected AlertDialog mNetTipDlg;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The superclass runs first; the early finish below happens before the layout is inflated
        // and before the listener is registered, so nothing needs removing on that path.
        super.onCreate(savedInstanceState);

        if(!GmGlobal.isGameStart)
        {
        	this.finish();
        	return;
        }
        
        setContentView(R.layout.layout_equipments);

        Button btnHelp = (Button)findViewById(R.id.btn_help);
        // Help opens HelpDocumentActivity with request code 0, which onActivityResult ignores, so
        // returning from help leaves this screen as it was.
        btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EquipmentsActivity.this, HelpDocumentActivity.class);
		        startActivityForResult(intent, 0);
			}
		});
        
        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Unregister before finishing so replies that arrive while the activity is closing
				// are not routed to it.
				NetBusiness.RemoveSocketListener(EquipmentsActivity.this);
				// RESULT_OK with no data signals a normal close to the calling screen.
				setResult(Activity.RESULT_OK, null);
		    	EquipmentsActivity.this.finish();
			}
		});

       // read the equipment id and the page we came from
        Bundle bundle = this.getIntent().getExtras();
        // Requires the intent to carry extras; EnterBuyPage supplies the id, the origin identifier
        // and, for goods, the serialized commodity.
        treasureId = bundle.getLong(treasureIdKey);
        jumpIdentifier = bundle.getString(ActivityJumper.jumpIdentifier);

        // Order matters: initViewContent reads equipment, which initEquipmentInfo sets, and the
        // listener is registered only after the views are ready.
        initEquipmentInfo();
        initViewContent();
        NetBusiness.PutSokcetListener(this);
    }
    public String intToString(int intValue)
    {
        return Integer.toString(intValue);
    }

    /**
     * Appends a percent sign to the number, e.g. 69 becomes "69%"; used for the strengthen success
     * rate.
     */
    public String generatePercent(int percent)
    {
        return new StringBuilder(String.valueOf(Integer.toString(percent))).append("%").toString();
    } 
    
    /**
     * Knapsack origin looks the item up by treasureId; shop and other origins take a GmGoods (the
     * shop's by id, or the serialized one from the intent) and copy its fields one by one into a
     * new Player.GmEquipment. Fields the copy skips, such as mSellPrice, mMaker and mPercentSuc,
     * keep whatever the new object starts with.
     */
    public void initEquipmentInfo()
    {
    	if(ActivityJumper.getEquipmentFromKnapsack.equals(jumpIdentifier))
        {
        	equipment = gmCenter.getKnapsack().getEquipment(treasureId);
        } 
    	else if(ActivityJumper.getEquipmentFromShoppingMall.equals(jumpIdentifier) || ActivityJumper.getEquipmentFromOther.equals(jumpIdentifier))
    	{
    		GmGoods gmGoods = null;
    		if(ActivityJumper.getEquipmentFromShoppingMall.equals(jumpIdentifier))
    		{
    		    gmGoods = gmCenter.getShoppingmall().getGoodsById(treasureId);
    		}
    		else if(ActivityJumper.getEquipmentFromOther.equals(jumpIdentifier))
    		{
    			// The other-origin goods travel as a Serializable extra, put there by
    			// EnterBuyPage.
    			Bundle bundle = this.getIntent().getExtras();
    		    gmGoods = (GmGoods)bundle.getSerializable(commodityKey);
    		}

    		//将gmGoods中的内容填入到equipment中
    		equipment = new Player.GmEquipment();
    		equipment.mId = gmGoods.mId;
    		equipment.mIndex = gmGoods.mIndex;
    		equipment.mConfigId = gmGoods.mConfigId;
    		
    		equipment.mName = gmGoods.mName;
    		equipment.mType = gmGoods.mType;
    		equipment.mLevel = gmGoods.mLevel;
    		
    		equipment.mUsedLevel = gmGoods.mUsedLevel;
    		equipment.mDesc = gmGoods.mDesc;
    		equipment.mAttack = gmGoods.mAttack;
    		equipment.mSpeed = gmGoods.mSpeed;
    		equipment.mDefense = gmGoods.mDefense;
    		
    		equipment.mLuck = gmGoods.mLuck;
    		equipment.mIconName = gmGoods.mIconName;
    		
    		equipment.mIconUrl = gmGoods.mIconUrl;;
    		// Shop prices land in mCopperPrice and mGoldPrice; later code tests copper first, so
    		// when both are non-zero the copper price is the one shown, charged and deducted.
    		equipment.mCopperPrice = gmGoods.mCopper;
    		equipment.mGoldPrice = gmGoods.mGold;
    		
    		equipment.mAmount = gmGoods.mAmount;
    		
    		equipment.mQualityLevel = gmGoods.mQualityLevel;
            
    	}
        
    	// The count is read for every origin from the player's own knapsack, independent of where
    	// the shown item came from.
    	haveStone = gmCenter.getKnapsack().getSpecifiedTreasureCnt(8);
    }
    
    /**
     * Fills every view from equipment and wires buttons for the origin. StrengthenRespHandle calls
     * it again after each strengthen outcome, so it also recomputes curLevel and StrengthenLevel
     * and rebinds the listeners each time it runs.
     */
    public void initViewContent()
    {
    	TextView equipmentName = (TextView)findViewById(R.id.tv_title);
    	TextView useLevelLimited = (TextView) findViewById(R.id.useLevelLimited);
        TextView StrengthLevel = (TextView)findViewById(R.id.StrengthLevel);
    	TextView equipmentDesc = (TextView)findViewById(R.id.EquipmentDesc);
    	ImageView equipmentImg = (ImageView)findViewById(R.id.EquipmentImg);

    	//从本地表格取得武器的图标名
    	ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		// Icon and quality frame come from the local ItemsAttribute table by config id; a missing
		// entry skips this block, and an exception while resolving drawables is only printed so
		// the rest of the screen still fills.
		ItemsAttribute.ItemInfos tmpItemInfos = itemsAttribute.getItemInfosById(equipment.mConfigId);
		if (tmpItemInfos != null)
		{
			try
			{
				equipmentImg.setImageResource(GeneralFunction.getDrawableId(tmpItemInfos.iconName));
				ImageView effect = (ImageView)findViewById(R.id.iv_qualityLevelEffect);
				effect.setBackgroundResource(GeneralFunction.getQualityLevelImage(tmpItemInfos.mQualityLevel));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		//The picture of the quality level effect 
		ImageView effectImg = (ImageView)findViewById(R.id.iv_qualityLevelEffect);
		// The frame is set again from the item's own quality, so when the table entry also exists
		// this value overrides the one set above.
		effectImg.setBackgroundResource(GeneralFunction.getQualityLevelImage(equipment.mQualityLevel));

		//The equipment maker
		TextView equipMaker = (TextView)findViewById(R.id.tv_equipMaker);
		// Maker label is a fixed string resource followed by mMaker; mMaker is not among the
		// fields copied from GmGoods.
		String maker = new StringBuilder(String.valueOf(getString(R.string.makeEquipmentMaker))).append(equipment.mMaker).toString();
		equipMaker.setText(maker);
		
		equipmentName.setText(equipment.mName);
    	useLevelLimited.setText(intToString(equipment.mUsedLevel));
        StrengthLevel.setText(intToString(equipment.mLevel));
        equipmentDesc.setText(equipment.mDesc);
        
        curLevel = equipment.mLevel;
        // Asks for the next level's effect at the item's quality, e.g. mLevel 3 looks up level 4;
        // Strengthen later reads mConsumeNum from it.
        StrengthenLevel = gameConfigRes.getEquipStrengthenLevel(false).getLevelEffect(curLevel + 1, equipment.mQualityLevel);
        
        TextView AttackbaseValue = (TextView)findViewById(R.id.heroAttackbaseValue1);
        AttackbaseValue.setText(intToString(equipment.mAttack));
        
        TextView SpeedbaseValue = (TextView)findViewById(R.id.heroSpeedbaseValue1);
        SpeedbaseValue.setText(intToString(equipment.mSpeed));
        
        TextView DefensebaseValue = (TextView)findViewById(R.id.heroDefensebaseValue1);
        DefensebaseValue.setText(intToString(equipment.mDefense));
        
        TextView LuckbaseValue = (TextView)findViewById(R.id.heroLuckbaseValue1);
        LuckbaseValue.setText(intToString(equipment.mLuck));
        
        TextView NPCprice = (TextView)findViewById(R.id.NPCprice);
        TextView currencyType =  (TextView)findViewById(R.id.currencyType);
        Button equipSellout = (Button)findViewById(R.id.btn_equipSellout);
        Button saleOnConsignment = (Button)findViewById(R.id.btn_saleOnConsignment);
        Button equipStrengthen = (Button)findViewById(R.id.btn_equipStrengthen);
        Button equipPutoff= (Button)findViewById(R.id.btn_equipPuton);
        // Knapsack origin: the player owns the item, so the sell price, sell, consignment,
        // strengthen and equip buttons are offered.
        if(ActivityJumper.getEquipmentFromKnapsack.equals(jumpIdentifier))
        {
        	NPCprice.setText(intToString(equipment.mSellPrice));
        	
        	Sellout selloutListener = new Sellout();
        	equipSellout.setOnClickListener(selloutListener);
        	
        	Consignment consignmentListener = new Consignment();
        	saleOnConsignment.setOnClickListener(consignmentListener);
        	
        	// The number of entries in the strengthen table serves as the level cap; at or above
        	// it the strengthen button is hidden and gets no listener, e.g. with 10 entries an
        	// item at level 10 cannot be strengthened.
        	int maxStrenthenLevel = gameConfigRes.getEquipStrengthenLevel(false).size();
        	if(equipment.mLevel >= maxStrenthenLevel)
        	{
        		equipStrengthen.setVisibility(View.GONE);
        	}
            else
            {
            	Strengthen StrengthenListener = new Strengthen();
            	equipStrengthen.setOnClickListener(StrengthenListener);
            }
        	
        	Fitup FitupListener = new Fitup();
        	equipPutoff.setOnClickListener(FitupListener);
        }
        else if(ActivityJumper.getEquipmentFromShoppingMall.equals(jumpIdentifier)||ActivityJumper.getEquipmentFromOther.equals(jumpIdentifier))
        {
        	if(equipment.mCopperPrice != 0)
        	{
        	    NPCprice.setText(intToString(equipment.mCopperPrice));
        	    currencyType.setText(R.string.CurrencyCopper);
        	}
        	else if(equipment.mGoldPrice != 0)
        	{
        		NPCprice.setText(intToString(equipment.mGoldPrice));
        		currencyType.setText(R.string.CurrencyGold);
        	}
        	
        	equipSellout.setVisibility(View.GONE);
        	saleOnConsignment.setVisibility(View.GONE);
        	equipStrengthen.setVisibility(View.GONE);
        	equipPutoff.setText(R.string.buy);
        	
        	Purchase purchaseListener = new Purchase();
        	equipPutoff.setOnClickListener(purchaseListener);
        }
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
    }
    
    //寄售页面成功返回后，同时关闭本页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only request code 10, used by Consignment, closes this screen on RESULT_OK; codes 0
    	// (help, charge) and 1 (EnterBuyPage) fall through with no action.
    	switch(resultCode)
    	{
    		case Activity.RESULT_OK:
    		{
    			if(10 == requestCode)
    			{
    				NetBusiness.RemoveSocketListener(EquipmentsActivity.this);
    				setResult(Activity.RESULT_OK, null);
    		    	this.finish();
    			}
    			break;
    		}
    		default:
    			break;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back behaves like the close button: unregister, RESULT_OK, finish. The event is still
    	// passed to the superclass, and other keys pass through unchanged.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		NetBusiness.RemoveSocketListener(EquipmentsActivity.this);
    		setResult(Activity.RESULT_OK, null);
        	EquipmentsActivity.this.finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Confirmation for selling to the system. OK builds a Commodity for one unit of this equipment
     * in the player's current city and sends it with SellToSystem; the reply comes back as command
     * 60 and is handled by SelloutRespHandle.
     */
    public void showSelloutTip(String text)
    {
        AlertDialog.Builder SelloutTip = new AlertDialog.Builder(this);
        SelloutTip.setIcon(R.drawable.icon);
        SelloutTip.setTitle(R.string.tips);
        SelloutTip.setMessage(text);
        SelloutTip.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
                	commodity.setId( equipment.mId );
                	commodity.setType( ProtoBasis.eTradableMaterial.TM_EQUIPMENT );
                	commodity.setCfgNo( equipment.mConfigId );
                	ProtoPlayer.Equipment.Builder equipmentBuilder = ProtoPlayer.Equipment.newBuilder();
                	// Maps mType 1 to 5 onto protocol item types; any other value leaves the equip
                	// type unset on the builder.
                	switch( equipment.mType )
                	{
	                	case 1:
	                	{
	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.WEAPON );
	                		break;
	                	}
	                	case 2:
	                	{
	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.WAR_ART_BOOK );
	                		break;
	                	}
	                	case 3:
	                	{
	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.ARMOR );
	                		break;
	                	}
	                	case 4:
	                	{
	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.WAR_HORSE );
	                		break;
	                	}
	                	case 5:
	                	{
	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.JADE_DISK );
	                		break;
	                	}
                	}
                	commodity.setEquips( equipmentBuilder );
                	commodity.setCityId( gmCenter.getGmCityInfo().mCityId );
                	commodity.setSalesVolume( 1 ); // 设置销售数量为1
                	
                    NetBusiness.SellToSystem( commodity.build() );
	                // The request dialog stays up until a reply handler calls cancelNetDialog.
	                showNetDialog(getString(R.string.Requesting));
                }
			}
        );
        SelloutTip.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                }
            }
        );
        SelloutTip.show();
    }  
    
    /**
     * On OK, checks the resources tracked locally by the generateres task before anything is sent.
     * A copper shortfall shows a plain notice, a gold shortfall offers the charge screen, and only
     * when funds suffice is a Buy request sent.
     */
    public void showBuyCommodityTip(String text)
    {
        AlertDialog.Builder BuyCommodityTip = new AlertDialog.Builder(this);
        BuyCommodityTip.setIcon(R.drawable.icon);
        BuyCommodityTip.setTitle(R.string.tips);
        BuyCommodityTip.setMessage(text);
        BuyCommodityTip.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
                    ConsumeRes haveConsumeRes = new ConsumeRes();
                    generateRes.getGeneratedRes(haveConsumeRes);
                	
                	// Example: copper price 500 with 300 copper on hand shows BuyCommodityTip6 and
                	// sends nothing; a price of 0 skips its check entirely.
                	if(equipment.mCopperPrice != 0 && haveConsumeRes.mCopper < equipment.mCopperPrice)
                	{
                		showOperationDialog(getString(R.string.BuyCommodityTip6));
                	}
                	else if(equipment.mGoldPrice != 0 && haveConsumeRes.mGold < equipment.mGoldPrice)
                	{
                		showGoldNotEnough(getString(R.string.BuyCommodityTip7));
                	}
                	else
                	{
                		// Currency 0 means copper and 1 gold, converted through
                		// ePaymentCurrency.valueOf; copper wins if both prices are set, and with
                		// neither set the value stays 0.
                		int currenceType = 0;
                		if(equipment.mCopperPrice != 0)
                		{
                			currenceType = 0;
                		}
                		else if(equipment.mGoldPrice != 0)
                		{
                			currenceType = 1;
                		}
                		ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
                    	commodity.setId( equipment.mId );
                    	commodity.setIndex( equipment.mIndex );
                    	commodity.setCfgNo( equipment.mConfigId );
                    	// The buy sends the full mAmount from the goods, while the sell path
                    	// always sends a volume of 1.
                    	commodity.setSalesVolume( equipment.mAmount );
                    	commodity.setType( ProtoBasis.eTradableMaterial.TM_EQUIPMENT );
                    	commodity.setCurrency(ProtoBasis.ePaymentCurrency.valueOf(currenceType));
                        ProtoPlayer.Equipment.Builder equipmentBuilder = ProtoPlayer.Equipment.newBuilder();
                    	switch( equipment.mType )
                    	{
    	                	case 1:
    	                	{
    	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.WEAPON );
    	                		break;
    	                	}
    	                	case 2:
    	                	{
    	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.WAR_ART_BOOK );
    	                		break;
    	                	}
    	                	case 3:
    	                	{
    	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.ARMOR );
    	                		break;
    	                	}
    	                	case 4:
    	                	{
    	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.WAR_HORSE );
    	                		break;
    	                	}
    	                	case 5:
    	                	{
    	                		equipmentBuilder.setEquipType( ProtoBasis.eItemType.JADE_DISK );
    	                		break;
    	                	}
                    	}
        	            commodity.setEquips( equipmentBuilder );
                    	
        	            // The commodity is wrapped in a Buy carrying the buyer city and a BUY
        	            // instruction; the reply comes back as command 61 and is handled by
        	            // BuyCommodityRespHandle.
        	            ProtoPlayer.Buy.Builder buy = ProtoPlayer.Buy.newBuilder();
        	            buy.setGoods( commodity );
        	            buy.setBuyerCityId( gmCenter.getGmCityInfo().mCityId );
        	            ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        	            cmd.setCmd( ProtoBasis.eCommand.BUY );
        	            buy.setCmd( cmd );
        	            
        				NetBusiness.BuyCommodity(buy.build());
        				showNetDialog(getString(R.string.Requesting));
                	}
                }
			}
        );
        BuyCommodityTip.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                }
            }
        );
        BuyCommodityTip.show();
    }
    
    /**
     * Offers the charge screen with request code 0, which onActivityResult ignores, so this screen
     * stays open after charging and the player has to confirm the purchase again.
     */
    public void showGoldNotEnough(String text)
    {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.setTitle(R.string.tips);
        alertDialog.setMessage(text);
        alertDialog.setPositiveButton(R.string.chargeTitle,
                new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	Intent intent = new Intent();
    			        intent.setClass(EquipmentsActivity.this, ChargeActivity.class);
    			        startActivityForResult(intent, 0);
                    }
            	}
            );
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    }
                }
            );
        alertDialog.show();
    }
    
    /**
     * On OK, the item is read again from the knapsack by treasureId and its mUsedLevel compared
     * with the leader's level; e.g. used level 20 against leader level 18 shows the level notice
     * and sends nothing.
     */
    public void showFitupEquipmentTip(String text)
    {
        AlertDialog.Builder FitupEquipmentTip = new AlertDialog.Builder(this);
        FitupEquipmentTip.setIcon(R.drawable.icon);
        FitupEquipmentTip.setTitle(R.string.tips);
        FitupEquipmentTip.setMessage(text);
        FitupEquipmentTip.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	// This local lookup shadows the equipment field within the click handler.
                	Player.GmEquipment equipment = gmCenter.getKnapsack().getEquipment(treasureId);
                    
                    Player.GmLeader gmLeader = gmCenter.getLeader();
                    if(equipment.mUsedLevel > gmLeader.mLevel)
                    {
			    	     showOperationDialog(getString(R.string.yourLevelIsNotEnough));
                    }
                    else
                    {
                        ProtoPlayer.Equipment.Builder useEquipment= ProtoPlayer.Equipment.newBuilder();
                        useEquipment.setEquipId( treasureId );
                        // Here mType goes straight through eItemType.valueOf instead of the 1 to 5
                        // switch used for selling and buying.
                        useEquipment.setEquipType(ProtoBasis.eItemType.valueOf(equipment.mType));

                        // FU_UP requests putting the item on; the reply comes back as command 25
                        // and is handled by FitupRespHandle.
                        NetBusiness.userEquipment(useEquipment.build(),ProtoBasis.eFitUpFlag.FU_UP);
                        showNetDialog(getString(R.string.Requesting));
                    }
                }
            }
        );
        FitupEquipmentTip.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                }
            }
        );
        FitupEquipmentTip.show();
    }         
    /**
     * On OK, the type-8 count is read again because it may have changed since onCreate, e.g. after
     * buying more through showBuyStoneDlg. If it is below needStoneCnt the buy offer is shown;
     * otherwise the strengthen request is sent and its reply arrives as command 26.
     */
    public void showStrengthenTip(String text)
    {
    	AlertDialog.Builder StrengthenTip = new AlertDialog.Builder(this);
        StrengthenTip.setIcon(R.drawable.icon);
        StrengthenTip.setTitle(R.string.tips);
        StrengthenTip.setMessage(text);
        StrengthenTip.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	haveStone = GmCenter.instance().getKnapsack().getSpecifiedTreasureCnt(8);
                    	
                    	if(haveStone < needStoneCnt)
                    	{
                    		showBuyStoneDlg(getString(R.string.StrengthenTip7));
                    	}
                    	else
                    	{
	                    	ProtoPlayer.Equipment.Builder useEquipment= ProtoPlayer.Equipment.newBuilder();
                            useEquipment.setEquipId( treasureId );

	                        NetBusiness.strengthenEquipment(useEquipment.build());
	                        showNetDialog(getString(R.string.Requesting));
                    	}
                    }
            	}
            );
        StrengthenTip.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    }
                }
            );
        StrengthenTip.show();
    } 
    
    /**
     * OK requests commodity info for config number 51; the reply arrives as command 111, and
     * getCommodityInfoResp then opens a detail screen for it.
     */
    public void showBuyStoneDlg(String text)
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);       
        builder.setTitle(R.string.tips);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.ok,new
            DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    NetBusiness.getCommodityInfo(51);
                    showNetDialog(getString(R.string.dataRequesting));
                }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    }
                }
            );
        builder.show();
    }         
    
    /**
     * Handles command 111. On OK the protocol commodity is converted to GmGoods and the matching
     * detail screen opened; a null answer or error shows the error code, with FAILED standing in
     * when the answer is null.
     */
    public boolean getCommodityInfoResp(ProtoPlayer.CommodityByCfgNoAns answer)
    {
    	this.cancelNetDialog();
    	
        if ((answer != null) && (ProtoBasis.eErrorCode.OK == answer.getErrCode()))
        {
        	ProtoPlayer.Commodity commodity = answer.getGoods();
        	GmGoods gmGoods = GmShoppingmall.setCommodityInfo(commodity);
        	EnterBuyPage(gmGoods);
            return true;
        }
        else
        {
        	showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());
        	return false;
        }
    }
    
    /**
     * Builds the sale prompt from string resources, the name, a fixed "(x1)" count and mSellPrice,
     * then defers to showSelloutTip.
     */
    public class Sellout implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			String sellOutTip = new StringBuilder(String.valueOf(getString(R.string.sellOutTip1))).append(equipment.mName).append("(x1)")
	        .append(getString(R.string.sellOutTip2)).append(equipment.mSellPrice).append(getString(R.string.bigcomma)).append(getString(R.string.sellOutTip3)).toString();
	        showSelloutTip(sellOutTip);
		}
    }
    
    /**
     * Opens SaleMyGoodsActivity with trade type 3, the item id and name; request code 10 lets
     * onActivityResult close this screen when that one returns RESULT_OK.
     */
    public class Consignment implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent();
	        intent.setClass(EquipmentsActivity.this, SaleMyGoodsActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putInt("tradetype", 3);
	        bundle.putLong("goodsid",equipment.mId);
	        bundle.putString("name", equipment.mName);
	        intent.putExtras(bundle);
	        startActivityForResult(intent, 10);
		}
    }
    
    /**
     * Cost comes from StrengthenLevel as set by the last initViewContent; the success rate uses a
     * fresh lookup of the same next-level entry, scaled by the item's bonus percent.
     */
    public class Strengthen implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			cancelShowToast();
			// cancelShowToast above dismisses any result toast from a previous strengthen before
			// the new prompt appears.
			needStoneCnt = StrengthenLevel.mConsumeNum;
    		EquipStrengthenLevel.LevelEffect levelEffect = gameConfigRes.getEquipStrengthenLevel(false).getLevelEffect(curLevel + 1, equipment.mQualityLevel);
    		// Integer math truncates: base rate 60 with mPercentSuc 15 gives 60 * 115 / 100 = 69,
    		// and with mPercentSuc 0 the base rate is shown unchanged.
    		int successRate = levelEffect.mRateSuccess * (100 + equipment.mPercentSuc) / 100;
    		String equipmentName = equipment.mName;
    		String StrengthenTip;
    		// A level above 0 is written as "+N" before the name, e.g. "+3" followed by the name;
    		// at level 0 the bare name is used.
    		if(curLevel > 0)
    		{
    			StrengthenTip = new StringBuilder(String.valueOf(getString(R.string.StrengthenTip1))).append("+")
    		    .append(intToString(curLevel)).append(equipmentName).append(getString(R.string.StrengthenTip2))
    		    .append(intToString(needStoneCnt)).append(getString(R.string.StrengthenTip3)).append(getString(R.string.StrengthenTip4))
	            .append(generatePercent(successRate)).append(getString(R.string.StrengthenTip5)).toString();
    		}
    		else
    		{
    			StrengthenTip = new StringBuilder(String.valueOf(getString(R.string.StrengthenTip1))).append(equipmentName)
	            .append(getString(R.string.StrengthenTip2)).append(intToString(needStoneCnt)).append(getString(R.string.StrengthenTip3)).append(getString(R.string.StrengthenTip4))
	            .append(generatePercent(successRate)).append(getString(R.string.StrengthenTip5)).toString();
    		}
	        showStrengthenTip(StrengthenTip);
		}
    }
    
    /**
     * If the leader already wears an item of the same type, the prompt names that item; otherwise
     * a generic prompt is shown. Both lead to showFitupEquipmentTip.
     */
    public class Fitup implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			Player.GmEquipment gmEquipment = gmCenter.getLeader().getEquipmentByType(equipment.mType);
	        if(gmEquipment != null)
	        {
	        	String FitupEquipmentTip = new StringBuilder(String.valueOf(getString(R.string.fitupEquipmentTip1))).append(gmEquipment.mName).append(getString(R.string.bigcomma))
		        .append(getString(R.string.fitupEquipmentTip2)).toString();
		        showFitupEquipmentTip(FitupEquipmentTip);
	        }
	        else
	        {
	        	showFitupEquipmentTip(getString(R.string.fitupEquipmentTip));
	        }
		}
    }
    
    /**
     * The prompt shows the copper price with BuyCommodityTip3 or the gold price with
     * BuyCommodityTip4, copper taking precedence when both are set.
     */
    public class Purchase implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			String PurchaseTip = null;
			if(equipment.mCopperPrice != 0)
			{
				PurchaseTip = new StringBuilder(String.valueOf(getString(R.string.BuyCommodityTip1))).append(equipment.mName)
	    	    .append(getString(R.string.BuyCommodityTip2)).append(equipment.mCopperPrice).append(getString(R.string.BuyCommodityTip3)).append(getString(R.string.BuyCommodityTip5)).toString();
			}
			else if(equipment.mGoldPrice != 0)
			{
				PurchaseTip = new StringBuilder(String.valueOf(getString(R.string.BuyCommodityTip1))).append(equipment.mName)
	    	    .append(getString(R.string.BuyCommodityTip2)).append(equipment.mGoldPrice).append(getString(R.string.BuyCommodityTip4)).append(getString(R.string.BuyCommodityTip5)).toString();
			}
			showBuyCommodityTip(PurchaseTip);
		}
    }
    
    /**
     * Routes by goods type: 1 to 5 reopen this activity with the other origin, 6 opens
     * TreasureChestActivity, anything else GenericPropActivity. Each gets the id, an origin
     * identifier and the serialized goods, all started with request code 1.
     */
    private void EnterBuyPage(GmGoods gmGoods)
    {
    	if(gmGoods.mType == 1 || gmGoods.mType == 2 || gmGoods.mType == 3 || gmGoods.mType == 4|| gmGoods.mType == 5)
        {
    		Intent intent = new Intent();
    		intent.setClass(this, EquipmentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong(treasureIdKey, gmGoods.mId);
            bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getEquipmentFromOther);
            bundle.putSerializable(commodityKey, gmGoods);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
        else if(gmGoods.mType == 6)
        {
        	Intent intent = new Intent();
		    intent.setClass(this, TreasureChestActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putLong(treasureIdKey, gmGoods.mId);
		    bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getTreasureChestFromOther);
		    bundle.putSerializable(commodityKey, gmGoods);
		    intent.putExtras(bundle);
		    startActivityForResult(intent, 1);
        }
        else
        {
        	Intent intent = new Intent();
		    intent.setClass(this, GenericPropActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putLong(treasureIdKey, gmGoods.mId);
		    bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getPropFromOther);
		    bundle.putSerializable(commodityKey, gmGoods);
		    intent.putExtras(bundle);
		    startActivityForResult(intent, 1);
        }
    }
    
    /**
     * On OK the item leaves the knapsack and mSellPrice copper is added to the local tally, then
     * the screen unregisters and finishes with RESULT_OK; on error it shows the code and stays
     * open.
     */
    public boolean SelloutRespHandle( ProtoBasis.CommonAnswer answer )
    {
    	this.cancelNetDialog();
    	
		 if ((answer != null) && (ProtoBasis.eErrorCode.OK == answer.getErrCode()))
		 {
			gmCenter.getKnapsack().removeEquipment(equipment.mId);
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
            ConsumeRes addRes = new ConsumeRes();
            addRes.mCopper = equipment.mSellPrice;
            generateRes.addGeneratedRes(addRes);
			
			NetBusiness.RemoveSocketListener(EquipmentsActivity.this);
			setResult(Activity.RESULT_OK, null);
	    	EquipmentsActivity.this.finish();
	    	return true;
		}
		else
		{
			showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());
			return false;
		}
    }
    
    /**
     * Three outcomes: OK raises the level by one and adds the quality's mEffect to each non-zero
     * stat; EC_RESERVED25 lowers the level and subtracts the same amount; FAILED keeps level and
     * stats. All three remove needStoneCnt type-8 treasures (the first two only when equipment is
     * set) and redraw, so the next prompt uses the new level and cost.
     */
    public boolean  StrengthenRespHandle(ProtoBasis.CommonAnswer answer)
    {
    	this.cancelNetDialog();
    	
		if ((answer != null) && (ProtoBasis.eErrorCode.OK == answer.getErrCode()))
		{
			if(equipment != null)
			{
				equipment.mLevel++;
				int addPoint = 0;
				EquipQualityEffect equipQualityEffect = ConfigRes.instance().getEquipQualityEffect(false);
				EquipQualityEffect.QualityEffectInfos qualityEffectInfos = equipQualityEffect.getQualityEffectInfosByQuality(equipment.mQualityLevel);
				if(qualityEffectInfos != null)
				{
					addPoint = qualityEffectInfos.mEffect;
				}
				// Zero stats stay zero: e.g. attack 40 and speed 0 with mEffect 5 become attack 45
				// and speed 0; a missing quality entry leaves addPoint at 0.
				if(equipment.mAttack != 0)
					equipment.mAttack += addPoint;
				if(equipment.mSpeed != 0)
					equipment.mSpeed += addPoint;
				if(equipment.mDefense != 0)
					equipment.mDefense += addPoint;
				if(equipment.mLuck != 0)
					equipment.mLuck += addPoint;
				
				// Removes needStoneCnt from the treasure entry the knapsack returns for type 8.
				Player.GmTreasure gmTreasure = gmCenter.getKnapsack().getTreasureByType(8);
				gmCenter.getKnapsack().removeTreasure(gmTreasure.mId, needStoneCnt);
	        }	
			
			initViewContent();
			showToast(R.string.StrengthSuccessTip);
	        return true;
		}
		else if((answer != null) && (ProtoBasis.eErrorCode.EC_RESERVED25 == answer.getErrCode()))
		{
			if(equipment != null)
			{
				equipment.mLevel--;
				int reducePoint = 0;
				EquipQualityEffect equipQualityEffect = ConfigRes.instance().getEquipQualityEffect(false);
				EquipQualityEffect.QualityEffectInfos qualityEffectInfos = equipQualityEffect.getQualityEffectInfosByQuality(equipment.mQualityLevel);
				if(qualityEffectInfos != null)
				{
					reducePoint = qualityEffectInfos.mEffect;
				}
				if(equipment.mAttack != 0)
					equipment.mAttack -= reducePoint;
				if(equipment.mSpeed != 0)
					equipment.mSpeed -= reducePoint;
				if(equipment.mDefense != 0)
					equipment.mDefense -= reducePoint;
				if(equipment.mLuck != 0)
					equipment.mLuck -= reducePoint;
				
				Player.GmTreasure gmTreasure = gmCenter.getKnapsack().getTreasureByType(8);
				gmCenter.getKnapsack().removeTreasure(gmTreasure.mId, needStoneCnt);
	        }	
			initViewContent();
			showToast(R.string.StrengthFailDemotionTip);
	        return true;
		}
		else if((answer != null) && (ProtoBasis.eErrorCode.FAILED == answer.getErrCode()))
		{
			Player.GmTreasure gmTreasure = gmCenter.getKnapsack().getTreasureByType(8);
			gmCenter.getKnapsack().removeTreasure(gmTreasure.mId, needStoneCnt);
			initViewContent();
			showToast(R.string.StrengthFailTip);
	        return true;
		}
		else
		{
			showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());
			return false;
		}
    }
    
    /**
     * On OK the items are swapped: any item of the same type the leader wears is taken off, its
     * mTimer set to Long.MAX_VALUE and put into the knapsack; then this item moves from knapsack
     * to leader and the screen closes with RESULT_OK.
     */
    public boolean FitupRespHandle(ProtoBasis.CommonAnswer answer)
    {
    	this.cancelNetDialog();
    	
		if ((answer != null) && (ProtoBasis.eErrorCode.OK == answer.getErrCode()))
		{
			if(equipment != null)
			{
				Player.GmEquipment gmEquipment = gmCenter.getLeader().getEquipmentByType(equipment.mType);
				if(gmEquipment != null)
				{
					gmCenter.getLeader().removeEquipment(gmEquipment.mId);
					
					gmEquipment.mTimer = Long.MAX_VALUE;
					gmCenter.getKnapsack().addEquipment(gmEquipment);
				}
				gmCenter.getKnapsack().removeEquipment(equipment.mId);
				gmCenter.getLeader().addEquipment(equipment);
	        }
	        NetBusiness.RemoveSocketListener(EquipmentsActivity.this);
			setResult(Activity.RESULT_OK, null);
	    	EquipmentsActivity.this.finish();
	        return true;
		}
		else
		{
			showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());
			return false;
		}
    }
    
    /**
     * On OK the price is deducted from the local tally (copper if set, else gold), the screen
     * closes and the knapsack is requested again; an error leaves the screen open and returns
     * false.
     */
    public boolean BuyCommodityRespHandle( ProtoBasis.CommonAnswer answer )
    {
    	boolean ret = false;
    	
    	this.cancelNetDialog();
    	
        if ((answer != null) && (ProtoBasis.eErrorCode.OK == answer.getErrCode()))
        {                    
        	GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
            ConsumeRes reductRes = new ConsumeRes();
            if(equipment.mCopperPrice != 0)
            {
                reductRes.mCopper = equipment.mCopperPrice;
            }
            else if(equipment.mGoldPrice != 0)
            {
                reductRes.mGold = equipment.mGoldPrice;
            }
            generateRes.reduceGeneratedRes(reductRes);       	
            
            NetBusiness.RemoveSocketListener(EquipmentsActivity.this);
            // Buying closes with RESULT_CANCELED, while the other closing paths report RESULT_OK.
            setResult(Activity.RESULT_CANCELED, null);
            EquipmentsActivity.this.finish();
        	
            // finish only marks the activity to close, so the knapsack request below still runs
            // after it.
            long playerId = GmCenter.instance().getPlayer().mPlayerId;
            // refresh the knapsack from the server
        	NetBusiness.getPlayerKnapsack(playerId); 
        	ret = true;
        }
        else
        {
            showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());
        }
        
        return ret;
    }
    
    // commands: 26 strengthen, 25 fit up, 60 sell, 61 buy, 111 commodity info
    @Override
    public boolean socketHandleMsg(Message msg)
    {
        // Failures and timeouts are claimed only for the five commands this screen sends; any
        // other message returns false.
        switch(msg.what)
        {
	        case 61441: // request failed
	        {
	        	// A failure with arg2 of 0 is not handled here and falls through to return false.
	        	if(msg.arg2 != 0)
	        	{
	        		if ( 26 == msg.arg1 ||
        				 25 == msg.arg1 ||
        				 60 == msg.arg1 ||
        				 61 == msg.arg1 ||
        				 111 == msg.arg1
	        		   )
		        	{
	        			return netSendFail();
		        	}                  
	        	}
	            break;
	        }
	        case 61442: // response received
	        {	        	
	    		// Each reply is cast from msg.obj to the type its handler expects; commands 26,
	    		// 25, 60 and 61 return true whatever the handler reports, while 111 returns
	    		// getCommodityInfoResp's result.
	    		if (26 == msg.arg1)
	        	{	        	
                    StrengthenRespHandle((ProtoBasis.CommonAnswer)(msg.obj));
                    return true;
	        	} 
    		    else if (25 == msg.arg1)
	        	{	        	
                    FitupRespHandle((ProtoBasis.CommonAnswer)(msg.obj));
                    return true;
	        	}
    		    else if (60 == msg.arg1)
	        	{
    		    	SelloutRespHandle((ProtoBasis.CommonAnswer)(msg.obj));
	        		return true;
	        	} 
    		    else if (61 == msg.arg1)
	        	{
    		    	BuyCommodityRespHandle((ProtoBasis.CommonAnswer)(msg.obj));
	        		return true;
	        	} 
    		    else if (111 == msg.arg1)
	        	{
    		    	return getCommodityInfoResp((ProtoPlayer.CommodityByCfgNoAns)(msg.obj));	  
	        	}
	        	else
	        		break;
	        }
	        case 61446: // request timed out
	        {
	        	if ( 26 == msg.arg1 ||
	        		 25 == msg.arg1 ||
	        		 60 == msg.arg1 ||
	        		 61 == msg.arg1 ||
	        		 111 == msg.arg1
        		   )
	        	{
	        		return netTimeout();
	        	}
	            break;
	        }
	        default:
	        	return false;
        }
        return false;
    }
    
    @Override
	protected void onDestroy()
    {
	    // Removing the listener here also covers a destruction that does not go through the close
	    // button, back key or reply handlers.
	    NetBusiness.RemoveSocketListener(this);
	    super.onDestroy();
	}
}
