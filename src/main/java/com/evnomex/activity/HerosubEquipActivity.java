/*
 * Shows one item the leader has equipped, chosen by the type passed in the launching intent, and
 * lets the player strengthen it or take it off. onCreate loads the item and the stone count, then
 * initViewContent fills the view and wires the buttons. Each button opens a confirm dialog that
 * sends a request through NetBusiness and shows a waiting dialog. Replies arrive in
 * socketHandleMsg, which routes them by packet id to StrengthenRespHandle, FitupRespHandle or
 * getCommodityInfoResp; these update the shared equipment object and the knapsack locally, then
 * redraw. The activity registers as a socket listener in onCreate and is removed on close, back, a
 * successful take-off and destroy.
 */
package com.evnomex.activity;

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
import com.evnomex.model.ActivityJumper;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmGoods;
import com.evnomex.model.GmShoppingmall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

//begin HerosubEquipActivity 
public class HerosubEquipActivity extends CommonActivity implements SocketMsgListener
{

	/**
	 * Extra key for the int that selects which equipped item getEquipmentByType returns.
	 */
	private String bundleKey = "TypeId";
	/**
	 * Read when the activity object is built, which happens before onCreate's isGameStart check.
	 */
	private Player.GmLeader gmLeader = GmCenter.instance().getLeader();
	/**
	 * Set in onCreate and changed in place by StrengthenRespHandle, so local level and stat
	 * changes are made on the object the leader returned.
	 */
	private Player.GmEquipment equipment ;
	private ConfigRes 	gameConfigRes =ConfigRes.instance();
	private String equipmenntName;
	private int curLevel;
	/**
	 * Config row for the next level (curLevel + 1) at this item's quality, recomputed on every
	 * initViewContent.
	 */
	private EquipStrengthenLevel.LevelEffect StrengthenLevel ;
	/**
	 * Stones one strengthen costs; kept in a field so the reply handlers remove the same count
	 * that was checked before sending.
	 */
	private int needStoneCnt;
	/**
	 * Recounted from the knapsack when a strengthen is confirmed, so stones bought in between are
	 * counted.
	 */
	private int haveStone=0;
	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg; 
	
