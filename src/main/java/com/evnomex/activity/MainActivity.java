/*
 * Hosts the game engine inside one Android activity and routes the game's requests to Android UI.
 * onCreate reads intent extras to pick the engine's start screen and counts the instance in the
 * static mRefCount. Game code calls postMessage; MsgHandle then picks, by msg.what and the two int
 * arguments, a popup dialog, a toast, a child activity, a guide window or an event for the current
 * engine screen. Engine screens are always driven in two steps: pushEvent queues an event id, then
 * GmEnter.app.postRunnable hands the screen to the engine to run. Most popups are kept in fields
 * while they exist, so a second request reshows the same dialog instead of stacking a new one.
 */
package com.evnomex.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidplatform.AndroidApplication;

import com.evnomex.MainGame;
import com.evnomex.gameguider.BarracksGuider;
import com.evnomex.gameguider.BuildGuider;
import com.evnomex.gameguider.CollegeGuider;
import com.evnomex.gameguider.DepotUpGuider;
import com.evnomex.gameguider.ExploreGuider;
import com.evnomex.gameguider.GuiderDialog;
import com.evnomex.gameguider.GuiderDialogManager;
import com.evnomex.gameguider.GuiderParameters;
import com.evnomex.gameguider.HeroGuider;
import com.evnomex.gameguider.JobSystemGuider;
import com.evnomex.gameguider.MiliActionGuider;
import com.evnomex.gameguider.ResInfoGuider;
import com.evnomex.gameguider.RewardDialog;
import com.evnomex.gameguider.SeeJobGuider;
import com.evnomex.gameguider.SpeedupGuider;
import com.evnomex.gameguider.TechUpGuider;
import com.evnomex.gameguider.TrainCorpsGuider;
import com.evnomex.gameguider.WorldMapGuider;
import com.evnomex.gameguider.guiderManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.FavoriteDataPack;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.MoveCapital;
import com.evnomex.gamescreen.BattleScreen;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.gamescreen.TranscriptMapScreen;
import com.evnomex.gamescreen.UnionBattleScreen;
import com.evnomex.gamescreen.UnionMapScreen;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.gmtask.TskHeartBeat;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMEVENT;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmFavorite;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.MESSAGEID;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.newfunction.GameDescConfig;
import com.evnomex.newfunction.PublicNotice;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.platform.MoreActivity;
import com.evnomex.platform.platformLogin;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import dataeye.DataEye;

import gameengine.GmEnter;
import gameengine.math.Vector2;

import java.util.ArrayList;
import java.util.Random;

/**
 * Extends AndroidApplication, whose initialize call in onCreate starts the engine; none of the
 * handler paths below may run before onCreate has set mMainGame.
 */
public class MainActivity extends AndroidApplication {
	/**
	 * This counts the MainActivity instances created after the game has started and is shared by
	 * all instances. The message 6 path or onDestroy lowers it once per counted instance.
	 */
	private static int mRefCount = 0; 
	/**
	 * True only while this instance's increment of mRefCount has not yet been undone, so the
	 * finish message and onDestroy together lower the count at most once per instance.
	 */
	private boolean mCounted = false;
	/**
	 * Static, so one value serves every instance; showPopActivitiesDlg loads it only when
	 * NetWorkStatus reports an available network, and it stays an empty string unless something
	 * assigns it.
	 */
	public static String ACTIVITIES_URL = "";
	/**
	 * The activity id last handled by switchNextActivity; onActivityResult compares it with 1 to
	 * decide whether a returning child reports a new building.
	 */
	private int mCurActivityId = 0;
	/**
	 * Bundle key used both to read the building id from incoming bundles and to pass it to several
	 * building activities; the depot, cellar, arrow tower and trap cases write the lowercase key
	 * "buildingid" instead.
	 */
	private String buildingIDKey = "buildingID";
	/**
	 * Built during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the looper of the thread creating the activity, the main thread; every message sent
	 * through postMessage is therefore handled there.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * Set in onCreate only when the game has started; it stays null in an instance that finishes
	 * at once, and the handler paths that read the current screen rely on it.
	 */
	private MainGame mMainGame = null;
	/**
	 * Snapshot of the player's resources, filled when the migrate dialog is built and compared
	 * with mMigrateConsumeGold when the player confirms.
	 */
	private ConsumeRes mHaveConsumeRes = new ConsumeRes();
	/**
	 * Territory id taken from arg2 of popup request 4096, read later by the abandon button's click
	 * handler.
	 */
	private int mTerritoryId = 0;
	/**
	 * Created once by showNetDialog and then only shown or dismissed, never rebuilt.
	 */
	protected Dialog mNetTipDlg;
	protected TextView mNetTextView;
	/**
	 * One AlertDialog reused for every operation tip; showOperationDialog swaps its message
	 * instead of creating another.
	 */
	protected AlertDialog mOperationTipDlg;
	/**
	 * Shared by both showPopAbandonDialog variants: while it is non-null, either variant only
	 * reshows the existing dialog, whatever content it was built with.
	 */
	protected Dialog mPopAbandonTipDlg = null;
	/**
	 * Filled with the tile's integer coordinates when the tile abandon dialog is built and turned
	 * into a message only when the player confirms.
	 */
	protected ProtoPlayer.Position.Builder mGiveupPostion = ProtoPlayer.Position.newBuilder();
	private Dialog mPopMigrateCityDlg = null;
	/**
	 * Gold price for migrating the city, copied from the MoveCapital config; it starts at 0 and
	 * keeps its previous value when the city type matches neither case or the config entry is
	 * missing.
	 */
	private int mMigrateConsumeGold = 0;
	/**
	 * City info read from GmCenter when the migrate dialog is built; both the confirm handler and
	 * the source position text use it.
	 */
	private City.GmCityInfo mCityInfo = null;
	/**
	 * Destination tile for a migration, set from msg.obj just before showPopMigrateCityDialog
	 * runs.
	 */
	private City.GmTile mTargetCity = null;
	/**
	 * Tile whose troops the recall dialog's OK button withdraws; the button reads this field, not
	 * the method parameter.
	 */
	private City.GmTile mRecallTile = null;
	/**
	 * A single toast reused for every tip, so a new text replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast mToast;
	
	private Dialog mPopRecallCorpsDlg;
	private Dialog mPopFavoriteDlg;
	/**
	 * Tile the favorite dialog was built for; the add button reads its coordinates.
	 */
	private City.GmTile mFavoriteTile = null;
	/**
	 * Description field of the favorite dialog, read when the player presses add.
	 */
	private EditText etFavoriteDesc = null;
	
	private Dialog mPopSearchDlg;
	/**
	 * The search dialog's inputs live in fields because SearchClick, a separate inner class, reads
	 * them on click.
	 */
	private EditText etPosX = null;
	private EditText etPosY = null;
	private EditText etPlayerName = null;
	private EditText etCityName = null;
	
	/**
	 * Kept while the activities web dialog exists and cleared by its dismiss listener.
	 */
	private Dialog mPopActivitiesDlg;
	
	
    //关闭网络等待框。
    public void cancelNetDialog()
    {
    	// dismiss keeps the object in mNetTipDlg, so the next showNetDialog reshows this same
    	// dialog.
    	if (mNetTipDlg != null)
    	{
    		mNetTipDlg.dismiss();
    	}
    }

    /**
     * Non-static inner handler, so every branch can call the enclosing activity's methods;
     * msg.what chooses the branch, and arg1, arg2, obj and the data bundle carry whatever that
     * branch expects.
     */
    public class MsgHandle extends Handler
    {
        public MsgHandle()
        {}
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);            
            Log.i("tengfei", "---mainHandleMessage: msg.what:" + msg.what + "--arg1:" + msg.arg1 + "--arg2:" + msg.arg2);

