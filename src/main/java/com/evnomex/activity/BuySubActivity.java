/*
 * Shows a paged market list of goods that other players sell, filtered by a category tab, and lets
 * the player buy one with their own copper or, when started with the "isalliance" extra, with
 * alliance copper from the four resource tabs only. changeTab resets the shared list and paging
 * state and then calls requestGoods, which sends a page request. Replies come back through
 * socketHandleMsg, the per-category handlers check them against the current tab, and goodsListAdd
 * merges them into mGoodsList, skipping consign ids it already holds. MyAdapter draws mGoodsList
 * and gives each row's buy button to BuyGoodsClick, which uses the button id as the list index;
 * scrolling to the last row asks for the next page.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidplatform.AndroidGmTexture;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gameview.MarketGoodsSelectDlg;
import com.evnomex.gameview.OnResultListener;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BuySubActivity extends CommonActivity implements SocketMsgListener
{
	/**
	 * Number of the last page received, taken from answer.getCurPage by the category handlers; -1
	 * means no page yet, so requestGoods asks for page 0, otherwise for mCurPaeNo+1. clearData
	 * puts it back to -1.
	 */
	private int mCurPaeNo=-1;
	/**
	 * Copied from answer.getHaveNext; while false, requestGoods sends nothing, so scrolling to the
	 * bottom stops asking for pages.
	 */
	private boolean mHasNextPage=true;			//是否有下一页
	/**
	 * Set once in onCreate from the intent extra; it picks the copper source, the AL_BUY_RES
	 * command and the unionActivityExit check in socketHandleMsg.
	 */
	private boolean mIsAlliance=false;			//是否是联盟的购买
	/**
	 * The four resource tabs are looked up in both modes; the other tab fields are only assigned
	 * outside alliance mode and stay null there.
	 */
	private Button mTabGrain;				//表征3种资源的tab
	private Button mTabIron;
	private Button mTabStone;
	private Button mTabWood;
	
	private Button mTabHorse;				//表征兵器(5个分支)的tab
	private Button mTabKnife;
	private Button mTabCorselet;
	private Button mTabBook;
	private Button mTabJade;
	
	private Button mTabBox;				//表征道具类(3个分支)的tab
	private Button mTabKey;
	private Button mTabStrenthenStone;
	
	private Button mTabTreasure;			//表征珍宝类的tab
	
	/**
	 * Null until onCreate calls changeTab(mTabGrain); requestGoods returns early while it is null,
	 * and getView and the reply handlers read its id.
	 */
	private Button mCurTab;				//当前选择的tab
	private ArrayList<ProtoPlayer.Commodity> mGoodsList=new ArrayList<ProtoPlayer.Commodity>();
							//服务器显示在转购货品列表上的所有货品
							//该项会表征所有货品列表信息，不同的页通过mCurPaeNo的信息来区分
	private ListView mListView;
	/**
	 * Must be created before the first changeTab, because changeTab and clearData call
	 * notifyDataSetChanged on it.
	 */
	private MyAdapter mMyAdapter;
	private int mLastItem=0;
	/**
	 * Set on each buy click and read again when the buy reply arrives to credit the purchase
	 * locally; a second click before that reply replaces it.
	 */
	private ProtoPlayer.Commodity mCommodity=null;	//要购买的货品
		
	private BuyGoodsClick mBuyGoodsClick;					//购买的响应事件
	/**
	 * Category code 1 to 9 given by changeTab to each non-resource tab; it is matched against
	 * ItemInfos.mItemType to choose the default item and passed to the selection dialog. Resource
	 * tabs leave it unchanged.
	 */
	private int mItemType=0;
	/**
	 * Config id of the chosen item; requestGoods sends it as cfgNo only while the detail row is
	 * visible.
	 */
	private int mGoodsId=0;
	/**
	 * Its visibility also serves as the marker for an item category: changeTab and requestGoods
	 * test View.VISIBLE to decide whether an item filter applies.
	 */
	private LinearLayout mLLDetail;
	private Button mBtnDetail;

	private MarketGoodsSelectDlg mGoodsSelectDlg; 
	

	/**
	 * 功能描述：购买的响应事件
	 */
	public class BuyGoodsClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// getView sets each buy button's id to its row position, so the id indexes mGoodsList
			// directly; ArrayList.get throws for an index out of range rather than returning null.
			int index=v.getId();
			mCommodity=mGoodsList.get(index);
			if (null==mCommodity)
			{
				return;
			}
			//金钱不足时提示
			
			if(mIsAlliance == false)
			{
				// Personal copper is read by filling a new ConsumeRes from the "generateres" task.
				GenerateRes genRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
				ConsumeRes curRes = new ConsumeRes();
				genRes.getGeneratedRes(curRes);				
				// Example: total worth 500 against 300 copper shows the lack-of-copper toast and
				// sends nothing.
				if (mCommodity.getTotalWorth()>curRes.mCopper)
				{
					Toast.makeText(BuySubActivity.this, getString(R.string.lackCopper), Toast.LENGTH_SHORT).show();
					return;
				}
				ProtoPlayer.Buy.Builder buy=ProtoPlayer.Buy.newBuilder();
				buy.setGoods(mCommodity);
				buy.setBuyerCityId(GmCenter.instance().getGmCityInfo().mCityId);
				ProtoBasis.Instruction.Builder cmd=ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.BUY);
				buy.setCmd(cmd);
				// The reply reaches socketHandleMsg with arg1 61 and goes to onPlayerBuyResp,
				// which cancels the network dialog shown next.
				NetBusiness.BuyCommodity(buy.build());
				showNetDialog(getString(R.string.dataRequesting));
			}
			else
			{
				// Alliance buys check the union's copper instead and set no buyer city; the reply
				// comes back with arg1 2031 to onAllianceBuyResp.
				Union.GmUnionResource unionRes =  new Union.GmUnionResource();
				GmCenter.instance().getUnionResourceInfo().getUnionResource(unionRes);
				
				if (mCommodity.getTotalWorth() > unionRes.mCopper)
				{
					Toast.makeText(BuySubActivity.this, getString(R.string.lackCopper), Toast.LENGTH_SHORT).show();
				}
				else
				{
					ProtoPlayer.Buy.Builder buy=ProtoPlayer.Buy.newBuilder();
					buy.setGoods(mCommodity);
					ProtoBasis.Instruction.Builder cmd=ProtoBasis.Instruction.newBuilder();
					cmd.setCmd(ProtoBasis.eCommand.AL_BUY_RES);
					buy.setCmd(cmd);
					NetBusiness.allianceBuyRes(buy.build());
					showNetDialog(getString(R.string.dataRequesting));
				}
			}
		}
		
	}
	
	/**
	 * 功能描述：显示商品的ListView的适配器
	 */
	public class MyAdapter extends BaseAdapter {
	    //create the layout inflater
	    private LayoutInflater mInflater;

	    public MyAdapter(LayoutInflater li) {
	        mInflater=li;
	    }

		@Override
		public int getCount() {
			// The count always follows mGoodsList, so every change to the list must be followed by
			// notifyDataSetChanged.
			return mGoodsList.size();
		}

		@Override
	    public Object getItem(int arg0) {
			// Positions outside the list give null instead of throwing.
			if (arg0<mGoodsList.size() && arg0>=0)
			{
				return mGoodsList.get(arg0);
			}
	        return null;
	    }

	    @Override
	    public long getItemId(int arg0) {
	        // The row position doubles as the item id.
	        return arg0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ProtoPlayer.Commodity commodity=mGoodsList.get(position);
	    	AssetManager assetManager=TextureRes.instance().getAssetManager();	    	
			// Config entry for the goods' cfgNo; when there is none, iconName stays "null" and the
			// item name and quality frame are skipped further down.
			ItemsAttribute itemsAttribute=ConfigRes.instance().getItemsAttribute(false);
			String iconName = "null";
			ItemsAttribute.ItemInfos itemInfos=itemsAttribute.getItemInfosById(commodity.getCfgNo());
			if (null != itemInfos)
			{			
				iconName = itemInfos.iconName;			
				// Keeps the text before the first dot, e.g. "sword.png" becomes "sword", which is
				// the key used with the asset manager.
				String[] ico=iconName.split("\\.");		
				iconName = ico[0];		
			}
	    	
	        if (convertView==null) 
	        {
	        	convertView = mInflater.inflate(R.layout.buy_item, null);
	        }
	        // Recycled rows get their position id again on every bind, so a reused view never
	        // keeps an old index.
	        convertView.setId(position);
	        ImageView imgView=(ImageView)convertView.findViewById(R.id.iv_goodsimg);
	        
	        boolean isRes = false;
	        try
			{
				AndroidGmTexture goodsIcon=null;
				// The four resource tabs use fixed resource textures and set isRes, so the row
				// shows only a count; every other tab uses the item's own icon.
				if (mCurTab.getId() == R.id.btn_tabgrain)
				{
					goodsIcon = (AndroidGmTexture)assetManager.get("resgrain", GmTexture.class);
					isRes = true;
				}
				else if (mCurTab.getId() == R.id.btn_tabiron)
				{
					goodsIcon = (AndroidGmTexture)assetManager.get("resiron", GmTexture.class);
					isRes = true;
				}
				
				else if (mCurTab.getId() == R.id.btn_tabstone)
				{
					 goodsIcon = (AndroidGmTexture)assetManager.get("resstone", GmTexture.class);
					 isRes = true;
				}
				else if (mCurTab.getId() == R.id.btn_tabwood)
				{
					goodsIcon = (AndroidGmTexture)assetManager.get("reswood", GmTexture.class);
					isRes = true;
				}
				else
				{
					goodsIcon = (AndroidGmTexture)assetManager.get(iconName, GmTexture.class);
				}
				
				// A missing or invalid texture is replaced by "market_default".
				if (null==goodsIcon || false==goodsIcon.valid())
	 			{
	 				
	 				goodsIcon = (AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
	 				imgView.setImageBitmap(goodsIcon.getBitmap());
	 			}
	 			else
	 			{
	 				imgView.setImageBitmap(goodsIcon.getBitmap());
	 			}
	 			
	 		}
	 		catch(Exception e)
	 		{
	 			// Any exception while loading the icon also falls back to "market_default".
	 			AndroidGmTexture goodsIcon=(AndroidGmTexture)assetManager.get("market_default", GmTexture.class);
				imgView.setImageBitmap(goodsIcon.getBitmap());
	 		}		
	 		
	        RelativeLayout rl_sale=(RelativeLayout)convertView.findViewById(R.id.rl_sale);
	        // The buy button is the first child of rl_sale; all rows share one listener, and the
	        // id set next tells it which row was pressed.
	        Button btnBuy=(Button)rl_sale.getChildAt(0);
	        btnBuy.setOnClickListener(mBuyGoodsClick);
	        btnBuy.setId(position);
	        TextView saleplayer=(TextView)convertView.findViewById(R.id.tv_saleplayer);
	        saleplayer.setText(commodity.getMerchantName());
	        TextView unitprice=(TextView)convertView.findViewById(R.id.tv_unitprice);	        
	        
			DecimalFormat df = new DecimalFormat("###0.00");
			
			// Unit price is total worth divided by sales volume, e.g. 450 / 100 shows "4.50" with
			// pattern ###0.00; with a volume of 0 the double division yields Infinity or NaN
			// rather than throwing.
			double fPrice = (double)commodity.getTotalWorth()/(double)commodity.getSalesVolume();
			if ( fPrice >= (double)1.0f )
			{
				df = new DecimalFormat("###0.00");
			}			
			String formatStr = df.format(fPrice);			
			unitprice.setText(formatStr);
	        
	        TextView totalprice=(TextView)convertView.findViewById(R.id.tv_totalprice);
	        totalprice.setText(Integer.toString(commodity.getTotalWorth()));
	        TextView goodsnum=(TextView)convertView.findViewById(R.id.tv_goodsnum);
	        String strengthLevel="";     
	        
	        ImageView qualityLevelEffect = (ImageView)convertView.findViewById(R.id.iv_qualityLevelEffect);
			// Items with a config entry show "<name> x 3" for three units; equipment also gets
			// "+N" when its level is above 0 and a 64 x 64 quality frame. Resources and unknown
			// items show only the bare count.
			if(itemInfos != null && isRes == false){
			
				String goodsStr=itemInfos.mName;
				int goodsCount=commodity.getSalesVolume();
				goodsStr+=" x "+goodsCount;
				goodsnum.setText(goodsStr);
				if(commodity.getType()==ProtoBasis.eTradableMaterial.TM_EQUIPMENT)
				{			
					 ProtoPlayer.Equipment equip=commodity.getEquips();
				     if(equip.getLevel()>0) {
				        	strengthLevel = "+"+equip.getLevel();
				     }
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(64,64);
					qualityLevelEffect.setLayoutParams(rlp);
			        qualityLevelEffect.setBackgroundResource(GeneralFunction.getQualityLevelImage(itemInfos.mQualityLevel));
			        qualityLevelEffect.setVisibility(View.VISIBLE);
			    }
				else{
					qualityLevelEffect.setVisibility(View.GONE);					
				}
				
			}else{
				qualityLevelEffect.setVisibility(View.GONE);
				int goodsCount=commodity.getSalesVolume();
				String goodsStr = goodsCount + "";
				goodsnum.setText(goodsStr);
			}		
			      
	        TextView tvStrength=(TextView)convertView.findViewById(R.id.tv_strengthLevel);
	        // An empty strengthLevel clears any text left on a recycled row.
	        tvStrength.setText(strengthLevel);
	       
	        return convertView;
	    }
	}
	
	/**
	 * 功能描述：listView的滚动事件
	 */
	public class GoodsScroll implements AbsListView.OnScrollListener
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops with the last row on screen, the next page is requested;
			// requestGoods itself does nothing once mHasNextPage is false.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1))
				{
					Log.e("tradelog", "last position >>");
					requestGoods();
				}
            }
			
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Leaves at once if the game has not started.
		if (!GmGlobal.isGameStart)
		{
			finish();
			return;
		}
		setContentView(R.layout.layout_subbuy);
		mIsAlliance=getIntent().getBooleanExtra("isalliance", false);
		GoodsTabClick listener=new GoodsTabClick();
		
		if (mIsAlliance)
		{
			//联盟只保留4种资源的tab
			LinearLayout tablLayout=(LinearLayout)findViewById(R.id.ll_salestab);
			// In alliance mode every tab except the four resource tabs is removed; i is stepped
			// back after each removal so the child that shifts into slot i is checked too.
			// Example: [grain, horse, knife] removes horse at 1, then knife, now at 1, is checked
			// and removed.
			for (int i = 0; i < tablLayout.getChildCount(); i++) 
			{
				View childView=tablLayout.getChildAt(i);
				if (childView.getId()==R.id.btn_tabgrain ||
					childView.getId()==R.id.btn_tabiron ||
					childView.getId()==R.id.btn_tabstone ||
					childView.getId()==R.id.btn_tabwood)
				{
					
				}
				else
				{
					tablLayout.removeViewAt(i);
					--i;
				}
			}
			findViewById(R.id.iv_leftarrow).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_rightarrow).setVisibility(View.INVISIBLE);
		}
		else
		{
			// These tabs exist only outside alliance mode; the other mode never assigns them.
			mTabHorse=(Button)findViewById(R.id.btn_tabhorse);
			mTabHorse.setOnClickListener(listener);
			mTabKnife=(Button)findViewById(R.id.btn_tabknife);
			mTabKnife.setOnClickListener(listener);
			mTabCorselet=(Button)findViewById(R.id.btn_tabcorselet);
			mTabCorselet.setOnClickListener(listener);
			mTabBook=(Button)findViewById(R.id.btn_tabbook);
			mTabBook.setOnClickListener(listener);
			mTabJade=(Button)findViewById(R.id.btn_tabjade);
			mTabJade.setOnClickListener(listener);
			
			mTabBox=(Button)findViewById(R.id.btn_tabbox);
			mTabBox.setOnClickListener(listener);
			mTabKey=(Button)findViewById(R.id.btn_tabkey);
			mTabKey.setOnClickListener(listener);
			mTabStrenthenStone=(Button)findViewById(R.id.btn_tabstrengthenstone);
			mTabStrenthenStone.setOnClickListener(listener);
			
			mTabTreasure=(Button)findViewById(R.id.btn_tabtreasure);
			mTabTreasure.setOnClickListener(listener);
		}
		
		// Shows the copper of whichever side pays, using the same reads as refreshCopperNum.
		TextView copper = (TextView)findViewById(R.id.tv_coppernum);		
		
		if(mIsAlliance == true)
		{
			Union.GmUnionResource unionRes =  new Union.GmUnionResource();
			GmCenter.instance().getUnionResourceInfo().getUnionResource(unionRes);
			copper.setText(Integer.toString((int)unionRes.mCopper));
		}
		else
		{
			GenerateRes genRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes curRes = new ConsumeRes();
			genRes.getGeneratedRes(curRes);
			copper.setText(Integer.toString((int)curRes.mCopper));
		}
		
		mTabGrain=(Button)findViewById(R.id.btn_tabgrain);
		mTabGrain.setOnClickListener(listener);
		mTabIron=(Button)findViewById(R.id.btn_tabiron);
		mTabIron.setOnClickListener(listener);
		mTabStone=(Button)findViewById(R.id.btn_tabstone);
		mTabStone.setOnClickListener(listener);
		mTabWood=(Button)findViewById(R.id.btn_tabwood);
		mTabWood.setOnClickListener(listener);

		mBtnDetail=(Button)findViewById(R.id.btn_detail);
		
		DetailClick detailListener=new DetailClick();
		mBtnDetail.setOnClickListener(detailListener);
		mLLDetail=(LinearLayout)findViewById(R.id.ll_detail);
		
		mListView=(ListView)findViewById(R.id.lv_marketcontent);
		// The adapter and mLLDetail must exist before changeTab, which clears the list, notifies
		// the adapter and checks the detail row's visibility.
		mMyAdapter=new MyAdapter(getLayoutInflater());
		// Selecting grain here also sends the request for page 0.
		changeTab(mTabGrain);
		mListView.setAdapter(mMyAdapter);
		mListView.setOnScrollListener(new GoodsScroll());
		// getView gives this listener to every buy button it binds.
		mBuyGoodsClick=new BuyGoodsClick();
	
	}
	
	protected void testData()
	{
		// Fills mGoodsList with 30 sample commodities: buy price 20, cfgNo 1 to 30, sellers
		// "player0" to "player29".
		for (int i = 0; i < 30; i++)
		{
			ProtoPlayer.Commodity.Builder builder=ProtoPlayer.Commodity.newBuilder();
			builder.setBuyPrice(20);
			builder.setCfgNo(i+1);
			builder.setMerchantName("player"+i);
			mGoodsList.add(builder.build());
		}
	}
	
	
	protected void changeTab(Button btn)
	{
		// Choosing the tab that is already current does nothing, so no refresh is sent.
		if (mCurTab!=btn)
		{
			// Puts the unfocused drawable back on the tab being left.
			if (null!=mCurTab)
			{
				if (mCurTab.getId()==R.id.btn_tabgrain)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_grain);
				}
				else if (mCurTab.getId()==R.id.btn_tabiron)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_iron);
				}
				else if (mCurTab.getId()==R.id.btn_tabstone)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_stone);
				}
				else if (mCurTab.getId()==R.id.btn_tabwood)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_wood);
				}
				
				
				
				else if (mCurTab.getId()==R.id.btn_tabknife)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_knife);
				}
				else if (mCurTab.getId()==R.id.btn_tabbook)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_book);
				}
				else if (mCurTab.getId()==R.id.btn_tabcorselet)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_corselet);
				}
				else if (mCurTab.getId()==R.id.btn_tabhorse)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_horse);
				}
				else if (mCurTab.getId()==R.id.btn_tabjade)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_jade);
				}
				else if (mCurTab.getId()==R.id.btn_tabbox)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_box);
				}
				else if (mCurTab.getId()==R.id.btn_tabkey)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_key);
				}
				else if (mCurTab.getId()==R.id.btn_tabstrengthenstone)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_strenthenstone);
				}
				else if (mCurTab.getId()==R.id.btn_tabtreasure)
				{
					mCurTab.setBackgroundResource(R.drawable.tab_treasure);
				}
				
								
			}
			
			
			
			// The newly chosen tab gets its focused drawable (the "f" variant); resource tabs hide
			// the detail row and item tabs show it and set mItemType.
			if (btn.getId()==R.id.btn_tabgrain)
			{
				mTabGrain.setBackgroundResource(R.drawable.tab_grainf);
				mCurTab=btn;
				mLLDetail.setVisibility(View.GONE);
			}
			else if (btn.getId()==R.id.btn_tabiron)
			{
				mTabIron.setBackgroundResource(R.drawable.tab_ironf);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.GONE);
			}
			else if (btn.getId()==R.id.btn_tabstone)
			{				
				mTabStone.setBackgroundResource(R.drawable.tab_stonef);
				mCurTab=btn;
				mLLDetail.setVisibility(View.GONE);
			}
			else if (btn.getId()==R.id.btn_tabwood)
			{
				mTabWood.setBackgroundResource(R.drawable.tab_woodf);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.GONE);
			}

			else if (btn.getId()==R.id.btn_tabknife)
			{
				mTabKnife.setBackgroundResource(R.drawable.tab_knifef);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=1;
			}
			else if (btn.getId()==R.id.btn_tabbook)
			{
				mTabBook.setBackgroundResource(R.drawable.tab_bookf);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=2;
			}
			else if (btn.getId()==R.id.btn_tabcorselet)
			{
				mTabCorselet.setBackgroundResource(R.drawable.tab_corseletf);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=3;
			}
			else if (btn.getId()==R.id.btn_tabhorse)
			{
				mTabHorse.setBackgroundResource(R.drawable.tab_horsef);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=4;
			}
			else if (btn.getId()==R.id.btn_tabjade)
			{
				mTabJade.setBackgroundResource(R.drawable.tab_jadef);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=5;
			}
			else if (btn.getId()==R.id.btn_tabbox)
			{
				mTabBox.setBackgroundResource(R.drawable.tab_boxf);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=6;
			}
			else if (btn.getId()==R.id.btn_tabkey)
			{
				mTabKey.setBackgroundResource(R.drawable.tab_keyf);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=7;
			}
			else if (btn.getId()==R.id.btn_tabstrengthenstone)
			{
				mTabStrenthenStone.setBackgroundResource(R.drawable.tab_strenthenstonef);
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=8;
			}
			else if (btn.getId()==R.id.btn_tabtreasure)
			{
				mTabTreasure.setBackgroundResource(R.drawable.tab_treasuref);		
				mCurTab=btn;
				mLLDetail.setVisibility(View.VISIBLE);
				mItemType=9;
			}
			
			// Clearing resets paging to page 0 before the new category is requested.
			clearData();			
			mMyAdapter.notifyDataSetChanged();
			// For item categories the first config entry, in index order, whose mItemType matches
			// becomes the default filter, and its name and quality colour go on the detail button;
			// if none matches, mGoodsId keeps its earlier value.
			if (mLLDetail.getVisibility()==View.VISIBLE)
			{
				//默认选中该类型的第一个货品
				ItemsAttribute itemsAttribute=ConfigRes.instance().getItemsAttribute(false);
				for (int i = 0; i < itemsAttribute.size(); i++)
				{
					ItemsAttribute.ItemInfos info = itemsAttribute.getItemInfosByIndex(i);
					if(info.mItemType == mItemType)
					{
						mGoodsId = info.mItemId;
						mBtnDetail.setText(info.mName);
						ItemsAttribute.ItemInfos infos = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(mGoodsId);
						if(infos != null)
							mBtnDetail.setTextColor(GeneralFunction.getQualityLevelTextColor(infos.mQualityLevel));
						break;
					}					
				}
			}
			
			// Sends the first page for the new tab.
			requestGoods();
		}
		
	}
	
	/**
	 * 清空数据
	 */
	protected void clearData()
	{
		// After this, requestGoods asks for page 0 with mHasNextPage true.
		mGoodsList.clear();
		mMyAdapter.notifyDataSetChanged();
		mCurPaeNo=-1;
		mHasNextPage=true;
		mLastItem=0;
	}
	
	/**
	 * scroll离交易行底的时候刷新数据
	 */
	protected void requestGoods()
	{
		// Nothing can be requested before a tab is chosen, nor after the last page.
		if (null==mCurTab) 		
		{
			return;
		}
		
		if(!mHasNextPage)
		{			
			return;
		}
		
		ProtoPlayer.GoodsReq.Builder goodsReq=ProtoPlayer.GoodsReq.newBuilder();
		ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
		cmd.setCmd(ProtoBasis.eCommand.SHOW_MERCHANDISE);		
		goodsReq.setCmd(cmd);		
		
		// -1 means nothing has been loaded yet.
		if(-1==mCurPaeNo)
		{
			goodsReq.setPageNo(0);
		}
		else
		{
			goodsReq.setPageNo(mCurPaeNo+1);
		}
		
		
		// Each tab sets exactly one of the four type flags plus a resource or item type;
		// onGoodsResp routes a reply by the same four flags read from the answer.
		if (mCurTab.getId()==R.id.btn_tabgrain)
		{
			goodsReq.setIsResType(true);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setResType(ProtoBasis.eResType.FOOD);
		}
		else if (mCurTab.getId()==R.id.btn_tabiron)
		{
			goodsReq.setIsResType(true);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setResType(ProtoBasis.eResType.IRON);
		}
		else if (mCurTab.getId()==R.id.btn_tabstone)
		{
			goodsReq.setIsResType(true);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setResType(ProtoBasis.eResType.STONE);
		}
		else if (mCurTab.getId()==R.id.btn_tabwood)
		{
			
			goodsReq.setIsResType(true);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setResType(ProtoBasis.eResType.WOOD);
		}
		
		else if (mCurTab.getId()==R.id.btn_tabbook)
		{			
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(true);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.WAR_ART_BOOK);
		}
		else if (mCurTab.getId()==R.id.btn_tabcorselet)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(true);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.ARMOR);
		}
		else if (mCurTab.getId()==R.id.btn_tabhorse)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(true);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.WAR_HORSE);
		}
		else if (mCurTab.getId()==R.id.btn_tabknife)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(true);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.WEAPON);
		}
		else if (mCurTab.getId()==R.id.btn_tabjade)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(true);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.JADE_DISK);
		}
		else if (mCurTab.getId()==R.id.btn_tabbox)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(true);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.TREASURE_CHEST);
		}
		else if (mCurTab.getId()==R.id.btn_tabkey)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(true);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.KEY);
		}
		else if (mCurTab.getId()==R.id.btn_tabstrengthenstone)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(true);
			goodsReq.setIsTreasureType(false);
			goodsReq.setItemType(ProtoBasis.eItemType.INTENSIFY_STONE);
		}
		else if (mCurTab.getId()==R.id.btn_tabtreasure)
		{
			goodsReq.setIsResType(false);
			goodsReq.setIsEquipType(false);
			goodsReq.setIsPropType(false);
			goodsReq.setIsTreasureType(true);
			goodsReq.setItemType(ProtoBasis.eItemType.FOR_NOBLE_RANKING);
		}
		
		// The item filter is sent only for item categories, whose detail row is visible.
		if(mLLDetail.getVisibility()==View.VISIBLE)
		{
			goodsReq.setCfgNo(mGoodsId);
		}
		
		// The dialog shown next is cancelled in onGoodsResp.
		NetBusiness.getGoods(goodsReq.build());
		showNetDialog(getString(R.string.gettingnetdata));
	}
	
	/**
	 * 更新纹理
	 */
	public void updateTexture()
	{
		if(null!=mMyAdapter)
		{
			// Rebinds every visible row, so getView fetches the icons from the asset manager
			// again.
			mMyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 功能描述：tab的点击事件
	 */
	public class GoodsTabClick implements android.view.View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Only attached to Buttons, so the cast holds.
			changeTab((Button)v);
		}
		
	}
	
	public class DetailClick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showGoodsSelectDlg();
		}		
	}
	
	protected void showGoodsSelectDlg()
	{
		mGoodsSelectDlg = null;				
		// A new dialog is built on each click for the current mItemType; the choice comes back
		// through DlgGoodsSelectResult.
		mGoodsSelectDlg = MarketGoodsSelectDlg.createMyDialog(this, mItemType);
		mGoodsSelectDlg.setSelectListener(new DlgGoodsSelectResult());
	}
		
	public class DlgGoodsSelectResult implements OnResultListener
	{
		@Override
		public void result(int requestCode, Intent data){			
			// With null data the current filter stays; otherwise goodsId (0 if absent) becomes the
			// filter, the button shows its name and quality colour, and the list is cleared and
			// reloaded from page 0.
			if (data!=null){
				mGoodsId = data.getIntExtra("goodsId", 0);
				String goodName = data.getStringExtra("goodsName");

				mBtnDetail.setText(goodName);
				ItemsAttribute.ItemInfos infos = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(mGoodsId);
				if(infos != null) {
					mBtnDetail.setTextColor(GeneralFunction.getQualityLevelTextColor(infos.mQualityLevel));
				}
				clearData();
				mMyAdapter.notifyDataSetChanged();
				
				requestGoods();
			}

		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		// Every result code returns at once.
		switch (resultCode)
		{
			default:
				return;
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
		//1.删除socket监听器
		NetBusiness.RemoveSocketListener(this);	
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		//1.删除socket监听器
		NetBusiness.RemoveSocketListener(this);	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		//1.删除socket监听器
		NetBusiness.RemoveSocketListener(this);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		// Back sets result 0 and unregisters before the event goes on to super, so normal back
		// handling still runs; other keys go straight to super.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{			
			setResult(0, null);	
			//1.删除socket监听器
			NetBusiness.RemoveSocketListener(this);
		}
		 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean socketHandleMsg(Message msg)
	{
		// Returning true marks the message as handled here; false lets it through.
		switch (msg.what)
		{			
			case 61441:
			{
				// Passed to netSendFail only when arg2 is nonzero and arg1 is one of the three
				// codes that 61442 routes to the goods, player-buy and alliance-buy handlers.
				if (msg.arg2!=0)
				{
					if (62==msg.arg1 || 61==msg.arg1 || 2031 == msg.arg1)
					{

						return netSendFail();
					}
				}
				break;
			}
			
			case 61442:
			{
				// arg1 selects the handler; the first three return their result, while 2501, 2043
				// and 82 fall through to the alliance check below. The 82 is the same code
				// onPlayerBuyResp passes to getVarData.
				if (62==msg.arg1)
				{
					return onGoodsResp((ProtoPlayer.GoodsAnswer)msg.obj, msg.arg2);
				}
				else if (61==msg.arg1)
				{
					return onPlayerBuyResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
				}
				else if ( 2031 == msg.arg1)
				{
					return onAllianceBuyResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
				}
				else if ( 2501 == msg.arg1)
				{
					onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj, msg.arg2);
				}
				else if ( 2043 == msg.arg1)
				{
					refreshCopperNum();
				}
				else if ( 82 == msg.arg1)
				{
					refreshCopperNum();
				}

				// In alliance mode every 61442 message not returned above also goes to
				// unionActivityExit.
				if (mIsAlliance)
				{
					unionActivityExit(msg);
				}

				break;
			}
			
			case 61446:
			{
				// The same three codes go to netTimeout; anything else ends as false.
				if (62==msg.arg1 || 61==msg.arg1 || 2031 == msg.arg1)
				{
					return netTimeout();
				}
				break;
			}
		}
		
		return false;
	}
	
	private void refreshCopperNum()
	{
		// Reads the same copper source as onCreate: union resource info in alliance mode,
		// otherwise the "generateres" task.
		TextView copper = (TextView)findViewById(R.id.tv_coppernum);		
		if(mIsAlliance == true)
		{
			Union.GmUnionResource unionRes =  new Union.GmUnionResource();
			GmCenter.instance().getUnionResourceInfo().getUnionResource(unionRes);
			copper.setText(Integer.toString((int)unionRes.mCopper));
		}
		else
		{
			GenerateRes genRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes curRes = new ConsumeRes();
			genRes.getGeneratedRes(curRes);
			copper.setText(Integer.toString((int)curRes.mCopper));
		}
	}
	
	//被罢免了
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error)
	{
		// Only in alliance mode, with an answer and error 0: the screen unregisters, sets result 0
		// and closes.
		if(null != answer && 0 == error && mIsAlliance)
		{
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			finish();
		}
	}
	/*
	 * 联盟行购买相关处理
	 */
	private boolean onAllianceBuyResp(ProtoBasis.CommonAnswer answer, int error)
	{
		// On success the list is reloaded from page 0; then a resource purchase is added to the
		// union's stored resources at once.
		cancelNetDialog();
		boolean bValid = false;
		if (null != answer && 0 == error)
		{
			clearData();
			mMyAdapter.notifyDataSetChanged();
			requestGoods();
			if (mCommodity != null)
			{
				if (ProtoBasis.eTradableMaterial.TM_RES == mCommodity.getType())
				{
					Union.GmUnionResourceInfo unionResourceInfo = GmCenter.instance().getUnionResourceInfo();
					ConsumeRes curRes = new ConsumeRes();
					// Only the first resource entry is read; its type chooses the single
					// ConsumeRes field filled, e.g. WOOD 1000 sets mWood to 1000 and leaves the
					// rest at their defaults.
					ProtoBasis.ResAmount amount = mCommodity.getRes(0);
						if (amount.getType() == ProtoBasis.eResType.FOOD)
						{
							curRes.mGrain = amount.getAmount();
						}
						else if (amount.getType() == ProtoBasis.eResType.IRON)
						{
							curRes.mIron = amount.getAmount();
						}
						else if (amount.getType() == ProtoBasis.eResType.STONE)
						{
							curRes.mStone = amount.getAmount();
						}
						else if (amount.getType() == ProtoBasis.eResType.WOOD)
						{
							curRes.mWood = amount.getAmount();
						}
						
						unionResourceInfo.add(curRes);
					}
			}
			
			//请求联盟的变化数据
			ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
			// Asks the server for the alliance's changed data after the local update.
			instruction.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
			ProtoBasis.CommonReq.Builder cmmReq = ProtoBasis.CommonReq.newBuilder();
			cmmReq.setCmd(instruction);
			NetBusiness.getAllianceVarData(cmmReq.build());
			
			bValid = true;
		}
		else
		{
			// On error the dialog is shown and false is returned.
			showErrorDialog(error);
		}
		
		return bValid;
	}
	/*
	 * 玩家购买相关处理
	 */
	private boolean onPlayerBuyResp(ProtoBasis.CommonAnswer answer, int error)
	{
		// On success the list is reloaded from page 0 and the bought goods are credited locally by
		// type: resources to the "generateres" task, equipment and chests to the knapsack.
		cancelNetDialog();
		boolean bValid = false;
		if (null != answer && 0 == error)
		{
			clearData();
			mMyAdapter.notifyDataSetChanged();
			requestGoods();
			if (mCommodity != null)
			{
				Player.GmKnapsack knapsack = GmCenter.instance().getKnapsack();
				if (ProtoBasis.eTradableMaterial.TM_RES == mCommodity.getType())
				{
					GenerateRes genRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
					ConsumeRes curRes = new ConsumeRes();
					ProtoBasis.ResAmount amount = mCommodity.getRes(0);
					if (amount.getType() == ProtoBasis.eResType.FOOD)
					{
						curRes.mGrain = amount.getAmount();
					}
					else if (amount.getType() == ProtoBasis.eResType.IRON)
					{
						curRes.mIron = amount.getAmount();
					}
					else if (amount.getType() == ProtoBasis.eResType.STONE)
					{
						curRes.mStone = amount.getAmount();
					}
					else if (amount.getType() == ProtoBasis.eResType.WOOD)
					{
						curRes.mWood = amount.getAmount();
					}
					genRes.addGeneratedRes(curRes);

				}
				else if (ProtoBasis.eTradableMaterial.TM_EQUIPMENT == mCommodity.getType())
				{
					knapsack.addEquipment(mCommodity.getEquips());
				}
				else if (ProtoBasis.eTradableMaterial.TM_TRESURE_CHEST == mCommodity.getType())
				{
					knapsack.addTreasureChest(mCommodity.getChest());
				}
				else if (ProtoBasis.eTradableMaterial.TM_TRESURE == mCommodity.getType())
				{
					ProtoPlayer.Treasure treasure = mCommodity.getTreasure();
					
					// The treasure is rebuilt with its amount replaced by the sales volume bought,
					// e.g. a 5-unit listing adds 5.
					ProtoPlayer.Treasure.Builder temp = ProtoPlayer.Treasure.newBuilder();
					temp.setId(treasure.getId());
					temp.setCfgNo(treasure.getCfgNo());
					temp.setAmount(mCommodity.getSalesVolume());
					temp.setPlaceTime(treasure.getPlaceTime());
					temp.setLevel(treasure.getLevel());			

					knapsack.addTreasure(temp.build());
				}
			}
			
			City.GmCityInfo city = GmCenter.instance().getGmCityInfo();
			ProtoPlayer.VarDatPackReq.Builder req = ProtoPlayer.VarDatPackReq.newBuilder();
			ProtoBasis.Instruction.Builder cmd=ProtoBasis.Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.SYNC_STH);
			
			req.setCityId(city.mCityId);
	        req.setCmd(cmd);
	        req.setSyncCorps(true);
	        req.setSyncPlayerLevel(true);
	        req.setSyncProd(true);
	        req.setSyncRes(true);
	        req.setSyncReputation(true);
			
			// 82 is the arg1 value that socketHandleMsg matches to call refreshCopperNum.
			NetBusiness.getVarData(req.build(), 82);

			bValid = true;
		}
		else
		{
			showErrorDialog(error);
		}
		
		return bValid;
	}
	
	/*
	 * 处理交易行自动刷新发来的指令
	 */
	protected boolean onGoodsResp(ProtoPlayer.GoodsAnswer answer, int error)
	{
		// A good reply is routed by its type flags, tested in the order equipment, prop, resource,
		// treasure; if none is set, false is returned with no error dialog.
		cancelNetDialog();
		boolean bValid = false;
		if (null != answer && 0 == error)
		{
			if (answer.getIsEquipType())
			{
				return onEquipGoodsResp(answer, error);
			}
			else if (answer.getIsPropType())
			{
				return onPropGoodsResp(answer, error);
			}
			else if (answer.getIsResType())
			{
				return onResGoodsResp(answer, error);
			}
			else if (answer.getIsTreasureType())
			{
				return onTreasureGoodsResp(answer, error);
			}
		}
		else
		{
			showErrorDialog(error);
		}
		return bValid;
	}
	/*
	 * 交易行显示资源
	 */
	protected boolean onResGoodsResp(ProtoPlayer.GoodsAnswer answer, int error)
	{
		boolean bValid = false;
		// A page is accepted only when the current tab matches the reply's resource type. Example:
		// a FOOD reply that comes after the player moved to iron leaves the list and paging
		// unchanged.
		if (mCurTab.getId()==R.id.btn_tabgrain && answer.getResType()==ProtoBasis.eResType.FOOD )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabiron && answer.getResType()==ProtoBasis.eResType.IRON )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabstone && answer.getResType()==ProtoBasis.eResType.STONE )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabwood && answer.getResType()==ProtoBasis.eResType.WOOD )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		if (bValid)
		{
			//更新mGoodsList的值
			
			for (int i = 0; i < answer.getGoodsCount(); i++)
			{
				ProtoPlayer.Commodity com=answer.getGoods(i);
				goodsListAdd(com);
			}
			
			if(null!=mMyAdapter)
			{
				mMyAdapter.notifyDataSetChanged();
			}			
			
			return true;			
		}
		else
		{			
			// true is returned either way, so a reply for another tab still counts as handled.
			return true;
		}
	}
	
	/**
	 * 添加货品，已存在的货品不重复添加
	 */
	private void goodsListAdd(ProtoPlayer.Commodity com)
	{
		// Linear scan by consign id; overlapping pages, or a page requested twice by scrolling
		// before the reply came, add nothing twice.
		for (int i = 0; i < this.mGoodsList.size();i++)
		{
			 ProtoPlayer.Commodity  tmp = this.mGoodsList.get(i);
			 if(tmp.getConsignId() == com.getConsignId())
			 {
				 Log.e("tradelog", "this good is exist");
				 return;
			 }
		}
		mGoodsList.add(com);
	}
	/*
	 * 交易行显示兵牌
	 */
	protected boolean onEquipGoodsResp(ProtoPlayer.GoodsAnswer answer, int error)
	{
		boolean bValid = false;
		// Same scheme as the resource handler, matching the five equipment tabs to their item
		// types.
		if (mCurTab.getId()==R.id.btn_tabbook && answer.getItemType()==ProtoBasis.eItemType.WAR_ART_BOOK )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabhorse && answer.getItemType()==ProtoBasis.eItemType.WAR_HORSE )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabjade && answer.getItemType()==ProtoBasis.eItemType.JADE_DISK )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabcorselet && answer.getItemType()==ProtoBasis.eItemType.ARMOR )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabknife && answer.getItemType()==ProtoBasis.eItemType.WEAPON )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}


		if (bValid)
		{
			//更新mGoodsList的值
			
			for (int i = 0; i < answer.getGoodsCount(); i++)
			{
				ProtoPlayer.Commodity com=answer.getGoods(i);
				goodsListAdd(com);
			}
			
			if(null!=mMyAdapter)
			{
				mMyAdapter.notifyDataSetChanged();
			}
			
			return true;			
		}
		else
		{			
			return true;
		}
	}
	
	//交易行显示道具
	protected boolean onPropGoodsResp(ProtoPlayer.GoodsAnswer answer, int error)
	{
		boolean bValid = false;
		// Only the current tab is checked, not the reply's item type, so a prop reply is accepted
		// while any of the three prop tabs is selected.
		if (mCurTab.getId()==R.id.btn_tabbox )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabkey )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		else if (mCurTab.getId()==R.id.btn_tabstrengthenstone )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		if (bValid)
		{
			

			for (int i = 0; i < answer.getGoodsCount(); i++)
			{
				ProtoPlayer.Commodity com=answer.getGoods(i);
				goodsListAdd(com);
			}
			if(null!=mMyAdapter)
			{
				mMyAdapter.notifyDataSetChanged();
			}
			
			return true;
		}
		else
		{
			
			return true;
		}
	}
	
	//交易行显示珍宝
	protected boolean onTreasureGoodsResp(ProtoPlayer.GoodsAnswer answer, int error)
	{
		boolean bValid = false;
		// Accepted only while the treasure tab is current; true is returned in both cases.
		if (mCurTab.getId()==R.id.btn_tabtreasure )
		{
			mCurPaeNo = answer.getCurPage();
			mHasNextPage = answer.getHaveNext();
			bValid = true;
		}
		if (bValid)
		{
			//更新mGoodsList的值
			
			for (int i = 0; i < answer.getGoodsCount(); i++)
			{
				ProtoPlayer.Commodity com=answer.getGoods(i);
				goodsListAdd(com);
			}
			
			if(null!=mMyAdapter)
			{
				mMyAdapter.notifyDataSetChanged();
			}
			
			return true;			
		}
		else
		{
			return true;
		}
	}
	
}
