/*
 * Shows the leader's battle array of the type passed in the launching intent. The view has an
 * image and a name for types 1 to 5, a level label for levels 1 to 3 and the array's description.
 * onCreate reads the type, looks up the array from the leader and calls initViewContent once.
 * Close and back both finish with RESULT_CANCELED.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;

public class HerosubMethodActivity extends CommonActivity
{

  

	/**
	 * Extra key for the battle array type.
	 */
	private String bundleKey = "TypeId";
	private Player.GmLeader gmLeader = GmCenter.instance().getLeader();
	private Player.GmBattlearray curBattleArray ;
	/**
	 * Selects both the array fetched from the leader and the image and name case in
	 * initViewContent.
	 */
	private int BattleArrayType;
	private int curLevel;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the game has not started, the screen closes and the setup below is skipped.
		if( !GmGlobal.isGameStart ) finish();
		else {
			setContentView(R.layout.layout_herosubmethod);
			
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(HerosubMethodActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v)
				{
					setResult(RESULT_CANCELED, null);
					finish();
				}
			});
			
			Bundle bundle = getIntent().getExtras();  
			// getInt returns 0 when the key is absent, and 0 matches no image case.
			BattleArrayType = bundle.getInt(bundleKey);
			curBattleArray = gmLeader.getBattlearray(BattleArrayType);
			initViewContent();
			
		
		}
	}
	
 	/**
 	 * curBattleArray must be non-null, because mLevel and mDesc are read without a check.
 	 */
 	public void initViewContent(){
		//方法标签
		TextView methodName = (TextView) findViewById(R.id.tv_title);
		methodName.setText(R.string.heroMethodLabel);
		
		//阵法图像
		ImageView methodImg=(ImageView)findViewById(R.id.methodImg);
		TextView methodPlayerName = (TextView) findViewById(R.id.methodName);
		TextView methodLevel = (TextView) findViewById(R.id.methodLevel);
		TextView methodDesc = (TextView) findViewById(R.id.methodDescription);
		
		
		// Types outside 1 to 5 leave the image and name as the layout set them.
		switch(BattleArrayType){
		case 1: 
			methodImg.setBackgroundResource(R.drawable.battle_arrows_light);
			methodPlayerName.setText(R.string.methodArrows); 			
			break;
		case 2:
			methodImg.setBackgroundResource(R.drawable.battle_trigrams_light);
			methodPlayerName.setText(R.string.methodTrigrams); 
			break;
		case 3:
			methodImg.setBackgroundResource(R.drawable.battle_snake_light);
			methodPlayerName.setText(R.string.methodSnake); 
			break;
		case 4: 
			methodImg.setBackgroundResource(R.drawable.battle_fish_light);
			methodPlayerName.setText(R.string.methodFish); 			
			break;
		case 5:
			methodImg.setBackgroundResource(R.drawable.battle_cone_light);
			methodPlayerName.setText(R.string.methodCone); 
			break;
		default:		
			break;
		}
		
		//阵法等级
       curLevel = curBattleArray.mLevel;	
       // Levels outside 1 to 3 leave the level label unchanged.
       switch(curLevel){
		case 1: 
			methodLevel.setText(R.string.primary);				
			break;
		case 2:
			methodLevel.setText(R.string.skillful);
			break;
		case 3:
			methodLevel.setText(R.string.master);
			break;
		default:		
			break;
	   }
       //方法描述
	  methodDesc.setText(curBattleArray.mDesc);
	}
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        // Back finishes just like the close button and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {    
            setResult(RESULT_CANCELED, null);
			finish();		
		}    
        return super.onKeyDown(keyCode, event);    
    }
	
	 /**
	  * Its handleMessage has an empty body, so messages posted to it have no effect.
	  */
	 public class MsgHandle extends Handler{
			public void handleMessage(final Message msg){
				
			 }
		 }
}
