/*
 * Lets the player donate six kinds of held resources to their alliance and sends the chosen
 * amounts to the server. Held amounts are read once in initViewContent into haveConsumeRes, and
 * each resource gets a seek bar and an edit box that both write into the shared mSelectRes. Every
 * change calls refreshGetContribValue to show the contribution estimate. The confirm button builds
 * a DonateRes request from mSelectRes, and the reply arrives through socketHandleMsg, which hands
 * it to donateResResp to apply the donation locally and close the screen. The socket listener is
 * registered in onCreate and removed on every path that finishes the activity.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import com.evnomex.gameres.resconfig.AllianceDonate;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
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

import java.util.ArrayList;

/**
 * Activity for the donation screen; it also receives server messages as a SocketMsgListener, so it
 * must be removed from NetBusiness before finishing or it keeps receiving messages.
 */
public class UnionResourceDonateActivity extends CommonActivity implements SocketMsgListener {

	public static final int RES_NUM = 6;

	/**
	 * Editor-action handler that clamps typed amounts to whole donation units and syncs the
	 * matching seek bar. Resource kinds are looked up by config index: copper 1, wood 2, stone 3,
	 * grain 4, iron 5, gold 6.
	 */
	public class EditTextListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (v != null) {
				int editValue = 0;
				if (v.getText().toString().length() > 0) {
					editValue = Integer.parseInt(v.getText().toString());
				}
				if (v.getId() == R.id.et_woodSelSum) {
					AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(2);
					if (resDonateInfos != null) {
						// The cast binds to the held amount before the integer divisions, which
						// round it down to a multiple of mMinUnit. With 1,250 wood and a unit of
						// 100 this gives 1,200. mMinUnit must be non-zero because it is a divisor.
						int maxCanNum = (int) haveConsumeRes.mWood / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						if (editValue > maxCanNum) {
							editValue = maxCanNum;
						} else {
							// A value within the limit is also rounded down to a whole unit, so
							// typing 1,234 with a unit of 100 becomes 1,200.
							editValue = editValue / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						}
						// The rounded value is written back to the box, and the seek bar gets the
						// number of units, e.g. 1,200 / 100 = 12.
						v.setText(Integer.toString(editValue));
						SeekBar seekBar = (SeekBar) findViewById(R.id.sb_wood);
						seekBar.setProgress(editValue / resDonateInfos.mMinUnit);
						mSelectRes.mWood = editValue;
						refreshGetContribValue();
					}

				} else if (v.getId() == R.id.et_stoneSelSum) {
					AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(3);
					if (resDonateInfos != null) {
						int maxCanNum = (int) haveConsumeRes.mStone / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						if (editValue > maxCanNum) {
							editValue = maxCanNum;
						} else {
							editValue = editValue / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						}
						v.setText(Integer.toString(editValue));
						SeekBar seekBar = (SeekBar) findViewById(R.id.sb_stone);
						seekBar.setProgress(editValue / resDonateInfos.mMinUnit);
						mSelectRes.mStone = editValue;
						refreshGetContribValue();
					}

				} else if (v.getId() == R.id.et_ironSelSum) {
					AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(5);
					if (resDonateInfos != null) {
						int maxCanNum = (int) haveConsumeRes.mIron / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						if (editValue > maxCanNum) {
							editValue = maxCanNum;
						} else {
							editValue = editValue / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						}
						v.setText(Integer.toString(editValue));
						SeekBar seekBar = (SeekBar) findViewById(R.id.sb_iron);
						seekBar.setProgress(editValue / resDonateInfos.mMinUnit);
						mSelectRes.mIron = editValue;
						refreshGetContribValue();
					}
				} else if (v.getId() == R.id.et_grainSelSum) {
					AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(4);
					if (resDonateInfos != null) {
						int maxCanNum = (int) haveConsumeRes.mGrain / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						if (editValue > maxCanNum) {
							editValue = maxCanNum;
						} else {
							editValue = editValue / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						}
						v.setText(Integer.toString(editValue));
						SeekBar seekBar = (SeekBar) findViewById(R.id.sb_grain);
						seekBar.setProgress(editValue / resDonateInfos.mMinUnit);
						mSelectRes.mGrain = editValue;
						refreshGetContribValue();
					}
				} else if (v.getId() == R.id.et_copperSelSum) {
					AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(1);
					if (resDonateInfos != null) {
						int maxCanNum = (int) haveConsumeRes.mCopper / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						if (editValue > maxCanNum) {
							editValue = maxCanNum;
						} else {
							editValue = editValue / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						}
						v.setText(Integer.toString(editValue));
						SeekBar seekBar = (SeekBar) findViewById(R.id.sb_copper);
						seekBar.setProgress(editValue / resDonateInfos.mMinUnit);
						mSelectRes.mCopper = editValue;
						refreshGetContribValue();
					}
				} else if (v.getId() == R.id.et_goldSelSum) {
					AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(6);
					if (resDonateInfos != null) {
						int maxCanNum = (int) haveConsumeRes.mGold / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						if (editValue > maxCanNum) {
							editValue = maxCanNum;
						} else {
							editValue = editValue / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit;
						}
						v.setText(Integer.toString(editValue));
						SeekBar seekBar = (SeekBar) findViewById(R.id.sb_gold);
						seekBar.setProgress(editValue / resDonateInfos.mMinUnit);
						mSelectRes.mGold = editValue;
						refreshGetContribValue();
					}
				}
			}
			return false;
		}
	}

	/**
	 * Seek bar handler that turns a dragged position into a selected amount and mirrors it into
	 * the matching edit box unless that box caused the change.
	 */
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar.getId() == R.id.sb_wood) {
				EditText et = (EditText) findViewById(R.id.et_woodSelSum);
				AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(2);
				if (resDonateInfos != null) {
					// A position equal to the full held amount, which is the bar's max, is kept
					// exact so everything can be donated. Any other position is rounded down to
					// whole units: with 1,250 held and a unit of 100, 1,250 stays 1,250 but 1,249
					// becomes 1,200.
					if (progress == (int) haveConsumeRes.mWood) {
						mSelectRes.mWood = progress;
					} else {
						mSelectRes.mWood = (progress / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit);

					}
					// When isEditTextSet is true the change came from the edit box's watcher.
					// Writing the text back would trigger that watcher again, so the box is left
					// alone.
					if (!isEditTextSet) {
						et.setText(Integer.toString((int) mSelectRes.mWood));
					}
				}
			} else if (seekBar.getId() == R.id.sb_stone) {
				EditText et = (EditText) findViewById(R.id.et_stoneSelSum);
				AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(3);
				if (resDonateInfos != null) {
					if (progress == (int) haveConsumeRes.mStone) {
						mSelectRes.mStone = progress;
					} else {
						mSelectRes.mStone = (progress / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit);

					}
					if (!isEditTextSet) {
						et.setText(Integer.toString((int) mSelectRes.mStone));
					}
				}
			} else if (seekBar.getId() == R.id.sb_iron) {
				EditText et = (EditText) findViewById(R.id.et_ironSelSum);
				AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(5);
				if (resDonateInfos != null) {
					if (progress == (int) haveConsumeRes.mIron) {
						mSelectRes.mIron = progress;
					} else {
						mSelectRes.mIron = (progress / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit);

					}
					if (!isEditTextSet) {
						et.setText(Integer.toString((int) mSelectRes.mIron));
					}
				}
			} else if (seekBar.getId() == R.id.sb_grain) {
				EditText et = (EditText) findViewById(R.id.et_grainSelSum);
				AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(4);
				if (resDonateInfos != null) {
					if (progress == (int) haveConsumeRes.mGrain) {
						mSelectRes.mGrain = progress;
					} else {
						mSelectRes.mGrain = (progress / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit);

					}
					if (!isEditTextSet) {
						et.setText(Integer.toString((int) mSelectRes.mGrain));
					}
				}
			} else if (seekBar.getId() == R.id.sb_copper) {
				EditText et = (EditText) findViewById(R.id.et_copperSelSum);
				AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(1);
				if (resDonateInfos != null) {
					// Copper and gold compare against their reduced limits, mCopperCanNum and
					// mGoldCanNum, because those limits, not the held amounts, are the bar maxima.
					if (progress == mCopperCanNum) {
						mSelectRes.mCopper = progress;
					} else {
						mSelectRes.mCopper = (progress / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit);

					}
					if (!isEditTextSet) {
						et.setText(Integer.toString((int) mSelectRes.mCopper));
					}
				}
			} else if (seekBar.getId() == R.id.sb_gold) {
				EditText et = (EditText) findViewById(R.id.et_goldSelSum);
				AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(6);
				if (resDonateInfos != null) {
					if (progress == mGoldCanNum) {
						mSelectRes.mGold = progress;
					} else {
						mSelectRes.mGold = (progress / resDonateInfos.mMinUnit * resDonateInfos.mMinUnit);

					}
					if (!isEditTextSet) {
						et.setText(Integer.toString((int) mSelectRes.mGold));
					}
				}
			}
			// The flag is cleared after every progress change, so it only suppresses the single
			// update that the watcher caused.
			isEditTextSet = false;
			refreshGetContribValue();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// A touch drag always starts as a user change, so the edit box must be updated.
			isEditTextSet = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Confirm handler that sends the donation request for every resource with a positive selected
	 * amount.
	 */
	public class confirmClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Holds one ResAmount per resource whose selected amount is above zero; zero amounts
			// are left out of the request.
			ArrayList<ProtoBasis.ResAmount> resAmountList = new ArrayList<ProtoBasis.ResAmount>();
			
			if(mSelectRes.mWood > 0)
			{
				ProtoBasis.ResAmount.Builder b = ProtoBasis.ResAmount.newBuilder();
				b.setAmount((int) mSelectRes.mWood);
				b.setType(ProtoBasis.eResType.WOOD);
				resAmountList.add(b.build());
			}
			
			if(mSelectRes.mStone > 0)
			{
				ProtoBasis.ResAmount.Builder b = ProtoBasis.ResAmount.newBuilder();
				b.setAmount((int) mSelectRes.mStone);
				b.setType(ProtoBasis.eResType.STONE);
				resAmountList.add(b.build());
			}
			
			if( mSelectRes.mIron > 0 )
			{
				ProtoBasis.ResAmount.Builder b = ProtoBasis.ResAmount.newBuilder();
				b.setAmount((int) mSelectRes.mIron);
				b.setType(ProtoBasis.eResType.IRON);
				resAmountList.add(b.build());
			}
			
			if( mSelectRes.mGrain > 0 )
			{
				ProtoBasis.ResAmount.Builder b = ProtoBasis.ResAmount.newBuilder();
				b.setAmount((int) mSelectRes.mGrain);
				// Grain is sent to the server under the FOOD resource type.
				b.setType(ProtoBasis.eResType.FOOD);
				resAmountList.add(b.build());
			}
			
			if( mSelectRes.mCopper > 0 )
			{
				ProtoBasis.ResAmount.Builder b = ProtoBasis.ResAmount.newBuilder();
				b.setAmount((int) mSelectRes.mCopper);
				b.setType(ProtoBasis.eResType.COPPER);
				resAmountList.add(b.build());
			}
			
			if( mSelectRes.mGold > 0 )
			{
				ProtoBasis.ResAmount.Builder b = ProtoBasis.ResAmount.newBuilder();
				b.setAmount((int) mSelectRes.mGold);
				b.setType(ProtoBasis.eResType.GOLD);
				resAmountList.add(b.build());
			}	
			// An empty list means nothing was selected, so a toast is shown and no request is
			// sent.
			if ( !resAmountList.isEmpty() ) {

				ProtoAlliance.DonateRes.Builder b = ProtoAlliance.DonateRes.newBuilder();
				b.addAllResAmount(resAmountList);
				// The request carries the city id of the current city and an instruction whose
				// command is AL_DONATE_RES.
				b.setCityId(gmCenter.getGmCityInfo().mCityId);
				ProtoBasis.Instruction.Builder i = ProtoBasis.Instruction.newBuilder();
				i.setCmd(ProtoBasis.eCommand.AL_DONATE_RES);
				b.setCmd(i);
				NetBusiness.donateRes(b.build());
				
				// The progress dialog stays up until donateResResp cancels it when the server
				// answers.
				showNetDialog(getString(R.string.dataRequesting));
				
			} else {
				Toast.makeText(UnionResourceDonateActivity.this, getString(R.string.plsChooseDonateRes), Toast.LENGTH_SHORT).show();

			}
		}
	}

	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	}

	private GmCenter gmCenter = GmCenter.instance();
	private ConfigRes gmConfigRes = ConfigRes.instance();

	private AllianceDonate mAllianceDonate = null;
	/**
	 * Amounts the player has chosen. The seek bars, edit boxes, contribution estimate, request
	 * builder and success handler all read or write this one object.
	 */
	private ConsumeRes mSelectRes = new ConsumeRes();// 选取的资源量
	private Button btn_ok = null;
	private TextView tv_getContribValue = null;
	private int getContribValue = 0;
	/**
	 * Held amounts, filled once by the generateres task in initViewContent; the storage labels and
	 * the bar and box limits are derived from it.
	 */
	private ConsumeRes haveConsumeRes = new ConsumeRes();// 拥有的 资源量
	/**
	 * True only between an edit box's watcher setting a seek bar and the resulting
	 * onProgressChanged call.
	 */
	private boolean isEditTextSet = false;
	/**
	 * Copper available for donation after the fixed reserve is subtracted in initViewContent; it
	 * is never below 0.
	 */
	private int mCopperCanNum = 0;
	/**
	 * Gold available for donation after the fixed reserve is subtracted in initViewContent; it is
	 * never below 0.
	 */
	private int mGoldCanNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the game has not started, the activity closes before any layout, listener or socket
		// registration happens.
		if (!GmGlobal.isGameStart) {
			finish();
			return;
		}
		setContentView(R.layout.layout_unionresourcedonate);
		Button btn_help_Type = (Button) findViewById(R.id.btn_help);
		btn_help_Type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnionResourceDonateActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// Closing reports RESULT_CANCELED and detaches the socket listener before finishing.
		Button btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(UnionResourceDonateActivity.this);
				finish();
			}
		});
		// Views and limits are set up before the socket listener is added, so any server message
		// handled here finds the fields already filled.
		initViewContent();
		NetBusiness.PutSokcetListener(this);
	}

	public void initViewContent() {

		tv_getContribValue = (TextView) findViewById(R.id.tv_contirbPtGet);
		btn_ok = (Button) findViewById(R.id.btn_selectok);

		confirmClick confirmListener = new confirmClick();
		btn_ok.setOnClickListener(confirmListener);

		// Donation rules from config; every later lookup assumes this returns a non-null object.
		mAllianceDonate = gmConfigRes.getAllianceDonate(false);

		// The description template has the placeholders replace1 and replace2, which are replaced
		// with each resource's minimum unit and contribution per unit inside a coloured font tag
		// and then rendered with Html.fromHtml.
		String tmpString = getString(R.string.donateDesc);
		String donateDescHtml = null;

		String replaceStr1 = "replace1";
		String replaceStr2 = "replace2";

		AllianceDonate.DonateInfos donateInfos = mAllianceDonate.getResDonateInfos(2);
		if (donateInfos != null) {
			TextView tv_donateDesc = (TextView) findViewById(R.id.tv_woodcontrib);
			String replaceTxt1 = "<font color = #ffae00> " + donateInfos.mMinUnit + " </font>";
			String replaceTxt2 = "<font color = #ffae00> " + donateInfos.mContribValue + " </font>";
			donateDescHtml = tmpString.replace(replaceStr1, replaceTxt1).replace(replaceStr2, replaceTxt2);
			tv_donateDesc.setText(Html.fromHtml(donateDescHtml));

		}

		donateInfos = mAllianceDonate.getResDonateInfos(3);
		if (donateInfos != null) {
			TextView tv_donateDesc = (TextView) findViewById(R.id.tv_stonecontrib);
			String replaceTxt1 = "<font color = #ffae00> " + donateInfos.mMinUnit + " </font>";
			String replaceTxt2 = "<font color = #ffae00> " + donateInfos.mContribValue + " </font>";
			donateDescHtml = tmpString.replace(replaceStr1, replaceTxt1).replace(replaceStr2, replaceTxt2);
			tv_donateDesc.setText(Html.fromHtml(donateDescHtml));
		}

		donateInfos = mAllianceDonate.getResDonateInfos(5);
		if (donateInfos != null) {
			TextView tv_donateDesc = (TextView) findViewById(R.id.tv_ironcontrib);
			String replaceTxt1 = "<font color = #ffae00> " + donateInfos.mMinUnit + " </font>";
			String replaceTxt2 = "<font color = #ffae00> " + donateInfos.mContribValue + " </font>";
			donateDescHtml = tmpString.replace(replaceStr1, replaceTxt1).replace(replaceStr2, replaceTxt2);
			tv_donateDesc.setText(Html.fromHtml(donateDescHtml));
		}

		donateInfos = mAllianceDonate.getResDonateInfos(4);
		if (donateInfos != null) {
			TextView tv_donateDesc = (TextView) findViewById(R.id.tv_graincontrib);
			String replaceTxt1 = "<font color = #ffae00> " + donateInfos.mMinUnit + " </font>";
			String replaceTxt2 = "<font color = #ffae00> " + donateInfos.mContribValue + " </font>";
			donateDescHtml = tmpString.replace(replaceStr1, replaceTxt1).replace(replaceStr2, replaceTxt2);
			tv_donateDesc.setText(Html.fromHtml(donateDescHtml));
		}

		donateInfos = mAllianceDonate.getResDonateInfos(1);
		if (donateInfos != null) {
			TextView tv_donateDesc = (TextView) findViewById(R.id.tv_coppercontrib);
			String replaceTxt1 = "<font color = #ffae00> " + donateInfos.mMinUnit + " </font>";
			String replaceTxt2 = "<font color = #ffae00> " + donateInfos.mContribValue + " </font>";
			donateDescHtml = tmpString.replace(replaceStr1, replaceTxt1).replace(replaceStr2, replaceTxt2);
			tv_donateDesc.setText(Html.fromHtml(donateDescHtml));
		}

		donateInfos = mAllianceDonate.getResDonateInfos(6);
		if (donateInfos != null) {
			TextView tv_donateDesc = (TextView) findViewById(R.id.tv_goldcontrib);
			String replaceTxt1 = "<font color = #ffae00> " + donateInfos.mMinUnit + " </font>";
			String replaceTxt2 = "<font color = #ffae00> " + donateInfos.mContribValue + " </font>";
			donateDescHtml = tmpString.replace(replaceStr1, replaceTxt1).replace(replaceStr2, replaceTxt2);
			tv_donateDesc.setText(Html.fromHtml(donateDescHtml));
		}

		// The generateres task fills haveConsumeRes with the held amounts. Everything below reads
		// those amounts, so this must run first.
		TaskManager taskManager = gmCenter.getTaskManager();
		GenerateRes gmGenerateResTask = (GenerateRes) taskManager.getTask("generateres");
		gmGenerateResTask.getGeneratedRes(haveConsumeRes);

		SeekBarChange seekBarSet = new SeekBarChange();

		TextView tmpTv = null;
		SeekBar tmpSeekBar = null;
		EditText tmpEt = null;

		tmpTv = (TextView) findViewById(R.id.tv_woodStorage);
		tmpTv.setText(Integer.toString((int) haveConsumeRes.mWood));
		tmpSeekBar = (SeekBar) findViewById(R.id.sb_wood);
		tmpSeekBar.setMax((int) haveConsumeRes.mWood);
		tmpSeekBar.setOnSeekBarChangeListener(seekBarSet);
		tmpEt = (EditText) findViewById(R.id.et_woodSelSum);
		// The watcher is given the edit box and a limit, here the full held wood. relativeChanged
		// pushes the typed amount to the seek bar and to mSelectRes without rounding to units.
		tmpEt.addTextChangedListener(new GmEditTextWatcher(tmpEt, (int) haveConsumeRes.mWood) {
			@Override
			public void relativeChanged() {

				SeekBar seekBar = null;
				int editTextResNum = 0;
				EditText editText = (EditText) findViewById(R.id.et_woodSelSum);
				// Empty text means 0.
				if (editText.getText().toString().length() > 0) {
					editTextResNum = Integer.parseInt(editText.getText().toString());
				}
				seekBar = (SeekBar) findViewById(R.id.sb_wood);
				// The flag is set before setProgress so that onProgressChanged does not rewrite
				// this box.
				isEditTextSet = true;
				seekBar.setProgress(editTextResNum);

				mSelectRes.mWood = editTextResNum;
				refreshGetContribValue();
			}

		});

		tmpTv = (TextView) findViewById(R.id.tv_stoneStorage);
		tmpTv.setText(Integer.toString((int) haveConsumeRes.mStone));
		tmpSeekBar = (SeekBar) findViewById(R.id.sb_stone);
		tmpSeekBar.setMax((int) haveConsumeRes.mStone);
		tmpSeekBar.setOnSeekBarChangeListener(seekBarSet);
		tmpEt = (EditText) findViewById(R.id.et_stoneSelSum);
		tmpEt.addTextChangedListener(new GmEditTextWatcher(tmpEt, (int) haveConsumeRes.mStone) {
			@Override
			public void relativeChanged() {

				SeekBar seekBar = null;
				int editTextResNum = 0;
				EditText editText = (EditText) findViewById(R.id.et_stoneSelSum);
				if (editText.getText().toString().length() > 0) {
					editTextResNum = Integer.parseInt(editText.getText().toString());
				}

				seekBar = (SeekBar) findViewById(R.id.sb_stone);
				isEditTextSet = true;
				seekBar.setProgress(editTextResNum);

				mSelectRes.mStone = editTextResNum;
				refreshGetContribValue();
			}

		});

		tmpTv = (TextView) findViewById(R.id.tv_ironStorage);
		tmpTv.setText(Integer.toString((int) haveConsumeRes.mIron));
		tmpSeekBar = (SeekBar) findViewById(R.id.sb_iron);
		tmpSeekBar.setMax((int) haveConsumeRes.mIron);
		tmpSeekBar.setOnSeekBarChangeListener(seekBarSet);
		tmpEt = (EditText) findViewById(R.id.et_ironSelSum);
		tmpEt.addTextChangedListener(new GmEditTextWatcher(tmpEt, (int) haveConsumeRes.mIron) {
			@Override
			public void relativeChanged() {

				SeekBar seekBar = null;
				int editTextResNum = 0;
				EditText editText = (EditText) findViewById(R.id.et_ironSelSum);
				if (editText.getText().toString().length() > 0) {
					editTextResNum = Integer.parseInt(editText.getText().toString());
				}

				seekBar = (SeekBar) findViewById(R.id.sb_iron);
				isEditTextSet = true;
				seekBar.setProgress(editTextResNum);

				mSelectRes.mIron = editTextResNum;
				refreshGetContribValue();
			}

		});
		tmpTv = (TextView) findViewById(R.id.tv_grainStorage);
		tmpTv.setText(Integer.toString((int) haveConsumeRes.mGrain));
		tmpSeekBar = (SeekBar) findViewById(R.id.sb_grain);
		tmpSeekBar.setMax((int) haveConsumeRes.mGrain);
		tmpSeekBar.setOnSeekBarChangeListener(seekBarSet);
		tmpEt = (EditText) findViewById(R.id.et_grainSelSum);
		tmpEt.addTextChangedListener(new GmEditTextWatcher(tmpEt, (int) haveConsumeRes.mGrain) {
			@Override
			public void relativeChanged() {

				SeekBar seekBar = null;
				int editTextResNum = 0;
				EditText editText = (EditText) findViewById(R.id.et_grainSelSum);
				if (editText.getText().toString().length() > 0) {
					editTextResNum = Integer.parseInt(editText.getText().toString());
				}

				seekBar = (SeekBar) findViewById(R.id.sb_grain);
				isEditTextSet = true;
				seekBar.setProgress(editTextResNum);

				mSelectRes.mGrain = editTextResNum;
				refreshGetContribValue();
			}

		});

		tmpTv = (TextView) findViewById(R.id.tv_copperStorage);
		tmpTv.setText(Integer.toString((int) haveConsumeRes.mCopper));

		tmpTv = (TextView) findViewById(R.id.tv_copperCanNum);
		// Copper keeps a fixed reserve out of the donatable amount. With 1,500,000 held, 500,000
		// can be donated; any amount up to the reserve gives 0 after Math.max.
		mCopperCanNum = (int) (haveConsumeRes.mCopper - 1E06F);
		mCopperCanNum = Math.max(mCopperCanNum, 0);
		tmpTv.setText(Integer.toString(mCopperCanNum));

		tmpSeekBar = (SeekBar) findViewById(R.id.sb_copper);
		tmpSeekBar.setMax(mCopperCanNum);
		tmpSeekBar.setOnSeekBarChangeListener(seekBarSet);
		tmpEt = (EditText) findViewById(R.id.et_copperSelSum);
		tmpEt.addTextChangedListener(new GmEditTextWatcher(tmpEt, mCopperCanNum) {
			@Override
			public void relativeChanged() {

				SeekBar seekBar = null;
				int editTextResNum = 0;
				EditText editText = (EditText) findViewById(R.id.et_copperSelSum);
				if (editText.getText().toString().length() > 0) {
					editTextResNum = Integer.parseInt(editText.getText().toString());
				}

				seekBar = (SeekBar) findViewById(R.id.sb_copper);
				isEditTextSet = true;
				seekBar.setProgress(editTextResNum);

				mSelectRes.mCopper = editTextResNum;
				refreshGetContribValue();
			}

		});

		tmpTv = (TextView) findViewById(R.id.tv_goldStorage);
		tmpTv.setText(Integer.toString((int) haveConsumeRes.mGold));

		tmpTv = (TextView) findViewById(R.id.tv_goldCanNum);
		// Gold keeps a reserve of 100 in the same way: 350 held gives 250, and 80 held gives 0.
		mGoldCanNum = (int) (haveConsumeRes.mGold - 100.0F);
		mGoldCanNum = Math.max(mGoldCanNum, 0);
		tmpTv.setText(Integer.toString(mGoldCanNum));

		tmpSeekBar = (SeekBar) findViewById(R.id.sb_gold);
		tmpSeekBar.setMax(mGoldCanNum);
		tmpSeekBar.setOnSeekBarChangeListener(seekBarSet);
		tmpEt = (EditText) findViewById(R.id.et_goldSelSum);
		tmpEt.addTextChangedListener(new GmEditTextWatcher(tmpEt, mGoldCanNum) {
			@Override
			public void relativeChanged() {

				SeekBar seekBar = null;
				int editTextResNum = 0;
				EditText editText = (EditText) findViewById(R.id.et_goldSelSum);
				if (editText.getText().toString().length() > 0) {
					editTextResNum = Integer.parseInt(editText.getText().toString());
				}

				seekBar = (SeekBar) findViewById(R.id.sb_gold);
				isEditTextSet = true;
				seekBar.setProgress(editTextResNum);

				mSelectRes.mGold = editTextResNum;
				refreshGetContribValue();
			}

		});
	}

	/**
	 * Recomputes the contribution estimate from scratch. For each resource with config it adds
	 * whole units times the per-unit contribution, so partial units add nothing. For example,
	 * 1,250 wood with a unit of 100 and a contribution of 5 adds 12 × 5 = 60.
	 */
	private void refreshGetContribValue() {
		getContribValue = 0;
		AllianceDonate.DonateInfos resDonateInfos = mAllianceDonate.getResDonateInfos(2);
		if (resDonateInfos != null) {
			// Plain assignment here is the same as adding, because the total was just reset to 0
			// above.
			getContribValue = ((int) mSelectRes.mWood / resDonateInfos.mMinUnit * resDonateInfos.mContribValue);
		}

		resDonateInfos = mAllianceDonate.getResDonateInfos(3);
		if (resDonateInfos != null) {
			getContribValue += ((int) mSelectRes.mStone / resDonateInfos.mMinUnit * resDonateInfos.mContribValue);
		}

		resDonateInfos = mAllianceDonate.getResDonateInfos(5);
		if (resDonateInfos != null) {
			getContribValue += ((int) mSelectRes.mIron / resDonateInfos.mMinUnit * resDonateInfos.mContribValue);
		}

		resDonateInfos = mAllianceDonate.getResDonateInfos(4);
		if (resDonateInfos != null) {
			getContribValue += ((int) mSelectRes.mGrain / resDonateInfos.mMinUnit * resDonateInfos.mContribValue);
		}

		resDonateInfos = mAllianceDonate.getResDonateInfos(1);
		if (resDonateInfos != null) {
			getContribValue += ((int) mSelectRes.mCopper / resDonateInfos.mMinUnit * resDonateInfos.mContribValue);
		}

		resDonateInfos = mAllianceDonate.getResDonateInfos(6);
		if (resDonateInfos != null) {
			getContribValue += ((int) mSelectRes.mGold / resDonateInfos.mMinUnit * resDonateInfos.mContribValue);
		}

		tv_getContribValue.setText(Integer.toString(getContribValue));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles socket messages for this screen: send failure, the donation reply and timeout. It
	 * returns true when the message was handled here, and false otherwise.
	 */
	@Override
	public boolean socketHandleMsg(Message msgFromServer) {
		switch (msgFromServer.what) {
		// A send failure is reported only when arg2 is non-zero and arg1 is 2014.
		case 61441:
			if (0 != msgFromServer.arg2 && 2014 == msgFromServer.arg1) {
				// 连接失败
				return netSendFail();
			}
			break;
		case 61442:
			// Only a 61442 message with arg1 2014 is treated as the donation reply, and its obj is
			// cast to DonateAnswer. Other 61442 messages go to unionActivityExit, and this method
			// still returns false for them.
			if (2014 == msgFromServer.arg1) {
				donateResResp((ProtoAlliance.DonateAnswer) msgFromServer.obj);
				return true;
			}
			// 非本页面的协议，交给联盟模块处理
			unionActivityExit(msgFromServer);
			break;
		case 61446:
			// A timeout is handled only for messages whose arg1 is 2014; other timeouts fall
			// through and return false.
			if (2014 == msgFromServer.arg1) {
				return netTimeout();
			}
			break;
		}
		return false;
	}

	/**
	 * Applies the server's answer to the donation request. It returns true only on success.
	 */
	private boolean donateResResp(ProtoAlliance.DonateAnswer donateAnswer) {
		// The progress dialog is closed whatever the answer is, including null.
		cancelNetDialog();
		boolean ret = false;
		if (donateAnswer != null && ProtoBasis.eErrorCode.OK == donateAnswer.getErrCode()) {

			Player.GmPlayer player = gmCenter.getPlayer();
			// The player's contribution grows by the value the server returns, not by the local
			// estimate shown in tv_getContribValue.
			player.mUnionContrib += donateAnswer.getContribValue();

			Union.GmUnionResourceInfo resourceInfo = gmCenter.getUnionResourceInfo();
			// The same mSelectRes that was sent in the request is added to the alliance resources
			// and then removed from the player's generated resources.
			resourceInfo.add(mSelectRes);

			GenerateRes gmGenerateResTask = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
			gmGenerateResTask.reduceGeneratedRes(mSelectRes);

			// On success the screen returns RESULT_OK, stops listening and closes.
			setResult(Activity.RESULT_OK, null);
			NetBusiness.RemoveSocketListener(this);
			finish();

			ret = true;
		} else if (donateAnswer != null) {
			// A non-OK answer shows the error code's protocol number and leaves the screen open
			// with the selection unchanged. A null answer shows nothing.
			showErrorDialog(donateAnswer.getErrCode().getNumber());
		}
		return ret;
	}

	/**
	 * The back key detaches the socket listener and reports RESULT_CANCELED before finishing. The
	 * key is still passed on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
