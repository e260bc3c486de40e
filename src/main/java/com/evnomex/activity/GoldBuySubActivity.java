/*
 * Lets the player spend gold to buy one kind of resource, either for themselves or, when the
 * intent's buy type is 4, for their alliance. initViewContent caps the amount by both the
 * available gold and the free depot space, then links a seek bar and a text field so each one
 * updates the amount, the gold cost and the other control. confirmClick sends a protobuf Buy
 * request. socketHandleMsg routes the server's answer to a handler that applies the purchase to
 * the locally cached totals and closes the screen. The activity registers as a socket listener
 * only after the views are set up, and unregisters on every exit path.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceLevel;
import com.evnomex.gameres.resconfig.ResPrice;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

public class GoldBuySubActivity extends CommonActivity implements SocketMsgListener {
	
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * 4 selects the alliance purchase path everywhere below; any other value, including the
	 * default extra 5, buys for the player.
	 */
	private int mBuyType = 0;
	private int mResId = 0;
	private int mAccountGoldNum = 0;	//账户剩余钻石数
	private int maxBuyNum = 0;			//当前资源可购买的最大数量
	private int maxConsumeGlodNum = 0;	//当前资源可消耗钻石的最大数量
	private int mResBuyNum = 0;			//实际资源购买数量
	private int mConsumeGoldNum = 0;	//资源购买所消耗的钻石数
	private TextView tvConsumeGoldNum = null;	//消耗的钻石数
	private EditText mEditText = null;
	/**
	 * Breaks the update loop between the two inputs: the text watcher sets this before moving the
	 * seek bar, so onProgressChanged does not write the amount back into the field it came from.
	 */
	private boolean isEditTextSet = false;		//标记是EditText导致的SeekBar进度改变
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the game has not started, the activity closes without inflating views or
        // registering a socket listener.
        if (!GmGlobal.isGameStart)
        {
        	finish();
        }
        else
        {
        	setContentView(R.layout.layout_goldbuysub);
        	mBuyType = getIntent().getIntExtra("buytype", 5);
        	mResId = getIntent().getIntExtra("resId", 0);

        	Button btnHelp = (Button) findViewById(R.id.btn_help);
        	btnHelp.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
    				intent.setClass(GoldBuySubActivity.this, HelpDocumentActivity.class);
    				startActivityForResult(intent, 0);
    			}
    			
    		});
        	
            //初始化操作栏
            Button btnClose = (Button)findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				setResult(Activity.RESULT_CANCELED,null);
    				// Unregistering before finish keeps socket messages from reaching a closing
    				// activity.
    				NetBusiness.RemoveSocketListener(GoldBuySubActivity.this);
    				finish();
    			}
    		});
            
            initViewContent();
            
            // Registered last, so any answer that arrives finds the limits and views already
            // initialized.
            NetBusiness.PutSokcetListener(GoldBuySubActivity.this);
        }
    	
    }
    
    public void initViewContent(){
    	
    	int depotFreeCapacity;
    	
    	//初始化钻石数量显示区域
    	TextView accountNum = (TextView)findViewById(R.id.tv_accountNum);
    	// The alliance path reads the union's gold and depot space, while the personal path reads
    	// the player's totals from the generateres task.
    	if(4 == mBuyType){
    		//显示军团资源
    		Union.GmUnionResource gmUnionResource = new Union.GmUnionResource();
    		gmCenter.getUnionResourceInfo().getUnionResource(gmUnionResource);
    		mAccountGoldNum = (int)gmUnionResource.mGold;
    		depotFreeCapacity = (int)getUnionResDepotFreeCapacity();
    	}else{
    		TaskManager taskMgr = GmCenter.instance().getTaskManager();
            GenerateRes generatetask = (GenerateRes)taskMgr.getTask("generateres");
            ConsumeRes curRes = new ConsumeRes();
            generatetask.getGeneratedRes(curRes);
            mAccountGoldNum = (int)curRes.mGold;

            //获取玩家资源仓库容量
            depotFreeCapacity = (int)getPlayerResDepotFreeCapacity();
    	}
    	accountNum.setText(Integer.toString(mAccountGoldNum));
    	
    	//初始化确认按钮
    	Button button = (Button)findViewById(R.id.btn_selectok);
    	// With no gold the confirm button only looks disabled and gets no click listener, so
    	// tapping it does nothing.
    	if(mAccountGoldNum <= 0){
    		button.setFocusable(false);
    		button.setTextColor(0xff868686);
    		button.setBackgroundResource(R.drawable.btn_com_nf);
    	}else{
    		button.setOnClickListener(new confirmClick());
    	}
    	
    	//初始化资源查询界面
        ResPrice resPrice = ConfigRes.instance().getResPrice(false);
        ResPrice.ResPriceInfos resPriceInfos = resPrice.getResPriceInfosById(mResId);
        if(resPriceInfos != null){
        	ImageView imageView = (ImageView)findViewById(R.id.iv_resIcon);
    		showResIcon(imageView,resPriceInfos.mId);
        	TextView tvResName = (TextView)findViewById(R.id.tv_resName);
            tvResName.setText(resPriceInfos.ch_Name);
            TextView tvResPrice = (TextView)findViewById(R.id.tv_resPrice);
            tvResPrice.setText(Integer.toString(resPriceInfos.mPrice));
            TextView tvUnitNum = (TextView)findViewById(R.id.tv_unitNum);
            tvUnitNum.setText(Integer.toString(resPriceInfos.mUnitNum));
            // Integer division gives the gold needed to fill the free space. Example: 2500 free
            // and 100 per unit gives 25; with 10 gold, 25 >= 10, so maxBuyNum = 1000; with 40
            // gold, maxBuyNum = 2500.
            int freeNeedGold = depotFreeCapacity/resPriceInfos.mUnitNum;	//空仓购买所需钻石数
            if(freeNeedGold >= mAccountGoldNum){
            	maxBuyNum = mAccountGoldNum*resPriceInfos.mUnitNum;
            }else{
            	maxBuyNum = depotFreeCapacity;
            }
            // The result is rounded up, so 2550 free at 100 per unit costs 26 gold.
            maxConsumeGlodNum = (int)Math.ceil(((double)maxBuyNum)/resPriceInfos.mUnitNum);
            TextView tvUpNum = (TextView)findViewById(R.id.tv_upNum);
            tvUpNum.setText(Integer.toString(maxBuyNum));
            
            //SeekBar
            SeekBar seekBar = (SeekBar)findViewById(R.id.sb_res);
            // Seek bar progress counts resource units from 0 to maxBuyNum. Without price info the
            // bar keeps its default range and gets no listener.
            seekBar.setMax(maxBuyNum);
            seekBar.setOnSeekBarChangeListener(new SeekBarChange());
        }
        
        //EditText
        mEditText = (EditText)findViewById(R.id.et_resSelSum);
        // the keyboard's action key rounds a typed amount to whole units
        mEditText.setOnEditorActionListener(new EditTextListener());
        // The watcher receives maxBuyNum as it stands at this moment, so this call must follow the
        // limit calculation above.
        mEditText.addTextChangedListener(new GmEditTextWatcher(mEditText, maxBuyNum) {
        	
			@Override
			public void relativeChanged() {
				int textValue = 0;
				if (mEditText.getText().toString().length() > 0)
					textValue = Integer.parseInt(mEditText.getText().toString()); 
				
				//更新钻石消耗
                ResPrice resPrice = ConfigRes.instance().getResPrice(false);
            	ResPrice.ResPriceInfos resPriceInfos = resPrice.getResPriceInfosById(mResId);
            	if(resPriceInfos != null){
            		// Cost is the amount divided by the unit size, rounded up: 250 at 100 per unit
            		// gives temp 2, reste 50, and therefore 3 gold.
            		int temp = textValue/resPriceInfos.mUnitNum;
                    int reste = textValue%resPriceInfos.mUnitNum;
                    if(0 == reste){
                    	mConsumeGoldNum = temp;
                    }else{
                    	mConsumeGoldNum = temp + 1;
                    }
            	}
                
                //更新滑动条
            	SeekBar seekBar = (SeekBar)findViewById(R.id.sb_res);
            	// Set immediately before setProgress so the resulting onProgressChanged skips its
            	// setText.
            	isEditTextSet = true;
        		seekBar.setProgress(textValue);
        		
        		// This path keeps the typed amount unrounded, whereas the seek bar path rounds up
        		// to whole units.
        		mResBuyNum = textValue;
        		
        		// Depends on tvConsumeGoldNum being assigned at the end of initViewContent before
        		// any text change occurs.
        		tvConsumeGoldNum.setText(Integer.toString(mConsumeGoldNum));
			}
		});
        
        //所需钻石数
        tvConsumeGoldNum = (TextView)findViewById(R.id.tv_needGoldNum);
    }

	/**
	 * Free space is the maximum minus the current stock for resource ids 1 to 5, clamped at 0. Any
	 * other id yields 0, which gives a maximum purchase of 0.
	 */
	private float getPlayerResDepotFreeCapacity() {		//空闲仓库容量
		float depotFreeCapacity = 0;
		
		ConsumeRes curRes = new ConsumeRes();
		ConsumeRes maxConsumeRes = new ConsumeRes();
		GenerateRes generatetask = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		generatetask.getGeneratedRes(curRes);
		generatetask.getMaxGeneratedRes(maxConsumeRes);
		
		switch (mResId) {
		case 1:
			depotFreeCapacity = maxConsumeRes.mCopper - curRes.mCopper;
			break;
		case 2:
			depotFreeCapacity = maxConsumeRes.mWood - curRes.mWood;
			break;
		case 3:
			depotFreeCapacity = maxConsumeRes.mStone - curRes.mStone;
			break;
		case 4:
			depotFreeCapacity = maxConsumeRes.mGrain - curRes.mGrain;
			break;
		case 5:
			depotFreeCapacity = maxConsumeRes.mIron - curRes.mIron;
			break;
		default:
			break;
		}
		
		if(depotFreeCapacity <= 0){
			depotFreeCapacity = 0;
		}
		
		return depotFreeCapacity;
	}
    
    /**
     * Uses the depot limit of the alliance's current level. Copper is allowed ten times that
     * limit, while the other four resources get the limit itself. A missing level entry or an
     * unknown id leaves 0.
     */
    private float getUnionResDepotFreeCapacity() {
    	
    	float depotFreeCapacity = 0;
    	
        Union.GmUnionResource unionRes = new Union.GmUnionResource();
        gmCenter.getUnionResourceInfo().getUnionResource(unionRes);
        Union.GmUnion union = gmCenter.getUnionInfo();
        AllianceLevel allianceLevel = ConfigRes.instance().getAllianceLevel(false);
        AllianceLevel.LevelEffect curLevel = allianceLevel.getLevelEffect(union.mLevel);
        if(curLevel != null){
        	switch(mResId){
        	case 1:
        		depotFreeCapacity = curLevel.mDepotLimit*10 - unionRes.mCopper;
        		break;
        	case 2:
        		depotFreeCapacity = curLevel.mDepotLimit - unionRes.mWood;
        		break;
        	case 3:
        		depotFreeCapacity = curLevel.mDepotLimit - unionRes.mStone;
        		break;
        	case 4:
        		depotFreeCapacity = curLevel.mDepotLimit - unionRes.mGrain;
        		break;
        	case 5:
        		depotFreeCapacity = curLevel.mDepotLimit - unionRes.mIron;
        		break;
        	}
        }
        
        if(depotFreeCapacity <= 0){
			depotFreeCapacity = 0;
		}
        
        return depotFreeCapacity;
	}
    
    /**
     * Ids outside 1 to 5 leave the image without a background.
     */
    private void showResIcon(ImageView imageView, int mId){
    	switch (mId) {
    	case 2:
    		imageView.setBackgroundResource(R.drawable.res_wood1);
    		break;
    	case 4:
    		imageView.setBackgroundResource(R.drawable.res_grain1);
    		break;
    	case 5:
    		imageView.setBackgroundResource(R.drawable.res_iron1);
    		break;
    	case 3:
    		imageView.setBackgroundResource(R.drawable.res_stone1);
    		break;
    	case 1:
    		imageView.setBackgroundResource(R.drawable.res_coppercash1);
    		break;
    	default:
    		break;
    	}
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * A non-positive amount only shows a toast. Otherwise both branches send the same amount as
	 * the Buy quantity and as the single ResAmount. The alliance request uses AL_BUY_RES, and the
	 * personal one adds the buyer city id and uses BUY_RES_FROM_SYS_SHOP.
	 */
	public class confirmClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(mResBuyNum <= 0){
				Toast.makeText(GoldBuySubActivity.this, getString(R.string.plsChooseBuyNum), Toast.LENGTH_SHORT).show();
			}else{
				if(4 == mBuyType){
					//公会购买资源
					ProtoPlayer.Buy.Builder buy = ProtoPlayer.Buy.newBuilder();
					buy.setQuantity(mResBuyNum);
					ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
					commodity.setCurrency(ProtoBasis.ePaymentCurrency.PC_RMB);
					commodity.setType(ProtoBasis.eTradableMaterial.TM_RES);
					ProtoBasis.ResAmount.Builder resAmount = ProtoBasis.ResAmount.newBuilder();
					// mResId is mapped directly to the protobuf enum by its number, so the
					// resource ids here must match the eResType numbering.
					ProtoBasis.eResType eType = ProtoBasis.eResType.valueOf(mResId);
					resAmount.setType(eType);
					resAmount.setAmount(mResBuyNum);
					commodity.addRes(resAmount.build());
					buy.setGoods(commodity.build());
					ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
					cmd.setCmd(ProtoBasis.eCommand.AL_BUY_RES);
					buy.setCmd(cmd);
					NetBusiness.allianceBuyRes(buy.build());
				}else{
					//个人购买资源
					ProtoPlayer.Buy.Builder buy = ProtoPlayer.Buy.newBuilder();
					buy.setQuantity(mResBuyNum);
					buy.setBuyerCityId(gmCenter.getGmCityInfo().mCityId);
					ProtoPlayer.Commodity.Builder commodity = ProtoPlayer.Commodity.newBuilder();
					commodity.setCurrency(ProtoBasis.ePaymentCurrency.PC_RMB);
					commodity.setType(ProtoBasis.eTradableMaterial.TM_RES);
					ProtoBasis.ResAmount.Builder resAmount = ProtoBasis.ResAmount.newBuilder();
					ProtoBasis.eResType eType = ProtoBasis.eResType.valueOf(mResId);
					resAmount.setType(eType);
					resAmount.setAmount(mResBuyNum);
					commodity.addRes(resAmount.build());
					buy.setGoods(commodity.build());
					ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
					cmd.setCmd(ProtoBasis.eCommand.BUY_RES_FROM_SYS_SHOP);
					buy.setCmd(cmd);
					NetBusiness.personalBuyRes(buy.build());
				}
				// The waiting dialog stays open until one of the response handlers cancels it.
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
		
	}
	
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			EditText editText = (EditText)findViewById(R.id.et_resSelSum);

			//计算出实际购买数量
			ResPrice resPrice = ConfigRes.instance().getResPrice(false);
        	ResPrice.ResPriceInfos resPriceInfos = resPrice.getResPriceInfosById(mResId);
        	if(resPriceInfos != null){
        		// The chosen amount is rounded up to a whole unit, then capped. Example: progress
        		// 250 at 100 per unit gives 300; if maxBuyNum is 280, the amount becomes 280.
        		mResBuyNum = (int) (Math.ceil(((double)progress/resPriceInfos.mUnitNum)))*resPriceInfos.mUnitNum;
        		if(mResBuyNum > maxBuyNum){
        			mResBuyNum = maxBuyNum;
        		}
        	}
			
			// Gold is computed from the raw progress, not from the capped amount. Progress 250 at
			// 100 per unit costs 3.
			mConsumeGoldNum = (int) Math.ceil(((double)progress/resPriceInfos.mUnitNum));
			// Only seek bar moves write the amount into the text field; moves made by the watcher
			// do not.
			if(!isEditTextSet){
				editText.setText(Integer.toString(mResBuyNum));
			}
			
			isEditTextSet = false;	//查看是否是由SeekBar操作造成的进度改变
			
			tvConsumeGoldNum.setText(Integer.toString(mConsumeGoldNum));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Clearing the flag when a drag begins ensures a drag always updates the text, even if
			// a leftover flag from the text path remains.
			isEditTextSet = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	
	/**
	 * When the keyboard action key is pressed, an amount above maxBuyNum is clamped to it, and any
	 * other amount is truncated down to whole units (250 at 100 per unit becomes 200). An empty
	 * field counts as 0.
	 */
	public class EditTextListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(v != null){
				int textValue = 0;
				
				if (v.getText().toString().length() > 0)
				{
					textValue = Integer.parseInt(v.getText().toString()); 
				}
					
				ResPrice resPrice = ConfigRes.instance().getResPrice(false);
				ResPrice.ResPriceInfos resPriceInfos = resPrice.getResPriceInfosById(mResId);
				if(resPriceInfos != null){
					if(textValue > maxBuyNum){
						textValue = maxBuyNum;
					}else{
						textValue = textValue/resPriceInfos.mUnitNum * resPriceInfos.mUnitNum;
					}
					v.setText(Integer.toString(textValue));
				
					//更新钻石消耗
	                int temp = textValue/resPriceInfos.mUnitNum;
	                int reste = textValue%resPriceInfos.mUnitNum;
	                if(0 == reste){
	                	mConsumeGoldNum = temp;
	                }else{
	                	mConsumeGoldNum = temp + 1;
	                }
	                
	                //更新滑动条
	        		SeekBar seekBar = (SeekBar)findViewById(R.id.sb_res);
	        		// The flag is not set here. If the progress changes, onProgressChanged writes
	        		// its own rounded amount back, which for a whole-unit amount or maxBuyNum
	        		// equals textValue.
	        		seekBar.setProgress(textValue);
	        		
	        		mResBuyNum = textValue;
	        		
	        		tvConsumeGoldNum.setText(Integer.toString(mConsumeGoldNum));
				}
			}
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			return false;
		}
		
	}

	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(GoldBuySubActivity.this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters the listener and reports cancel, and still passes the key on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(GoldBuySubActivity.this);
			setResult(Activity.RESULT_CANCELED,null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected TextView mNetTextView;
 	protected AlertDialog mNetTipDlg;
	
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	@Override
	public boolean socketHandleMsg(Message message) {
		// arg1 identifies the request: 2031 is handled as the alliance purchase, 83 as the
		// personal purchase, and 2501 as a personnel change push. Returning true marks the message
		// as handled here.
		switch(message.what){
		case 61446:{	//超时
			if(2031 == message.arg1 || 83 == message.arg1){
				return netTimeout();
			}
			break;
		}
		case 61441:{	//发送失败
			// A send failure is acted on only when arg2 is nonzero.
			if(message.arg2 != 0){
				if(2031 == message.arg1 || 83 == message.arg1){
					return netSendFail();
				}
			}
			break;
		}
		case 61442:{	//收到应答
			if(2031 == message.arg1){
				allianceBuyResResp((ProtoBasis.CommonAnswer)message.obj);
				return true;
			}else if(83 == message.arg1){
				personalBuyResResp((ProtoBasis.CommonAnswer)message.obj);
				return true;
			}else if(2501 == message.arg1){
				// This case does not return, so for alliance purchases the message still continues
				// to unionActivityExit below.
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange) message.obj,message.arg2);
				
			}
			// In alliance mode, every answer not returned above is also passed to
			// unionActivityExit.
			if (4 == mBuyType) {
				unionActivityExit(message);
			}
			break;
		}
		}
		return false;
	}
	
    private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange msg, int error_code) {
		// Closes the screen only in alliance mode and only for a push with error code 0.
		if(msg != null && error_code == 0 && 4 == mBuyType){        	
        	NetBusiness.RemoveSocketListener(GoldBuySubActivity.this);
        	setResult(Activity.RESULT_CANCELED,null);
        	finish();
        }
	}
	
	/**
	 * On OK, the gold spent is subtracted and the bought resource added to the generateres task's
	 * totals, then the screen closes. An error code shows a dialog and leaves the screen open. A
	 * null answer only cancels the waiting dialog. The caller returns true whichever outcome
	 * occurs.
	 */
	private boolean personalBuyResResp(ProtoBasis.CommonAnswer commonAnswer){
		boolean rtn = false;
		cancelNetDialog();
		
		if(commonAnswer != null && ProtoBasis.eErrorCode.OK == commonAnswer.getErrCode()){
			TaskManager taskMgr = GmCenter.instance().getTaskManager();
			GenerateRes generatetask = (GenerateRes)taskMgr.getTask("generateres");
			ConsumeRes consumeRes = new ConsumeRes();
			// The charged gold and amount come from the last input update, not from the server
			// answer.
			consumeRes.mGold = mConsumeGoldNum;
			generatetask.reduceGeneratedRes(consumeRes);
			
			ConsumeRes buyRes = new ConsumeRes();
        	setBuyRes(buyRes,mResId,mResBuyNum);
        	generatetask.addGeneratedRes(buyRes);
        	
        	// Success is also reported to the caller as RESULT_CANCELED.
        	setResult(Activity.RESULT_CANCELED,null);
			NetBusiness.RemoveSocketListener(GoldBuySubActivity.this);
			finish();
			rtn = true;
		}else if(commonAnswer != null){
			int errorcode = commonAnswer.getErrCode().getNumber();
			showErrorDialog(errorcode);
		}
		return rtn;
	}
	
	/**
	 * Mirrors personalBuyResResp but applies the change to the union's cached resource info.
	 */
	private boolean allianceBuyResResp(ProtoBasis.CommonAnswer commonAnswer){
		boolean rtn = false;
		cancelNetDialog();
		
		if(commonAnswer != null && ProtoBasis.eErrorCode.OK == commonAnswer.getErrCode()){
			Union.GmUnionResourceInfo gmUnionResourceInfo = gmCenter.getUnionResourceInfo();
			ConsumeRes consumeRes = new ConsumeRes();
			consumeRes.setGold(mConsumeGoldNum);
			gmUnionResourceInfo.reduce(consumeRes);
			
			ConsumeRes buyRes = new ConsumeRes();
        	setBuyRes(buyRes,mResId,mResBuyNum);
        	gmUnionResourceInfo.add(buyRes);
        	
        	setResult(Activity.RESULT_CANCELED,null);
			NetBusiness.RemoveSocketListener(GoldBuySubActivity.this);
			finish();
			rtn = true;
		}else if(commonAnswer != null){
			int errorcode = commonAnswer.getErrCode().getNumber();
			showErrorDialog(errorcode);
		}
		return rtn;
	}
	
	/**
	 * Only ids 1 to 5 set a field; any other id leaves buyRes unchanged, so nothing is added.
	 */
	private void setBuyRes(ConsumeRes buyRes, int mResId2, int mResBuyNum2) {
		switch(mResId2){
    	case 1:
    		buyRes.setCopper(mResBuyNum2);
    		break;
    	case 2:
    		buyRes.setWood(mResBuyNum2);
    		break;
    	case 3:
    		buyRes.setStone(mResBuyNum2);
    		break;
    	case 4:
    		buyRes.setGrain(mResBuyNum2);
    		break;
    	case 5:
    		buyRes.setIron(mResBuyNum2);
    		break;
    	}
	}
    
}
