/*
 * Shows a short summary of one battle report mail and lets the player open the full battle view.
 * onCreate looks up the report by the "mailID" extra in GmCenter's battle mail pack, builds a
 * description from the player's or the union's point of view, and keeps the report type. The
 * lookup button uses that type to open MainActivity with a screen id, the report id and the
 * destination type, then finishes. The static instance and GmGlobal.isPopSeeBattle are set while
 * the screen is open and cleared in onDestroy.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

/**
 *  战报查看画面 
 */
public class BattleLookupActivity extends CommonActivity {
	
	/**
	 * Points at the open screen; set in onCreate after the start check and cleared in onDestroy.
	 */
	public static Activity instance;
	
	private long mMailID = 0;					// 邮件ID
	private ProtoPlayer.Report mReport = null;	// 战报类
	/**
	 * Stays MT_UNKNOWN for any other report type, in which case no description is set and the
	 * lookup button does nothing.
	 */
	private ProtoBasis.eInfoType mReportType = ProtoBasis.eInfoType.MT_UNKNOWN;	// 战报的类型
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!GmGlobal.isGameStart) {
			this.finish();
			return;
		}
			
		// 装载画面
		this.setContentView(R.layout.layout_battlelookup);
		
		instance = this;
		GmGlobal.isPopSeeBattle = true;
		
		// 接收上一画面传值
		Intent i = this.getIntent();
		mMailID = i.getLongExtra("mailID", 0);
		
		GmMail.MailOnePackage mailPack =	GmCenter.instance().getMailPackBattle().getReport(mMailID);
		ProtoPlayer.Information inform = mailPack.getInformation();
		mReport = inform.getReport();	
		
		// 显示信息
		TextView tv_battleDes = (TextView)findViewById(R.id.tv_battleDes);
		if (inform.getType() == ProtoBasis.eInfoType.BATTLE_REPORT) {		// 个人战报查看
			mReportType = ProtoBasis.eInfoType.BATTLE_REPORT;
			
			String format = this.getString(R.string.playerBattleLookupTip);
			long aggressorID = mReport.getAggressor();		// 攻击者ID
			long playerID = GmCenter.instance().getPlayer().mPlayerId;
			
			String value = null;
			// When the player attacked, the opponent shown is the victim name or, if that is
			// empty, the wild tile name with its coordinates, e.g. "name(12,34)"; otherwise the
			// aggressor name is shown.
			if (playerID == aggressorID) {		// 玩家主动攻击
				if (!mReport.getVictimName().equals("")) {
					value = String.format(format, mReport.getVictimName());
				} else {
					int tileType = mReport.getDestType().getNumber();
					ProtoPlayer.Position toPos = mReport.getEngageLocation();
					String tmp = GameTypeName.getWildName(tileType) + "(" + toPos.getX() + "," + toPos.getY() + ")"; 
					value = format = String.format(format, tmp);
				}
			} else {
				value = String.format(format, mReport.getAggressorName());
			}
			
			tv_battleDes.setText(value);
		} else if (inform.getType() == ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT) {		// 联盟战报查看
			mReportType = ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT;
			
			String format = this.getString(R.string.unionBattleLookupTip);
			long aggressorID = mReport.getAggressor();		// 攻击者ID
			long unionID = GmCenter.instance().getUnionInfo().mId;
			
			String value = null;
			// Same choice for unions: the union id is compared with the aggressor, and an empty
			// victim name falls back to the second city's name.
			if (unionID == aggressorID) {		// 联盟主动攻击
				if (!mReport.getVictimName().equals("")) {
					value = String.format(format, mReport.getVictimName());
				} else {
					value = String.format(format, mReport.getCity2Name());
				}
			} else {
				value = String.format(format, mReport.getAggressorName());
			}
			
			tv_battleDes.setText(value);
		}
		
		// 注册按钮事件
		Button btn_btllookup = (Button)findViewById(R.id.btn_btllookup);
		btn_btllookup.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				if (ProtoBasis.eInfoType.BATTLE_REPORT == mReportType) {
					// 页面跳转
					Intent intent = new Intent();
					// The two branches differ only in the screen id; arg1 and arg2 carry the
					// report id and the destination type number, and this screen finishes after
					// starting MainActivity.
					intent.putExtra("screenid", 102);
					intent.putExtra("arg1", mReport.getId());
					intent.putExtra("arg2", mReport.getDestType().getNumber());
					intent.setClass(BattleLookupActivity.this, MainActivity.class);
					BattleLookupActivity.this.startActivityForResult(intent, 0);

					BattleLookupActivity.this.finish();	
				} else if (ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT == mReportType) {
					// 页面跳转
					Intent intent = new Intent();
					intent.putExtra("screenid", 104);
					intent.putExtra("arg1", mReport.getId());
					intent.putExtra("arg2", mReport.getDestType().getNumber());
					intent.setClass(BattleLookupActivity.this, MainActivity.class);
					BattleLookupActivity.this.startActivityForResult(intent, 0);

					BattleLookupActivity.this.finish();
				}
			}
		});
		
		// 注册按钮事件
		Button btn_close = (Button)findViewById(R.id.btn_btllookupclose);
		btn_close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				BattleLookupActivity.this.setResult(0, null);
				BattleLookupActivity.this.finish();
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Cleared here so the flag is true only while this screen exists.
		GmGlobal.isPopSeeBattle = false;
		BattleLookupActivity.instance = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(0, null);
			BattleLookupActivity.this.finish();				
		}
		
		return super.onKeyDown(keyCode, event);
	}	

}
