/*
 * Hosts a trading screen as an ActivityGroup. Three tab buttons swap a buy, sale or own-goods
 * sub-activity into the right-hand layout, and a fourth opens the shopping mall as a separate
 * screen. onCreate starts loading the market textures and shows the buy tab. When loading
 * completes, the texture callback posts to MsgHandle, which tells any started buy and sale
 * sub-activities to refresh their textures. In alliance mode only the buy tab stays visible.
 * onDestroy unloads the textures and drops the socket listener.
 */
package com.evnomex.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evnomex.gameres.TextureRes;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;

import gameengine.assets.AssetManager;

public class MarketActivity extends ActivityGroup implements SocketMsgListener
{
	/**
	 * Tab ids kept in mCurTradeType and passed to changeBtnStatus; mCurTradeType is 0 until a tab
	 * is shown.
	 */
	public static final int TRADE_TYPE_BUY = 1;
	public static final int TRADE_TYPE_SALE = 2;
	public static final int TRADE_TYPE_GOODSSHELF = 3;
	
	private Button mBtnBuy;
	private Button mBtnSale;
	private Button mBtnGoodsShelf;
	private Button mBtnShop;

	private int mCurTradeType = 0;
	private boolean mIsAlliance = false;
	private RelativeLayout mBodyLayout;
	/**
	 * Texture load state: 0 before loading, 10 once loading has been requested, 11 after MsgHandle
	 * receives the completion.
	 */
	private int mTextureComplete = 0;
	/**
	 * Created along with the activity on the main thread, so the load-complete signal is handled
	 * on that thread.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(!GmGlobal.isGameStart)
		{
			finish();
			return;
		}
        setContentView(R.layout.layout_market);
        
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MarketActivity.this, HelpDocumentActivity.class);
				MarketActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MarketActivity.this.setResult(RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(MarketActivity.this);
	            MarketActivity.this.finish();
			}
		});
		
		mIsAlliance = getIntent().getBooleanExtra("isalliance", false);
        mBodyLayout = (RelativeLayout)findViewById(R.id.rl_rightcontent);
        
        TradeTypeClick tradeTypeClick = new TradeTypeClick();
        mBtnBuy = (Button)findViewById(R.id.btn_buy);
        mBtnBuy.setOnClickListener(tradeTypeClick);
        mBtnSale = (Button)findViewById(R.id.btn_sale);
        mBtnSale.setOnClickListener(tradeTypeClick);
        mBtnGoodsShelf = (Button)findViewById(R.id.btn_mygoods);
        mBtnGoodsShelf.setOnClickListener(tradeTypeClick);
        mBtnShop = (Button)findViewById(R.id.btn_shop);
        mBtnShop.setOnClickListener(tradeTypeClick);
        
        // The field starts at 0 on each new instance, so every onCreate that gets this far
        // requests a load.
        if(mTextureComplete==0)
        {
        	//加载收购图标
        	TextureRes.instance().setCompleteListener(new AssetManager.CompleteListener(){
            	// The callback only posts what=1 to mMsgHandle; the sub-activity refresh itself
            	// runs in handleMessage.
            	public void complete() {
            		Message msg = Message.obtain();
            		msg.what = 1;
            		mMsgHandle.sendMessage(msg);
            	}
        	});
        	TextureRes.instance().loadMarket(64, 64);
        	mTextureComplete = 10;
        }
        
        // The buy tab is shown before the alliance check hides the other buttons, so it opens
        // first in both modes.
        tradeTypeClick.onClick(mBtnBuy);
        if(mIsAlliance)
        {
        	mBtnSale.setVisibility(View.INVISIBLE);
            mBtnGoodsShelf.setVisibility(View.INVISIBLE);
            mBtnShop.setVisibility(View.INVISIBLE);
        }
        NetBusiness.PutSokcetListener(this);
    }
	
	/**
	 * Each tab clears the body layout and adds the window of the sub-activity started under a
	 * fixed id ("buy", "sale", "mygoods"); MsgHandle looks sub-activities up by these same ids.
	 * Only the buy tab receives the alliance flag. The shop button opens ShoppingMallActivity on
	 * top and leaves the current tab and highlight unchanged.
	 */
	public class TradeTypeClick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			if(arg0.getId() == R.id.btn_buy)
			{
				mCurTradeType = TRADE_TYPE_BUY;
				Intent intent = new Intent(MarketActivity.this, BuySubActivity.class);
				intent.putExtra("isalliance", mIsAlliance);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mBodyLayout.removeAllViews();
				mBodyLayout.addView(getLocalActivityManager().startActivity("buy",intent).getDecorView());
				changeBtnStatus(mCurTradeType);
			}
			else if(arg0.getId() == R.id.btn_sale)
			{
				mCurTradeType = TRADE_TYPE_SALE;
				Intent intent = new Intent(MarketActivity.this, SaleSubActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mBodyLayout.removeAllViews();
				mBodyLayout.addView(getLocalActivityManager().startActivity("sale",intent).getDecorView());
				changeBtnStatus(mCurTradeType);
			}
			else if(arg0.getId() == R.id.btn_mygoods)
			{
				mCurTradeType = TRADE_TYPE_GOODSSHELF;
				Intent intent = new Intent(MarketActivity.this, MyGoodsSubActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mBodyLayout.removeAllViews();
				mBodyLayout.addView(getLocalActivityManager().startActivity("mygoods",intent).getDecorView());
				changeBtnStatus(mCurTradeType);
			}
			else if(arg0.getId() == R.id.btn_shop)
			{
				Intent intent = new Intent();
				intent.setClass(MarketActivity.this, ShoppingMallActivity.class);
				MarketActivity.this.startActivityForResult(intent, 0);
			}
		}
	}
	
