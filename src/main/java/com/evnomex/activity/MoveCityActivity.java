/*
 * Shows a city relocation screen that describes a move from the player's current city coordinates
 * to a target tile passed in the "tileinfo" extra. onCreate wires the help and close buttons,
 * fills in the description through initData, and registers as a socket listener. The listener is
 * removed by close, by back, and in onDestroy. socketHandleMsg acts on no message and always
 * returns false.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;

public class MoveCityActivity extends CommonActivity implements SocketMsgListener
{
	private City.GmTile mGmTile;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!GmGlobal.isGameStart)
		{
			finish();
			return;
		}
        setContentView(R.layout.layout_movecity);
        
        Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoveCityActivity.this, HelpDocumentActivity.class);
				MoveCityActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MoveCityActivity.this.setResult(RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(MoveCityActivity.this);
				MoveCityActivity.this.finish();
			}
		});
        
        // initData reads mPos from this tile, so the caller must supply the "tileinfo" extra.
        mGmTile = (City.GmTile)getIntent().getSerializableExtra("tileinfo");
        
        initData();
        NetBusiness.PutSokcetListener(this);
    }
    
    
    public class CreateCityClick  implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}
    }

	/**
	 * Both positions are cast to int before formatting, so any fractional part is dropped; for
	 * example, 12.7 becomes 12. The source city fills the first placeholder of movecitydesc4 and
	 * the target tile fills the second.
	 */
	protected void initData()
    {
    	City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
    	
    	TextView textView = (TextView)findViewById(R.id.tv_coorddesc);
    	String desc = this.getString(R.string.movecitydesc4);
    	
    	String from = "("+(int)cityInfo.mPos.x+","+(int)cityInfo.mPos.y+")";
    	String to = "("+(int)mGmTile.mPos.x+","+(int)mGmTile.mPos.y+")";
    	desc = String.format(desc, from, to);
    	
    	textView.setText(desc);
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
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			MoveCityActivity.this.setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(MoveCityActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Unregisters before calling super, which covers exits that do not pass through the close
		// or back handlers.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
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