            // arg1 is the activity id, arg2 a small extra argument, obj an optional payload and
            // the data bundle any keyed extras; switchNextActivity reads whichever of these the
            // target needs.
            if (MESSAGEID.SYS_START_ACTIVITY == msg.what)
            {
            	MainActivity.this.switchNextActivity(msg.arg1, msg.arg2, msg.obj, msg.getData());
            }        
            else if (MESSAGEID.SYS_SHOW_NETDIALOG == msg.what)
            {
            	//弹出网络提示框。
            	MainActivity.this.showNetDialog((String) msg.obj);
            }
            else if (MESSAGEID.SYS_CANCEL_NETDIALOG == msg.what)
            {
            	//关闭网络提示框。
            	MainActivity.this.cancelNetDialog();
            }
            else if (MESSAGEID.NET_SOCKET_TIMEOUT == msg.what)
            {
            	//网络请求超时。
            	MainActivity.this.netTimeout();
            }
            else if (MESSAGEID.SYS_SHOW_ERROR == msg.what)
            {
            	// arg1 is an error id that showErrorDialog looks up in the ErrorMessage config.
            	MainActivity.this.showErrorDialog(msg.arg1);
            }
            else if (MESSAGEID.SYS_SHOW_OPTIONDIALOG == msg.what)
            {
            	MainActivity.this.showOperationDialog((String) msg.obj);
            }
            else if (MESSAGEID.SYS_SHOW_NETSENDFAIL_DIALOG == msg.what)
            {
            	MainActivity.this.showNetSendFailOperationDialog((String) msg.obj);
            }
            else if (MESSAGEID.SYS_CANCEL_OPTIONDIALOG == msg.what)
            {
            	MainActivity.this.cancelOperationTipDialog();                
            }
            else if (MESSAGEID.SYS_FINISH_ACTIVITY == msg.what)
            {
            	// In a drama battle this activity always finishes and the drama guide moves on;
            	// otherwise it finishes only when more than one counted instance exists, so the
            	// last game activity stays open. Example: with mRefCount at 2 this instance
            	// finishes and the count drops to 1; a later finish message at 1 does nothing.
            	if (platformLogin.instance.mIsDramaBattle)
            	{
            		MainActivity.this.finish();
            		// The drama guide dialog is advanced by asking it to parse the command for its
            		// current dialog number plus one, for example from 3 to 4.
            		GuiderDialog guiderDlg = GuiderDialogManager.instance().getGuiderDialog("GameDramaGuider");
            		int nCurNo = guiderDlg.getCurGuideDialogNo(); 
            		guiderDlg.DialogCmdParseResponse(nCurNo + 1);
            	}
            	else
            	{
	                if (mRefCount > 1)
	                {
	                    Log.e("guhu", "finish main activity -----");
	                    MainActivity.this.finish();
	                    // The count is lowered here and mCounted cleared, so the later onDestroy
	                    // of this instance skips its own decrement.
	                    mRefCount--;
	                    mCounted = false;
	                }
            	}
            }
            else if (MESSAGEID.SYS_LOGOUT_GAME == msg.what)
            {
            	// Logout finishes regardless of mRefCount; onDestroy then undoes this instance's
            	// count.
            	MainActivity.this.finish();
            }
            else if (MESSAGEID.SYS_UPDATE_DATA == msg.what)
            {
            	MainActivity.this.updateData(msg.arg1, msg.arg2, msg.obj);
            }
            else if (MESSAGEID.SYS_SHOW_POPDIALOG == msg.what)
            {
            	// arg1 chooses the popup: 4096 union territory abandon with the id in arg2, 4097
            	// migrate, 4098 recall, 4099 tile abandon, 4100 favorite and 4101 search with the
            	// tile in obj where one is needed, 4102 and 4105 child activities, 4106 first
            	// recharge, 4107 countdown; other values show nothing.
            	if (msg.arg1 == 4096)
            	{
            		// Stored before the dialog is shown because the dialog's confirm handler reads
            		// the field later, not a parameter.
            		mTerritoryId = msg.arg2;
            		MainActivity.this.showPopAbandonDialog();
            	}
            	else if (msg.arg1 == 4097)
            	{
            		// Must be set first: showPopMigrateCityDialog reads mTargetCity both for its
            		// text and when the player confirms.
            		mTargetCity = (City.GmTile) msg.obj;
            		MainActivity.this.showPopMigrateCityDialog();
            	}
            	else if (msg.arg1 == 4098)
            	{
            		mRecallTile = (City.GmTile) msg.obj;
            		// The field is set first because the dialog's OK button reads mRecallTile
            		// rather than the tile passed here.
            		MainActivity.this.showPopRecallCorpsDialog(mRecallTile);
            	}
            	else if (msg.arg1 == 4099)
            	{
            		City.GmTile tile = (City.GmTile) msg.obj;
            		MainActivity.this.showPopAbandonDialog(tile);
            	}
            	else if (msg.arg1 == 4100)
            	{
            		City.GmTile tile = (City.GmTile) msg.obj;
            		MainActivity.this.showPopFavoriteDialog(tile);
            	}
            	else if (msg.arg1 == 4101)
            	{
            		MainActivity.this.showPopSearchDialog();
            	}
            	else if (msg.arg1 == 4102)
            	{
            		Intent intent = new Intent();
            		intent.setClass(MainActivity.this, ActivityActivity.class);
            		MainActivity.this.startActivityForResult(intent, 0);
            	}
            	else if (msg.arg1 == 4105)
            	{
        			Intent intent = new Intent();
        			intent.setClass(MainActivity.this, PeerupDialogActivity.class);
        			MainActivity.this.startActivityForResult(intent, 0);		
            	}
            	//首充
            	else if (msg.arg1 == 4106)
            	{
            		MainActivity.this.showPopFirstRDlg();
            	}
            	else if (msg.arg1 == 4107)
            	{
            		// Uses the int overload, which counts down through numbered images one per
            		// second before entering the battle.
            		MainActivity.this.showTranscriptTimeSubDlg(1);
            	}
            }
            else if(MESSAGEID.SYS_SHOW_TOASTTIP == msg.what)
            {
            	// arg1 picks the tip category and, for categories 2 and 3, arg2 picks the message;
            	// combinations not listed here show no toast.
            	if(msg.arg1 == 1)
            	{
            		MainActivity.this.showToast(R.string.ExplorequeueisfullTip);
            	}
            	else if(msg.arg1 == 2)
            	{
            		if(msg.arg2 == 2)
            		{
            			// For a blocked attack obj is the target tile, and its mIsFreeWar flag
            			// picks which side's protection message is shown.
            			City.GmTile tile = (City.GmTile) msg.obj;
            			if(tile.mIsFreeWar)
            				MainActivity.this.showToast(R.string.PlayerFreewarTip);
            			else
            				MainActivity.this.showToast(R.string.SelfFreewarTip);
            		}
            		else if(msg.arg2 == 1)
            		{
            			MainActivity.this.showToast(R.string.AttackqueueisfullTip);
            		}
            	}
            	else if(msg.arg1 == 3)
            	{
            		if(msg.arg2 == 1)
            		{
            			MainActivity.this.showToast(R.string.envoyqueueisfullTip);
            		}
            	}
            	else if(msg.arg1 == 4)
            	{
            		MainActivity.this.showToast(R.string.transcriptColdingTime);
            	}
            	else if(msg.arg1 == 5)
            	{
            		MainActivity.this.showToast(R.string.transcriptBuyPhysicalPowerTips);
            	}
            	else if(msg.arg1 == 6)
            	{
            		MainActivity.this.showToast(R.string.transcriptNoEnoughCopperTips);
            	}
            }
            else if(MESSAGEID.FAVORITE_GOTO == msg.what)
            {
            	// arg1 is the event id pushed to the world map after it is moved to the favorite's
            	// coordinates.
            	MainActivity.this.favoriteGotoPlace(msg.arg1, msg.arg2, msg.obj);
            }
            else if (MESSAGEID.GUIDE_START_GUIDE == msg.what)
            {
            	// Forwards a start request to the guide manager as its message 1 with no
            	// arguments.
            	guiderManager guiderMgr = guiderManager.instance();
				guiderMgr.postMessage(1, 0, 0, null);
            }
            else if (MESSAGEID.GUIDE_MOVECITYMAP_FINISH == msg.what)
            {
            	// Reads the parameters openGuideWindow stored earlier, so this message must follow
            	// a matching openGuideWindow call.
            	GuiderParameters.StartGuideParam param = guiderManager.instance().getStartGuideParam();
            	GuiderDialogManager.instance().createGuiderDialog(MainActivity.this, param, "cityscreen");
            }
            else if (MESSAGEID.GUIDE_OPEN_GUIDEWINDOW == msg.what)
            {
            	MainActivity.this.openGuideWindow(msg.arg1, msg.arg2, msg.obj);
            }
            else if (MESSAGEID.GUIDE_CLOSE_GUIDEWINDOW == msg.what)
            {
            	MainActivity.this.closeGuideWindow(msg.arg1, msg.arg2, msg.obj);
            }
            else if (MESSAGEID.OPEN_WORLDMAP_GUIDEWINDOW == msg.what)
            {
            	GuiderParameters.StartGuideParam param = guiderManager.instance().getStartGuideParam();
            	GuiderDialogManager.instance().createGuiderDialog(MainActivity.this, param, "WorldMapGuider");
            }
            else if (MESSAGEID.GUIDE_EXPLORE_OPT_OK == msg.what)
            {
            	// Advances the world map guide to its next dialog, current number plus one.
            	GuiderDialog guiderDlg = GuiderDialogManager.instance().getGuiderDialog("WorldMapGuider");
            	int nCurNo = guiderDlg.getCurGuideDialogNo(); 
            	guiderDlg.DialogCmdParseResponse(nCurNo + 1);
            }
            else if (MESSAGEID.GUIDE_GET_REWARD == msg.what)
            {
            	// arg1 is the job id passed to the reward dialog activity.
            	int jobID = msg.arg1;
    			Intent intent = new Intent();
    			Bundle mBundle = new Bundle();
    			mBundle.putInt("jobID", jobID);
    			intent.putExtras(mBundle);
    			intent.setClass(MainActivity.this, RewardDialog.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            else if (MESSAGEID.UPDATE_WORLDMAP_TILE == msg.what)
            { 
            	MainActivity.this.updateWorldMapTile(msg.arg1, msg.arg2, msg.obj);
            }         
            else if (MESSAGEID.SHOW_GAME_DESC == msg.what)
            {
            	// Random.nextInt needs a bound above zero, so the description config must hold at
            	// least one entry; with five entries the index is 0 to 4.
            	GameDescConfig descConfigFile = PublicNotice.instance().getGiftConfig(false);
    			int nGiftCount = descConfigFile.size();
    			Random random = new Random();
    			int nRandom = random.nextInt(nGiftCount);
    			GameDescConfig.DescInfos descInfo = descConfigFile.getDescInfosByIndex(nRandom);

            	if (descInfo != null)
            	{
            		// The chosen description becomes a notice of priority level 3, added after
            		// PublicNotice.init on each display.
            		PublicNotice.NoticeInfo noticeInfo = new PublicNotice.NoticeInfo(descInfo.mDesc, PublicNotice.NoticePriority.P_Level_3);
            		PublicNotice.instance().init();
            		PublicNotice.instance().addNotice(noticeInfo);
            	}                           
            }
            else if(MESSAGEID.SYS_BATTLE_REPLAY == msg.what)
            {
	        	// arg1 0 targets a plain battle screen and any other value a union battle screen;
	        	// when the current screen is not of the expected type the message is dropped.
	        	if(msg.arg1 == 0)
	        	{
	            	if(MainActivity.this.mMainGame.getScreen() != null && MainActivity.this.mMainGame.getScreen() instanceof BattleScreen)
	            	{
		                BattleScreen battleScreen = (BattleScreen) MainActivity.this.mMainGame.getScreen();
		                if (battleScreen != null)
		                {
		                    // Event 14 is queued first and the screen is then posted so the engine
		                    // processes it on its own thread.
		                    battleScreen.pushEvent(14);
		                    GmEnter.app.postRunnable(battleScreen);
		                }
	            	}
	        	}
	        	else
	        	{
	            	//联盟战争
	        		if(MainActivity.this.mMainGame.getScreen() != null && MainActivity.this.mMainGame.getScreen() instanceof UnionBattleScreen)
	        		{
	                UnionBattleScreen unionBattleScreen = (UnionBattleScreen) MainActivity.this.mMainGame.getScreen();
	                if (unionBattleScreen != null)
	                {
	                    unionBattleScreen.pushEvent(14);
	                    GmEnter.app.postRunnable(unionBattleScreen);
	                }
	            }
	        }
	    }
        }
    }
    
