/*
 * Lets the player craft equipment: it lists the knapsack treasures whose config id lies strictly
 * between 10000 and 20000, shows the recipe for the selected one, and sends a craft request.
 * onCreate registers the activity as a socket listener and asks for the knapsack. socketHandleMsg
 * sends each answer to its handler, and the knapsack answer builds the screen through
 * initViewContent and then initMakeInfoView. initMakeInfoView sets the isHave flags,
 * mSelectOldEqtId and mNewEquipConfigId. MakeClick, sendMakeRequest and showMakeSucDlg read them
 * later. Closing with the close button or the back key removes the socket listener.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gameres.resconfig.ItemsAttribute.ItemInfos;
import com.evnomex.gameres.resconfig.MakeEquipment;
import com.evnomex.gameres.resconfig.MakeEquipment.MakeEquipmentInfo;
import com.evnomex.gameres.resconfig.MakeSignPrice;
import com.evnomex.gameres.resconfig.MakeSignPrice.MakeSignPriceInfos;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ActivityJumper;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmGoods;
import com.evnomex.model.GmShoppingmall;
import com.evnomex.model.Player;
import com.evnomex.model.Player.GmKnapsack;
import com.evnomex.model.Player.GmTreasure;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.eErrorCode;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.protocol.ProtoPlayer.Commodity;
import com.evnomex.protocol.ProtoPlayer.EquipCraftReq;

import java.util.ArrayList;

public class MakeEquipmentActivity extends CommonActivity implements
		SocketMsgListener {
	/**
	 * Rebuilt from the knapsack on every initViewContent call; the adapter, sendMakeRequest and
	 * showSignDlg all index it with mSelectPosition.
	 */
	private ArrayList<GmTreasure> mTuzhiList = new ArrayList<GmTreasure>();
	/**
	 * Kept across rebuilds of mTuzhiList; initMakeInfoView pulls it back into range when the list
	 * gets shorter.
	 */
	private int mSelectPosition = 0;
	private ListView mListView;
	private MyAdapter mMyAdapter;
	/**
	 * Loaded once when the activity is constructed and used for every name, icon, quality level
	 * and attribute lookup on this screen.
	 */
	private ItemsAttribute mItemsAttribute = ConfigRes.instance()
			.getItemsAttribute(false);
	/**
	 * Instance id of the copy of the required old equipment picked by initMakeInfoView;
	 * sendMakeRequest sends it as the single ingredient.
	 */
	private long mSelectOldEqtId = 0;
	private CheckBox mCheckBox_Sign;
	private Button mBtn_Make;
	/**
	 * Kept so the success dialog can show the crafted item's icon.
	 */
	private int mNewEquipConfigId = 0;
	/**
	 * Extra keys for the bundles that EnterBuyPage passes to the purchase screens.
	 */
	private String treasureIdKey = "treasureId";
	private String commodityKey = "commodity";
	/**
	 * Written by the have/need loop in initMakeInfoView (index 0, 1 and 2 in order); MakeClick
	 * refuses to craft unless all three are true.
	 */
	private boolean isHaveOldEqt = false;
	private boolean isHaveJiejing = false;
	private boolean isHaveKuangshi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Finishing before setContentView skips the layout, the listener registration and the
		// knapsack request.
		if (GmGlobal.isGameStart == false) {
			finish();
			return;
		}

		setContentView(R.layout.layout_makeequipment);

		Button btn_helpButton = (Button) findViewById(R.id.btn_help);
		btn_helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MakeEquipmentActivity.this,
						HelpDocumentActivity.class);
				MakeEquipmentActivity.this.startActivityForResult(intent, 0);
			}
		});

		// 关闭
		Button btn_closeButton = (Button) findViewById(R.id.btn_close);
		btn_closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(MakeEquipmentActivity.this);
				finish();
			}
		});

		// Registering before sending the request makes sure the knapsack answer reaches
		// socketHandleMsg; the list and panels stay empty until onKnapsackResp calls
		// initViewContent.
		NetBusiness.PutSokcetListener(this);
		NetBusiness.getPlayerKnapsack(GmCenter.instance().getPlayer().mPlayerId);
		showNetDialog(getString(R.string.dataRequesting));
	}

	/**
	 * Called after the knapsack answer, after a successful craft, and on return from a purchase
	 * screen; each call creates a new adapter and new listeners, then refreshes the detail panel.
	 */
	public void initViewContent() {
		GmKnapsack knaspsack = GmCenter.instance().getKnapsack();
		mTuzhiList.clear();
		for (int i = 0; i < knaspsack.mGmTreasures.size(); i++) {
			GmTreasure treasure = knaspsack.mGmTreasures.get(i);
			// Both bounds are exclusive, so config ids 10000 and 20000 themselves are not listed.
			if (treasure.mConfigId > 10000 && treasure.mConfigId < 20000) {
				mTuzhiList.add(treasure);
			}
		}

		LayoutInflater layoutInflater = getLayoutInflater();
		mMyAdapter = new MyAdapter(layoutInflater);
		mListView = (ListView) findViewById(R.id.lv_item);
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row that is already selected changes nothing; any other row moves
				// the highlight and rebuilds the detail panel.
				if (position == MakeEquipmentActivity.this.mSelectPosition) {
					Log.e("MakeEquipment", "select same item");
				} else {
					Log.e("MakeEquipment", "select other item");
					MakeEquipmentActivity.this.mSelectPosition = position;
					MakeEquipmentActivity.this.mMyAdapter
							.notifyDataSetChanged();
					initMakeInfoView();
				}
			}
		});

		mCheckBox_Sign = (CheckBox) findViewById(R.id.cb_signature);

		mBtn_Make = (Button) findViewById(R.id.btn_make);
		MakeClick makeListener = new MakeClick();
		mBtn_Make.setOnClickListener(makeListener);
		initMakeInfoView();
	}

	/**
	 * Finds the recipe for the selected config id and fills the panel: click tags, quality frames,
	 * the signing price, have/need counts, icons, names and attribute changes; the isHave flags it
	 * sets decide whether crafting is allowed.
	 */
	public void initMakeInfoView() {
		ImageView iv_tuZhi = (ImageView) findViewById(R.id.iv_tuzhi);
		TextView tv_tuZhi = (TextView) findViewById(R.id.tv_tuzhiName);
		ImageView iv_oldEquipment = (ImageView) findViewById(R.id.iv_equipment);
		TextView tv_oldEquipmentName = (TextView) findViewById(R.id.tv_equipmentName);
		TextView tv_oldEquipmentNum = (TextView) findViewById(R.id.tv_equipmentNum);
		TextView tv_oldEquipmentLevel = (TextView) findViewById(R.id.tv_equipmentStrongLevel);
		ImageView iv_jieJing = (ImageView) findViewById(R.id.iv_jiejing);
		TextView tv_jieJingName = (TextView) findViewById(R.id.tv_jiejingName);
		TextView tv_jieJingNum = (TextView) findViewById(R.id.tv_jiejingNum);
		Button btn_addJieJing = (Button) findViewById(R.id.btn_addJiejing);
		ImageView iv_kuangShi = (ImageView) findViewById(R.id.iv_kuangshi);
		TextView tv_kuangShiName = (TextView) findViewById(R.id.tv_kuangshiName);
		TextView tv_kuangShiNum = (TextView) findViewById(R.id.tv_kuangshiNum);
		Button btn_addKuangShi = (Button) findViewById(R.id.btn_addKuangshi);
		ImageView iv_newEuipment = (ImageView) findViewById(R.id.iv_newEquipment);
		TextView tv_newEuipmentName = (TextView) findViewById(R.id.tv_newEquipmentName);
		TextView tv_attack = (TextView) findViewById(R.id.tv_changeAttack);
		TextView tv_defence = (TextView) findViewById(R.id.tv_changeDefence);
		TextView tv_speed = (TextView) findViewById(R.id.tv_changeSpeed);
		TextView tv_luck = (TextView) findViewById(R.id.tv_changeLuck);
		TextView tv_checkDesc = (TextView) findViewById(R.id.tv_checkDesc);

		LinearLayout ll_show1 = (LinearLayout) findViewById(R.id.ll_show1);
		LinearLayout ll_show2 = (LinearLayout) findViewById(R.id.ll_show2);
		RelativeLayout rl_show3 = (RelativeLayout) findViewById(R.id.rl_show3);
		LinearLayout ll_checkSign = (LinearLayout) findViewById(R.id.ll_checkSign);

		// With an empty list the panels are hidden and the method returns before mTuzhiList.get is
		// reached, which would throw.
		if (mTuzhiList.size() <= 0) {
			ll_show1.setVisibility(View.INVISIBLE);
			ll_show2.setVisibility(View.INVISIBLE);
			rl_show3.setVisibility(View.INVISIBLE);
			ll_checkSign.setVisibility(View.INVISIBLE);

			tv_attack.setText("0");
			tv_defence.setText("0");
			tv_speed.setText("0");
			tv_luck.setText("0");
			return;
		} else {
			ll_show1.setVisibility(View.VISIBLE);
			ll_show2.setVisibility(View.VISIBLE);
			rl_show3.setVisibility(View.VISIBLE);
			ll_checkSign.setVisibility(View.VISIBLE);
		}

		// Example: the selection is at index 4, and after crafting the list has 3 entries, so the
		// selection moves to index 2, the last row.
		if (mSelectPosition > mTuzhiList.size() - 1) {
			mSelectPosition = mTuzhiList.size() - 1;
		}

		// 获取选中项的图纸配置id
		MakeEquipment makeEquipment = ConfigRes.instance().getMakeEquipment(
				false);
		int tuZhiId = mTuzhiList.get(mSelectPosition).mConfigId;
		MakeEquipment.MakeEquipmentInfo info = makeEquipment
				.getMakeEquipmentInfo(tuZhiId);
		// When the config has no recipe for this id, nothing below runs.
		if (info != null) {
			mNewEquipConfigId = info.mNewEquipmentId;

			// 设置单击监听
			GmKnapsack knapsack = GmCenter.instance().getKnapsack();

			GenericPropClick genericPropListener = new GenericPropClick();
			// The tags hold boxed Integer config ids, which GenericPropClick unboxes; the same
			// views are reused, so every selection replaces their tags.
			iv_tuZhi.setTag(info.mTuZhiId);
			iv_jieJing.setTag(info.mJieJingId);
			iv_kuangShi.setTag(info.mKuangShiId);
			iv_tuZhi.setOnClickListener(genericPropListener);
			iv_jieJing.setOnClickListener(genericPropListener);
			iv_kuangShi.setOnClickListener(genericPropListener);

			// 装备详情
			EquipmentClick equipmentListener = new EquipmentClick();
			// EquipmentClick expects a Bundle tag; this one has only configid, so the detail
			// screen gets strength level 0 and a null maker.
			Bundle bundle = new Bundle();
			bundle.putInt("configid", info.mNewEquipmentId);
			iv_newEuipment.setTag(bundle);
			iv_newEuipment.setOnClickListener(equipmentListener);

			// 获取道具信息
			AddGoodsClick addGoodsListener = new AddGoodsClick();
			btn_addJieJing.setTag(info.mJieJingId);
			btn_addKuangShi.setTag(info.mKuangShiId);
			btn_addJieJing.setOnClickListener(addGoodsListener);
			btn_addKuangShi.setOnClickListener(addGoodsListener);

			// 旧装备品质特效
			ImageView effect = (ImageView) findViewById(R.id.iv_equipmentEffect);
			ItemInfos itemInfos = mItemsAttribute.getItemInfosById(info.mOldEquipmentId);
			if (itemInfos != null) {
				effect.setBackgroundResource(GeneralFunction.getQualityLevelImage(itemInfos.mQualityLevel));
			}
			
			effect = (ImageView) findViewById(R.id.iv_newEquipmentEffect);
			itemInfos = mItemsAttribute.getItemInfosById(info.mNewEquipmentId);
			if (itemInfos != null) {
				effect.setBackgroundResource(GeneralFunction.getQualityLevelImage(itemInfos.mQualityLevel));
			}
			
			// 设置签名提示
			itemInfos = mItemsAttribute.getItemInfosById(info.mTuZhiId);
			if (itemInfos != null) {
				MakeSignPrice makeSignPrice = ConfigRes.instance()
						.getMakeSignPrice(false);
				MakeSignPriceInfos makeSignPriceInfos = makeSignPrice.getMakeSignPriceInfosByQuality(itemInfos.mQualityLevel);
				if (makeSignPriceInfos != null) {
					String checkDesc = getString(R.string.makeEquipmentSignDesc);
					checkDesc = String.format(checkDesc, makeSignPriceInfos.mPrice);
					tv_checkDesc.setText(checkDesc);
				}
			}

			// 设置装备，材料
			TextView[] tvNumArray = new TextView[] { tv_oldEquipmentNum,tv_jieJingNum, tv_kuangShiNum };
			int[] idNumArray = new int[] { info.mOldEquipmentId,info.mJieJingId, info.mKuangShiId };
			int[] numArray = new int[] { info.mOldEquipmentNum,info.mJieJingNum, info.mKuangShiNum };
			for (int i = 0; i < tvNumArray.length; i++) {
				int haveNum = knapsack.getConfigTreasureCnt(idNumArray[i]);
				
				if (i == 0) {
					// The count shown for the old equipment is capped at 1, to match the one
					// instance id the request sends; with 3 copies it shows "1/" plus the required
					// number.
					if (haveNum > 1) {
						haveNum = 1;
					}
					
					// 获取装备实例id,强化等级
					Player.GmEquipment equipment = knapsack.getLowerStrongEquipment(info.mOldEquipmentId);
					Bundle ebundle = new Bundle();
					ebundle.putInt("configid", info.mOldEquipmentId);
					if (equipment != null) {
						mSelectOldEqtId = equipment.mId;
						tv_oldEquipmentLevel.setText("+" + equipment.mLevel);
						ebundle.putInt("strengthlevel", equipment.mLevel);
						ebundle.putString("maker", equipment.mMaker);
					} else {
						tv_oldEquipmentLevel.setText("");
					}
					iv_oldEquipment.setTag(ebundle);
					iv_oldEquipment.setOnClickListener(equipmentListener);
				}
				

				int needNum = numArray[i];
				String desc = new StringBuilder(String.valueOf(haveNum))
						.append("/").append(needNum).toString();
				// Example: having 2 of 3 needed shows "2/3" in red and clears that slot's flag,
				// while 3 of 3 shows "3/3" in green and sets it.
				if (haveNum >= needNum) {
					tvNumArray[i].setTextColor(Color.GREEN);
					if (i == 0) {
						isHaveOldEqt = true;
					} else if (i == 1) {
						isHaveJiejing = true;
					} else {
						isHaveKuangshi = true;
					}
				} else {
					tvNumArray[i].setTextColor(Color.RED);
					if (i == 0) {
						isHaveOldEqt = false;
					} else if (i == 1) {
						isHaveJiejing = false;
					} else {
						isHaveKuangshi = false;
					}
				}
				
				tvNumArray[i].setText(desc);
			}

			// 设置图纸、旧装备、材料、新装备的图标及名字
			int[] idArray = new int[] { info.mTuZhiId, info.mOldEquipmentId, info.mJieJingId, info.mKuangShiId, info.mNewEquipmentId };
			ImageView[] ivArray = new ImageView[] { iv_tuZhi,
					iv_oldEquipment, iv_jieJing, iv_kuangShi, iv_newEuipment };
			TextView[] tvArray = new TextView[] { tv_tuZhi,
					tv_oldEquipmentName, tv_jieJingName, tv_kuangShiName,
					tv_newEuipmentName };
			for (int i = 0; i < idArray.length; i++) {
				itemInfos = mItemsAttribute.getItemInfosById(idArray[i]);
				if (itemInfos != null) {
					// If the icon name does not resolve to a drawable, the generic market_default
					// image is used instead.
					try {
						ivArray[i].setBackgroundResource(GeneralFunction
								.getDrawableId(itemInfos.iconName));
					} catch (Exception e) {
						ivArray[i].setBackgroundResource(R.drawable.market_default);
					}
					tvArray[i].setText(itemInfos.mName);
				}
			}

			// 设置属性变化
			TextView[] tvAttrArray = new TextView[] { tv_attack, tv_defence,
					tv_speed, tv_luck };
			ItemInfos oldEqtInfo = mItemsAttribute.getItemInfosById(info.mOldEquipmentId);
			ItemInfos newEqtInfo = mItemsAttribute.getItemInfosById(info.mNewEquipmentId);
			
			// The attribute texts are written only when both the old and the new item are in the
			// config.
			if (oldEqtInfo != null && newEqtInfo != null) {
				int[] oldAttr = new int[] { oldEqtInfo.mAttack,
						oldEqtInfo.mDefense, oldEqtInfo.mSpeed,
						oldEqtInfo.mLuck, };
				int[] newAttr = new int[] { newEqtInfo.mAttack,
						newEqtInfo.mDefense, newEqtInfo.mSpeed,
						newEqtInfo.mLuck, };

				for (int i = 0; i < tvAttrArray.length; i++) {
					String string = Integer.toString(oldAttr[i]);
					// Example: old attack 120 and new 150 gives "120" followed by a green "↑+30".
					// A drop from 120 to 100 gives a red "↓-20", and an equal value shows just
					// "120".
					int change = newAttr[i] - oldAttr[i];
					if (change > 0) {
						string = new StringBuilder(string)
								.append("<font color = #00ff00>").append("↑+")
								.append(Math.abs(change)).append("</font>")
								.toString();
					} else if (change < 0) {
						string = new StringBuilder(string)
								.append("<font color = #ff0000>").append("↓-")
								.append(Math.abs(change)).append("</font>")
								.toString();
					}
					tvAttrArray[i].setText(Html.fromHtml(string));
				}
			}
		}
	}

	/**
	 * Reads the selected treasure by mSelectPosition. If signing is checked, it first checks gold
	 * against the price for that treasure's quality. Then it builds an EquipCraftReq with the new
	 * equipment's config id, the signing choice and mSelectOldEqtId.
	 */
	public void sendMakeRequest() {
		GmTreasure tuzhi = mTuzhiList.get(mSelectPosition);
		if (tuzhi != null) {
			ItemsAttribute.ItemInfos infos = mItemsAttribute
					.getItemInfosById(tuzhi.mConfigId);
			if (infos != null) {
				
				// 判断金币是否足够
				if (mCheckBox_Sign.isChecked()) {
					MakeSignPrice makeSignPrice = ConfigRes.instance()
							.getMakeSignPrice(false);
					MakeSignPriceInfos makeSignPriceInfos = makeSignPrice.getMakeSignPriceInfosByQuality(infos.mQualityLevel);
					if (makeSignPriceInfos != null) {
						int price = makeSignPriceInfos.mPrice;
						// Current gold comes from the "generateres" task filling a ConsumeRes. If
						// the price is higher, a toast is shown and nothing is sent. If the
						// quality has no price entry, the gold check is skipped.
						GenerateRes generateRes = (GenerateRes) GmCenter
								.instance().getTaskManager()
								.getTask("generateres");
						ConsumeRes curRes = new ConsumeRes();
						generateRes.getGeneratedRes(curRes);
						if (price > curRes.mGold) {
							showToast(R.string.noEnoughGold);
							return;
						}
					}
				}
				
				MakeEquipment makeEquipment = ConfigRes.instance()
						.getMakeEquipment(false);
				MakeEquipmentInfo makeEquipmentInfo = makeEquipment
						.getMakeEquipmentInfo(tuzhi.mConfigId);

				if (makeEquipmentInfo != null) {
					EquipCraftReq.Builder builder = EquipCraftReq.newBuilder();
					Instruction.Builder instruction = Instruction.newBuilder();
					instruction.setCmd(eCommand.CRAFT_EQUIP);
					builder.setCmd(instruction);
					builder.setArtifactCfgNo(makeEquipmentInfo.mNewEquipmentId);
					builder.setIsAutograph(mCheckBox_Sign.isChecked());
					builder.addIngredient(mSelectOldEqtId);
					NetBusiness.craftEquip(builder.build());
					// The waiting dialog stays up until craftEquipResp, netSendFail or netTimeout
					// runs.
					showNetDialog(getString(R.string.dataRequesting));
				}
			}
		}
	}

	/**
	 * MakeClick opens this only when the signing box is unchecked. Both buttons set the box before
	 * calling sendMakeRequest, so the gold check and the request use the player's choice.
	 */
	public void showSignDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.tips);
		
		String desc = getString(R.string.makeEquipmentSignAsk);
		
		GmTreasure tuzhi = mTuzhiList.get(mSelectPosition);
		if (tuzhi != null) {
			ItemsAttribute.ItemInfos infos = mItemsAttribute
					.getItemInfosById(tuzhi.mConfigId);
			if (infos != null) {
				MakeSignPrice makeSignPrice = ConfigRes.instance()
						.getMakeSignPrice(false);
				MakeSignPriceInfos makeSignPriceInfos = makeSignPrice.getMakeSignPriceInfosByQuality(infos.mQualityLevel);
				if (makeSignPriceInfos != null) {
					int price = makeSignPriceInfos.mPrice;
					// The format string takes the treasure's name and the price; with no price
					// entry the string is shown unformatted.
					desc = String.format(desc, infos.mName, price);
				}
			}
		}
		
		builder.setMessage(desc);
		builder.setPositiveButton(R.string.makeEquipmentNotSign,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCheckBox_Sign.setChecked(false);
						sendMakeRequest();
					}
				});
		builder.setNeutralButton(R.string.makeEquipmentSign,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCheckBox_Sign.setChecked(true);
						sendMakeRequest();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean nRet = false;
		// arg1: 17 背包, 111 商品信息, 115 打造装备
		switch (msg.what) {
		case 61441:
			// 发送失败
			if (msg.arg2 != 0 && (17 == msg.arg1 || 111 == msg.arg1 || 115 == msg.arg1)) {
				nRet = netSendFail();
			}
			break;
		case 61442:
			// 收到回应
			if (17 == msg.arg1) {
				nRet = onKnapsackResp((ProtoPlayer.PlayerInfoAnswer) msg.obj);
			} else if (111 == msg.arg1) {
				nRet = getCommodityInfoResp((ProtoPlayer.CommodityByCfgNoAns) msg.obj);
			} else if (115 == msg.arg1) {
				nRet = craftEquipResp((ProtoPlayer.EquipCraftAns) msg.obj);
			}
			break;
		case 61446:
			// 超时
			if (17 == msg.arg1 || 111 == msg.arg1 || 115 == msg.arg1) {
				nRet = netTimeout();
			}
			break;
		default:
			break;
		}
		return nRet;
	}

	/**
	 * On an error it shows the server's error code and returns false. On success it shows the
	 * dialog, replaces the local knapsack with the one in the answer, rebuilds the screen, and
	 * then asks for a data sync.
	 */
	public boolean craftEquipResp(ProtoPlayer.EquipCraftAns answer) {
		cancelNetDialog();
		if (answer == null || eErrorCode.OK != answer.getErrCode()) {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}
		// The dialog reads mNewEquipConfigId before initViewContent runs; the rebuild can select a
		// different recipe and overwrite that field.
		showMakeSucDlg();
		GmKnapsack knapsack = GmCenter.instance().getKnapsack();
		knapsack.setKnapsack(answer.getKnapsack());
		initViewContent();
		GmCenter.instance().SynchroDataRequest();
		return true;
	}

	/**
	 * The dialog closes when the animation ends or when its view is tapped; either way the dismiss
	 * listener stops the animation on the effect view.
	 */
	public void showMakeSucDlg() {
		final Dialog dlg = new Dialog(this,R.style.comdialog);
		
		LayoutInflater inflater = getLayoutInflater();
		View popDlgView = inflater.inflate(R.layout.makeeqt_suc_anim, null);
		final ImageView effectView = (ImageView) popDlgView
				.findViewById(R.id.iv_animation);
		effectView.setBackgroundResource(R.drawable.make_equipment_light_effect);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.make_eqt_suc);
		effectView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e("MakeEquipment", "animation end");
				dlg.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// 设置新装备图标
		ItemsAttribute.ItemInfos infos = mItemsAttribute.getItemInfosById(mNewEquipConfigId);
		if (infos != null) {
			ImageView newEquipView = (ImageView) popDlgView.findViewById(R.id.iv_newEquip);
			RelativeLayout.LayoutParams equipParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The new-equipment icon and its quality frame share these 55-unit layout params,
			// which are scaled by screen density and centred in the parent.
			equipParams.width = getDpFromPixels(55);
			equipParams.height = getDpFromPixels(55);
			equipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			newEquipView.setLayoutParams(equipParams);
			try {
				newEquipView.setBackgroundResource(GeneralFunction
						.getDrawableId(infos.iconName));
			} catch (Exception e) {
				e.printStackTrace();
			}

			ImageView qualityView = (ImageView) popDlgView
					.findViewById(R.id.iv_qualityLevelEffect);
			qualityView.setLayoutParams(equipParams);
			qualityView.setBackgroundResource(GeneralFunction
					.getQualityLevelImage(infos.mQualityLevel));
		}

		popDlgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});

		// 对话框关闭时清除动画
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				effectView.clearAnimation();
			}
		});
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(popDlgView);
		dlg.show();
	}

	// dp转换为像素
	public int getDpFromPixels(int pixels) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * The answer is turned into a GmGoods through GmShoppingmall and opens the matching purchase
	 * screen.
	 */
	public boolean getCommodityInfoResp(ProtoPlayer.CommodityByCfgNoAns answer) {
		cancelNetDialog();
		if (answer == null || eErrorCode.OK != answer.getErrCode()) {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}
		Commodity commodity = answer.getGoods();
		GmGoods gmGoods = GmShoppingmall.setCommodityInfo(commodity);
		EnterBuyPage(gmGoods);
		return true;
	}

	// 进入购买界面
	private void EnterBuyPage(GmGoods gmGoods) {
		// Types 1 to 5 open EquipmentsActivity, type 6 opens TreasureChestActivity, and anything
		// else opens GenericPropActivity. All three use request code 1, so onActivityResult
		// rebuilds the screen when the player returns.
		if (gmGoods.mType == 1 || gmGoods.mType == 2 || gmGoods.mType == 3
				|| gmGoods.mType == 4 || gmGoods.mType == 5) {
			Intent intent = new Intent();
			intent.setClass(this, EquipmentsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong(treasureIdKey, gmGoods.mId);
			bundle.putString(ActivityJumper.jumpIdentifier,
					ActivityJumper.getEquipmentFromOther);
			bundle.putSerializable(commodityKey, gmGoods);
			intent.putExtras(bundle);

			startActivityForResult(intent, 1);
		} else if (gmGoods.mType == 6) {
			Intent intent = new Intent();
			intent.setClass(this, TreasureChestActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong(treasureIdKey, gmGoods.mId);
			bundle.putString(ActivityJumper.jumpIdentifier,
					ActivityJumper.getTreasureChestFromOther);
			bundle.putSerializable(commodityKey, gmGoods);
			intent.putExtras(bundle);

			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, GenericPropActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong(treasureIdKey, gmGoods.mId);
			bundle.putString(ActivityJumper.jumpIdentifier,
					ActivityJumper.getPropFromOther);
			bundle.putSerializable(commodityKey, gmGoods);
			intent.putExtras(bundle);

			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Error handling matches craftEquipResp; on success it builds the screen, which reads the
	 * knapsack through GmCenter.
	 */
	public boolean onKnapsackResp(ProtoPlayer.PlayerInfoAnswer answer) {
		cancelNetDialog();
		if (answer == null || eErrorCode.OK != answer.getErrCode()) {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}
		initViewContent();
		return true;
	}

	/**
	 * 物品adapter
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(LayoutInflater inflater) {
			this.mInflater = inflater;
		}

		public int getCount() {
			// Rows are read directly from mTuzhiList by position, so getItem and getItemId return
			// fixed values.
			return MakeEquipmentActivity.this.mTuzhiList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled row when the list offers one instead of inflating a new one.
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(R.layout.goodsselect_item, null);
			}

			GmTreasure itemInfos = MakeEquipmentActivity.this.mTuzhiList.get(position);
			TextView textView = (TextView) view.findViewById(R.id.tv_goodsName);
			ItemInfos infos = MakeEquipmentActivity.this.mItemsAttribute.getItemInfosById(itemInfos.mConfigId);
			if (infos != null) {
				String name = infos.mName;
				// Stacked treasures show their amount, for example "Name" becomes "Namex3" for 3;
				// an amount of 1 shows the name alone.
				if (itemInfos.mAmount > 1) {
					name = new StringBuilder(String.valueOf(name)).append("x").append(itemInfos.mAmount).toString();
				}
				textView.setText(name);
				textView.setTextColor(GeneralFunction.getQualityLevelTextColor(infos.mQualityLevel));
			}
			
			// The background is set on every call because a recycled row may carry the highlight
			// from another position.
			if (position == MakeEquipmentActivity.this.mSelectPosition) {
				view.setBackgroundResource(R.drawable.make_equipment_listitem_f);
			} else {
				view.setBackgroundResource(R.drawable.make_equipment_listitem_nf);
			}

			return view;
		}
	}

	// 打造按钮
	public class MakeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks in this order: is there anything to craft, are all three requirement flags
			// set, and has signing already been chosen; if not, the signing dialog asks before the
			// request is sent.
			if (mTuzhiList.size() <= 0) {
				showToast(R.string.haveNoCanMakeEquipment);
			} else {
				if (isHaveOldEqt == false || isHaveJiejing == false
						|| isHaveKuangshi == false) {
					showToast(R.string.makeEquipmentNotSatisfy);
				} else {
					if (mCheckBox_Sign.isChecked() == false) {
						showSignDlg();
					} else {
						sendMakeRequest();
					}
				}
			}
		}
	}

	// 材料单击
	public class GenericPropClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the Integer config id set in initMakeInfoView; the prop screen is opened
			// with request code 0, so returning does not rebuild this screen.
			int configId = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.setClass(MakeEquipmentActivity.this,
					GenericPropActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("configid", configId);
			bundle.putString(ActivityJumper.jumpIdentifier,
					ActivityJumper.getPropFromMakeEqt);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	// 装备单击
	public class EquipmentClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Keys missing from the tag bundle fall back to 0 for the ints and null for the maker.
			Bundle bundle = (Bundle)v.getTag();
			
			Intent intent = new Intent();
			intent.putExtra("configid", bundle.getInt("configid", 0));
			intent.putExtra("strengthlevel", bundle.getInt("strengthlevel", 0));
			intent.putExtra("maker", bundle.getString("maker"));
			intent.setClass(MakeEquipmentActivity.this, EquipDetailActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	// 获取材料详细信息
	public class AddGoodsClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The commodity answer comes back through socketHandleMsg with arg1 111 and leads to
			// getCommodityInfoResp.
			int configId = (Integer)v.getTag();
			NetBusiness.getCommodityInfo(configId);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like the close button, the back key removes the socket listener before finishing, so no
		// later network answer reaches this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, used by the purchase screens, rebuilds the screen; the help, detail
		// and prop screens use 0.
		if (requestCode == 1) {
			initViewContent();
		}
	}
}
