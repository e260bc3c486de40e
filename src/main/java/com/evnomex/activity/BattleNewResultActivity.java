/*
 * Builds a battle-result screen from a stored report. onCreate reads the report id, forward flag
 * and report type from the intent, wires the close and replay buttons, and then fills the result
 * container. It uses a mail report through initView, or, when the platform login flags a drama
 * battle, a report parsed from a bundled asset through initGuideView. initView decides victory and
 * the attacker side first, because the background, the enemy-loss corps, the gain/loss label, the
 * colours and the prestige field all depend on those two flags. Resource rows come from a
 * ConsumeRes filled from the trophy, counted by CountResTypeNumber and then drained by putResView.
 */
package com.evnomex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.platform.platformLogin;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BattleNewResultActivity extends CommonActivity {
	
	/**
	 * Id looked up in the mailbox that initView chooses; it is 0 when the intent carries no id.
	 */
	private long mReportID = 0; 
	/**
	 * Set only by initView; the replay button reads its concernment, and on the drama-battle path
	 * that button is hidden.
	 */
	private ProtoPlayer.Report mReport = null;
	private boolean mIsForward = false;			//当前战报是否为转发战报
	private boolean mIsVictory = false;		
	private boolean mIsAggressor = false;   //当前玩家是否为攻击方
	/**
	 * A value of 19 makes initView read from the system mailbox instead of the battle or player
	 * one.
	 */
	private int mReportType = 0;
	private LinearLayout mLinearLayoutBg = null;	//背景
	private LinearLayout mLinearLayoutResult = null;	//结果视图
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without a started game session the screen closes at once and builds no views.
	    if(GmGlobal.isGameStart == false){
	    	finish();
	    }else{
		    setContentView(R.layout.layout_newbattleresult2);
		    mReportID = getIntent().getLongExtra("reportid", 0); 
	    	mIsForward = getIntent().getBooleanExtra("isforward", false);
	    	mReportType = getIntent().getIntExtra("reporttype", 0);
	    	mLinearLayoutBg = (LinearLayout)findViewById(R.id.ll_bg);
	    	mLinearLayoutResult = (LinearLayout)findViewById(R.id.ll_battleresult);  	
	    	Button btn_close = (Button)findViewById(R.id.btn_close);
	    	btn_close.setOnClickListener(new View.OnClickListener(){
	    	@Override
        	public void onClick(View v){
	    			// Closes with result code 0, then posts message 6 to the main activity cast
	    			// from GmEnter.app; the back key in onKeyDown does the same.
	    			setResult(0, null);
	    			finish();
	    			MainActivity main = (MainActivity)GmEnter.app;
					main.postMessage(6, 0, 0, null, null);
		    	}
		    	});  
	    	
	    	Button btn_replay = (Button)findViewById(R.id.btn_replay);
	    	btn_replay.setOnClickListener(new View.OnClickListener(){
	    		@Override
	        	public void onClick(View v){
	    			setResult(0, null);
	    			finish();
	    			MainActivity main = (MainActivity)GmEnter.app;
					// The report's concernment number is passed as the first argument of message
					// 14.
					main.postMessage(14, mReport.getConcernment().getNumber(), 0, null, null);
			    	}
		    	}); 
	    	// Normal reports come from the mail packages; a drama battle instead shows a report
	    	// bundled in the app assets, with replay hidden.
	    	if(platformLogin.instance.mIsDramaBattle == false) {
	    		initView();
	    	} else {
	    		btn_replay.setVisibility(View.GONE);
	    		final String filename = "battle.data";
	    		InputStream input = null;
	    		ProtoPlayer.Report guideReport = null;
	    		try{
	    			input = this.getAssets().open(filename);
	    			// Any IOException leaves guideReport null, so no result line is added and only
	    			// the layout shows.
	    			guideReport = ProtoPlayer.Report.parseFrom(input);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		} finally {
	    			// The stream is closed on both the success and the failure path, and a failure
	    			// while closing is ignored.
	    			if(input != null) {
	    				try{
	    					input.close();
	    				} catch(Exception ex) {	
	    				}	    					
	    			}
	    		}
	    		
	    		if(guideReport != null) {
	    			initGuideView(guideReport);
	    		}
	    	}
	    }
	}

	
	
	
	/**
	 * Shows only the kill total for the asset report, summing every force of lost1, the corps that
	 * initView uses for a player who is not the aggressor.
	 */
	private void initGuideView(ProtoPlayer.Report report) {
		// 消灭敌军
		TextView tv_exterminate = new TextView(this);
		tv_exterminate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		String s_exterminate = "消灭敌军：";
		int number = 0;
		ProtoPlayer.Corps corps = report.getLost1();
		for(int i = 0; i < corps.getForceCount(); i++) {
			ProtoPlayer.ForcesBranch forcesBranch = corps.getForce(i);
			number += forcesBranch.getNumber();
		}
		s_exterminate += number;
		tv_exterminate.setText(s_exterminate);
		tv_exterminate.setTextColor(Color.WHITE);
		mLinearLayoutResult.addView(tv_exterminate);
	}
	
	
	
	
	private void initView() {
		// Starts from the battle mailbox; a forwarded report is taken from the player mailbox and
		// report type 19 from the system mailbox, with the type check winning when both apply.
		GmMail.MailOnePackage mailPkg = GmCenter.instance().getMailPackBattle().getReport(mReportID);
		if(mIsForward){
			mailPkg = GmCenter.instance().getMailPackPlayer().getReport(mReportID);
		}
		if(mReportType == 19){
			mailPkg = GmCenter.instance().getMailPackSystem().getReport(mReportID);
		}
		ProtoPlayer.Information inform = mailPkg.getInformation();
		mReport = inform.getReport();

		// Player-concerned reports count as won when the winner is this player or a nonzero
		// forwarder; any other concernment compares the winner with the player's union id.
		if(mReport.getConcernment()==ProtoBasis.eFlagConcernment.FC_PLAYER){
			if(mReport.getWinner() == GmCenter.instance().getPlayer().mPlayerId || 
					(mReport.getWinner() == inform.getForwarderId() && mReport.getWinner()!=0)){
				
			mIsVictory = true;
			}
			
		}else{
			if(mReport.getWinner() == GmCenter.instance().getUnionInfo().mId){
				mIsVictory = true;
			}
		}

			
		if(mIsVictory){
			mLinearLayoutBg.setBackgroundResource(R.drawable.bresult_suc_bg);
		}else{
			mLinearLayoutBg.setBackgroundResource(R.drawable.bresult_fail_bg);
		}
	
		// Forwarded reports take the forwarder's viewpoint, so a nonzero forwarder id equal to the
		// aggressor also marks the attacking side.
		if(mReport.getAggressor()==GmCenter.instance().getPlayer().mPlayerId||
				(inform.getForwarderId()!=0&&inform.getForwarderId()==mReport.getAggressor())){
			mIsAggressor = true;
		}

		TextView tv_exterminate = new TextView(this);
		tv_exterminate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		String s_exterminate = "消灭敌军：";
		int  number = 0;
		ProtoPlayer.Corps corps;
		// lost1 holds the aggressor's losses and lost2 the defender's, so enemy losses are the
		// other side's corps; e.g. forces of 30 and 20 in lost2 give 消灭敌军：50 for an attacker.
		if(mIsAggressor)
			corps = mReport.getLost2();
		else
			corps = mReport.getLost1();
		for(int i = 0; i < corps.getForceCount(); i++) {
			ProtoPlayer.ForcesBranch forcesBranch = corps.getForce(i);
			number += forcesBranch.getNumber();
		}
		s_exterminate += number;
		tv_exterminate.setText(s_exterminate);
		tv_exterminate.setTextColor(Color.WHITE);
		mLinearLayoutResult.addView(tv_exterminate);

		TextView tv_getOrLose = new TextView(this);
		tv_getOrLose.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		String getOrLose;
		if(mIsVictory){
			getOrLose="获得";
		}else{
			getOrLose = "损失";
		}
		tv_getOrLose.setText(getOrLose);
		tv_getOrLose.setTextColor(Color.RED);
		mLinearLayoutResult.addView(tv_getOrLose);
		
	
		// Only positive amounts of food, iron, stone and wood are copied; other resource types,
		// such as copper, are not shown on this screen.
		ConsumeRes consumeRes = new ConsumeRes();
		ProtoPlayer.Trophy trophy = mReport.getTrophy();
		for(int i=0;i<trophy.getResCount();i++){
			ProtoBasis.ResAmount resAmount = trophy.getRes(i);
			int t_number = resAmount.getAmount();
			if(t_number>0){
				if(resAmount.getType()== ProtoBasis.eResType.FOOD){
					consumeRes.setGrain(t_number);
				}else  if(resAmount.getType()==ProtoBasis.eResType.IRON){
					consumeRes.setIron(t_number);
				}else if(resAmount.getType()==ProtoBasis.eResType.STONE){
					consumeRes.setStone(t_number);
				}else if(resAmount.getType()==ProtoBasis.eResType.WOOD){
					consumeRes.setWood(t_number);
				}
			}
		}
				
		// The count must be taken before putResView, because putResView zeroes each field as it
		// draws it.
		int line = CountResTypeNumber(consumeRes);
		putResView(mLinearLayoutResult,consumeRes,line,mIsVictory);

		TextView tv_prestige = new TextView(this);
		tv_prestige.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		String prestige = "威望值： ";
		prestige = "<font color = #ff0000>" + prestige + "</font>";
		String prestigeValue;
		if(mIsAggressor)
			prestigeValue = Integer.toString(Math.abs(mReport.getReputation1()));
		else
			prestigeValue = Integer.toString(Math.abs(mReport.getReputation2()));
		if(mIsVictory)
			prestigeValue = "<font color = #00ff00>" + prestigeValue + "</font>";
		else
			prestigeValue = "<font color = #ff0000>" + prestigeValue + "</font>";
		tv_prestige.setText(Html.fromHtml(prestige+prestigeValue));
		mLinearLayoutResult.addView(tv_prestige);
		
		TextView tv_goods = new TextView(this);
		tv_goods.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tv_goods.setTextColor(Color.WHITE);
		List<ProtoPlayer.Trophy.SimpleItem> simpleItems = trophy.getItemsList();
		ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		String s_goods="";
		for(int i=0;i<simpleItems.size(); i++) {
			ProtoPlayer.Trophy.SimpleItem simpleItem = simpleItems.get(i);
			// Items with no config entry are skipped, and the goods line is added only when at
			// least one item resolved, each written as two spaces, the name, x and the amount.
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosById(simpleItem.getCfgNo());
			if(itemInfos != null){
				s_goods += "  "+itemInfos.mName+"x"+simpleItem.getAmount();
			}
		}
		if(s_goods.length()>0) {
			tv_goods.setText(s_goods);
			mLinearLayoutResult.addView(tv_goods);
		}
	}
	

	//每行最多放两种资源，已显示的资源随即清零
	public void putResView(LinearLayout linearLayout,ConsumeRes consumeRes,int resNumber,boolean isGet){
		
		// Two resources fit per row, rounded up: 3 types give 1 + 1 = 2 rows, the first holding
		// wood and stone, the second iron.
		int resLine = resNumber/2;
		int reste = resNumber%2;
		if(reste!=0){
			resLine++;
		}
		for(int i =0;i<resLine;i++){
			LinearLayout resLineView = new LinearLayout(this);
			resLineView.setOrientation(LinearLayout.HORIZONTAL);
			resLineView.setGravity(Gravity.BOTTOM);;
			
			for(int j=0;j<2;j++){
				// Each slot recounts the remaining types, so the second slot of an odd last row
				// stays empty; a 40-pixel blank text view precedes each drawn resource.
				if(CountResTypeNumber(consumeRes)>0){
					TextView blank = new TextView(this);
					blank.setWidth(40);
					resLineView.addView(blank);
					
					View resView = getLayoutInflater().inflate(R.layout.rewards_item, null);
					ImageView resImg = (ImageView) resView.findViewById(R.id.rewardsImg);
					TextView resCount = (TextView) resView.findViewById(R.id.rewardsCount);
					// Fields are drawn in the fixed order wood, stone, iron, grain, and the drawn
					// one is zeroed so the next slot takes the following type; the caller's
					// ConsumeRes is left empty.
					if(consumeRes.mWood!=0){
						resImg.setImageResource(R.drawable.res_wood1);
						resCount.setText(Integer.toString((int)consumeRes.mWood));
						consumeRes.mWood=0;
					}else if(consumeRes.mStone!=0){
						resImg.setImageResource(R.drawable.res_stone1);
						resCount.setText(Integer.toString((int)consumeRes.mStone));
						consumeRes.mStone=0;
					}else if(consumeRes.mIron!=0){
						resImg.setImageResource(R.drawable.res_iron1);
						resCount.setText(Integer.toString((int)consumeRes.mIron));
						consumeRes.mIron=0;
					}else if(consumeRes.mGrain!=0){
						resImg.setImageResource(R.drawable.res_grain1);
						resCount.setText(Integer.toString((int)consumeRes.mGrain));
						consumeRes.mGrain=0;
					}
					if(isGet){
						resCount.setTextColor(Color.GREEN);
					}else{
						resCount.setTextColor(Color.RED);
					}
					resLineView.addView(resView);
				}
			}
			linearLayout.addView(resLineView);
		}
		
	}
	/**
	 * Counts only strictly positive fields, which matches initView, where only amounts above zero
	 * are stored.
	 */
	public int CountResTypeNumber(ConsumeRes consumeRes){
		int resTypeCnt = 0;
		if(consumeRes.mWood>0){
			resTypeCnt ++;
		}
		if(consumeRes.mStone>0){
			resTypeCnt ++;
		}
		
		if(consumeRes.mIron>0){
			resTypeCnt ++;
		}
		if(consumeRes.mGrain>0){
			resTypeCnt ++;
		}
		return resTypeCnt;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back mirrors the close button with result 0, finish and message 6, then falls through to
		// the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			finish();
			MainActivity main = (MainActivity)GmEnter.app;
			main.postMessage(6, 0, 0, null, null);;
		}
		return super.onKeyDown (keyCode, event);
	}
	
}
