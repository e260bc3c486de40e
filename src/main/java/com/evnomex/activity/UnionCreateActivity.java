/*
 * Lets the player found a new union. It shows the copper and leader level required, enables the
 * create button only when both are met, and validates the typed name and introduction. It then
 * sends a create-alliance request and handles the server's answer. The activity registers itself
 * as a socket listener in onCreate; the close button, the back key and a successful answer each
 * unregister it. Replies arrive through socketHandleMsg, which routes the create answer to
 * createAllianceResp; on success that method updates the shared union and player state, deducts
 * the copper and opens the union screen.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceBase;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.tools.KeyWordsFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnionCreateActivity extends CommonActivity implements
		SocketMsgListener {
	private GmCenter gmCenter = GmCenter.instance();

	/**
	 * Default requirements for level and copper; initViewContent replaces them with entries 1 and
	 * 0 of the alliance base config when those entries exist.
	 */
	private int LEVEL_CREATEUNION_NEED = 5;
	private int COPPERNUM__CREATEUNION_NEED = 100000;
	private Button btn_create = null;
	private EditText et_inputUnionName = null;
	private EditText et_inputUnionIntro = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_unioncreate);
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UnionCreateActivity.this,
							HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(0, null);
					NetBusiness.RemoveSocketListener(UnionCreateActivity.this);
					finish();
				}
			});
			initViewContent();

			NetBusiness.PutSokcetListener(this);

		}
	}

	public void initViewContent() {

		AllianceBase allianceBase = ConfigRes.instance().getAllianceBase(false);
		AllianceBase.AllianceBaseInfos allianceBaseInfos = allianceBase
				.getAllianceBaseInfosByIndex(0);
		// Config values go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException and stops view setup.
		if (allianceBaseInfos != null) {
			COPPERNUM__CREATEUNION_NEED = Integer
					.parseInt(allianceBaseInfos.mValue);
		}
		allianceBaseInfos = allianceBase.getAllianceBaseInfosByIndex(1);
		if (allianceBaseInfos != null) {
			LEVEL_CREATEUNION_NEED = Integer
					.parseInt(allianceBaseInfos.mValue);
		}
		et_inputUnionName = (EditText) findViewById(R.id.et_inputUnionName);
		et_inputUnionIntro = (EditText) findViewById(R.id.et_inputUnionIntro);
		Player.GmLeader gmLeader = gmCenter.getLeader();
		GenerateRes generateRes = ((GenerateRes) gmCenter
				.getTaskManager().getTask("generateres"));
		ConsumeRes haveConsumeRes = new ConsumeRes();
		// Fills haveConsumeRes with the resources the player currently holds, for comparison with
		// the copper requirement below.
		generateRes.getGeneratedRes(haveConsumeRes);

		btn_create = (Button) findViewById(R.id.btn_create);
		// 需要的铜钱数
		TextView textView = (TextView) findViewById(R.id.tv_needCopper);
		textView.setText(Integer.toString(COPPERNUM__CREATEUNION_NEED));
		if (haveConsumeRes.mCopper < COPPERNUM__CREATEUNION_NEED) {
			// 铜钱不足
			textView.setTextColor(getResources().getColor(R.color.Red));
		}
		// 需要的等级
		TextView textView2 = (TextView) findViewById(R.id.tv_needLevel);
		textView2.setText(Integer.toString(LEVEL_CREATEUNION_NEED));
		if (gmLeader.mLevel < LEVEL_CREATEUNION_NEED) {
			// 等级不足
			textView2.setTextColor(getResources().getColor(R.color.Red));
		}
		// The create button gets a click listener only when both the level and copper requirements
		// are met; otherwise it is made unfocusable and greyed, and the shortage hint stays
		// visible. For example, with requirements 5 and 100000, a level 6 leader holding 99999
		// copper sees the copper count in red and a disabled button.
		TextView tvUnEnoughHint = (TextView) findViewById(R.id.tv_unEnoughHint);

		// 比较各项数值
		if (gmLeader.mLevel < LEVEL_CREATEUNION_NEED
				|| (haveConsumeRes.mCopper < COPPERNUM__CREATEUNION_NEED)) {
			// 设置无法点击
			btn_create.setFocusable(false);
			btn_create.setTextColor(0xff868686);
			btn_create.setBackgroundResource(R.drawable.btn_com_nf);
		} else {
			createClick createListener = new createClick();
			btn_create.setOnClickListener(createListener);
			tvUnEnoughHint.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public class createClick implements View.OnClickListener {
		public void onClick(View v) {

			// Checks run in a fixed order and stop at the first failure, each with its own toast:
			// empty name, empty introduction, a space in the name, a special character in the
			// name, then a keyword filter hit. Only input that passes all of them sends the
			// request.
			String unionNameString = et_inputUnionName.getText().toString();
			String unionIntroString = et_inputUnionIntro.getText().toString();

			if (unionNameString.length() <= 0) {
				Toast.makeText(UnionCreateActivity.this,
						getString(R.string.plsInputUnionName),
						Toast.LENGTH_SHORT).show();
			} else {
				if (unionIntroString.length() <= 0) {
					Toast.makeText(UnionCreateActivity.this,
							getString(R.string.plsInputUnionIntro),
							Toast.LENGTH_SHORT).show();
				} else {
					if (unionNameString.contains(" ")) {
						Toast.makeText(UnionCreateActivity.this,
								getString(R.string.unionNameNoSpace),
								Toast.LENGTH_SHORT).show();
					} else {
					    // The pattern is a single character class, so find() succeeds if any one
					    // of the listed ASCII or full-width punctuation characters appears
					    // anywhere in the name. Only the name is checked this way, not the
					    // introduction.
					    String regEx = "[`~!@#$%^&*()+\\-_=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(unionNameString);
						
						if(m.find()){
							Toast.makeText(UnionCreateActivity.this,
									getString(R.string.uNameNoUseSpecSymb),
									Toast.LENGTH_SHORT).show();
						}else{
							KeyWordsFilter filter = KeyWordsFilter.instance();
							if(filter.isContentKeyWords(unionNameString)){
								Toast.makeText(UnionCreateActivity.this,
										getString(R.string.sensitiveUnionname),
										Toast.LENGTH_SHORT).show();
							}else{
								// 发起创建联盟
								ProtoAlliance.CreateAlliance.Builder createAlliance = ProtoAlliance.CreateAlliance
										.newBuilder();
								createAlliance.setAllyName(unionNameString);
								createAlliance.setIntro(unionIntroString);
								long cityId = gmCenter.getGmCityInfo().mCityId;
								createAlliance.setCityId(cityId);

								ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
								cmd.setCmd(ProtoBasis.eCommand.AL_CREATE_ALLIANCE);
								createAlliance.setCmd(cmd);
								NetBusiness.createAlliance(createAlliance.build());
								// The progress dialog stays up until createAllianceResp cancels it
								// when an answer arrives.
								showNetDialog(getString(R.string.dataRequesting));
							}
							
						}
					}
				}
			}
		}
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// Each case acts only when arg1 is 2000; case 61441 also needs a nonzero arg2. The one
		// exception is case 61442, where any other arg1 goes to unionActivityExit. Returning true
		// marks the message as consumed, and every other path returns false.
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0) {

				if (2000 == msg.arg1) {
					return netSendFail();
				}
			}
			break;
		case 61442:
			if (2000 == msg.arg1) {
				createAllianceResp((ProtoAlliance.AllianceAnswer) msg.obj);
				return true;
			} else {
				unionActivityExit(msg);
			}
			break;
		case 61446:
			if (2000 == msg.arg1) {
				return netTimeout();
			}
			break;
		}
		return false;
	}

	/**
	 * Copper is deducted only here, after the server answers OK, using the requirement loaded in
	 * initViewContent. A failed answer shows an error dialog with the numeric code and changes no
	 * state, and a null answer only closes the progress dialog and returns false.
	 */
	private boolean createAllianceResp(ProtoAlliance.AllianceAnswer answer) {
		cancelNetDialog();
		boolean result = false;
		if (null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			finish();
			// The no-union screen, if an instance is set, is closed and removed as a socket
			// listener as well, since the player now has a union.
			if (null != UnionNoJoinActivity.instance) {
				UnionNoJoinActivity.instance.finish();
				NetBusiness
						.RemoveSocketListener((SocketMsgListener) UnionNoJoinActivity.instance);
			}
			Union.GmUnion gmUnion = gmCenter.getUnionInfo();
			ProtoAlliance.AllianceInfo union = answer.getInfo();
			gmUnion.setUnion(union);
			Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			// The founder gets authority value 3 plus the new union's name and id in the shared
			// player object; the id is what UnionBattleResultActivity compares with a report's
			// aggressor.
			gmPlayer.mUnionAuthority = 3;
			gmPlayer.mUnionName = union.getName();
			gmPlayer.mUnionId = union.getId();
			// 只有创盟成功才扣除铜钱
			ConsumeRes consumeRes = new ConsumeRes();
			consumeRes.setCopper(COPPERNUM__CREATEUNION_NEED);
			GenerateRes generateRes = ((GenerateRes) GmCenter.instance()
					.getTaskManager().getTask("generateres"));
			generateRes.reduceGeneratedRes(consumeRes);

			Intent intent = new Intent();
			intent.setClass(this, UnionActivity.class);
			startActivityForResult(intent, 0);
			result = true;
		} else if (null != answer) {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return result;
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unregisters and closes with result 0 before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
