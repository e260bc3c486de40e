/*
 * Lets the player put one owned item on the market: a resource (trade type 1), a treasure stack
 * (2), a piece of equipment (3) or a chest (4), picked by the intent extras tradetype, goodsid and
 * restype. onCreate wires the views and calls initData, which loads the owned amount, the icon and
 * the allowed unit-price range. The seek bar and the quantity box then mirror each other, and
 * every change recomputes the total. SaleGoodsClick checks the input and sends a consign request
 * tagged 59. socketHandleMsg routes replies tagged 59 to handlers, and on a success comsignResp
 * deducts the sold amount locally and returns salenum to the caller.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidplatform.AndroidGmTexture;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.EquipStrengthenLevel;
import com.evnomex.gameres.resconfig.ItemsPrice;
import com.evnomex.gameres.resconfig.ItemsPriceFactors;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;

import java.util.ArrayList;

public class SaleMyGoodsActivity extends CommonActivity implements
		SocketMsgListener {
	/**
	 * 资源类型的CONFIG ID
	 */
	public static final int RES_WOOD_CONFIGID = 10001;
	public static final int RES_STONE_CONFIGID = 10002;
	public static final int RES_GRAIN_CONFIGID = 10003;
	public static final int RES_IRON_CONFIGID = 10004;
	/**
	 * 物品最低售价
	 */
	public static final int ITEM_PRICE_FLOOR = 20;

	/**
	 * 强化石的配表ID
	 */
	public static final int STRENGTHEN_STONE_CFGID = 51;

	/**
	 * Compared with 1, 2, 3 and 4 throughout; it is -1 when the intent carries no tradetype, in
	 * which case no branch of initData runs and no price limit is set.
	 */
	private int mTradeType = -1; //根据tradetype判断当前编辑的是资源、装备、药品、宝箱中的其中一种
	/**
	 * Read from the intent with a default of -1; initData maps it through ProtoBasis.eResType,
	 * while comsignResp compares the raw values directly.
	 */
	private int mResType = 0; //根据restype判断编辑资源的种类，2为木头 3为石头 4为食物 5为金属
	private long mGoodsId = 0; //当前编辑的物品的ID
	/**
	 * Kept in step by both the seek bar and the quantity box; it stays 0 until either reports a
	 * value, and SaleGoodsClick rejects 0.
	 */
	private int mSelectNum = 0; //寄售的物品的数量
	/**
	 * Holds floor(mUnitPrice × mSelectNum) as last computed by showTotalPrice, and is the worth
	 * sent in the commodity.
	 */
	private int mTotalPrice = 0; //寄售物品的总价
	private int mSaleMaxNum = 0; //当前用户拥有的这种物品的最大数量
	/**
	 * Set by the quantity box just before it moves the seek bar, so the seek bar callback skips
	 * writing the number back into the box; the callback then clears it.
	 */
	private boolean isEditTextSet = false; //判断拉动seekbar时是否需要更新文本框输入的值
	/**
	 * True once initData has found a price range; only then does the submit check enforce
	 * mMinPrice to mMaxPrice and the price box show a hint.
	 */
	private boolean isPriceLimit = false;
	//参考的最低售价和最高售价
	private float mMinPrice = -1.0f;
	private float mMaxPrice = -1.0f;
	/**
	 * Last unit price parsed from the price box: 0 for an empty box, and unchanged when the text
	 * does not parse.
	 */
	private double mUnitPrice = 0.0;//每件物品的寄售价格
	private EditText mSelectEditText;
	private EditText mEdtUnitPrice;
	private TextView mtvTotalPrice;
	private ImageView mGoodsImg; //需要寄售的物品的图标
	private Player.GmEquipment mGmEquipment;
	private Player.GmTreasure mGmTreasure;
	private Player.GmTreasureChest mPuteChests;
	private LinearLayout mLevelLabel = null;
	private TextView mLeveltv = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//check if game started
		if(!GmGlobal.isGameStart) {
			finish();
			return;
		}
		
		setContentView(R.layout.layout_salemygoods);
		final  Button btnhelp = (Button) findViewById(R.id.btn_help);
		btnhelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SaleMyGoodsActivity.this,
						HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		final Button btnclose = (Button) findViewById(R.id.btn_close);
		btnclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing returns result code 0 with no data, unlike the RESULT_OK plus salenum
				// set after a successful sale, and drops the socket listener before finishing.
				setResult(0, null);
				NetBusiness.RemoveSocketListener(SaleMyGoodsActivity.this);
				finish();
			}

		});
		
		mTradeType = getIntent().getIntExtra("tradetype", -1); //获取交易类型
		mGoodsId = getIntent().getLongExtra("goodsid", 0);
		mResType = getIntent().getIntExtra("restype", -1); //获取资源类型
		mSelectEditText = (EditText)findViewById(R.id.et_selectnum);
		mEdtUnitPrice = (EditText)findViewById(R.id.et_unitprice);
		mGoodsImg = (ImageView)findViewById(R.id.iv_goodsimg);
		mLevelLabel = (LinearLayout) findViewById(R.id.ll_level);
		mLeveltv = (TextView) findViewById(R.id.tv_goodslevel);
		// Only non-resource icons are forced to 80×80; the layout params object is changed in
		// place before the first layout pass.
		if(1 != mTradeType) {
			LayoutParams lp = mGoodsImg.getLayoutParams();
			lp.width = 80;
			lp.height = 80;
		}
		
		final Button btnselect = (Button) findViewById(R.id.btn_selectok);
		btnselect.setOnClickListener(new SaleGoodsClick());
		
		TextView goodsName = (TextView)findViewById(R.id.tv_goodsname);
		goodsName.setText(getIntent().getStringExtra("name"));

		// Must run before the quantity watcher below is built, because that watcher is handed
		// mSaleMaxNum, which initData sets; the text listeners added afterwards also do not fire
		// for the text initData writes.
		initData();
		
		//监听et_selectnum中数量的改变
		mSelectEditText.addTextChangedListener(new GmEditTextWatcher(mSelectEditText,mSaleMaxNum) {
			public void relativeChanged() {
				// An empty box counts as 0, so clearing the text moves the seek bar back to its
				// start and zeroes the total.
				int selectNum = 0;
				if(mSelectEditText.getText().toString().length() > 0) {
					selectNum = Integer.parseInt(mSelectEditText.getText().toString());
				}
				mSelectNum = selectNum;
				SeekBar seekBar =  (SeekBar) findViewById(R.id.sb_goodsnum); 
				// The flag is set before setProgress so SeekBarChange does not rewrite this box;
				// if the progress value does not change, no callback comes and the flag stays set
				// until the next drag begins.
				isEditTextSet = true;
				seekBar.setProgress(selectNum);
				showTotalPrice();
			}
        });
		
		//监听et_unitprice中单价的改变
		mEdtUnitPrice.addTextChangedListener(new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void afterTextChanged(Editable s) {
				String unitPriceStr= s.toString();
				double unitPrice = 0;
				
				// Empty text means a price of 0; text that does not parse, such as a lone ".",
				// returns early and keeps the previous mUnitPrice and total.
				if(unitPriceStr.length() > 0) {
					try{
						unitPrice = Double.parseDouble(unitPriceStr);
					}catch(Exception e) {
						return;
					}

				}
				mUnitPrice = unitPrice;
				showTotalPrice();
			}
		});
	}
	
	protected void initData()
	{
		// Looked up first because showTotalPrice writes to it, and the seek bar listener
		// registered next calls showTotalPrice as soon as a branch below sets progress.
		mtvTotalPrice = (TextView)findViewById(R.id.tv_totalPrice);
		showTotalPrice();
		SeekBarChange seekBarChange = new SeekBarChange();
		SeekBar seekBar =  (SeekBar) findViewById(R.id.sb_goodsnum);
		seekBar.setOnSeekBarChangeListener(seekBarChange);
		//获得资源
		AssetManager assetManager = TextureRes.instance().getAssetManager();
		Player.GmKnapsack knapsack =  GmCenter.instance().getKnapsack();
		ItemsPrice itemsPrice = ConfigRes.instance().getItemsPrice(false);
		// Sell price of the strengthen stone item, used only to value the stones that an
		// equipment's strengthen levels are estimated to have consumed.
		int StrStonePrice = ConfigRes.instance().getItemsAttribute(false).getItemInfosById(STRENGTHEN_STONE_CFGID).mSellprice;
		ItemsPriceFactors.PriceFactor factor = ConfigRes.instance().getPriceFactors(false).getPriceFactorInfo();
		// baseFactor scales an item's own sell price into the upper price bound; plusFactor scales
		// the estimated stone cost added for equipment.
		float baseFactor = factor.mBaseFactor;
		float plusFactor = factor.mPlusFactor;

		if( 1 == mTradeType) {
			AndroidGmTexture gmTexture;
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes)(taskManager.getTask("generateres"));
			ConsumeRes curRes = new ConsumeRes();
			// Fills curRes with the player's current resource amounts; each branch below casts the
			// matching amount to int to cap the seek bar.
			generateRes.getGeneratedRes(curRes);
	
			// Each resource branch follows the same steps: take min and max from the price table
			// if it has an entry, load the resource texture or the market_default fallback, and
			// cap the selection at the owned amount. Without a table entry isPriceLimit stays
			// false and any price passes the range check.
			if(ProtoBasis.eResType.valueOf(mResType) == ProtoBasis.eResType.FOOD) {
				ItemsPrice.PriceInfos priceItem = itemsPrice.getPriceInfos(RES_GRAIN_CONFIGID);
				if(priceItem != null) {
					mMinPrice = priceItem.mMinPrice;  
					mMaxPrice = priceItem.mMaxPrice;
					isPriceLimit = true;
				}
				try {
					gmTexture = (AndroidGmTexture) assetManager.get("resgrain",GmTexture.class);
				}catch(Exception e) {
					gmTexture = (AndroidGmTexture) assetManager.get("market_default",GmTexture.class);
				}
				
				mSaleMaxNum = (int)curRes.mGrain ;//当前拥有的物品数量
				seekBar.setMax( mSaleMaxNum );
				mGoodsImg.setImageBitmap(gmTexture.getBitmap());
			}
			else if(ProtoBasis.eResType.valueOf(mResType) == ProtoBasis.eResType.IRON) {
				ItemsPrice.PriceInfos priceItem = itemsPrice.getPriceInfos(RES_IRON_CONFIGID);
				if(priceItem != null) {
					mMinPrice = priceItem.mMinPrice;  
					mMaxPrice = priceItem.mMaxPrice;
					isPriceLimit = true;
				}
				try{
					gmTexture = (AndroidGmTexture) assetManager.get("resiron", GmTexture.class);
				}catch(Exception e) {
					gmTexture = (AndroidGmTexture) assetManager.get("market_default",GmTexture.class);
				}
				
				mSaleMaxNum = (int)curRes.mIron ;//当前拥有的物品数量
				seekBar.setMax( mSaleMaxNum );  //设置seekbar的最大值
				mGoodsImg.setImageBitmap(gmTexture.getBitmap());
			}
			else if(ProtoBasis.eResType.valueOf(mResType) == ProtoBasis.eResType.STONE) {
				ItemsPrice.PriceInfos priceItem = itemsPrice.getPriceInfos(RES_STONE_CONFIGID);
				if(priceItem != null) {
					mMinPrice = priceItem.mMinPrice;  
					mMaxPrice = priceItem.mMaxPrice;
					isPriceLimit = true;
				}
				try {
					gmTexture = (AndroidGmTexture) assetManager.get("resstone",GmTexture.class);
				}catch(Exception e) {
					gmTexture = (AndroidGmTexture) assetManager.get("market_default",GmTexture.class);
				}
				
				mSaleMaxNum = (int)curRes.mStone;//当前拥有的物品数量
				seekBar.setMax( mSaleMaxNum );
				mGoodsImg.setImageBitmap(gmTexture.getBitmap());
			}
			else if(ProtoBasis.eResType.valueOf(mResType) == ProtoBasis.eResType.WOOD) {
				ItemsPrice.PriceInfos priceItem = itemsPrice.getPriceInfos(RES_WOOD_CONFIGID);
				if(priceItem != null) {
					mMinPrice = priceItem.mMinPrice;  
					mMaxPrice = priceItem.mMaxPrice;
					isPriceLimit = true;
				}
				try {
					gmTexture = (AndroidGmTexture) assetManager.get("reswood",GmTexture.class);
				}catch(Exception e) {
					gmTexture = (AndroidGmTexture) assetManager.get("market_default",GmTexture.class);
				}
				
				mSaleMaxNum = (int)curRes.mWood;//当前拥有的物品数量
				seekBar.setMax( mSaleMaxNum );
				mGoodsImg.setImageBitmap(gmTexture.getBitmap());
			}
			
			// Resources have no level, so the level row is hidden; the seek bar stays at 0 until
			// the player picks an amount.
			mLevelLabel.setVisibility(View.GONE);
		}
		else if(3 == mTradeType)
		{

			mGmEquipment = knapsack.getEquipment(mGoodsId);
			// Equipment is sold one at a time: setProgress(1) fires SeekBarChange, which sets
			// mSelectNum to 1 and writes "1" to the box before the explicit setText repeats it.
			mSaleMaxNum = 1; //装备上限为1
			seekBar.setMax( 1 );
			seekBar.setProgress(1);
			mSelectEditText.setText("1");
			
			String icon=mGmEquipment.mIconName;
			try {
				// getImage already returns R.drawable.icon for a blank or unknown name, so the
				// market_default branch is reached only if setting the resource itself throws.
				mGoodsImg.setBackgroundResource(getImage(icon));
			}catch(Exception e) {
				mGoodsImg.setBackgroundResource(R.drawable.market_default);
			}
			
			//根据装备的强化等级计算所耗强化石的价格，计入最高售价
			EquipStrengthenLevel strLevelEffects =ConfigRes.instance().getEquipStrengthenLevel(false);
			int stoneTotalPrice = 0;
			int level = mGmEquipment.mLevel;
			EquipStrengthenLevel.LevelEffect levelEffect;	
			if(level > 0){
			
				// Each level i from 1 to the equipment's level adds (100 / success rate) stones,
				// using integer division. Example: success rates 50 and 25 for levels 1 and 2 give
				// 2 and 4 stones, and at a stone price of 10 that totals 60.
				for(int i =1;i <= level; i++){
					levelEffect = strLevelEffects.getLevelEffect(i, mGmEquipment.mQualityLevel);
					//按强化成功率估算所需强化石数量
					int rate = 100 / levelEffect.mRateSuccess;
					stoneTotalPrice += rate * StrStonePrice;
				}
			}
			
            mMinPrice = ITEM_PRICE_FLOOR;
            // Example: sell price 100, baseFactor 1.5, plusFactor 0.5 and stoneTotalPrice 60 give
            // 150 + 30 = 180; the lower bound stays at the floor of 20 for every equipment.
            mMaxPrice = mGmEquipment.mSellPrice * baseFactor + stoneTotalPrice * plusFactor;
            isPriceLimit = true;
            mLeveltv.setText(Integer.toString(mGmEquipment.mLevel));
		}
		else if(2 == mTradeType)
		{
			mGmTreasure = knapsack.getTreasure(mGoodsId);
			// Any quantity up to the stack size may be sold; the selection starts at 1 through the
			// seek bar callback.
			mSaleMaxNum = mGmTreasure.mAmount;
			seekBar.setMax( mGmTreasure.mAmount );
			seekBar.setProgress(1);
			mSelectEditText.setText("1");
			String icon=mGmTreasure.iconName;
			try {
				mGoodsImg.setBackgroundResource(getImage(icon));
			}catch(Exception e) {
				mGoodsImg.setBackgroundResource(R.drawable.market_default);
			}
            // Treasure uses its configured price range when the table has one; otherwise it falls
            // back to the floor and its sell price scaled by baseFactor, so treasure always ends
            // with isPriceLimit true.
            ItemsPrice.PriceInfos priceItem = itemsPrice.getPriceInfos(mGmTreasure.mConfigId);
            if(priceItem != null) {
            	mMinPrice = priceItem.mMinPrice;  
            	mMaxPrice = priceItem.mMaxPrice;
            	isPriceLimit = true;
            }
            else {
            	mMinPrice = ITEM_PRICE_FLOOR;
            	mMaxPrice = mGmTreasure.mSellPrice * baseFactor ;
            	isPriceLimit = true;
            }
			mLevelLabel.setVisibility(View.GONE);
		}
		else if(4 == mTradeType)
		{
			mPuteChests = knapsack.getTreasureChest(mGoodsId);
			// Chests follow the equipment flow without strengthen stones: one per sale, with a
			// maximum price of sell price × baseFactor.
			mSaleMaxNum = 1;//宝箱每次只能寄售一个
			seekBar.setMax( 1 );
			seekBar.setProgress(1);
			mSelectEditText.setText("1");
			String icon=mPuteChests.iconName;
			try {
				mGoodsImg.setBackgroundResource(getImage(icon));
			}catch(Exception e) {
				mGoodsImg.setBackgroundResource(R.drawable.market_default);
			}
            mMinPrice = ITEM_PRICE_FLOOR;
            mMaxPrice = mPuteChests.mSellPrice * baseFactor;
            isPriceLimit = true;
			mLevelLabel.setVisibility(View.GONE);
		}
		
		TextView curGoodsNum = (TextView)findViewById(R.id.tv_curGoodsNum);
		curGoodsNum.setText(Integer.toString(mSaleMaxNum));

		// The hint keeps the float form, e.g. "20.0 ~ 180.0"; the tip below truncates both bounds
		// to int and is filled even without a limit, in which case it shows the initial -1 values.
		if(isPriceLimit) {
			String limitPrice = mMinPrice + " ~ " + mMaxPrice;
			mEdtUnitPrice.setHint(limitPrice);//设置点击文本框内容消失
		}
		TextView limitPriceText = (TextView)findViewById(R.id.tv_limitPriceTip);
		String tip = getString(R.string.plsInputPrice);
		String resTip = java.lang.String.format(tip, (int)mMinPrice, (int)mMaxPrice);
		limitPriceText.setText(resTip);
		//显示装备品质效果
		if(3 == mTradeType) {
			ImageView qualityLevelEffect = (ImageView)findViewById(R.id.iv_qualityLevelEffect);
			// The quality overlay is sized 80×80 to match the equipment icon size set in onCreate.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80,80);
			qualityLevelEffect.setLayoutParams(lp); 
			qualityLevelEffect.setBackgroundResource(GeneralFunction.getQualityLevelImage(mGmEquipment.mQualityLevel));
		}
	
	}
	
    public int getImage(String s)
    {
    	// Resolves a drawable name to its id by reflection on R.drawable; null, blank or unknown
    	// names, and any reflection failure, give R.drawable.icon. The argument passed to getInt
    	// is ignored because the field is static.
    	int i=R.drawable.icon;
    	if (s==null || s.trim().equals("")){
    		return i;
    	}
    	else{
        java.lang.Class r=R.drawable.class;
        try{
            //获取到R.drawable里名为s的属性
            java.lang.reflect.Field field=r.getDeclaredField(s);
            //通过反射获得图片资源的id
            i=field.getInt(s);
        }catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        return i;
    	}
    }
	
	protected void showTotalPrice()
	{
		// Example: a unit price of 12.5 and 3 items give 37.5, which is floored to 37.
		mTotalPrice = (int)Math.floor(mUnitPrice * mSelectNum) ;
		mtvTotalPrice.setText(Integer.toString(mTotalPrice));
	}

	/**
	 * 确定寄售按钮点击事件
	 */
	public class SaleGoodsClick implements View.OnClickListener {
		public void onClick(View v) {
			ArrayList<GmDelayEvent.GmRedAlert> mRedAlerts = new ArrayList<GmDelayEvent.GmRedAlert>();
			GmCenter.instance().getGmTimerQueue().getRedAlerts(mRedAlerts);
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			// Any pending red alert whose attack tile matches the city's position blocks the sale
			// before the amount and price are checked.
			for(int i=0;i<mRedAlerts.size();i++) {
				GmDelayEvent.GmRedAlert ra = mRedAlerts.get(i);
				City.GmTile at = ra.mAtkTile;
				if((int)at.mPos.x == gmCityInfo.mPos.x &&
						(int)at.mPos.y == gmCityInfo.mPos.y) {
					Toast.makeText(SaleMyGoodsActivity.this, 
							getString(R.string.tsCannotSale), 
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The checks run in order: a positive amount, a total of at least 20, then the unit
			// price within the range when one is set. The first failure shows a toast and nothing
			// is sent.
			if(mSelectNum <= 0) {
				Toast.makeText(SaleMyGoodsActivity.this, 
						getString(R.string.plsChooseSaleNum), 
						Toast.LENGTH_SHORT).show();
			}
			else if(mTotalPrice < 20) {
				Toast.makeText(SaleMyGoodsActivity.this, 
						getString(R.string.salePriceTooLow), 
						Toast.LENGTH_SHORT).show();
			}
			else if(isPriceLimit && (mUnitPrice < mMinPrice || mUnitPrice > mMaxPrice)) {
				Toast.makeText(SaleMyGoodsActivity.this, 
						getString(R.string.priceNotInLimit), 
						Toast.LENGTH_SHORT).show();
			}
			else {
				Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
				ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
				commodity.setTotalWorth(mTotalPrice);
				commodity.setMerchantId(gmPlayer.mPlayerId);
				commodity.setMerchantName(gmPlayer.mPlayerName);
				commodity.setSalesVolume(mSelectNum);
				// The type comes from the raw trade type; the equipment branch then sets it to
				// TM_EQUIPMENT explicitly.
				commodity.setType(ProtoBasis.eTradableMaterial.valueOf(mTradeType)); //是什么样的售出商品（装备，宝箱，药品，宝石），类型见ProtoBasis
				if(3 == mTradeType) {
                    commodity.setType(ProtoBasis.eTradableMaterial.TM_EQUIPMENT);
                    ProtoPlayer.Equipment.Builder equip = ProtoPlayer.Equipment.newBuilder();
                    equip.setEquipId(mGmEquipment.mId);
                    equip.setEquipType(ProtoBasis.eItemType.valueOf( mGmEquipment.mType));
                    commodity.setEquips(equip);

                    commodity.setCfgNo(mGmEquipment.mConfigId);
                    commodity.setId(mGmEquipment.mId);
				}
				else if(2 == mTradeType) {
					ProtoPlayer.Treasure.Builder treasure = ProtoPlayer.Treasure.newBuilder();
					treasure.setId(mGmTreasure.mId);
					treasure.setType(ProtoBasis.eItemType.valueOf(mGmTreasure.mType));
					commodity.setTreasure(treasure);

					commodity.setCfgNo(mGmTreasure.mConfigId);
					commodity.setId(mGmTreasure.mId);
				}
				else if(4 == mTradeType) {
					ProtoPlayer.TreasureChest.Builder puteChest = ProtoPlayer.TreasureChest.newBuilder();
					puteChest.setId(mPuteChests.mId);
					commodity.setChest(puteChest);

					commodity.setCfgNo(mPuteChests.mConfigId);
					commodity.setId(mPuteChests.mId);
				}
				else if(1 == mTradeType) {
			    	ProtoBasis.ResAmount.Builder res = ProtoBasis.ResAmount.newBuilder();
			        res.setType(ProtoBasis.eResType.valueOf(mResType));
			        res.setAmount(mSelectNum);
                    commodity.addRes(res);
				}
                commodity.setCityId(GmCenter.instance().getGmCityInfo().mCityId);
				// 59 tags the request, and socketHandleMsg only reacts to replies carrying the
				// same tag; the progress dialog shown next stays up until comsignResp cancels it
				// on a reply.
				NetBusiness.consign(commodity.build(), 59);
				
				showNetDialog(getString(R.string.commitingdata));
			}
		}
	}

	/**
	 * seekbar状态改变事件
	 */
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for both drags and programmatic setProgress; the box is rewritten only when the
			// change did not come from the box itself.
			mSelectNum = progress;
			if(!isEditTextSet)
				mSelectEditText.setText(Integer.toString(progress));
			isEditTextSet = false;
			showTotalPrice();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Clearing here makes a user drag always write its value into the box, even if an
			// earlier setProgress left the flag set.
			isEditTextSet = false;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}


	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// registered whenever the page is in front again (onPause and onStop remove it)
		NetBusiness.PutSokcetListener(this);
	}

	protected void onPause() {
		super.onPause();
		NetBusiness.RemoveSocketListener(this);
	}
	protected void onStop() {
		super.onStop();
		NetBusiness.RemoveSocketListener(this);
	}
	protected void onDestroy() {
		super.onDestroy();
		NetBusiness.RemoveSocketListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back repeats the close button's result code and unregistration, then defers to the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			NetBusiness.RemoveSocketListener(this);
		}
        return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Only replies tagged 59 are handled; any other message returns false.
		boolean result = false;
		switch(msg.what)
		{
		// For 61441 the handler runs only when arg2 is non-zero; for 61442 the answer object is
		// passed on with arg2 as the return code.
		case 61441:
			if(msg.arg2 != 0 && 59 == msg.arg1) {
				return netSendFail();
			}
			break;
		case 61442:
			if(59 == msg.arg1) {
				return comsignResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
			}
			break;
		case 61446:
			if(59 == msg.arg1) {
				return netTimeout();
			}
			break;
		}
		return result;
	}
	
	protected boolean comsignResp(ProtoBasis.CommonAnswer answer, int ret) {
		boolean result = true;
		cancelNetDialog();
		// A missing answer or a non-zero code shows the error for that code, leaves local stock
		// untouched and keeps the screen open.
		if(answer == null || ret != 0) {
			showErrorDialog(ret);
			result = false;
		}
		else {
			///remove the items from package
		 	Player.GmKnapsack knapsack = GmCenter.instance().getKnapsack();
			if(1 == mTradeType) {
				GenerateRes generateRes = (GenerateRes)(GmCenter.instance().getTaskManager().getTask("generateres"));
				ConsumeRes curRes = new ConsumeRes();
	            // Only the sold resource is set in curRes, so reduceGeneratedRes takes mSelectNum
	            // from that type alone; the numbers match the restype values from the intent.
	            if(mResType == 4 ) {
	            	curRes.mGrain = mSelectNum;
	            }
	            else if(mResType == 5 ) {
	            	curRes.mIron = mSelectNum;
	            }
	            else if(mResType == 3 ) {
	            	curRes.mStone = mSelectNum;
	            }
	            else if(mResType == 2 ) {
	            	curRes.mWood = mSelectNum;
	            }
				generateRes.reduceGeneratedRes(curRes);
			}
			else if(3 == mTradeType)
			{
				knapsack.removeEquipment(mGoodsId);
			}
			else if(4 == mTradeType)
			{
				knapsack.removeTreasureChest(mGoodsId);
			}
			else if(2 == mTradeType)
			{
				Player.GmTreasure treasure = knapsack.getTreasure(mGoodsId);
				// Selling the whole stack removes the entry, while a partial sale lowers mAmount
				// in place on the knapsack's object. Example: with 5 held and 2 sold, 3 are left.
				if(mSelectNum >= treasure.mAmount) {
					knapsack.removeTreasure(mGoodsId, mSelectNum);
				}
				else {
					treasure.mAmount = treasure.mAmount - mSelectNum;
				}
			}
			
			NetBusiness.RemoveSocketListener(this);
			Intent intent = new Intent();
			// salenum hands the sold quantity back to the caller together with RESULT_OK.
			intent.putExtra("salenum", mSelectNum);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		// True only after a successful sale.
		return result;
	}

}
