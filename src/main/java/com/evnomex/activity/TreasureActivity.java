/*
 * Shows the player's knapsack as a fixed grid of goodsRow by goodsColumn cells and routes taps on
 * items to detail screens. onCreate sizes the cells, draws an empty grid, registers for socket
 * messages, requests the knapsack and shows a waiting dialog. When socketHandleMsg gets the reply,
 * playerKnapsackRespHandle flattens four item lists into TreasuresList, sorts them by placement
 * time and redraws the grid. Results from the detail screens either request the knapsack again or
 * redraw from local data. The close button and the back key both unregister the listener and
 * return OK only when the screen was opened from the hero screen.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnomex.model.ActivityJumper;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;
import java.util.List;

public class TreasureActivity extends CommonActivity implements SocketMsgListener{
	/**
	 * Rebuilt from scratch by initTreasuresList on each refresh; its order after sorting decides
	 * which cell each item lands in.
	 */
	private List<TreasureInfo> TreasuresList;//物品数组

	private Player.GmKnapsack gmKnapsack;
	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;
	/**
	 * Rows times columns gives 70 cells; items are placed row by row, and entries that do not fit
	 * in these cells get no view.
	 */
	private int goodsRow=10;//物品行数
	private int goodsColumn=7;//物品列数
	/**
	 * Overwritten in onCreate by calculateBitmapSize before any grid is drawn.
	 */
	private int goodImgWidth=90;
	private int goodImgHeight=90;

	private double percentInWindow = 0.9;
	
	private GmCenter gmCenter=GmCenter.instance();
	
	/**
	 * Cap on the count shown in one cell for a stackable item; larger amounts spill into following
	 * cells.
	 */
	private int MaxLapCnt;
	
	/**
	 * Bundle key under which the tapped item's id is passed to the detail screens.
	 */
	private String treasureIdKey="treasureId";
	
	private String jumpIdentifier=null;
	
	private String wheretoKnapsack=null;

	public TreasureActivity()
	{
		// The result is discarded here; the knapsack used for display is read again in onCreate
		// and freshScreen.
		gmCenter.getKnapsack();
		MaxLapCnt=999;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!GmGlobal.isGameStart){ 
			this.finish();
	}else{
		setContentView(R.layout.layout_treasure);
		
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(TreasureActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent,0);
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				NetBusiness.RemoveSocketListener(TreasureActivity.this);
				if(ActivityJumper.enterKnapsackFromHero.equals(wheretoKnapsack))
				{
					setResult(RESULT_OK,null);
				}
				else
				{
					setResult(RESULT_CANCELED,null);
				}
				finish();
			}
		});
		
		// Compared later with ActivityJumper.enterKnapsackFromHero to choose RESULT_OK or
		// RESULT_CANCELED on close.
		wheretoKnapsack = getIntent().getStringExtra("gotoKnapsack");
		
		goodImgWidth=calculateBitmapSize(); 
		// Cells are square, so the height follows the computed width.
		goodImgHeight=goodImgWidth;

		gmKnapsack=gmCenter.getKnapsack();

		// The listener is registered before the request goes out so the reply reaches
		// socketHandleMsg.
		NetBusiness.PutSokcetListener(this);
		// Needs goodImgWidth to be computed already, which is why it follows calculateBitmapSize.
		preInitInterface();
		NetBusiness.getPlayerKnapsack(gmCenter.getPlayer().mPlayerId);
		showNetDialog(getString(R.string.dataRequesting));
		
		}
	}
	
	/**
	 * Splits 90 percent of the screen width evenly across the columns, e.g. a 1080-pixel-wide
	 * screen gives 0.9 * 1080 / 7 = 138.857, truncated to 138 pixels per cell.
	 */
	private int calculateBitmapSize()
	{
		WindowManager manage = this.getWindowManager();
        Display display = manage.getDefaultDisplay();
        display.getHeight();
        int screenW = display.getWidth();
        
        return (int)(percentInWindow*screenW/goodsColumn);
	}
	
	/**
	 * Copies treasures, then treasure chests, then equipment, then general goods into one list of
	 * TreasureInfo; only equipment sets mQualityLevel, and equipment leaves amount at 0.
	 */
	public void initTreasuresList(Player.GmKnapsack gmKnapsack)
	{
		TreasuresList = new ArrayList<TreasureInfo>();
		ArrayList<Player.GmTreasure> Treasures= gmKnapsack.mGmTreasures;
		
		for (int i = 0; i < Treasures.size(); i++)
		{
			Player.GmTreasure treasure= Treasures.get(i);
			TreasureInfo treasureInfo = new TreasureInfo();
			treasureInfo.mId = treasure.mId;
			treasureInfo.mType = treasure.mType;
			treasureInfo.mLevel = treasure.mLevel;
			treasureInfo.amount = treasure.mAmount;
			treasureInfo.mTime = treasure.placeTime;
			treasureInfo.mName = treasure.mName;
			treasureInfo.iconName = treasure.iconName;
			treasureInfo.canOverlap = treasure.canOverlap;
			TreasuresList.add(treasureInfo); 

		}
		
		ArrayList<Player.GmTreasureChest> treasureChests= gmKnapsack.mGmTreasureChests;
		
		for (int i = 0; i < treasureChests.size(); i++)
		{
			Player.GmTreasureChest treasureChest= treasureChests.get(i);
			TreasureInfo treasureInfo = new TreasureInfo();
			treasureInfo.mId = treasureChest.mId;
			// Chests carry no type of their own, so they are tagged 6, which treasureClick uses to
			// open the chest screen.
			treasureInfo.mType = 6; // 宝箱
			treasureInfo.mLevel = treasureChest.mLevel;
			treasureInfo.mTime = treasureChest.placeTime;
			treasureInfo.mName = treasureChest.mName;
			treasureInfo.iconName = treasureChest.iconName;
			treasureInfo.canOverlap = treasureChest.canOverlap;
			treasureInfo.amount = treasureChest.mAmount;
			TreasuresList.add(treasureInfo);
		
		}

		ArrayList<Player.GmEquipment> Equipments= gmKnapsack.mGmEquipments;
		
		for (int i = 0; i < Equipments.size(); i++)
		{
			Player.GmEquipment equipment= Equipments.get(i);
			TreasureInfo treasureInfo = new TreasureInfo();
			treasureInfo.mId = equipment.mId;
			treasureInfo.mType = equipment.mType;
			treasureInfo.mLevel = equipment.mLevel;
			treasureInfo.mTime = equipment.mTimer;
			treasureInfo.mName = equipment.mName;
			treasureInfo.iconName = equipment.mIconName;
			treasureInfo.canOverlap = equipment.canOverlap;
			treasureInfo.mQualityLevel = equipment.mQualityLevel;
			TreasuresList.add(treasureInfo);
		}
		
		ArrayList<Player.GeneralGoods> generalGoodsList= gmKnapsack.mGeneralGoodsList;
		
		for (int i = 0; i < generalGoodsList.size(); i++)
		{
			Player.GeneralGoods goods= generalGoodsList.get(i);
			TreasureInfo treasureInfo = new TreasureInfo();
			treasureInfo.mId = goods.mId;
			treasureInfo.amount = goods.mAmount;
			treasureInfo.mType = goods.mType;
			treasureInfo.mLevel = goods.mLevel;
			treasureInfo.mTime = goods.placeTime;
			treasureInfo.mName = goods.mName;
			treasureInfo.iconName = goods.iconName;
			treasureInfo.canOverlap = goods.canOverlap;
			TreasuresList.add(treasureInfo);
		}
	}
	
	
	/**
	 * Insertion sort by mTime ascending, done in place; the strict comparison keeps equal times in
	 * their earlier order, so ties stay grouped by the category order of initTreasuresList.
	 */
	public void SortTreasuresByTime(List<TreasureInfo> treasureList)
	{
		for (int i = 1; i < treasureList.size(); i++)
		{
			TreasureInfo tmpTreasure = treasureList.get(i);
			long key = tmpTreasure.mTime;
			int j;

			for (j = i - 1; j >= 0
					&& treasureList.get(j).mTime > key; j--)
			{
				treasureList.set(j + 1, treasureList.get(j));
			}
			treasureList.set(j + 1, tmpTreasure);
		}
	}
	
	private class TreasureInfo
	{
		long mId = 0; // 物品ID
		int mType = 0; // 物品种类
		String mName = null; // 物品名字
		int mLevel = 0;
		int amount = 0; // 数目
		long mTime = 0;
		String iconName = null;
		public boolean canOverlap = false;
		public int mQualityLevel = 0;
	}
	
	/**
	 * Returns null once index reaches the list size, which is how InitInterface leaves the
	 * remaining cells empty.
	 */
	public TreasureInfo getTreasureByIndex(int index)
	{
		if(index<TreasuresList.size())
		{
			return TreasuresList.get(index);
		}
		return null;		
	}
	
	/**
	 * Linear search returning the first entry with a matching mId in list order, or null when none
	 * matches.
	 */
	public TreasureInfo getTreasureById(long treasureId)
	{
		TreasureInfo treasureInfo=null;
		for(int i=0;i<TreasuresList.size();i++)
		{
			if(TreasuresList.get(i).mId == treasureId)
			{
				treasureInfo=TreasuresList.get(i);
				break;
			}
		}
		return treasureInfo;
	}
	
	/**
	 * Draws only empty grid images, so the screen has its layout while the knapsack request is
	 * pending.
	 */
	public void preInitInterface()
	{
		LinearLayout goodsLayout=(LinearLayout)findViewById(R.id.ll_building2);
		
		goodsLayout.removeAllViews();

		// 材料界面
		LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(goodImgWidth,goodImgHeight);
		for (int i = 0; i < goodsRow; i++)
		{
			LinearLayout goodsLine = new LinearLayout(this);
			goodsLine.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < goodsColumn; j++)
			{
				ImageView gridView = new ImageView(this);
				gridView.setLayoutParams(gridViewParams);
				gridView.setImageResource(R.drawable.grid);
				goodsLine.addView(gridView);
			}
			goodsLayout.addView(goodsLine);
		}
		
	}
	
	public String intToString(int num)
	{
		
		return Integer.toString(num);
	}
	
	/**
	 * Walks the cells row by row with index pointing at the current item and lapCnt holding how
	 * much of a stackable item is still left to show.
	 */
	public void InitInterface()
	{
		int index=0;
		int lapCnt=0;

		LinearLayout goodsLayout=(LinearLayout)findViewById(R.id.ll_building2);
		
		goodsLayout.removeAllViews();

		// 材料界面
		LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(goodImgWidth,goodImgHeight);
		RelativeLayout.LayoutParams elemarams = new RelativeLayout.LayoutParams(goodImgWidth,goodImgHeight);
		for (int i = 0; i < goodsRow; i++)
		{
			LinearLayout goodsLine = new LinearLayout(this);
			goodsLine.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < goodsColumn; j++)
			{
				LayoutInflater layoutIn=getLayoutInflater();
				View treasureView=layoutIn.inflate(R.layout.treasure_sub, null);
				
				View gridImg=treasureView.findViewById(R.id.gridImg);
				gridImg.setLayoutParams(elemarams);
				gridImg.setBackgroundResource(R.drawable.grid);
				
				
				View treasureImage=treasureView.findViewById(R.id.treasureImage);
				TextView levelTextView=(TextView)treasureView.findViewById(R.id.treasureLevel);
				treasureImage.setLayoutParams(gridViewParams);
				
				TreasureInfo treasure;
				// A nonzero lapCnt means the previous cell showed a full stack of the same item,
				// so this cell continues it without advancing index first.
				if(lapCnt!=0)
				{
					// 可叠加物品超过单格上限时，剩余数目续占下一格
					treasure=getTreasureByIndex(index);
					treasureView.setTag(treasure.mId);
					treasureClick treasureClickListener = new treasureClick();
					treasureView.setOnClickListener(treasureClickListener);
					
					String iconName=treasure.iconName;
					try
					{
						treasureImage.setBackgroundResource(GeneralFunction.getDrawableId(iconName));
					}
					catch(Exception e)
					{
						treasureImage.setBackgroundResource(R.drawable.market_default);
						e.printStackTrace();	
					}
					
					// Example with MaxLapCnt 999 and amount 2500: the first cell shows 999 and
					// leaves 1501, the second shows 999 and leaves 502, the third shows 502 and
					// moves index to the next item.
					if(lapCnt/MaxLapCnt!=0)
					{
						levelTextView.setText(intToString(MaxLapCnt));
						lapCnt-=MaxLapCnt;
						if(lapCnt==0)
						{
							index++;
						}
					}
					else
					{
						levelTextView.setText(intToString(lapCnt%MaxLapCnt));
						lapCnt=0;
						index++;
					}
					
				}
				else
				{
					// A null item here means the list is used up and the cell stays an empty
					// inflated view.
					treasure=getTreasureByIndex(index);
					if(treasure!=null)
					{
					int treasureLevel=treasure.mLevel;
					int treasureType=treasure.mType;
					
					// The id in the tag is what treasureClick reads back to find the item.
					treasureView.setTag(treasure.mId);
					treasureClick treasureClickListener = new treasureClick();
					treasureView.setOnClickListener(treasureClickListener);
					
					String iconName=treasure.iconName;
					try
					{
						treasureImage.setBackgroundResource(GeneralFunction.getDrawableId(iconName));
					}
					catch(Exception e)
					{
						treasureImage.setBackgroundResource(R.drawable.market_default);
						e.printStackTrace();	
					}
					
					// 装备类：武器、口盔、鞋、手套、衣服
					if(1==treasureType || 3==treasureType || 2==treasureType || 5==treasureType || 4 == treasureType)
					{
						// Equipment shows its level as "+n"; if it is also stackable, the count
						// written below replaces this text.
						levelTextView.setText("+"+intToString(treasureLevel));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = android.view.Gravity.TOP;
						lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_size);
						levelTextView.setLayoutParams(lp);
						
						ImageView effectImg = (ImageView)treasureView.findViewById(R.id.iv_qualityLevelEffect);
						effectImg.setLayoutParams(elemarams);
						effectImg.setBackgroundResource(GeneralFunction.getQualityLevelImage(treasure.mQualityLevel));
					}
	            	
						// An amount of exactly 999 shows 999 in one cell, lapCnt drops to 0 and
						// index advances, so no extra cell is used; an amount of 0 shows "0".
						if(treasure.canOverlap==true)
						{
							
							lapCnt=treasure.amount;
							if(lapCnt/MaxLapCnt!=0)
							{
								levelTextView.setText(intToString(MaxLapCnt));
								lapCnt-=MaxLapCnt;
								if(lapCnt==0)
								{
									index++;
								}							
							}
							else
							{
								levelTextView.setText(intToString(lapCnt%MaxLapCnt));
								lapCnt=0;
								index++;
							}
						}
						else
						{
							// Items that do not stack always take exactly one cell.
							index++;
						}
					}
				}
	            	
				goodsLine.addView(treasureView);
			}
			goodsLayout.addView(goodsLine);
		}
		// The buy listener is attached only here, so it exists only after the first successful
		// refresh.
		Button btnBuytreasure = (Button) findViewById(R.id.treasureBuy);
		Buytreasure buytreasureListener=new Buytreasure();
		btnBuytreasure.setOnClickListener(buytreasureListener);
		
		}
	
	/**
	 * Picks the detail screen from the item's type: 1 to 5 go to equipment, 6 to the chest screen
	 * and every other type to the generic prop screen, each with the id and a jump identifier.
	 */
	public class treasureClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Only cells that got an item have a tag and listener, so the cast always sees a Long
			// here.
			long treasureId=(Long)v.getTag();
		    TreasureInfo treasure = getTreasureById(treasureId);
			int treasureType=treasure.mType;
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			
			// 装备类：武器、口盔、鞋、衣服、手套
			if(1==treasureType ||
			   3==treasureType || 
			   2==treasureType  ||
			   4==treasureType  ||
			   5 == treasureType)
			{
				intent.setClass(TreasureActivity.this, EquipmentsActivity.class);
				bundle.putLong(treasureIdKey, treasureId);
				bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getEquipmentFromKnapsack);
			}
			else if(6==treasureType) // 宝箱
			{
				intent.setClass(TreasureActivity.this, TreasureChestActivity.class);
				bundle.putLong(treasureIdKey, treasureId);
				bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getTreasureChestFromKnapsack);
			}
			else
			{
				intent.setClass(TreasureActivity.this, GenericPropActivity.class);
				bundle.putLong(treasureIdKey,treasureId);
				bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getPropFromKnapsack);
			}
			
			intent.putExtras(bundle);
			startActivityForResult(intent,0);
			}
	}
	
	public class Buytreasure implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			
			Intent intent=new Intent();
			intent.setClass(TreasureActivity.this, ShoppingMallActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.enterShoppingMallFromKnapsack);
			
			intent.putExtras(bundle);
			
			startActivityForResult(intent,0);
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		}
	
    /**
     * Redraws from the knapsack already held by gmCenter without a network request.
     */
    public void freshScreen()
	{
    	gmKnapsack=gmCenter.getKnapsack();
		initTreasuresList(gmKnapsack);
		SortTreasuresByTime(TreasuresList);
    	InitInterface();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dispatches on resultCode only; requestCode is 0 for every screen started here.
		switch (resultCode) 
		{
		case RESULT_CANCELED: //返回时，界面不变
			return;
		case RESULT_OK:
			if(data != null)
			{
				jumpIdentifier=data.getStringExtra(ActivityJumper.jumpIdentifier);
				
				// Opening or selling a chest changes the knapsack, so the grid is cleared and the
				// knapsack is fetched again; any other identifier leaves the screen as it is.
				if(ActivityJumper.openTreasureChestFromKnapsack.equals(jumpIdentifier) || ActivityJumper.sellTreasureChestFromKnapsack.equals(jumpIdentifier))
				{
					preInitInterface();
					NetBusiness.getPlayerKnapsack(gmCenter.getPlayer().mPlayerId);
					showNetDialog(getString(R.string.dataRequesting));
				}			
			}
			else
			{
				// An OK result without data redraws from local data through freshScreen.
				freshScreen();
			}
			break;
		default:
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Same exit path as the close button; super.onKeyDown still runs after finish.
			NetBusiness.RemoveSocketListener(this);
				if(ActivityJumper.enterKnapsackFromHero.equals(wheretoKnapsack))
				{
					setResult(RESULT_OK,null);
				}
				else
				{
					setResult(RESULT_CANCELED,null);
				}
				finish();
		}
		return super.onKeyDown(keyCode, event);
		
	}
	  public class MsgHandle extends Handler
  	 {
  		@Override
  		public void handleMessage(Message msg)
      	{
      	}
  	 }

		
		/**
		 * Cancels the waiting dialog first in every case; a null answer returns false without an
		 * error dialog, and a non-OK code shows the error number.
		 */
		public boolean playerKnapsackRespHandle(ProtoPlayer.PlayerInfoAnswer answer)
		{
			cancelNetDialog();
			boolean isOK=true;
		
			if(null!=answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
			{
					// Reads the gmKnapsack field set in onCreate rather than reading it from
					// gmCenter again.
					initTreasuresList(gmKnapsack);
					SortTreasuresByTime(TreasuresList);
					InitInterface();
			}else
			{
				isOK=false;
				if(null!=answer)
				{
					showErrorDialog(answer.getErrCode().getNumber());
				}
			}
			
			return isOK;
		}
		
		
		@Override
		public boolean socketHandleMsg(Message msg)
		{
			// Only messages with arg1 17 are handled; anything else, or an unlisted what, falls
			// through and returns false so other listeners can take it.
			switch(msg.what)
			{
			 case 61441: // 发送失败
	             // A send failure is handled only when arg2 is nonzero as well.
	             if(0 != msg.arg2 && 17 == msg.arg1)
	             {
	            	 return netSendFail();
	             }
	             break;
			case 61442: // 接收成功
				if(msg.arg1 == 17)
				{
					// Always reports the message as handled, even when the answer carried an
					// error.
					playerKnapsackRespHandle((ProtoPlayer.PlayerInfoAnswer)msg.obj);
					return true;
				}
				break;
			case 61446: // 网络超时
				if(msg.arg1 == 17)
				{
					return netTimeout();
				}
			}
			return false;
		}
		@Override
		protected void onDestroy()
		  {
			  
			  super.onDestroy();
		  }

}
