/*
 * Shows a battle alert prompt whose text depends on the "alertType" extra, and lets the player
 * either open MiliActionActivity or dismiss the prompt. If the game has not started, the activity
 * finishes at once and never builds its view. Closing through the button or the back key sets
 * result code 0 before finishing.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;

public class BattleTipActivity extends CommonActivity{

	int alertType = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	      
		super.onCreate(savedInstanceState);

		
		// Without a started game the activity finishes before setContentView, so none of the view
		// lookups below run.
		if (!GmGlobal.isGameStart)
		{
			finish();
		}
		else
		{
			// 设置窗口风格
			setContentView(R.layout.layout_battlelookup);
			
			// The launching intent must carry extras, and Bundle.getInt returns 0 for a missing
			// key, which selects the player alert text.
			alertType = getIntent().getExtras().getInt("alertType");
			
			final TextView tv_battleDes = (TextView)findViewById(R.id.tv_battleDes);
			switch (alertType) {
			case 0:
				tv_battleDes.setText(getString(R.string.PlayerRedAlertTips));
				break;
			case 1:
				tv_battleDes.setText(getString(R.string.UnionRedAlertTips));
				break;

			// Any other alert type leaves whatever text the layout defines.
			default:
				break;
			}
			
			Button btn_btllookup = (Button)findViewById(R.id.btn_btllookup);
			
			checkClick chClick = new checkClick();
			
			btn_btllookup.setOnClickListener(chClick);

			
			// 关闭
			Button btn_btllookupclose = (Button) findViewById(R.id.btn_btllookupclose);
			btn_btllookupclose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(0, null);
					finish();
				}
			});
			
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the close button (result 0, finish), and the key event is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class checkClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(BattleTipActivity.this, MiliActionActivity.class);
			startActivityForResult(intent, 0);
			
			
		}
		
		
	}
}