	/**
	 * Gives the chosen tab its _f drawable and resets the other two to _nf. A type outside 1 to 3
	 * changes nothing, and the shop button is never restyled.
	 */
	protected void changeBtnStatus(int type)
	{
		if(TRADE_TYPE_BUY == type)
		{
			mBtnBuy.setBackgroundResource(R.drawable.market_buy_f);
			mBtnSale.setBackgroundResource(R.drawable.market_sell_nf);
			mBtnGoodsShelf.setBackgroundResource(R.drawable.market_shelf_nf);
		}
		else if(TRADE_TYPE_SALE == type)
		{
			mBtnSale.setBackgroundResource(R.drawable.market_sell_f);
			mBtnBuy.setBackgroundResource(R.drawable.market_buy_nf);
			mBtnGoodsShelf.setBackgroundResource(R.drawable.market_shelf_nf);
		}
		else if(TRADE_TYPE_GOODSSHELF == type)
		{
			mBtnGoodsShelf.setBackgroundResource(R.drawable.market_shelf_f);
			mBtnBuy.setBackgroundResource(R.drawable.market_buy_nf);
			mBtnSale.setBackgroundResource(R.drawable.market_sell_nf);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the loadMarket request made in onCreate.
		TextureRes.instance().unloadMarket();
        NetBusiness.RemoveSocketListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode)
		{
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			MarketActivity.this.setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(MarketActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles only what=1. It marks the textures as loaded and refreshes the buy and sale
	 * sub-activities if they have been started; the goods-shelf tab gets no refresh call.
	 */
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(1 == msg.what)//纹理加载完成
			{
				mTextureComplete = 11;
				LocalActivityManager localManager = getLocalActivityManager();
				BuySubActivity buyActivity = (BuySubActivity)localManager.getActivity("buy");
				if(buyActivity!=null)
				{
					buyActivity.updateTexture();
				}
				
				SaleSubActivity saleActivity = (SaleSubActivity)localManager.getActivity("sale");
				if(saleActivity!=null)
				{
					saleActivity.updateTexture();
				}
			}
		}
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		switch(msg.what)
		{
		default:
			break;
		}
		return false;
	}
}
