/*
 * Shows one row per resource price entry from ConfigRes, each with a name, gold price, unit count
 * and icon; a row's buy button opens GoldBuySubActivity with the buy type and that resource's id.
 * If the game has not started, the activity finishes before building any views. Otherwise it
 * registers as a socket listener after the rows are built. It unregisters when it is closed, on
 * back, on destroy, or when buy type 4 receives a personnel change push.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ResPrice;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;

public class GoldBuyActivity extends CommonActivity implements SocketMsgListener{
	
	
	private LinearLayout linearLayout;
	protected TextView          mNetTextView;
	protected AlertDialog       mNetTipDlg;//网络提示
	private GmCenter            gmCenter  = GmCenter.instance();
	/**
	 * Defaults to 5 and is replaced by the "buytype" extra. The value 4 makes this screen react to
	 * alliance pushes and close itself.
	 */
	private int                 mBuyType = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// No layout is set and no listener is registered in this case, so the finish call is the
		// only work done.
		if( GmGlobal.isGameStart == false ){
			
			finish();
		}
		else{
			
			setContentView(R.layout.layout_goldbuy);
			
			mBuyType = getIntent().getIntExtra("buytype", 5);
			
			final Button btnHelp = (Button)findViewById(R.id.btn_help);
			
	        btnHelp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.setClass(GoldBuyActivity.this, HelpDocumentActivity.class);
					GoldBuyActivity.this.startActivityForResult(intent, 0);
				}
			});
	        
	        final Button btnClose = (Button)findViewById(R.id.btn_close);
			
	        btnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					setResult(0, null);
					
					NetBusiness.RemoveSocketListener( GoldBuyActivity.this );
					GoldBuyActivity.this.finish();
				}
			});
			
	        initViewContent();
	        
	        // Registration happens only after the rows exist, so incoming messages never see a
	        // half-built screen.
	        NetBusiness.PutSokcetListener( this );
		}
	}

	public void initViewContent(){
		
		linearLayout = (LinearLayout)findViewById(R.id.ll_resource);
		
		// Clearing first keeps a repeated call from stacking a second copy of every row.
		linearLayout.removeAllViews();
		
		LayoutInflater inflater = this.getLayoutInflater();
		
		resBuyClick resBuyListener = new resBuyClick();
		
		ResPrice resPrice = ConfigRes.instance().getResPrice(false);
		
		for(int i=0;i<resPrice.size();i++){
			
			View container = inflater.inflate(R.layout.goldbuy_item, null);
			
			ResPrice.ResPriceInfos r = resPrice.getResPriceInfosByIndex(i);
			
			// A null entry still adds its empty inflated row at index i, so row positions stay
			// equal to price indexes.
			if( r != null ){
				
				TextView tv = (TextView)container.findViewById(R.id.tv_resourceName);
				
				tv.setText(r.ch_Name);
				
				TextView tv_goldNum = (TextView)container.findViewById(R.id.tv_goldNum);
				
				tv_goldNum.setText(Integer.toString(r.mPrice));
				
				TextView tv_unitNum = (TextView)container.findViewById(R.id.tv_unitNum);
				
				tv_unitNum.setText(Integer.toString(r.mUnitNum));
				
				ImageView iv =(ImageView)container.findViewById(R.id.iv_resourceIcon);
				
				showResIcon(iv,r.mId);
				
				Button btn = (Button)container.findViewById(R.id.btn_buy);
				
				// The id is stored boxed as an Integer and unboxed again in resBuyClick.onClick.
				btn.setTag( r.mId );
				
				btn.setOnClickListener(resBuyListener);
			}
			
			linearLayout.addView(container,i);
		}
	}
	
	//显示资源图标
	private void showResIcon(ImageView image,int resId){
		
		// Ids 1 to 5 each get their own icon. Any other id leaves the image with no background
		// set.
		switch(resId){
		//铜钱
		case 1: {
			
			image.setBackgroundResource(R.drawable.res_coppercash2);
		}
		break;
		//木头
		case 2: {
			
			image.setBackgroundResource(R.drawable.res_wood2);
		}
		break;
		//石头
		case 3: {
			
			image.setBackgroundResource(R.drawable.res_stone2);
		}
		break;
		//粮食
		case 4: {
			
			image.setBackgroundResource(R.drawable.res_grain2);
		}
		break;
		//	铁
		case 5: {
			
			image.setBackgroundResource(R.drawable.res_iron2);
		}
		break;
		default : {
			
		}
		break;
		} 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public class MsgHandle extends Handler{
		
		public void handleMessage (Message msg){
			
			super.handleMessage(msg);
		}
	}
	
	public class resBuyClick implements View.OnClickListener{
		
		public void onClick(View v) {
			
			// This relies on initViewContent having tagged every buy button with an Integer. An
			// untagged view would fail on unboxing.
			int resId = (Integer)v.getTag();
			
			Intent intent = new Intent();
			
			intent.setClass(GoldBuyActivity.this, GoldBuySubActivity.class);
			
			Bundle bundle = new Bundle();
			
			bundle.putInt("buytype", mBuyType);
			
			bundle.putInt("resId", resId);
			
			intent.putExtras(bundle);
			
			startActivityForResult(intent, 0);
		}
	}
	
	
    
	@Override
	public boolean socketHandleMsg(Message msg) {
		switch( msg.what )
		{	
			// Within this message type, arg1 2501 carries a PushPersonnelChange in obj and an
			// error code in arg2.
			case 61442:
			
				if( 2501 == msg.arg1 )
				{
					onPushAppointDismiss( (ProtoAlliance.PushPersonnelChange)msg.obj, msg.arg2 );
				}
				
				// For buy type 4, every 61442 message goes to unionActivityExit, whatever its
				// arg1.
				if( 4 == mBuyType ){
					
					unionActivityExit(msg);
				}
			break;
			
			default : break;
		}
		
		// The result is false for every message, handled or not.
		return false;
	}


	//推送任命罢免成员
	private void onPushAppointDismiss( ProtoAlliance.PushPersonnelChange answer, int error )
	{			
		// A null push or a nonzero error is ignored, and the screen stays open.
		if(null == answer || 0 != error ){
			
			return;
		}
		
		if( 4 == mBuyType ){
			
			NetBusiness.RemoveSocketListener( this );
			setResult(0, null);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// This covers exits that bypass the close button and the back key, so the listener is
		// never left registered.
		NetBusiness.RemoveSocketListener( this );
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back unregisters and sets result 0 before finishing, then still passes the key to the
		// superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			NetBusiness.RemoveSocketListener( this );
			setResult( 0, null);
			finish();//退出当前界面
		}
		
		return super.onKeyDown(keyCode, event);
	}

    
	
	
}
