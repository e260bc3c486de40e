/*
 * Shows the union's current level effects beside those of the next level, with the gold, copper
 * and reputation the upgrade costs, and enables the upgrade button only when the union holds
 * enough of each. Level effects come from the AllianceLevel config and holdings from the GmCenter
 * model. Pressing upgrade sends a request and shows a waiting dialog. An OK answer increments the
 * cached level, subtracts the recorded cost from the union resources and redraws the screen
 * through initViewContent. The activity listens on the socket from onCreate until it closes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceLevel;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

public class UnionManageUpgradeActivity extends CommonActivity implements SocketMsgListener {
	
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Config singleton supplying per-level effects and costs.
	 */
	private ConfigRes gmConfigRes = ConfigRes.instance();

	private Button btnUpgrade = null;				//升级按钮
	
	/**
	 * Gold and copper cost of the next level, written by initViewContent and subtracted from the
	 * union resources after a successful upgrade; reputation is not recorded in it.
	 */
	private ConsumeRes consumeRes = new ConsumeRes();
	/**
	 * Starts true; initViewContent only ever clears it and nothing sets it back to true.
	 */
	private boolean isResEnough = true;				//资源是否足够
	
	//消息处理
	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			//没有后续消息进来
			super.handleMessage(msg);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_unionmanageupgrade);
			
			//构建帮助及关闭按钮监听
			Button btnHelp	= (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					  Intent intent = new Intent();
					  intent.setClass(UnionManageUpgradeActivity.this, HelpDocumentActivity.class);
					  startActivityForResult(intent, 0);
				}
			});
			Button btnClose	= (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(0, null);
					NetBusiness.RemoveSocketListener(UnionManageUpgradeActivity.this);
					finish();
				}
			});
			
			//初始化窗口内容
			initViewContent();
			
			//添加消息监听
			NetBusiness.PutSokcetListener(this);
		}
	}
	
	/**
	 * 初始化窗口各部件内容
	 * */
	public void initViewContent() {
		btnUpgrade = (Button)findViewById(R.id.btn_upgrade);
		
		Union.GmUnion gmUnion = gmCenter.getUnionInfo();
		AllianceLevel allianceLevel = gmConfigRes.getAllianceLevel(false);
		// Both lookups are null-checked before use; for a union at level 3 the left column shows
		// level 3 and the right column level 4.
		AllianceLevel.LevelEffect curLevel = allianceLevel.getLevelEffect(gmUnion.mLevel);
		// No next-level effect means no costs are shown and no click listener is attached to the
		// upgrade button.
		AllianceLevel.LevelEffect nextLevel = allianceLevel.getLevelEffect(gmUnion.mLevel+1);
		
		//当前等级联盟效果信息
		if (null != curLevel) {
			//当前联盟等级
			TextView tv_curLevel = (TextView)findViewById(R.id.tv_curLevel);
			tv_curLevel.setText(Integer.toString(gmUnion.mLevel));
			//当前联盟仓库最大容量
			TextView tv_curMaxCap = (TextView)findViewById(R.id.tv_curMaxCap);
			tv_curMaxCap.setText(Integer.toString(curLevel.mDepotLimit));
			//当前联盟人口增长速率		
			TextView tv_curPGRate = (TextView)findViewById(R.id.tv_curPGRate);
			tv_curPGRate.setText(Integer.toString(curLevel.mPopulationPerHour));
			//当前联盟最大人口数
			TextView tv_curMaxPersNum = (TextView)findViewById(R.id.tv_curMaxPersNum);
			tv_curMaxPersNum.setText(Integer.toString(curLevel.mPopulationLimit));
		}
		
		//下一等级联盟效果信息
		if (null != nextLevel) {
			//下一联盟等级
			TextView tv_nextLevel = (TextView)findViewById(R.id.tv_nextLevel);
			tv_nextLevel.setText(Integer.toString(gmUnion.mLevel+1));
			//下一联盟仓库最大容量
			TextView tv_nextMaxCap = (TextView)findViewById(R.id.tv_nextMaxCap);
			tv_nextMaxCap.setText(Integer.toString(nextLevel.mDepotLimit));
			//下一联盟等级人口增长速率
			TextView tv_nextPGRate = (TextView)findViewById(R.id.tv_nextPGRate);
			tv_nextPGRate.setText(Integer.toString(nextLevel.mPopulationPerHour));
			//下一联盟等级最大人口数
			TextView tv_nextMaxPersNum = (TextView)findViewById(R.id.tv_nextMaxPersNum);
			tv_nextMaxPersNum.setText(Integer.toString(nextLevel.mPopulationLimit));
			
			//联盟资源
			Union.GmUnionResource gmUnionResource = new Union.GmUnionResource();
			gmCenter.getUnionResourceInfo().getUnionResource(gmUnionResource);
			//升级所需元宝数
			TextView tv_goldNeed = (TextView)findViewById(R.id.tv_goldNeed);
			tv_goldNeed.setText(Integer.toString(nextLevel.mGold));
			consumeRes.mGold = nextLevel.mGold;
			// A shortfall in any resource colours that cost with ColorLack and clears isResEnough;
			// for example 500 gold held against a cost of 800 marks the gold line as lacking.
			if (gmUnionResource.mGold < nextLevel.mGold) {
				tv_goldNeed.setTextColor(getResources().getColor(R.color.ColorLack));
				isResEnough = false;
			}
			//升级所需铜币数
			TextView tv_copperNeed = (TextView)findViewById(R.id.tv_copperNeed);
			tv_copperNeed.setText(Integer.toString(nextLevel.mCopper));
			consumeRes.mCopper = nextLevel.mCopper;
			if (gmUnionResource.mCopper < nextLevel.mCopper) {
				tv_copperNeed.setTextColor(getResources().getColor(R.color.ColorLack));
				isResEnough = false;
			}
			//升级所需威望数
			TextView tv_reputationNeed = (TextView)findViewById(R.id.tv_reputationNeed);
			tv_reputationNeed.setText(Integer.toString(nextLevel.mReputation));
			// Reputation is compared with the union info rather than the resource snapshot and is
			// not added to consumeRes.
			if (gmUnion.mReputation < nextLevel.mReputation) {
				tv_reputationNeed.setTextColor(getResources().getColor(R.color.ColorLack));
				isResEnough = false;
			}

			//升级按钮添加监听
			if (false == isResEnough) {
				// When any resource is short the button is greyed, made unfocusable and given no
				// listener; only when all three suffice is upgradeClick attached.
				btnUpgrade.setTextColor(0xff868686);
				btnUpgrade.setFocusable(false);
				btnUpgrade.setBackgroundResource(R.drawable.btn_com_nf);
			} else {
				upgradeClick upgradeClickListener = new upgradeClick();
				btnUpgrade.setOnClickListener(upgradeClickListener);
			}
		} 
		//已经达到最高级处理
		if (gmUnion.mLevel >= allianceLevel.mLevels.size) {
			LinearLayout ll_upgradeNeedInfo = (LinearLayout)findViewById(R.id.ll_upgradeNeedInfo);
			ll_upgradeNeedInfo.setVisibility(View.INVISIBLE);
			TextView tv_curLevelTopHint = (TextView)findViewById(R.id.tv_curLevelTopHint);
			tv_curLevelTopHint.setVisibility(View.VISIBLE);
			LinearLayout nextLevelInfo = (LinearLayout)findViewById(R.id.ll_nextLevelInfo);
			nextLevelInfo.setVisibility(View.GONE);
			btnUpgrade.setOnClickListener(null);
			btnUpgrade.setTextColor(0xff868686);
			btnUpgrade.setFocusable(false);
			btnUpgrade.setBackgroundResource(R.drawable.btn_com_nf);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Only messages whose arg1 is 2011 are consumed; a send failure also needs a non-zero
		// arg2.
		switch(msg.what) {
		case 61446:					// 超时
			if(msg.arg1 == 2011) {
				return netTimeout();
			}
			break;
		case 61441:					// 消息发送失败 
			if((msg.arg2!=0)&&(msg.arg1 == 2011)) {
				return netSendFail();
			}
			break;
		case 61442:					// 消息到达
			if(2011 == msg.arg1) {
				upgradeLevelResp((ProtoBasis.CommonAnswer)msg.obj);
				return true;
			}
			else if(2501 == msg.arg1){
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj,msg.arg2);
			}
			// Every other arrived message, including the 2501 push after it is checked, goes to
			// unionActivityExit and returns false.
			unionActivityExit(msg);
			break;
		}
		return false;
	}
	
	/**
	 * 被免职处理
	 * */
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error){
		if((answer!=null)&&(error==0))
		{
			if(answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS)
			{
				NetBusiness.RemoveSocketListener(UnionManageUpgradeActivity.this);
				setResult(0, null);
				finish();
			}
		}
	}
	
	/**
	 * 解析升级联盟等级的服务器返回内容
	 * @param answer - 服务器返回数据
	 * */
	private boolean upgradeLevelResp(ProtoBasis.CommonAnswer answer) {
		boolean succeeded = false;
		// The waiting dialog is cancelled before the answer is inspected, so it closes even on a
		// null answer, which then returns false silently.
		cancelNetDialog();
		if (answer!=null && ProtoBasis.eErrorCode.OK==answer.getErrCode()) {
			//升级成功后更新联盟相关信息:联盟的等级以及联盟资源
			Union.GmUnion gmUnion = gmCenter.getUnionInfo();
			// The level and resources are updated locally from the cost recorded when the screen
			// was last drawn, not from values in the answer.
			gmUnion.mLevel++;
			Union.GmUnionResourceInfo gmUnionResourceInfo = gmCenter.getUnionResourceInfo();
			// After reduce, initViewContent redraws for the new level and records the following
			// level's gold and copper into consumeRes, ready for the next upgrade.
			gmUnionResourceInfo.reduce(consumeRes);
			
			//更新窗体内容
			initViewContent();
			
			succeeded = true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return succeeded;
	}
	
	/**
	 * 功	能:	按键态处理
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters and finishes, then still passes the event on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){															//退出 
			NetBusiness.RemoveSocketListener(UnionManageUpgradeActivity.this);
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//升级按钮.
	public class upgradeClick implements View.OnClickListener {
		public void onClick(View v) {
			//向服务器发送请求
			if (isResEnough) {
				// isResEnough is checked again before sending, although the listener is only
				// attached when it held.
				NetBusiness.upgradeLevel();
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
	}
	
	/**
	 * 测试处理
	 * */
	private void forTest() {
		Union.GmUnion gmUnion = gmCenter.getUnionInfo();
		gmUnion.mLevel = 1;
	}
}
