/*
 * Shows one game item, opened from the knapsack, the shopping mall, another screen that passes a
 * serialized goods object, or equipment making, and offers the actions that fit that origin: use,
 * sell to the system, consign, or buy. onCreate reads the extras, initGenericPropInfo builds the
 * shared GenericProp record, and initViewContent fills the views and attaches the inner listener
 * classes to the two action buttons. Sell, use, buy and loudspeaker chat send a protobuf request
 * through NetBusiness and show a wait dialog; consigning opens another activity instead.
 * socketHandleMsg routes each reply to a handler that updates local resources or the knapsack,
 * unregisters the socket listener and finishes with a result. GenericProp and mSelloutNum are read
 * both when a request is built and when its reply is applied.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.gameres.ChatDataPack;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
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
import com.evnomex.newfunction.PublicNotice;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.KeyWordsFilter;

public class GenericPropActivity extends CommonActivity implements SocketMsgListener{

	/**
	 * Singleton that supplies the knapsack, shopping mall, city info and player used by lookups,
	 * requests and reply handlers.
	 */
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Extras key for the item id read in onCreate.
	 */
	private String treasureIdKey = "treasureId";
	/**
	 * Item id: looked up in the knapsack or the shopping mall depending on jumpIdentifier, and
	 * unused for the other two origins.
	 */
	private long treasureId;
	/**
	 * Origin marker compared with the ActivityJumper constants; it decides both how GenericProp is
	 * built and which buttons appear.
	 */
	private String jumpIdentifier = null;
	/**
	 * The item shown; set once in initGenericPropInfo and read by every listener and reply handler
	 * afterwards.
	 */
	private Player.GmTreasure GenericProp;
	/**
	 * Quantity sent by the single-item confirmation in showSelloutTip; nothing in this class
	 * changes it, so that path always sells one.
	 */
	private int salesVolume = 1;
	/**
	 * Extras key under which a serialized GmGoods arrives when the origin is getPropFromOther.
	 */
	private String commodityKey = "commodity";
	/**
	 * Quantity picked in the multi-sell dialog, held between 1 and mAmount by its handlers;
	 * SelloutRespHandle also uses it to credit copper and remove items, and it keeps its value
	 * when the dialog is reopened.
	 */
	private int mSelloutNum = 1;
	/**
	 * Loudspeaker message dialog; null until first shown and reset to null on dismiss, so the next
	 * show builds a fresh view.
	 */
	private Dialog mUseBugletDlg;
	/**
	 * Message field of the loudspeaker dialog; onChatResp reads it again for the notice text, so
	 * it must still hold the message when the reply arrives.
	 */
	private EditText mETBuglet;
	/**
	 * Config id that makes Use open the message dialog instead of sending USE_ITEM; it is also
	 * placed in the chat instruction id so onChatResp can tell its own reply apart.
	 */
	public static final int BUGLET_ITEM_ID = 2002;
	/**
	 * Multi-quantity sell dialog, built lazily and set back to null on dismiss, like
	 * mUseBugletDlg.
	 */
	private Dialog mSelloutDlg;	
	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a started game the screen closes at once; the else branch keeps layout,
		// listeners and socket registration from running, because finish() does not return early.
		if(GmGlobal.isGameStart == false){
			finish();
		}else{
		setContentView(R.layout.layout_genericprop);
		
		// Help screen is started with request code 0, which onActivityResult ignores.
		Button btnHelp = (Button) findViewById(R.id.btn_help);
    	btnHelp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();	
				intent.setClass(GenericPropActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
        });
    	
	     Button btnClose = (Button)findViewById(R.id.btn_close);
	     btnClose.setOnClickListener(new Button.OnClickListener(){
	         public void onClick(View v){
	        	    // Unregistering before finish stops later socket replies from reaching a
	        	    // closing activity.
	        	    NetBusiness.RemoveSocketListener(GenericPropActivity.this);
	     			setResult(RESULT_CANCELED, null);
	     			finish();
	         }
	     });
	     
	     // Both extras are required; initGenericPropInfo must run before initViewContent because
	     // the latter reads GenericProp.
	     Bundle bundle = getIntent().getExtras();
	     treasureId = bundle.getLong(treasureIdKey);
	     jumpIdentifier = bundle.getString(ActivityJumper.jumpIdentifier);
	     
	     initGenericPropInfo();
	     initViewContent();
	     
	     // Registered last, once GenericProp exists, since every reply handler reads it.
	     NetBusiness.PutSokcetListener(this);
		}
	}
	
	public String intToString(int intValue){
		String strValue = Integer.toString(intValue);
		return strValue;
	}
	
	/**
	 * Init Generic Prop Information
	 */
	public void initGenericPropInfo(){
		// Knapsack origin uses the treasure record as returned by the knapsack, so mSellPrice and
		// mAmount come from there.
		if(ActivityJumper.getPropFromKnapsack.equals(jumpIdentifier)){
			GenericProp = gmCenter.getKnapsack().getTreasure(treasureId);
		}else if(ActivityJumper.getPropFromShoppingMall.equals(jumpIdentifier) || ActivityJumper.getPropFromOther.equals(jumpIdentifier)){
			GmGoods gmGoods = null;
			if(ActivityJumper.getPropFromShoppingMall.equals(jumpIdentifier)){
				gmGoods = gmCenter.getShoppingmall().getGoodsById(treasureId);
			}else if(ActivityJumper.getPropFromOther.equals(jumpIdentifier)){
				Bundle bundle = getIntent().getExtras();
				gmGoods = (GmGoods)bundle.getSerializable(commodityKey);
			}
			GenericProp = new Player.GmTreasure();
			GenericProp.mId = gmGoods.mId;
			GenericProp.mIndex = gmGoods.mIndex;
			GenericProp.mConfigId = gmGoods.mConfigId;
			GenericProp.mName = gmGoods.mName;
			GenericProp.mType = gmGoods.mType;
			GenericProp.mLevel = gmGoods.mLevel;
			GenericProp.mDesc = gmGoods.mDesc;
			GenericProp.iconName = gmGoods.mIconName;
			GenericProp.iconUrl = gmGoods.mIconUrl;
			GenericProp.mCopperPrice = gmGoods.mCopper;
			GenericProp.mGoldPrice = gmGoods.mGold;
			GenericProp.mAmount = gmGoods.mAmount;
			// canOverlap is not copied from the goods; it is read from the item config by config
			// id.
			int configId = gmGoods.mConfigId;
			ItemsAttribute.ItemInfos itemInfos = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(configId);
			GenericProp.canOverlap = itemInfos.canOverlap;
		}else if(ActivityJumper.getPropFromMakeEqt.equals(jumpIdentifier)){
			// Equipment making passes only a config id, so the record is built from the item
			// config with amount 1; mId and mIndex are not set.
			int configId = getIntent().getExtras().getInt("configid");
			ItemsAttribute.ItemInfos itemInfos = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(configId);
			// When the config lookup returns null, GenericProp is not assigned here.
			if(itemInfos!=null)
			{
				GenericProp = new Player.GmTreasure();
				GenericProp.mConfigId = itemInfos.mItemId;
				GenericProp.mName = itemInfos.mName;
				GenericProp.mType = itemInfos.mItemType;
				GenericProp.mDesc = itemInfos.mDesc;
				GenericProp.iconName = itemInfos.iconName;
				GenericProp.iconUrl = itemInfos.iconUrl;
				GenericProp.mCopperPrice = itemInfos.mCopperPrice;
				GenericProp.mSellPrice = itemInfos.mSellprice;
				GenericProp.mGoldPrice = itemInfos.mGoldPrice;
				GenericProp.mAmount = 1;
				GenericProp.canOverlap = itemInfos.canOverlap;
			}
		}
	}
	
	/**
	 * Init view content
	 */
	public void initViewContent(){
		/**
		 * Show the generic prop name
		 */
		TextView genericPropName = (TextView)findViewById(R.id.tv_title);
		genericPropName.setText(GenericProp.mName);
		
		/**
		 * Show the generic prop image
		 */
		ImageView genericPropImg = (ImageView)findViewById(R.id.genericPropImg);
		try{
			// The drawable lookup by icon name may throw; it is caught so the screen still opens,
			// just without the image.
			genericPropImg.setBackgroundResource(GeneralFunction.getDrawableId(GenericProp.iconName));
		}catch(Exception e){
			e.printStackTrace();
		}

		/**
		 * Show the generic prop count
		 */
		TextView genericPropCount = (TextView)findViewById(R.id.genericPropCount);
		// Non-stackable items always show a count of 1, whatever mAmount holds.
		if(GenericProp.canOverlap){
			genericPropCount.setText(intToString(GenericProp.mAmount));
		}else{
			genericPropCount.setText(intToString(1));
		}
		
		/**
		 * Show the generic prop description
		 */
		TextView genericPropDesc = (TextView)findViewById(R.id.genericPropDesc);
		genericPropDesc.setText(GenericProp.mDesc);
		
		/**
		 * Show the generic prop NPC price
		 */
		TextView genericPropNPCprice = (TextView)findViewById(R.id.NPCprice);
		
		/**
		 * Show the currency type from shopping mall
		 */
		TextView currencyType = (TextView)findViewById(R.id.currencyType);
		/**
		 * Show the button of sell
		 */
		Button sellProp = (Button)findViewById(R.id.btn_Sell);
		/**
		 *Show the button of buy
		 */
		Button saleOnConsignment = (Button)findViewById(R.id.btn_saleOnConsignment);
		
		// Knapsack origin shows the sell price and picks a button layout by mType: type 12 makes
		// the left button Use and the right one Sell; type 10 hides the left button and makes the
		// right one Sell; any other type sells on the left and consigns on the right.
		if(ActivityJumper.getPropFromKnapsack.equals(jumpIdentifier)){								//Get generic prop from knapsack
			genericPropNPCprice.setText(intToString(GenericProp.mSellPrice));
			if(GenericProp.mType == 12){
				sellProp.setText(R.string.use);
				UseGeneralGoods useListener = new UseGeneralGoods();
				sellProp.setOnClickListener(useListener);	
				
				saleOnConsignment.setText(R.string.sellOutTip1);
				Sellout sellOutListener = new Sellout();
				saleOnConsignment.setOnClickListener(sellOutListener);
			}else if(GenericProp.mType==10)
			{
				sellProp.setVisibility(View.GONE);
				saleOnConsignment.setText(R.string.sellOutTip1);
				Sellout sellOutListener = new Sellout();
				saleOnConsignment.setOnClickListener(sellOutListener);
			}else{
				Sellout sellOutListener = new Sellout();
				sellProp.setOnClickListener(sellOutListener);	
				
				Consignment consignmentListener = new Consignment();
				saleOnConsignment.setOnClickListener(consignmentListener);
			}
			
		}else if(ActivityJumper.getPropFromShoppingMall.equals(jumpIdentifier)||ActivityJumper.getPropFromOther.equals(jumpIdentifier)){		//Get generic prop from shopping mall
			// Copper wins when both prices are set; with both at zero, the price and currency
			// texts keep their layout values. Only the right button remains, relabelled Buy.
			if(GenericProp.mCopperPrice != 0){
				genericPropNPCprice.setText(intToString(GenericProp.mCopperPrice));
				currencyType.setText(R.string.CurrencyCopper);
			}else if(GenericProp.mGoldPrice != 0){
				genericPropNPCprice.setText(intToString(GenericProp.mGoldPrice));
				currencyType.setText(R.string.CurrencyGold);
			}
			sellProp.setVisibility(View.GONE);
			
			saleOnConsignment.setText(R.string.buy);
			Purchase purchaseListener = new Purchase();
			saleOnConsignment.setOnClickListener(purchaseListener);
		}
		else if(ActivityJumper.getPropFromMakeEqt.equals(jumpIdentifier))
		{
			// Equipment-making origin is view only: the sell price is shown and both action
			// buttons are hidden.
			genericPropNPCprice.setText(intToString(GenericProp.mSellPrice));
			sellProp.setVisibility(View.GONE);
			saleOnConsignment.setVisibility(View.GONE);
		}
		
	}	
	/**
	 * Sell on consignment
	 */
	public class Consignment implements android.view.View.OnClickListener{	
		/**
		 * Opens SaleMyGoodsActivity with trade type 2 and request code 10; onActivityResult closes
		 * this screen when that activity returns RESULT_OK.
		 */
		public void onClick(View v){
			Intent intent = new Intent();
			intent.setClass(GenericPropActivity.this, SaleMyGoodsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tradetype", 2);
			bundle.putLong("goodsid",GenericProp.mId);
			bundle.putString("name", GenericProp.mName);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10);
		}
	}
	
	/**
	 * Sell out
	 * 
	 */
	public class Sellout implements android.view.View.OnClickListener{
		public void onClick(View v){

			// The one-item confirmation text is built even for stacks, but only the single-item
			// path uses it; for example mAmount 5 opens the quantity dialog, while mAmount 1 shows
			// this text.
			String sellOutTip = getString(R.string.sellOutTip1)+GenericProp.mName+"(x1)"+getString(R.string.sellOutTip2)+
					GenericProp.mSellPrice+getString(R.string.bigcomma)+getString(R.string.sellOutTip3);
			if(GenericProp.mAmount>1)
			{
				showSelloutDialog();
			}else
			{
				showSelloutTip(sellOutTip);
			}
		}
	}
	
	/**
	 * Use General Goods
	 * 
	 */
	public class UseGeneralGoods implements android.view.View.OnClickListener{
		public void onClick(View v){
			// Sends the config id, not the instance id, with the player's city; useItemResp
			// applies the reply.
			if(GenericProp.mConfigId == BUGLET_ITEM_ID){
				showUseBugletDialog();
			}else{
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.USE_ITEM);
				ProtoPlayer.UseItemReq.Builder uBuilder = ProtoPlayer.UseItemReq.newBuilder();
				uBuilder.setCmd(cmd);
				uBuilder.setItemId(GenericProp.mConfigId);
				uBuilder.setCityId(GmCenter.instance().getGmCityInfo().mCityId);
				NetBusiness.useItem(uBuilder.build());
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
	}
	
	private void showUseBugletDialog(){
		// Built once and reused while the field holds it; the close button and the dismiss
		// listener both clear the field, so reopening rebuilds the view and loses any typed text.
		if(mUseBugletDlg == null){
			mUseBugletDlg = new Dialog(this,R.style.comdialog);
			View DlgView = getLayoutInflater().inflate(R.layout.use_buglet,null);			
			Button shutDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);
			shutDialog.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(mUseBugletDlg != null){
						mUseBugletDlg.dismiss();
						mUseBugletDlg = null;						
					}
				}				
			});	
			
			mETBuglet = (EditText)DlgView.findViewById(R.id.et_inputInfo);

			Button btn_Invitation = (Button)DlgView.findViewById(R.id.btn_Send);
			bugletSendInfo sendInfoListener = new bugletSendInfo();
			btn_Invitation.setOnClickListener(sendInfoListener);
			
			// Clears the field for any dismissal, not only the close button.
			mUseBugletDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {	
				@Override
				public void onDismiss(DialogInterface dialog) {
					mUseBugletDlg = null;
				}
			});
			mUseBugletDlg.setContentView(DlgView);
			mUseBugletDlg.show();
		}else{
			if(!mUseBugletDlg.isShowing())
			{
				mUseBugletDlg.show();
			}
		}
		
	}
	
	public class bugletSendInfo implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Empty or whitespace-only input sends nothing and leaves the dialog open.
			String content = mETBuglet.getText().toString().trim();

			if(content.length() > 0)
			{	
				Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();

				// Only the sent copy is keyword-filtered; onChatResp builds the notice from the
				// field's own text.
				content = KeyWordsFilter.instance().keyWordsFiltering(content);
				
				ProtoPlayer.ChatData.Builder builder = ProtoPlayer.ChatData.newBuilder();
				builder.setFrom(gmPlayer.mPlayerId);
				builder.setFromName(gmPlayer.mPlayerName);			
				builder.setMsg(content);
				builder.setTime(System.currentTimeMillis());	
				builder.setObject(ProtoBasis.eChatObject.CHT_LOUDSPEAKER);
				
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.CHAT);
				// Tagging the instruction id lets onChatResp accept only chat answers that echo
				// it.
				cmd.setId(BUGLET_ITEM_ID);
				builder.setCmd(cmd);
				NetBusiness.chat(builder.build());
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
	}
	
	private void showSelloutDialog(){
		// Built lazily; the description shows name, quantity and total, where total = mSellPrice ×
		// mSelloutNum, e.g. price 20 and quantity 3 give 60.
		if(mSelloutDlg == null){			
			mSelloutDlg= new Dialog(this,R.style.comdialog);
			View DlgView = getLayoutInflater().inflate(R.layout.sellout_item,null);
			Button shutDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);
			shutDialog.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {					
					mSelloutDlg.dismiss();
					mSelloutDlg = null;
				}				
			});
			
			final TextView tv_selloutDesc = (TextView)(DlgView.findViewById(R.id.tv_selloutDesc));			
			String sellOut = getString(R.string.sellOutTip);
			sellOut = String.format(sellOut,GenericProp.mName,mSelloutNum,GenericProp.mSellPrice*mSelloutNum);
			tv_selloutDesc.setText(sellOut);			
			
			final EditText et_selloutNum = (EditText)DlgView.findViewById(R.id.et_selloutNum);
			et_selloutNum.setText(Integer.toString(mSelloutNum));
			et_selloutNum.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// On an editor action the typed number is parsed and clamped to [1, mAmount]:
					// with mAmount 5, typing 9 gives 5 and typing 0 gives 1. Empty text keeps the
					// previous value; returning false lets default handling continue.
					if (v != null) {
						if (v.getText().toString().length() > 0) {
							mSelloutNum = Integer.parseInt(v.getText().toString());
						}
						if (mSelloutNum < 1) {
							mSelloutNum = 1;
						}
						if (mSelloutNum > GenericProp.mAmount) {
							mSelloutNum = GenericProp.mAmount;
						}
						v.setText(Integer.toString(mSelloutNum));
						String sellOut = getString(R.string.sellOutTip);
						sellOut = String.format(sellOut,GenericProp.mName,mSelloutNum,GenericProp.mSellPrice*mSelloutNum);
						tv_selloutDesc.setText(sellOut);
					}
					return false;
				}				
			});
			
			Button btn = (Button)DlgView.findViewById(R.id.btn_confirm);
			btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {					
					// a typed quantity counts as well as a stepped one, kept in [1, mAmount]
					if (et_selloutNum.getText().length() > 0)
						mSelloutNum = Math.max(1, Math.min(GenericProp.mAmount, Integer.parseInt(et_selloutNum.getText().toString())));
					// Dismissing fires the dismiss listener, which clears mSelloutDlg, so a later
					// open builds a new dialog.
					mSelloutDlg.dismiss();

					// Sent as a treasure commodity whose subtype comes from mType; types outside
					// 7–11 leave the subtype unset. The switch matches the one in showSelloutTip
					// and the two must be changed together.
					ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
					commodity.setId(GenericProp.mId);
					commodity.setType(ProtoBasis.eTradableMaterial.TM_TRESURE);
					commodity.setCfgNo(GenericProp.mConfigId);

					ProtoPlayer.Treasure.Builder treasure = ProtoPlayer.Treasure.newBuilder();
					switch (GenericProp.mType) {
						case 7:{
							treasure.setType(ProtoBasis.eItemType.KEY);
							break;
						}
						case 8:{
							treasure.setType(ProtoBasis.eItemType.INTENSIFY_STONE);
							break;
						}
						case 9:{
							treasure.setType(ProtoBasis.eItemType.FOR_NOBLE_RANKING);
							break;
						}
						case 10:{
							treasure.setType(ProtoBasis.eItemType.COLLECTION);
							break;
						}
						case 11:{
							treasure.setType(ProtoBasis.eItemType.FOR_FINISH_JOB);
							break;
						}
						default:
							break;
					}
					
					commodity.setTreasure(treasure);
					// The same mSelloutNum is used by SelloutRespHandle to credit copper and
					// remove items, so it must not change while the request is pending.
					commodity.setSalesVolume(mSelloutNum);
					commodity.setCityId(gmCenter.getGmCityInfo().mCityId);
					NetBusiness.SellToSystem(commodity.build());
					showNetDialog(getString(R.string.Requesting));				
				}				
			});
			
			// Decrements and wraps from 1 to mAmount, e.g. with mAmount 4 a press at 1 gives 4;
			// the text and the field are refreshed together.
			Button btn1 = (Button)DlgView.findViewById(R.id.btn_sub);
			btn1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mSelloutNum > 1){
						mSelloutNum--;
					}else{
						mSelloutNum = GenericProp.mAmount;
					}
					
					String sellOut = getString(R.string.sellOutTip);
					sellOut = String.format(sellOut,GenericProp.mName,mSelloutNum,GenericProp.mSellPrice*mSelloutNum);
					tv_selloutDesc.setText(sellOut);
					et_selloutNum.setText(Integer.toString(mSelloutNum));
				}				
			});
			
			// Increments and wraps from mAmount back to 1, e.g. with mAmount 4 a press at 4 gives
			// 1.
			Button btn2 = (Button)DlgView.findViewById(R.id.btn_add);
			btn2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mSelloutNum < GenericProp.mAmount){
						mSelloutNum++;
					}else{
						mSelloutNum = 1;
					}
					
					String sellOut = getString(R.string.sellOutTip);
					sellOut = String.format(sellOut,GenericProp.mName,mSelloutNum,GenericProp.mSellPrice*mSelloutNum);
					tv_selloutDesc.setText(sellOut);
					et_selloutNum.setText(Integer.toString(mSelloutNum));
				}				
			});
			
			mSelloutDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {  
				
	            @Override  
	            public void onDismiss(DialogInterface dialog) {	                
	                mSelloutDlg = null;  
                    Log.e("zeno","dlg dismiss");
	            }  
	        });
			mSelloutDlg.setContentView(DlgView);
			mSelloutDlg.show();
		}else{
			// An existing instance is only re-shown, keeping its last quantity.
			if(!mSelloutDlg.isShowing()){
				mSelloutDlg.show();
			}
		}
	}
	
	/**
	 * Sell out
	 * 
	 * @param tip ,message shown in the dialog
	 */
	public void showSelloutTip(String tip){
		// OK sends a sale of salesVolume (one) items; SelloutRespHandle credits mSellPrice ×
		// mSelloutNum. This tip is only reached when mAmount is at most 1, where the quantity
		// dialog never opens, so mSelloutNum is still 1 and the credit matches.
		AlertDialog.Builder SelloutTip = new AlertDialog.Builder(this);
		SelloutTip.setIcon(R.drawable.icon);
		SelloutTip.setTitle(R.string.tips);
		SelloutTip.setMessage(tip);
		SelloutTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){  
			public void onClick(DialogInterface dialog, int which){
				
				ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
				commodity.setId(GenericProp.mId);
				commodity.setType(ProtoBasis.eTradableMaterial.TM_TRESURE);
				commodity.setCfgNo(GenericProp.mConfigId);

				ProtoPlayer.Treasure.Builder treasure = ProtoPlayer.Treasure.newBuilder();
				switch (GenericProp.mType) {
					case 7:{
						treasure.setType(ProtoBasis.eItemType.KEY);
						break;
					}
					case 8:{
						treasure.setType(ProtoBasis.eItemType.INTENSIFY_STONE);
						break;
					}
					case 9:{
						treasure.setType(ProtoBasis.eItemType.FOR_NOBLE_RANKING);
						break;
					}
					case 10:{
						treasure.setType(ProtoBasis.eItemType.COLLECTION);
						break;
					}
					case 11:{
						treasure.setType(ProtoBasis.eItemType.FOR_FINISH_JOB);
						break;
					}
					default:
						break;
				}
				
				commodity.setTreasure(treasure);
				commodity.setSalesVolume(salesVolume);
				commodity.setCityId(gmCenter.getGmCityInfo().mCityId);
				NetBusiness.SellToSystem(commodity.build());
				showNetDialog(getString(R.string.Requesting));
			} 
		}); 
		
		SelloutTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){  
			// Cancel sends nothing.
			public void onClick(DialogInterface dialog, int which){}
		});
		
		SelloutTip.show();
	}
	
	/**
	 * Purchase
	 * 
	 */
	public class Purchase implements android.view.View.OnClickListener{
		public void onClick(View v){
			String PurchaseTip = null;
			// The tip names the copper price when it is set, otherwise the gold price, each with
			// its own currency text.
			if(GenericProp.mCopperPrice != 0){
				PurchaseTip = getString(R.string.BuyCommodityTip1)+GenericProp.mName+
						getString(R.string.BuyCommodityTip2)+GenericProp.mCopperPrice
						+getString(R.string.BuyCommodityTip3)+getString(R.string.BuyCommodityTip5);				
			}else if(GenericProp.mGoldPrice!= 0){
				PurchaseTip = getString(R.string.BuyCommodityTip1)+GenericProp.mName+
						getString(R.string.BuyCommodityTip2)+GenericProp.mGoldPrice
						+getString(R.string.BuyCommodityTip4)+getString(R.string.BuyCommodityTip5);
			}
			showBuyCommodityTip(PurchaseTip);
		}
	}
	
	/**
	 * Buy commodity tip
	 * 
	 * @param tip ,message shown in the dialog
	 */
	public void showBuyCommodityTip(String tip){		
		AlertDialog.Builder BuyCommodityTip = new AlertDialog.Builder(this);
		BuyCommodityTip.setIcon(R.drawable.icon);
		BuyCommodityTip.setTitle(R.string.tips);
		BuyCommodityTip.setMessage(tip);
		BuyCommodityTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){  
			public void onClick(DialogInterface dialog, int which){
				// On OK the current copper and gold are read from the generateres task into a
				// fresh ConsumeRes and checked against the unit price before anything is sent. A
				// copper shortfall only shows a message, while a gold shortfall offers recharge
				// through showGoldNotEnough.
				GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
				ConsumeRes haveConsumeRes = new ConsumeRes();
				generateRes.getGeneratedRes(haveConsumeRes);
				if((GenericProp.mCopperPrice != 0) && (haveConsumeRes.mCopper < GenericProp.mCopperPrice)){
					showOperationDialog(getString(R.string.BuyCommodityTip6));
				}else if((GenericProp.mGoldPrice != 0) && (haveConsumeRes.mGold < GenericProp.mGoldPrice)){
					showGoldNotEnough(getString(R.string.BuyCommodityTip7));
				}else{
					// Currency number passed to ePaymentCurrency.valueOf: 0 when copper is priced,
					// 1 when only gold is, and 0 when neither is.
					int currenceType=0;
					if(GenericProp.mCopperPrice != 0){
						currenceType = 0;
					}else if(GenericProp.mGoldPrice != 0){
						currenceType = 1;
					}	
					ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
					commodity.setId(GenericProp.mId);
					commodity.setIndex(GenericProp.mIndex);
					commodity.setCurrency(ProtoBasis.ePaymentCurrency.valueOf(currenceType));
					// The quantity sent is the whole mAmount of the goods.
					commodity.setSalesVolume(GenericProp.mAmount);
					commodity.setCfgNo(GenericProp.mConfigId);
					// Type 12 goes as a general item with TM_OTHER; every other type goes as a
					// treasure whose subtype is eItemType.valueOf(mType).
					if(GenericProp.mType == 12){
						ProtoPlayer.GeneralItem.Builder item = ProtoPlayer.GeneralItem.newBuilder();
						commodity.setItem(item);
						commodity.setType(ProtoBasis.eTradableMaterial.TM_OTHER);
					}else{
						ProtoPlayer.Treasure.Builder treasure = ProtoPlayer.Treasure.newBuilder();
						treasure.setType(ProtoBasis.eItemType.valueOf(GenericProp.mType));
						commodity.setTreasure(treasure);
						commodity.setType(ProtoBasis.eTradableMaterial.TM_TRESURE);
					}
					ProtoPlayer.Buy.Builder buy = ProtoPlayer.Buy.newBuilder();
					buy.setGoods(commodity);
					buy.setBuyerCityId(gmCenter.getGmCityInfo().mCityId);					
					ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
					cmd.setCmd(ProtoBasis.eCommand.BUY);
					buy.setCmd(cmd);
					NetBusiness.BuyCommodity(buy.build());
					showNetDialog(getString(R.string.Requesting));
				}
			} 
		}); 
		BuyCommodityTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){  
			public void onClick(DialogInterface dialog, int which){}
		});
		BuyCommodityTip.show();
	}
	

	/**
	 * 战锤金币不足，到充值界面进行充值
	 * 
	 */
	public void showGoldNotEnough(String word) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setTitle(R.string.tips);
		alertDialog.setMessage(word);
		
		// Recharge opens ChargeActivity with request code 0, which onActivityResult ignores, so
		// this screen stays open behind it; cancel just closes the dialog.
		alertDialog.setPositiveButton(R.string.chargeTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setClass(GenericPropActivity.this, ChargeActivity.class);
		    			GenericPropActivity.this.startActivityForResult(intent, 0);
					}
				});

		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialog.show();
	}

	/**
	 * Configuration changed
	 * 
	 */
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
	}
	
	/**
	 * Implement the onActivityResult method
	 * 
	 * @param requestCode ,the id of request
	 * @param resultCode ,result of request
	 * @param data ,result data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only RESULT_OK for request 10, the consignment screen, closes this screen with
		// RESULT_OK; help and recharge results are ignored.
		switch (resultCode) {
		case RESULT_OK:{
			if(10 == requestCode) {			// from consign goods
				NetBusiness.RemoveSocketListener(this);
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Sell out response handle
	 * 
	 * @param answer
	 */
	public boolean SelloutRespHandle(ProtoBasis.CommonAnswer answer){
		// The wait dialog is closed first, whatever the outcome. On OK the local copper grows by
		// mSellPrice × mSelloutNum and that many of this item leave the knapsack, e.g. price 20
		// and quantity 3 add 60 copper and remove 3. A null answer goes to netSendFail, and an
		// error code shows its number while the screen stays open.
		cancelNetDialog();
		
		boolean bRtn=false;
		
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()){
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes addRes = new ConsumeRes();
			addRes.mCopper = GenericProp.mSellPrice * mSelloutNum;
			generateRes.addGeneratedRes(addRes);
			gmCenter.getKnapsack().removeTreasure(GenericProp.mId,mSelloutNum);
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_OK, null);
			finish();
			bRtn=true;
		}else if(answer == null){
			netSendFail();
		}else{		
		
			showErrorDialog(answer.getErrCode().getNumber());	
		}
		
		return bRtn;
	}
	
	/**
	 * Buy commodity response handle
	 * 
	 * @param answer
	 */
	public boolean BuyCommodityRespHandle(ProtoBasis.CommonAnswer answer){
		// On OK only the unit price in the paid currency is deducted locally, copper first when
		// set.
		boolean bRtn = false;
		cancelNetDialog();
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()){
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes reductRes = new ConsumeRes();
			if(GenericProp.mCopperPrice != 0){
				reductRes.mCopper = GenericProp.mCopperPrice;
			}else if(GenericProp.mGoldPrice != 0){
				reductRes.mGold = GenericProp.mGoldPrice;
			}
			generateRes.reduceGeneratedRes(reductRes);
			NetBusiness.RemoveSocketListener(this);
			// Finishes with RESULT_CANCELED, unlike the sell and use handlers.
			setResult(RESULT_CANCELED, null);
			finish();

			// The knapsack is not changed locally; it is fetched again from the server for this
			// player, and the request is still sent after finish().
			long playerId = GmCenter.instance().getPlayer().mPlayerId;
			NetBusiness.getPlayerKnapsack(playerId);
			bRtn = true;
		}else if(answer == null){
			netSendFail();
		}else{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return bRtn;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back unregisters and finishes with RESULT_CANCELED; super.onKeyDown still runs for every
		// key, back included.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Implement the method of socketHandleMsg
	 * 
	 * @param msg
	 */
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
			// For what 61441 with a nonzero arg2, the four request codes this screen sends go to
			// netSendFail; other messages fall through to return false.
			case 61441: {
				if (msg.arg2 != 0) {
					if (60 == msg.arg1 || 61 == msg.arg1 || 104 == msg.arg1 ||	12==msg.arg1) {
						return netSendFail();
					}
				}
				break;
			}
			case 61442: {
				if (60 == msg.arg1) {					// 出售物品返回
					SelloutRespHandle((ProtoBasis.CommonAnswer) msg.obj);
					return true;
				} else if (61 == msg.arg1) {			// 购买返回
					BuyCommodityRespHandle((ProtoBasis.CommonAnswer) msg.obj);
					return true;
				} else if (104 == msg.arg1) {			// 使用物品返回
					return useItemResp((ProtoPlayer.UseItemAns) msg.obj);
				} else if (12 == msg.arg1) {	//使用喇叭后，接收聊天返回信息
					// The chat reply is passed on with arg2 and may return false when it is not
					// this screen's loudspeaker answer.
					return onChatResp((ProtoBasis.CommonAnswer) msg.obj,msg.arg2);
				}
				break;
			} 
			case 61446: {
				// For what 61446, the same four request codes go to netTimeout.
				if (60 == msg.arg1 || 61 == msg.arg1 || 104 == msg.arg1 || 12 == msg.arg1) {
					return netTimeout();
				}
				break;
			}
		}
		return false;
	}
	protected boolean onChatResp(ProtoBasis.CommonAnswer answer, int error)
	{
		boolean ret = false;

		// A non-null chat answer whose instruction id is not BUGLET_ITEM_ID is left alone: false
		// is returned and the wait dialog stays up.
		if(answer == null || answer.getCmd().getId() == BUGLET_ITEM_ID)
		{
			cancelNetDialog();
			if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode())
			{
				Player.GmPlayer gmPlayer = gmCenter.getPlayer();

				// The notice is "player name：message" at priority level 1, and the singleton is
				// initialised before it is added.
				PublicNotice.instance().init();
				PublicNotice.NoticeInfo info = new PublicNotice.NoticeInfo();
				info.priority = PublicNotice.NoticePriority.P_Level_1;
				info.info = gmPlayer.mPlayerName + "：" + mETBuglet.getText().toString().trim();
				PublicNotice.instance().addNotice(info);
			
				// One loudspeaker is removed by instance id before the screen closes with
				// RESULT_OK.
				gmCenter.getKnapsack().removeTreasure(GenericProp.mId,1);
				NetBusiness.RemoveSocketListener(this);
				setResult(RESULT_OK, null);
				finish();
				ret = true;
			}
			else if(answer == null)
			{
				netSendFail();
			}
			else
			{
				showErrorDialog(answer.getErrCode().getNumber());
			}
		}
		
		return ret;
	}
	
	/**
	 * On OK exactly one of this item is removed from the knapsack, then the screen closes with
	 * RESULT_OK; a null answer and an error code are handled as in the other reply handlers.
	 */
	protected boolean useItemResp(ProtoPlayer.UseItemAns answer){
		boolean ret = false;
		cancelNetDialog();
		
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()){
			gmCenter.getKnapsack().removeTreasure(GenericProp.mId,1);
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_OK, null);
			finish();
			ret = true;
		}else if(answer == null){
			netSendFail();
		}else{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return ret;
	}
	
	protected void onDestroy(){
		// Also unregisters when the activity is destroyed through a path other than the close,
		// back or reply handlers.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}
	
	public class MsgHandle extends Handler{	
		public void handleMessage(Message msg){

		}
	}
}
