/*
 * Shows the player's own consigned market listings, each row with a cancel button, and keeps a
 * used/max trade counter. onCreate builds the list and calls requestGoods; answers come back
 * through socketHandleMsg, which passes a goods answer to onGoodsResp to refill mGoodsList and a
 * cancel answer to onCancelConsign to give the item back and drop its row. A row's cancel button
 * carries its list position as its view id; CancelGoodsClick stores it in mCurIndex, which
 * onCancelConsign reads later. The socket listener is added in onResume and removed on pause,
 * stop, destroy and the back key.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidplatform.AndroidGmTexture;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoBasis.CommonAnswer;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.ResAmount;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.eResType;
import com.evnomex.protocol.ProtoBasis.eTradableMaterial;
import com.evnomex.protocol.ProtoPlayer.Commodity;
import com.evnomex.protocol.ProtoPlayer.Equipment;
import com.evnomex.protocol.ProtoPlayer.GoodsAnswer;
import com.evnomex.protocol.ProtoPlayer.GoodsReq;
import com.evnomex.protocol.ProtoPlayer.Treasure;

import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyGoodsSubActivity extends CommonActivity implements SocketMsgListener
{
	private ListView mListView;
	/**
	 * Page bookkeeping: -1 means no page has arrived yet, so requestGoods asks for page 0; after
	 * that it asks for this value plus one, and onGoodsResp overwrites it with the page the server
	 * reports.
	 */
	private int mCurPaeNo = -1;
	/**
	 * Starts true so the first request is sent; onGoodsResp copies the server's has-next flag, and
	 * while false requestGoods sends nothing.
	 */
	private boolean mHasNextPage = true;
	/**
	 * Rows backing the adapter. Indexes here are the adapter positions and also the ids given to
	 * the cancel buttons, so removing an entry shifts the positions of every row after it.
	 */
	private ArrayList<Commodity> mGoodsList = new ArrayList<Commodity>();
	private int mLastItem = 0;
	/**
	 * Written by the cancel click and read when the cancel answer arrives, so it must still point
	 * at the row whose cancel was sent.
	 */
	private int mCurIndex = 0;
	/**
	 * The two caps are used only as the denominator of the counter text, chosen by the player's
	 * VIP flag.
	 */
	public static final int TRADE_NUM_MAX = 5;
	public static final int VIP_TRADE_NUM_MAX = 6;

	TextView tvTradeNum = null;
	/**
	 * Numerator of the counter: set from the goods count of each goods answer and lowered by one
	 * per successful cancel, never below zero.
	 */
	private int curTradeNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a started game the activity closes before any view, adapter or request is set
		// up, so mMyAdapter stays null.
		if(!GmGlobal.isGameStart)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.layout_submygoods);
			mListView	=	(ListView)findViewById(R.id.lv_marketcontent);
			tvTradeNum = (TextView)findViewById(R.id.tv_tradenum);
			mMyAdapter = new MyAdapter(getLayoutInflater());
			mListView.setAdapter(mMyAdapter);	
			// Must exist before any row is built, because getView attaches this single listener to
			// every cancel button.
			mCancelGoodsClick = new CancelGoodsClick();
			// The counter reads zero until the first answer arrives, e.g. "0/6" for a VIP player
			// or "0/5" otherwise.
			String tvStr = "";
			if(GmCenter.instance().getPlayer().mIsVip)
			{
				tvStr = "0/"+VIP_TRADE_NUM_MAX;
			}
			else
			{
				tvStr = "0/"+TRADE_NUM_MAX;
			}
			tvTradeNum.setText(tvStr);
			// mCurPaeNo is still -1 here, so this asks for page 0.
			requestGoods();	
		}
		
	}
	
	/**
	 * Forces every visible row to be rebuilt so icons are looked up again in the AssetManager.
	 */
	public void updateTexture() 
	{
		if(mMyAdapter!=null)
		{
			mMyAdapter.notifyDataSetChanged();
		}
	}

	
	private MyAdapter	mMyAdapter;	
	public class MyAdapter	extends	BaseAdapter
	{
		private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
		public MyAdapter(LayoutInflater layoutInflater)
		{
			mInflater	=	layoutInflater;			
		}
		@Override
		public int getCount() {
			return mGoodsList.size();
		}
		@Override
		public Object getItem(int pos) {
			// Returns null for an out-of-range position instead of throwing; getView reads the
			// list directly and does not go through this.
			if(pos<mGoodsList.size()&&pos>=0)
			{
				return mGoodsList.get(pos);
			}
			return null;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			View viewRet = null;
			Commodity commodity = mGoodsList.get(position);
			AssetManager assetManager = TextureRes.instance().getAssetManager();
			ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
			// The config entry can be null for an unknown cfg number; then iconName keeps its
			// literal placeholder and the row shows no item name or strength level.
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(commodity.getCfgNo());
			
	        AndroidGmTexture texture = null;
	        
			String iconName = "null";
			
			if(itemInfos != null)
			{
				iconName = itemInfos.iconName;
				// The dot is escaped because split takes a regex; only the part before the first
				// dot is kept, so "a.b.png" becomes "a".
				String[] strArr = iconName.split("\\.");
				iconName = strArr[0];
			}
			
			//为了显示方便，如果convertView非空且已有内容，就不需要重新设置一次
			if (convertView != null&&convertView.getId()==position&&convertView.getTag()==commodity) 
			{
				// A reused view gets only its image refreshed. Price, name, count and strength
				// texts keep what was set when it was inflated for this listing at this position.
				viewRet = convertView;
				
				ImageView imgView = (ImageView)viewRet.findViewById(R.id.iv_goodsimg);
				try
				{
					// Resource listings choose their icon from the type of their first ResAmount;
					// every other listing uses the config icon. A resource type outside the four
					// checked leaves texture null and falls through to the default image.
					if(commodity.getType() ==eTradableMaterial.TM_RES )
					{
						ResAmount curRes = commodity.getRes(0);							
						
						if(curRes.getType() == eResType.FOOD)
						{
							texture = (AndroidGmTexture) assetManager.get("resgrain", GmTexture.class);
						}
						else if(curRes.getType() == eResType.IRON)
						{
							texture = (AndroidGmTexture) assetManager.get("resiron", GmTexture.class);
						}
						else if(curRes.getType() == eResType.STONE)
						{
							texture = (AndroidGmTexture) assetManager.get("resstone", GmTexture.class);
						}
						else if(curRes.getType() == eResType.WOOD)
						{
							texture = (AndroidGmTexture) assetManager.get("reswood", GmTexture.class);
						}
					}
					else
					{
					    
					    texture = (AndroidGmTexture) assetManager.get(iconName, GmTexture.class);
					}
					// A missing or invalid texture falls back to "market_default", and the catch
					// below does the same for any exception thrown while picking or drawing the
					// image.
					if(texture!=null && texture.valid()) 
					{
						imgView.setImageBitmap(texture.getBitmap());	
					}
					else
					{
						 texture = (AndroidGmTexture) assetManager.get("market_default", GmTexture.class);
						 imgView.setImageBitmap(texture.getBitmap());
					}
				}
				catch(Exception e)
				{
					texture = (AndroidGmTexture) assetManager.get("market_default", GmTexture.class);
					imgView.setImageBitmap(texture.getBitmap());
				}
			}
			else
			{
				//通过inflate方法将指定的xml布局转换为View对象
				viewRet = mInflater.inflate(R.layout.mygoods_item, null);
				// The view id doubles as a position tag and the tag holds the listing. The reuse test
				// above accepts a recycled view only when both match what is being drawn.
				viewRet.setId(position);
				viewRet.setTag(commodity);
				ImageView imgView = (ImageView)viewRet.findViewById(R.id.iv_goodsimg);
				boolean isRes = false;
				
				try
				{
					if(commodity.getType() ==eTradableMaterial.TM_RES )
					{
						ResAmount curRes = commodity.getRes(0);							
						
						if(curRes.getType() == eResType.FOOD)
						{
							texture = (AndroidGmTexture) assetManager.get("resgrain", GmTexture.class);
						}
						else if(curRes.getType() == eResType.IRON)
						{
							texture = (AndroidGmTexture) assetManager.get("resiron", GmTexture.class);
						}
						else if(curRes.getType() == eResType.STONE)
						{
							texture = (AndroidGmTexture) assetManager.get("resstone", GmTexture.class);
						}
						else if(curRes.getType() == eResType.WOOD)
						{
							texture = (AndroidGmTexture) assetManager.get("reswood", GmTexture.class);
						}
					}
					else
					{
					    
					    texture = (AndroidGmTexture) assetManager.get(iconName, GmTexture.class);
					}
					if(texture!=null && texture.valid()) 
					{
						imgView.setImageBitmap(texture.getBitmap());				
					}
					else
					{
					    
						 texture = (AndroidGmTexture) assetManager.get("market_default", GmTexture.class);
						 imgView.setImageBitmap(texture.getBitmap());
					}
				}
				catch(Exception e)
				{
					texture = (AndroidGmTexture) assetManager.get("market_default", GmTexture.class);
					imgView.setImageBitmap(texture.getBitmap());
				}
				
				Button btnCancel = (Button)viewRet.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(mCancelGoodsClick);
				// The button's id becomes the row position, which CancelGoodsClick reads to find
				// the listing.
				btnCancel.setId(position);
				TextView tvUnitPrice = (TextView)viewRet.findViewById(R.id.tv_unitprice);
				// The pattern always prints two decimals, e.g. 0.5 becomes "0.50" and 62.5 becomes
				// "62.50".
				DecimalFormat df=new DecimalFormat("###0.00");
				// Unit price is total worth over quantity in double arithmetic, e.g. 250 / 4 =
				// 62.5; a zero quantity gives infinity or NaN rather than an exception.
				double untiprice = ((double)commodity.getTotalWorth())/ commodity.getSalesVolume();
				if(untiprice>=1.0f)
					df=new DecimalFormat("###0.00");
				else
					df=new DecimalFormat("###0.00");
				tvUnitPrice.setText(df.format(untiprice));
				TextView tvTotalPrice = (TextView)viewRet.findViewById(R.id.tv_totalprice);
				tvTotalPrice.setText(Integer.toString(commodity.getTotalWorth()));
				TextView tvGoodsNum = (TextView)viewRet.findViewById(R.id.tv_goodsnum);
				String strengthLevel  = "";
				// Rows with a config entry show the name and quantity, e.g. "Sword x 3"; without
				// one only " 3" is shown.
				if(itemInfos != null && !isRes)
				{
					String goodsName = itemInfos.mName;
					int num = commodity.getSalesVolume();
					goodsName +=" x "+num;
					tvGoodsNum.setText(goodsName);
					
					if(commodity.getType() == eTradableMaterial.TM_EQUIPMENT)
					{
						Equipment equipment = commodity.getEquips();
						// Only equipment above level 0 gets a label, e.g. level 2 shows "+2";
						// otherwise the label is set empty.
						if(equipment.getLevel()>0)
						{
							strengthLevel = "+" + equipment.getLevel();
						}
					}
					
				}
				else
				{
				    int num = commodity.getSalesVolume();
					String goodsName =" "+num;
					tvGoodsNum.setText(goodsName);
				}
				TextView tvStrengthLevel = (TextView) viewRet.findViewById(R.id.tv_strengthLevel);
   			 	tvStrengthLevel.setText(strengthLevel);
			}
			// Runs for both fresh and reused rows. Equipment with a config entry gets a 64x64
			// frame picked by quality level; any other row gets a zero-size transparent frame, so
			// a recycled row drops an old frame.
			ImageView effectImg = (ImageView) viewRet.findViewById(R.id.iv_qualityLevelEffect);
			
			
			if(commodity.getType() == eTradableMaterial.TM_EQUIPMENT && itemInfos != null)
			{
				RelativeLayout.LayoutParams effect = new RelativeLayout.LayoutParams(64, 64);
				effectImg.setLayoutParams(effect);
				effectImg.setBackgroundResource( GeneralFunction.getQualityLevelImage(itemInfos.mQualityLevel) );
			}
			else
			{
				RelativeLayout.LayoutParams effect = new RelativeLayout.LayoutParams(0,0);
				effectImg.setLayoutParams(effect);
				effectImg.setBackgroundResource( R.color.transparent );
			}
					
			return viewRet;
		}
	}

	
	/**
	 * Sends one request for all four listing kinds owned by this player and opens a wait dialog
	 * that onGoodsResp closes. When no next page is expected, neither the request nor the dialog
	 * happens.
	 */
	protected void requestGoods()
	{
		if(mHasNextPage)
		{
			Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
			GoodsReq.Builder builder = GoodsReq.newBuilder();
			Instruction.Builder cmd = Instruction.newBuilder();
			cmd.setCmd(eCommand.SHOW_MERCHANDISE);
			builder.setCmd(cmd);
			builder.setIsEquipType(true);
			builder.setIsPropType(true);
			builder.setIsResType(true);
			builder.setIsTreasureType(true);
			builder.setPlayerId(gmPlayer.mPlayerId);
			if(-1==mCurPaeNo)
			{
				builder.setPageNo(0);
			}
			else
			{
				builder.setPageNo(mCurPaeNo+1);
			}
			NetBusiness.getGoods(builder.build());
			showNetDialog(getString(R.string.gettingnetdata));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// registered whenever the page is in front again (onPause and onStop remove it)
		NetBusiness.PutSokcetListener(this);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Removal happens again in onStop, onDestroy and on the back key; every path simply
		// removes this listener.
		NetBusiness.RemoveSocketListener(this);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		NetBusiness.RemoveSocketListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NetBusiness.RemoveSocketListener(this);
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from started activities are ignored; the switch has only a default branch.
		switch(resultCode)
		{
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode== KeyEvent.KEYCODE_BACK)
		{
			// Reports cancellation and stops socket callbacks before the default handling closes
			// the activity.
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	private CancelGoodsClick mCancelGoodsClick;
	public class CancelGoodsClick implements OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			
			// The id is the row position that getView set on the button, not a resource id.
			int index = view.getId();
			mCurIndex = index;
			Commodity sellCom = mGoodsList.get(index);
			if(sellCom!=null)
			{
				// 69: cancel consignment command
				NetBusiness.consign(sellCom,69);
				// The dialog stays up until onCancelConsign, a timeout or a send failure is
				// handled.
				showNetDialog(getString(R.string.commitingdata));
			}
		}
	}

	@Override
	public boolean socketHandleMsg(Message msg) 
	{
		// Stays false unless one of the handlers below reports the message as handled.
		boolean handled = false;
		
		// arg1: 62 = my goods request, 69 = cancel consignment
		switch(msg.what)
		{
			case 61442: // response received
			{
				switch(msg.arg1)
				{
					case 62:
					{
						handled = onGoodsResp((GoodsAnswer)msg.obj,msg.arg2);
						break;
					}
					case 69:
					{
						handled = onCancelConsign((CommonAnswer)msg.obj, msg.arg2);
					    break;
					}
				}
				break;
			}
			
			case 61446: // timeout
			{
				// Timeouts are taken only for the two requests this page sends.
				if(62==msg.arg1
					||69==msg.arg1)
				{
					handled = netTimeout();
				}
				break;
			}
			case 61441: // send failed
			{
				// A send failure is handled only when arg2 is non-zero and the command is one of
				// this page's two.
				if(msg.arg2!=0)
				{
					if(62==msg.arg1
						||69==msg.arg1)
					{
						handled = netSendFail();
					}
				}
				break;
			}
		}
		
		return handled;
	}
	
	/**
	 * On success the cancelled listing is put back on the client: resources are credited only when
	 * the listing's city is the current city, through the generateres task with a ConsumeRes
	 * holding just one filled field; equipment and chests go to the knapsack. The row at mCurIndex
	 * is then removed and the counter lowered. Returns true on success.
	 */
	protected boolean onCancelConsign(CommonAnswer answer, int err)
	{
		cancelNetDialog();
		boolean handled = false;
		if(answer!=null&&err==0)
		{
			//撤销寄售成功
			Commodity myConsigned = mGoodsList.get(mCurIndex);
			if(myConsigned!=null)
			{
				//获取物品
				Player.GmKnapsack knapsack = GmCenter.instance().getKnapsack();
				
				if(eTradableMaterial.TM_RES == myConsigned.getType())
				{
					if(myConsigned.getCityId() == GmCenter.instance().getGmCityInfo().mCityId)
					{
						GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
						ConsumeRes curRes = new ConsumeRes();
						ResAmount cur = myConsigned.getRes(0);
						if(cur.getType() == eResType.FOOD)
						{
							curRes.mGrain = cur.getAmount();
						}
						else if(cur.getType() == eResType.IRON)
						{
							curRes.mIron = cur.getAmount();
						}
						else if(cur.getType() == eResType.STONE)
						{
							curRes.mStone = cur.getAmount();
						}
						else if(cur.getType() == eResType.WOOD)
						{
							curRes.mWood = cur.getAmount();
						}
						generateRes.addGeneratedRes(curRes);
					}
				}
				else if(eTradableMaterial.TM_EQUIPMENT == myConsigned.getType())
				{
					knapsack.addEquipment(myConsigned.getEquips());
				}
				else if(eTradableMaterial.TM_TRESURE_CHEST == myConsigned.getType())
				{
					knapsack.addTreasureChest(myConsigned.getChest());
				}
				else if(eTradableMaterial.TM_TRESURE == myConsigned.getType())
				{
					// The treasure is rebuilt so the returned amount is the listed quantity, e.g.
					// a listing of 3 comes back as a treasure with amount 3, keeping id, cfg
					// number, place time and level.
					Treasure treasure = myConsigned.getTreasure();
					Treasure.Builder temp = Treasure.newBuilder();
					temp.setId(treasure.getId());
					temp.setCfgNo(treasure.getCfgNo());
					temp.setAmount(myConsigned.getSalesVolume());
					temp.setPlaceTime(treasure.getPlaceTime());
					temp.setLevel(treasure.getLevel());
					knapsack.addTreasure(temp.build());
				}
				mGoodsList.remove(mCurIndex);
				mMyAdapter.notifyDataSetChanged();
				
				
				
				if(curTradeNum>0)
				{
					curTradeNum--;
					String tvStr = "";
					if(GmCenter.instance().getPlayer().mIsVip)
					{
						tvStr = curTradeNum + "/" + VIP_TRADE_NUM_MAX;
					}
					else
					{
						tvStr = curTradeNum + "/" + TRADE_NUM_MAX;
					}
					tvTradeNum.setText(tvStr);
				}
			}
			
			handled = true;
		}
		else
		{
			// An error or empty answer shows the error dialog and leaves the list unchanged,
			// returning false.
			showErrorDialog(err);
		}
		return handled;
	}
	
	protected boolean onGoodsResp(GoodsAnswer answer, int err)
	{
		cancelNetDialog();
		boolean handled = false;
		if(answer!=null&&err==0)
		{
			// Each answer replaces the rows with that page's listings, keeping only those whose
			// merchant id is this player's.
			mGoodsList.clear();
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			for(int i = 0;i<answer.getGoodsCount();i++)
			{
				Commodity commodity = answer.getGoods(i);
				if(commodity.getMerchantId() == player.mPlayerId)
				{
					mGoodsList.add(commodity);
				}
			}
			// Counts every listing in the answer, including any filtered out above.
			curTradeNum = answer.getGoodsCount();

			String tvStr = "";
			if(player.mIsVip)
			{
				tvStr = curTradeNum + "/" + VIP_TRADE_NUM_MAX ;
			}
			else
			{
				tvStr = curTradeNum + "/" + TRADE_NUM_MAX;
			}
			tvTradeNum.setText(tvStr);
			if(mMyAdapter!=null) 
			{
				mMyAdapter.notifyDataSetChanged();
			}
			handled = true;
		}
		
		return handled;
	}
	
	/**
	 * Scroll listener that asks for the next page. E.g. first position 5 with 4 visible gives last
	 * item 8; with 9 rows total, 8 is below 9, so no request is sent.
	 */
	public class GoodsScroll implements OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scollState) 
		{
		}

		@Override
		public void onScroll(AbsListView absListView, int firstPos, int visibleCount,
				int totalCount) 
		{
			mLastItem = firstPos+visibleCount-1;
			if (mLastItem >= totalCount) 
			{
				requestGoods();
			}
		}
	}
}
