/*
 * Shows the losses from one union battle report. The report is looked up by the id passed in the
 * launching intent. Its two loss records are written into two columns of text views: column 1
 * holds the player's own union and column 2 the other side. initData fills views by id, so it must
 * run after setContentView; if the game has not started, the activity finishes without building
 * any view. The help button opens the help document screen, and both the close button and the back
 * key return result code 0 to the caller.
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

public class UnionBattleResultActivity extends CommonActivity {
	/**
	 * Report id read from the "reportid" intent extra; it is -1 when the extra is absent and is
	 * passed unchanged to the report lookup in initData.
	 */
	private int mReportId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_unionbattleresult);
			mReportId = this.getIntent().getIntExtra("reportid", -1);
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UnionBattleResultActivity.this,
							HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});

			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(0, null);
					finish();
				}
			});
			initData();
		}

	}

	protected void initData() {
		// The lookup result and its nested report are dereferenced without null checks, so the
		// report id must exist in the shared battle mail pack.
		MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
		GmMail.MailOnePackage onePackage = dataPack.getReport(mReportId);
		ProtoPlayer.Report report = onePackage.mInformation.getReport();
		// 初始化一些控件
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		ImageView view = (ImageView) findViewById(R.id.iv_batresultimg);
		long winID = report.getWinner();
		long ourID = player.mUnionId;
		// The player's union id decides which loss record is ours. When it equals the aggressor,
		// lost1 fills the column-1 views and lost2 the column-2 views; otherwise the two are
		// swapped. For example, aggressor 7 with player union 7 puts lost1 in column 1, while
		// player union 9 puts lost2 there.
		if (report.getAggressor() == player.mUnionId) {
			ProtoPlayer.Corps mine = report.getLost1();
			// Each branch entry writes its count into the view for its type. Types other than
			// archer, cavalry, footman and tank are skipped, and a repeated type overwrites the
			// earlier count. A type that never appears leaves the layout's own text in place.
			for (int i = 0; i < mine.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = mine.getForce(i);
				if (forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					TextView textView = (TextView) findViewById(R.id.tv_arrowmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					TextView textView = (TextView) findViewById(R.id.tv_cavalrynums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					TextView textView = (TextView) findViewById(R.id.tv_footmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					TextView textView = (TextView) findViewById(R.id.tv_chariotnums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}
			ProtoPlayer.Corps enemy = report.getLost2();
			for (int i = 0; i < enemy.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = enemy.getForce(i);
				if (forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					TextView textView = (TextView) findViewById(R.id.tv_arrowmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					TextView textView = (TextView) findViewById(R.id.tv_cavalrynums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					TextView textView = (TextView) findViewById(R.id.tv_footmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					TextView textView = (TextView) findViewById(R.id.tv_chariotnums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}

		} else {

			// Defender side: the same type-to-view mapping as above, with the two loss records
			// exchanged.
			ProtoPlayer.Corps mine = report.getLost2();
			for (int i = 0; i < mine.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = mine.getForce(i);
				if (forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					TextView textView = (TextView) findViewById(R.id.tv_arrowmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					TextView textView = (TextView) findViewById(R.id.tv_cavalrynums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					TextView textView = (TextView) findViewById(R.id.tv_footmannums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					TextView textView = (TextView) findViewById(R.id.tv_chariotnums1);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}
			ProtoPlayer.Corps enemy = report.getLost1();
			for (int i = 0; i < enemy.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = enemy.getForce(i);
				if (forcesBranch.getType() == ProtoBasis.eForcesBranch.ARCHER) {
					TextView textView = (TextView) findViewById(R.id.tv_arrowmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.CAVALRY) {
					TextView textView = (TextView) findViewById(R.id.tv_cavalrynums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.FOOTMAN) {
					TextView textView = (TextView) findViewById(R.id.tv_footmannums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				} else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.TANK) {
					TextView textView = (TextView) findViewById(R.id.tv_chariotnums2);
					textView.setText(Integer.toString(forcesBranch.getNumber()));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result code 0 before the default key handling, so the caller sees 0 whether the
		// screen closes by the back key or the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0,null);
		}
		return super.onKeyDown(keyCode, event);
	}
}
