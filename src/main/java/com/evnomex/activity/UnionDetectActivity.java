/*
 * Shows a detection report for one union city. Static details come from the city config and live
 * details from the territory list, both looked up by the "ucityid" intent extra. If there is no
 * territory entry for the id, the owner name is left empty and guard counts fall back to the
 * config defaults. The activity registers as a socket listener in onCreate and removes itself on
 * close, on the back key, in onDestroy, and when a push reports a dismissal. Close and back return
 * result -1, while the dismissal push returns 0.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

import java.util.ArrayList;

public class UnionDetectActivity extends CommonActivity implements SocketMsgListener {
	/**
	 * City id from the "ucityid" extra, 0 when absent; it keys both the config lookup and the
	 * territory lookup.
	 */
	private int mUcityId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_uniondetect);
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UnionDetectActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});

			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(-1, null);
					NetBusiness.RemoveSocketListener(UnionDetectActivity.this);
					finish();
				}
			});
			mUcityId = this.getIntent().getIntExtra("ucityid", 0);
			setUnionCityDetectReport();
			NetBusiness.PutSokcetListener(this);

		}

	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	protected void setUnionCityDetectReport() {

		// The config entry is dereferenced directly, so the id must exist in the union city
		// config; the territory entry may be null and is checked before each use.
		UnionCityInfo.UcityInfo cityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(mUcityId);
		Union.GmTerritory territory = GmCenter.instance().getTerritoryList().getTerritoryFromId(mUcityId);

		// 设置城市名称
		TextView UnionCityName = (TextView) findViewById(R.id.tv_UnionCityName);
		UnionCityName.setText(cityInfo.mCityName);

		// 设置城市等级
		TextView UnionCityLevel = (TextView) findViewById(R.id.tv_UnionCityLevel);
		UnionCityLevel.setText(int2String(cityInfo.mLevel));

		TextView BelongsUnionName = (TextView) findViewById(R.id.tv_BelongsUnionName);
		if (territory != null) {
			BelongsUnionName.setText(territory.mBeUnionName);
		} else {
			BelongsUnionName.setText("");
		}

		// 设置特产
		TextView SpecialtyDetail = (TextView) findViewById(R.id.tv_SpecialtyDetail);
		String specialtyText = "";
		ArrayList<Player.GmProps> OutPropsList = cityInfo.mOutPropsList;
		if (OutPropsList != null) {
			Player.GmProps gmProps;
			// Joins the specialty prop names with the bigcomma string between items but not after
			// the last. Three props A, B and C give A, separator, B, separator, C, and a null or
			// empty list gives empty text.
			for(int i=0;i<OutPropsList.size();i++){
				gmProps=OutPropsList.get(i);
				specialtyText+=gmProps.mName;
				if(i<OutPropsList.size()-1){
					specialtyText+=getString(R.string.bigcomma);
				}
			}
		}
		SpecialtyDetail.setText(specialtyText);

		// 设置声望值
		TextView ReputationValue = (TextView) findViewById(R.id.tv_ReputationValue);
		// The configured reputation value is concatenated with the per-hour suffix string.
		String reputationText = cityInfo.mOutReputation + getString(R.string.prehour);
		ReputationValue.setText(reputationText);
		City.GmSoldier gmSoldier;
		// 设置守卫兵情况
		TextView footman = (TextView) findViewById(R.id.tv_footman);
		// Slots 0 to 3 of the territory's corps hold footman, cavalry, archer and tank in that
		// order. An empty slot shows 0, and without a territory the config default for that type
		// is shown.
		if (territory != null) {
			gmSoldier = territory.mCorps.get(0);
			if (gmSoldier != null) {
				footman.setText(int2String(gmSoldier.mNumber));
			}else{
				footman.setText("0");
			}
		} else {
			footman.setText(int2String(cityInfo.mDefaultFootman));
		}

		TextView cavalryman = (TextView) findViewById(R.id.tv_cavalryman);
		if (territory != null) {
			gmSoldier = territory.mCorps.get(1);
			if (gmSoldier != null) {
				cavalryman.setText(int2String(gmSoldier.mNumber));
			} else {
				cavalryman.setText("0");
			}
		} else {
			cavalryman.setText(int2String(cityInfo.mDefaultCavalry));

		}
		TextView arrowman = (TextView) findViewById(R.id.tv_arrowman);
		if (territory != null) {
			gmSoldier = territory.mCorps.get(2);
			if (gmSoldier != null) {
				arrowman.setText(int2String(gmSoldier.mNumber));
			}else{
				arrowman.setText("0");
			}
		} else {
			arrowman.setText(int2String(cityInfo.mDefaultArcher));

		}
		TextView tank = (TextView) findViewById(R.id.tv_tank);
		if (territory != null) {
			gmSoldier = territory.mCorps.get(3);
			if (gmSoldier != null) {
				tank.setText(int2String(gmSoldier.mNumber));
			} else {
				tank.setText("0");
			}
		} else {
			tank.setText(int2String(cityInfo.mDefaultTank));

		}

	}

	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult(-1, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
		case 61442:
			// A 2501 push is first checked for a dismissal, then every message of kind 61442 goes
			// to unionActivityExit. The method always returns false, leaving messages unconsumed.
			if (2501 == msg.arg1) {
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange) msg.obj, msg.arg2);
			}
			unionActivityExit(msg);
			break;
		default:
			break;
		}
		return false;
	}
	
	private void onPushAppointDismiss( ProtoAlliance.PushPersonnelChange answer, int error ){
		// Closes with result 0 only for a non-null push with error 0 whose change is a dismissal;
		// any other personnel change leaves the screen open.
		if ((null != answer) && (error == 0) && (answer.getChange()==ProtoBasis.ePersonnelChange.PC_DISMISS)){
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			finish();
		}		
	}
}
