/*
 * Shows six chapter gates, the player's vigor and a dialog for buying more vigor, all driven by
 * server answers. onCreate registers the activity as a socket listener, requests scenario info and
 * shows a wait dialog. socketHandleMsg routes the answer to getScenarioInfoResp, which stores it
 * in the shared transcript info and then builds the gate buttons. A gate click checks the chapter,
 * peerage and vigor before it opens MainActivity. The buy dialog collects a count and checks gold
 * before it sends a renew request, and renewVigorResp adds that count to vigor. The close button
 * and the back key unregister the listener before finishing.
 */
package com.evnomex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BuyVigor;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.gameres.resconfig.ScenarioDesc;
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

public class TranscriptActivity extends CommonActivity implements SocketMsgListener{

	private Button mBtnGate_1;
	private Button mBtnGate_2;
	private Button mBtnGate_3;
	private Button mBtnGate_4;
	private Button mBtnGate_5;
	private Button mBtnGate_6;
	
	private Button mBtnBuyPower;
	
	/**
	 * Chapter number for each gate; index i matches the button id, locked image and open image
	 * arrays at the same index, and the value becomes the button's tag.
	 */
	private final int[] mArrayGateLevel = {1, 2, 3, 4, 5, 6};
	
	private final int[] mArrayIdGateButton ={R.id.btn_gate_1, R.id.btn_gate_2, R.id.btn_gate_3, R.id.btn_gate_4, R.id.btn_gate_5, R.id.btn_gate_6};
	/**
	 * Built at construction while the button fields are still null, so all six slots start null
	 * until initViewContent fills them with the views it finds.
	 */
	private Button[] mArrayGateButton = {mBtnGate_1, mBtnGate_2, mBtnGate_3, mBtnGate_4, mBtnGate_5, mBtnGate_6};
	
	
	/**
	 * Backgrounds for locked gates.
	 */
	private final int[] mArrayIdLockImage = {R.drawable.btn_gate_1_gray, R.drawable.btn_gate_2_gray, R.drawable.btn_gate_3_gray, R.drawable.btn_gate_4_gray, R.drawable.btn_gate_5_gray, R.drawable.btn_gate_6_gray};
	
	/**
	 * Backgrounds for open gates.
	 */
	private final int[] mArrayIdOpenImage = {R.drawable.btnpress_gate_1, R.drawable.btnpress_gate_2, R.drawable.btnpress_gate_3, R.drawable.btnpress_gate_4, R.drawable.btnpress_gate_5, R.drawable.btnpress_gate_6};
	
	private Dialog mBuyPowerDlg;
	