	/**
	 * Extra keys shared by all three buy screens that EnterBuyPage can open.
	 */
	private String treasureIdKey="treasureId";
	private String commodityKey="commodity";
	

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the game has not started, the screen closes and none of the setup below runs.
		if( !GmGlobal.isGameStart ) finish();
		else {
			setContentView(R.layout.layout_herosubequip);
			
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(HerosubEquipActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v)
				{
					// Deregister before finishing so later replies are not routed to a closing
					// activity.
					NetBusiness.RemoveSocketListener(HerosubEquipActivity.this);
					setResult(RESULT_OK, null);
					finish();
				}
			});
			
			// The launching intent must carry extras; getInt returns 0 when the TypeId key is
			// absent.
			Bundle bundle = getIntent().getExtras();  
			int equipType = bundle.getInt(bundleKey);
			
			// treasure type 8: strengthening stone
			haveStone = GmCenter.instance().getKnapsack().getSpecifiedTreasureCnt(8);
			
			// initViewContent reads equipment, so it must be set before that call.
			equipment = gmLeader.getEquipmentByType(equipType);
			initViewContent();
			
			// Registered only after the fields and view are ready, so replies find them set.
			NetBusiness.PutSokcetListener(this);
		}
	}
	
	public String intToString(int intValue){
		return Integer.toString(intValue);
	}
	
	/**
	 * Appends a percent sign, e.g. 45 gives "45%".
	 */
	public String generatePercent(int percent){
		return (Integer.toString(percent)+"%");
	}
	
 	/**
 	 * Fills every field from the current equipment and config and rebinds the button listeners; it
 	 * runs again after each strengthen reply so the view shows the local updates. equipment must
 	 * be non-null.
 	 */
 	public void initViewContent(){
		//装备标签
		TextView equipName = (TextView) findViewById(R.id.tv_title);
		//装备描述
		TextView Weapondesc = (TextView) findViewById(R.id.Weapondesc);
		
		//使用等级限制
		TextView useLevelLimited = (TextView) findViewById(R.id.useLevelLimited);
		useLevelLimited.setText(intToString(equipment.mUsedLevel));
		
		//强化等级
		TextView StrengthLevel = (TextView) findViewById(R.id.StrengthLevel);
		StrengthLevel.setText(intToString(equipment.mLevel));
		
		//装备图像
		ImageView equipImg=(ImageView)findViewById(R.id.HeroEquip);
		// Icon and quality frame come from the items config by config id. If the id is unknown
		// both stay as they were, and a failed drawable lookup is printed and ignored so the rest
		// of the view still fills.
		ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		ItemsAttribute.ItemInfos   tmpItemInfos = itemsAttribute.getItemInfosById(equipment.mConfigId);		
		if( null != tmpItemInfos )		
		{
			try
			{
				equipImg.setImageResource( GeneralFunction.getDrawableId(tmpItemInfos.iconName) );
				ImageView effect=(ImageView)findViewById(R.id.iv_qualityLevelEffect);
				effect.setBackgroundResource(GeneralFunction.getQualityLevelImage(tmpItemInfos.mQualityLevel));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		//制造者
		TextView equipMaker = (TextView) findViewById(R.id.tv_equipMaker);
		String maker=getString(R.string.makeEquipmentMaker)+equipment.mMaker;
		equipMaker.setText(maker);
			
		
		//装备名称
		equipmenntName = equipment.mName;
		equipName.setText(equipmenntName);
		//装备描述
		Weapondesc.setText(equipment.mDesc);
		
		// Cost and rate use the row for the level the item would reach, e.g. an item at +3 reads
		// level 4 at its quality.
		curLevel=equipment.mLevel;
		StrengthenLevel = gameConfigRes.getEquipStrengthenLevel(false)
											.getLevelEffect(curLevel+1,equipment.mQualityLevel );
		
		
		//攻击
		TextView AttackbaseValue = (TextView) findViewById(R.id.heroAttackbaseValue1);
		// Negative values are shown as 0; the same applies to speed, defense and luck below.
		if(equipment.mAttack>0){
			AttackbaseValue.setText(intToString(equipment.mAttack));
		}else{
			AttackbaseValue.setText(intToString(0));
		}
		
		//速度
		TextView SpeedbaseValue = (TextView) findViewById(R.id.heroSpeedbaseValue1);
		if(equipment.mSpeed>0){
			SpeedbaseValue.setText(intToString(equipment.mSpeed));
		}else{
			SpeedbaseValue.setText(intToString(0));
		}
		
		//防御
		TextView DefensebaseValue = (TextView) findViewById(R.id.heroDefensebaseValue1);
		if(equipment.mDefense>0){
			DefensebaseValue.setText(intToString(equipment.mDefense));
		}else{
			DefensebaseValue.setText(intToString(0));
		}
		
		//幸运
		TextView LuckbaseValue = (TextView) findViewById(R.id.heroLuckbaseValue1);
		if(equipment.mLuck>0){
			LuckbaseValue.setText(intToString(equipment.mLuck));
		}else{
			LuckbaseValue.setText(intToString(0));
		}
		
		//NPC出售价格
		TextView NPCprice = (TextView) findViewById(R.id.NPCprice);
		NPCprice.setText(intToString(equipment.mSellPrice));
		
	    //武器强化
		Button equipStrengthen = (Button) findViewById(R.id.btn_equipStrengthen);
		// The number of config entries is treated as the top level; at or above it the strengthen
		// button is hidden, otherwise a new listener is attached.
		int maxStrenthenLevel = gameConfigRes.getEquipStrengthenLevel(false).size();
		//显示最大等级时不能继续强化
		if(equipment.mLevel>=maxStrenthenLevel){
			equipStrengthen.setVisibility(View.GONE);
		}else{
			Strengthen StrengthenListener = new Strengthen();
			equipStrengthen.setOnClickListener(StrengthenListener);
		}
		
		//卸下
		Button btn_equipPutoff = (Button) findViewById(R.id.btn_equipPutoff);
		// A fresh take-off listener is attached on each call.
		Fitup FitupListener = new Fitup();
		btn_equipPutoff.setOnClickListener(FitupListener);
	}
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
	}
	
	/**
	 * Back deregisters and returns RESULT_OK just like the close button, then still passes the key
	 * on to the superclass.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        if (keyCode == KeyEvent.KEYCODE_BACK ) {    
            NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_OK, null);
			finish();		
		}    
        return super.onKeyDown(keyCode, event);    
    }
	
	/**
	 * Builds the confirm text with stone cost and success rate; nothing is sent until the dialog's
	 * OK.
	 */
	public class Strengthen implements View.OnClickListener{
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			cancelShowToast();
			//显示强化对话框
			needStoneCnt = StrengthenLevel.mConsumeNum;			
			EquipStrengthenLevel.LevelEffect StrengthenLevel = gameConfigRes.getEquipStrengthenLevel(false)
								.getLevelEffect(curLevel+1, equipment.mQualityLevel );
			// Scales the config rate by the item's bonus percent with integer division: a rate of
			// 60 with mPercentSuc 20 gives 60 * 120 / 100 = 72, shown as "72%".
			int successRate = StrengthenLevel.mRateSuccess * (equipment.mPercentSuc + 100) / 100;
			
			String StrengthenTip ;
			// The "+level" prefix is added only once the item has been strengthened; at level 0
			// the name stands alone.
			if(curLevel>0){
				StrengthenTip = getString(R.string.StrengthenTip1)+
								"+"+intToString(curLevel)+equipmenntName+
								getString(R.string.StrengthenTip2)+
								intToString(needStoneCnt)+getString(R.string.StrengthenTip3)+
								getString(R.string.StrengthenTip4)+
								generatePercent(successRate)+
								getString(R.string.StrengthenTip5);
			}else{
				StrengthenTip = getString(R.string.StrengthenTip1)+
								equipmenntName+
								getString(R.string.StrengthenTip2)+
								intToString(needStoneCnt)+getString(R.string.StrengthenTip3)+
								getString(R.string.StrengthenTip4)+
								generatePercent(successRate)+
								getString(R.string.StrengthenTip5);
			}
			showStrengthenTip(StrengthenTip);

		}
	}
	
	/**
	 * Only asks for confirmation; the request is sent from the dialog.
	 */
	public class Fitup implements View.OnClickListener{
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			showFitupEquipmentTip(getString(R.string.fitdownEquipmentTip));
		}
	}
	
	/**
	 * OK sends an FU_DOWN equipment request with this item's id and shows the waiting dialog, and
	 * the reply reaches FitupRespHandle. Cancel does nothing.
	 */
	public void showFitupEquipmentTip(String text){
		AlertDialog.Builder FitupEquipmentTip =new AlertDialog.Builder(this);  
		FitupEquipmentTip.setIcon(R.drawable.icon); 
		FitupEquipmentTip.setTitle(R.string.tips);
		FitupEquipmentTip.setMessage(text); 
		FitupEquipmentTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){  
		    public void onClick(DialogInterface dialog, int which){	    	
		    	ProtoPlayer.Equipment.Builder useEquipment = ProtoPlayer.Equipment.newBuilder();
		    	useEquipment.setEquipId(equipment.mId);
		    	NetBusiness.userEquipment(useEquipment.build(), ProtoBasis.eFitUpFlag.FU_DOWN);
		    	showNetDialog( getString(R.string.Requesting) );
		    }  
		});  
		FitupEquipmentTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){  
		    public void onClick(DialogInterface dialog, int which){  
	
		    }  
		});  
		FitupEquipmentTip.show();
	}
	public void showStrengthenTip(String text){
		AlertDialog.Builder StrengthenTip =new AlertDialog.Builder(this);  
		StrengthenTip.setIcon(R.drawable.icon); 
		StrengthenTip.setTitle(R.string.tips);
		StrengthenTip.setMessage(text); 
		StrengthenTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{  
		    public void onClick(DialogInterface dialog, int which){	    	
		    	// Stones are recounted at confirm time; when there are too few, a buy offer
		    	// replaces the request.
		    	haveStone = GmCenter.instance().getKnapsack().getSpecifiedTreasureCnt(8);
		    	if(haveStone<needStoneCnt){
					showBuyStoneDlg(getString(R.string.StrengthenTip7));
				}else{
					ProtoPlayer.Equipment.Builder strengthenEquipment = ProtoPlayer.Equipment.newBuilder();
					strengthenEquipment.setEquipId(equipment.mId);
			    	// The reply is handled by StrengthenRespHandle.
			    	NetBusiness.strengthenEquipment(strengthenEquipment.build());
			    	showNetDialog( getString(R.string.Requesting) );
				}
		    }  
		});  
		StrengthenTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{  
		    public void onClick(DialogInterface dialog, int which){  
	
		    }  
		});  
		StrengthenTip.show();
	}
	 /**
	  * OK asks the server for commodity info with the fixed id 51, and the reply goes to
	  * getCommodityInfoResp.
	  */
	 public void showBuyStoneDlg(String text)
	 {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(text);	
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{  
			    public void onClick(DialogInterface dialog, int which){
			    	NetBusiness.getCommodityInfo(51);
		    	    showNetDialog( getString(R.string.dataRequesting) );	    	
			    }  
			});  
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{  
			    public void onClick(DialogInterface dialog, int which){  
		
			    }  
			});  
			builder.show();
	  } 
	 
	 /**
	  * Closes the waiting dialog. On an OK answer it stores the commodity through GmShoppingmall
	  * and opens its buy screen; a null answer is reported as FAILED. The return value, which is
	  * true only when the buy screen opened, is passed back by socketHandleMsg.
	  */
	 public boolean getCommodityInfoResp(ProtoPlayer.CommodityByCfgNoAns answer)
	 {  
			cancelNetDialog();
			boolean result = false;
			if(answer!=null && ProtoBasis.eErrorCode.OK == answer.getErrCode()){
				ProtoPlayer.Commodity commodity = answer.getGoods();
				GmGoods gmGoods= GmShoppingmall.setCommodityInfo(commodity);
				EnterBuyPage(gmGoods);
				result = true;
			}else{
				showErrorDialog( answer!=null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber() );		
			}
			return result;
	   } 
	 
	 /**
	  * Picks the buy screen by goods type: 1 to 5 open EquipmentsActivity, 6 opens
	  * TreasureChestActivity, and any other type opens GenericPropActivity. All three get the
	  * goods id, a jump identifier and the goods object, with request code 1.
	  */
	 private void EnterBuyPage(GmGoods gmGoods)
	 { 
	    if(gmGoods.mType== 1 ||
	  	   gmGoods.mType== 2 ||
	  	   gmGoods.mType== 3 ||
	  	   gmGoods.mType== 4 ||
	  	   gmGoods.mType== 5 )
	 	{
	 		  Intent intent = new Intent(); 			
	 		  intent.setClass(this, EquipmentsActivity.class); 
	 		  Bundle bundle=new Bundle();
	 		  bundle.putLong(treasureIdKey, gmGoods.mId);		 		  
	 		  bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getEquipmentFromOther);
	 		  bundle.putSerializable(commodityKey, gmGoods);				  
	 		  intent.putExtras(bundle); 
	 		  startActivityForResult(intent,1); 
	 	}
	 	else if(gmGoods.mType== 6)
	 	{
	 		  Intent intent = new Intent(); 			
	 		  intent.setClass(this, TreasureChestActivity.class); 
	 		  Bundle bundle=new Bundle();
	 		  bundle.putLong(treasureIdKey, gmGoods.mId);		 		  
	 		  bundle.putString(ActivityJumper.jumpIdentifier,ActivityJumper.getTreasureChestFromOther);
	 		  bundle.putSerializable(commodityKey, gmGoods);				  
	 		  intent.putExtras(bundle); 
	 		  startActivityForResult(intent,1); 
	 		  
	 	}   
	 	else
	 	{
	 		  Intent intent = new Intent(); 			
	 		  intent.setClass(this, GenericPropActivity.class); 
	 		  Bundle bundle=new Bundle();
	 		  bundle.putLong(treasureIdKey, gmGoods.mId);		 		  
	 		  bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getPropFromOther);
	 		  bundle.putSerializable(commodityKey, gmGoods);				  
	 		  intent.putExtras(bundle); 
	 		  startActivityForResult(intent,1); 
	    }
	 	
	 }
	/**
	 * Applies the server result locally instead of reloading: OK raises the level, EC_RESERVED25
	 * lowers it and FAILED keeps it. Each of those three removes needStoneCnt stones and redraws.
	 * Any other code, or a null answer, shows an error and returns false.
	 */
	public boolean StrengthenRespHandle(ProtoBasis.CommonAnswer answer){
		boolean result = true;
		cancelNetDialog();
		
		if(answer!=null && (ProtoBasis.eErrorCode.OK == answer.getErrCode())){
			if( null!=equipment )
			{
				//更新本地数据
				equipment.mLevel++;
				
				// Each nonzero stat grows by the quality's effect value, and stats at 0 stay 0.
				// For example, effect 5 with attack 30 and speed 0 gives attack 35 and speed 0.
				// With no quality entry the change is 0.
				int addPoint = 0;
				EquipQualityEffect equipQualityEffect = ConfigRes.instance().getEquipQualityEffect(false);
				EquipQualityEffect.QualityEffectInfos qualityEffectInfos =
					equipQualityEffect.getQualityEffectInfosByQuality(equipment.mQualityLevel);
				if( null!= qualityEffectInfos)
					addPoint=qualityEffectInfos.mEffect;
				
				if(equipment.mAttack!=0){
					equipment.mAttack += addPoint;
				}
				if(equipment.mSpeed!=0){
					equipment.mSpeed += addPoint;
				}
				if(equipment.mDefense!=0){
					equipment.mDefense += addPoint;
				}
				if(equipment.mLuck!=0){
					equipment.mLuck += addPoint;
				}
				Player.GmTreasure gmTreasure= GmCenter.instance().getKnapsack().getTreasureByType(8);
				GmCenter.instance().getKnapsack().removeTreasure(gmTreasure.mId, needStoneCnt);
			}

			initViewContent();
			showToast(R.string.StrengthSuccessTip);
			
		}else if(answer!=null && (ProtoBasis.eErrorCode.EC_RESERVED25 == answer.getErrCode())){
			if( null!=equipment )
			{
				//更新本地数据
				equipment.mLevel--;
				
				// Mirror of the success path: each nonzero stat drops by the same effect value.
				int reducePoint = 0;
				EquipQualityEffect equipQualityEffect = ConfigRes.instance().getEquipQualityEffect(false);
				EquipQualityEffect.QualityEffectInfos qualityEffectInfos =
					equipQualityEffect.getQualityEffectInfosByQuality(equipment.mQualityLevel);
				if( null!= qualityEffectInfos)
					reducePoint=qualityEffectInfos.mEffect;
				
				if(equipment.mAttack!=0){
					equipment.mAttack -= reducePoint;
				}
				if(equipment.mSpeed!=0){
					equipment.mSpeed -= reducePoint;
				}
				if(equipment.mDefense!=0){
					equipment.mDefense -= reducePoint;
				}
				if(equipment.mLuck!=0){
					equipment.mLuck -= reducePoint;
				}
				Player.GmTreasure gmTreasure= GmCenter.instance().getKnapsack().getTreasureByType(8);
				GmCenter.instance().getKnapsack().removeTreasure(gmTreasure.mId, needStoneCnt);
			}

			initViewContent();
			showToast(R.string.StrengthFailDemotionTip);
			
		}else if(answer!=null && (ProtoBasis.eErrorCode.FAILED == answer.getErrCode())){
			// Stones are removed while level and stats stay unchanged.
			Player.GmTreasure gmTreasure= GmCenter.instance().getKnapsack().getTreasureByType(8);
			GmCenter.instance().getKnapsack().removeTreasure(gmTreasure.mId, needStoneCnt);
			
			initViewContent();
			showToast(R.string.StrengthFailTip);
		}else{
			showErrorDialog( answer!=null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber() );
			result = false;
		}
		return result;
	}
	
	/**
	 * On OK it deregisters, removes the item from the leader and closes with RESULT_OK. On an
	 * error the screen stays open and false is returned.
	 */
	public boolean FitupRespHandle(ProtoBasis.CommonAnswer answer){
		boolean result = true;
		
		cancelNetDialog();
		if(answer!=null && (ProtoBasis.eErrorCode.OK == answer.getErrCode())){
			NetBusiness.RemoveSocketListener(this);
			if( null!=equipment )
				gmLeader.removeEquipment(equipment.mId);
			setResult(RESULT_OK,null);
			finish();		

		}else{
			showErrorDialog( answer!=null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber() );
			result = false;
		}
			
		return result;
	}
	public boolean socketHandleMsg(Message msg)
	{
		// packets: 26 = strengthen equipment, 25 = fit up/down, 111 = commodity info
		switch (msg.what)
		{ 	
		// For what 61441, a nonzero arg2 on any of the three packets ends in netSendFail.
		case 61441: 		
			if( msg.arg2!=0 && (26==msg.arg1 ||
					(25==msg.arg1 ||  
					111==msg.arg1))
			  )
		   {
			 return netSendFail();
		   }
            break; 
       // For what 61442, msg.obj holds the answer, cast by packet id; the strengthen and take-off
       // paths report handled even when their handler returns false.
       case 61442:
      	     if(26==msg.arg1)
      	     {
      	    	 StrengthenRespHandle((ProtoBasis.CommonAnswer) msg.obj);
      	    	 return true;
      	     }
      	     else if(25==msg.arg1)
      	     {
      	    	 FitupRespHandle((ProtoBasis.CommonAnswer) msg.obj);
      	    	 return true;
      	     }
      	     else if(111==msg.arg1)
           	 {
           	   return getCommodityInfoResp((ProtoPlayer.CommodityByCfgNoAns) msg.obj);
           	 }
	         break; 
      
       // For what 61446, any of the three packets is passed to netTimeout; every other message
       // returns false.
       case 61446: 	   
    	   if(26==msg.arg1||(
      	      25==msg.arg1)|| 
                (111==msg.arg1) )
      	   {
      		 return netTimeout();
      	   }
			break; 			
	  
		} 
		return false;
	}


	@Override
	protected void onDestroy() {
		// Deregisters again for the case where the activity ends without the close, back or
		// take-off paths.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}
	
}
//end HerosubEquipActivity