    //显示网络等待框。
    public void showNetDialog(String ntext)
    {
    	// Built only on the first call and reused afterwards, so repeated requests never stack
    	// waiting dialogs.
    	if (mNetTipDlg == null)
    	{
        	Dialog dlg = new Dialog(this, R.style.comdialog);               
        	View netDlgView = getLayoutInflater().inflate(R.layout.layout_nettipdialog2, null);
        	dlg.setContentView(netDlgView);
        	
        	//设置进度条控件的宽度。
      	  	Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_1);
      	  	ProgressBar bar = (ProgressBar)netDlgView.findViewById(R.id.progressBar1);
      	  	// The progress bar is sized to the progress_1 bitmap's height and width; the bitmap is
      	  	// decoded only to read these dimensions.
      	  	bar.getLayoutParams().height=imgBitmap.getHeight();
      	  	bar.getLayoutParams().width=imgBitmap.getWidth();
      	  	bar.invalidate();
        	mNetTipDlg = dlg;
    	  	mNetTipDlg.show();
    	}
    	else
    	{
    		if (!mNetTipDlg.isShowing())
    		{
    			mNetTipDlg.show();
    		}
    	}
    }

    //取消操作提示框。
    public void cancelOperationTipDialog()
    {
	    if (mOperationTipDlg != null)
	    {
	        mOperationTipDlg.dismiss();
	    }
    }

    //显示操作提示框
    public void showOperationDialog(String ntext)
    {
    	// A single dialog instance serves every call: when it is already showing only the message
    	// changes, so a burst of errors leaves one dialog with the latest text.
    	if (mOperationTipDlg == null)
    	{
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(R.drawable.icon);
	        builder.setTitle(R.string.tips);
	        builder.setMessage(ntext);
	         
	        // The OK listener does nothing itself; an AlertDialog button dismisses the dialog
	        // after its listener returns.
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
	        {
	        	@Override
	        	public void onClick(DialogInterface dialogi, int i)
	        	{}
	        });
	        
	        mOperationTipDlg = builder.create();
	        mOperationTipDlg.show();
    	}
    	else
    	{
    		if (!mOperationTipDlg.isShowing())
    		{
    			mOperationTipDlg.setMessage(ntext);
    			mOperationTipDlg.show();
    		}
    		else
    		{
    			mOperationTipDlg.setMessage(ntext);
    		}
    	}
    }
    
    /**
     * A new dialog is built on every call, unlike showOperationDialog, so two failures in a row
     * produce two dialogs.
     */
    public void showNetSendFailOperationDialog(String ntext)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.tips);
        builder.setMessage(ntext);

        builder.setPositiveButton(R.string.netReconnect,new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick(DialogInterface dialogi, int i)
        	{
            	// The heartbeat task is found by its registered name; the reconnect runs only if
            	// such a task exists.
            	TskHeartBeat heartBeatTask = (TskHeartBeat)GmCenter.instance().getTaskManager().getTask("heartbeat");
            	if (heartBeatTask != null)
            	{
            		heartBeatTask.manualReconnect();
            	}
        	}
        }); 
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
        {
        	@Override
        	public void onClick(DialogInterface dialog, int which) 
        	{}
        });
        
        builder.show();
    }

 	/**
 	 * Confirms giving up a union territory whose id is in mTerritoryId; it shares
 	 * mPopAbandonTipDlg with the tile variant.
 	 */
 	public void showPopAbandonDialog()
    {
		if (mPopAbandonTipDlg == null)
		{
			LayoutInflater inflater;
			mPopAbandonTipDlg = new Dialog(this, R.style.comdialog);
			
	  	  	inflater = getLayoutInflater();
	  	  	View popDlgView = inflater.inflate(R.layout.unionabandon, null);
	
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopAbandonTipDlg != null)
					{
						mPopAbandonTipDlg.dismiss();
						mPopAbandonTipDlg = null;
					}
				}
			});
			
			Button abandonOK = (Button)popDlgView.findViewById(R.id.btn_abandonOK);
			abandonOK.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Any red alert in the union timer queue blocks giving up land; the dialog
					// then stays open with a toast.
					if (GmCenter.instance().getUnionTimerQueue().getRedAlertSize() > 0)
					{
						showToast(R.string.tsCannotGiveUp);
					}
					else
					{
						// Dismissing fires the dismiss listener, which clears the field, before
						// the request goes out and the waiting dialog appears.
						mPopAbandonTipDlg.dismiss();
						NetBusiness.unionCedeLand(mTerritoryId);
						showNetDialog(getString(R.string.dataRequesting));
					}
				}
			});
			
			Button abandonCancel = (Button)popDlgView.findViewById(R.id.btn_abandonCancel);
			abandonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopAbandonTipDlg != null)
					{
						mPopAbandonTipDlg.dismiss();
						mPopAbandonTipDlg = null;
					}
				}
			});
			
			// Clearing the field on any dismissal, including the back key, makes the next call
			// inflate a fresh view instead of reshowing a stale one.
			mPopAbandonTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (mPopAbandonTipDlg != null)
					{
						mPopAbandonTipDlg = null;
					}
				}
	
			});
			
			mPopAbandonTipDlg.setContentView(popDlgView);
			mPopAbandonTipDlg.show();
		}
		else
		{
			if (!mPopAbandonTipDlg.isShowing())
			{
				mPopAbandonTipDlg.show();
			}
		}
    }
 	
 	/**
 	 * Maps a tile type to its localized name: 4 farmland, 2 forest, 5 iron mine, 3 mineral, 6
 	 * mountain fort, 9 lakes. Any other type returns null, which string concatenation renders as
 	 * the text null.
 	 */
 	protected String getWildName(int resType)
 	{
  	  	String nameStr;
		
		Resources res = getResources();
		nameStr = null;
		
		if (4 == resType) 
		{
			nameStr = res.getString(R.string.t_farmland);
		}
		else if (2 == resType)
		{
			nameStr = res.getString(R.string.t_forest);
		}
		else if (5 == resType)
		{
			nameStr = res.getString(R.string.t_ironmine);
		}
		else if (3 == resType)
		{
			nameStr = res.getString(R.string.t_mineral);
		}
		else if (6 == resType)
		{
			nameStr = res.getString(R.string.t_mountainfort);
		}
		else if (9 == resType)
		{
			nameStr = res.getString(R.string.t_lakes);
		}
		return nameStr;
 	}
 	
	/**
	 * Plays the transcript_time_sub frame animation in a modal dialog and, once its total duration
	 * has passed, closes it and starts the battle screen.
	 */
	public void showTranscriptTimeSubDlg()
	{
		final Dialog dlg = new Dialog(this, R.style.comdialog);  
		
		//加载帧动画
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.anim.transcript_time_sub);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();;
		//获取总时间
		int time=0;
		// The delay is the sum of all frame durations; three frames of 300 ms give 900 ms.
		for(int i=0;i<animationDrawable.getNumberOfFrames();i++)
		{
			time+=animationDrawable.getDuration(i);
		}
		// This handler uses the calling thread's looper, so the callback runs on the thread that
		// opened the dialog.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{
		    public void run() 
		    {
		        //动画执行完毕后
		    	Log.e("zeno", "time end");
		        dlg.dismiss();
		        // Without a stored battle report the dialog only closes; with one, a new
		        // MainActivity starts on screen 102.
		        if(GmGlobal.mInfromation != null)
		        {
		        	Log.e("zeno", "entry battle");
			        //进入战斗
	    			Intent intent = new Intent();
	    			// onCreate of the new instance reads arg1 as a long id and arg2 as an int
	    			// type, and passes both to MainGame for screen 102; isforward is not set, so
	    			// it reads as false.
	    			intent.putExtra("arg1", GmGlobal.mInfromation.getReport().getId());
	    			intent.putExtra("arg2", GmGlobal.mInfromation.getType().getNumber());
	    			intent.putExtra("screenid", 102);
	    			intent.setClass(MainActivity.this, MainActivity.class);
	    			MainActivity.this.startActivityForResult(intent, 0);	  
	    			
	    			// Assumes the current engine screen is the transcript map; it receives event
	    			// 215 after the new activity is requested.
	    			TranscriptMapScreen screen = ((TranscriptMapScreen)mMainGame.getScreen()); 
	    	    	screen.pushEvent(215);
	                GmEnter.app.postRunnable(screen);
		        }
		    }
		}, time);
		animationDrawable.start();
		
		//监听后退键
	    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
	    {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	        {
	            // Consuming the back key, together with disabling outside touches below, keeps the
	            // countdown from being cancelled before the battle starts.
	            if (keyCode == KeyEvent.KEYCODE_BACK)
	            	return true;
	            else
	            	return false;
	        }
	    };
	    dlg.setOnKeyListener(keylistener);
	    dlg.setCanceledOnTouchOutside(false);
		
	    dlg.setContentView(imageView);
		dlg.show();
	}
	
	/**
	 * Counts down through eleven images, from t_10 to t_start, one per second, then closes the
	 * dialog and enters the battle the same way as the animation variant.
	 */
	public void showTranscriptTimeSubDlg(int time)
	{
		final Dialog dlg = new Dialog(this, R.style.comdialog);  
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;   
        
		final ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params1);
		
		final int imageIdArray[] = { R.drawable.t_start,
									 R.drawable.t_1, 
									 R.drawable.t_2, 
									 R.drawable.t_3, 
									 R.drawable.t_4, 
									 R.drawable.t_5, 
									 R.drawable.t_6, 
									 R.drawable.t_7, 
									 R.drawable.t_8,
							 		 R.drawable.t_9, 
							 		 R.drawable.t_10};

		// A one-element array serves as a mutable counter because the anonymous handler can only
		// capture final locals; the array reference stays final while its element changes.
		final int idx[] = { imageIdArray.length - 1 };
		// Starts on the last image, t_10, at index 10.
		imageView.setImageResource(imageIdArray[idx[0]]);
		
		Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// Trace: the first message at one second moves the index to 9 and shows t_9; the
				// tenth, at ten seconds, shows t_start at index 0; the eleventh, at eleven
				// seconds, makes it -1 and ends the countdown.
				idx[0]--;
				
				if (idx[0] < 0)
		        {
					//动画执行完毕后
			    	Log.e("zeno", "time end");
			        dlg.dismiss();
			        if(GmGlobal.mInfromation != null)
			        {
			        	Log.e("zeno", "entry battle");
				        //进入战斗
		    			Intent intent = new Intent();
		    			intent.putExtra("arg1", GmGlobal.mInfromation.getReport().getId());
		    			intent.putExtra("arg2", GmGlobal.mInfromation.getType().getNumber());
		    			intent.putExtra("screenid", 102);
		    			intent.setClass(MainActivity.this, MainActivity.class);
		    			MainActivity.this.startActivityForResult(intent, 0);	  
		    			TranscriptMapScreen screen = ((TranscriptMapScreen)mMainGame.getScreen()); 
		    	    	screen.pushEvent(215);
		                GmEnter.app.postRunnable(screen);
			        }
		        }
				else
				{
					// The next tick is scheduled before the image changes, and each tick is timed
					// from when this one is handled.
					this.sendMessageDelayed(new Message(), 1000);
					imageView.setImageResource(imageIdArray[idx[0]]);
				}
				
			}
		};
		// The first tick is sent one second after the dialog opens.
		handler.sendMessageDelayed(new Message(), 1000);
		
		//监听后退键
	    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
	    {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	        {
	            if (keyCode == KeyEvent.KEYCODE_BACK)
	            	return true;
	            else
	            	return false;
	        }
	    };
	    dlg.setOnKeyListener(keylistener);
	    dlg.setCanceledOnTouchOutside(false);
	    
	    dlg.setContentView(imageView);
		dlg.show();
	}
	
	/**
	 * The world map search dialog offers three searches, by coordinates, player name or city name,
	 * all handled by one SearchClick listener.
	 */
	public void showPopSearchDialog()
	{
		if (mPopSearchDlg == null)
		{
			LayoutInflater inflater;
			mPopSearchDlg = new Dialog(this, R.style.comdialog);
			
	  	  	inflater = getLayoutInflater();
	  	  	View popDlgView = inflater.inflate(R.layout.worldmapsearch, null);
	
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopSearchDlg != null)
					{
						mPopSearchDlg.dismiss();
					}
				}
			});
			
			// The cast requires the world map screen to be current; any other screen makes it
			// throw ClassCastException.
			WorldMapScreen worldMapScreen = (WorldMapScreen)MainGame.instance().getScreen();
			
			TextView tvCoordinate = (TextView)popDlgView.findViewById(R.id.tv_xDesc);
			// The valid ranges shown come from the map's minimum and maximum world positions,
			// truncated to int, for example "X ( 0 - 599 )".
			String desc = "X ( " + (int)worldMapScreen.getMinWorldPos().x + " - " + 
									 (int)worldMapScreen.getMaxWorldPos().x + " )";
			tvCoordinate.setText(desc);
			
			tvCoordinate = (TextView)popDlgView.findViewById(R.id.tv_yDesc);
			desc = "Y ( " + (int)worldMapScreen.getMinWorldPos().y + " - " + 
							(int)worldMapScreen.getMaxWorldPos().y + " )";
			tvCoordinate.setText(desc);
			
			// Stored in fields so SearchClick can read the entered values when a button is
			// pressed.
			etPosX = (EditText)popDlgView.findViewById(R.id.et_posX);
			etPosY = (EditText)popDlgView.findViewById(R.id.et_posY);
			etPlayerName = (EditText)popDlgView.findViewById(R.id.et_playerName);
			etCityName = (EditText)popDlgView.findViewById(R.id.et_cityName);
			
			// One listener serves all three search buttons and tells them apart by view id.
			SearchClick listener = new SearchClick();
			
			Button add = (Button)popDlgView.findViewById(R.id.btn_coordinateSearch);
			add.setOnClickListener(listener);
			
			add = (Button)popDlgView.findViewById(R.id.btn_playerNameSearch);
			add.setOnClickListener(listener);
			
			add = (Button)popDlgView.findViewById(R.id.btn_cityNameSearch);
			add.setOnClickListener(listener);
			
			// Clearing the field on dismissal makes the next call rebuild the dialog and rebind
			// the four input fields.
			mPopSearchDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (mPopSearchDlg != null)
					{
						mPopSearchDlg = null;
					}
				}
	
			});
			
			mPopSearchDlg.setContentView(popDlgView);
			mPopSearchDlg.show();
		}
		else
		{
			if (!mPopSearchDlg.isShowing())
			{
				mPopSearchDlg.show();
			}
		}
	}
	
	/**
	 * Builds the add-to-favorites dialog for a world map tile; the tile is taken only when a new
	 * dialog is built.
	 */
	public void showPopFavoriteDialog(City.GmTile tile)
    {
		if (mPopFavoriteDlg == null)
		{
			mFavoriteTile = tile;
			
			LayoutInflater inflater;
			mPopFavoriteDlg = new Dialog(this, R.style.comdialog);
			
	  	  	inflater = getLayoutInflater();
	  	  	View popDlgView = inflater.inflate(R.layout.addfavorite, null);
	
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopFavoriteDlg != null)
					{
						mPopFavoriteDlg.dismiss();
					}
				}
			});
			
			// Like the search dialog, this requires the world map to be the current screen for the
			// cast and the range text.
			WorldMapScreen worldMapScreen = (WorldMapScreen)MainGame.instance().getScreen();
			
			TextView tvCoordinate = (TextView)popDlgView.findViewById(R.id.tv_xDesc);
			String desc = "X ( " + (int)worldMapScreen.getMinWorldPos().x + " - " + 
									 (int)worldMapScreen.getMaxWorldPos().x + " )";
			tvCoordinate.setText(desc);
			
			tvCoordinate = (TextView)popDlgView.findViewById(R.id.tv_yDesc);
			desc = "Y ( " + (int)worldMapScreen.getMinWorldPos().y + " - " + 
							(int)worldMapScreen.getMaxWorldPos().y + " )";
			tvCoordinate.setText(desc);
			
			// This local shadows the field of the same name, so the search dialog's field is left
			// untouched.
			EditText etPosX = (EditText)popDlgView.findViewById(R.id.et_posX);
			etPosX.setText(Integer.toString(((int)mFavoriteTile.mPos.x)));
			// The coordinates come from the tile and cannot be focused, so only the description is
			// editable.
			etPosX.setFocusable(false);
			
			EditText etPosY = (EditText)popDlgView.findViewById(R.id.et_posY);
			etPosY.setText(Integer.toString(((int)mFavoriteTile.mPos.y)));
			etPosY.setFocusable(false);
			
			etFavoriteDesc = (EditText)popDlgView.findViewById(R.id.et_desc);
			
			Button add = (Button)popDlgView.findViewById(R.id.btn_add);
			add.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					FavoriteDataPack dataPack = GmCenter.instance().getFavoriteDataPack();
					GmFavorite.FavoriteData data = new GmFavorite.FavoriteData();
					data.setPosX((int)mFavoriteTile.mPos.x);
					data.setPosY((int)mFavoriteTile.mPos.y);
					
					String desc = etFavoriteDesc.getText().toString().trim(); 
					// A description that is empty after trimming only shows a toast and leaves the
					// dialog open.
					if (desc.length() < 1)
					{
						showToast(R.string.plsInputLocDesc);
					}
					else
					{
						data.setDesc(desc);
						// The entry is added to the in-memory pack before the pack is written to
						// the player's favorite file.
						dataPack.add(data);
						
						mPopFavoriteDlg.dismiss();
						
						//保存收藏数据包到本地文件。
						FavoriteDataPack fdp = GmCenter.instance().getFavoriteDataPack();
						// The file path depends on the current player id, so each player's
						// favorites are stored separately.
						String filePath = GmFilePath.getFavoritePath(GmCenter.instance().getPlayer().mPlayerId);
						fdp.writeFile(filePath);
					}
				}
			});
			
			mPopFavoriteDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (mPopFavoriteDlg != null)
					{
						mPopFavoriteDlg = null;
					}
				}
	
			});
			
			mPopFavoriteDlg.setContentView(popDlgView);
			mPopFavoriteDlg.show();
		}
		else
		{
			if (!mPopFavoriteDlg.isShowing())
			{
				mPopFavoriteDlg.show();
			}
		}
    }
	
	/**
	 * Shows the first-recharge offer; its pulsing button either claims the reward or opens the
	 * charge screen, depending on job 10324.
	 */
	public void showPopFirstRDlg()
	{
		final Dialog dlg = new Dialog(this, R.style.comdialog);               
    	View popDlgView = getLayoutInflater().inflate(R.layout.first_recharge, null);
    	
		Button btn_close = (Button)popDlgView.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dlg.dismiss(); 
			}
		});
 
		final Button btn_charge = (Button)popDlgView.findViewById(R.id.btn_charge);
		// A one-element array lets the click listener read the flag that the loop below sets.
		final boolean[] isFinished = new boolean[1];
		Player.GmJobsList gmJobsList = GmCenter.instance().getJobsList();
		// Searches the mainline jobs for job 10324; status 2 marks it claimable, any other status
		// shows the charge image, and if the job is absent the button keeps its layout background
		// and acts as a charge button.
		for(Player.GmJob job : gmJobsList.mGmMainlineJobsList)
		{
			if(job.mId == 10324)
			{
				if(job.mStatus == 2)
				{
					btn_charge.setBackgroundResource(R.drawable.firstr_get);
					isFinished[0] = true;
				}
				else 
				{
					btn_charge.setBackgroundResource(R.drawable.firstr_want);
				}
				break;
			}
		}
			
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.firstr__btn_scale);
		
		// The scale animation runs until the dismiss listener clears it.
		btn_charge.startAnimation(anim);
		
		btn_charge.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dlg.dismiss(); 
				if(isFinished[0])
				{
				    // Claiming sends a FINISH_JOB instruction for job 10324 together with the
				    // current city id, then shows the waiting dialog.
				    ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				    cmd.setCmd(ProtoBasis.eCommand.FINISH_JOB);
				    cmd.setId(10324L);

				    ProtoPlayer.FinishJob.Builder fBuilder = ProtoPlayer.FinishJob.newBuilder();
				    fBuilder.setCmd(cmd);
				    fBuilder.setJobId(10324);
				    fBuilder.setCurCityId(GmCenter.instance().getGmCityInfo().mCityId);
				    NetBusiness.finishJob(fBuilder.build());
					MainActivity.this.showNetDialog(MainActivity.this.getString(R.string.dataRequesting));
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ChargeActivity.class);
					MainActivity.this.startActivityForResult(intent, 0);
				}
			}
		});
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// Stops the button animation whenever the dialog closes, whichever button or key
				// closed it.
				btn_charge.clearAnimation(); 
			}
		});
		
		// Outside touches cannot dismiss the offer; only the close or charge button closes it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(popDlgView);
		dlg.show();
	}
    
 	/**
 	 * Confirms giving up a wild tile the player holds; the tip names the tile's type, coordinates
 	 * and level.
 	 */
 	public void showPopAbandonDialog(City.GmTile currentTile)
    {
		if (mPopAbandonTipDlg == null)
		{
			LayoutInflater inflater;
			mPopAbandonTipDlg = new Dialog(this, R.style.comdialog);
			
	  	  	inflater = getLayoutInflater();
	  	  	View popDlgView = inflater.inflate(R.layout.playerabandon, null);
	  	  	
	  	  	GameText gmtexture = ConfigRes.instance().getGameText(false);
            int resType = currentTile.mType;
	  	  	
	  	  	String levelStr = gmtexture.get("level");
	  	  	// Example: type 4 at position (12.7, 30.2) with level 3 gives the farmland name
	  	  	// followed by "(12,30) " and the level text plus 3, since the float coordinates are
	  	  	// truncated to int.
	  	  	String postionStr = getWildName(resType) + "(" + (int)currentTile.mPos.x 
	  	  										 + "," + (int)currentTile.mPos.y 
	  	  										 + ")" + " "
	  	  										 + levelStr + currentTile.mLevel;
		    
	  	    String tmpTip = gmtexture.get("playerAbandonTip");
	  	  	// String.replace substitutes the literal %1$b token, not a regular expression, and the
	  	  	// result is rendered as HTML.
	  	  	String abandonTip = tmpTip.replace("%1$b", postionStr);
	  	  	TextView tvAbandonTip = (TextView)popDlgView.findViewById(R.id.wildplaceAbandonTip);
	  	  	tvAbandonTip.setText(Html.fromHtml(abandonTip));
                
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopAbandonTipDlg != null)
					{
						mPopAbandonTipDlg.dismiss();
						mPopAbandonTipDlg = null;
					}
				}
			});
			
			// The coordinates are copied into the shared builder when the dialog is built; the
			// confirm handler sends what the builder holds then.
			mGiveupPostion.setX((int)currentTile.mPos.x);
			mGiveupPostion.setY((int)currentTile.mPos.y);
			Button abandonOK = (Button)popDlgView.findViewById(R.id.btn_abandonOK);
			abandonOK.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Giving up is refused while any red alert's attacking tile has the same
					// integer coordinates as this tile; the dialog then stays open.
					ArrayList<GmDelayEvent.GmRedAlert> mRedAlerts = new ArrayList<GmDelayEvent.GmRedAlert>();
					GmCenter.instance().getGmTimerQueue().getRedAlerts(mRedAlerts);
					for(int i=0; i<mRedAlerts.size(); i++)
					{
						GmDelayEvent.GmRedAlert redAlert = mRedAlerts.get(i);
						City.GmTile tile = redAlert.mAtkTile;
						if(((int)tile.mPos.x == mGiveupPostion.getX()) && ((int)tile.mPos.y == mGiveupPostion.getY()))
						{
							showToast(R.string.tsCannotGiveUp);
				            return;
						}
					}
					// On the world map the tile is queued for a redraw before the request is sent.
					if (MainGame.instance().getScreen() instanceof WorldMapScreen)
              		{
              			Vector2 pos = new Vector2(mGiveupPostion.getX(), mGiveupPostion.getY());
              			WorldMapScreen mapScreen = (WorldMapScreen)MainGame.instance().getScreen();
              			mapScreen.mUpdateTileList.add(pos);
              		}
					mPopAbandonTipDlg.dismiss();
					// build() turns the builder's current coordinates into the position message
					// for the give-up request.
					NetBusiness.GiveLandUp(mGiveupPostion.build());
					showNetDialog(getString(R.string.dataRequesting));
				}
			});
			
			Button abandonCancel = (Button)popDlgView.findViewById(R.id.btn_abandonCancel);
			abandonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopAbandonTipDlg != null)
					{
						mPopAbandonTipDlg.dismiss();
						mPopAbandonTipDlg = null;
					}
				}
			});
			
			mPopAbandonTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (mPopAbandonTipDlg != null)
					{
						mPopAbandonTipDlg = null;
					}
				}
	
			});
			
			mPopAbandonTipDlg.setContentView(popDlgView);
			mPopAbandonTipDlg.show();
		}
		else
		{
			if (!mPopAbandonTipDlg.isShowing())
			{
				mPopAbandonTipDlg.show();
			}
		}
    }
    
  	/**
  	 * Confirms moving the player's city to mTargetCity, showing the gold price and both positions;
  	 * the price check waits for the confirm press.
  	 */
  	public void showPopMigrateCityDialog()
    {
		if (mPopMigrateCityDlg == null)
		{
			LayoutInflater inflater;
			mPopMigrateCityDlg = new Dialog(this, R.style.comdialog);
			
	  	  	inflater = getLayoutInflater();
	  	  	View popDlgView = inflater.inflate(R.layout.migratecity, null);
	  	  	
	  	  	mPopMigrateCityDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (mPopMigrateCityDlg != null)
					{
						mPopMigrateCityDlg = null;
					}
				}
	
			});
	  	  	
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopMigrateCityDlg != null)
					{
						mPopMigrateCityDlg.dismiss();
						mPopMigrateCityDlg = null;
					}
				}
			});
	  	  	
			// The city info is read when the dialog is built, and the confirm handler uses that
			// same object.
			mCityInfo = GmCenter.instance().getGmCityInfo();
			int cityType = mCityInfo.mType;
	  	    String tmpTip1 = null;
	  	    MoveCapital moveCapital = ConfigRes.instance().getMoveCapital(false);
	  	    
	  	    // City type 7 uses the main-city tip and MoveCapital entry 1, type 8 the sub-city tip
	  	    // and entry 2; any other type assigns no tip.
	  	    switch(cityType)
	        {
	            case 7:
	        		tmpTip1 = ConfigRes.instance().getGameText(false).get("MigrateMainCityConsumeTip");
	            	MoveCapital.MoveInfos moveInfos = moveCapital.getMoveInfosById(1);
	            	if(moveInfos != null)
	            		mMigrateConsumeGold = moveInfos.mPrice;	
	            	break;
	            case 8:
	        		tmpTip1 = ConfigRes.instance().getGameText(false).get("MigrateSubCityConsumeTip");
	            	moveInfos = moveCapital.getMoveInfosById(2);
	            	if(moveInfos != null)
	            		mMigrateConsumeGold = moveInfos.mPrice;	
	            	break;
	            default:
	            	break;
	        }
		    
	        // The gold price replaces %1$b in the tip, for example 500 gives a tip naming 500
	        // gold.
	        tmpTip1 = tmpTip1.replace("%1$b", Integer.toString(mMigrateConsumeGold));
	  	  	TextView MigrateCityConsumeTips = (TextView)popDlgView.findViewById(R.id.MigrateCityConsumeTips);
	  	  	MigrateCityConsumeTips.setText(Html.fromHtml(tmpTip1));
	        
	        // Positions are written as "[x,y]" with truncated coordinates, for example "[10,20]".
	        String fromPos = "[" + (int)mCityInfo.mPos.x + "," + (int)mCityInfo.mPos.y + "]";
	        String toPos = "[" + (int)mTargetCity.mPos.x + "," + (int)mTargetCity.mPos.y + "]";
	        tmpTip1 = ConfigRes.instance().getGameText(false).get("MigrateCityVerifyTip");
	        tmpTip1 = tmpTip1.replace("%1$b", fromPos);
	        // The verify tip gets the source position in %1$b and then the target in %2$b.
	        String tmpTip2 = tmpTip1.replace("%2$b", toPos);
	        
	        TextView MigrateCityVerifyTips = (TextView)popDlgView.findViewById(R.id.MigrateCityVerifyTips);
	        MigrateCityVerifyTips.setText(Html.fromHtml(tmpTip2));
	        
            // The resource snapshot is taken once, when the dialog is built, and is not refreshed
            // before the confirm press.
            TaskManager taskManager = GmCenter.instance().getTaskManager();
        	GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
        	generateRes.getGeneratedRes(mHaveConsumeRes);
            
			Button migratecityOk = (Button)popDlgView.findViewById(R.id.btn_migratecityOk);
			migratecityOk.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					GmTimerQueue timeQueue = GmCenter.instance().getGmTimerQueue();
        	        // While the timer queue reports a war state the move is refused with a toast
        	        // and the dialog stays open.
        	        if (timeQueue.isWarState() == true)
        	        {
        	            showToast(R.string.tsCannotMigrateCity);
        	        }	           
        	        else
        	        {
		        		// The dialog closes before the gold check, so a shortfall shows the charge
		        		// prompt in its place.
		        		if (mPopMigrateCityDlg != null)
		        		{
		        			mPopMigrateCityDlg.dismiss();
							mPopMigrateCityDlg = null;
		        		}
        	        	// Example: a price of 500 with 300 gold in the snapshot opens the charge
        	        	// prompt; 300 with 500 sends the move.
        	        	if(mMigrateConsumeGold > mHaveConsumeRes.mGold)
						{
							showGoldNotEnough(getString(R.string.accountLackTip));		
						}
						else
						{
							// Both the old and the new city tile are queued for a redraw when the
							// world map is current.
							if (MainGame.instance().getScreen() instanceof WorldMapScreen)
		              		{
		              			Vector2 pos = new Vector2(mCityInfo.mPos.x, mCityInfo.mPos.y);
		              			WorldMapScreen mapScreen = (WorldMapScreen)MainGame.instance().getScreen();
		              			mapScreen.mUpdateTileList.add(pos);
		              			
		              			Vector2 pos1 = new Vector2(mTargetCity.mPos.x, mTargetCity.mPos.y);
		              			mapScreen.mUpdateTileList.add(pos1);
		              		}
		        			
		        			ProtoPlayer.Position.Builder targetPos = ProtoPlayer.Position.newBuilder();
		                	targetPos.setX((int)mTargetCity.mPos.x);
		                	targetPos.setY((int)mTargetCity.mPos.y);
		                	// The target is sent as an absolute map position.
		                	targetPos.setIsRelative(false);
		        			NetBusiness.migrateCity(mCityInfo.mCityId, targetPos.build());
		        			showNetDialog(getString(R.string.dataRequesting));
						}
        	        }
				}
			});
			
			Button migratecityCancel = (Button)popDlgView.findViewById(R.id.btn_migratecityCancel);
			migratecityCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopMigrateCityDlg != null)
					{
						mPopMigrateCityDlg.dismiss();
						mPopMigrateCityDlg = null;
					}
				}
			});
			
			mPopMigrateCityDlg.setContentView(popDlgView);
			mPopMigrateCityDlg.show();
		}
		else
		{
			if (!mPopMigrateCityDlg.isShowing())
			{
				mPopMigrateCityDlg.show();
			}
		}
    }
	
  	/**
  	 * Shared by the three search buttons: each branch validates its input and returns early on a
  	 * problem, leaving the dialog open; only a search that is sent closes it.
  	 */
  	private class SearchClick implements View.OnClickListener 
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btn_coordinateSearch)
			{
				// An X value that is empty after trimming shows a toast and stops before Y is
				// read.
				String stringPosX = etPosX.getText().toString().trim();
				if (stringPosX.length() < 1)
				{
					showToast(R.string.plsInputX);
					return;
				}
				
				String stringPosY = etPosY.getText().toString().trim();
				if (stringPosY.length() < 1)
				{
					showToast(R.string.plsInputY);
					return;
				}
				
				// Coordinate search requires the world map as the current screen, for the cast and
				// the bounds.
				WorldMapScreen worldMapScreen = (WorldMapScreen)MainGame.instance().getScreen();
				
				int minPosX = (int)worldMapScreen.getMinWorldPos().x;
				int minPosY = (int)worldMapScreen.getMinWorldPos().y;
				int maxPosX = (int)worldMapScreen.getMaxWorldPos().x;
				int maxPosY = (int)worldMapScreen.getMaxWorldPos().y;
				
				// Integer.parseInt accepts only an optional sign followed by digits; any other
				// text throws NumberFormatException.
				int posX = Integer.parseInt(stringPosX);
				int posY = Integer.parseInt(stringPosY);
				
				// The bounds are inclusive: with an X range of 0 to 599, 599 is accepted and 600
				// is rejected.
				if (posX < minPosX || posX > maxPosX || 
					posY < minPosY || posY > maxPosY)
				{
					showToast(R.string.invalidCoordinate);
					return;
				}
				
				// The map receives the target position, then event 186 is queued and the screen is
				// posted to the engine.
				worldMapScreen.setSearchPos(posX, posY);
				worldMapScreen.pushEvent(186);
				GmEnter.app.postRunnable(worldMapScreen);
			}
			else if (v.getId() == R.id.btn_playerNameSearch)
			{
				String playerName = etPlayerName.getText().toString().trim();
				if (playerName.length() < 1)
				{
					showToast(R.string.plsInputPlayerName);
					return;
				}
				
				// Name searches go to the server with the other name null, and a waiting dialog
				// stays up until the response.
				NetBusiness.whereAreYou(playerName, null);
				
				GameText gameText = ConfigRes.instance().getGameText(false);
				showNetDialog(gameText.get("netgetting"));
			}
			else if (v.getId() == R.id.btn_cityNameSearch)
			{
				String cityName = etCityName.getText().toString().trim();
				if (cityName.length() < 1)
				{
					showToast(R.string.plsInputCityName);
					return;
				}
				
				NetBusiness.whereAreYou(null, cityName);
				
				GameText gameText = ConfigRes.instance().getGameText(false);
				showNetDialog(gameText.get("netgetting"));
			}
			
			// Reached only after a search has been started; every validation failure returned
			// earlier.
			mPopSearchDlg.dismiss();
		}
	}
  	
  	/**
  	 * Builds a new prompt on every call whose positive button opens the charge screen.
  	 */
  	public void showGoldNotEnough(String title)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setTitle(R.string.tips);
		alertDialog.setMessage(title);
		
		alertDialog.setPositiveButton(R.string.chargeTitle, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
    				Intent intent = new Intent();
    				intent.setClass(MainActivity.this, ChargeActivity.class);
    				MainActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{}
		});
		
		alertDialog.show();
	}
   
    /**
     * Confirms withdrawing troops from a held tile, naming the tile's resource type and position
     * in the tip.
     */
    public void showPopRecallCorpsDialog(City.GmTile tile)
    {
    	GameText gameText;
    	
    	if (mPopRecallCorpsDlg == null)
		{
			LayoutInflater inflater;
			mPopRecallCorpsDlg = new Dialog(this, R.style.comdialog);
			
	  	  	inflater = getLayoutInflater();
	  	  	View popDlgView = inflater.inflate(R.layout.recallcorps, null);
	  	  	
	  	  	// Clearing the field on dismissal makes the next call rebuild the dialog with new
	  	  	// text.
	  	  	mPopRecallCorpsDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (mPopRecallCorpsDlg != null)
					{
						mPopRecallCorpsDlg = null;
					}
				}
			});
	  	  	
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopRecallCorpsDlg != null)
					{
						mPopRecallCorpsDlg.dismiss();
						mPopRecallCorpsDlg = null;
					}
				}
			});
			
			gameText = ConfigRes.instance().getGameText(false);
			String tip;
			tip = gameText.get("recallCorpsTip");
			
			String resName = "";
			int resType = tile.mType;
			
			// Same type-to-name table as getWildName, except that an unknown type leaves an empty
			// name instead of null.
			if (4 == resType)
			{
				resName = getString(R.string.t_farmland);
			}
			else if (3 == resType)
			{
				resName = getString(R.string.t_mineral);
			}
			else if (5 == resType)
			{
				resName = getString(R.string.t_ironmine);
			}
			else if (2 == resType)
			{
				resName = getString(R.string.t_forest);
			}
			else if (6 == resType)
			{
				resName = getString(R.string.t_mountainfort);
			}
			else if (9 == resType)
			{
				resName = getString(R.string.t_lakes);
			}
			
			// The resource name fills %1$b and the "[x,y]" position fills %2$b.
			tip = tip.replace("%1$b", resName);
			
			String pos = "[" + (int)tile.mPos.x + "," + (int)tile.mPos.y + "]";
			tip = tip.replace("%2$b", pos);
			
			
			TextView tvTip = (TextView)popDlgView.findViewById(R.id.tv_recallCorpsDesc);
			tvTip.setText(Html.fromHtml(tip));
			
			Button OK = (Button)popDlgView.findViewById(R.id.btn_Ok);
			OK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The dialog is closed and cleared before the tile redraw and the withdraw
					// request.
					if (mPopRecallCorpsDlg != null)
					{
						mPopRecallCorpsDlg.dismiss();
						mPopRecallCorpsDlg = null;
					}
					
					if (MainGame.instance().getScreen() instanceof WorldMapScreen)
	          		{
	          			// On the world map the recalled tile is queued for a redraw.
	          			Vector2 pos = new Vector2(mRecallTile.mPos.x, mRecallTile.mPos.y);
	          			WorldMapScreen mapScreen = (WorldMapScreen)MainGame.instance().getScreen();
	          			mapScreen.mUpdateTileList.add(pos);
	          		}
					
					// The request carries the tile's id from mRecallTile.
					NetBusiness.withdrawTroops(mRecallTile.mId);
					showNetDialog(getString(R.string.dataRequesting));
					showNetDialog(getString(R.string.dataRequesting));
				}
			});
			
			Button cancel = (Button)popDlgView.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopRecallCorpsDlg != null)
					{
						mPopRecallCorpsDlg.dismiss();
						mPopRecallCorpsDlg = null;
					}
				}
			});
			
			mPopRecallCorpsDlg.setContentView(popDlgView);
			mPopRecallCorpsDlg.show();
		}
		else
		{
			if (!mPopRecallCorpsDlg.isShowing())
			{
				mPopRecallCorpsDlg.show();
			}
		}
    }
  	
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    /** Called when the activity is first created. */
    @Override   
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the game has not started the activity finishes at once without being counted,
        // mMainGame stays null and the engine is not initialised.
        if (GmGlobal.isGameStart == false)
        {
        	this.finish();
        }
        else
        {
            // Defaults: screen 100, arg1 -1 and arg2 -1 when the extras are absent.
            int screenId = this.getIntent().getIntExtra("screenid", 100);
            long buildingId = this.getIntent().getLongExtra("arg1", -1);
            int terrianType = this.getIntent().getIntExtra("arg2", -1);
            boolean isForward = this.getIntent().getBooleanExtra("isforward", false);
            Bundle bundle = this.getIntent().getExtras();
            
	        Log.i("tengfei", "----mainactivity:heapsizeall:" + Runtime.getRuntime().totalMemory());
			Log.i("tengfei", "----mainactivity:heapsizefree:" + Runtime.getRuntime().freeMemory());
			
            Log.i("tengfei", "----mainactivity:heapsizeall:" + Runtime.getRuntime().totalMemory());
            Log.i("tengfei", "----mainactivity:heapsizefree:" + Runtime.getRuntime().freeMemory());
            
            // Counted only on the started path, so onDestroy decrements only instances that
            // reached this point.
            mRefCount++;
            mCounted = true;
            mMainGame = MainGame.instance();
            
            // Screens 102 and 104 receive the two arguments, 102 also the isforward flag, and 105
            // the whole extras bundle; 100 and 103 only set the id, and any other id leaves
            // MainGame's start screen unchanged.
            if (102 == screenId)
            {
                mMainGame.setStartScreenId(screenId);
                mMainGame.setArg(buildingId, terrianType);
                mMainGame.setIsForward(isForward);
            }
            else if (104 == screenId)
            {
                mMainGame.setStartScreenId(screenId);
                mMainGame.setArg(buildingId, terrianType);
            }
            else if (100 == screenId)
            {
                mMainGame.setStartScreenId( 100 );
            }
            else if(103 == screenId)
            {
            	mMainGame.setStartScreenId( 103 );
            }
            else if(105 == screenId)
            {
            	mMainGame.setStartScreenId( 105 );
            	mMainGame.setBundle(bundle);
            }
            
            // The engine starts after MainGame has received its start screen and arguments, so the
            // order of these calls matters.
            initialize(mMainGame, false);
        }
    }
    
    /**
     * Callable from any thread: the message comes from the handler's pool and is handled on the
     * thread that created MsgHandle. Message.getData creates an empty bundle when none was set, so
     * a null bundle arrives as an empty one.
     */
    public void postMessage(int messageId_, int arg1_, int arg2_, Object object_, Bundle bundle_)
    {
        Message msg = mMsgHandle.obtainMessage();
        msg.what = messageId_;
        msg.arg1 = arg1_;
        msg.arg2 = arg2_;
        msg.obj = object_;
        msg.setData(bundle_);
        mMsgHandle.sendMessage(msg);
    }
    
    /**
     * Launches the child activity for an activity id, always with startActivityForResult; the
     * request code is 0 except for the editor, which uses arg2, and city creation, which uses 13,
     * both handled in onActivityResult.
     */
    protected void switchNextActivity(int arg1_, int arg2_, Object object_, Bundle bundle_)
    {
    	// Recorded first so onActivityResult can tell which kind of activity is returning.
    	mCurActivityId = arg1_;
    	long buildingId;
    	
        switch (arg1_)
        {
            case GMID.ACTIVITYID.ACTIVITY_ID_BUILD:
                // The build screen opens only when obj carries a GmBuildParam, passed under the
                // key "buildindinfo".
                if (object_ != null)
                {
                	City.GmBuildParam buildParam = (City.GmBuildParam) object_;
                    Intent mIntent = new Intent();
                    Bundle mBundle1 = new Bundle();
                    mBundle1.putSerializable("buildindinfo", buildParam);
                    mIntent.putExtras(mBundle1);	
            		mIntent.setClass(this, BuildActivity.class);
            		MainActivity.this.startActivityForResult(mIntent, 0);
                }
                break;
                
            case GMID.ACTIVITYID.ACTIVITY_ID_HERO:
            {
                Intent intent = new Intent();
        		intent.setClass(this, HeroActivity.class);
        		MainActivity.this.startActivityForResult(intent, 0);
            }
            break;

            case GMID.ACTIVITYID.ACTIVITY_ID_TREASURE:
        	{
                Intent intent = new Intent();
        		intent.setClass(this, TreasureActivity.class);
        		MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MAIL:
            {
            	Intent intent = new Intent();
    			intent.setClass(this, MailActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_JIBDOOR:
        	{
        		Intent intent = new Intent();
    			intent.setClass(this, JibdoorActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_ACADEMY:
        	{
        		// Bundle.getLong returns 0 when the key is missing, so the academy then receives
        		// building id 0.
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, AcademyActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_BARRACKS:
        	{
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, BarracksActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            // The lumbermill, smeltery, farmland, quarry and dwellings cases all open
            // LumbermillActivity and differ only in the building id they pass.
            case GMID.ACTIVITYID.ACTIVITY_ID_LUMBERMILL:
        	{
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, LumbermillActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_SMELTERY:
        	{
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, LumbermillActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_FARMLAND:
        	{
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, LumbermillActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
        
            case GMID.ACTIVITYID.ACTIVITY_ID_QUARRY:
        	{
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, LumbermillActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_DWELLINGS:
        	{
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, LumbermillActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_OFFICIAL:
        	{
        		buildingId = bundle_.getLong(buildingIDKey);
        		Intent intent = new Intent();
    			intent.setClass(this, OfficialActivity.class);
    			Bundle b = new Bundle();
    			b.putLong(buildingIDKey, buildingId);
    			intent.putExtras(b);
    			MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
			
            case GMID.ACTIVITYID.ACTIVITY_ID_DETECT:
            {
              	if (object_ != null)
            	{
              		City.GmTile tile = (City.GmTile) object_;
              		Intent modifyIntent = new Intent();
    				Bundle mBundle1 = new Bundle();            				
    				mBundle1.putSerializable("tileinfo", tile);
    
    				modifyIntent.putExtras(mBundle1);
    				modifyIntent.setClass(this, DetectActivity.class);
    				MainActivity.this.startActivityForResult(modifyIntent, 0);
            	}
            }                
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_EXPLORE:
            {
				if (object_ != null)
				{
					City.GmTile tile = (City.GmTile) object_;
					Intent modifyIntent = new Intent();
					Bundle mBundle1 = new Bundle();            				
					mBundle1.putSerializable("tileinfo", tile);
	
					modifyIntent.putExtras(mBundle1);
					modifyIntent.setClass(this, ExploreActivity.class);
					MainActivity.this.startActivityForResult(modifyIntent, 0);
				}	
            }                
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_ATTACK:
            {
				if (object_ != null)
				{
					City.GmTile tile = (City.GmTile) object_;
					Intent modifyIntent = new Intent();
					Bundle mBundle1 = new Bundle();            				
					mBundle1.putSerializable("tileinfo", tile);
	
					modifyIntent.putExtras(mBundle1);
					modifyIntent.setClass(this, AttackActivity.class);
					MainActivity.this.startActivityForResult(modifyIntent, 0);
				}	
            }                
            break;
            
            // Depot and cellar share one screen, passing the id under the lowercase key
            // "buildingid".
            case GMID.ACTIVITYID.ACTIVITY_ID_DEPOT:
            case GMID.ACTIVITYID.ACTIVITY_ID_CELLAR:
            {
        		buildingId = bundle_.getLong(buildingIDKey);
    			Intent intent = new Intent();
    			Bundle b = new Bundle();
    			b.putLong("buildingid", buildingId);
    			intent.putExtras(b);
    			intent.setClass(this, ContainUpgradeActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MILIACTION:
            {
            	Intent intent = new Intent();
        		intent.setClass(this, MiliActionActivity.class);
        		MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            // Arrow tower and trap share the defence building screen, also with the key
            // "buildingid".
            case GMID.ACTIVITYID.ACTIVITY_ID_ARROWTOWER:
            case GMID.ACTIVITYID.ACTIVITY_ID_TRAP:
            {
            	buildingId = bundle_.getLong(buildingIDKey);
                Intent intent = new Intent();
    			Bundle b = new Bundle();
    			b.putLong("buildingid", buildingId);
    			intent.putExtras(b);
    			intent.setClass(this, DefenBuildingActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MYCITIES:
            {
            	Intent intent = new Intent();
    			intent.setClass(this, MyCitiesActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_EDITOR:
            {
    			Intent intent = new Intent();
    			// arg2 becomes the request code; 11 and 12 also ask for numeric input.
    			// onActivityResult then reads the returned text as X for 11 and Y for 12, so a
    			// result of "120" for request 11 moves the search position to X 120.
    			if (arg2_ == 12 || arg2_ == 11)
    			{
    			        intent.putExtra("numeral", true);
    			}
    			intent.setClass(this, EditorActivity.class);
    			MainActivity.this.startActivityForResult(intent, arg2_);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_FRIENDS:
            {
        		Intent intent = new Intent();
    			intent.setClass(this, FriendsActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_CHAT:
            {
        		Intent intent = new Intent();
    			intent.setClass(this, ChatActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_TASKS:
            {
            	Intent intent = new Intent();
				intent.setClass(this, JobSystemActivity.class);
				MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MARKET:
            {
        		Intent intent = new Intent();
				intent.putExtra("isalliance", false);
				intent.setClass(this, MarketActivity.class);
				MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_SHOP:
            {
            	//启动商城界面
    			Intent intent = new Intent();
    			intent.setClass(this, ShoppingMallActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_UNION:
            {
            	Intent intent = new Intent();
      		 	Player.GmPlayer player = GmCenter.instance().getPlayer();
      		 	// A player with independent alliance authority gets the join screen; any other
      		 	// authority opens the union screen.
      		 	if(player.mUnionAuthority == ProtoBasis.eAllianceAuthority.AA_INDEPENDENT.getNumber())
      		 	{
          			intent.setClass(this, UnionNoJoinActivity.class);
      		 	}
      		 	else
      		 	{
          			intent.setClass(this, UnionActivity.class);
      		 	}
          		MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_RESINFO:
            {
        		Intent intent = new Intent();
    			intent.setClass(this, ResInfoActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MORE:
            {
				Intent intent = new Intent();
		        intent.setClass(this, MoreActivity.class);
		        MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_RANKING:
            {
            	Intent intent = new Intent();
    			intent.setClass(this, RankingActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_CREATECITY:
            {
        		if (object_ != null)
        		{
            		City.GmTile tile = (City.GmTile) object_;
        	  		Intent modifyIntent = new Intent();
        		 	Bundle mBundle1 = new Bundle();            				
        		 	mBundle1.putSerializable("tileinfo", tile);

        		 	modifyIntent.putExtras(mBundle1);
        		 	modifyIntent.setClass(this, CreateCityActivity.class);
          		 	// Request code 13 makes onActivityResult push event 181 to the world map when
          		 	// city creation returns OK.
          		 	MainActivity.this.startActivityForResult(modifyIntent, 13);
      		 	}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MOVECITY:
            {
            	if (object_ != null)
             	{
             		City.GmTile tile = (City.GmTile) object_;
             	 	Intent modifyIntent = new Intent();
             		Bundle mBundle1 = new Bundle();            				
             		mBundle1.putSerializable("tileinfo", tile);
             			
             		modifyIntent.putExtras(mBundle1);
             		modifyIntent.setClass(this, MoveCityActivity.class);
             		MainActivity.this.startActivityForResult(modifyIntent, 0);
               	}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_UNION_DETECT:
            {
             	Intent modifyIntent = new Intent();
             	// arg2 is passed as the union city id.
             	modifyIntent.putExtra("ucityid", arg2_);            				
             	modifyIntent.setClass(this, UnionDetectActivity.class);
             	MainActivity.this.startActivityForResult(modifyIntent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_UNION_ATTACK:
            {
            	if (object_ != null)
            	{
             		ProtoAlliance.AllianceAttack unionAtk = (ProtoAlliance.AllianceAttack) object_;
        			Intent modifyIntent = new Intent();
        			// The attack payload supplies the destination and the alliance id.
        			modifyIntent.putExtra("ucityid", unionAtk.getDestPos());
        			modifyIntent.putExtra("unionid", unionAtk.getAllianceId());                			
        			modifyIntent.setClass(this, UnionAttackActivity.class);
        			MainActivity.this.startActivityForResult(modifyIntent, 0);
            	}

            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_UNION_REINFORCE:
            {
            	if (object_ != null)
            	{
        			ProtoAlliance.AllianceAttack unionAtk = (ProtoAlliance.AllianceAttack) object_;
        			Intent modifyIntent = new Intent();
        			modifyIntent.putExtra("ucityid", unionAtk.getDestPos());
        			modifyIntent.putExtra("unionid", unionAtk.getAllianceId());
        			modifyIntent.setClass(this, UnionReinforceActivity.class);
        			MainActivity.this.startActivityForResult(modifyIntent, 0);
            	}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_UNION_WITHDRAW:
            {
            	Intent modifyIntent = new Intent();
            	modifyIntent.putExtra("ucityid", arg2_);            				
            	modifyIntent.setClass(this, UnionWithdrawActivity.class);
            	MainActivity.this.startActivityForResult(modifyIntent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_SENDMAIL:
            {
        		if (object_ != null)
        		{
        			City.GmTile tile = (City.GmTile) object_;
        			Intent modifyIntent = new Intent();
        			modifyIntent.setClass(this, MailreplyActivity.class);
        			Bundle mBundle1 = new Bundle();            				
        			// Opens the mail reply screen as mail type 5, addressed to the tile owner's
        			// name.
        			mBundle1.putInt("mailtype", 5);
        			mBundle1.putString("name", tile.mOwerName);          				
        			modifyIntent.putExtras(mBundle1);
        			MainActivity.this.startActivityForResult(modifyIntent, 0);
        		}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_DISPATCH:
            {
            	if (object_ != null)
            	{
        			City.GmTile tile = (City.GmTile) object_;
        			Intent modifyIntent = new Intent();
        			modifyIntent.setClass(this, DispatchActivity.class);
        			String resName = "";
        			// Resource tile types use their localized names; any other tile type falls
        			// back to the tile's city name.
        			if (4 == tile.mType)
        			{
        				resName = getString(R.string.t_farmland);
        			}
        			else if (3 == tile.mType)
        			{
        				resName = getString(R.string.t_mineral);
        			}
        			else if (5 == tile.mType)
        			{
        				resName = getString(R.string.t_ironmine);
        			}     
        			else if (2 == tile.mType)
        			{
        				resName = getString(R.string.t_forest);
        			}  
        			else if (6 == tile.mType)
        			{
        			    resName = getString(R.string.t_mountainfort);
        			}
        			else if (9 == tile.mType)
        			{
        			    resName = getString(R.string.t_lakes);
        			}
        			else
        			{
        				resName = tile.mCityName;
        			}

        			// Dispatch passes the tile's mId as target, while transport below passes
        			// mCityId.
        			modifyIntent.putExtra("targetid", tile.mId);
        			modifyIntent.putExtra("targetpos", tile.mPos);
        			modifyIntent.putExtra("targetname", resName);
        			modifyIntent.putExtra("targettype", tile.mType);
        			MainActivity.this.startActivityForResult(modifyIntent, 0);
            	}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_TRANSPORT:
            {
            	if (object_ != null)
            	{
        			City.GmTile tile = (City.GmTile) object_;
        			Intent modifyIntent = new Intent();
        			modifyIntent.putExtra("targetid", tile.mCityId);
        			modifyIntent.putExtra("targetpos", tile.mPos);
        			modifyIntent.putExtra("targetname", tile.mCityName);
        			modifyIntent.putExtra("targettype", tile.mType);	
        			modifyIntent.setClass(this, TransportResActivity.class);
             		MainActivity.this.startActivityForResult(modifyIntent, 0);
            	}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_ENVOY:
            {
            	if (object_ != null)
          		{
          			City.GmTile tile = (City.GmTile) object_;
          			Intent modifyIntent = new Intent();
          			Bundle mBundle1 = new Bundle();            				
          		 	mBundle1.putSerializable("tileinfo", tile);
          		 	modifyIntent.putExtras(mBundle1);            				         				
          		 	modifyIntent.setClass(this, EnvoyActivity.class);
           		 	MainActivity.this.startActivityForResult(modifyIntent, 0);
          		}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_FAVORITE:
            {
        		Intent intent = new Intent();
    			intent.setClass(this, FavoriteActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_DIALOG:
            {
            	if (object_ != null)
      			{
            		Player.ParamForUpgrade param = (Player.ParamForUpgrade) object_;
      				Intent modifyIntent = new Intent();
      				Bundle mBundle1 = new Bundle();            				
      				mBundle1.putSerializable("ParamForUpgrade", param);
      				modifyIntent.putExtras(mBundle1);
      				modifyIntent.setClass(this, DialogActivity.class);
      				MainActivity.this.startActivityForResult(modifyIntent, 0);		
      			}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_BTLLOOKUP:
            {
    			// Any battle lookup already open is finished first, so a new one replaces it.
    			if (GmGlobal.isPopSeeBattle && BattleLookupActivity.instance != null)
    			{
    				BattleLookupActivity.instance.finish();
    			}
    			
    			// No lookup opens during a battle or transcript screen; obj must then be a Long,
    			// since unboxing a null throws.
    			if (!GmGlobal.isInBattleScreen && !GmGlobal.isInTranscriptScreen)
    			{
        			long id = (Long) object_;  
        			Intent intent = new Intent();
        			Bundle mbundle = new Bundle();
        			mbundle.putLong("mailID", id);
        			intent.putExtras(mbundle);               		
        			intent.setClass(this, BattleLookupActivity.class);
        			MainActivity.this.startActivityForResult(intent, 0);
    			}
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_NEWBATTLERESULT:
            {
    			// Missing keys read as 0 or false, so an empty bundle passes report id 0.
    			long reportID = bundle_.getLong("reportId");
    			boolean isForward = bundle_.getBoolean("isforward");
    			int staratEffectNmber = bundle_.getInt("reporttype");
    			Intent intent = new Intent();
    			intent.putExtra("reportid", reportID);
    			intent.putExtra("isforward", isForward);
    			intent.putExtra("reporttype", staratEffectNmber);
    			intent.setClass(this, BattleNewResultActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_BATTLETIP:
            {
            	// arg2 is passed as the alert type.
            	int arg1 = arg2_;
				Intent intent = new Intent();
				Bundle mbundle = new Bundle();
				mbundle.putInt("alertType", arg1);
				intent.putExtras(mbundle);
				intent.setClass(this, BattleTipActivity.class);
				MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_VIPSET:
            {
            	Intent intent = new Intent();
    			intent.setClass(this, VIPSetActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_FREEWAR:
            {
                Intent intent = new Intent();
      			intent.setClass(this, FreeWarSetActivity.class);
      			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;

            //充值界面
            case GMID.ACTIVITYID.ACTIVITY_ID_RECHARGE:
            {
            	Intent intent = new Intent();
      			intent.setClass(this, ChargeActivity.class);
      			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MYLAND:
        	{
        		Intent intent = new Intent();
            	intent.setClass(this, MyLandActivity.class);
            	MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_ARRAYSET:
        	{
        		Intent intent = new Intent();
            	intent.putExtra("ucityid", arg2_);            				
            	// Battle array setup always gets flag 1 together with arg2 as the union city id.
            	intent.putExtra("flag", 1);            				
            	intent.setClass(this, BattleArraySetActivity.class);
            	MainActivity.this.startActivityForResult(intent, 0);
        	}
            break;
            
            //祈福树
            case GMID.ACTIVITYID.ACTIVITY_ID_PRAY_TREE:
            {
            	Intent intent = new Intent();
    			intent.setClass(this, PrayTreeActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_PEERINFO:
            {
               	Intent intent = new Intent();
    			intent.setClass(this, PeerInfoActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_TRANSCRIPT:
            {
               Intent intent = new Intent();
   			intent.setClass(this, TranscriptActivity.class);
   			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_TRANSCRIPTSELECTCORPS:
            {
            	Intent intent = new Intent();
      			intent.setClass(this, TranscriptSelectCorpsActivity.class);
      			// Chapter and section come from the data bundle and read as 0 when missing.
      			intent.putExtra("chapter", bundle_.getInt("chapter"));
      			intent.putExtra("section", bundle_.getInt("section"));
      			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_TRANSCRIPTDETECT:
            {
            	Intent intent = new Intent();
      			intent.setClass(this, TranscriptDetectActivity.class);
      			intent.putExtra("chapter", bundle_.getInt("chapter"));
      			intent.putExtra("section", bundle_.getInt("section"));
      			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_MAKEEQUIPMENT:
            {
                Intent intent = new Intent();
    			intent.setClass(this, MakeEquipmentActivity.class);
    			MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            case GMID.ACTIVITYID.ACTIVITY_ID_TIMEMANAGE:
            {
                Intent intent = new Intent();
  			    intent.setClass(this, TimeManageActivity.class);
  			    MainActivity.this.startActivityForResult(intent, 0);
            }
            break;
            
            
            default:
            	break;
        }
    }
    
    protected void openGuideWindow(int arg1_, int arg2_, Object object_) 
    {
    	// The window id and the parameters are stored before anything opens. The build guides
    	// (windows 4 to 10) also pass their window id as request code for onActivityResult.
    	guiderManager.instance().setCurGuideWindow(arg1_);
    	// obj must be a StartGuideParam; its window coordinates are used for window 2.
    	GuiderParameters.StartGuideParam guideParam = (GuiderParameters.StartGuideParam) object_;
    	guiderManager.instance().setStartGuideParam(guideParam);
        
    	// Window 2 on the city screen scales the guide position down for screens smaller than 800
    	// by 480 and never scales up. Example: a 640 by 480 screen gives sx 0.8 and sy 1.0, so
    	// mMainwX 500 becomes 400.
    	if (2 == arg1_)
    	{	
    		if (mMainGame.getScreen() instanceof CityScreen)
    		{
    			float sx, sy, dx, dy;
    			
    			if (Resource.SCREEN_WIDTH / 800.0f < 1.0f)
    				sx = Resource.SCREEN_WIDTH / 800.0f;
    			else
    				sx = 1.0f;
    			
    			if (Resource.SCREEN_HEIGHT / 480.0f < 1.0f)
    			    sy = Resource.SCREEN_HEIGHT / 480.0f;
    			else
    			    sy = 1.0f;
    			
    			dx = sx * guideParam.mMainwX;
    			dy = sy * guideParam.mMainwY;
    			
    			CityScreen cityScreen = (CityScreen) (mMainGame.getScreen());
    			cityScreen.setCityMapCoord(dx, dy);
    			// The city map is moved to the scaled point through event 196; off the city screen
    			// the guide dialog opens directly.
    			cityScreen.pushEvent(196);
   				GmEnter.app.postRunnable(cityScreen);
    		}
    		else
    		{
            	GuiderParameters.StartGuideParam param = guiderManager.instance().getStartGuideParam();
            	GuiderDialogManager.instance().createGuiderDialog(this, param, "cityscreen");
    		}
    	}
    	else if (3 == arg1_)
    	{	
        	Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		intent.putExtras(mBundle);
    		intent.setClass(this, JobSystemGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (11 == arg1_)
    	{	
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		// The depot guide always targets the fixed depot building id.
    		mBundle.putLong("buildingid", GMID.BUILDINGID.ID_DEPOT);
    		intent.putExtras(mBundle);
    		intent.setClass(this, DepotUpGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);		
    	}
    	else if (12 == arg1_)
    	{
    	   	Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putInt("speedupID", 4);
    		mBundle.putLong("speedupBuildingID", GMID.BUILDINGID.ID_DEPOT);
    		intent.putExtras(mBundle);
    		intent.setClass(this, SpeedupGuider.class);
            // Speed-up guides are started with request code 1, the build guides with their window
            // id, and the other guides use 0.
            MainActivity.this.startActivityForResult(intent, 1);
    	}
    	else if (13 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putLong("buildingID", GMID.BUILDINGID.ID_COLLEGE);
    		intent.putExtras(mBundle);
    		intent.setClass(this, CollegeGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (14 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putInt("speedupID", 0);
    		intent.putExtras(mBundle);
    		intent.setClass(this, TechUpGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (15 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putLong("buildingID", GMID.BUILDINGID.ID_BARRACKS);
    		intent.putExtras(mBundle);
    		intent.setClass(this, BarracksGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (16 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putLong("buildingID", GMID.BUILDINGID.ID_BARRACKS);
    		mBundle.putInt("forceType", 0);
    		intent.putExtras(mBundle);
    		intent.setClass(this, TrainCorpsGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (17 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putInt("speedupID", 1);
    		mBundle.putInt("speedupTypeIndex", 0);
    		intent.putExtras(mBundle);
    		intent.setClass(this, SpeedupGuider.class);
            MainActivity.this.startActivityForResult(intent, 1);
    	}
    	else if (18 == arg1_)
    	{
    		// Window 18 assumes the city screen is current and sends it event 198.
    		CityScreen guiderScreen = (CityScreen) (mMainGame.getScreen());
			guiderScreen.pushEvent(198);
   			GmEnter.app.postRunnable(guiderScreen);
    	}
    	else if (19 == arg1_)
    	{
    		// The explore guide takes its tile from the world map guide's current tile.
    		City.GmTile param = WorldMapGuider.instance.getCurGmTile();
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putSerializable("tileinfo", param);
    		intent.putExtras(mBundle);
    		intent.setClass(this, ExploreGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (20 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		intent.putExtras(mBundle);
    		intent.setClass(this, MiliActionGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (21 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		// The job id comes from the job system guide's instance.
    		int jobID = JobSystemGuider.instance.getGuideJobID();
    		mBundle.putInt("jobId", jobID);       		
    		intent.putExtras(mBundle);
    		intent.setClass(this, SeeJobGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (22 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		intent.putExtras(mBundle);
    		intent.setClass(this, ResInfoGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (23 == arg1_)
    	{
    		Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		intent.putExtras(mBundle);
    		intent.setClass(this, HeroGuider.class);
    		MainActivity.this.startActivityForResult(intent, 0);
    	}
    	else if (arg1_ == 4 ||
    			 arg1_ == 5 ||
    			 arg1_ == 6 ||
    			 arg1_ == 7 ||
    			 arg1_ == 8 ||
    			 arg1_ == 9 ||
    			 arg1_ == 10)
    	{
    		// Build guides get a build parameter with one building type and a fixed slot chosen by
    		// arg2.
    		City.GmBuildParam buildInfo = new City.GmBuildParam();
    		
    		//按建筑类型选择引导建造的位置。
    		switch(arg2_)
    		{
    			// Building type to slot: 1 to 1, 2 to 11, 3 to 10, 4 to 4, 5 to 2, 9 to 8, 13 to
    			// 9; any other type leaves the parameter as constructed.
    			case 1:
    				buildInfo.mPosSeq = 1;
    				buildInfo.mBuildType.add(1);
    				break;
    			case 2:
    				buildInfo.mPosSeq = 11;
    				buildInfo.mBuildType.add(2);
    				break;
    			case 3:
    				buildInfo.mPosSeq = 10;
    				buildInfo.mBuildType.add(3);
    				break;
    			case 4:
    				buildInfo.mPosSeq = 4;
    				buildInfo.mBuildType.add(4);
    				break;
    			case 5:
    				buildInfo.mPosSeq = 2;
    				buildInfo.mBuildType.add(5);
    				break;
    			case 9:
    				buildInfo.mPosSeq = 8;
    				buildInfo.mBuildType.add(9);
    				break;
    			case 13:
    				buildInfo.mPosSeq = 9;
    				buildInfo.mBuildType.add(13);
    				break;
    			default:
    				break;
    		}
    		
			Intent intent = new Intent();
    		Bundle mBundle = new Bundle();
    		mBundle.putSerializable("StartGuideParam", guideParam);
    		mBundle.putSerializable("buildindinfo", buildInfo);
    		intent.putExtras(mBundle);
    		intent.setClass(this, BuildGuider.class);
    		// The window id is the request code, which onActivityResult uses to refresh the built
    		// building.
    		MainActivity.this.startActivityForResult(intent, arg1_);
    		
    	}
	}

	protected void closeGuideWindow(int arg1_, int arg2_, Object object_) 
	{
		// Window 2 closes the city guide dialog; window 18 closes the world map guide and sends
		// event 200 to the current screen, which must be a WorldMapGuider; other windows do
		// nothing.
		switch( arg1_ )
		{
			case 2:
			{
				GuiderDialogManager.instance().closeGuiderDialog("cityscreen");
			}
			break;
			case 18:
			{
                GuiderDialogManager.instance().closeGuiderDialog("WorldMapGuider");
                WorldMapGuider worldMapScreen = (WorldMapGuider) (mMainGame.getScreen());
                worldMapScreen.pushEvent(200);
				GmEnter.app.postRunnable(worldMapScreen);
			}
			break;
			default:
			break;
		}
	}
	
	/**
	 * Forwards update events to the city screen found at screen index 0, whichever screen is
	 * current; if that slot holds no city screen the update is dropped.
	 */
	protected void updateData(int arg1_, int arg2_, Object object_)
	{
        CityScreen cityScreen = null;
        if(mMainGame.getScreen(0) != null)
        {
        	if(mMainGame.getScreen(0) instanceof CityScreen)
        	{
        		cityScreen = (CityScreen)mMainGame.getScreen(0);
        	}
        }
        
        if(cityScreen != null)
        {
        	switch(arg1_)
        	{
	            // Each of these events is queued on the city screen under its own id.
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_UPGRADEFINISHED:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_MARCHFINISHED:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_TRAINFINISHED:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_UPGRADESTART:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_MARCHSTART:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_TRAINSTART:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_CITYINFO:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_DESTROYEDBUILDING:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_REDALERT:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_ALMARCHSTART:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_ALMARCHFINISHED:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_SYNCSTH:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_MOVECAPITAL:
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_UPDATERES:
	            case GMEVENT.UPDATEEVENT.FRESH_STATUS_MARK:
	            case GMEVENT.UPDATEEVENT.REMOVE_FIRSTR:
	        		cityScreen.pushEvent(arg1_);
	        		GmEnter.app.postRunnable(cityScreen);
	            break;
	            	
	            //聊天消息
	            case GMEVENT.UPDATEEVENT.UPDATE_EVENT_WORLDCHAT:
	            {
	            	// Chat lines are formatted by channel before the screen receives them, for
	            	// example a world message becomes the world label, two spaces, then sender,
	            	// colon and text.
	            	ProtoPlayer.ChatData chatData = (ProtoPlayer.ChatData) object_;
	            	if (chatData != null)
	            	{
	            		String chat = "";
	                	if (chatData.getObject() == ProtoBasis.eChatObject.CHT_WORLD)
	                	{
	                		chat = getString(R.string.world) + "  " + chatData.getFromName() + ":"
	                				+ chatData.getMsg();
	                	}
	                	else if (chatData.getObject() == ProtoBasis.eChatObject.CHT_PLAYER)
	                	{
	                		Player.GmPlayer player = GmCenter.instance().getPlayer();
	                		// For a private chat the sender sees "to" and the recipient's name;
	                		// the recipient sees the sender's name.
	                		if (player.mPlayerId == chatData.getFrom())
		                		chat = getString(R.string.directchat) + "  " + " to " + chatData.getToName() + ":" 
		                				+ chatData.getMsg();
		                	else
		                		chat = getString(R.string.directchat) + "  " + chatData.getFromName() + ":"
		                				+ chatData.getMsg();
	                	}
	                	else if (chatData.getObject() == ProtoBasis.eChatObject.CHT_ALLIANCE)
	                	{
	                		chat = getString(R.string.alliance) + "  " + chatData.getFromName() + ":"
	                				+ chatData.getMsg();
	                	}
	                	
	            		// A channel not listed above leaves the text empty, but the event is still
	            		// pushed.
	            		cityScreen.setWorldChat(chat);
	            		cityScreen.pushEvent(arg1_);
	            		GmEnter.app.postRunnable(cityScreen);
	            	}
	            }
	            break;
	            
	            default:
            	break; 
        	}
        }
	}
	
	/**
	 * obj must be a FavoriteData and the current screen the world map; the map moves to the
	 * favorite's position, then event arg1 is pushed.
	 */
	protected void favoriteGotoPlace(int arg1_, int arg2_, Object object_) 
	{
		WorldMapScreen worldMapScreen = (WorldMapScreen)mMainGame.getScreen();
		GmFavorite.FavoriteData fd = (GmFavorite.FavoriteData)object_;
		worldMapScreen.setSearchPos(fd.mPosX, fd.mPosY);
		worldMapScreen.pushEvent(arg1_);
		GmEnter.app.postRunnable(worldMapScreen);
	}
	  
	/**
	 * The current screen must be the world map; arg1 is the event id queued on it.
	 */
	protected void updateWorldMapTile(int arg1_, int arg2_, Object object_)
	{	
		WorldMapScreen worldMapScreen = (WorldMapScreen) (mMainGame.getScreen());
		worldMapScreen.pushEvent(arg1_);
		GmEnter.app.postRunnable(worldMapScreen);	
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only RESULT_OK is handled; cancelled or other results leave the game screens unchanged.
    	switch(resultCode)
    	{
    		case RESULT_OK:
    		{
    			// After the activity with id 1 returns data, the city screen gets the returned
    			// building id, -1 if none was sent, and event 6.
    			if (1 == mCurActivityId && data != null)
                {
    				long buildingid = data.getLongExtra("buildingid", -1);
    				CityScreen cityScreen = (CityScreen) (mMainGame.getScreen());
    				cityScreen.setBuilding(buildingid);
    				cityScreen.pushEvent(6);
    				GmEnter.app.postRunnable(cityScreen);
                }	
    			
    			// Requests 11 and 12 come from the editor, and a non-empty result updates one
    			// coordinate of the search position before event 176 is pushed.
    			if (11 == requestCode)
    			{
    				String str = data.getStringExtra("editortext");
    				if (str != null && str.length() > 0)
    		        {
    					WorldMapScreen mapScreen = (WorldMapScreen) (mMainGame.getScreen());
    					Vector2 posInfo = mapScreen.getSearchPos();
						// Only X is replaced; the existing Y is kept, and non-numeric text throws
						// in parseInt.
						posInfo.x = Integer.parseInt(str);
						mapScreen.setSearchPos((int)posInfo.x, (int)posInfo.y);
						mapScreen.pushEvent(176);
						GmEnter.app.postRunnable(mapScreen);
    				}
    			}
    			else if (12 == requestCode)
    			{
    				String str = data.getStringExtra("editortext");
    				if (str != null && str.length() > 0)
    		        {
    					WorldMapScreen mapScreen = (WorldMapScreen) (mMainGame.getScreen());
    					Vector2 posInfo = mapScreen.getSearchPos();
						posInfo.y = Integer.parseInt(str);
						mapScreen.setSearchPos((int)posInfo.x, (int)posInfo.y);
						mapScreen.pushEvent(176);
						GmEnter.app.postRunnable(mapScreen);
    				}
    			}
    			else if (13 == requestCode)
    			{
    				// Request 13 is city creation; the world map receives event 181.
    				WorldMapScreen mapScreen = (WorldMapScreen) (mMainGame.getScreen());
    				mapScreen.pushEvent(181);
    				GmEnter.app.postRunnable(mapScreen);
    			}
    			
                int guideWindow = requestCode;
    			// Build guide windows 4 to 10 (started with their window id as request code) report
    			// their new building the same way the build screen does, unless the branch above
    			// already did.
    			if ((4 == guideWindow ||
    					5 == guideWindow ||
    					6 == guideWindow ||
    					7 == guideWindow ||
    					8 == guideWindow ||
    					9 == guideWindow ||
    					10 == guideWindow) && data != null && 1 != mCurActivityId)
    			{
    				long buildingid = data.getLongExtra("buildingid", -1);
    				CityScreen cityScreen = (CityScreen) (mMainGame.getScreen());
    				cityScreen.setBuilding(buildingid);
    				cityScreen.pushEvent(6);
    				GmEnter.app.postRunnable(cityScreen);
    			}
    		}
    		break;
    		
    		default:
    			
    		break;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean ret;
    	
        // Back is always consumed; only the city screen shows the exit prompt, and on other
        // screens the key does nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	if (mMainGame.getScreen() instanceof CityScreen)
        	{
                ShowExitTipsDialog();
        	}
        	
        	ret = true;
        }
        else
        {
        	ret = super.onKeyDown(keyCode, event);
	    }
        
	    return ret;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause, so the two calls stay
        // paired with the lifecycle.
        DataEye.onResume(this);
    }
    
    
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
        DataEye.onPause(this);
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Undoes this instance's count unless the finish message already did.
    	if (mCounted)
    	{
    		mRefCount--;
    		mCounted = false;
    	}
    	
    	// The current engine screen is finished only for these five screen types; any other screen
    	// is left running.
    	if (MainGame.instance().getScreen() instanceof UnionMapScreen)
    	{
        	Log.e("guhu", "finish UnionMapScreen -----");
            MainGame.instance().finishScreen();
    	}
    	else if (MainGame.instance().getScreen() instanceof BattleScreen)
    	{
        	Log.e("guhu", "finish BattleScreen -----");
            MainGame.instance().finishScreen();
    	}
    	else if (MainGame.instance().getScreen() instanceof UnionBattleScreen)
    	{
        	Log.e("guhu", "finish UnionBattleScreen -----");
            MainGame.instance().finishScreen();
    	}
    	else if (MainGame.instance().getScreen() instanceof CityScreen)
    	{
        	Log.e("guhu", "finish CityScreen -----");
            MainGame.instance().finishScreen();
    	}
    	else if (MainGame.instance().getScreen() instanceof TranscriptMapScreen)
    	{
        	Log.e("guhu", "finish TranscriptMapScreen -----");
            MainGame.instance().finishScreen();
    	}
    }
    
    /**
     * The confirm button exits through platformLogin.SystemExit; cancel only closes the prompt.
     */
    public void ShowExitTipsDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.tips);
        builder.setMessage( R.string.exitMessage );
        builder.setPositiveButton( R.string.ok,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogi, int i)
            {
            	platformLogin.SystemExit();
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() 
    	{
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    public Context getAppContext() {
        return getApplicationContext();
    }
  
    /**
     * Shows the activities web page in a dialog that is kept while it exists and cleared on
     * dismissal.
     */
    public void showPopActivitiesDlg()
    {
		if (mPopActivitiesDlg == null)
		{
			LayoutInflater inflater;
			mPopActivitiesDlg = new Dialog(this, R.style.comdialog);
			
	  	  	inflater = getLayoutInflater();
	  	  	View popDlgView = inflater.inflate(R.layout.activities, null);
	
			Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (mPopActivitiesDlg != null)
					{
						mPopActivitiesDlg.dismiss();
					}
				}
			});
			
			mPopActivitiesDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (mPopActivitiesDlg != null)
					{
						mPopActivitiesDlg = null;
					}
				}
			});
			
			WebView webview = (WebView) popDlgView.findViewById(R.id.gmActivities_webView);  
			webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  
			  
			//设置不用系统自带的滚动条。  
			webview.setHorizontalScrollBarEnabled(false);  
			// Scroll bars are hidden; the page is ACTIVITIES_URL when NetWorkStatus is true,
			// otherwise the bundled asset huodong.html.
			webview.setVerticalScrollBarEnabled(false);    
		
			// 判断网络状态 
			if(NetWorkStatus())
			{
				//有网络时加载活动页面。 
				webview.loadUrl(ACTIVITIES_URL);  
			}
			else
			{  
				//如果没有连接网络调用本地网页；   
				webview.loadUrl("file:///android_asset/huodong.html");   
			}
			
			webview.getSettings().setJavaScriptEnabled(true);

			webview.setWebViewClient(new WebViewClient() 
			{ 
				
        	    // Returning true after loading the URL in this view keeps link navigation inside
        	    // the dialog's WebView.
        	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	    {
                    view.loadUrl(url);

                    return true;
                }
        	});   	
			mPopActivitiesDlg.setContentView(popDlgView);
			mPopActivitiesDlg.show();
		}
		else
		{
			if (!mPopActivitiesDlg.isShowing())
			{
				mPopActivitiesDlg.show();
			}
		}
    }
  	
  	/**
  	 * Returns false when there is no active network; otherwise returns the active network's
  	 * isAvailable result.
  	 */
  	private boolean NetWorkStatus()
  	{  
  		boolean netSataus = false;  
  		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
  		cwjManager.getActiveNetworkInfo();  
  		if (cwjManager.getActiveNetworkInfo() != null) 
  		{
  			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();  
  		}  
  		return netSataus;  
    } 
    
    //收到网络请求超时消息后, 取消网络等待框的显示,
    //若当前页面位于最前, 显示超时提示框并返回true。
    public boolean netTimeout()
    {
    	boolean ret = false;

    	cancelNetDialog();
    	ActivityManager am = (ActivityManager)MainActivity.this.getSystemService(ACTIVITY_SERVICE); 
		// getRunningTasks(1) returns at most one task, the one in front, and its top activity's
		// class name is compared below.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;  
		String topActivtyName = cn.getClassName();
		String curActivityName = MainActivity.this.getClass().getName();
		if(MainActivity.this.isChild())
		{
			//如果是子窗体。
			curActivityName = MainActivity.this.getParent().getClass().getName();
		}
		
		if(topActivtyName.equals(curActivityName))
    	{
			showOperationDialog(MainActivity.this.getString(R.string.nettimeout));
			ret = true;
    	}
		
		return ret;
    }
    
    public void showErrorDialog(int errorID)
    {
    	ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
       	ErrorMessage.ErrorInfo errorInfo = errorMessage.getErrorInfo(errorID);
       	// An unknown error id falls back to the generic network failure text.
       	if (errorInfo != null)
       	{
        	String title = errorInfo.mDesc;
        	showOperationDialog(title);
       	}
       	else
       	{
       		showOperationDialog(MainActivity.this.getString(R.string.netfailed));
       	}
    }
    
    public void showToast(String text)
    {
    	// The toast is created once with empty text and reused, so each call replaces the visible
    	// message.
    	if (mToast == null)
    	{
    		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	}
	    
    	mToast.setText(text);
    	mToast.show();
    }       
    
    /**
     * Same as the string variant, with the text taken from a string resource id.
     */
    public void showToast(int resId)
    {
    	if (mToast == null)
    	{
    		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	}
	    
    	mToast.setText(resId);
    	mToast.show();
    }
}
