/*
 * Lets the player send part of the union's troop pool to reinforce a union city. onCreate wires
 * the buttons, reads the target city and union ids from the intent, then initData sizes one slider
 * per soldier type to the pool and links each slider with an edit box, both writing counts into
 * mSelectCorps. Confirming checks the reinforce queue limit and that some count is nonzero, then
 * sends an AL_REINFORCE request tagged 2027. socketHandleMsg routes the reply to
 * unionReinforceResp, which queues a timed action, deducts the sent troops locally, asks for fresh
 * union data and closes the screen.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.model.City;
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

import gameengine.GmEnter;

public class UnionReinforceActivity extends CommonActivity implements
		SocketMsgListener {

	/**
	 * Chosen count per soldier type. Entries are created lazily by the edit watchers and the
	 * slider listener; the confirm button and unionReinforceResp read them.
	 */
	private City.GmCorps mSelectCorps = new City.GmCorps();
	/**
	 * Target union city id and owning union id, taken from the "ucityid" and "unionid" extras; 0
	 * when an extra is absent.
	 */
	private int mUcityId = 0;
	private int mBeUnionId = 0;
	/**
	 * Pool totals per type, set by the loop in initData and then passed to each edit watcher, so
	 * the watchers must be built after that loop.
	 */
	private int footmanTotalNum = 0;
	private int cavalryTotalNum = 0;
	private int arrowmanTotalNum = 0;
	private int tankTotalNum = 0;
	/**
	 * True while an edit box is driving its slider. It stops onProgressChanged from writing the
	 * same value back into the box, which would fire the watcher again.
	 */
	private boolean isEditTextSet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a started game the screen closes before any layout or listener is set up.
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_unionreinforce);

			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UnionReinforceActivity.this,
							HelpDocumentActivity.class);
					// Request code 0; onActivityResult acts on no result.
					startActivityForResult(intent, 0);
				}

			});

			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unregisters before finishing so no later socket message reaches a closed
					// screen.
					UnionReinforceActivity.this.setResult(RESULT_CANCELED, null);
					NetBusiness.RemoveSocketListener(UnionReinforceActivity.this);
					UnionReinforceActivity.this.finish();
				}

			});

			Button selectOk = (Button) findViewById(R.id.btn_selectok);
			selectOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					GmUnionTimerQueue queue = GmCenter.instance()
							.getUnionTimerQueue();
					// Counts reinforce actions already queued and compares them with the
					// configured mAlReinforce limit; for example, with a limit of 2 and 2 queued,
					// only the queue-full toast is shown.
					int size = queue
							.getMilitaryActionSize(GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE);
					QueueSize queueSize = ConfigRes.instance().getQueueSize(
							false);
					if (size < queueSize.mAlReinforce) {

						ProtoPlayer.Corps.Builder corpsBuilder = ProtoPlayer.Corps.newBuilder();
						boolean isSelect = false;
						// Adds one ForcesBranch per entry, zero counts included; isSelect records
						// whether any count is above zero.
						for (int i = 0; i < mSelectCorps.getCount(); i++) {
							ProtoPlayer.ForcesBranch.Builder forceBuilder = ProtoPlayer.ForcesBranch
									.newBuilder();
							City.GmSoldier gmSoldier = mSelectCorps.getByIndex(i);

							if (gmSoldier.mNumber > 0) {
								isSelect = true;
							}

							forceBuilder.setNumber(gmSoldier.mNumber);
							forceBuilder.setType(ProtoBasis.eForcesBranch
									.valueOf(gmSoldier.mType));

							corpsBuilder.addForce(forceBuilder);
						}
						if (isSelect) {
							{
								ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction
										.newBuilder();
								cmd.setCmd(ProtoBasis.eCommand.AL_REINFORCE);
								ProtoAlliance.AllianceAttack.Builder atkBuilder = ProtoAlliance.AllianceAttack
										.newBuilder();
								atkBuilder.setCmd(cmd);
								atkBuilder.setDestPos(mUcityId);
								// The city name comes from config by mUcityId; the lookup result
								// is used without a null check.
								String UcityName = ConfigRes.instance()
										.getUnionCityInfo(false)
										.getUcityInfoById(mUcityId).mCityName;
								atkBuilder.setLandName(UcityName);

								Union.GmTerritory territory = GmCenter.instance()
										.getTerritoryList()
										.getTerritoryFromId(mUcityId);

								// Owner id and name are filled in only when the territory list
								// knows the city.
								if (territory != null) {
									atkBuilder
											.setAllianceId(territory.mBeUnionId);
									atkBuilder
											.setAllianceName(territory.mBeUnionName);
								}

								atkBuilder.setCorps(corpsBuilder);
								// Tag 2027 is what socketHandleMsg matches to route the reply to
								// unionReinforceResp.
								NetBusiness.unionAttack(atkBuilder.build(),
										2027);
								// The dialog stays up until unionReinforceResp cancels it.
								showNetDialog(getString(R.string.dataRequesting));
							}
						} else {
							Toast.makeText(
									UnionReinforceActivity.this,
									UnionReinforceActivity.this
											.getString(R.string.plsChooseCorps),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								UnionReinforceActivity.this,
								UnionReinforceActivity.this
										.getString(R.string.ActqueueisfullTip),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// The extras are read before initData, which needs mUcityId for the description.
			Intent intent = getIntent();
			mUcityId = intent.getIntExtra("ucityid", 0);
			mBeUnionId = intent.getIntExtra("unionid", 0);

			initData();
			// Registered last, after every view and listener exists.
			NetBusiness.PutSokcetListener(this);
		}
	}

	protected void initData() {
		// ucorps
		City.GmCorps gmCorps = GmCenter.instance().getUnionCorps().unionCorps;

		if (null != gmCorps) {
			// A single listener serves all four sliders and tells them apart by view id.
			SeekBarChange barChange = new SeekBarChange();
			TextView textView = null;

			for (int i = 0; i < gmCorps.getCount(); i++) {

				City.GmSoldier gmSoldier = gmCorps.getByIndex(i);
				// Types 0 to 3 map to footman, cavalry, arrowman and tank; other types get no
				// slider.
				if (2 == gmSoldier.mType) { // arrowman
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_arrow);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView) findViewById(R.id.tv_arrowmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));

					arrowmanTotalNum = gmSoldier.mNumber;
				} else if (1 == gmSoldier.mType) { // cavalry
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_cavalry);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView) findViewById(R.id.tv_cavalrysum);
					textView.setText(Integer.toString(gmSoldier.mNumber));

					cavalryTotalNum = gmSoldier.mNumber;
				} else if (0 == gmSoldier.mType) { // footman
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView) findViewById(R.id.tv_footmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));

					footmanTotalNum = gmSoldier.mNumber;
				} else if (3 == gmSoldier.mType) { // tank
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_tank);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					textView = (TextView) findViewById(R.id.tv_tanksum);
					textView.setText(Integer.toString(gmSoldier.mNumber));

					tankTotalNum = gmSoldier.mNumber;
				}
			}
		}

		UnionCityInfo.UcityInfo cityInfo = ConfigRes.instance().getUnionCityInfo(false)
				.getUcityInfoById(mUcityId);

		TextView htmlFormateTextView = (TextView) findViewById(R.id.tv_dispatchcorpsdesc);
		// Placeholders are replaced as literal text, not with String.format. Html.fromHtml then
		// shows the description followed by the city name in the given font colour.
		String source = "%1$b<font color='#FFAE00'>%2$b</font>";
		String tmp = source.replace("%1$b",
				getString(R.string.reinforceDesc));
		String desc = tmp.replace("%2$b", cityInfo.mCityName);
		htmlFormateTextView.setText(Html.fromHtml(desc));

		EditText editText = (EditText) findViewById(R.id.et_footmanselsum);
		// The watcher receives the footman total read above; relativeChanged pushes the typed
		// value into the slider and the selection.
		editText.addTextChangedListener(new GmEditTextWatcher(editText,
				footmanTotalNum) {

			@Override
			public void relativeChanged() {
				EditText editText = (EditText) findViewById(R.id.et_footmanselsum);
				int textValue = 0;
				// An empty box counts as 0.
				if (editText.getText().toString().length() > 0) {
					textValue = Integer.parseInt(editText.getText().toString());
				}

				SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
				// The flag is set before setProgress so the resulting onProgressChanged skips
				// rewriting this box.
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				// Looks up the footman entry with index 0 and adds one with type 0 on first use;
				// the other watchers repeat this with 1, 2 and 3.
				City.GmSoldier gmSoldier = mSelectCorps.get(0);

				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
		editText = (EditText) findViewById(R.id.et_cavalryselsum);
		editText.addTextChangedListener(new GmEditTextWatcher(editText,
				cavalryTotalNum) {

			@Override
			public void relativeChanged() {
				EditText editText = (EditText) findViewById(R.id.et_cavalryselsum);
				int textValue = 0;
				if (editText.getText().toString().length() > 0) {
					textValue = Integer.parseInt(editText.getText().toString());
				}

				SeekBar seekBar = (SeekBar) findViewById(R.id.sb_cavalry);
				isEditTextSet = true;
				seekBar.setProgress(textValue);

				City.GmSoldier gmSoldier = mSelectCorps.get(1);

				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
		editText = (EditText) findViewById(R.id.et_arrowmanselsum);
		editText.addTextChangedListener(new GmEditTextWatcher(editText,
				arrowmanTotalNum) {

			@Override
			public void relativeChanged() {
				EditText editText = (EditText) findViewById(R.id.et_arrowmanselsum);
				int textValue = 0;
				if (editText.getText().toString().length() > 0) {
					textValue = Integer.parseInt(editText.getText().toString());
				}

				SeekBar seekBar = (SeekBar) findViewById(R.id.sb_arrow);
				isEditTextSet = true;
				seekBar.setProgress(textValue);

				City.GmSoldier gmSoldier = mSelectCorps.get(2);

				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
		editText = (EditText) findViewById(R.id.et_tankselsum);
		editText.addTextChangedListener(new GmEditTextWatcher(editText,
				tankTotalNum) {

			@Override
			public void relativeChanged() {
				EditText editText = (EditText) findViewById(R.id.et_tankselsum);
				int textValue = 0;
				if (editText.getText().toString().length() > 0) {
					textValue = Integer.parseInt(editText.getText().toString());
				}

				SeekBar seekBar = (SeekBar) findViewById(R.id.sb_tank);
				isEditTextSet = true;
				seekBar.setProgress(textValue);

				City.GmSoldier gmSoldier = mSelectCorps.get(3);

				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown, whichever path closed the screen.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels and unregisters; returning the base result keeps the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores each slider's progress as the selected count for its type and mirrors it into the
	 * matching edit box.
	 */
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			EditText editText = null;
			City.GmSoldier gmSoldier = null;
			if (seekBar.getId() == R.id.sb_ftman) {
				editText = (EditText) findViewById(R.id.et_footmanselsum);
				gmSoldier = mSelectCorps.get(0);
				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;
			} else if (seekBar.getId() == R.id.sb_cavalry) {
				editText = (EditText) findViewById(R.id.et_cavalryselsum);
				gmSoldier = mSelectCorps.get(1);
				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;

			} else if (seekBar.getId() == R.id.sb_arrow) {
				editText = (EditText) findViewById(R.id.et_arrowmanselsum);
				gmSoldier = mSelectCorps.get(2);
				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;

			} else if (seekBar.getId() == R.id.sb_tank) {
				editText = (EditText) findViewById(R.id.et_tankselsum);
				gmSoldier = mSelectCorps.get(3);
				if (null == gmSoldier) {
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;
			}
			// Only a change that did not come from an edit box is copied into the box. Example:
			// typing 50 sets the flag, setProgress(50) stores 50 here, skips setText and clears
			// the flag, so the next drag updates the box again.
			if (!isEditTextSet)
				editText.setText(Integer.toString(progress));

			isEditTextSet = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Clears any leftover flag when a drag starts so the drag's values reach the edit box.
			isEditTextSet = false;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// msg.arg1 carries the request tag and msg.arg2 an error code.
		switch (msg.what) {
		case 61442:
			// A 2027 reply returns straight away. Other tags, including the 2501 personnel push,
			// fall through to unionActivityExit.
			if (2027 == msg.arg1) {
				return unionReinforceResp((ProtoPlayer.DelayTask) msg.obj,
						msg.arg2);
			} else if (2501 == msg.arg1) {
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange) msg.obj, msg.arg2);
			}
			unionActivityExit(msg);
			break;
		case 61441:
			if (2027 == msg.arg1) {
				// Only a nonzero error code for tag 2027 is treated as a send failure.
				if (msg.arg2 != 0) {
					return netSendFail();
				}
			}
			break;
		case 61446:
			if (2027 == msg.arg1) {
				return netTimeout();
			}
			break;
		default:
			break;

		}
		// False for every message this screen does not consume.
		return false;
	}

	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error) {
		// Ignores empty or failed pushes; only a PC_DISMISS change closes the screen.
		if (answer == null || error != 0) {
			return;
		}
		if (answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS) {
			NetBusiness.RemoveSocketListener(this);
			this.setResult(RESULT_CANCELED, null);
			this.finish();
		}
	}

	protected boolean unionReinforceResp(ProtoPlayer.DelayTask answer,
			int error) {
		// The request dialog is cancelled on both the error path and the success path.
		cancelNetDialog();
		if (answer == null || error != 0) {
			// On error the screen stays open and registered, so the player can change counts and
			// confirm again.
			showErrorDialog(error);
			return true;
		}

		GmDelayEvent.GmUnionMilitaryAction action = new GmDelayEvent.GmUnionMilitaryAction();
		// Start time in milliseconds from the monotonic clock; the duration is the server's
		// remaining time for the task.
		action.mStartTime = System.nanoTime() / 1000000L;
		action.mDuration = answer.getRemainTime();
		action.mId = answer.getTaskId();
		action.mActionType = GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE;
		action.mDestUnionId = mBeUnionId;
		action.mDestPos = mUcityId;
		action.mCorps.setCorps(mSelectCorps);
		// The status value is set as given, and the action joins the same queue whose size the
		// confirm button checks.
		action.mEventStatus = 191;
		GmUnionTimerQueue unionTimerQueue = GmCenter.instance()
				.getUnionTimerQueue();
		unionTimerQueue.addMiliAction(action);

		// 自动减去派遣的公会兵力
		City.GmCorps gmCorps = GmCenter.instance().getUnionCorps().unionCorps;
		if (gmCorps != null) {
			for (int i = 0; i < mSelectCorps.getCount(); i++) {
				City.GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
				City.GmSoldier orgSoldier = gmCorps.get(gmSoldier.mType);
				if (null != orgSoldier)
					orgSoldier.mNumber -= gmSoldier.mNumber;
			}
		}

		// Unregisters before notifying the main screen and finishing.
		NetBusiness.RemoveSocketListener(this);
		MainActivity mainActivity = (MainActivity) GmEnter.app;
		// The post is skipped when no main screen instance exists.
		if (null != mainActivity)
			mainActivity.postMessage(8, 169, 0, null,
					null);

		// 重新获取公会变量值
		{
			// Requests the union variables again. This screen unregistered above, so it does not
			// handle that reply.
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
			ProtoBasis.CommonReq.Builder allianceVarDate = ProtoBasis.CommonReq.newBuilder();
			allianceVarDate.setCmd(cmd);
			NetBusiness.getAllianceVarData(allianceVarDate.build());
		}

		// The result is RESULT_CANCELED even after a successful reinforce.
		this.setResult(RESULT_CANCELED, null);
		this.finish();
		return true;
	}

}
