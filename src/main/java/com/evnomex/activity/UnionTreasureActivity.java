/*
 * Shows the alliance's treasure items in a paged list and lets the player open an exchange screen
 * for one of them. onCreate starts an asynchronous icon texture load, binds MyAdapter to the list,
 * registers as a socket listener and asks for the first page. socketHandleMsg routes the reply to
 * getAllianceItemsResp, which adds each item to the treasure list held by GmCenter and refreshes
 * the adapter. MyAdapter reads that same shared list, and ExchangeClick maps a row button back to
 * its entry through the position stored as the button id. The close button, back key and onDestroy
 * all remove the socket listener, and onDestroy also unloads textures and clears the shared list.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidplatform.AndroidGmTexture;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.AllianceExchange;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;

import java.util.List;

public class UnionTreasureActivity extends CommonActivity implements SocketMsgListener
{
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * 0 before the texture load starts, 10 once loadMarket has been called, and 11 after the
	 * completion message has been handled.
	 */
	private int mTextureComplete = 0; 
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * Taken from GmCenter by initViewContent; getAllianceItemsResp adds to it and MyAdapter reads
	 * it, so it must be assigned before the adapter is first asked for its count.
	 */
	private Union.GmUnionTreasureList gmUnionTreasureList = null;
    private ListView mListView;
    private MyAdapter mMyAdapter;
    /**
     * -1 means no page has been requested yet; requestItems then asks for page 0, and for
     * mCurPaeNo+1 otherwise.
     */
    private int mCurPaeNo = -1;
    private boolean mHasNextPage = true;
    private int mLastItem = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The screen reads player and alliance state from GmCenter, so it closes at once when the
        // game has not started.
        if(!GmGlobal.isGameStart)
        {
        	finish();
        	return;
        }
        
        setContentView(R.layout.layout_uniontreasure);
         
        // Help Button
        Button btnHelp = (Button)findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UnionTreasureActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);			
			}
		});
        
        
        // close
        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 0 is RESULT_CANCELED; the listener is removed before finish so later
				// socket messages no longer reach this activity.
				UnionTreasureActivity.this.setResult(0, null);
				NetBusiness.RemoveSocketListener(UnionTreasureActivity.this);
				finish();	
			}
		});
        
        // texture
        if(0 == mTextureComplete)
        {
        	// The completion callback only posts message 11; the list refresh runs in
        	// MsgHandle.handleMessage on the thread that created the handler.
        	TextureRes.instance().setCompleteListener(new AssetManager.CompleteListener() {		
    			@Override
    			public void complete() {			
    	      		Message msg = Message.obtain();
    	     		msg.what = 11; // texture load complete
    	     		mMsgHandle.sendMessage(msg);			
    			}
    		});
        	TextureRes.instance().loadMarket(64, 64);
        	mTextureComplete = 10; 
        }
        
         
        // Must run before MyAdapter is created, because getCount dereferences gmUnionTreasureList,
        // which initViewContent assigns.
        initViewContent();
        
        // mylist
        mListView = (ListView)findViewById(R.id.lv_unionTreasure);
        mMyAdapter = new MyAdapter(getLayoutInflater());       
        mListView.setAdapter(mMyAdapter);
        mListView.setOnScrollListener(new ItemsScroll());
       	// Registered before the request is sent so the reply can reach socketHandleMsg.
       	NetBusiness.PutSokcetListener(this);
       	requestItems();
    }
    
    /**
     * Also called after the exchange screen returns RESULT_OK, so the displayed contribution picks
     * up the new value from the player.
     */
    public void initViewContent()
	{
    	gmUnionTreasureList = gmCenter.getUnionTreasureList();
    	
    	Player.GmPlayer gmPlayer = gmCenter.getPlayer();
    	
    	// my contrib
    	TextView textView = (TextView)findViewById(R.id.tv_myContrib);
    	textView.setText(Integer.toString(gmPlayer.mUnionContrib));
	}
    
    /**
     * Sends one page request and shows a waiting dialog that getAllianceItemsResp cancels when the
     * reply arrives; nothing is sent once mHasNextPage is false.
     */
    protected void requestItems()
	{
		if(mHasNextPage)
		{
			ProtoPlayer.GoodsReq.Builder builder = ProtoPlayer.GoodsReq.newBuilder();
			if(-1 == mCurPaeNo)
			{
				builder.setPageNo(0);
			}
			else
			{
				builder.setPageNo(mCurPaeNo+1);
			}
			ProtoBasis.Instruction.Builder cmdBuilder  = ProtoBasis.Instruction.newBuilder();
			cmdBuilder.setCmd(ProtoBasis.eCommand.AL_GET_ALLIANCE_ITEMS);
			builder.setCmd(cmdBuilder);
			NetBusiness.getAllianceItems(builder.build());
			showNetDialog(getString(R.string.gettingnetdata));
		}		
	}

    /**
     * Acts only when arg1 is 2037, except that other 61442 messages go to unionActivityExit; the
     * send-failure case also needs a nonzero arg2.
     */
    @Override
	public boolean socketHandleMsg(Message msg) 
	{
		switch(msg.what)
		{
		case 61441:
			if(msg.arg2 != 0 && 2037 == msg.arg1 )
    		{
    			return netSendFail();	
    		}
			break;
		case 61446:
			if(2037 == msg.arg1)
			{
				return netTimeout();
			}
			break;
		case 61442:
			// alliance items answer
			if(2037 == msg.arg1)
			{
				ProtoAlliance.AllianceItems answer = (ProtoAlliance.AllianceItems)msg.obj;			
				getAllianceItemsResp(answer);
				return true;
			} 	
			 unionActivityExit(msg);
			 break;
		}
		return false;
	}

    /**
     * On an OK reply, builds one GmUnionTreasure per returned Treasure and appends it to the
     * shared list, then refreshes the rows.
     */
    private boolean getAllianceItemsResp(ProtoAlliance.AllianceItems answer)
	{
		boolean ret = false;
		// Cancelled first so the waiting dialog closes whatever the outcome.
		cancelNetDialog();			
		if(null != answer
			&& ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{			
			ProtoPlayer.Knapsack knapsack = answer.getKnapsack();
			List<ProtoPlayer.Treasure> listTreasure = knapsack.getTreasureList();
			for(int i = 0; i < listTreasure.size(); i++)
			{
				ProtoPlayer.Treasure treasure = listTreasure.get(i);
				
				Union.GmUnionTreasure unionTreasure = new Union.GmUnionTreasure();
				unionTreasure.mId = treasure.getId();
				unionTreasure.mNum = treasure.getAmount();		
				unionTreasure.mConfigId = treasure.getCfgNo();
				
		       	ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		       	ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(unionTreasure.mConfigId);
		       	// Without a config entry the name and description stay unset, and the row then
		       	// shows no name.
		       	if(null != itemInfos)
		       	{
		       		unionTreasure.mName = itemInfos.mName;
		       		unionTreasure.mDesc = itemInfos.mDesc;
		       	}
		       	
				gmUnionTreasureList.addTreasure(unionTreasure);
			}
			
			ret = true;
     		
			updateTexture();
		}
		else if(null != answer)
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return ret;
	}

    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	NetBusiness.RemoveSocketListener(this);
    	
    	// unload texture
    	TextureRes.instance().unloadMarket();
    	
    	// Null when onCreate finished early because the game had not started, since
    	// initViewContent never ran.
    	if(null != gmUnionTreasureList)
    	{
    		gmUnionTreasureList.clearTreasureList();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		// Back closes the screen the same way the close button does; the event is still passed to
		// the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{	
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);		
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
    	 super.onConfigurationChanged(newConfig);   	
	}
    
	/**
	 * Created with the activity, so its messages are handled on the thread that created the
	 * activity.
	 */
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 11: // texture load complete
		
				// Marks the texture load as done, then redraws the rows so getView can fetch the
				// icons that were not ready before.
				mTextureComplete = 11;	
				updateTexture();
				break;
			}
		}
	}
	
	/**
	 * Redraws every visible row from the shared list; called after new items arrive, after icons
	 * load and after an exchange.
	 */
	public void updateTexture()
	{	
		if(null != mMyAdapter)
		{
			mMyAdapter.notifyDataSetChanged();
		}
	}
	
	public class ItemsScroll implements AbsListView.OnScrollListener
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{	 
			// Index of the last visible row, for example first 5 and 4 visible gives 8; a further
			// page is requested only when this index reaches totalItemCount.
			mLastItem = firstVisibleItem + visibleItemCount - 1;
			if (mLastItem >= totalItemCount)  
			{
				requestItems();
			}
		}
	}
	
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater; 
		
	    public MyAdapter(LayoutInflater layoutInflater) 
	    {
	    	mInflater = layoutInflater;
	    }
	    
		@Override
		public int getCount() 
		{
			// The row count follows the shared list, so items added by getAllianceItemsResp appear
			// after notifyDataSetChanged.
			return gmUnionTreasureList.mTreasureList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			if(position < gmUnionTreasureList.mTreasureList.size()
			   && position >= 0)
			{
				return gmUnionTreasureList.mTreasureList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
           View listItemView = null;
           // The description and contribution cost are written back onto the shared entry each
           // time the row is drawn, so the entry later passed to the exchange screen carries
           // mPointNeed.
           Union.GmUnionTreasure treasure = gmUnionTreasureList.mTreasureList.get(position);           
           AssetManager assetManager = TextureRes.instance().getAssetManager();
           String iconName = "null";
           ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
           ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(treasure.mConfigId);
           if(null != itemInfos)
           {
        	   treasure.mDesc = itemInfos.mDesc;
        	   iconName = itemInfos.iconName;
        	   // Keeps the part before the first dot, so "gem.png" becomes the asset key "gem";
        	   // without config data the key stays "null".
        	   iconName = iconName.split("\\.")[0];        	   
           }
           
           AllianceExchange allianceExchange = ConfigRes.instance().getAllianceExchange(false);
           AllianceExchange.ExchangeInfos info = allianceExchange.getAllianceExchangeInfos(treasure.mConfigId);
           if(null != info)
           {
        	   treasure.mPointNeed = info.mContribValue;
           }
           
          // A recycled row view is reused and every field below is overwritten, so no value from
          // its previous item survives.
          if(null == convertView)
          {
        	  listItemView = mInflater.inflate(R.layout.uniontreasure_item, null);
          }
          else
          {
        	  listItemView = convertView;
          }
           
           listItemView.setId(position);
           ImageView imgView = (ImageView)listItemView.findViewById(R.id.iv_treasureImg);
           AndroidGmTexture gmTexture = null;
           try
           {
        	   // A missing or invalid texture, or any exception while fetching one, falls back to
        	   // the "market_default" texture.
        	   gmTexture = (AndroidGmTexture)assetManager.get(iconName,GmTexture.class);
               if(null != gmTexture 
            	  && gmTexture.valid()) 
               {
            	   imgView.setImageBitmap(gmTexture.getBitmap());
               }
               else
               {
            	   gmTexture = (AndroidGmTexture)assetManager.get("market_default",GmTexture.class);
            	   imgView.setImageBitmap(gmTexture.getBitmap());
               }
           }
           catch(Exception e)
           {
        	   gmTexture = (AndroidGmTexture)assetManager.get("market_default",GmTexture.class);
        	   imgView.setImageBitmap(gmTexture.getBitmap());
           }
           
           RelativeLayout  relativeLayout = (RelativeLayout)listItemView.findViewById(R.id.rl_exchange);
           Button btnExchange = (Button)relativeLayout.getChildAt(0);
           // A new listener is attached on each bind; the position is stored as the button id so
           // that ExchangeClick can find the entry.
           ExchangeClick exchangeListener = new ExchangeClick();
           btnExchange.setOnClickListener(exchangeListener);
           btnExchange.setId(position);
           
           TextView textView = (TextView)listItemView.findViewById(R.id.tv_treasureName);
           textView.setText(treasure.mName);
           
           textView = (TextView)listItemView.findViewById(R.id.tv_treasureNum);
           textView.setText(Integer.toString(treasure.mNum));
           
           textView = (TextView)listItemView.findViewById(R.id.tv_pointNeed);
           textView.setText(Integer.toString(treasure.mPointNeed));

           return listItemView;
		}
	}
	
	public class ExchangeClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			// The id set in getView is the row position, which is used as the index into the
			// shared treasure list.
			int index = v.getId();
			Union.GmUnionTreasure treasure = gmUnionTreasureList.getTreasureByIndex(index);
			
			Intent intent = new Intent();
	        intent.setClass(UnionTreasureActivity.this, UnionTreasureExchangeActivity.class);
	        // The treasure object itself is put into the Intent extra, so it must be serializable
	        // or parcelable.
	        intent.putExtra("union_treasure", treasure);	    
			
	        UnionTreasureActivity.this.startActivityForResult(intent, 0);					
		}
		
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK refreshes the contribution and the rows; the 0 result set by the close
		// and back handlers changes nothing.
		switch(resultCode)
		{			
	    	case RESULT_OK:
	    	{
	    		initViewContent();
	    		updateTexture();
	    	}
	    	break;
		}	
	}
	
	protected void testData()
	{
		// Builds 69 entries with i from 1 to 69, each using config id i+1 and amount i*10+100, so
		// i=1 gives config 2 and amount 110; an entry without config data gets a fixed name.
		for(int i = 1; i < 70; i++)
	    {
		   Union.GmUnionTreasure treasure = new Union.GmUnionTreasure();
		   treasure.mId = i;
		   treasure.mConfigId = i+1;
	       ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
	       ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(treasure.mConfigId);
	       if(null != itemInfos)
	       {
	    	   treasure.mName = itemInfos.mName;
	    	   treasure.mDesc = itemInfos.mDesc;
	       }
	       else
	       {
	    	   treasure.mName = "找不到";
	       }
	       treasure.mNum = i*10+100;	       
	       gmUnionTreasureList.addTreasure(treasure);
	    }   
	}
}