	/**
	 * Count chosen in the buy dialog, reset to 1 whenever the dialog is rebuilt; renewVigorResp
	 * adds whatever value it holds when the answer arrives.
	 */
	private int mSelectPowerNum = 1;
	/**
	 * 体力价格
	 */
	private int mPowerUnitPrice = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the game has not started, the activity finishes without a layout and without
		// registering for socket messages.
		if( !GmGlobal.isGameStart )
		{
			finish();
		}
		else
		{
			setContentView(R.layout.layout_transcript);
			
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)	
				{
					Intent intent = new Intent();
					intent.setClass(TranscriptActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)	
				{
					setResult(0, null);
					// Unregistering before finish stops socket answers from reaching a closing
					// activity.
					NetBusiness.RemoveSocketListener(TranscriptActivity.this);
					finish();
				}
			});
			
			// Registration comes before the request so the answer can reach socketHandleMsg;
			// getScenarioInfoResp closes the wait dialog.
			NetBusiness.PutSokcetListener(this);
			NetBusiness.getScenarioInfo();
			
			showNetDialog(getString(R.string.dataRequesting));
		}
	}
	
	
	/**
	 * Runs only after a successful scenario answer, so the gates have no click listeners before
	 * then. Each button is tagged with its chapter and given a background: chapters below
	 * mCurChapter are open and chapters above it are locked. The current chapter is open only when
	 * its config mOpenPeerId does not exceed the player's peerage.
	 */
	public void initViewContent()
	{
		GateClick gateListener = new GateClick();
		
		Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
		Player.GmTranscriptInfo gmTranscriptInfo = GmCenter.instance().getTransciptInfo();
		
		ScenarioDesc scenarioDesc = ConfigRes.instance().getScenarioDesc(false);
		
		for( int i = 0; i < mArrayIdGateButton.length; i++ )
		{
			mArrayGateButton[i] = (Button) findViewById(mArrayIdGateButton[i]);
			mArrayGateButton[i].setTag(mArrayGateLevel[i]);
			mArrayGateButton[i].setOnClickListener(gateListener);
			
			// Example: with mCurChapter 3, gates 1 and 2 are open, gate 3 depends on peerage, and
			// gates 4 to 6 are locked.
			if( gmTranscriptInfo.mCurChapter > mArrayGateLevel[i] )
			{
				mArrayGateButton[i].setBackgroundResource(mArrayIdOpenImage[i]);
			}
			else if( gmTranscriptInfo.mCurChapter == mArrayGateLevel[i] )
			{
				ScenarioDesc.ScenarioDescInfo scenarioDescInfo = scenarioDesc.getScenarioDescInfo(gmTranscriptInfo.mCurChapter);
				// Without config for the current chapter, the button keeps its layout background.
				if( scenarioDescInfo != null )
				{
					if( scenarioDescInfo.mOpenPeerId > gmPlayer.mPeerageId )
					{//未开放
						mArrayGateButton[i].setBackgroundResource(mArrayIdLockImage[i]);
					}
					else
					{
						mArrayGateButton[i].setBackgroundResource(mArrayIdOpenImage[i]);
					}
				}
			}
			else
			{
				mArrayGateButton[i].setBackgroundResource(mArrayIdLockImage[i]);
			}
			
		}
		
		BuyPowerClick buyPowerListener = new BuyPowerClick();
		mBtnBuyPower = (Button) findViewById(R.id.btn_buy_power);
		mBtnBuyPower.setOnClickListener(buyPowerListener);
		
		refreshPowerValue();
	}
	
	/**
	 * Label prefix followed by mVigor; called after init, on return from a started activity, and
	 * after a purchase.
	 */
	public void refreshPowerValue()
	{
		TextView textView = (TextView) (findViewById(R.id.tv_physicalPower));
		textView.setText(new StringBuilder(getString(R.string.transcriptPhysicalPower)).append(GmCenter.instance().getTransciptInfo().mVigor).toString());
	}
	
	public class GateClick implements View.OnClickListener
	{
		/**
		 * Checks run in order: a chapter beyond the current one gets a toast, then a peerage below
		 * the required one, then vigor that is not positive; only a gate that passes all three
		 * opens MainActivity.
		 */
		public void onClick(View v) {
	        int gateLevel = (Integer)v.getTag();
	        
	        
	        Player.GmTranscriptInfo curTranscriptInfo = GmCenter.instance().getTransciptInfo();
	        
	        if( curTranscriptInfo.mCurChapter < gateLevel )
	        {
	        	showToast(R.string.transcriptForwardNotOkTips);
	        }
	        else
	        {
	        	Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
	        	ScenarioDesc.ScenarioDescInfo scenarioDescInfo = ConfigRes.instance().getScenarioDesc(false).getScenarioDescInfo(gateLevel);
	        	PlayerLevelVsTownNum playerLevelVsTownNum = ConfigRes.instance().getPlayerLevelVsTownNum(false);
	        	
	        	// Unlike initViewContent, a missing config entry here does not block the click and
	        	// falls through to the vigor check.
	        	if( scenarioDescInfo != null && scenarioDescInfo.mOpenPeerId > gmPlayer.mPeerageId )
	        	{//未开放
	        		PlayerLevelVsTownNum.LevelEffect levelRepEffect = null;
	        		String contextString = getString(R.string.transcriptPeerageNotOk);
	        		// The level config gives the name of the required peerage; if there is no
	        		// entry, the generic message is shown.
	        		levelRepEffect = playerLevelVsTownNum.getLevelEffect(scenarioDescInfo.mOpenPeerId);
	        		if( levelRepEffect != null )
	        		{
	        			contextString = getString(R.string.transcriptNeedWhatPeerage);
	        			contextString = String.format(contextString, levelRepEffect.mPeerageName);
	        		}
	        		showToast(contextString);
	        	} 
	        	else 
	        	{//判断体力是否够
	        		// Vigor is only checked here, not deducted.
	        		if( curTranscriptInfo.mVigor <= 0 )
	        		{
	        			showToast(R.string.transcriptBuyPhysicalPowerTips);
	        		}
	        		else
	        		{
	        			Log.e("gamedebug","gate click "+gateLevel);
	        			
			        	Intent intent = new Intent();
						intent.putExtra("screenid", 105);//关卡的scene ID
						Bundle bundle = new Bundle();
						bundle.putInt("curChapter", gateLevel);
						intent.putExtras(bundle);
			        	intent.setClass(TranscriptActivity.this, MainActivity.class);
						// Started for a result so that onActivityResult refreshes the vigor label
						// on return.
						startActivityForResult(intent, 0);
	        		}
	        	}
	        }
	    }
	}
	
	public class BuyPowerClick implements View.OnClickListener
	{
		public void onClick(View v) {
			Log.e("gamedebug","buy power click ");
			showBuyPower();
		}
	}
		
	/**
	 * Builds the dialog once and reuses it while mBuyPowerDlg is set. The close button and the
	 * dismiss listener both clear the field, so the next call rebuilds the dialog with fresh
	 * config, vigor and remaining counts, and a count of 1.
	 */
	private void showBuyPower()
	{
		if( mBuyPowerDlg == null )
		{
			mSelectPowerNum = 1;
			mBuyPowerDlg = new Dialog(this, R.style.comdialog);
	    	View DlgView = getLayoutInflater().inflate(R.layout.buy_transcript_power, null);
	    	Button shutDialog = (Button) DlgView.findViewById(R.id.btn_closeDialog);
	    	
			shutDialog.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)	
				{
					mBuyPowerDlg.dismiss();
					mBuyPowerDlg = null;
				}
			});
			
			TextView textView = (TextView)DlgView.findViewById(R.id.tv_stateDesc);
			
			BuyVigor buyVigor = ConfigRes.instance().getBuyVigor(false);
			int maxBuyNum = 0;
			// Config entry 3 gives the unit price and entry 2 the maximum purchases; a missing
			// entry 2 leaves the maximum at 0. parseInt throws if a value is not numeric.
			BuyVigor.BuyVigorInfos buyVigorInfos = buyVigor.getBuyVigorInfosByIndex(3);
			if( buyVigorInfos != null )
			{
				mPowerUnitPrice = Integer.parseInt(buyVigorInfos.mValue);
			}
			buyVigorInfos = buyVigor.getBuyVigorInfosByIndex(2);
			if( buyVigorInfos != null )
			{
				maxBuyNum = Integer.parseInt(buyVigorInfos.mValue);
			}
			
			String string = getString(R.string.transcriptCurHaveVigorDesc);
			int curHavePower = GmCenter.instance().getTransciptInfo().mVigor;
			// The third value is maxBuyNum minus mRemainPowerNum, so a maximum of 5 with 2
			// remaining gives 3.
			string = String.format(string, curHavePower, maxBuyNum, maxBuyNum - GmCenter.instance().getTransciptInfo().mRemainPowerNum);
			
			textView.setText(string);
			
			final TextView tv_buyDesc = (TextView) DlgView.findViewById(R.id.tv_buyDesc);
			string = getString(R.string.transcriptCurBuyConsumeDesc);
			// Cost is the unit price times the count; a price of 10 with a count of 3 shows 30.
			string = String.format(string, mPowerUnitPrice*mSelectPowerNum, mSelectPowerNum);
			tv_buyDesc.setText(string);
			
			final EditText et_buyNum = (EditText) DlgView.findViewById(R.id.et_buyNum);
			et_buyNum.setText(Integer.toString(mSelectPowerNum));
			et_buyNum.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if( v != null )
					{
						// Empty, non-numeric or oversized text keeps the previous count.
						if( v.getText().toString().trim().length() > 0 )
						{
							try
							{
								mSelectPowerNum = Integer.parseInt(v.getText().toString());
							}
							catch( NumberFormatException e )
							{
							}
						}
						// The count is clamped to 1 first and to mRemainPowerNum last, so the
						// upper bound wins. With 4 remaining, typing 9 gives 4 and typing 0 gives
						// 1.
						if( mSelectPowerNum < 1 )
							mSelectPowerNum = 1;
						if( mSelectPowerNum > GmCenter.instance().getTransciptInfo().mRemainPowerNum )
							mSelectPowerNum = GmCenter.instance().getTransciptInfo().mRemainPowerNum;
						v.setText(Integer.toString(mSelectPowerNum));
						
						{
							String buyDesc = getString(R.string.transcriptCurBuyConsumeDesc);
							buyDesc = String.format(buyDesc, mPowerUnitPrice*mSelectPowerNum, mSelectPowerNum);
							tv_buyDesc.setText(buyDesc);
						}
					}
					// Returning false leaves the action unconsumed, so the system's default editor
					// handling still runs.
					return false;
				}
				
			});
			Button btn = (Button) DlgView.findViewById(R.id.btn_confirm);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Gold comes from the generateres task, which fills a fresh ConsumeRes, and is
					// compared with the total cost.
					GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
					ConsumeRes curRes = new ConsumeRes();
					generateRes.getGeneratedRes(curRes);
					
					if( (mPowerUnitPrice*mSelectPowerNum) > curRes.mGold )
					{
						showToast(R.string.noEnoughGold);
					}
					else
					{
						// Dismissing fires the dismiss listener, which clears mBuyPowerDlg;
						// mSelectPowerNum keeps the count for renewVigorResp.
						mBuyPowerDlg.dismiss();
						
						ProtoPlayer.SelectPurchaseScheme.Builder builder = ProtoPlayer.SelectPurchaseScheme.newBuilder();
						ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
						instruction.setCmd(ProtoBasis.eCommand.SELECT_RENEW_VIGOR_SCHEME);
						builder.setCmd(instruction);
						// The scheme id field carries the chosen count.
						builder.setSelectedSchemeId(mSelectPowerNum);
						
						NetBusiness.renewVigor(builder.build());
						
						showNetDialog(getString(R.string.dataRequesting));
					}
				}
				
			});
			
			Button btn1 = (Button) DlgView.findViewById(R.id.btn_sub);
			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Decrementing wraps: at 1 it jumps to mRemainPowerNum, so with 5 remaining, 1
					// becomes 5.
					if( mSelectPowerNum > 1 )
						mSelectPowerNum = mSelectPowerNum - 1;
					else
						mSelectPowerNum = GmCenter.instance().getTransciptInfo().mRemainPowerNum;
					
					{
						String buyDesc = getString(R.string.transcriptCurBuyConsumeDesc);
						buyDesc = String.format(buyDesc, mPowerUnitPrice*mSelectPowerNum, mSelectPowerNum);
						tv_buyDesc.setText(buyDesc);
					}
					et_buyNum.setText(Integer.toString(mSelectPowerNum));
				}
				
			});
			
			Button btn2 = (Button) DlgView.findViewById(R.id.btn_add);
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Incrementing wraps: at mRemainPowerNum it returns to 1.
					if( mSelectPowerNum < GmCenter.instance().getTransciptInfo().mRemainPowerNum )
						mSelectPowerNum = mSelectPowerNum + 1;
					else
						mSelectPowerNum = 1;
					
					{
						String buyDesc = getString(R.string.transcriptCurBuyConsumeDesc);
						buyDesc = String.format(buyDesc, mPowerUnitPrice*mSelectPowerNum, mSelectPowerNum);
						tv_buyDesc.setText(buyDesc);
					}
					et_buyNum.setText(Integer.toString(mSelectPowerNum));
				}
				
			});
			
			// With no purchases remaining, the ll_optPart section is hidden.
			if( GmCenter.instance().getTransciptInfo().mRemainPowerNum <= 0 )
			{//没有剩余购买体力次数了
				LinearLayout ll_optPart = (LinearLayout) DlgView.findViewById(R.id.ll_optPart);
				ll_optPart.setVisibility(View.GONE);
			}
			
			// Clears the field on every dismissal, including the one after confirm, so
			// showBuyPower rebuilds the dialog next time.
			mBuyPowerDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					mBuyPowerDlg = null;
					Log.e("gamedebug","dlg dismiss");
				}
				
			});
			
			mBuyPowerDlg.setContentView(DlgView);
	    
			mBuyPowerDlg.show();
		}
		else
		{
			// Reached when the dialog exists but is hidden.
			if( !mBuyPowerDlg.isShowing() )
				mBuyPowerDlg.show();
		}
	}
	

    
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back unregisters and finishes, and the key still passes on to super.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes vigor after any started activity returns; the resultCode switch has no cases.
		refreshPowerValue();
		switch( resultCode )
		{
		}
	}
	
	// arg1 112: scenario info request, 114: vigor purchase request
	@Override
	public boolean socketHandleMsg(Message msg) 
	{
		// Acts only on arg1 112 and 114 and returns true only when a handler reports the message
		// processed; every other message returns false.
		switch( msg.what )
		{
		case 61441:
			// A nonzero arg2 for either request goes to netSendFail.
			if( msg.arg2 != 0 )
			{//信息发送失败
				if( 112 == msg.arg1 ||
					114 == msg.arg1
					)
				{
					return netSendFail();
				}
			}
			break;
		case 61442:
			// parsed answer
			if( 112 == msg.arg1 )
			{
				ProtoPlayer.ScenarioInfoAns answer = (ProtoPlayer.ScenarioInfoAns)msg.obj;
				return getScenarioInfoResp(answer);
			}
			else if( 114 == msg.arg1 )
			{
				ProtoPlayer.RenewVigorSchemeAns answer = (ProtoPlayer.RenewVigorSchemeAns)msg.obj;
				return renewVigorResp(answer);
			}
			break;
		case 61446:
			// request timed out
			if( 112 == msg.arg1 ||
				114 == msg.arg1
				)
			{
				return netTimeout();
			}
			break;
		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * Closes the wait dialog first. On OK it stores the server's remaining purchase count, adds
	 * mSelectPowerNum to local vigor (vigor 2 plus 3 bought gives 5), refreshes the label and
	 * requests a data sync. An error code is shown in a dialog, and a null answer returns false.
	 */
	private boolean renewVigorResp(ProtoPlayer.RenewVigorSchemeAns answer)
	{
		boolean isProcessed = false;
		cancelNetDialog();
		
		if( answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode() )
		{
			GmCenter.instance().getTransciptInfo().setRemainNum(answer.getRemainNum());
			
			int curValue = GmCenter.instance().getTransciptInfo().mVigor;
			curValue = curValue + mSelectPowerNum;
			GmCenter.instance().getTransciptInfo().setVigor(curValue);
			refreshPowerValue();
			GmCenter.instance().SynchroDataRequest();
			
			isProcessed = true;
		}
		else if( answer != null )
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return isProcessed;
	}
	
	/**
	 * Stores the answer in the shared transcript info before initViewContent, because the gate
	 * states read mCurChapter from it.
	 */
	private boolean getScenarioInfoResp(ProtoPlayer.ScenarioInfoAns answer)
	{
		boolean isProcessed = false;
		cancelNetDialog();
		
		if( answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode() )
		{
			GmCenter.instance().getTransciptInfo().setGmTranscriptInfo(answer);
			initViewContent();
			
			isProcessed = true;
		}
		else if( answer != null )
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return isProcessed;
	}
}
