/*
 * Shows a screen for pulling troops off a map tile back to the player's city. onCreate reads the
 * tile from the intent, wires the buttons, registers the activity as a socket listener and fills
 * four sliders from the tile's corps. Slider moves record per-type counts in mSelectCorps.
 * Confirming sends a withdraw request for the tile, and socketHandleMsg routes the reply to
 * withdrawResp, which adds the chosen counts to the city's corps, asks for a data sync and returns
 * the selection to the caller. The close button, back key, successful reply and onDestroy all
 * unregister the listener.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnomex.model.City.GmCityInfo;
import com.evnomex.model.City.GmCorps;
import com.evnomex.model.City.GmSoldier;
import com.evnomex.model.City.GmTile;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoBasis.CommonAnswer;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;
import com.evnomex.protocol.ProtoPlayer.VarDatPackReq;

public class WithdrawTroopsActivity extends CommonActivity implements SocketMsgListener{

	/**
	 * GmSoldier entries are added by SeekBarChange the first time a type's slider moves, so this
	 * stays empty until the user touches a slider.
	 */
	private GmCorps mSelectCorps = new GmCorps(); //选中的部队
	/**
	 * Read from the "targettile" extra; initData and the confirm button dereference it without a
	 * check, so callers must supply it.
	 */
	private GmTile mTile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before reading the intent or inflating the layout, so on this path nothing is
		// registered as a socket listener.
		if(!GmGlobal.isGameStart){
			finish();
			return;
		}
		
		mTile = (GmTile)getIntent().getSerializableExtra("targettile");
		setContentView(R.layout.layout_withdrawtroops);
		
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WithdrawTroopsActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports RESULT_CANCELED with no data and unregisters from socket messages before
				// finishing.
				setResult(RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(WithdrawTroopsActivity.this);
				finish();
			}
		});
		
		Button selectOk = (Button)findViewById(R.id.btn_selectok);
		selectOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GmCityInfo city = GmCenter.instance().getGmCityInfo();//获取城市
				Corps.Builder corps = Corps.newBuilder();
				// Becomes true only if some selected type has a count above zero; with every
				// slider at 0, or none ever moved, the click sends nothing.
				boolean isSel = false;
				for(int i = 0; i < mSelectCorps.getCount(); i++){
					ForcesBranch.Builder forces = ForcesBranch.newBuilder();
					
					GmSoldier soldier = mSelectCorps.getByIndex(i);
					if(soldier.mNumber > 0)
						isSel = true;
					
					forces.setNumber(soldier.mNumber);
					forces.setType(ProtoBasis.eForcesBranch.valueOf(soldier.mType));
					
					corps.addForce(forces);
				}
				
				if(isSel){
					// Only the tile id is sent here; the per-type counts are applied locally in
					// withdrawResp when the answer arrives.
					NetBusiness.withdrawTroops(mTile.mId);//发送撤军协议
					// withdrawResp cancels this dialog when it handles the answer.
					showNetDialog(getString(R.string.dataRequesting));
				}
			}
		});
		
		//注册网络监听
		NetBusiness.PutSokcetListener(this);
		
		// Runs after setContentView because it looks up sliders and text views by id.
		initData();
	}
	
	/**
	 * Soldier types 0 to 3 map to the sb_ftman, sb_cavalry, sb_arrow and sb_tank sliders, and
	 * other types are ignored. Each slider's maximum is the tile's count of that type, so a
	 * selection cannot exceed what is stationed there, and the matching total text shows that
	 * count.
	 */
	protected void initData(){
		GmCityInfo city = GmCenter.instance().getGmCityInfo();//获取城市
		GmCorps corps = mTile.mCorps;
		
		if(corps != null){
			SeekBar seekBar;
			TextView textView;
			// One listener instance serves all four sliders; it tells them apart by view id.
			SeekBarChange barChange = new SeekBarChange();
			for(int i = 0; i < corps.getCount(); i++){
				GmSoldier soldier = corps.getByIndex(i);
				if(0 == soldier.mType){
					seekBar = (SeekBar)findViewById(R.id.sb_ftman);
					seekBar.setMax(soldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView)findViewById(R.id.tv_footmansum);
					textView.setText(Integer.toString(soldier.mNumber));
				}else if(1 == soldier.mType){
					seekBar = (SeekBar)findViewById(R.id.sb_cavalry);
					seekBar.setMax(soldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView)findViewById(R.id.tv_cavalrysum);
					textView.setText(Integer.toString(soldier.mNumber));
				}else if(2 == soldier.mType){
					seekBar = (SeekBar)findViewById(R.id.sb_arrow);
					seekBar.setMax(soldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView)findViewById(R.id.tv_arrowmansum);
					textView.setText(Integer.toString(soldier.mNumber));
				}else if(3 == soldier.mType){
					seekBar = (SeekBar)findViewById(R.id.sb_tank);
					seekBar.setMax(soldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView)findViewById(R.id.tv_tanksum);
					textView.setText(Integer.toString(soldier.mNumber));
				}
			}
		}
		
		String desc = getString(R.string.withdrawcorpsdesc);
		// Coordinates are cast to int, which truncates: a city named A at (12.7, 34.0) gives
		// "A(12,34)".
		String fromLevel = city.mCityName + "(" + (int)city.mPos.x + "," + (int)city.mPos.y +")";
		String toTitle = null;
		// The tile type picks the label: 4 farmland, 2 forest, 5 iron mine, 3 mineral.
		if(4 == mTile.mType){
			toTitle = getString(R.string.t_farmland);
		}else if(2 == mTile.mType){
			toTitle = getString(R.string.t_forest);
		}else if(5 == mTile.mType){
			toTitle = getString(R.string.t_ironmine);
		}else if(3 == mTile.mType){
			toTitle = getString(R.string.t_mineral);
		}
		
		toTitle += "(" + (int)mTile.mPos.x + "," + (int)mTile.mPos.y +")";
		
		// The format string gets the tile label first and the city label second, e.g. the t_forest
		// text with "(3,8)", then "A(12,34)".
		desc = String.format(desc, toTitle, fromLevel);
		TextView textView = (TextView)findViewById(R.id.tv_withdrawdesc);
		textView.setText(desc);
	}
	
	@Override
	protected void onDestroy(){
		// Removes the listener when the activity ends by a route other than the close button, back
		// key or a successful reply.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(resultCode){

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		// Back does the same cleanup as the close button, but leaves the finishing to the default
		// handling in super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles only messages whose arg1 is 52. A 61442 message carries the CommonAnswer in obj and
	 * an error code in arg2; 61441 with a non-zero arg2 goes to netSendFail, and 61446 goes to
	 * netTimeout. The result is whatever the chosen handler returns, and false for anything else.
	 */
	@Override
	public boolean socketHandleMsg(Message msg){
		boolean needRemoveListener = false;
		switch(msg.what){
		case 61442:
			needRemoveListener = false;
			if(52 == msg.arg1)
				needRemoveListener = withdrawResp((CommonAnswer)msg.obj, msg.arg2);
			break;
		case 61441:
			if(0 != msg.arg2){
				if(52 == msg.arg1)
				needRemoveListener = netSendFail();
			}
			break;
		case 61446:
			if(52 == msg.arg1)
			needRemoveListener = netTimeout();
			break;
		default:
		}
		
		return needRemoveListener;
	}
	
	/**
	 * Success needs a non-null answer and errCode 0. Each selected count is added to the entry
	 * gmCorps.get returns for its type, e.g. 100 cavalry in the city plus 30 selected gives 130.
	 * The method then requests a sync of corps, level, production, resources and reputation. It
	 * returns mSelectCorps under "withdrawtroops" with RESULT_OK, unregisters and finishes. On
	 * failure it shows the error dialog and the screen stays open. Both branches return true.
	 */
	protected boolean withdrawResp(CommonAnswer data, int errCode){
		cancelNetDialog();//取消网络对话框
		if(null != data && 0 == errCode){
			GmCityInfo gmCity = GmCenter.instance().getGmCityInfo();
			
			GmCorps gmCorps = gmCity.mCorps;//部队
			if(gmCorps != null){
				for(int i = 0; i < mSelectCorps.getCount(); i++){
					GmSoldier soldier = mSelectCorps.getByIndex(i);
					GmSoldier gmSoldier = gmCorps.get(soldier.mType);
					if(gmSoldier != null)
						gmSoldier.mNumber += soldier.mNumber;
				}
			}
			
			//发起同步数据请求
			VarDatPackReq.Builder builder = VarDatPackReq.newBuilder();
			Instruction.Builder cmd = Instruction.newBuilder();
			cmd.setCmd(eCommand.SYNC_STH);
			builder.setCityId(gmCity.mCityId);
			builder.setCmd(cmd);
			builder.setSyncCorps(true);
			builder.setSyncPlayerLevel(true);
			builder.setSyncProd(true);
			builder.setSyncRes(true);
			builder.setSyncReputation(true);
			NetBusiness.getVarData(builder.build(), 82);
			
			Intent intent = new Intent();
			intent.putExtra("withdrawtroops", mSelectCorps);
			setResult(RESULT_OK, intent);
			NetBusiness.RemoveSocketListener(WithdrawTroopsActivity.this);
			finish();
		}else{
			showErrorDialog(errCode);
		}
		
		return true;
	}
	
	/**
	 * Mirrors each slider's progress into its "selected" text view and into mSelectCorps. The
	 * first change for a type creates a GmSoldier with that mType; later changes update the entry
	 * that get returns for the type.
	 */
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			GmSoldier gmSoldier = null;
			if(seekBar.getId() == R.id.sb_ftman){
				TextView textView = (TextView)findViewById(R.id.tv_footmansel);
				textView.setText(Integer.toString(progress));
				
				gmSoldier = mSelectCorps.get(0);
				if(null == gmSoldier){
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}else if(seekBar.getId() == R.id.sb_cavalry){
				TextView textView = (TextView)findViewById(R.id.tv_cavalryselsum);
				textView.setText(Integer.toString(progress));
				
				gmSoldier = mSelectCorps.get(1);
				if(null == gmSoldier){
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}else if(seekBar.getId() == R.id.sb_arrow){
				TextView textView = (TextView)findViewById(R.id.tv_arrowmanselsum);
				textView.setText(Integer.toString(progress));
				
				gmSoldier = mSelectCorps.get(2);
				if(null == gmSoldier){
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}else if(seekBar.getId() == R.id.sb_tank){
				TextView textView = (TextView)findViewById(R.id.tv_tankselsum);
				textView.setText(Integer.toString(progress));
				
				gmSoldier = mSelectCorps.get(3);
				if(null == gmSoldier){
					gmSoldier = new GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				
				gmSoldier.mNumber = progress;
			}
		}

		/**
		 * No work is needed at touch start or end, because onProgressChanged already records every
		 * value.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	
}
