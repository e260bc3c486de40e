/*
 * Hosts the union management screen: each button either opens a sub-screen for its task or sends a
 * network request, and the replies come back through socketHandleMsg while this activity is a
 * registered socket listener. The two requests sent from here are dissolving the union and
 * claiming the daily gift. Each request shows a waiting dialog, and its response handler first
 * closes that dialog, then updates the cached union, resource or player data. Every exit path
 * removes the socket listener before or while finishing, so later messages are not delivered to a
 * dead screen.
 */
package com.evnomex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

public class UnionManageActivity extends CommonActivity implements SocketMsgListener{

	private GmCenter gmCenter = GmCenter.instance();
	private Button btn_sendMail = null;
	/** 联盟申请列表 */
	private Button btn_applyList = null;
	/** 联盟公告修改 */
	private Button btn_modifyNotice = null;
	/** 联盟升级 */
	private Button btn_unUpgrade = null;
	/** 联盟简介修改 */
	private Button btn_modifyIntro = null;
	/** 解散联盟 */
	private Button btn_dismissUn = null;
	/** 盟颂自动补充 */
	private Button btn_autoSupply = null;
	/** 盟主日赐 */
	private Button btn_dayGive = null;
	
	/**
	 * Built lazily by showDismissWarnDialog and set back to null by cancelDmsDialog, so each
	 * reopening after a cancel inflates a new view.
	 */
	private Dialog mPopDmsWarnDlg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the game has not started, the activity finishes at once without a layout or a
		// socket listener, and the later cleanup calls then run against a null dialog field.
		if( !GmGlobal.isGameStart ){
			finish();
		}
		else{
			setContentView(R.layout.layout_unionmanage);
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
		 	 		intent.setClass(UnionManageActivity.this, HelpDocumentActivity.class );						
		 	 		startActivityForResult( intent , 0 );  
				}
	        });
			
			Button btnClose = (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is removed before finish so that socket messages arriving
					// during teardown are not routed here.
					UnionManageActivity.this.setResult( 0, null );
					NetBusiness.RemoveSocketListener(UnionManageActivity.this);
					UnionManageActivity.this.finish();
				}
	        });		
			
			initViewContent();
			
			// Registration comes after initViewContent, so responses can only arrive once every
			// button and its listener exist.
			NetBusiness.PutSokcetListener(this);	
		}	
	}
		
	public String int2String( int number ) {
		return Integer.toString( number );
	}
	
	public void initViewContent(){			
		
		btn_sendMail = (Button)findViewById(R.id.btn_sendMail);
		sendMailClick sendMailListener = new sendMailClick();
		btn_sendMail.setOnClickListener( sendMailListener );
		
		btn_applyList = (Button)findViewById(R.id.btn_applyList);
		applyListClick applyListListener = new applyListClick();
		btn_applyList.setOnClickListener( applyListListener );
		
		btn_modifyNotice = (Button)findViewById(R.id.btn_modifyNotice);
		modifyNoticeClick modifyNoticeListener = new modifyNoticeClick();
		btn_modifyNotice.setOnClickListener( modifyNoticeListener );
		
		btn_unUpgrade = (Button)findViewById(R.id.btn_unUpgrade);
		unUpgradeClick armyDonateListener = new unUpgradeClick();
		btn_unUpgrade.setOnClickListener( armyDonateListener );
		
		btn_modifyIntro = (Button)findViewById(R.id.btn_modifyIntro);
		modifyIntroClick modifyIntroListener = new modifyIntroClick();
		btn_modifyIntro.setOnClickListener( modifyIntroListener );	
		
		btn_dismissUn = (Button)findViewById(R.id.btn_dismissUn);
		dismissUnClick dismissUnListener = new dismissUnClick();
		btn_dismissUn.setOnClickListener( dismissUnListener );
		
		btn_autoSupply = (Button)findViewById(R.id.btn_autoSupply);
		autoSupplyClick autoSupplyListener = new autoSupplyClick();
		btn_autoSupply.setOnClickListener( autoSupplyListener );	
		
		btn_dayGive = (Button)findViewById(R.id.btn_dayGive);
		dayGiveClick dayGiveListener = new dayGiveClick();
		btn_dayGive.setOnClickListener( dayGiveListener );
	}
	
	/**
	 * The dialog is built with the job id so it can present that job's rewards; the dismiss
	 * listener is empty, so closing the dialog changes no state here.
	 */
	public void showGetRewardsDialog( int jobId )
	{
		Dialog dialog = new GetRewardsDialog(UnionManageActivity.this, R.style.comdialog, jobId);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}
	
	/**
	 * 显示解散联盟对话框
	 */
	private void showDismissWarnDialog()
	{
		// On first use, the confirm button is wired to send the dissolve request, and both the
		// close and cancel buttons discard the dialog.
		if( mPopDmsWarnDlg == null ) {
			mPopDmsWarnDlg = new Dialog(UnionManageActivity.this ,R.style.comdialog);
			View DlgView = getLayoutInflater().inflate(R.layout.unionmanage_dismissitem, null);
			Button btn_closeDialog = (Button)DlgView.findViewById( R.id.btn_closeDialog );
			btn_closeDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelDmsDialog();
				}
			});
			
			Button btn_dmsConfirm = (Button)DlgView.findViewById( R.id.btn_dmsConfirm );
			dmsConfirmClick dmsConfirmListener = new dmsConfirmClick();
			btn_dmsConfirm.setOnClickListener( dmsConfirmListener );	
			
			Button btn_dmsCancel = (Button)DlgView.findViewById( R.id.btn_dmsCancel );
			btn_dmsCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelDmsDialog();
				}
			});	
			
			mPopDmsWarnDlg.setContentView(DlgView);	
			mPopDmsWarnDlg.show();
		}
		else {
			// A dialog that still exists but is hidden is shown again rather than rebuilt.
			if( !mPopDmsWarnDlg.isShowing() )
				mPopDmsWarnDlg.show();
		}
	}
	
	/**
	 * 取消对话框
	 */
	private void cancelDmsDialog()
	{
		// Clearing the field means the next showDismissWarnDialog call builds a fresh dialog;
		// calling this twice is harmless because of the null check.
		if( mPopDmsWarnDlg != null ) {
			mPopDmsWarnDlg.dismiss();
			mPopDmsWarnDlg = null;
		}		
	}
	
	@Override
	public void onConfigurationChanged( Configuration config ) {		
		super.onConfigurationChanged(config);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
        switch( msg.what )
        {
		case 61441:
			// For either request, a nonzero arg2 on message 61441 is handed to netSendFail, and
			// its result becomes the return value.
			if( 2001 == msg.arg1 || 2049 == msg.arg1 ) {
				if( msg.arg2 != 0 ) {
					return netSendFail();			
				}
			}
			break;
			
		case 61442:
			if( 2001 == msg.arg1 ) {
				// A dissolve reply returns straight away, so unionActivityExit is skipped for it.
				dismissUnionResp( (ProtoBasis.CommonAnswer)msg.obj );
				return true;
			}
			// 任命退出联盟
			else if( 2501 == msg.arg1 ) {
				// The 2501 and 2049 branches do not return, so execution falls through to
				// unionActivityExit with the same message.
				onPushAppointDismiss( (ProtoAlliance.PushPersonnelChange)msg.obj , msg.arg2 );
			} // 每日恩赐
			else if( 2049 == msg.arg1 ) {
				dayGiftResp( (ProtoBasis.CommonAnswer)msg.obj );
			}
			
			// Reached for every 61442 message except arg1 2001, including ones this screen did not
			// request.
			unionActivityExit( msg );
			break;
			
		case 61446:
			// A timeout is handled only for the two requests this screen sends; other timeouts
			// return false.
			if( msg.arg1 == 2001 || msg.arg1 == 2049 ) {
				return netTimeout();
			}
			break;
        }
        
        return false;
	}
	/**
	 * 处理任命被开除的推送
	 * @param answer
	 */
	private void onPushAppointDismiss( ProtoAlliance.PushPersonnelChange answer , int success )
	{
		// The screen closes only when the push arrived successfully (arg2 of 0) and reports a
		// dismissal; any other personnel change is ignored here.
		if( answer != null && success == 0 && answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS ) {
			NetBusiness.RemoveSocketListener( this );
			setResult( 0, null );
			finish();
		}
	}
	/**
	 * 处理恩赐请求响应
	 * @param answer
	 */
	private boolean dayGiftResp( ProtoBasis.CommonAnswer answer )
	{
		boolean result = false;
		// The waiting dialog is closed before the answer is checked, so it also disappears on
		// errors or on a null answer.
		cancelNetDialog();
		if( answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode() )
		{
			showGetRewardsDialog( dayGiveClick.JOB_ID );
			// On success the job's configured resources are added to the locally cached union
			// resources, so the display updates without a new fetch; if the job id has no config
			// entry, only the rewards dialog is shown.
			Union.GmUnionResourceInfo uRes = GmCenter.instance().getUnionResourceInfo();
			JobsOption jobs =  ConfigRes.instance().getJobsOption( false );
			JobsOption.jobOption jobItem = jobs.getJobOption( dayGiveClick.JOB_ID );
			if ( jobItem != null )
				uRes.add( jobItem.mRes );			
			result = true;
		}
		else if( answer != null ) {
			// A null answer shows no error and returns false.
			showErrorDialog( answer.getErrCode().getNumber() );
		}		
		return result;
	}
	
	/**
	 * 处理解散联盟请求响应
	 * @param answer
	 */
	private boolean dismissUnionResp( ProtoBasis.CommonAnswer answer )
	{
		boolean result = false;
		cancelNetDialog();
		if( answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode() )
		{
			// Order matters: the union data and player fields are cleared before this activity and
			// the parent UnionActivity finish, so no screen reopened next reads stale union
			// membership.
			cancelDmsDialog();
			Union.releaseAllUnionInfo();
			syncPlayerInfo();
			setResult( 0, null );
			NetBusiness.RemoveSocketListener( this );
			finish();
			// The parent union screen is closed too, because after dissolution it has no union
			// left to show; its listener is removed along with it.
			if( UnionActivity.instance != null ) {
				UnionActivity.instance.finish();
				NetBusiness.RemoveSocketListener( (SocketMsgListener)UnionActivity.instance );
			}
			result = true;
		}
		else if( answer != null ) {
			showErrorDialog( answer.getErrCode().getNumber() );
		}		
		return result;
	}
	
	/**
	 * Resets the cached player's union name, authority, contribution and id to their empty values
	 * after a successful dissolve.
	 */
	private void syncPlayerInfo()
	{
		Player.GmPlayer player = gmCenter.getPlayer();
		player.mUnionName = null;
		player.mUnionAuthority = 0;
		player.mUnionContrib = 0;
		player.mUnionId  = 0;
	}
	
	public class sendMailClick implements View.OnClickListener {
		public void onClick( View v ) {
			Intent intent = new Intent();
 	 		intent.setClass(UnionManageActivity.this, MailreplyActivity.class);
			Bundle bundle = new Bundle();
			// The mail reply screen receives a mail type of 4 in its extras.
			bundle.putInt("mailtype", 4);
			intent.putExtras(bundle);	
			startActivityForResult(intent,0);
		}
	}
	
	public class applyListClick implements View.OnClickListener {
		public void onClick( View v ) {
			Intent intent = new Intent();
 	 		intent.setClass(UnionManageActivity.this, UnionManageApplyListActivity.class);					
 	 		startActivityForResult(intent,0);
		}
	}
	
	public class modifyNoticeClick implements View.OnClickListener {
		public void onClick( View v ) {
			Intent intent = new Intent();
 	 		intent.setClass(UnionManageActivity.this, UnionManageModifyNoticeActivity.class);					
 	 		startActivityForResult(intent,0);
		}
	}
	
	public class unUpgradeClick implements View.OnClickListener {
		public void onClick( View v ) {
			Intent intent = new Intent();
 	 		intent.setClass(UnionManageActivity.this, UnionManageUpgradeActivity.class);					
 	 		startActivityForResult(intent,0);
		}
	}
	
	public class modifyIntroClick implements View.OnClickListener {
		public void onClick( View v ) {
			Intent intent = new Intent();
 	 		intent.setClass(UnionManageActivity.this, UnionManageModifyIntroActivity.class);					
 	 		startActivityForResult(intent,0);
		}
	}
	
	public class dismissUnClick implements View.OnClickListener {
		public void onClick( View v ) {
			Player.GmPlayer player = gmCenter.getPlayer();
			// The warning dialog opens only when the player's union authority equals 3; any other
			// value shows a toast and sends nothing.
			if( player.mUnionAuthority != 3 ) {
				Toast.makeText( UnionManageActivity.this , getString( R.string.onlyUnionLeaderCanDismiss ) , Toast.LENGTH_SHORT ).show();
			} // 显示警告框
			else {
				showDismissWarnDialog();
			}			 
		}
	}
	
	public class autoSupplyClick implements View.OnClickListener {
		public void onClick( View v ) {
			Intent intent = new Intent();
			// The auto supply screen receives a type of 4.
			intent.putExtra( "type" , 4 );
 	 		intent.setClass(UnionManageActivity.this, AutoSupplyActivity.class);					
 	 		startActivityForResult(intent,0);
		}
	}
	
	/**
	 * 确定解散联盟
	 */
	public class dmsConfirmClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The request is sent before the waiting dialog appears, and the reply arrives in
			// socketHandleMsg with arg1 2001.
			NetBusiness.dismissAlliance();
			showNetDialog( getString(R.string.dataRequesting) );
		}
	}
	
	 // 每日恩赐 
	public class dayGiveClick implements View.OnClickListener {
		/**
		 * The same id is used to send the gift request, to show the rewards dialog and to look up
		 * the resources credited in dayGiftResp, so all three stay in step.
		 */
		public static final int JOB_ID = 20021;
		public void onClick( View v ) {
			NetBusiness.unionEveryDayGift( dayGiveClick.JOB_ID );
			showNetDialog( getString(R.string.dataRequesting));
		}
	}
	
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// For the back key the listener is removed and the result is set before finish; the event
		// is still passed to the superclass afterwards.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) { 
			NetBusiness.RemoveSocketListener( this );
			setResult( 0, null );
			finish();
		} 
		return super.onKeyDown(keyCode, event); 
	}   
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open warning dialog and unregisters again, which covers paths that finish
		// without passing through the close or back handlers.
		cancelDmsDialog();
		NetBusiness.RemoveSocketListener( this );
	}
}
