/*
 * Shows a battle report from the battle mailbox in fixed layout fields: per-branch losses for both
 * sides, resource changes and a signed prestige value. onCreate checks the game session, reads the
 * report id, wires the help and close buttons and then calls initData. initData decides which
 * corps belongs to the player by whether the player was the aggressor. Resource numbers appear
 * only when the player both won and attacked, or was both the victim and the loser; every other
 * case hides both resource rows.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.gameres.MailDataPack;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

/**
 * 战斗情报窗体
 */
public class BattleResultActivity extends CommonActivity {
	
	/**
	 * Read from the intent, with -1 when the extra is absent, and passed to the battle mailbox
	 * lookup.
	 */
	private int mReportId = 0; // 信息编号

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // No views are built when the game session has not started; the activity simply closes.
	    if(GmGlobal.isGameStart == false){
	    	finish();
	    }else{
		    setContentView(R.layout.layout_battleresult);
		    mReportId = getIntent().getIntExtra("reportid", -1);
		    
		    Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the help screen for a result with request code 0.
					Intent intent = new Intent();
					intent.setClass(BattleResultActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
		    
		    Button btnClose = (Button)findViewById(R.id.btn_close);
		    btnClose.setOnClickListener(new View.OnClickListener(){
	    	@Override
	        	public void onClick(View v){
	    		// Closes with result code 0 and no data; unlike BattleNewResultActivity, nothing
	    		// is posted to the main activity.
	    		setResult(0, null);
	    		finish();
		    	}
		    	}); 
		    
		    initData();
	    }
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// Only the battle mailbox is consulted; forwarded or system reports are not looked up
		// here.
		MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
		GmMail.MailOnePackage onePackage = dataPack.getReport(mReportId);
		ProtoPlayer.Report report = onePackage.mInformation.getReport();
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		ProtoPlayer.Trophy trophy = report.getTrophy();
		
		ImageView view = (ImageView) findViewById(R.id.iv_batresultimg);
		// lost1 holds the aggressor's losses and lost2 the defender's, so an attacker sees lost1
		// in the '1' fields and lost2 in the '2' fields, and a defender sees them swapped.
		if(report.getAggressor() == player.mPlayerId) {
			ProtoPlayer.Corps mine = report.getLost1();
			TextView textView;
			int i, len = mine.getForceCount();
			for(i = 0; i < len; i ++) {
				ProtoPlayer.ForcesBranch forcesBranch = mine.getForce(i);
				// Each force entry fills the text view for its branch; a branch missing from the
				// report leaves that view at its layout text, and a repeated branch overwrites the
				// earlier number.
				if(forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					textView = (TextView) findViewById(R.id.tv_arrowmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					textView = (TextView) findViewById(R.id.tv_cavalrynums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					textView = (TextView) findViewById(R.id.tv_footmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					textView = (TextView) findViewById(R.id.tv_chariotnums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}
			
			ProtoPlayer.Corps enemy = report.getLost2();
			for(i = 0; i < enemy.getForceCount(); i ++) {
				ProtoPlayer.ForcesBranch forcesBranch = enemy.getForce(i);
				if(forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					textView = (TextView) findViewById(R.id.tv_arrowmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					textView = (TextView) findViewById(R.id.tv_cavalrynums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					textView = (TextView) findViewById(R.id.tv_footmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					textView = (TextView) findViewById(R.id.tv_chariotnums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}
		} else {
			ProtoPlayer.Corps mine = report.getLost2();
			TextView textView;
			int i, len = mine.getForceCount();
			for(i = 0; i < len; i ++) {
				ProtoPlayer.ForcesBranch forcesBranch = mine.getForce(i);
				if(forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					textView = (TextView) findViewById(R.id.tv_arrowmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					textView = (TextView) findViewById(R.id.tv_cavalrynums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					textView = (TextView) findViewById(R.id.tv_footmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					textView = (TextView) findViewById(R.id.tv_chariotnums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}
			
			ProtoPlayer.Corps enemy = report.getLost1();
			for(i = 0; i < enemy.getForceCount(); i ++) {
				ProtoPlayer.ForcesBranch forcesBranch = enemy.getForce(i);
				if(forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					textView = (TextView) findViewById(R.id.tv_arrowmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					textView = (TextView) findViewById(R.id.tv_cavalrynums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					textView = (TextView) findViewById(R.id.tv_footmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if(forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					textView = (TextView) findViewById(R.id.tv_chariotnums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}
		}
		
		// Gains need both conditions, so a player who won while defending gets no resource figures
		// and both rows are hidden.
		if(report.getWinner() == player.mPlayerId && report.getAggressor() == player.mPlayerId) {
			//获得资源
			TextView textView;
			int i, len = trophy.getResCount();
			for(i = 0; i < len; i ++) {
				ProtoBasis.ResAmount resAmount = trophy.getRes(i);
				
				if(ProtoBasis.eResType.COPPER == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_coppernums);
					textView.setText(Integer.toString(resAmount.getAmount()));
				} else if(ProtoBasis.eResType.FOOD == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_grainnums);
					textView.setText(Integer.toString(resAmount.getAmount()));
				} else if(ProtoBasis.eResType.IRON == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_ironnums);
					textView.setText(Integer.toString(resAmount.getAmount()));
				} else if(ProtoBasis.eResType.POPULATION == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_personnums);
					textView.setText(Integer.toString(resAmount.getAmount()));
				} else if(ProtoBasis.eResType.STONE == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_stonenums);
					textView.setText(Integer.toString(resAmount.getAmount()));
				} else if(ProtoBasis.eResType.WOOD == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_woodnums);
					textView.setText(Integer.toString(resAmount.getAmount()));
				}
			}
		} else if(report.getVictim() == player.mPlayerId && report.getLoser() == player.mPlayerId) {
			//失去资源
			TextView textView;
			int i, len = trophy.getResCount();
			for(i = 0; i < len; i ++) {
				ProtoBasis.ResAmount resAmount = trophy.getRes(i);
				
				// Copper and population have their own fields here, in addition to food, iron,
				// stone and wood.
				if(ProtoBasis.eResType.COPPER == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_coppernums);
					textView.setText(Integer.toString(-resAmount.getAmount()));
				} else if(ProtoBasis.eResType.FOOD == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_grainnums);
					textView.setText(Integer.toString(-resAmount.getAmount()));
				} else if(ProtoBasis.eResType.IRON == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_ironnums);
					textView.setText(Integer.toString(-resAmount.getAmount()));
				} else if(ProtoBasis.eResType.POPULATION == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_personnums);
					textView.setText(Integer.toString(-resAmount.getAmount()));
				} else if(ProtoBasis.eResType.STONE == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_stonenums);
					textView.setText(Integer.toString(-resAmount.getAmount()));
				} else if(ProtoBasis.eResType.WOOD == resAmount.getType()) {
					textView = (TextView) findViewById(R.id.tv_woodnums);
					textView.setText(Integer.toString(-resAmount.getAmount()));
				}
			}
		} else {
			//不变化
			findViewById(R.id.ll_reschange2).setVisibility(View.INVISIBLE);
			// The rows are made INVISIBLE rather than GONE, so they still take up their space in
			// the layout.
			findViewById(R.id.ll_reschange1).setVisibility(View.INVISIBLE);
		}
		
		//进行威望的处理
		TextView textView = (TextView) findViewById(R.id.tv_prestige);
		// reputation1 belongs to the aggressor and reputation2 to the defender; the value is shown
		// as is on a win and negated on a loss, e.g. a reputation2 of 12 for a losing defender
		// shows -12.
		if(report.getWinner() == player.mPlayerId) {
			if(report.getAggressor() == player.mPlayerId) {
				textView.setText(Integer.toString(report.getReputation1()));
			} else {
				textView.setText(Integer.toString(report.getReputation2()));
			}
		} else {
			if(report.getAggressor() == player.mPlayerId) {
				textView.setText(Integer.toString(-report.getReputation1()));
			} else {
				textView.setText(Integer.toString(-report.getReputation2()));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only sets result code 0; the back key is then left to the default handling, which closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
		}
		return super.onKeyDown (keyCode, event);
	}
}
