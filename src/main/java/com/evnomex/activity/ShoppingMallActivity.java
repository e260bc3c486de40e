/*
 * Shows a paged grid of shop goods under five tabs, loads each page from the server, and opens a
 * detail screen when a shown item is tapped. onCreate sizes the slots from the screen width, adds
 * two rows of empty placeholder slots, registers as a socket listener and requests the first page
 * of the first tab. socketHandleMsg routes each answer to one of three handlers. Each handler
 * stores the paging state, hands the goods to the shared GmShoppingmall and calls
 * putBatchGoodsView to fill or append slots. curViewIndex, the number of filled slots in the
 * current tab, is shared by all of these: tab clicks reset it to zero, and it decides the page
 * number, whether the grid is cleared first and where the next item lands. Scrolling to the bottom
 * asks for the next page of the active tab while that tab's haveNext flag allows it.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ActivityJumper;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmGoods;
import com.evnomex.model.GmShoppingmall;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SocketMsgListener so NetBusiness can hand it shop answers. The close button and the
 * back key remove it again before finishing.
 */
public class ShoppingMallActivity extends CommonActivity implements SocketMsgListener {
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Number of slots in each grid row. It also divides the screen width in calculateBitmapSize
	 * and is the modulus that maps curViewIndex to a row and column in putBatchGoodsView.
	 */
	private int goodsPerLine = 7;
	/**
	 * Rows of empty slots shown before any answer arrives, and the least number of rows drawn for
	 * a first page that needs fewer than three.
	 */
	private int defaultLine = 2;
	/**
	 * Default slot edge in pixels. onCreate replaces it with the result of calculateBitmapSize
	 * before any slot is built.
	 */
	private int goodImgWidth = 90;
	private int goodImgHeight = 90;
	/**
	 * Share of the screen width split across one row. A width of 800 gives each slot (int)(0.9 *
	 * 800 / 7) = 102 pixels.
	 */
	private double percentInWindow = 0.9;

	/**
	 * Number of slots filled with goods in the current tab. While it is zero, requests ask for
	 * page 0 and answers clear the grid instead of appending to it.
	 */
	private int curViewIndex = 0;
	/* 点击的模块 */
	private int goodsType = 61441;
	/* 所有商品显示分页信息 */
	private class GoodsPageInfo {
		/**
		 * Page number from the last successful answer for this tab. A request made with goods
		 * already shown asks for this number plus one.
		 */
		int curPageNo = 0;
		/**
		 * Set from each answer. ScrollDown clears it before sending, so reaching the bottom sends
		 * one request until the next answer sets it again.
		 */
		boolean haveNext = false;
	}

	/**
	 * One paging record per tab. Each keeps its page number across tab switches, while
	 * curViewIndex is reset on every switch.
	 */
	private GoodsPageInfo newGoodsPage = new GoodsPageInfo();
	private GoodsPageInfo hotGoodsPage = new GoodsPageInfo();
	private GoodsPageInfo equipGoodsPage = new GoodsPageInfo();
	private GoodsPageInfo propGoodsPage = new GoodsPageInfo();
	private GoodsPageInfo treasureGoodsPage = new GoodsPageInfo();
	/**
	 * Paging record of the active tab, read by ScrollDown. Each tab click points it at that tab's
	 * record.
	 */
	private GoodsPageInfo goodsPageSwitcher = newGoodsPage;
	
	/**
	 * Bundle key under which goodsClick passes the tapped goods id to every detail screen.
	 */
	private String treasureIdKey = "treasureId";
	/**
	 * Read from the launch intent in onCreate. When it equals the knapsack entry marker, closing
	 * reports RESULT_OK; otherwise it reports RESULT_CANCELED.
	 */
	private String jumpIdentifier = null;
	private Button btn_newGoods;
	private Button btn_hotGoods;
	private Button btn_equipGoods;
	private Button btn_propGoods;
	private Button btn_treasureGoods;
	private Button btn_charge;
	
	private ScrollView goodsScrollView;
	private LinearLayout goodsViewList;
	
