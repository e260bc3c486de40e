/*
 * Shows the detail screen for one transcript section, chosen by the chapter and section numbers
 * passed in the launching intent. onCreate closes the screen at once unless the game has started.
 * Otherwise it wires the help and close buttons, stores the two numbers and calls initViewContent.
 * initViewContent looks up that section's scenario entry from ConfigRes and fills the cost,
 * reward, NPC troop, stat, tech and battle array views. Both the close button and the back key
 * finish with RESULT_CANCELED.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ScenarioDesc;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.newfunction.GeneralFunction;

/**
 * 副本详细信息界面
 *
 */
public class TranscriptDetectActivity extends CommonActivity{
	
	/**
	 * Defaults used when the intent has no extra; together with mSection it selects the scenario
	 * entry, and mChapter alone selects the chapter image.
	 */
	private int mChapter = 1;
	private int mSection = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Checked before setContentView, so no layout is inflated; the return skips every
		// findViewById below, which would otherwise run against an unset layout.
		if(!GmGlobal.isGameStart) {
			finish();
			return;
		}
		
		setContentView(R.layout.layout_transcriptdetect);
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent();
        		intent.setClass(TranscriptDetectActivity.this, HelpDocumentActivity.class);
        		// Opens the help screen with request code 0, leaving this screen underneath.
        		TranscriptDetectActivity.this.startActivityForResult(intent, 0);
        	}
        });
        
		Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		TranscriptDetectActivity.this.setResult(Activity.RESULT_CANCELED, null);
         		TranscriptDetectActivity.this.finish();
        	}
       });
        
        // A missing "chapter" or "section" extra falls back to 1, so an intent without extras
        // shows chapter 1, section 1.
        mChapter = getIntent().getIntExtra("chapter", 1);
        mSection = getIntent().getIntExtra("section", 1);
        
        // Must run after both fields are assigned, because the scenario lookup and the
        // current-progress comparison read them.
        initViewContent();
	}
	
	public void initViewContent(){
		
		ScenarioDesc scenarioDesc = ConfigRes.instance().getScenarioDesc(false);
		ScenarioDesc.ScenarioDescInfo scenarioInfo = scenarioDesc.getScenarioDescInfo(mChapter,mSection);
		// When no entry matches the pair, nothing is filled and every view keeps its layout
		// default.
		if(scenarioInfo != null) {
			ImageView ivGateImg = (ImageView)findViewById(R.id.iv_gateImage);
			ivGateImg.setBackgroundResource(GeneralFunction.getTranscriptChapterImage(mChapter));
			
			TextView tvGate = (TextView)findViewById(R.id.tv_gateName);
			tvGate.setText(scenarioInfo.mSectionName);
			
			// The vigor cost is always written as 1; for example, mConsumeCopper 200 gives vigor
			// label + " 1  " + copper label + " 200".
			String noticeInfoStr = getString(R.string.transcriptVigor) + " 1  ";
			noticeInfoStr += getString(R.string.copperCoin) + " ";
			noticeInfoStr += scenarioInfo.mConsumeCopper;
			
			TextView tvGateConsume = (TextView)findViewById(R.id.tv_gateConsume);
			tvGateConsume.setText(noticeInfoStr);
			
			TextView  tvGateProduceShow = (TextView)findViewById(R.id.tv_gateProduce);
			// The first-reward text appears only when this pair equals the player's current
			// chapter and section in GmCenter; any other section shows the repeat-reward text.
			if(mChapter == GmCenter.instance().getTransciptInfo().mCurChapter &&
			   mSection == GmCenter.instance().getTransciptInfo().mCurSection){
				tvGateProduceShow.setText(scenarioInfo.mFirstProduceDesc);
			} else {
				tvGateProduceShow.setText(scenarioInfo.mNotFirstProduceDesc);
			}
			
			
			TextView tvValue = (TextView)findViewById(R.id.tv_infantryNum);
			tvValue.setText(Integer.toString(scenarioInfo.mFootmanNum));
			tvValue = (TextView)findViewById(R.id.tv_cavalryNum);
			tvValue.setText(Integer.toString(scenarioInfo.mCaralryNum));
			tvValue = (TextView)findViewById(R.id.tv_bowerNum);
			tvValue.setText(Integer.toString(scenarioInfo.mArrowmanNum));
			tvValue = (TextView)findViewById(R.id.tv_chariotNum);
			tvValue.setText(Integer.toString(scenarioInfo.mTankNum));
			tvValue = (TextView)findViewById(R.id.tv_towerNum);
			tvValue.setText(Integer.toString(scenarioInfo.mTowerNum));
			tvValue = (TextView)findViewById(R.id.tv_trapNum);
			tvValue.setText(Integer.toString(scenarioInfo.mTrapNum));
			
			
			tvValue = (TextView)findViewById(R.id.tv_npcAttack);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCAttack));
			tvValue = (TextView)findViewById(R.id.tv_npcDefense);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCDefence));
			tvValue = (TextView)findViewById(R.id.tv_npcSpeed);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCSpeed));
			tvValue = (TextView)findViewById(R.id.tv_npcLuck);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCLuck));
			
			tvValue = (TextView)findViewById(R.id.tv_techAttackLevel);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCAttackLevel));
			tvValue = (TextView)findViewById(R.id.tv_techDefenceLevel);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCDefenceLevel));
			tvValue = (TextView)findViewById(R.id.tv_techMarchLevel);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCMarchLevel));
			tvValue = (TextView)findViewById(R.id.tv_techMarsmanshipLevel);
			tvValue.setText(Integer.toString(scenarioInfo.mNPCShotLevel));
			
				
			//设置阵法
			Player.GmBattlearray array = scenarioInfo.mNPCBattlearray;
			ImageView ivZhenFa = (ImageView)findViewById(R.id.iv_npcBattleArray);
			ivZhenFa.setBackgroundResource(getBattleArrayImageId(array.mType));
			TextView  tvZhenFaName = (TextView)findViewById(R.id.tv_battleArrayName);
			tvZhenFaName.setText(GameTypeName.getZhenfaName(array.mType));
			TextView  tvZhengFaLevel = (TextView)findViewById(R.id.tv_battleArrayLevel);
			tvZhengFaLevel.setText(GameTypeName.getArrayLevelDesc(array.mLevel));
			
			// The image and both texts are set above whatever the values are; they are hidden only
			// when both type and level are 0 or below. A type of 0 with level 2 stays visible and
			// shows the default image.
			if((array.mType <= 0) && (array.mLevel <= 0)) {
				ivZhenFa.setVisibility(View.INVISIBLE);
				tvZhenFaName.setVisibility(View.INVISIBLE);
				tvZhengFaLevel.setVisibility(View.INVISIBLE);
			} else {
				ivZhenFa.setBackgroundResource(getBattleArrayImageId(array.mType));
				tvZhenFaName.setText(GameTypeName.getZhenfaName(array.mType));
				tvZhengFaLevel.setText(GameTypeName.getArrayLevelDesc(array.mLevel));
			}
		}
			
	}
	
	//获得阵法图标
	 public  int getBattleArrayImageId(int zhenFaType) {
		 // The trigrams image is the fallback for any type outside 1 to 5, such as 0 or 7, and
		 // type 2 maps to it as well.
		 int id = R.drawable.battle_trigrams_light;
		 
		  switch(zhenFaType){
		  	case 1: id = R.drawable.battle_arrows_light;break;
		  	case 2: id = R.drawable.battle_trigrams_light;break;
		  	case 3: id = R.drawable.battle_snake_light;break;
		  	case 4: id = R.drawable.battle_fish_light;break;
		  	case 5: id = R.drawable.battle_cone_light;break;
		  }
		 return id;
	 }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the close button, setting RESULT_CANCELED before finishing; the
		// event is still passed to super, and super's return value is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(Activity.RESULT_CANCELED, null);
    		this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
