/*
 * Shows one union treasure and lets the player pick how many to exchange for union contribution
 * points. It sends the request and applies the server's answer to the shared state held in
 * GmCenter. onCreate reads the treasure from the "union_treasure" intent extra, builds the views
 * and registers as a socket listener. The editor and the +/- buttons keep exchangeNum in range and
 * call refreshDisplay, which recomputes the cost and greys the exchange button when the player
 * cannot afford it. exchangeClick sends the request, and socketHandleMsg routes the reply to
 * exchangeMaterialResp. The close button, the back key and a successful exchange each unregister
 * the listener before finishing.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidplatform.AndroidGmTexture;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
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

import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;

import java.lang.reflect.Field;

public class UnionTreasureExchangeActivity  extends CommonActivity implements SocketMsgListener {
	
	private GmCenter gmCenter = GmCenter.instance();
	private Button btn_reduce = null;
	private Button btn_add = null;
	private Button btn_exchange = null;
	private TextView tv_treasureName = null;
	private TextView tv_curNum = null;
	private TextView tv_needContribution = null;
	private TextView tv_treasureDesc = null;
	private ImageView iv_treasurePic = null;
	private EditText et_exchangeNum = null;
	
	/**
	 * Kept between 1 and unionTreasure.mNum by the editor listener and the +/- buttons.
	 */
	private int exchangeNum = 1;     //兑换数量
	/**
	 * Cached product of exchangeNum and mPointNeed, e.g. 3 items at 20 points gives 60.
	 * exchangeClick checks this cached value, so it must be recomputed after every change to
	 * exchangeNum.
	 */
	private int needContribValue = 0;   //需要贡献值
	
	private Union.GmUnionTreasure unionTreasure = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a running game the screen closes before any view or socket listener is set up.
		if(!GmGlobal.isGameStart) {
			this.finish();
			return;
		}
		setContentView(R.layout.layout_uniontreasureexchange);
		
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnionTreasureExchangeActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				// Unregistering before finish stops socket messages from reaching a closing
				// activity.
				NetBusiness.RemoveSocketListener((SocketMsgListener) UnionTreasureExchangeActivity.this);
				finish();
			}
		});
		
		// Must be read before initViewContent, which dereferences unionTreasure throughout.
		unionTreasure = (Union.GmUnionTreasure) getIntent().getSerializableExtra("union_treasure");
		
		initViewContent();
		NetBusiness.PutSokcetListener((SocketMsgListener)UnionTreasureExchangeActivity.this);
	}
	
	public void initViewContent() {
		iv_treasurePic = (ImageView) findViewById(R.id.iv_treasurePic);
		showTreasureImage();
		
		tv_treasureName = (TextView) findViewById(R.id.tv_title);
		tv_treasureName.setText(unionTreasure.mName);
		
		tv_curNum = (TextView) findViewById(R.id.tv_curNum);
		tv_curNum.setText(Integer.toString(unionTreasure.mNum));
		
		et_exchangeNum = (EditText) findViewById(R.id.et_exchangeNum);
		et_exchangeNum.setText(Integer.toString(exchangeNum));
		et_exchangeNum.setOnEditorActionListener(new EditTextListener());
		
		 //需要贡献值
		tv_needContribution = (TextView) findViewById(R.id.tv_needContribution);
		needContribValue = exchangeNum * unionTreasure.mPointNeed;
		tv_needContribution.setText(Integer.toString(needContribValue));
		
		//如果兑换宝物所需的贡献值超过了我拥有的
		Player.GmPlayer player = gmCenter.getPlayer();
		// This only colours the cost. The button stays clickable, and exchangeClick repeats the
		// check.
		if(needContribValue > player.mUnionContrib) {
			tv_needContribution.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		
		tv_treasureDesc = (TextView) findViewById(R.id.tv_treasureDesc);
		tv_treasureDesc.setText(unionTreasure.mDesc);
		
		btn_exchange = (Button) findViewById(R.id.btn_exchange);
		exchangeClick exchangeListener = new exchangeClick();
		btn_exchange.setOnClickListener(exchangeListener);
		//如果兑换宝物所需的贡献值超过了我拥有的
		if(needContribValue > player.mUnionContrib) {
			// A grey text colour and the nf background mark the button as unaffordable.
			// refreshDisplay restores the normal look once the cost fits.
			btn_exchange.setTextColor(0xff868686);
			btn_exchange.setBackgroundResource(R.drawable.btn_com_nf);
		}
		
		
		btn_reduce = (Button) findViewById(R.id.btn_reduce);
		reduceClick reduceListener = new reduceClick();
		btn_reduce.setOnClickListener(reduceListener);
		
		btn_add = (Button) findViewById(R.id.btn_add);
		addClick addListener = new addClick();
		btn_add.setOnClickListener(addListener);
	}
	
	private void showTreasureImage() {
		AssetManager assetManager = TextureRes.instance().getAssetManager();
		ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(unionTreasure.mConfigId);
		
		// If the item config is not found, this placeholder name makes the lookup below miss, so
		// the market_default image is used.
		String iconName = "null";
		if(itemInfos != null) {
			// Drops the extension, so "sword.png" becomes "sword", which is used both as the asset
			// key and as the drawable name.
			String []names = itemInfos.iconName.split("\\.");
			iconName = names[0];
		}
		
		AndroidGmTexture texture = null;
		try {
			texture = (AndroidGmTexture)assetManager.get(iconName, GmTexture.class);
		 
			// The texture is only checked for validity. The picture actually shown is the drawable
			// of the same name found through getImage.
			if(texture != null && texture.valid()) {
				iv_treasurePic.setBackgroundResource(getImage(iconName));
			}
			else {
				texture = (AndroidGmTexture) assetManager.get("market_default", GmTexture.class);
				iv_treasurePic.setBackgroundResource(getImage("market_default"));
			}
		} catch(Exception e) {
			texture = (AndroidGmTexture) assetManager.get("market_default", GmTexture.class);
			iv_treasurePic.setBackgroundResource(getImage("market_default"));
		}
	}
	
	// Looks up a drawable resource id by name, falling back to the app icon
	public int getImage(String pic) {
		// Reflects on R.drawable for a field with this name. Any lookup failure is swallowed and
		// leaves the app icon id.
		int pic_id = R.drawable.icon;
		if(pic != null && !pic.trim().equals("")){
			Class<R.drawable> draw = R.drawable.class;
			try {
				Field field = draw.getDeclaredField(pic);
				pic_id = field.getInt(pic);

			} catch (SecurityException e) {
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}
		return pic_id;
	}
	
	private void refreshDisplay() {
		// Same cost and colour rules as initViewContent, but this path also restores the active
		// look when the cost is affordable.
		needContribValue = exchangeNum * unionTreasure.mPointNeed;
		tv_needContribution.setText(Integer.toString(needContribValue));
		//如果兑换宝物所需的贡献值超过了我拥有的
		Player.GmPlayer player = gmCenter.getPlayer();
		if(needContribValue > player.mUnionContrib) {
			tv_needContribution.setTextColor(getResources().getColor(R.color.ColorLack));
			btn_exchange.setTextColor(0xff868686);
			btn_exchange.setBackgroundResource(R.drawable.btn_com_nf);
		}
		else {
			tv_needContribution.setTextColor(Color.WHITE);
			btn_exchange.setTextColor(Color.WHITE);
			btn_exchange.setBackgroundResource(R.drawable.btnpress_combtn);
		}
	}
	
	public class EditTextListener implements TextView.OnEditorActionListener  {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(v != null) {
				// Empty input counts as 1, and unparsable input keeps the previous exchangeNum.
				int textValue = 1;
				if(v.getText().toString().length() > 0) {
					try {
						textValue = Integer.parseInt(v.getText().toString());
					} catch (NumberFormatException e) {
						textValue = exchangeNum;
					}
				}
				
				// Clamps to 1..mNum. With mNum 5, an input of 9 becomes 5 and an input of 0
				// becomes 1.
				if(textValue < 1) {     //如果输入小于1
					textValue = 1;
				}
				if(textValue > unionTreasure.mNum) {   //如果输入超过最大数量
					textValue = unionTreasure.mNum;
				}
				exchangeNum = textValue;
				// The clamped value is written back so the field matches exchangeNum.
				v.setText(Integer.toString(exchangeNum));
				refreshDisplay();
			}
			// Returning false leaves the editor's default handling of the action in place.
			return false;
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	
	public class MsgHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// Each case reacts only when arg1 is 2017. Anything else falls through to return false.
		switch(msg.what) {
		case 61441: {  //网络错误
			// A network error is acted on only when arg2 is nonzero.
			if(msg.arg2 != 0) {
				if(2017 == msg.arg1) {
					return netSendFail();
				}
			}
			break;
		}
		case 61446: {  //请求超时
			if(2017 == msg.arg1) {
				return netTimeout();
			}
			break;
		}
		case 61442: {  //回应网络数据
			if(2017 == msg.arg1) {
				exchangeMaterialResp((ProtoAlliance.DonateAnswer) msg.obj);
				return true;
			}
			else {
				// Responses with other arg1 values go to unionActivityExit and are still reported
				// as unhandled.
				unionActivityExit(msg);
			}
			break;
		}
			
		}
		return false;
	}
	
	
	
	private boolean exchangeMaterialResp(ProtoAlliance.DonateAnswer resp) {
		boolean result = false;
		// Closes the progress dialog opened by exchangeClick, whether the answer succeeded or not.
		this.cancelNetDialog();
		if(resp != null && ProtoBasis.eErrorCode.OK == resp.getErrCode()) {
			Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			// Deducts the contribution value reported by the server rather than the local
			// needContribValue.
			gmPlayer.mUnionContrib -= resp.getContribValue();  //自己贡献值减少
			
			Union.GmUnionTreasureList gmUnionTreasureList = gmCenter.getUnionTreasureList();
			// Updates the shared list entry found by mId, not unionTreasure, and drops that entry
			// once its count reaches zero.
			Union.GmUnionTreasure gmUnionTreasure = gmUnionTreasureList.getTreasureById(unionTreasure.mId);
			if(gmUnionTreasure != null) {
				gmUnionTreasure.mNum -= exchangeNum;  //减少数量
				if(gmUnionTreasure.mNum <= 0) {  //如果兑光了
					gmUnionTreasureList.removeTreasure(unionTreasure.mId);
				}
			}
			// RESULT_OK tells the caller that the shared treasure list and the player's
			// contribution have changed.
			setResult(RESULT_OK, null);
			NetBusiness.RemoveSocketListener((SocketMsgListener) UnionTreasureExchangeActivity.this);
			finish();
			result = true;
		}
		else if(resp != null) {
			// On an error code the activity stays open so the player can adjust the amount and
			// retry.
			showErrorDialog(resp.getErrCode().getNumber());
		}
		return result;
	}
	
	private class reduceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Keeps the lower bound of 1; presses at 1 do nothing.
			if(exchangeNum > 1) {
				--exchangeNum;
				et_exchangeNum.setText(Integer.toString(exchangeNum));
				refreshDisplay();
			}
		}	
	}
	
	private class addClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Keeps the upper bound of the treasure's current count.
			if(exchangeNum < unionTreasure.mNum) {
				++exchangeNum;
				et_exchangeNum.setText(Integer.toString(exchangeNum));
				refreshDisplay();
			}
		}	
	}
	
	private class exchangeClick implements View.OnClickListener {
		@Override
		public void onClick(View v)	{
			Player.GmPlayer player = gmCenter.getPlayer();
			// Nothing is sent when the cost exceeds the player's contribution, so clicks on the
			// greyed button have no effect.
			if(needContribValue <= player.mUnionContrib) {
				ProtoAlliance.DonateItem.Builder donateItem = ProtoAlliance.DonateItem.newBuilder();
				donateItem.setAmount(exchangeNum);  //设置兑换数量
				donateItem.setItemId(unionTreasure.mId);   //唯一id
				// The request carries both the treasure's unique id and its config id, along with
				// the amount.
				donateItem.setCfgNo(unionTreasure.mConfigId);  //配置id
				
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.AL_EXCHANGE_MATERIAL);
				donateItem.setCmd(cmd);
				
				NetBusiness.exchangeMaterial(donateItem.build());
				// The dialog stays up until a reply, a timeout or a send failure arrives through
				// socketHandleMsg.
				showNetDialog(getString(R.string.gettingnetdata));
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same exit path as the close button, unregistering and returning
		// RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener((SocketMsgListener) UnionTreasureExchangeActivity.this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