	/* 网络测试 */
	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the game has not started, the activity finishes at once without setting a layout or
		// registering for socket messages.
		if (GmGlobal.isGameStart == false) {
			finish();
		} else {
			setContentView(R.layout.layout_shoppingmall);
			Button btnHelp = (Button)this.findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ShoppingMallActivity.this, HelpDocumentActivity.class);
					ShoppingMallActivity.this.startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button)this.findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetBusiness.RemoveSocketListener(ShoppingMallActivity.this);
					if(ActivityJumper.enterShoppingMallFromKnapsack.equals(jumpIdentifier)){
						ShoppingMallActivity.this.setResult(Activity.RESULT_OK, null);
					}else{
						ShoppingMallActivity.this.setResult(Activity.RESULT_CANCELED, null);
					}
					ShoppingMallActivity.this.finish();
				}
			});
			
			jumpIdentifier = getIntent().getStringExtra(ActivityJumper.jumpIdentifier);
			// The slot size must be set before LoadArticlesBitmapAsset, which derives the text
			// size from it, and before PrePutgridsView builds the placeholders.
			goodImgWidth = calculateBitmapSize();
			goodImgHeight = goodImgWidth;
			LoadArticlesBitmapAsset();
			
			goodsScrollView = (ScrollView)this.findViewById(R.id.sv_goodsView);
			// This touch listener is what requests the following pages; the grid itself has no
			// other trigger for more goods.
			goodsScrollView.setOnTouchListener(new ScrollDown());
			goodsViewList = (LinearLayout)this.findViewById(R.id.goodsListView);
			initViewContent();
			// Two rows of empty slots fill the grid while the first answer is pending. The handler
			// clears them when curViewIndex is still zero.
			PrePutgridsView(goodsViewList);
			// The listener is put before the first request is sent, so the activity is already
			// registered when the answer comes back.
			NetBusiness.PutSokcetListener(this);
			// First request, for the new-goods tab. It asks for page 0 because curViewIndex is
			// still zero.
			NetBusiness.getGoods(CreateGoodsRequest(goodsType, newGoodsPage));
			this.showNetDialog(this.getString(R.string.dataRequesting));
		}
	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	private int calculateBitmapSize() {
		WindowManager manage = this.getWindowManager();
		Display display = manage.getDefaultDisplay();
		display.getHeight();
		int width = display.getWidth();
		// Width 1280 gives (int)(0.9 * 1280 / 7) = (int)164.57 = 164 pixels per slot edge.
		int size = (int) (percentInWindow * width / goodsPerLine);
		return size;
	}

	/**
	 * Text size in pixels for goods names and prices. It is applied with unit 0,
	 * TypedValue.COMPLEX_UNIT_PX, in every setTextSize call below.
	 */
	private int mTextsize = 0;
	public void LoadArticlesBitmapAsset() {
		// The 24-pixel text is scaled down by slot size over 150 only for slots smaller than 150
		// pixels; larger slots keep 24. A 102-pixel slot gives scale 0.68 and text (int)16.32 =
		// 16, while a 164-pixel slot keeps 24.
		double scale = goodImgWidth / 150.0;
		if (scale > 0 && scale < 1) {
			mTextsize = (int) (24 * scale);
		}
		else {
			mTextsize = 24;
		}

	}

	public void initViewContent() {
		// The new-goods tab starts with the focused background and colour, matching the initial
		// goodsType of 61441 and the first request sent in onCreate.
		btn_newGoods = (Button) findViewById(R.id.btn_newGoods);
		newGoodsClick newClickListener = new newGoodsClick();
		btn_newGoods.setOnClickListener(newClickListener);
		btn_newGoods.setBackgroundResource(R.drawable.tag_shop_new_f);
		btn_newGoods.setTextColor(Color.parseColor("#FFFFAE00"));
		btn_newGoods.setGravity(Gravity.CENTER);
		btn_hotGoods = (Button) findViewById(R.id.btn_hotGoods);
		hotGoodsClick hotClickListener = new hotGoodsClick();
		btn_hotGoods.setOnClickListener(hotClickListener);
		btn_equipGoods = (Button) findViewById(R.id.btn_equipGoods);
		equipGoodsClick equipClickListener = new equipGoodsClick();
		btn_equipGoods.setOnClickListener(equipClickListener);
		btn_propGoods = (Button) findViewById(R.id.btn_propGoods);
		propGoodsClick propClickListener = new propGoodsClick();
		btn_propGoods.setOnClickListener(propClickListener);
		btn_treasureGoods = (Button) findViewById(R.id.btn_treasureGoods);
		treasureGoodsClick treasureClick = new treasureGoodsClick();
		btn_treasureGoods.setOnClickListener(treasureClick);

		TextView goldAmount = (TextView) findViewById(R.id.goldAmount);
		// The gold amount comes from the "generateres" task, which fills a fresh ConsumeRes; the
		// value is cast to int before display.
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		goldAmount.setText(int2String((int)haveConsumeRes.mGold));
		 /* 添加充值操作 */
	    btn_charge = (Button)findViewById(R.id.btn_charge);
	    // The charge and buy screens are started for a result so onActivityResult runs on return
	    // and refreshes the shown gold.
	    btn_charge.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ShoppingMallActivity.this, ChargeActivity.class);
				ShoppingMallActivity.this.startActivityForResult(intent,0);
			}
	    });
	    //添加 (取铜币)的操作
	    Button btn_buyRes = (Button)findViewById(R.id.btn_buyRes);
	    btn_buyRes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShoppingMallActivity.this, GoldBuyActivity.class);
				ShoppingMallActivity.this.startActivityForResult(intent,0);
			}
	    });
	}

	//刷新元宝
	public void refreshGold(){
	    // Same lookup as in initViewContent. onActivityResult calls it so gold spent or added in a
	    // child screen shows up here.
	    TextView goldAmount = (TextView)findViewById(R.id.goldAmount);
	    GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
	    ConsumeRes haveConsumeRes = new ConsumeRes();
	    generateRes.getGeneratedRes(haveConsumeRes);
	    goldAmount.setText(int2String((int)haveConsumeRes.mGold));
	}
	/**
	 * Appends defaultLine rows of goodsPerLine empty slots, each with the grid image, a dark info
	 * background and blank texts. These slots get no tag or click listener, so tapping them does
	 * nothing. The icon edge is capped at 150, and the 68-pixel info height shrinks like the text,
	 * e.g. a 102-pixel slot gives (int)46.24 = 46.
	 */
	public void PrePutgridsView(LinearLayout goodsListView) {
		// 预先写入空的格子
		int goodsIconWidth = Math.min(150, goodImgWidth);
		RelativeLayout.LayoutParams goodsIconParams = new RelativeLayout.LayoutParams(goodsIconWidth, goodsIconWidth);
		double scale = goodImgWidth / 150.0;
		int goodsInfoViewHeight = 68;
		if (scale > 0 && scale < 1) {
			goodsInfoViewHeight = (int) (goodsInfoViewHeight * scale);
		}
		
		LinearLayout.LayoutParams goodsInfoViewParams = new LinearLayout.LayoutParams(goodsIconWidth, goodsInfoViewHeight);
		// Each slot is a fresh inflation of goods_item. The same two LayoutParams objects are
		// shared by every icon and info view built in this call.
		for (int i = 0; i < defaultLine; i++) {
			LinearLayout goodsLineView = new LinearLayout(this);
			goodsLineView.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < goodsPerLine; j++) {
				LayoutInflater layoutIn = this.getLayoutInflater();
				View goodsView = layoutIn.inflate(R.layout.goods_item, null);
				ImageView goodsIcon = (ImageView) goodsView.findViewById(R.id.goods_icon);
				goodsIcon.setLayoutParams(goodsIconParams);
				goodsIcon.setImageResource(R.drawable.grid);
				
				View goodsInfoView = goodsView.findViewById(R.id.goods_infoView);
				goodsInfoView.setLayoutParams(goodsInfoViewParams);
				goodsInfoView.setBackgroundResource(R.drawable.goods_info_dark);
				
				TextView goodsname = (TextView)goodsView.findViewById(R.id.goods_name);
				TextPaint tpaint = goodsname.getPaint();
				tpaint.setFakeBoldText(true);
				goodsname.setTextSize(0, mTextsize);
				goodsname.setText("");
				
				TextView goodsprice = (TextView)goodsView.findViewById(R.id.goods_price);
				goodsprice.setTextSize(0, mTextsize);
				goodsprice.setText("");
				goodsLineView.addView(goodsView);
			}
			goodsListView.addView(goodsLineView);
		}
	}

	/*
	 * 根据返回的商品数据以及根据显示所以情况更新或者添加商品显示
	 */
	public void putBatchGoodsView(LinearLayout goodsListView, ArrayList<GmGoods> gmGoodsList) {
		// Filling starts where curViewIndex points: first the empty tail slots of the last row,
		// then new rows for the rest of the batch. With curViewIndex 10 and 7 per row, row 1 has
		// 10 % 7 = 3 filled slots, so preRemainViewCnt = 4, viewLineIndex = 1 and viewRowIndex =
		// 3.
		int putViewCnt = gmGoodsList.size();
		int preRemainViewCnt = 0;	//先前最后一行剩余个数
		if (curViewIndex != 0 && (curViewIndex % goodsPerLine != 0)) {
			preRemainViewCnt = goodsPerLine - curViewIndex % goodsPerLine;
		}
		int viewLineIndex = curViewIndex / goodsPerLine;
		LinearLayout LineView = (LinearLayout)goodsListView.getChildAt(viewLineIndex);
		int viewRowIndex = goodsPerLine - preRemainViewCnt;
		// A batch of 9 keeps all 4 tail slots of row 1. A batch of 2 fills only slots 3 and 4.
		preRemainViewCnt = Math.min(preRemainViewCnt, putViewCnt);

		int goodsIconWidth = Math.min(150, goodImgWidth);
		RelativeLayout.LayoutParams goodsIconParams = new RelativeLayout.LayoutParams(goodsIconWidth, goodsIconWidth);
		double scale = goodImgWidth / 150.0;
		int goodsInfoViewHeight = 68;
		if (scale > 0 && scale < 1) {
			goodsInfoViewHeight = (int) (goodsInfoViewHeight * scale);
		}
		LinearLayout.LayoutParams goodsInfoViewParams = new LinearLayout.LayoutParams(goodsIconWidth, goodsInfoViewHeight);
		int resWidth = 37;
		int resHeight = 28;
		/* 金币，铜币尺寸根据放大倍数修改 */
		if (scale > 0 && scale < 1) {
			// The currency icon shrinks by the same factor as the slot. Scale 0.68 turns 37 by 28
			// into 25 by 19 pixels.
			resWidth = (int) (resWidth * scale);
			resHeight = (int) (resHeight * scale);
		}
		LinearLayout.LayoutParams resParams = new LinearLayout.LayoutParams(resWidth, resHeight);
		int i = 0;
		// This loop reads the list by position, and preRemainViewCnt is capped at the batch size
		// above. Slots filled here get their tag and click listener on the icon.
		for (i = 0; i < preRemainViewCnt; i++) {
			View goodsView = LineView.getChildAt(viewRowIndex);
			GmGoods gmGoods = gmGoodsList.get(i);
			if(goodsView == null || gmGoods == null){
				continue;
			}

			View goodsInfoView = goodsView.findViewById(R.id.goods_infoView);
			goodsInfoView.setLayoutParams(goodsInfoViewParams);
			goodsInfoView.setBackgroundResource(R.drawable.goods_info);
			
			ImageView goodsIcon = (ImageView) goodsView.findViewById(R.id.goods_icon);
			goodsIcon.setTag(gmGoods.mId);
			goodsIcon.setOnClickListener(new goodsClick());
			String goodsImgName = gmGoods.mIconName;
			goodsIcon.setLayoutParams(goodsIconParams);
			try {
				goodsIcon.setImageResource(GeneralFunction.getDrawableId(goodsImgName));
			} catch (Exception e) {
				goodsIcon.setImageResource(R.drawable.market_default);
				e.printStackTrace();
			}
			
			TextView goodsname = (TextView) goodsView.findViewById(R.id.goods_name);
			TextPaint tpaint = goodsname.getPaint();
			tpaint.setFakeBoldText(true);
			goodsname.setTextSize(0, mTextsize);
			goodsname.setText(gmGoods.mName);
			
			ImageView currencyIcon = (ImageView) goodsView.findViewById(R.id.currency_icon);
			TextView goodsprice = (TextView) goodsView.findViewById(R.id.goods_price);
			goodsprice.setTextSize(0, mTextsize);
			// A gold price wins when both prices are positive. When neither is positive, the
			// currency icon and price keep what the slot already showed.
			if (gmGoods.mGold > 0) {
				currencyIcon.setLayoutParams(resParams);
				currencyIcon.setImageResource(R.drawable.res_gold1);
				goodsprice.setText(int2String((int)gmGoods.mGold));
			} else if (gmGoods.mCopper > 0) {
				currencyIcon.setLayoutParams(resParams);
				currencyIcon.setImageResource(R.drawable.res_coppercash1);
				goodsprice.setText(int2String((int)gmGoods.mCopper));
			}
			viewRowIndex++;
			curViewIndex++;
		}
		
		// Goods left after the tail slots are rounded up to whole rows. Continuing the example, 9
		// - 4 = 5 gives one new row holding 5 goods and 2 empty slots.
		int curRemainViewCnt = putViewCnt - preRemainViewCnt;
		int goodsLine = curRemainViewCnt/goodsPerLine;
		if(curRemainViewCnt%goodsPerLine != 0){
			goodsLine++;
		}
		// A first page drawn from empty gets at least defaultLine rows. Three goods give two rows,
		// with 3 filled slots and 11 empty; an empty first answer still gives two empty rows.
		if(curViewIndex == 0 && goodsLine < 3){ 
			goodsLine = defaultLine;
		}
		for (i = 0; i< goodsLine; i++) {
			LinearLayout goodsLineView = new LinearLayout(this);
			goodsLineView.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < goodsPerLine; j++) {
				LayoutInflater layoutIn = this.getLayoutInflater();
				View goodsView = layoutIn.inflate(R.layout.goods_item, null);
				ImageView goodsIcon = (ImageView) goodsView.findViewById(R.id.goods_icon);
				goodsIcon.setLayoutParams(goodsIconParams);
				goodsIcon.setImageResource(R.drawable.grid);
				
				// The tail slots used the first preRemainViewCnt entries, so row i, column j takes
				// entry i * 7 + preRemainViewCnt + j.
				int index = i * goodsPerLine + preRemainViewCnt + j;	//先前剩余个数+行内偏移
				if(index < gmGoodsList.size()){
					View goodsInfoView = goodsView.findViewById(R.id.goods_infoView);
					goodsInfoView.setLayoutParams(goodsInfoViewParams);
					goodsInfoView.setBackgroundResource(R.drawable.goods_info);
					
					GmGoods gmGoods = gmGoodsList.get(index);
					String goodsImgName = gmGoods.mIconName;
					goodsIcon.setLayoutParams(goodsIconParams);
					try {
						goodsIcon.setImageResource(GeneralFunction.getDrawableId(goodsImgName));
					} catch (Exception e) {
						goodsIcon.setImageResource(R.drawable.market_default);
						e.printStackTrace();
					}
					
					TextView goodsname = (TextView) goodsView.findViewById(R.id.goods_name);
					TextPaint tpaint = goodsname.getPaint();
					tpaint.setFakeBoldText(true);
					goodsname.setTextSize(0,mTextsize);
					goodsname.setText(gmGoods.mName);
					
					ImageView currencyIcon = (ImageView) goodsView.findViewById(R.id.currency_icon);
					TextView goodsprice = (TextView) goodsView.findViewById(R.id.goods_price);
					goodsprice.setTextSize(0,mTextsize);
					if (gmGoods.mGold > 0) {
						currencyIcon.setLayoutParams(resParams);
						currencyIcon.setImageResource(R.drawable.res_gold1);
						goodsprice.setText(int2String((int)gmGoods.mGold));
					} else if (gmGoods.mCopper > 0) {
						currencyIcon.setLayoutParams(resParams);
						currencyIcon.setImageResource(R.drawable.res_coppercash1);
						goodsprice.setText(int2String((int)gmGoods.mCopper));
					}
					// Only filled slots get the goods id as a tag and a click listener. goodsClick
					// reads that tag back as a Long.
					goodsIcon.setTag(gmGoods.mId);
					goodsClick goodsClickListener = new goodsClick();
					goodsIcon.setOnClickListener(goodsClickListener);
					curViewIndex++;
					
					//实现品质的显示,只对类型1到5的器物才会有
					if(gmGoods.mType == 1
							|| gmGoods.mType == 3
							|| gmGoods.mType == 2
							|| gmGoods.mType == 5
							|| gmGoods.mType == 4
							)
					{
						// The quality overlay takes the icon's size so it covers the icon exactly.
						ImageView effectImg = (ImageView)goodsView.findViewById(R.id.iv_qualityLevelEffect);
						effectImg.setLayoutParams(goodsIconParams);
						effectImg.setBackgroundResource(GeneralFunction.getQualityLevelImage(gmGoods.mQualityLevel));
					}
				} else {
					// Slots past the end of the batch are drawn like placeholders so every row
					// keeps its full width.
					View goodsInfoView = goodsView.findViewById(R.id.goods_infoView);
					goodsInfoView.setLayoutParams(goodsInfoViewParams);
					goodsInfoView.setBackgroundResource(R.drawable.goods_info_dark);
					
					TextView goodsname = (TextView) goodsView.findViewById(R.id.goods_name);
					TextPaint tpaint = goodsname.getPaint();
					tpaint.setFakeBoldText(true);
					goodsname.setTextSize(0,mTextsize);
					goodsname.setText("");
					
					TextView goodsprice = (TextView) goodsView.findViewById(R.id.goods_price);
					goodsprice.setTextSize(0,mTextsize);
					goodsprice.setText("");
				}
				goodsLineView.addView(goodsView);
			}
			goodsListView.addView(goodsLineView);
		}
	}

	protected void clearGoodsListView() {
		// Removes every row, placeholder or filled. Callers reset curViewIndex first or call it
		// only when curViewIndex is zero, so slot positions start again at row 0.
		if (goodsViewList != null) {
			goodsViewList.removeAllViews();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * goodsType selects the command. New and hot goods have their own commands, while the other
	 * three share GOODS_REQ and set a type flag. An unknown type leaves the command unset. A tab
	 * with nothing shown asks for page 0, a later page for the one after the last answered.
	 */
	public ProtoPlayer.GoodsReq CreateGoodsRequest(int goodsType, GoodsPageInfo pageInfo) {
		ProtoPlayer.GoodsReq.Builder goodsReq = ProtoPlayer.GoodsReq.newBuilder();
		ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
		switch (goodsType) {
		case 61441:
			cmd.setCmd(ProtoBasis.eCommand.GOODS_NEW_REQ);
			break;
		case 61442:
			cmd.setCmd(ProtoBasis.eCommand.GOODS_HOT_REQ);
			break;
		case 61443:
			cmd.setCmd(ProtoBasis.eCommand.GOODS_REQ);
			goodsReq.setIsEquipType(true);
			break;
		case 61444:
			cmd.setCmd(ProtoBasis.eCommand.GOODS_REQ);
			goodsReq.setIsPropType(true); 
			break;
		case 61445:
			cmd.setCmd(ProtoBasis.eCommand.GOODS_REQ);
			goodsReq.setIsTreasureType(true);
			break;
		default:
			break;
		}
		goodsReq.setCmd(cmd);
		// After page 2 of a tab, with curViewIndex at 14, this asks for page 3.
		goodsReq.setPageNo(curViewIndex == 0 ? 0 : pageInfo.curPageNo + 1); 
		return goodsReq.build();
	}

	public boolean getTypeGoodsRespHandle(ProtoPlayer.GoodsAnswer answer) {
		// The waiting dialog is closed for every answer, failed or not, before anything else runs.
		this.cancelNetDialog();
		boolean ret = false;
		if (null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			List<ProtoPlayer.Commodity> goodsList = answer.getGoodsList();
			GmShoppingmall shoppingmall = GmCenter.instance().getShoppingmall();
			// The page record and cached list are chosen by the tab selected when the answer
			// arrives. For other goodsType values, only the net list and the grid are updated.
			switch (this.goodsType) {
				case 61443: { 
					equipGoodsPage.curPageNo = answer.getCurPage();
					equipGoodsPage.haveNext = answer.getHaveNext();
					
					// On the first page the grid is cleared so the placeholder rows are replaced;
					// later pages are added to the tab's list and appended to the grid.
					if (curViewIndex == 0) {
						this.clearGoodsListView();
						shoppingmall.setEquipGoodsList(goodsList);
					} else if (curViewIndex > 0) {
						shoppingmall.putEquipGoodsList(goodsList);
					}
					break;
				}
				case 61444: { 
					propGoodsPage.curPageNo = answer.getCurPage();
					propGoodsPage.haveNext = answer.getHaveNext();
					
					if (curViewIndex == 0) {
						this.clearGoodsListView();
						shoppingmall.setPropGoodsList(goodsList);
					} else if (curViewIndex > 0) {
						shoppingmall.putPropGoodsList(goodsList);
					}
					break;
				}
				case 61445: { 
					treasureGoodsPage.curPageNo = answer.getCurPage();
					treasureGoodsPage.haveNext = answer.getHaveNext();
					
					if (curViewIndex == 0) {
						this.clearGoodsListView();
						shoppingmall.setTreasureGoodsList(goodsList);
					} else if (curViewIndex > 0) {
						shoppingmall.putTreasureGoodsList(goodsList);
					}
					break;
				}
				default:
					break;
			}
			// The batch drawn is read from shoppingmall.mGmNetgoodsList after setNetGoodsList
			// receives this answer's goods, not from the per-tab list.
			shoppingmall.setNetGoodsList(goodsList);
			ArrayList<GmGoods> gmGoodsList = shoppingmall.mGmNetgoodsList;
			this.putBatchGoodsView(goodsViewList, gmGoodsList);
			ret = true;
		} else if (null != answer) {
			// A non-null answer with an error code shows that code's number. A null answer only
			// closes the dialog and returns false.
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return ret;
	}

	/**
	 * Follows the same steps as getTypeGoodsRespHandle, but always updates the new-goods page
	 * record and list.
	 */
	public boolean getNewGoodsRespHandle(ProtoPlayer.GoodsAnswer answer) {
		this.cancelNetDialog();
		boolean ret = false;
		if (null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			newGoodsPage.curPageNo = answer.getCurPage();
			newGoodsPage.haveNext = answer.getHaveNext();
			List<ProtoPlayer.Commodity> newGoods = answer.getGoodsList();
			GmShoppingmall shoppingmall = GmCenter.instance()
					.getShoppingmall();
			if (curViewIndex == 0) {
				this.clearGoodsListView();
				shoppingmall.setNewGoodsList(newGoods);
			} else if (curViewIndex > 0) {
				shoppingmall.putNewGoodsList(newGoods);
			}
			shoppingmall.setNetGoodsList(newGoods);
			ArrayList<GmGoods> gmGoodsList = shoppingmall.mGmNetgoodsList;
			this.putBatchGoodsView(goodsViewList, gmGoodsList);
			ret = true;
		} else if (null != answer) {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return ret;
	}

	/**
	 * Follows the same steps as getTypeGoodsRespHandle, but always updates the hot-goods page
	 * record and list.
	 */
	public boolean getHotGoodsRespHandle(ProtoPlayer.GoodsAnswer answer) {
		this.cancelNetDialog();
		boolean ret = false;
		if (null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			hotGoodsPage.curPageNo = answer.getCurPage();
			hotGoodsPage.haveNext = answer.getHaveNext();
			List<ProtoPlayer.Commodity> hotGoods = answer.getGoodsList();
			GmShoppingmall shoppingmall = GmCenter.instance().getShoppingmall();
			if (curViewIndex == 0) {
				this.clearGoodsListView();
				shoppingmall.setHotGoodsList(hotGoods);
			} else if (curViewIndex > 0) {
				shoppingmall.putHotGoodsList(hotGoods);
			}
			shoppingmall.setNetGoodsList(hotGoods);
			ArrayList<GmGoods> gmGoodsList = shoppingmall.mGmNetgoodsList;
			this.putBatchGoodsView(goodsViewList, gmGoodsList);
			ret = true;
		} else if (null != answer) {
			showErrorDialog(answer.getErrCode().getNumber());
		}

		return ret;
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// When msg.what is 61442, the message carries an answer, and arg1 values 71, 70 and 45 go
		// to the new, hot and typed handlers. 61441 with a non-zero arg2 goes to netSendFail, and
		// 61446 goes to netTimeout, each only for those same three arg1 values. Any other
		// combination returns false.
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0) {
				if (71 == msg.arg1 || 70 == msg.arg1 || 45 == msg.arg1) {
					return netSendFail();
				}
			}
			break;
		case 61442:
			if (71 == msg.arg1) {
				// msg.obj is cast without a check, so messages with these arg1 values must carry a
				// GoodsAnswer or null.
				ProtoPlayer.GoodsAnswer goodsAnswer = (ProtoPlayer.GoodsAnswer) msg.obj;
				getNewGoodsRespHandle(goodsAnswer);
				// Returns true whatever the handler returned, including for answers that held an
				// error code.
				return true;
			} else if (70 == msg.arg1) {
				ProtoPlayer.GoodsAnswer goodsAnswer = (ProtoPlayer.GoodsAnswer) msg.obj;
				getHotGoodsRespHandle(goodsAnswer);
				return true;
			} else if (45 == msg.arg1) {
				ProtoPlayer.GoodsAnswer goodsAnswer = (ProtoPlayer.GoodsAnswer) msg.obj;
				getTypeGoodsRespHandle(goodsAnswer);
				return true;
			}
			break;
		case 61446:
			if (71 == msg.arg1 || 70 == msg.arg1 || 45 == msg.arg1) {
				return netTimeout();
			}
			break;
		}
		return false;
	}

	/**
	 * Each tab listener in this file follows the same order: reset the grid and paging pointer,
	 * restyle the buttons, then request page 0 behind fresh placeholder rows.
	 */
	public class hotGoodsClick implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() != mTagId) {	//当换为其他时，再去请求，否则，不响应
				mTagId = v.getId();
				clearGoodsListView();
				goodsType = 61442;
				goodsPageSwitcher = hotGoodsPage;
				ChangeBtnStatusIcon(goodsType);
				// curViewIndex must be zero before CreateGoodsRequest runs so that page 0 is
				// requested and the answer clears the placeholders.
				curViewIndex = 0;
				ArrayList<GmGoods> goodsList = GmCenter.instance().getShoppingmall().mGmHotgoodsList;
				goodsList.clear();
				if (goodsList.size() == 0) {
					PrePutgridsView(goodsViewList);
					NetBusiness.getGoods(CreateGoodsRequest(goodsType, hotGoodsPage));
					showNetDialog(getString(R.string.dataRequesting));
				} else {
					putBatchGoodsView(goodsViewList, goodsList);
				}
			}
		}
	}

	/**
	 * Gives exactly one tab the focused background and every other tab the unfocused one; an
	 * unknown type leaves all five unfocused. The text colour set on btn_newGoods in
	 * initViewContent is not changed here.
	 */
	public void ChangeBtnStatusIcon(int goodsType) {
		if (61441 == goodsType) {
			btn_newGoods.setBackgroundResource(R.drawable.tag_shop_new_f);
		} else {
			btn_newGoods.setBackgroundResource(R.drawable.tag_shop_new_nf);
		}
		if (61442 == goodsType) {
			btn_hotGoods.setBackgroundResource(R.drawable.tag_shop_hot_f);
		} else {
			btn_hotGoods.setBackgroundResource(R.drawable.tag_shop_hot_nf);
		}
		if (61443 == goodsType) {
			btn_equipGoods.setBackgroundResource(R.drawable.tag_shop_equip_f);
		} else {
			btn_equipGoods.setBackgroundResource(R.drawable.tag_shop_equip_nf);
		}
		if (61444 == goodsType) { 
			btn_propGoods.setBackgroundResource(R.drawable.tag_shop_props_f);
		} else {
			btn_propGoods.setBackgroundResource(R.drawable.tag_shop_props_nf);
		}
		if (61445 == goodsType) {
			btn_treasureGoods.setBackgroundResource(R.drawable.tag_shop_treasure_f);
		} else { 
			btn_treasureGoods.setBackgroundResource(R.drawable.tag_shop_treasure_nf);
		}
	}

	/**
	 * View id of the active tab, so repeated taps on it are ignored. It starts at -1 and onCreate
	 * does not set it, so the first tap on the already shown new-goods tab still reloads it.
	 */
	private int mTagId = -1;

	/**
	 * Switches the grid to new goods; it is the only tab whose request uses GOODS_NEW_REQ.
	 */
	public class newGoodsClick implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() != mTagId) {
				mTagId = v.getId();
				clearGoodsListView(); 
				goodsType = 61441;
				goodsPageSwitcher = newGoodsPage;
				ChangeBtnStatusIcon(goodsType);
				curViewIndex = 0;
				ArrayList<GmGoods> goodsList = GmCenter.instance().getShoppingmall().mGmNewgoodsList;
				goodsList.clear();
				if (goodsList.size() == 0) {
					PrePutgridsView(goodsViewList);
					NetBusiness.getGoods(CreateGoodsRequest(goodsType, newGoodsPage));
					showNetDialog(getString(R.string.dataRequesting));
				} else {
					putBatchGoodsView(goodsViewList, goodsList);
				}
			}
		}
	}

	/**
	 * Switches the grid to equipment, which is requested through GOODS_REQ with the equip flag
	 * set.
	 */
	public class equipGoodsClick implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() != mTagId) {
				mTagId = v.getId();
				clearGoodsListView();
				goodsType = 61443;
				goodsPageSwitcher = equipGoodsPage;
				ChangeBtnStatusIcon(goodsType);
				curViewIndex = 0;
				ArrayList<GmGoods> goodsList = GmCenter.instance().getShoppingmall().mGmEquipgoodsList;
				goodsList.clear();
				if (goodsList.size() == 0) {
					PrePutgridsView(goodsViewList);
					NetBusiness.getGoods(CreateGoodsRequest(goodsType, equipGoodsPage));
					showNetDialog(getString(R.string.dataRequesting));
				} else {
					putBatchGoodsView(goodsViewList, goodsList);
				}
			}
		}
	}

	/**
	 * Switches the grid to props, which is requested through GOODS_REQ with the prop flag set.
	 */
	public class propGoodsClick implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() != mTagId) {
				mTagId = v.getId();
				clearGoodsListView();
				goodsType = 61444;
				goodsPageSwitcher = propGoodsPage;
				ChangeBtnStatusIcon(goodsType);
				curViewIndex = 0;
				ArrayList<GmGoods> goodsList = GmCenter.instance().getShoppingmall().mGmPropgoodsList;
				goodsList.clear();
				if (goodsList.size() == 0) {
					PrePutgridsView(goodsViewList);
					NetBusiness.getGoods(CreateGoodsRequest(goodsType, propGoodsPage));
					showNetDialog(getString(R.string.dataRequesting));
				} else {
					putBatchGoodsView(goodsViewList, goodsList);
				}
			}
		}
	}

	/**
	 * Switches the grid to treasure goods, which is requested through GOODS_REQ with the treasure
	 * flag set.
	 */
	public class treasureGoodsClick implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() != mTagId) {
				mTagId = v.getId();
				clearGoodsListView();
				goodsType = 61445;
				goodsPageSwitcher = treasureGoodsPage;
				ChangeBtnStatusIcon(goodsType);
				curViewIndex = 0;
				ArrayList<GmGoods> goodsList = GmCenter.instance().getShoppingmall().mGmTreasuregoodsList;
				goodsList.clear();
				if (goodsList.size() == 0) {
					PrePutgridsView(goodsViewList);
					NetBusiness.getGoods(CreateGoodsRequest(goodsType, treasureGoodsPage));
					showNetDialog(getString(R.string.dataRequesting));
				} else {
					putBatchGoodsView(goodsViewList, goodsList);
				}
			}
		}
	}

	/**
	 * Opens the detail screen that matches the tapped goods' type and passes the goods id and an
	 * entry marker for this shop.
	 */
	public class goodsClick implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the goods id set on filled slots in putBatchGoodsView; empty slots have
			// no listener, so they never reach this line.
			Long goodsId = (Long)v.getTag();
			//类型1到5的器物跳转到装备Activity，类型6跳转到宝匣，否则跳转到通用器物Activity.
			GmGoods gmGoods = gmCenter.getShoppingmall().getGoodsById(goodsId.longValue());
			if(gmGoods.mType == 1
					|| gmGoods.mType == 2
					|| gmGoods.mType == 3
					|| gmGoods.mType == 4
					|| gmGoods.mType == 5
					){
				Intent intent = new Intent();
				intent.setClass(ShoppingMallActivity.this, EquipmentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong(treasureIdKey, goodsId);
				bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getEquipmentFromShoppingMall);
				intent.putExtras(bundle);
				// Detail screens use request code 1, while help, charge and buy use 0.
				// onActivityResult ignores both codes and only refreshes the gold.
				ShoppingMallActivity.this.startActivityForResult(intent,1);
			}else if (gmGoods.mType == 6){
				//进入宝匣
				Intent intent = new Intent();
				intent.setClass(ShoppingMallActivity.this, TreasureChestActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong(treasureIdKey, goodsId);
				bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getTreasureChestFromShoppingMall);
				intent.putExtras(bundle);
				ShoppingMallActivity.this.startActivityForResult(intent, 1);
				return;
			}else {
				Intent intent = new Intent();
				intent.setClass(ShoppingMallActivity.this, GenericPropActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong(treasureIdKey, goodsId);
				bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getPropFromShoppingMall);
				intent.putExtras(bundle);
				ShoppingMallActivity.this.startActivityForResult(intent,1);
			}
		}
	}

	/**
	 * Loads the next page when a drag reaches the bottom of the grid.
	 */
	public class ScrollDown implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				ScrollView scrollview = (ScrollView) v;
				View view = (View) scrollview.getChildAt(0);
				// The bottom is reached when the content height is at most the scroll offset plus
				// the viewport height. Content 1000, viewport 400 and scrollY 600 give 1000 <=
				// 1000, which triggers a request.
				if (view.getMeasuredHeight() <= scrollview.getScrollY()
						+ scrollview.getHeight()) {
					if (goodsPageSwitcher.haveNext) {
						// Cleared before sending so further move events while waiting send no
						// duplicate requests. The answer handler restores the flag from the
						// server's reply.
						goodsPageSwitcher.haveNext = false;
						NetBusiness.getGoods(CreateGoodsRequest(goodsType, goodsPageSwitcher));
						showNetDialog(getString(R.string.dataRequesting));
					}
				}
				break;
			default:
				break;
			}
			// Returning false leaves the touch to the ScrollView, so it still scrolls.
			return false;
		}
	}
	
	//收到返回消息，处理
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Runs for every child screen and every result code, so gold is refreshed after charge,
    	// buy or detail screens alike.
    	this.refreshGold();
    	switch(resultCode){
    	default: break;
    	}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// Follows the same steps as the close button: stop listening for socket messages, then
        	// report RESULT_OK or RESULT_CANCELED according to how the shop was entered.
        	NetBusiness.RemoveSocketListener(this);
        	if(ActivityJumper.enterShoppingMallFromKnapsack.equals(jumpIdentifier)){
        		this.setResult(Activity.RESULT_OK, null);
			}else{
				this.setResult(Activity.RESULT_CANCELED, null);
			}
        	this.finish();
        }
        // super.onKeyDown still runs for every key, including the back key after finish has been
        // called.
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
