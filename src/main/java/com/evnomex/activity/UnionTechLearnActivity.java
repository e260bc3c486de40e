/*
 * Shows the copper cost, time and levels for learning or upgrading one union technology or one
 * union battle array, then sends that upgrade request to the server. Two intent extras pick which
 * kind and which item. onCreate fills the views through initViewContent and then registers the
 * activity as a socket listener; the learn button gets a click handler only when union copper
 * covers the next level's cost. socketHandleMsg routes replies to requests 2010 and 2039 to the
 * two response methods. Each response method deducts the remembered copper locally, queues a timer
 * built from the server's remaining time and task id, and finishes with RESULT_OK.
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

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BattlearrayLevel;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;

public class UnionTechLearnActivity extends CommonActivity implements
		SocketMsgListener {
	private GmCenter gmCenter = GmCenter.instance();
	private ConfigRes gameConfigRes = ConfigRes.instance();
	/**
	 * References taken once, when the activity is constructed, and read by initViewContent to find
	 * the item's current level.
	 */
	private Union.GmUnionTechsInfo gmUnionTechsInfo = gmCenter.getGmUnionTechAllInfo().gmUnionTechsInfo;
	private Union.GmUnionEmbattleInfo gmUnionEmbattleInfo = gmCenter.getGmUnionTechAllInfo().gmUnionEmbattleInfo;
	/**
	 * 1 selects a technology and 2 selects a battle array; any other value leaves the views
	 * unfilled and makes the learn click do nothing.
	 */
	private int learnUpUpgradeType = -1;
	/**
	 * Item id, looked up in the cached info, converted to a protocol enum on click and stored as
	 * the timer's specific type.
	 */
	private int learnSpecificType = -1;

	/**
	 * Copper cost of the next level, set while filling the views and deducted locally after a
	 * successful reply; it stays 0 if no item is found.
	 */
	private int consumeCopperNum = 0;
	/**
	 * Only shown to the user; the queued timer uses the server's remaining time instead.
	 */
	private long mTimeNeed = 0;

	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a started game it closes before inflating the layout or registering as a
		// listener.
		if (GmGlobal.isGameStart == false) {
			finish();
		} else {
			setContentView(R.layout.layout_uniontechlearn);
			Button btn_help = (Button) findViewById(R.id.btn_help);
			btn_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UnionTechLearnActivity.this,
							HelpDocumentActivity.class);
					UnionTechLearnActivity.this.startActivityForResult(intent,
							0);
				}
			});

			Button btn_close = (Button) findViewById(R.id.btn_close);
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 0 is the value of RESULT_CANCELED.
					UnionTechLearnActivity.this.setResult(0, null);

					NetBusiness
							.RemoveSocketListener(UnionTechLearnActivity.this);
					UnionTechLearnActivity.this.finish();
				}
			});

			Bundle bundle = getIntent().getExtras();
			// Bundle.getInt gives 0 for a missing key, and 0 matches neither kind, so the screen
			// stays blank.
			learnUpUpgradeType = bundle.getInt("learnUpUpgradeType");
			learnSpecificType = bundle.getInt("learnSpecificType");

			initViewContent();
			// Registered only after the views are filled, so replies can rely on consumeCopperNum
			// being set.
			NetBusiness.PutSokcetListener(this);
		}
	}

	public void initViewContent() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		ImageView techImage = (ImageView) findViewById(R.id.tv_techImg);
		TextView techName = (TextView) findViewById(R.id.tv_techName);
		TextView curLevel = (TextView) findViewById(R.id.tv_techcurLevel);
		TextView nextLevel = (TextView) findViewById(R.id.tv_technextLevel);
		TextView copperNeed = (TextView) findViewById(R.id.tv_copperNeed);
		TextView timeNeed = (TextView) findViewById(R.id.tv_timeNeed);
		TextView techDesc = (TextView) findViewById(R.id.tv_techDesc);
		TextView resNotEnough = (TextView) findViewById(R.id.tv_resourceLackTip);
		Button btnLearn = (Button) findViewById(R.id.btn_techLearn);

		Union.GmUnionResource gmUnionResource = new Union.GmUnionResource();
		// Fills a fresh snapshot of union resources that is compared against the cost below.
		gmCenter.getUnionResourceInfo().getUnionResource(gmUnionResource);

		if (learnUpUpgradeType == 1) {
			title.setText(R.string.technology);

			Union.GmUnionTech gmUnionTech = gmUnionTechsInfo
					.getTech(learnSpecificType);
			// For an unknown id the views keep their layout defaults and the button has no
			// handler.
			if (gmUnionTech != null) {

				// already learned: the button upgrades instead
				if (gmUnionTech.mLevel > 0) {
					btnLearn.setText(R.string.upgrade);
				}

				UnionTechnologyActivity.showTechItemInfo(techImage, techName,
						gmUnionTech.mType);
				curLevel.setText(Integer.toString(gmUnionTech.mLevel));

				nextLevel.setText(Integer.toString(gmUnionTech.mLevel + 1));
				SkillTechDesc.descInfos techInfos = gameConfigRes
						.getSkillTechDesc(false).getUnionTechDescInfos(
								gmUnionTech.mType);
				techDesc.setText(techInfos.mDesc);

				// /////联盟科技升级
				String fileName = UnionTechnologyActivity
						.getConfigFileName(gmUnionTech.mType);
				TechUpgradeRes mUnionTechUpgrade = gameConfigRes
						.getUnionTechUpgrade(fileName);
				TechUpgradeRes.LevelUpgrade levelUpgrade = mUnionTechUpgrade
						.getLevelEffect(gmUnionTech.mLevel + 1);
				this.consumeCopperNum = (int) levelUpgrade.mConsumeRes.mCopper;
				this.mTimeNeed = (long) levelUpgrade.mConsumeRes.mTime;

				copperNeed.setText(Integer.toString(consumeCopperNum));
				timeNeed.setText(GmTools.formatTime(mTimeNeed));

				// Compares the unconverted cost: for a cost of 5000 against 4000 copper, the cost
				// turns red, the button is hidden and the shortage tip stays visible; with 6000
				// copper, the tip is hidden and the click handler is attached.
				if (levelUpgrade.mConsumeRes.mCopper > gmUnionResource.mCopper) {
					copperNeed.setTextColor(getResources().getColor(
							R.color.ColorLack));
					btnLearn.setVisibility(View.INVISIBLE);
				} else {
					resNotEnough.setVisibility(View.INVISIBLE);
					// 升级科技
					btnLearn.setOnClickListener(new LearnUpgradeClick());
				}
			}

		} else if (learnUpUpgradeType == 2) {
			title.setText(R.string.BattlearrayLabel);

			Union.GmUnionEmbattle gmUnionEmbattle = gmUnionEmbattleInfo
					.getEmbattle(this.learnSpecificType);

			if (gmUnionEmbattle != null) {

				// already learned: the button upgrades instead
				if (gmUnionEmbattle.mLevel > 0) {
					btnLearn.setText(R.string.upgrade);
				}
				UnionTechnologyActivity.showEmbattleItemInfo(techImage,
						techName, gmUnionEmbattle.mType);

				// Battle arrays show named ranks rather than numbers.
				this.showEmbattleLevel(curLevel, gmUnionEmbattle.mLevel);

				this.showEmbattleLevel(nextLevel, gmUnionEmbattle.mLevel + 1);

				techDesc.setText(ConfigRes.instance()
						.getBattleArrayFunction(false)
						.getEffect(gmUnionEmbattle.mType).mDesc);

				// /////联盟阵法升级
				BattlearrayLevel.LevelInfo levelInfo = this.gameConfigRes
						.getUnionBattlearrayLevel(false).getLevelInfo(
								gmUnionEmbattle.mLevel + 1);
				this.consumeCopperNum = (int) levelInfo.mRes.mCopper;
				this.mTimeNeed = (long) levelInfo.mRes.mTime;
				copperNeed.setText(Integer.toString(this.consumeCopperNum));
				timeNeed.setText(GmTools.formatTime(mTimeNeed));

				// Same affordability rule as for technologies: a cost above union copper hides the
				// button and leaves the tip visible.
				if (levelInfo.mRes.mCopper > gmUnionResource.mCopper) {
					copperNeed.setTextColor(getResources().getColor(
							R.color.ColorLack));
					btnLearn.setVisibility(View.INVISIBLE);
				} else {
					resNotEnough.setVisibility(View.INVISIBLE);
					// 升级阵法
					btnLearn.setOnClickListener(new LearnUpgradeClick());
				}
			}
		}
	}

	/************************************************************************/
	/*
	 * 显示阵法等级
	 */
	/************************************************************************/

	private void showEmbattleLevel(TextView textView, int levle) {
		// Only levels 0 to 3 have names; at level 3 the next level is 4, which leaves that view's
		// layout text unchanged.
		switch (levle) {
		case 0:
			textView.setText(R.string.unlearn);
			break;
		case 1:
			textView.setText(R.string.primary);
			break;
		case 2:
			textView.setText(R.string.skillful);
			break;
		case 3:
			textView.setText(R.string.master);
			break;
		default:
			break;
		}

	}

	/************************************************************************/
	/* public methods */
	/************************************************************************/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/************************************************************************/
	/* SocketMsgListener */
	/************************************************************************/
	@Override
	public boolean socketHandleMsg(Message msg) {
		// 2010: tech upgrade request, 2039: battle array upgrade request
		switch (msg.what) {
		// A send report with a nonzero arg2 for one of this screen's requests goes to netSendFail;
		// other requests fall through.
		case 61441:
			if (msg.arg2 != 0) {
				if (2010 == msg.arg1 || 2039 == msg.arg1) {
					return netSendFail();
				}
			}
			break;
		// Replies to the two upgrade requests are consumed here; a 2501 personnel push, like any
		// other reply, is also passed to unionActivityExit.
		case 61442:
			if (2010 == msg.arg1) {
				upgradeTechResp((ProtoPlayer.DelayTask) msg.obj);
				return true;
			} else if (2039 == msg.arg1) {
				upgradeBattleArrayResp((ProtoPlayer.DelayTask) msg.obj);
				return true;
			} else if (2501 == msg.arg1) {
				onPushAppointDismiss(
						(ProtoAlliance.PushPersonnelChange) msg.obj, msg.arg2);
			}
			unionActivityExit(msg);
			break;
		// Timeouts are handled only for this screen's two request ids.
		case 61446:
			if (2010 == msg.arg1 || 2039 == msg.arg1) {
				return netTimeout();
			}
			break;
		default:
			break;
		}

		// Returns false for anything not consumed above.
		return false;
	}

	/**
	 * 任命推送
	 * 
	 */
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer,
			int error) {
		if (answer == null || error != 0)
			return;

		// Only a dismissal closes the screen; other personnel changes are ignored.
		if (answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS) {
			NetBusiness.RemoveSocketListener(this);
			this.setResult(RESULT_CANCELED, null);
			this.finish();
		}

	}

	private boolean upgradeBattleArrayResp(ProtoPlayer.DelayTask answer) {
		// The progress dialog shown on click is closed first, so it also closes on error, when the
		// screen stays open.
		this.cancelNetDialog();
		if (answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()) {
			if (answer != null) {
				this.showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}

		// 扣除学习所需要的 铜钱
		ConsumeRes consumeRes = new ConsumeRes();
		consumeRes.mCopper = consumeCopperNum;
		Union.GmUnionResourceInfo gmUnionResourceInfo = gmCenter
				.getUnionResourceInfo();
		gmUnionResourceInfo.reduce(consumeRes);

		// / 联盟建设升级时间
		GmDelayEvent.GmUnionUpgradedTime gmUnionUpgradedTime = new GmDelayEvent.GmUnionUpgradedTime();
		// Uses the monotonic clock converted to milliseconds, for example 5,000,000,000 ns becomes
		// 5000 ms, so wall-clock changes do not shift the timer.
		gmUnionUpgradedTime.mStartTime = System.nanoTime() / 1000000L;
		gmUnionUpgradedTime.mDuration = answer.getRemainTime();
		gmUnionUpgradedTime.mId = answer.getTaskId();
		// 2 matches the battle-array value of learnUpUpgradeType.
		gmUnionUpgradedTime.mUpgradeType = 2;
		gmUnionUpgradedTime.mSpecificType = learnSpecificType;

		GmUnionTimerQueue gmUnionTimerQueue = gmCenter.getUnionTimerQueue();
		// Unregisters before finishing so no further socket messages reach a closing activity.
		gmUnionTimerQueue.addUpgradeTime(gmUnionUpgradedTime);

		this.setResult(RESULT_OK, null);
		NetBusiness.RemoveSocketListener(this);
		this.finish();// 销毁升级界面。

		return true;
	}

	/**
	 * Mirrors upgradeBattleArrayResp except that the queued timer has upgrade type 1, marking a
	 * technology.
	 */
	private boolean upgradeTechResp(ProtoPlayer.DelayTask answer) {
		this.cancelNetDialog();
		if (answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()) {
			if (answer != null) {
				this.showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}

		// 扣除学习所需要的 铜钱
		ConsumeRes consumeRes = new ConsumeRes();
		consumeRes.mCopper = consumeCopperNum;
		Union.GmUnionResourceInfo gmUnionResourceInfo = gmCenter
				.getUnionResourceInfo();
		gmUnionResourceInfo.reduce(consumeRes);

		// / 联盟建设升级时间
		GmDelayEvent.GmUnionUpgradedTime gmUnionUpgradedTime = new GmDelayEvent.GmUnionUpgradedTime();
		gmUnionUpgradedTime.mStartTime = System.nanoTime() / 1000000L;
		gmUnionUpgradedTime.mDuration = answer.getRemainTime();
		gmUnionUpgradedTime.mId = answer.getTaskId();
		gmUnionUpgradedTime.mUpgradeType = 1;
		gmUnionUpgradedTime.mSpecificType = learnSpecificType;

		GmUnionTimerQueue gmUnionTimerQueue = gmCenter.getUnionTimerQueue();
		gmUnionTimerQueue.addUpgradeTime(gmUnionUpgradedTime);

		this.setResult(RESULT_OK, null);
		NetBusiness.RemoveSocketListener(this);
		this.finish();// 销毁升级界面。

		return true;
	}

	/**
	 * Attached only when the cost is affordable; the request goes out, and the progress dialog
	 * appears, only if the id maps to a protocol enum value.
	 */
	public class LearnUpgradeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (learnUpUpgradeType == 1) {
				ProtoBasis.eAllianceTech mETech = ProtoBasis.eAllianceTech
						.valueOf(learnSpecificType);
				if (mETech != null) {
					NetBusiness.upgradeAllyTech(mETech);
					// The dialog stays up until a reply, send failure or timeout arrives through
					// socketHandleMsg.
					showNetDialog(getString(R.string.dataRequesting));
				}
			} else if (learnUpUpgradeType == 2) {
				ProtoBasis.eBattleArray mEBattle = ProtoBasis.eBattleArray
						.valueOf(learnSpecificType);
				if (mEBattle != null) {
					NetBusiness.upgradeAllyBattleArray(mEBattle);
					showNetDialog(getString(R.string.dataRequesting));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the listener again here, which covers destruction that does not go through the
		// close, back, dismissal or success paths.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the close button but reports RESULT_CANCELED; the key is still passed
		// on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			this.setResult(RESULT_CANCELED, null);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
