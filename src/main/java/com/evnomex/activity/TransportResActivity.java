/*
 * Lets the player choose amounts of wood, stone, iron, grain and copper to send from their own
 * city to a target city, and asks the server to carry out the transfer. onCreate reads the target
 * from the launching intent, wires the buttons, calls initData, then registers for socket
 * messages. initData sizes each seek bar to the current stock and links it to an edit text. The
 * seek bars and edit texts both write into the shared mSelectRes, and isEditTextSet keeps the two
 * sides from echoing each other. The OK button validates the selection and sends the request;
 * socketHandleMsg routes the reply to transportResp, which deducts the sent resources locally,
 * returns them to the caller and finishes.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.GoodsCarryCap;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;

import gameengine.math.Vector2;

import java.util.ArrayList;

/**
 * This class is for transport resource
 * 
 */
public class TransportResActivity extends CommonActivity implements
		SocketMsgListener {
	/**
	 * Current selection for each resource, written by the seek bar listener and the edit text
	 * watchers. When the request is sent, its population field is filled in, and on success the
	 * whole object is returned to the caller as the "transportres" extra.
	 */
	private ConsumeRes mSelectRes = new ConsumeRes();

	// id of target city
	private long mTargetCityId = 0;
	// position of target city
	private Vector2 mTargetPos = new Vector2();
	// name of target city
	private String mTargetName = "";
	// type of target city
	private int mTartgetType = 0;
	// max transport resource number
	private int mMaxTransNum = 0;

	/**
	 * Stock of each resource as read in initData; each value is handed to its edit text watcher as
	 * that field's bound.
	 */
	private int woodTotalNum = 0, stoneTotalNum = 0, ironTotalNum = 0,
			grainTotalNum = 0, copperTotalNum = 0;
	/**
	 * Set by an edit text watcher just before it moves its seek bar, so that onProgressChanged
	 * does not write the number back into the edit text that caused the change. It is cleared at
	 * the end of every progress change.
	 */
	private boolean isEditTextSet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing before setContentView means no views are built and no socket listener is
		// registered when the game has not started.
		if (!GmGlobal.isGameStart) {
			this.finish();
			return;
		}
		setContentView(R.layout.layout_transportres);

		// parse intent data
		Intent intent = this.getIntent();
		// Missing extras default to 0. mTargetPos comes back null if absent, but initData reads
		// its x and y, so the launching intent is expected to carry "targetpos".
		mTargetCityId = intent.getLongExtra("targetid", 0);
		mTargetName = intent.getStringExtra("targetname");
		mTargetPos = (Vector2) intent.getSerializableExtra("targetpos");
		mTartgetType = intent.getIntExtra("targettype", 0);

		Button btn_help = (Button) this.findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(TransportResActivity.this,
						HelpDocumentActivity.class);
				// Request code 0; onActivityResult takes no action for any result code, so
				// returning from help changes nothing here.
				startActivityForResult(intent, 0);
			}
		});
		Button btn_close = (Button) this.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TransportResActivity.this.setResult(RESULT_CANCELED, null);
				// Unregistering before finish stops socket replies from reaching this screen once
				// it closes; onDestroy removes it again as well.
				NetBusiness.RemoveSocketListener(TransportResActivity.this);
				TransportResActivity.this.finish();
			}
		});

		// set ok button click event
		Button selectOk = (Button) this.findViewById(R.id.btn_selectok);
		selectOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// refuse to transport while my city is under attack
				City.GmCityInfo myCity = GmCenter.instance().getGmCityInfo();
				ArrayList<ProtoBasis.ResAmount> resAmounts = new ArrayList<ProtoBasis.ResAmount>();
				ArrayList<GmDelayEvent.GmRedAlert> mRedAlerts = new ArrayList<GmDelayEvent.GmRedAlert>();
				// Any red alert whose attacked tile sits on our city's position blocks the
				// transport. The tile coordinates are cast to int before comparing, so a tile at
				// (12.0, 34.0) matches a city at (12, 34). A match shows a toast and returns
				// before any request is built.
				GmCenter.instance().getGmTimerQueue().getRedAlerts(mRedAlerts);
				for (int i = 0; i < mRedAlerts.size(); i++) {
					GmDelayEvent.GmRedAlert gmRedAlert = mRedAlerts.get(i);
					City.GmTile gmTile = gmRedAlert.mAtkTile;
					if ((int) gmTile.mPos.x == myCity.mPos.x
							&& (int) gmTile.mPos.y == myCity.mPos.y) {
						Toast.makeText(TransportResActivity.this,
								getString(R.string.tsCannotTransport),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// build transport information
				if (mSelectRes.mWood > 0) {
					ProtoBasis.ResAmount.Builder resBuilder = ProtoBasis.ResAmount.newBuilder();
					resBuilder.setAmount((int) mSelectRes.mWood);
					resBuilder.setType(ProtoBasis.eResType.WOOD);
					resAmounts.add(resBuilder.build());
				}
				if (mSelectRes.mStone > 0) {
					ProtoBasis.ResAmount.Builder resBuilder = ProtoBasis.ResAmount.newBuilder();
					resBuilder.setAmount((int) mSelectRes.mStone);
					resBuilder.setType(ProtoBasis.eResType.STONE);
					resAmounts.add(resBuilder.build());
				}
				if (mSelectRes.mIron > 0) {
					ProtoBasis.ResAmount.Builder resBuilder = ProtoBasis.ResAmount.newBuilder();
					resBuilder.setAmount((int) mSelectRes.mIron);
					resBuilder.setType(ProtoBasis.eResType.IRON);
					resAmounts.add(resBuilder.build());
				}
				if (mSelectRes.mGrain > 0) {
					ProtoBasis.ResAmount.Builder resBuilder = ProtoBasis.ResAmount.newBuilder();
					resBuilder.setAmount((int) mSelectRes.mGrain);
					resBuilder.setType(ProtoBasis.eResType.FOOD);
					resAmounts.add(resBuilder.build());
				}
				if (mSelectRes.mCopper > 0) {
					ProtoBasis.ResAmount.Builder resBuilder = ProtoBasis.ResAmount.newBuilder();
					resBuilder.setAmount((int) mSelectRes.mCopper);
					resBuilder.setType(ProtoBasis.eResType.COPPER);
					resAmounts.add(resBuilder.build());
				}
				// check the select res sum
				int selectResNum = (int) mSelectRes.mWood
						+ (int) mSelectRes.mStone + (int) mSelectRes.mIron
						+ (int) mSelectRes.mGrain;
				// Copper is not part of this sum; it is counted as one extra transporter below.
				// Example: with a limit of 1000, choosing 400 wood, 300 stone, 200 iron and 200
				// grain gives 1100, which exceeds the limit, so a toast is shown and nothing is
				// sent.
				if (selectResNum > mMaxTransNum) {
					Toast.makeText(TransportResActivity.this,
							getString(R.string.selectOverMaxLimit),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// request server
				if (!resAmounts.isEmpty()) {
					// calculate population
					int totalResNum = (int) mSelectRes.mWood
							+ (int) mSelectRes.mStone + (int) mSelectRes.mIron
							+ (int) mSelectRes.mGrain;
					GoodsCarryCap goodsCarry = ConfigRes.instance()
							.getGoodsCarryCap(false);
					GoodsCarryCap.GoodsCarryInfos goodsCarryInfos = goodsCarry
							.getInfos(1);
					if (goodsCarry != null) {
						// Transporters needed are the total divided by one unit's carry amount,
						// rounded up; dividing by a double avoids integer truncation. Example:
						// 1050 resources with a carry amount of 100 gives 10.5, which rounds up to
						// 11, or 12 when copper is included.
						mSelectRes.mPopulation = (int) Math.ceil(totalResNum
								/ (double) goodsCarryInfos.mCarryNum);
					}
					// copper takes one extra transporter
					if (mSelectRes.mCopper > 0) {
						mSelectRes.mPopulation += 1;
					}
					// request server transport res
					NetBusiness.transportRes(myCity.mCityId, mTargetCityId,
							resAmounts);
					TransportResActivity.this
							.showNetDialog(getString(R.string.dataRequesting));
				} else {
					Toast.makeText(TransportResActivity.this,
							getString(R.string.plsChooseTransportRes),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		initData();
		NetBusiness.PutSokcetListener(this);
	}

	protected void initData() {
		// load gamedata
		City.GmCityInfo myCity = GmCenter.instance().getGmCityInfo();
		SeekBarChange barChange = new SeekBarChange();
		TaskManager task = GmCenter.instance().getTaskManager();
		// The resource generation task supplies the current stock; its population also sets the
		// transport limit below.
		GenerateRes generateRes = (GenerateRes) task.getTask("generateres");
		ConsumeRes curRes = new ConsumeRes();
		generateRes.getGeneratedRes(curRes);
		SeekBar selSeekBar = null;
		TextView sumText = null;

		// Each resource block follows the same steps: the seek bar's max is set to the stock,
		// every bar shares one SeekBarChange, the sum label shows the stock, and the total is kept
		// for the edit text watcher. A stock of 0 makes that bar immovable.
		selSeekBar = (SeekBar) findViewById(R.id.sb_wood);
		selSeekBar.setMax((int) curRes.mWood);
		// set seek bar change event
		selSeekBar.setOnSeekBarChangeListener(barChange);
		sumText = (TextView) findViewById(R.id.tv_woodsum);
		sumText.setText(Integer.toString((int) curRes.mWood));
		woodTotalNum = (int) curRes.mWood;

		selSeekBar = (SeekBar) findViewById(R.id.sb_stone);
		selSeekBar.setMax((int) curRes.mStone);
		// set seek bar change event
		selSeekBar.setOnSeekBarChangeListener(barChange);
		sumText = (TextView) findViewById(R.id.tv_stonesum);
		sumText.setText(Integer.toString((int) curRes.mStone));
		stoneTotalNum = (int) curRes.mStone;

		selSeekBar = (SeekBar) findViewById(R.id.sb_iron);
		selSeekBar.setMax((int) curRes.mIron);
		// set seek bar change event
		selSeekBar.setOnSeekBarChangeListener(barChange);
		sumText = (TextView) findViewById(R.id.tv_ironsum);
		sumText.setText(Integer.toString((int) curRes.mIron));
		ironTotalNum = (int) curRes.mIron;

		selSeekBar = (SeekBar) findViewById(R.id.sb_grain);
		selSeekBar.setMax((int) curRes.mGrain);
		// set seek bar change event
		selSeekBar.setOnSeekBarChangeListener(barChange);
		sumText = (TextView) findViewById(R.id.tv_grainsum);
		sumText.setText(Integer.toString((int) curRes.mGrain));
		grainTotalNum = (int) curRes.mGrain;

		selSeekBar = (SeekBar) findViewById(R.id.sb_copper);
		selSeekBar.setMax((int) curRes.mCopper);
		// set seek bar change event
		selSeekBar.setOnSeekBarChangeListener(barChange);
		sumText = (TextView) findViewById(R.id.tv_coppersum);
		sumText.setText(Integer.toString((int) curRes.mCopper));
		copperTotalNum = (int) curRes.mCopper;

		String desc = getString(R.string.transportresdesc);
		String myCityName = myCity.mCityName + "(" + (int) myCity.mPos.x + ","
				+ (int) myCity.mPos.y + ")";
		String targetCityName = mTargetName + "(" + (int) mTargetPos.x + ","
				+ (int) mTargetPos.y + ")";
		// The description string takes two arguments: own city and target city, each formatted as
		// name(x,y), for example "Home(12,34)".
		desc = String.format(desc, myCityName, targetCityName);
		TextView transportDesc = (TextView) this
				.findViewById(R.id.tv_transportdesc);
		transportDesc.setText(desc);

		TextView maxMoveResDesc = (TextView) this
				.findViewById(R.id.tv_maxmoveresdesc);
		String maxMoveRes = getString(R.string.maxmoveresdesc);
		GoodsCarryCap goodsCarry = ConfigRes.instance()
				.getGoodsCarryCap(false);
		GoodsCarryCap.GoodsCarryInfos goodsCarryInfos = goodsCarry
				.getInfos(1);
		if (goodsCarry != null) {
			// Limit equals population times one unit's carry amount. Example: 20 population at 100
			// each allows 2000 units, and that number is appended to the label text.
			mMaxTransNum = (int) curRes.mPopulation
					* goodsCarryInfos.mCarryNum;
			maxMoveRes += mMaxTransNum;
			maxMoveResDesc.setText(maxMoveRes);
		}

		// watch wood, stone, iron, grain, copper material edittext changing
		EditText et1 = (EditText) this.findViewById(R.id.et_woodselsum);
		// The watcher receives its edit text and the wood stock. In relativeChanged, empty text
		// counts as 0; otherwise the text is parsed. isEditTextSet must be set before setProgress,
		// so the resulting onProgressChanged leaves this edit text alone. Because the typed number
		// is stored after setProgress, it is the value that ends up in mSelectRes.
		et1.addTextChangedListener(new GmEditTextWatcher(et1, woodTotalNum) {
			@Override
			public void relativeChanged() {
				EditText et = (EditText) TransportResActivity.this
						.findViewById(R.id.et_woodselsum);
				int currentNum = 0;
				if (et.getText().toString().length() > 0) {
					currentNum = Integer.parseInt(et.getText().toString());
				}
				SeekBar seekBar = (SeekBar) TransportResActivity.this
						.findViewById(R.id.sb_wood);
				isEditTextSet = true;
				seekBar.setProgress(currentNum);
				mSelectRes.mWood = currentNum;
			}
		});
		EditText et2 = (EditText) this.findViewById(R.id.et_stoneselsum);
		// Same pattern as wood, bound to the stone stock and sb_stone.
		et2.addTextChangedListener(new GmEditTextWatcher(et2, stoneTotalNum) {
			@Override
			public void relativeChanged() {
				EditText et = (EditText) TransportResActivity.this
						.findViewById(R.id.et_stoneselsum);
				int currentNum = 0;
				if (et.getText().toString().length() > 0) {
					currentNum = Integer.parseInt(et.getText().toString());
				}
				SeekBar seekBar = (SeekBar) TransportResActivity.this
						.findViewById(R.id.sb_stone);
				isEditTextSet = true;
				seekBar.setProgress(currentNum);
				mSelectRes.mStone = currentNum;
			}
		});
		EditText et3 = (EditText) this.findViewById(R.id.et_ironselsum);
		// Same pattern as wood, bound to the iron stock and sb_iron.
		et3.addTextChangedListener(new GmEditTextWatcher(et3, ironTotalNum) {
			@Override
			public void relativeChanged() {
				EditText et = (EditText) TransportResActivity.this
						.findViewById(R.id.et_ironselsum);
				int currentNum = 0;
				if (et.getText().toString().length() > 0) {
					currentNum = Integer.parseInt(et.getText().toString());
				}
				SeekBar seekBar = (SeekBar) TransportResActivity.this
						.findViewById(R.id.sb_iron);
				isEditTextSet = true;
				seekBar.setProgress(currentNum);
				mSelectRes.mIron = currentNum;
			}
		});
		EditText et4 = (EditText) this.findViewById(R.id.et_grainselsum);
		// Same pattern as wood, bound to the grain stock and sb_grain.
		et4.addTextChangedListener(new GmEditTextWatcher(et4, grainTotalNum) {
			@Override
			public void relativeChanged() {
				EditText et = (EditText) TransportResActivity.this
						.findViewById(R.id.et_grainselsum);
				int currentNum = 0;
				if (et.getText().toString().length() > 0) {
					currentNum = Integer.parseInt(et.getText().toString());
				}
				SeekBar seekBar = (SeekBar) TransportResActivity.this
						.findViewById(R.id.sb_grain);
				isEditTextSet = true;
				seekBar.setProgress(currentNum);
				mSelectRes.mGrain = currentNum;
			}
		});
		EditText et5 = (EditText) this.findViewById(R.id.et_copperselsum);
		// Same pattern as wood, bound to the copper stock and sb_copper.
		et5.addTextChangedListener(new GmEditTextWatcher(et5, copperTotalNum) {
			@Override
			public void relativeChanged() {
				EditText et = (EditText) TransportResActivity.this
						.findViewById(R.id.et_copperselsum);
				int currentNum = 0;
				if (et.getText().toString().length() > 0) {
					currentNum = Integer.parseInt(et.getText().toString());
				}
				SeekBar seekBar = (SeekBar) TransportResActivity.this
						.findViewById(R.id.sb_copper);
				isEditTextSet = true;
				seekBar.setProgress(currentNum);
				mSelectRes.mCopper = currentNum;
			}
		});
	}

	/**
	 * This class is for seekbar changing event
	 * 
	 */
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Maps the seek bar's id to its edit text and selection field, then stores the progress.
		 * The number is copied into the edit text only when the change did not come from that edit
		 * text.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			EditText sumText = null;
			if (seekBar.getId() == R.id.sb_wood) {
				sumText = (EditText) TransportResActivity.this
						.findViewById(R.id.et_woodselsum);
				mSelectRes.mWood = progress;
			} else if (seekBar.getId() == R.id.sb_stone) {
				sumText = (EditText) TransportResActivity.this
						.findViewById(R.id.et_stoneselsum);
				mSelectRes.mStone = progress;
			} else if (seekBar.getId() == R.id.sb_iron) {
				sumText = (EditText) TransportResActivity.this
						.findViewById(R.id.et_ironselsum);
				mSelectRes.mIron = progress;
			} else if (seekBar.getId() == R.id.sb_grain) {
				sumText = (EditText) TransportResActivity.this
						.findViewById(R.id.et_grainselsum);
				mSelectRes.mGrain = progress;
			} else if (seekBar.getId() == R.id.sb_copper) {
				sumText = (EditText) TransportResActivity.this
						.findViewById(R.id.et_copperselsum);
				mSelectRes.mCopper = progress;
			}
			if (!isEditTextSet) {
				sumText.setText(Integer.toString(progress));
			}
			// Cleared unconditionally, so the flag covers a single progress change at most.
			isEditTextSet = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Clearing here ensures that a drag started by the user always updates the edit text.
			isEditTextSet = false;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the listener here covers every way the screen can close, including ones that
		// skip the close button and back key.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the result is set to cancelled and the listener removed; super.onKeyDown then
		// performs the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		// Handles only messages whose arg1 is 53. Code 61441 with a nonzero arg2 goes to
		// netSendFail, 61442 passes msg.obj and arg2 to transportResp, and 61446 goes to
		// netTimeout. Returns false for anything else so other listeners can handle it.
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0) {
				if (53 == msg.arg1) {
					return netSendFail();
				}
			}
			break;
		case 61442:
			if (53 == msg.arg1) {
				return transportResp((ProtoBasis.CommonAnswer) msg.obj, msg.arg2);
			}
			break;
		case 61446:
			if (53 == msg.arg1) {
				return netTimeout();
			}
			break;
		}
		return false;
	}

	protected boolean transportResp(ProtoBasis.CommonAnswer resp, int error) {
		// The dialog is cancelled on both success and failure. Success requires a non-null answer
		// and error 0. On failure the screen stays open and registered, so the user can adjust and
		// send again.
		cancelNetDialog();
		if (resp != null && error == 0) {
			// deduct the transported resources
			GmCenter gmCenter = GmCenter.instance();
			TaskManager taskManager = gmCenter.getTaskManager();
			GenerateRes generateRes = (GenerateRes) taskManager
					.getTask("generateres");
			// Subtracts the selection, exactly as sent, from the locally tracked stock before the
			// result is handed back.
			generateRes.reduceGeneratedRes(mSelectRes);
			// set return flag
			Intent intent = new Intent();
			intent.putExtra("transportres", mSelectRes);
			setResult(RESULT_OK, intent);
			NetBusiness.RemoveSocketListener(this);
			this.finish();
		} else {
			showErrorDialog(error);
		}
		// Returns true in both branches, marking the reply as handled.
		return true;
	}
}
