/*
 * Shows one leader talent, chosen by an int in the launching intent, with its level, the talent
 * points the next level costs and the points left, and lets the player learn or upgrade it, or pay
 * gold to reset the points. onCreate reads the type, looks up the leader's skill, draws the screen
 * through initViewContent and registers the activity as a socket listener. Buttons send network
 * requests and show a waiting dialog. socketHandleMsg routes the replies to upgradeRespHandle or
 * resetSkillPointsRespHandle. On success these change the leader model locally, re-read curSkill
 * and call initViewContent again to redraw.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.LurkMarchLevel;
import com.evnomex.gameres.resconfig.OpenTreasureChestLevel;
import com.evnomex.gameres.resconfig.PersuasionLevel;
import com.evnomex.gameres.resconfig.Rejuvenation;
import com.evnomex.gameres.resconfig.ResetPoints;
import com.evnomex.gameres.resconfig.SkeletonKeyLevel;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

public class HerosubSkillActivity extends CommonActivity implements
		SocketMsgListener {
	private String bundleKey = "TypeId"; // 跳转参数中天赋类型的键
	/**
	 * Taken once when the activity object is built; the success handlers change this object in
	 * place instead of fetching the leader again.
	 */
	private Player.GmLeader gmLeader = GmCenter.instance().getLeader();
	private int skillType; // 天赋类型
	private Player.GmSkill curSkill; // 城主技能（天赋）
	/**
	 * Level of curSkill, or 0 when the leader has not learned the talent; the config entry looked
	 * up is always for curLevel + 1.
	 */
	private int curLevel;

	private ConfigRes gameConfigRes = ConfigRes.instance();
	/**
	 * initViewContent fills only the effect matching skillType; it holds the next level's config
	 * entry, whose cost field becomes needSpots.
	 */
	private PersuasionLevel.LevelEffect capitulateLevelEffect;
	private SkeletonKeyLevel.LevelEffect openstoreLevelEffect;
	private OpenTreasureChestLevel.LevelEffect openboxLevelEffect;
	private LurkMarchLevel.LevelEffect marchLevelEffect;
	private Rejuvenation.LevelEffect medcineLevelEffect;

	/**
	 * Starts true, so for a skillType outside 0 to 4 the switch sets nothing and the block after
	 * it treats the points as enough.
	 */
	private boolean isSpotsEnough = true; // 天赋点是否足够
	private boolean isTopLevel = false; // 是否顶级级别
	/**
	 * Kept after drawing because freshLeaderSkills subtracts this cost once the server confirms
	 * the learn or upgrade.
	 */
	private int needSpots; // 所需天赋点
	private int residueSpots; // 剩余天赋点
	/**
	 * Captured on the first draw, before a top-level branch can overwrite the label, so later
	 * redraws can put back the original text and colour.
	 */
	private CharSequence needSpotsLabel; // "所需天赋点"标签的初始文字
	private ColorStateList needSpotsLabelColors; // "所需天赋点"标签的初始颜色

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the game has not started, the screen closes before any view, listener or socket
		// registration is set up.
		if (!GmGlobal.isGameStart) {
			finish();
			return;
		}

		setContentView(R.layout.layout_herosubskill);

		final Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HerosubSkillActivity.this,
						HelpDocumentActivity.class);

				startActivityForResult(intent, 0);
			}
		});

		// 关闭按钮
		final Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is removed before finishing, so replies arriving after the close
				// are no longer routed to this screen.
				NetBusiness.RemoveSocketListener(HerosubSkillActivity.this);

				setResult(android.app.Activity.RESULT_OK, null);
				finish();
			}
		});

		// 取出跳转传过来的参数
		Bundle bundle = this.getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, so callers must pass the TypeId
		// int; a bundle without the key gives 0, the open-box case.
		skillType = bundle.getInt(bundleKey);

		// Null until the leader learns this talent; the null check later picks the learn or
		// upgrade label.
		curSkill = gmLeader.getSkill(skillType);

		// The screen is drawn before the listener is registered; no request can be pending before
		// the first draw.
		initViewContent();
		NetBusiness.PutSokcetListener(this);

	}

	public String intToString(int intValue) {
		return Integer.toString(intValue);
	}

	// 判断天赋图片、学习等级、所需天赋点、拥有天赋点
	public void initViewContent() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.skillKindname);

		ImageView skillImg = (ImageView) findViewById(R.id.skillImg);

		TextView skillName = (TextView) findViewById(R.id.skillName);
		TextView StillLevel = (TextView) findViewById(R.id.techStillLevel);
		TextView needSkillspots = (TextView) findViewById(R.id.needSkillspots);
		TextView tv_needSkillspots = (TextView) findViewById(R.id.tv_needSkillspots);
		TextView residueSkillspots = (TextView) findViewById(R.id.residueSkillspots);
		TextView skillDescription = (TextView) findViewById(R.id.skillDescription);

		// mTopLevel from this description bounds the level check in every case of the switch
		// below.
		SkillTechDesc.descInfos skillInfos = ConfigRes.instance()
				.getSkillTechDesc(false).getSkillDescInfos(skillType);
		skillDescription.setText(skillInfos.mDesc);

		final TextView spotsLackTip = (TextView) findViewById(R.id.spotsLackTip); // 天赋不足时的Tip
		Button btn_skillLearn = (Button) findViewById(R.id.btn_skillLearn); // 学习/升级 按钮

		if (needSpotsLabel == null) {
			needSpotsLabel = tv_needSkillspots.getText();
			needSpotsLabelColors = tv_needSkillspots.getTextColors();
		}
		// initViewContent runs again after every successful reply, so the label, its colour and
		// the description row are reset here first, undoing what an earlier top-level draw
		// changed.
		tv_needSkillspots.setText(needSpotsLabel);
		tv_needSkillspots.setTextColor(needSpotsLabelColors);
		findViewById(R.id.tv_skillneedDesc).setVisibility(View.VISIBLE);

		// The five cases share one shape and differ in icon, name string and config table; only
		// case 1 reads its cost from mAttrCount, the others from mAttrValue.
		switch (skillType) {
		case 0: // 开启宝箱
			skillImg.setBackgroundResource(R.drawable.skill_openbox_light);
			skillName.setText(R.string.skillOpenbox);

			if (curSkill != null) {
				curLevel = curSkill.mLevel;

			} else {
				curLevel = 0;
			}

			// With mTopLevel 5, levels 0 to 4 take this branch and look up levels 1 to 5; at level
			// 5 the talent counts as maxed.
			if (curLevel <= (skillInfos.mTopLevel - 1)) {

				isTopLevel = false;
				openboxLevelEffect = gameConfigRes.getOpenTreasureChestLevel(
						false).getLevelEffect(curLevel + 1);

				StillLevel.setText(this.intToString(curLevel));

				needSpots = openboxLevelEffect.mAttrValue;
				needSkillspots.setText(intToString(needSpots));

				// Unspent points are compared with the cost; for example, 3 left against 4 needed
				// marks the points as short and colours the count with ColorLack.
				residueSpots = gmLeader.mUnSkillPoints;
				if (residueSpots < needSpots) { // 天赋不足
					isSpotsEnough = false;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorLack));
				} else {
					isSpotsEnough = true;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorCommon));
				}
				residueSkillspots.setText(this.intToString(residueSpots));

			} else {// 已经达到顶级级别
				// isSpotsEnough keeps the value from any earlier draw here; the block after the
				// switch hides the button and the lack tip for a maxed talent either way.
				isTopLevel = true;

				StillLevel.setText(this.intToString(curLevel));

				tv_needSkillspots.setText(this.getString(R.string.SkillUptoTopTip)); // 显示"已达最高级"
				tv_needSkillspots.setTextColor(this.getResources().getColor(R.color.Orange));

				// 不显示"所需天赋点"
				View skillneedDesc = findViewById(R.id.tv_skillneedDesc);
				skillneedDesc.setVisibility(View.GONE);

				// 隐藏天赋不足提示
				spotsLackTip.setVisibility(View.GONE);

				// 隐藏“学习/升级”
				btn_skillLearn.setVisibility(View.GONE);
			}

			break;

		case 1: // 潜行
			skillImg.setBackgroundResource(R.drawable.skill_march_light);
			skillName.setText(R.string.skillMarch);

			if (curSkill != null) {
				curLevel = curSkill.mLevel;
			} else {
				curLevel = 0;
			}

			if (curLevel <= (skillInfos.mTopLevel - 1)) {
				isTopLevel = false;
				marchLevelEffect = gameConfigRes.getLurkMarchLevel(false)
						.getLevelEffect(curLevel + 1);
				StillLevel.setText(this.intToString(curLevel));

				needSpots = marchLevelEffect.mAttrCount;
				needSkillspots.setText(intToString(needSpots));

				residueSpots = gmLeader.mUnSkillPoints;
				if (residueSpots < needSpots) { // 天赋不足
					isSpotsEnough = false;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorLack));
				} else {
					isSpotsEnough = true;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorCommon));
				}
				residueSkillspots.setText(this.intToString(residueSpots));

			} else {// 已经达到顶级级别
				isTopLevel = true;

				StillLevel.setText(this.intToString(curLevel));

				tv_needSkillspots.setText(this.getString(R.string.SkillUptoTopTip)); // 显示"已达最高级"
				tv_needSkillspots.setTextColor(this.getResources().getColor(R.color.Orange));

				// 不显示"所需天赋点"
				View skillneedDesc = findViewById(R.id.tv_skillneedDesc);
				skillneedDesc.setVisibility(View.GONE);

				// 隐藏天赋不足提示
				spotsLackTip.setVisibility(View.GONE);

				// 隐藏“学习/升级”
				btn_skillLearn.setVisibility(View.GONE);
			}
			break;

		case 2: // 回春
			skillImg.setBackgroundResource(R.drawable.skill_medcine_light);
			skillName.setText(R.string.skillMedcine);

			if (curSkill != null) {
				curLevel = curSkill.mLevel;
			} else {
				curLevel = 0;
			}

			if (curLevel <= (skillInfos.mTopLevel - 1)) {
				isTopLevel = false;
				medcineLevelEffect = gameConfigRes
						.getRejuvenation(false)
						.getLevelEffect(curLevel + 1);
				StillLevel.setText(this.intToString(curLevel));

				needSpots = medcineLevelEffect.mAttrValue;
				needSkillspots.setText(intToString(needSpots));

				residueSpots = gmLeader.mUnSkillPoints;
				if (residueSpots < needSpots) { // 天赋不足
					isSpotsEnough = false;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorLack));
				} else {
					isSpotsEnough = true;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorCommon));
				}
				residueSkillspots.setText(this.intToString(residueSpots));
			} else {// 已经达到顶级级别
				isTopLevel = true;

				StillLevel.setText(this.intToString(curLevel));

				tv_needSkillspots.setText(this.getString(R.string.SkillUptoTopTip)); // 显示"已达最高级"
				tv_needSkillspots.setTextColor(this.getResources().getColor(R.color.Orange));

				// 不显示"所需天赋点"
				View skillneedDesc = findViewById(R.id.tv_skillneedDesc);
				skillneedDesc.setVisibility(View.GONE);

				// 隐藏天赋不足提示
				spotsLackTip.setVisibility(View.GONE);

				// 隐藏“学习/升级”
				btn_skillLearn.setVisibility(View.GONE);
			}
			break;

		case 3: // 万能钥匙
			skillImg.setBackgroundResource(R.drawable.skill_openstore_light);
			skillName.setText(R.string.skillOpenstore);

			if (curSkill != null) {
				curLevel = curSkill.mLevel;
			} else {
				curLevel = 0;
			}

			if (curLevel <= (skillInfos.mTopLevel - 1)) {
				isTopLevel = false;
				openstoreLevelEffect = gameConfigRes
						.getSkeletonKeyLevel(false).getLevelEffect(
								curLevel + 1);
				StillLevel.setText(this.intToString(curLevel));

				needSpots = openstoreLevelEffect.mAttrValue;
				needSkillspots.setText(intToString(needSpots));

				residueSpots = gmLeader.mUnSkillPoints;
				if (residueSpots < needSpots) { // 天赋不足
					isSpotsEnough = false;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorLack));
				} else {
					isSpotsEnough = true;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorCommon));
				}
				residueSkillspots.setText(this.intToString(residueSpots));

			} else {// 已经达到顶级级别
				isTopLevel = true;

				StillLevel.setText(this.intToString(curLevel));

				tv_needSkillspots.setText(this.getString(R.string.SkillUptoTopTip)); // 显示"已达最高级"
				tv_needSkillspots.setTextColor(this.getResources().getColor(R.color.Orange));

				// 不显示"所需天赋点"
				View skillneedDesc = findViewById(R.id.tv_skillneedDesc);
				skillneedDesc.setVisibility(View.GONE);

				// 隐藏天赋不足提示
				spotsLackTip.setVisibility(View.GONE);

				// 隐藏“学习/升级”
				btn_skillLearn.setVisibility(View.GONE);
			}
			break;

		case 4: // 劝降
			skillImg.setBackgroundResource(R.drawable.skill_capitulate_light);
			skillName.setText(R.string.skillCapitulate);

			if (curSkill != null) {
				curLevel = curSkill.mLevel;
			} else {
				curLevel = 0;
			}

			if (curLevel <= (skillInfos.mTopLevel - 1)) {
				isTopLevel = false;
				capitulateLevelEffect = gameConfigRes.getPersuasionLevel(false)
						.getLevelEffect(curLevel + 1);
				StillLevel.setText(this.intToString(curLevel));

				needSpots = capitulateLevelEffect.mAttrValue;
				needSkillspots.setText(intToString(needSpots));

				residueSpots = gmLeader.mUnSkillPoints;
				if (residueSpots < needSpots) { // 天赋不足
					isSpotsEnough = false;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorLack));
				} else {
					isSpotsEnough = true;
					residueSkillspots.setTextColor(this.getResources()
							.getColor(R.color.ColorCommon));
				}
				residueSkillspots.setText(this.intToString(residueSpots));
			} else {// 已经达到顶级级别
				isTopLevel = true;

				StillLevel.setText(this.intToString(curLevel));

				tv_needSkillspots.setText(this.getString(R.string.SkillUptoTopTip)); // 显示"已达最高级"
				tv_needSkillspots.setTextColor(this.getResources().getColor(R.color.Orange));

				// 不显示"所需天赋点"
				View skillneedDesc = findViewById(R.id.tv_skillneedDesc);
				skillneedDesc.setVisibility(View.GONE);

				// 隐藏天赋不足提示
				spotsLackTip.setVisibility(View.GONE);

				// 隐藏“学习/升级”
				btn_skillLearn.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}

		// 天赋点不够或满级，不显示“学习/升级”; ==>显示学习/升级， 注册学习/升级事件
		if (isSpotsEnough) {

			// Enough points: the lack tip is hidden, and the button shows unless the talent is
			// maxed.
			spotsLackTip.setVisibility(View.GONE);

			if (isTopLevel) {
				btn_skillLearn.setVisibility(View.GONE);
			} else {
				btn_skillLearn.setVisibility(View.VISIBLE);
				// A talent not yet learned shows the learn label; after a successful learn
				// curSkill is re-read, so the next draw shows upgrade.
				if (curSkill == null) {
					btn_skillLearn.setText(R.string.learn);
				} else {
					btn_skillLearn.setText(R.string.upgrade);
				}
				// Every redraw sets a new listener on the same button, replacing the one set by
				// the previous draw.
				learnUpgrade learnUpgradeListener = new learnUpgrade();
				btn_skillLearn.setOnClickListener(learnUpgradeListener); // 注册学习/升级事件
			}

		} else {
			if (isTopLevel) {
				spotsLackTip.setVisibility(View.GONE);
			} else {
				// The lack tip shows only when points are short and a next level exists.
				spotsLackTip.setVisibility(View.VISIBLE);
			}
			btn_skillLearn.setVisibility(View.GONE);
		}

		// 重置天赋点
		final Button btn_ResetSkSpots = (Button) findViewById(R.id.btn_resetSkillSpots);
		btn_ResetSkSpots.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String string = HerosubSkillActivity.this.getString(R.string.resetSkillPointsTip);
				// 2: 重置天赋点的价格配置
				ResetPoints.ResetInfos resetInfos = ConfigRes.instance()
						.getResetPoints(false)
						.getResetInfosById(2);
				// The price falls back to 0 when the config has no entry with id 2, so the tip
				// then shows 0 gold.
				int consumeGold = 0;
				if (resetInfos != null) {
					consumeGold = resetInfos.mPrice;
				}
				// The tip string is formatted with the integer price as its only argument.
				string = String.format(string, consumeGold);
				HerosubSkillActivity.this.showResetAttributeTip(string);
			}
		});

	}

	// 显示 刷新属性点 的Tips
	public void showResetAttributeTip(String string) {
		// The confirm handler looks the price up again instead of taking it from the caller, so
		// the gold check uses the config value at the moment of the click.
		AlertDialog.Builder ResetAttributeTip = new AlertDialog.Builder(this);
		ResetAttributeTip.setIcon(R.drawable.icon); // 设置标题图片
		ResetAttributeTip.setTitle(R.string.tips); // 设置标题文本
		ResetAttributeTip.setMessage(string);
		// "确定"按钮
		ResetAttributeTip.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ResetPoints.ResetInfos resetInfos = ConfigRes.instance()
								.getResetPoints(false)
								.getResetInfosById(2);
						int consumeGold = 0;
						if (resetInfos != null) {
							consumeGold = resetInfos.mPrice;
						}

						ConsumeRes consumeRes = new ConsumeRes();
						// Current gold is read by having the generateres task fill a fresh
						// ConsumeRes; with too little gold only a toast is shown and nothing is
						// sent.
						GenerateRes generateRes = (GenerateRes) GmCenter
								.instance().getTaskManager()
								.getTask("generateres");
						generateRes.getGeneratedRes(consumeRes);
						if (consumeGold > consumeRes.mGold) {
							Toast.makeText(HerosubSkillActivity.this,
									HerosubSkillActivity.this.getString(R.string.noEnoughGold),
									Toast.LENGTH_SHORT).show();
						} else {

							// Gold and points are not changed locally here;
							// resetSkillPointsRespHandle applies them only after the server
							// answers OK.
							NetBusiness.ResetSkillPoints();
							HerosubSkillActivity.this
									.showNetDialog(HerosubSkillActivity.this
											.getString(R.string.Requesting));
						}
					}
				});

		// "取消"按钮
		ResetAttributeTip.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ResetAttributeTip.show();
	}

	/**
	 * Ignores every message it receives.
	 */
	public class MsgHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {

		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Back works like the close button: it removes the listener, returns RESULT_OK and finishes,
	 * then still passes the key on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			this.setResult(android.app.Activity.RESULT_OK, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 刷新主角的当前天赋点、天赋信息
	public void freshLeaderSkills(Player.GmLeader gmLeader) {
		int curSkillSpots = gmLeader.mUnSkillPoints;

		if (curSkill != null) {
			int curlevel = curSkill.mLevel;
			curSkill.mLevel = curlevel + 1;
		} else {
			Player.GmSkill gmSkill = new Player.GmSkill();
			gmSkill.mType = skillType;
			gmSkill.mLevel = 1;

			gmLeader.addSkill(gmSkill);
		}

		curSkillSpots = curSkillSpots - needSpots;
		gmLeader.mUnSkillPoints = curSkillSpots;

	}

	// 处理"学习"/"升级"
	public class learnUpgrade implements View.OnClickListener {
		/**
		 * isSpotsEnough is checked again at click time; the reply comes back later through
		 * socketHandleMsg as kind 8.
		 */
		public void onClick(View v) {
			if (isSpotsEnough) { // 天赋点足够, 升级
				NetBusiness.upgradeBuilding(0, GmCenter.instance()
						.getGmCityInfo().mCityId, 4, 0, 0, skillType, 0);
				showNetDialog(getString(R.string.upgradeRequesting));
			}
		}
	}

	/**
	 * The waiting dialog is always hidden first. On OK the model is updated and then redrawn; a
	 * non-OK answer shows its error code; a null answer only returns false.
	 */
	public boolean upgradeRespHandle(ProtoPlayer.UpgradeAnswer upgradeRespData) {
		cancelNetDialog();

		if (upgradeRespData != null
				&& ProtoBasis.eErrorCode.OK == upgradeRespData.getErrCode()) { // 服务器回应成功
			freshLeaderSkills(gmLeader);
			// Re-read after freshLeaderSkills because a first learn adds a new skill object that
			// the old null curSkill does not refer to.
			curSkill = gmLeader.getSkill(skillType); // 通过此实现"学习"时的实时刷新

			initViewContent();

			return true;

		} else if (upgradeRespData != null) { // 升级失败
			showErrorDialog(upgradeRespData.getErrCode().getNumber());
		}
		return false;
	}

	/**
	 * On OK the id-2 reset price is deducted from the generated resources, the leader's points are
	 * reset through the model, and the screen is redrawn; the waiting dialog is hidden in every
	 * case.
	 */
	public boolean resetSkillPointsRespHandle(
			ProtoBasis.CommonAnswer resetRespData) {
		cancelNetDialog();

		if (resetRespData != null
				&& ProtoBasis.eErrorCode.OK == resetRespData.getErrCode()) {
			int consumeGold = 0;
			// The price is looked up again the same way as in the confirm dialog, falling back to
			// 0 when no entry exists.
			ResetPoints.ResetInfos resetInfos = ConfigRes.instance().getResetPoints(false)
					.getResetInfosById(2);
			if (resetInfos != null) {
				consumeGold = resetInfos.mPrice;
			}
			GenerateRes generateRes = (GenerateRes) GmCenter.instance()
					.getTaskManager().getTask("generateres");
			ConsumeRes consumeRes = new ConsumeRes();
			consumeRes.mGold = consumeGold;
			generateRes.reduceGeneratedRes(consumeRes);

			gmLeader.resetSkillPoints();

			// Re-read so the redraw reflects whatever the reset left in the leader's skill list,
			// including a null skill shown as level 0 with the learn label.
			curSkill = gmLeader.getSkill(skillType);
			initViewContent();

			return true;
		} else if (resetRespData != null) {
			showErrorDialog(resetRespData.getErrCode().getNumber());
		}
		return false;
	}

	// 8: 升级请求, 91: 重置天赋点请求
	@Override
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
		case 61441: // 发送结果
			if (msg.arg2 != 0
					&& (8 == msg.arg1 || 91 == msg.arg1)) { // 发送失败
				// netSendFail supplies the return value for a failed send of either request.
				return netSendFail();
			}
			break;

		case 61442: // 服务器回应
			if (8 == msg.arg1) {
				upgradeRespHandle((ProtoPlayer.UpgradeAnswer) msg.obj);
				return true;
			}
			if (91 == msg.arg1) {
				return resetSkillPointsRespHandle((ProtoBasis.CommonAnswer) msg.obj);
			}
			break;

		case 61446:
			if (8 == msg.arg1 || 91 == msg.arg1) { // 超时
				// netTimeout supplies the return value when either request times out.
				return netTimeout();
			}
			break;
		}

		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removing the listener here also covers exits that skip the close button and back key.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

}
