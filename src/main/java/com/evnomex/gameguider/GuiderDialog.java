/*
 * Runs one step of an in-game tutorial as a full-screen dialog. It reads that step's numbered
 * entries, shows each entry's text and speaker, and places a clickable highlight with an arrow
 * over the control the player should press. createGuiderDialog shows the dialog and registers it
 * for socket answers, and onCreate then loads the step and runs entry 1. From there the next
 * button drives DialogCmdParseResponse and the highlight drives mainCmdParseResponse, each with
 * mDialogNo + 1. mDialogNo is the shared cursor: commands that act on an entry increment it, and
 * failed network answers decrement it, so pressing again retries the same entry.
 */
package com.evnomex.gameguider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.model.City;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.platform.platformLogin;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;

import java.util.ArrayList;
import java.util.List;

/**
 * Each dialog is also a socket listener, so server answers reach socketHandleMsg while it is
 * registered.
 */
public class GuiderDialog extends Dialog implements SocketMsgListener
{
	/**
	 * Set by createGuiderDialog and cleared only by closeGuiderDialog; calling dismiss alone
	 * leaves it pointing at a closed dialog.
	 */
	public static GuiderDialog instance = null;
	public String mDialogName = ""; //对话框名字
	public int mWindowID = 0; //窗口ID
	
	/**
	 * The bitmap house is keyed by the dialog name, created in onCreate and destroyed in dismiss,
	 * so it holds the arrow bitmaps only while the dialog is open.
	 */
	private BitmapResManager gmBitmapResManager = BitmapResManager.instance();
	private BitmapResManager.BitmapResHouse gmBitmapResHouse = null;
	private String bitmapHouseName = "";
	
	/**
	 * Supplies the item and step numbers, default panel position and, for training speedup, the
	 * timer task id as its extra object.
	 */
	private GuiderParameters.StartGuideParam mGuideParam = null;
	private gameGuider.guideStep mGuideStep = null;	
	private int mItemNo = 0;
	private int mStepNo = 0;
	/**
	 * Count of entries already consumed; entries are numbered from 1, so the entry to run next is
	 * always mDialogNo + 1.
	 */
	private int mDialogNo = 0;
	
	/**
	 * These are fractions of the screen, not pixels: onCreate multiplies them by
	 * Resource.SCREEN_WIDTH and SCREEN_HEIGHT.
	 */
	private float mMainwX = 0f;
	private float mMainwY = 0f;
	private float mDlgwX = 0f;
	private float mDlgwY = 0f;
	
	Context mContext = null;
	private AbsoluteLayout mGuiderView = null;
	private View mDlgView = null;
	private ImageView mGuideActor = null;
	private TextView mGuideWords = null;
	private Button mDlgButton = null;
	private Button mDlgEscape = null;
	private Button mOptButton = null;
	private ImageView mOptImageView = null;
	private Dialog mNetTipDlg = null;
	private TextView mNetTextView = null;
	/**
	 * One instance is kept and reused, so a new message replaces the old text instead of stacking
	 * dialogs.
	 */
	protected AlertDialog mOperationTipDlg = null;
	private ImageView mGuideAnimView = null;
	private Animation mAnimation = null;
	
	/**
	 * Gap in pixels between an arrow and the icon edge; nothing in this class assigns it, so
	 * arrows touch the icon.
	 */
	private int mDis = 0;
	/**
	 * Arrow placement modes for setGuideAnimView; FREE lets it pick the first side that fits on
	 * screen.
	 */
	private static final int ARROW_DIRECT_FREE = 0;
	private static final int ARROW_DIRECT_TOP 	= 1;
	private static final int ARROW_DIRECT_LEFT = 2;
	private static final int ARROW_DIRECT_BOTTOM = 3;
	private static final int ARROW_DIRECT_RIGHT = 4;
	
	/**
	 * Stores only the context and parameters; views are built later in onCreate.
	 */
	public GuiderDialog(Context context, int theme, GuiderParameters.StartGuideParam guideParam)
	{
		super(context, theme);
		this.mContext = context;
		mGuideParam = guideParam;
	}
	
	/**
	 * The name fields must be set before show(), because the first show() runs onCreate, which
	 * creates the bitmap house under bitmapHouseName. The listener is registered after show() so
	 * answers are only routed to a fully built dialog.
	 */
	public static GuiderDialog createGuiderDialog(Context context, GuiderParameters.StartGuideParam guideParam, String dlgName)
	{
		GuiderDialog dlg = new GuiderDialog(context, R.style.maskdialog, guideParam);
		dlg.mDialogName = dlgName;
		dlg.bitmapHouseName = dlgName;
		dlg.show();
		NetBusiness.PutSokcetListener(dlg);		
		
		instance = dlg;
		
		return dlg;
	}
	
	/**
	 * The public way to close: it also clears the static instance, which dismiss does not.
	 */
	public void closeGuiderDialog()
	{
		this.dismiss();
		
		instance = null;
	}
		
	/**
	 * Assumes onCreate has run, because mAnimation and mGuideAnimView are created there.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		
		// Unregistering first stops late server answers from driving a dialog that is no longer
		// visible.
		NetBusiness.RemoveSocketListener(this);
		
		// mAnimation is shared by the arrow and the highlight views, so resetting it and clearing
		// each view stops all the blinking together.
		mAnimation.reset();
		mGuideAnimView.clearAnimation();
		
		if  (null != mOptButton)
		{
			mOptButton.clearAnimation();	
		}
		if  (null != mOptImageView)
		{
			mOptImageView.clearAnimation();	
		}
				
		// Frees the arrow bitmaps loaded by setGuideAnimView.
		gmBitmapResManager.destroyBitmapResHouse(bitmapHouseName);		
	}




	/**
	 * Read by mainCmdParseResponse to advance another open dialog by one entry.
	 */
	public int getCurGuideDialogNo() {
		return mDialogNo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The house has to exist before setGuideAnimView loads arrows into it;
		// pushDialogAndIcontoWindow can reach that from the DialogCmdParseResponse call at the end
		// of this method.
		gmBitmapResManager.createBitmapResHouse(bitmapHouseName);
		gmBitmapResHouse = gmBitmapResManager.getBitmapResHouse(bitmapHouseName);
	
		int itemNo = mGuideParam.getGuideItemNo();
		int stepNo = mGuideParam.getGuideStepNo();
		// The step holds the numbered entries; every later lookup goes through
		// mGuideStep.getGuideDialog.
		mGuideStep = gameGuider.instance().getGuideItem(itemNo).getGuideStep(stepNo);			
		mItemNo = itemNo;
		// Publishes the active item number in a static field of guiderManager.
		guiderManager.GUIDEITEM = itemNo;
		mStepNo = stepNo;
		mDialogNo = 0;
		mWindowID = mGuideParam.mWindowID;
						
		mMainwX = mGuideParam.mMainwX;
		mMainwY = mGuideParam.mMainwY;
		mDlgwX = mGuideParam.mDlgwX;
		mDlgwY = mGuideParam.mDlgwY;
	
		// Child order matters. The arrow view goes in at index 0 and the panel at index 1, and
		// pushDialogAndIcontoWindow re-inserts the panel at index 1 so it stays just above the
		// arrow.
		mGuiderView = new AbsoluteLayout(this.mContext);
		mDlgView = this.getLayoutInflater().inflate(R.layout.guiderdialog, null);
		mGuideActor = (ImageView) mDlgView.findViewById(R.id.guider_actor);
		mGuideWords = (TextView) mDlgView.findViewById(R.id.guider_words);
		mDlgButton = (Button) mDlgView.findViewById(R.id.guider_next);
		dlgClick dlgListener = new dlgClick();
		mDlgButton.setOnClickListener(dlgListener);	
		mDlgEscape = (Button) mDlgView.findViewById(R.id.guider_escape);
		mDlgEscape.setOnClickListener(new escClick());		
		
		mGuideAnimView = new ImageView(this.mContext);
		// Loaded once and attached to the arrow here, then reused for later highlight views, so
		// they all share one timeline.
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha);
		mGuideAnimView.setAnimation(mAnimation);
		mAnimation.start();
		mGuiderView.addView(mGuideAnimView);
		mGuiderView.addView(mDlgView);
		
		// Example: mDlgwX 0.25 and mDlgwY 0.5 on an 800x480 screen put the panel's top-left corner
		// at (200, 240).
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				0, 0);
		params.x = (int)(Resource.SCREEN_WIDTH * mDlgwX);
		params.y = (int)(Resource.SCREEN_HEIGHT * mDlgwY);
		mDlgView.setLayoutParams(params);
		this.setContentView(mGuiderView);
		
		// Runs entry 1; mDialogNo is 0 here.
		DialogCmdParseResponse(mDialogNo + 1);
		
	}

	/*判断引导命令，内容是否显示，包括指向框，选项按钮等*/
	private void pushDialogAndIcontoWindow(int dialogNo)
	{
		//清除引导指示图标
		this.mGuiderView.removeView(mOptButton);
		// Highlights from the previous entry are taken down before new ones are made, so only the
		// current entry's target is shown.
		if  (null != mOptImageView)
		{
			mOptImageView.clearAnimation();
			mOptImageView.setVisibility(View.INVISIBLE);
		}
		this.mGuiderView.removeView(mOptImageView);
				
		//根据数据包设置对话内容和设置引导指示图标提示
		guiderManager.instance();
		// Takes the entry by the number passed in, not by mDialogNo, which the caller may already
		// have advanced.
		gameGuider.guideDialog dialog = this.mGuideStep.getGuideDialog(dialogNo);
		float mainwXTmp = dialog.mDlgwX;
		float mainwYTmp = dialog.mDlgwY;
		
		// Both coordinates must be non-negative to move the panel. A pair such as (-1, 0.3) leaves
		// it where it was, and an accepted pair also becomes the new mDlgwX and mDlgwY.
		if (mainwXTmp >= 0 && mainwYTmp >= 0)//如果没有数据包设置向导窗口位置，则采用默认的
		{
			mDlgwX = mainwXTmp;
			mDlgwY = mainwYTmp;
			AbsoluteLayout.LayoutParams Dlgparams = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					0, 0);
			Dlgparams.x = (int)(Resource.SCREEN_WIDTH * mDlgwX);
			Dlgparams.y = (int)(Resource.SCREEN_HEIGHT * mDlgwY);
			mDlgView.setLayoutParams(Dlgparams);			
		}
				
		mGuideWords.setText(dialog.mContent);
		int iconID = dialog.mIcon;
		gameGuider.guideIconInfo iconInfo = null;
		// A fresh button and image view are built for every entry, and the single params object is
		// applied to whichever one ends up placed.
		this.mOptButton = new Button(this.mContext);
		
		mOptImageView = new ImageView(this.mContext);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				0, 0);
		// These ids point at real controls on other screens. A Button is laid over the control,
		// and pressing it runs mainCmdParseResponse. The size, position and look come from the
		// screen or guider object that owns the control.
		if( (1 == iconID) || (2 == iconID) || (4 == iconID) ||
			(12 == iconID) || (13 == iconID) || (14 == iconID) ||
			(15 == iconID) || (16 == iconID) || (17 == iconID) ||
			(18 == iconID) || (19 == iconID) || (20 == iconID) ||
			(21 == iconID) || (22 == iconID) || (23 == iconID) ||
			(25 == iconID) || (27 == iconID) || (28 == iconID) ||
			(29 == iconID) || (30 == iconID) || (31 == iconID) ||
			(32 == iconID) || (33 == iconID) || (34 == iconID) ||
			(35 == iconID) || (36 == iconID) || (37 == iconID) ||
			(38 == iconID))
		{
			switch(iconID)
			{
				case 1:
					iconInfo = CityScreen.instance.getGuideIconInfo(1);
					// Only some cases copy the icon size. The others keep WRAP_CONTENT, so the
					// background drawable decides the button's size.
					params.width = (int) iconInfo.mIconWidth;
					params.height = (int) iconInfo.mIconHeight;
					mOptButton.setBackgroundResource(R.drawable.btnpress_maintask);					
					break;
				case 2:
					iconInfo = JobSystemGuider.instance.getGuideIconInfo(2);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);	
					break;
				case 4:
					iconInfo = BuildGuider.instance.getGuideIconInfo(4);
					mOptButton.setBackgroundResource(R.drawable.btnpress_create);	
					break;
				case 12:
					iconInfo = DepotUpGuider.instance.getGuideIconInfo(12);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					mOptButton.setGravity(Gravity.CENTER);	
					mOptButton.setPadding(5, 5, 5, 5);
					// Button labels come from the game text table, looked up by key.
					String tmp = ConfigRes.instance().getGameText(false).get("upgrade");
					mOptButton.setText(tmp);
					break;
				case 13:
					iconInfo = DepotUpGuider.instance.getGuideIconInfo(13);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					mOptButton.setGravity(Gravity.CENTER);	
					mOptButton.setPadding(5, 5, 5, 5);
					tmp = ConfigRes.instance().getGameText(false).get("speedup");
					mOptButton.setText(tmp);
					break;
				case 14:
					iconInfo = SpeedupGuider.instance.getGuideIconInfo(14);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn2);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					mOptButton.setPadding(5, 5, 5, 5);
					tmp = ConfigRes.instance().getGameText(false).get("confirm");
					mOptButton.setText(tmp);
					break;
				case 15:
					iconInfo = DepotUpGuider.instance.getGuideIconInfo(15);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);
					break;
				case 16:
					iconInfo = CollegeGuider.instance.getGuideIconInfo(16);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn2);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					tmp = ConfigRes.instance().getGameText(false).get("learn");
					mOptButton.setText(tmp);
					break;
				case 17:
					iconInfo = TechUpGuider.instance.getGuideIconInfo(17);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					tmp = ConfigRes.instance().getGameText(false).get("learn");
					mOptButton.setText(tmp);
					break;
				case 18:
					iconInfo = CollegeGuider.instance.getGuideIconInfo(18);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);
					break;
				case 19:
					iconInfo = BarracksGuider.instance.getGuideIconInfo(19);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn2);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					tmp = ConfigRes.instance().getGameText(false).get("train");
					mOptButton.setText(tmp);
					break;
				case 20:
					iconInfo = TrainCorpsGuider.instance.getGuideIconInfo(20);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					tmp = ConfigRes.instance().getGameText(false).get("train");
					mOptButton.setText(tmp);
					break;
				case 21:
					iconInfo = BarracksGuider.instance.getGuideIconInfo(21);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn2);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					tmp = ConfigRes.instance().getGameText(false).get("speedup");
					mOptButton.setText(tmp);
					break;
				case 22:
					iconInfo = BarracksGuider.instance.getGuideIconInfo(22);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);	
					break;
				case 23://返回内城
					iconInfo = CityScreen.instance.getGuideIconInfo(23);
					params.width = (int) iconInfo.mIconWidth;
					params.height = (int) iconInfo.mIconHeight;
					mOptButton.setBackgroundResource(R.drawable.btnpress_mainmap);	
					break;
				case 25://世界地图风貌
					iconInfo = WorldMapGuider.instance.getGuideIconInfo(25);
					// The button is transparent and sized to the texture "w_explore_nf" from the
					// texture asset manager. It covers the control drawn underneath without hiding
					// it.
					mOptButton.setBackgroundResource(R.color.transparent);
					AssetManager res = TextureRes.instance().getAssetManager();
					GmTexture texture = res.get("w_explore_nf", GmTexture.class);
					params.width = texture.getWidth();
					params.height = texture.getHeight();
					break;
				case 27:
					iconInfo = ExploreGuider.instance.getGuideIconInfo(27);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					mOptButton.setGravity(Gravity.CENTER);	
					mOptButton.setPadding(5, 5, 5, 5);
					tmp = ConfigRes.instance().getGameText(false).get("confirm");
					mOptButton.setText(tmp);
					break;
				case 28:
					iconInfo = WorldMapGuider.instance.getGuideIconInfo(28);
					params.width = (int) iconInfo.mIconWidth;
					params.height = (int) iconInfo.mIconHeight;
					mOptButton.setBackgroundResource(R.drawable.btn_close_nf);
					break;
				case 29://行动列表界面
					iconInfo = CityScreen.instance.getGuideIconInfo(29);
					mOptButton.setBackgroundResource(R.drawable.btnpress_mainaction);
					break;
				case 30:
					iconInfo = MiliActionGuider.instance.getGuideIconInfo(30);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);		
					break;
				case 31:
					iconInfo = JobSystemGuider.instance.getGuideIconInfo(31);
					params.width = (int) iconInfo.mIconWidth;
					params.height = (int) iconInfo.mIconHeight;
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn2);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					mOptButton.setGravity(Gravity.CENTER);	
					mOptButton.setPadding(5, 5, 5, 5);
					// Copies the label of the job button that JobSystemGuider currently points at,
					// so the overlay reads the same as the control beneath it.
					mOptButton.setText(((Button) JobSystemGuider.instance.findViewById(JobSystemGuider.instance.getGuideJobID())).getText());
					break;
				case 32:
					iconInfo = SeeJobGuider.instance.getGuideIconInfo(32);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);
					break;
				case 33:
					// Takes JobSystemGuider's icon info for id 31, not 33, so it sits on the same
					// spot as case 31.
					iconInfo = JobSystemGuider.instance.getGuideIconInfo(31);
					params.width = (int) iconInfo.mIconWidth;
					params.height = (int) iconInfo.mIconHeight;
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn2);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	
					mOptButton.setGravity(Gravity.CENTER);	
					mOptButton.setPadding(5, 5, 5, 5);
					mOptButton.setText(((Button) JobSystemGuider.instance.findViewById(JobSystemGuider.instance.getGuideJobID())).getText());
					break;
				case 34:
					iconInfo = SeeJobGuider.instance.getGuideIconInfo(34);
					mOptButton.setBackgroundResource(R.drawable.btnpress_combtn);
					mOptButton.setTextColor(this.mContext.getResources().getColor(R.color.White));
					mOptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);	
					mOptButton.setGravity(Gravity.CENTER);	
					mOptButton.setPadding(5, 5, 5, 5);
					// Only the button width is forced from the icon info; params keeps
					// WRAP_CONTENT.
					mOptButton.setWidth((int) iconInfo.mIconWidth);
					tmp = ConfigRes.instance().getGameText(false).get("getaward");
					mOptButton.setText(tmp);
					break;
				case 35:
					iconInfo = CityScreen.instance.getGuideIconInfo(35);
					mOptButton.setBackgroundResource(R.drawable.guide_select);
					// These overlays blink with the shared animation and, below, get no arrow.
					mOptButton.setAnimation(mAnimation);
					params.width = (int) iconInfo.mIconWidth;
					params.height = (int) iconInfo.mIconHeight;
					break;
				case 36:
					iconInfo = ResInfoGuider.instance.getGuideIconInfo(36);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);	
					break;
				case 37:
					iconInfo = CityScreen.instance.getGuideIconInfo(37);
					mOptButton.setBackgroundResource(R.drawable.guide_select);
					mOptButton.setAnimation(mAnimation);
					params.width = (int) iconInfo.mIconWidth;
					params.height = (int) iconInfo.mIconHeight;
					break;
				case 38:
					iconInfo = HeroGuider.instance.getGuideIconInfo(38);
					mOptButton.setBackgroundResource(R.drawable.btnpress_back);	
					Log.e("guidedbg", "HERO_CLOSE_BUTTON X ---> " + iconInfo.mIconX + " Y ---> " + iconInfo.mIconY);
					break;
			}
			
			// Every case in this branch shares the same click handling and is positioned at the
			// icon's own x and y.
			mOptButton.setOnClickListener(new mainClick());
			this.mGuiderView.addView(mOptButton);		
			params.x = (int)iconInfo.mIconX;
			params.y = (int)iconInfo.mIconY;
			mOptButton.setLayoutParams(params);
			
			// Id 14 always gets an arrow below it. Ids 35 and 37 get none, and all other ids let
			// setGuideAnimView pick a side.
			if (14 == iconID)
			{
				setGuideAnimView(iconInfo.mIconX, iconInfo.mIconY, iconInfo.mIconWidth, iconInfo.mIconHeight, ARROW_DIRECT_BOTTOM);
			}
			else if(35 == iconID || 37 == iconID)
			{
				//ignore
			}
			else
			{
				setGuideAnimView(iconInfo.mIconX, iconInfo.mIconY, iconInfo.mIconWidth, iconInfo.mIconHeight, ARROW_DIRECT_FREE);
			}
			
		}
		else if( (3 == iconID) || (5 == iconID) || (6 == iconID) || (7 == iconID) ||
				 (8 == iconID) || (9 == iconID) || (10 == iconID) || (11 == iconID))
		{ //内城图标
			// Ids 3 and 5 to 11 are all resolved by CityScreen; they become a blinking image over
			// the icon that runs mainCmdParseResponse when pressed.
			switch(iconID)
			{
			case 3:
				iconInfo = CityScreen.instance.getGuideIconInfo(3);
				break;
			case 5:
				iconInfo = CityScreen.instance.getGuideIconInfo(5);
				break;
			case 6:
				iconInfo = CityScreen.instance.getGuideIconInfo(6);
				break;
			case 7:
				iconInfo = CityScreen.instance.getGuideIconInfo(7);
				break;
			case 8:
				iconInfo = CityScreen.instance.getGuideIconInfo(8);
				break;
			case 9:
				iconInfo = CityScreen.instance.getGuideIconInfo(9);
				break;
			case 10:
				iconInfo = CityScreen.instance.getGuideIconInfo(10);
				break;
			case 11:
				iconInfo = CityScreen.instance.getGuideIconInfo(11);
				break;
			}
			
			mOptImageView.setBackgroundResource(R.drawable.guide_select);
			mOptImageView.setAnimation(mAnimation);
			params.width = (int) iconInfo.mIconWidth;
			params.height = (int) iconInfo.mIconHeight;
			mOptImageView.setOnClickListener(new mainClick());
			this.mGuiderView.addView(mOptImageView);		
			params.x = (int)iconInfo.mIconX;
			params.y = (int)iconInfo.mIconY;
			mOptImageView.setLayoutParams(params);
		}
		else if(24 == iconID)
		{			
			// Unlike the other highlights, this one uses dlgClick, so pressing it advances through
			// DialogCmdParseResponse.
			iconInfo = WorldMapGuider.instance.getGuideIconInfo(24);
			mOptImageView.setBackgroundResource(R.drawable.guide_select);
			mOptImageView.setAnimation(mAnimation);
			params.width = (int) iconInfo.mIconWidth;
			params.height = (int) iconInfo.mIconHeight;
			mOptImageView.setOnClickListener(new dlgClick());
			this.mGuiderView.addView(mOptImageView);		
			params.x = (int)iconInfo.mIconX;
			params.y = (int)iconInfo.mIconY;
			mOptImageView.setLayoutParams(params);
		}
		else if(26 == iconID)
		{			
			// This image gets no background, listener or size, so it stays WRAP_CONTENT. The next
			// button is made visible so the player advances with it instead.
			iconInfo = ExploreGuider.instance.getGuideIconInfo(26);
			this.mGuiderView.addView(mOptImageView);		
			params.x = (int)iconInfo.mIconX;
			params.y = (int)iconInfo.mIconY;
			mOptImageView.setLayoutParams(params);
			mDlgButton.setVisibility(View.VISIBLE);
		}
		
		
		// An entry with empty text hides the panel. The next entry with text re-attaches it at
		// index 1, and the getParent check stops it from being added twice.
		if(dialog.mContent.equals(""))
		{
			this.mGuiderView.removeView(mDlgView);	
		}
		else if (null == mDlgView.getParent())
		{
			this.mGuiderView.addView(mDlgView, 1);
		}
		this.mGuiderView.invalidate();
	}
	
	/**
	 * Handles entries driven by the next button. The escape button shows only before any entry of
	 * item 1, step 1 is consumed, and only when GUIDE_PHASE is not 1. mDialogNo is tested here
	 * before any increment below.
	 */
	public void DialogCmdParseResponse(int dialogNo)
	{
		gameGuider.guideDialog dialog = this.mGuideStep.getGuideDialog(dialogNo);
		if (mItemNo == 1 && mStepNo == 1 && mDialogNo == 0)
		{
			if (guiderManager.GUIDE_PHASE == 1)
			{
				mDlgEscape.setVisibility(View.INVISIBLE);
			}
			else
			{
				mDlgEscape.setVisibility(View.VISIBLE);
			}
		}
		else 
		{
			mDlgEscape.setVisibility(View.INVISIBLE);
		}
		
		
		// A missing entry does nothing and leaves mDialogNo unchanged.
		if (null != dialog)
		{
			// Actor values other than 1 and 2 keep the image from the previous entry.
			if (1 == dialog.mDlgActor) //女引导者
			{
				mGuideActor.setImageResource(R.drawable.guider_girl);
			}
			else if(2 == dialog.mDlgActor) //男兵引导
			{
				mGuideActor.setImageResource(R.drawable.guider_soldier);
			}
			
			
			int guideCmd = dialog.mCmd;
			// Only commands 3, 7, 14, 15 and 16 consume the entry. Any other command leaves
			// mDialogNo as it was, so the next press reads the same entry again.
			switch (guideCmd)
			{
				case 3: //next
					mDialogNo++;
					this.mDlgButton.setVisibility(View.VISIBLE);
					this.mGuideWords.setText(dialog.mContent);
					break;
				case 7:
					mDialogNo++;
					// The next button is hidden, so the only way forward is the highlight that
					// pushDialogAndIcontoWindow places.
					this.mDlgButton.setVisibility(View.INVISIBLE);
					this.pushDialogAndIcontoWindow(dialogNo);
					break;
				case 14:
					{
						mDialogNo++;
						mGuideWords.setText(dialog.mContent);
						
						String tip = ConfigRes.instance().getGameText(false).get("finish");
						// The next button is relabelled and rewired to mainClick for the rest of
						// this dialog's life, since onCreate attaches dlgClick only once.
						mDlgButton.setText(tip);
						mDlgButton.setOnClickListener(new mainClick());						
					}
					break;
				case 15:
					mDialogNo++;
					//向导跳转到别的sence
					platformLogin.instance.postMessage(65545, 0, 0, null);
					break;
				case 16:
					{
						mDialogNo++;
						guiderManager manager = guiderManager.instance();
						// Posts message 14 to guiderManager, carrying the item and step numbers.
						manager.postMessage(14, mItemNo, mStepNo, null);
					}
					break;
			}
		}
	}
	
	
	/**
	 * Handles entries driven by a highlight press, or chained from a successful server answer.
	 * Commands 5, 6, 9, 10, 11, 12 and 13 post a message to guiderManager, and commands 101 to 116
	 * send a network request and show the waiting dialog. Unknown commands and missing entries
	 * change nothing.
	 */
	public void mainCmdParseResponse(int dialogNo)
	{
		guiderManager manager = guiderManager.instance();
		gameGuider.guideDialog dialog = this.mGuideStep.getGuideDialog(dialogNo);
		if (null != dialog)
		{
			int guideCmd = dialog.mCmd;
			
			if(guideCmd == 5)
			{
				mDialogNo++;
				// Command 5 posts message 7; the other branches map 6 to 8, 9 to 5, 11 to 9, 12 to
				// 10, 13 to 11 and 10 to 6.
				manager.postMessage(7, mItemNo, mStepNo, null);
			}
			else if(guideCmd == 6)
			{
				mDialogNo++;
				manager.postMessage(8, mItemNo, mStepNo, null);			
			}
			else if(guideCmd == 9)
			{
				mDialogNo++;
				manager.postMessage(5, mItemNo, mStepNo, null);				
			}
			else if(guideCmd == 11)
			{
				mDialogNo++;
				manager.postMessage(9, mItemNo, mStepNo, null);			
			}
			else if(guideCmd == 12)
			{
				mDialogNo++;
				manager.postMessage(10, mItemNo, mStepNo, null);				
				// When the step's window is 21, the dialog registered as "JobSystemGuider" is also
				// moved on by one entry.
				int windowID = this.mGuideStep.mWindow; 
				if (21 == windowID)
				{
					GuiderDialog tmpdialog = GuiderDialogManager.instance().getGuiderDialog("JobSystemGuider");
					int curDlgNo = tmpdialog.getCurGuideDialogNo();
					tmpdialog.DialogCmdParseResponse(curDlgNo + 1);
				}
			}
			else if(guideCmd == 13)
			{
				mDialogNo++;
				// Command 13 sends the entry's window number where the other branches send the
				// step number.
				manager.postMessage(11, mItemNo, dialog.mWindow, null);				
			}
			else if(guideCmd == 10)
			{
				mDialogNo++;
				manager.postMessage(6, mItemNo, mStepNo, null);					
			}
			else if(guideCmd == 101)//任务列表
			{
				mDialogNo++;
				RequestTaskList();
			}
			else if(guideCmd == 109) //升级仓库
			{
				mDialogNo++;
				RequestUpgradeDepot();
			}
			else if(guideCmd == 110) //加速仓库
			{
				mDialogNo++;
				RequestSpeedupDepot();				
			}
			else if(guideCmd == 111) //升级
			{
				mDialogNo++;
				RequestUpgradeTech();				
			}
			else if(guideCmd == 112)
			{
				mDialogNo++;
				RequestTrainCorps();					
			}
			else if(guideCmd == 113)
			{
				mDialogNo++;
				RequestSpeedupTrain();					
			}
			else if(guideCmd == 114)//获取世界地图信息
			{
				mDialogNo++;
				RequestWorldTilesData();
			}
			else if(guideCmd == 115)//探险之旅
			{
				mDialogNo++;
				RequestExplore();
			}
			else if(guideCmd == 116)//接受轩辕部落奖励，完成任务
			{
				mDialogNo++;
				RequestAwards();
			}
			else if(guideCmd == 102 || guideCmd == 103 || guideCmd == 104 || guideCmd == 105 || 
				    guideCmd == 106 || guideCmd == 107 || guideCmd == 108) //请求建造或者开垦
			{
				// Maps the command to a building type. For example, 104 gives type 1, which
				// RequestBuildResbuild sends with sequence 1.
				mDialogNo++;	
				int buildType = 0;
				
				switch(guideCmd)
				{
				case 102:
					buildType = 5;
					break;
				case 103:
					buildType = 4;
					break;
				case 104:
					buildType = 1;
					break;
				case 105:
					buildType = 3;
					break;
				case 106:
					buildType = 2;
					break;
				case 107:
					buildType = 13;
					break;
				case 108:
					buildType = 9;
					break;
				}
				
				RequestBuildResbuild(buildType); 							
			}
		}
	}
	
	/*获取任务ID响应*/
	public boolean getJobsListRespHandle(ProtoPlayer.Jobs answer)
	{
		// Answer to the job list request. On OK it stores the jobs in GmCenter, posts message 7
		// and returns true. Otherwise it shows the server's error text when there is an answer,
		// and steps mDialogNo back so the same press can be retried.
		boolean handled = false;
		cancelNetDialog();
		
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			List<ProtoPlayer.Job> jobsList = answer.getJobsList();
			Player.GmJobsList gmJobsList = GmCenter.instance().getJobsList();
			gmJobsList.setJobsList(jobsList);
			handled = true;
			//sending message to GameGuider
			guiderManager manager = guiderManager.instance();
			manager.postMessage(7, mItemNo, mStepNo, null);
		}
		else
		{
			if (null != answer)
			{
				int errorCode = answer.getErrCode().getNumber();
				this.showErrorDialog(errorCode);
			}
			mDialogNo--;
		}
		return handled;
	}
	
	/*响应请求建造内城建筑，地图上迷雾处开垦*/
	public boolean BuildRespHandle(ProtoPlayer.BuildAnswer answer)
	{
		// On success this chains straight into the next highlight command without another press.
		// Both outcomes return false.
		this.cancelNetDialog();
		
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			mainCmdParseResponse(mDialogNo+1);
		}
		else
		{
			if (null != answer)
			{
				int errorCode = answer.getErrCode().getNumber();
				this.showErrorDialog(errorCode);
			}
			mDialogNo--;
		}
		return false;		
	}
	
	/*升级内城建筑*/
	public boolean UpgradeRespHandle(ProtoPlayer.UpgradeAnswer answer)
	{
		// On success the next entry is run through DialogCmdParseResponse instead of
		// mainCmdParseResponse.
		this.cancelNetDialog();
		
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			DialogCmdParseResponse(mDialogNo+1);
		}
		else
		{
			if (null != answer)
			{
				int errorCode = answer.getErrCode().getNumber();
				this.showErrorDialog(errorCode);
			}
			mDialogNo--;
		}
		return false;	
	}
	
	/*加速响应*/
	public boolean SpeedupRespHandle(ProtoPlayer.SpeedupAnswer answer)
	{
		// Same pattern as BuildRespHandle: success moves to the next highlight command, and
		// failure rolls mDialogNo back.
		this.cancelNetDialog();
		
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			mainCmdParseResponse(mDialogNo+1);
		}
		else
		{
			if (null != answer)
			{
				int errorCode = answer.getErrCode().getNumber();
				this.showErrorDialog(errorCode);
			}
			mDialogNo--;
		}
		return false;		
	}
	
	/*获取世界地图图块信息响应*/
	public boolean getWorldTilesRespHandle(ProtoPlayer.TilesAnswer answer)
	{
		// On success the tile answer itself is passed along as the message object, so the receiver
		// can use the tile data.
		boolean handled = false;
		this.cancelNetDialog();
	
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			handled = true;
			guiderManager manager = guiderManager.instance();
			manager.postMessage(7, mItemNo, mStepNo, answer);
		}
		else
		{
			if (null != answer)
			{
				int errorCode = answer.getErrCode().getNumber();
				this.showErrorDialog(errorCode);
			}
			mDialogNo--;
		}
		return handled;
	}
	
	/*设置向导ID*/
	public boolean setNewcomerInfoV3Resp(ProtoPlayer.NewcomerGuideInfoV2Answer answer)
	{
		// Success marks the tutorial finished at this item and closes every guider window. For
		// item 15 and above, the job id from the answer is also posted to MainActivity.
		boolean handled = false;
		this.cancelNetDialog();
	
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			handled = true;
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			player.mGuideFinish = true;
			player.mGuideStage = mItemNo;
			guiderManager manager = guiderManager.instance();
			manager.shutAllGuiderWindow();
			if(mItemNo >= 15)
			{
				int  jobID = answer.getJobId();				
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				mainActivity.postMessage(65544, jobID, 0, null, null);					
			}
			
		}
		else
		{
			if (null != answer)
			{
				int errorCode = answer.getErrCode().getNumber();
				this.showErrorDialog(errorCode);
			}
			mDialogNo--;
		}
		return handled;		
	}

	
	
	//================================ 处理无关的请求响应 ========================================
	public void showNetErrorDialog(int errorCode)
	{
		// For failures reported outside the response handlers; it applies the same rollback so the
		// entry can be retried.
		this.showErrorDialog(errorCode);
		this.mDialogNo--;
	}
	
	
	/**
	 * Only message 61442 is handled, and arg1 decides which answer type msg.obj is cast to. Every
	 * other message returns false.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) 
	{
		boolean handled = false;
		switch(msg.what) 
		{
		case 61442:
			if(63 == msg.arg1)
			{
				handled = getJobsListRespHandle((ProtoPlayer.Jobs)msg.obj);
			}
			else if(37 == msg.arg1)
			{
				handled = getWorldTilesRespHandle((ProtoPlayer.TilesAnswer)msg.obj);
			}
			else if(109 == msg.arg1)
			{
				handled = setNewcomerInfoV3Resp((ProtoPlayer.NewcomerGuideInfoV2Answer)msg.obj);
			}
			break;
		}
		return handled;
	}
	
	//用于临时网络请求
	public void showNetDialog(String info)
	{
		// Created on first use and kept until cancelNetDialog. The progress bar is sized to the
		// progress_1 bitmap. A failed show() is only logged, and the dialog stays stored, so the
		// next call tries show() again.
		if(this.mNetTipDlg == null)
		{
			Dialog dlg = new Dialog(this.mContext, R.style.comdialog);
			View v = getLayoutInflater().inflate(R.layout.layout_nettipdialog2, null);
			dlg.setContentView(v);
			
			Bitmap b = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.progress_1);
			ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
			progressBar.getLayoutParams().height = b.getHeight();
			progressBar.getLayoutParams().width = b.getWidth();
			progressBar.invalidate();
			try{
				this.mNetTipDlg = dlg;
				this.mNetTipDlg.show();
			}catch(Exception e){
				Log.i("guidedbg", "---showNetDialog: msg:" + e.getMessage());
			}
		}
		else if(!this.mNetTipDlg.isShowing())
		{
			try{
				this.mNetTipDlg.show();
			}catch(Exception e){
				Log.i("guidedbg", "---showNetDialog: msg:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Three cases: with no dialog yet, one is built and shown; if it exists but is hidden, it gets
	 * the new text and is shown again; if it is already showing, only its text changes. The OK
	 * button has an empty handler and just closes it.
	 */
	public void showOperationDialog(String info)
	{
		if(this.mOperationTipDlg == null)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
	    	b.setIcon(R.drawable.icon);
	    	b.setTitle(R.string.tips);
	    	b.setMessage(info);
	    	b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {                   
		        public void onClick(DialogInterface dialog, int whichButton)
				{	            	            	
				}
	    	});
	    	try{
		    	this.mOperationTipDlg = b.create();
		    	this.mOperationTipDlg.show();
	    	}catch(Exception e){
	    		Log.i("guidedbg", "---showOperationDialog: msg:" + e.getMessage());
	    	}
		}
		else if(!this.mOperationTipDlg.isShowing())
		{
			mOperationTipDlg.setMessage(info);
			try{
				this.mOperationTipDlg.show();
			}catch(Exception e){
				Log.i("guidedbg", "---showOperationDialog: msg:" + e.getMessage());
			}
		}
		else
		{
			mOperationTipDlg.setMessage(info);
		}
	}
	
	/**
	 * Closes the waiting dialog and shows the timeout text. It always returns true.
	 */
	public boolean netTimeout()
	{
		this.cancelNetDialog();
		
		String tip = ConfigRes.instance().getGameText(false).get("nettimeout");	
		this.showOperationDialog(tip);
		
		return true;
	}
	
	/**
	 * Setting the field to null means the next showNetDialog builds a fresh dialog.
	 */
	public void cancelNetDialog()
	{
		if (this.mNetTipDlg != null)
		{
			this.mNetTipDlg.dismiss();
			this.mNetTipDlg = null;
		}
	}
	
	/**
	 * An error id with no entry in the error table shows nothing.
	 */
	public void showErrorDialog(int errorId)
	{	
		ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
		ErrorMessage.ErrorInfo errorInfo = errorMessage.getErrorInfo(errorId);
		if(null != errorInfo)
		{
			String text = errorInfo.mDesc;
			this.showOperationDialog(text);
		}
	}
	
	
	/**
	 * Every click reads mDialogNo at click time, so it always targets the entry after the last one
	 * consumed.
	 */
	private class dlgClick implements Button.OnClickListener {
		public void onClick(View v)
		{
			DialogCmdParseResponse(mDialogNo+1);
		}    	
	};
	
	private class escClick implements Button.OnClickListener {
		public void onClick(View v)
		{
			ShowEscapeTipsDialog();
		}    	
	};
	
	private class mainClick implements Button.OnClickListener {
		public void onClick(View v)
		{
			mainCmdParseResponse(mDialogNo+1);
		}    	
	};
	
	/**
	 * Sends the request and shows the waiting dialog; the answer arrives through socketHandleMsg.
	 */
	private void RequestTaskList()
	{
		NetBusiness.getEnabledJobs(ProtoBasis.eJobType.JT_ANY);
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);					
	}
	
	/**
	 * Maps building type to sequence number. For example, type 5 sends sequence 2, and types not
	 * listed send sequence 0.
	 */
	private void RequestBuildResbuild(int buildType)
	{
		int buildSeq = 0;
		
		switch(buildType)
		{
		case 1:
			buildSeq = 1;
			break;
		case 2:
			buildSeq = 11;
			break;
		case 3:
			buildSeq = 10;
			break;
		case 4:
			buildSeq = 4;
			break;
		case 5:
			buildSeq = 2;
			break;
		case 9:
			buildSeq = 8;
			break;
		case 13:
			buildSeq = 9;
			break;
		}
		
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		NetBusiness.createBuilding(buildType, gmCityInfo.mCityId, 0L, buildSeq);	
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);			
	}
	
	/**
	 * Upgrades the depot in the current city. The answer returns through UpgradeRespHandle.
	 */
	private void RequestUpgradeDepot()
	{
		long cityID = GmCenter.instance().getGmCityInfo().mCityId;
		NetBusiness.upgradeBuilding(GMID.BUILDINGID.ID_DEPOT, cityID, 1, 6, 0, 0, 6);
		
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);	
	}
	
	/**
	 * With time left, the depot's pending upgrade event is looked up in GmTimerQueue and its id is
	 * sent in a speedup request. With no time left, the speedup window is closed, DepotUpGuider is
	 * notified, and the next command runs at once with no request.
	 */
	private void RequestSpeedupDepot()
	{
		float residueTime = SpeedupGuider.instance.getResidueTime();
		if (residueTime > 0)
		{
			GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();	
			GmDelayEvent.GmUpgradedTime upgradedTime = new GmDelayEvent.GmUpgradedTime();
			gmTimerQueue.getUpgradedTime(GMID.BUILDINGID.ID_DEPOT, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, upgradedTime);
			// The event id is filled in by getUpgradedTime through the object passed to it.
			long SpTask = upgradedTime.mId;
			ConfigRes.instance().getSpeedUp(false).size();
			NetBusiness.speedup(1, SpTask, 2);
			String tip = ConfigRes.instance().getGameText(false).get("netgetting");
			this.showNetDialog(tip);		
		}
		else
		{
			SpeedupGuider.instance.shutSpeedupGuiderWindow();
			DepotUpGuider.instance.postMessage(101, 0, 0, null);
			this.mainCmdParseResponse(mDialogNo + 1);//已经完成，直接实现下一条响应命令
		}		
	}
	
	/**
	 * Sends an upgrade request for the current city and shows the waiting dialog.
	 */
	private void RequestUpgradeTech()
	{
		long cityID = GmCenter.instance().getGmCityInfo().mCityId;
		NetBusiness.upgradeBuilding(0L, cityID, 2, 0, 0, 0, 0);
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);				
	}
	
	/**
	 * Requests training of five footmen at the barracks of the current city.
	 */
	private void RequestTrainCorps()
	{
		ProtoPlayer.ForcesBranch.Builder forcesBranch = ProtoPlayer.ForcesBranch.newBuilder();
		forcesBranch.setType(ProtoBasis.eForcesBranch.FOOTMAN);
		forcesBranch.setNumber(5);

		long playerID = GmCenter.instance().getPlayer().mPlayerId;
		long cityID = GmCenter.instance().getGmCityInfo().mCityId;
		NetBusiness.TrainCorps(playerID, cityID, GMID.BUILDINGID.ID_BARRACKS, forcesBranch.build());
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);				
	}
	
	/**
	 * Same two paths as RequestSpeedupDepot. Here the timer task id is not looked up; it is taken
	 * from the guide parameter's extra object, which must hold a non-null Long.
	 */
	private void RequestSpeedupTrain()
	{
		float residueTime = SpeedupGuider.instance.getResidueTime();
		if (residueTime > 0)
		{
			long SpTask = (Long)mGuideParam.getExtraObject();
			ConfigRes.instance().getSpeedUp(false).size();
			NetBusiness.speedup(2, SpTask, 2);
			String tip = ConfigRes.instance().getGameText(false).get("netgetting");
			this.showNetDialog(tip);		
		}
		else
		{
			SpeedupGuider.instance.shutSpeedupGuiderWindow();
			BarracksGuider.instance.postMessage(105, 0, 0, null);
			this.mainCmdParseResponse(mDialogNo + 1);//已经完成，直接实现下一条响应命令
		}			
	}
	
	/**
	 * Builds the tile list column by column: x in the outer loop, y in the inner loop, with both
	 * starting points cut to int. For example, start (10, 20) with 2 by 3 tiles gives (10,20),
	 * (10,21), (10,22), (11,20), (11,21), (11,22).
	 */
	private void RequestWorldTilesData()
	{
		GuiderParameters.WorldMapParam mapParam = new GuiderParameters.WorldMapParam();
		mapParam.setMapParam();
		float startX = mapParam.getStartWorldPos().x;
		float startY = mapParam.getStartWorldPos().y;
		int xCount = mapParam.getTileXCount();
		int yCount = mapParam.getTileYCount();
		
		ArrayList<ProtoPlayer.Position> worldList = new ArrayList<ProtoPlayer.Position>();
		int curWorldX = (int)startX;
		int curWorldY = (int)startY;
		
		for (int i = 0; i < xCount; i++)
		{
			// y is reset for each column, so every column starts at the same row.
			curWorldY = (int)startY;
			for (int j = 0; j < yCount; j++)
			{
				ProtoPlayer.Position.Builder tilePosition = ProtoPlayer.Position.newBuilder();
				tilePosition.setX(curWorldX);
				tilePosition.setY(curWorldY++);
				worldList.add(tilePosition.build());				
			}
			curWorldX++;
		}
		
		NetBusiness.getTiles(worldList);

		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);	
	}
	
	/**
	 * ExploreGuider builds and sends the actual request; this method only adds the waiting dialog.
	 */
	private void RequestExplore() 
	{
		ExploreGuider.instance.sendExploreRequest();
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);		
	}
	
	/**
	 * Reports the current item number as the tutorial stage. The answer is handled by
	 * setNewcomerInfoV3Resp, which closes the guide.
	 */
	public void RequestSetNewcomerInfo()
	{	
		NetBusiness.setNewcomerGuideInfoV3(true, mItemNo);	
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);		
	}
	
	/**
	 * Finishes the job chosen in SeeJobGuider for the current city.
	 */
	public void RequestAwards()
	{
		long cityId = GmCenter.instance().getGmCityInfo().mCityId;
		int jobID = SeeJobGuider.instance.getJobID();
		NetBusiness.finishJob(jobID, cityId);
		String tip = ConfigRes.instance().getGameText(false).get("netgetting");
		this.showNetDialog(tip);		
	}
		
	/**
	 * A new confirmation is built on every press. Confirming skips the tutorial through
	 * RequestSetNewcomerInfo, and cancelling does nothing.
	 */
	public void ShowEscapeTipsDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
    	b.setIcon(R.drawable.icon);
    	b.setTitle(R.string.tips);
    	b.setMessage(R.string.escapeTips);
    	b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {                   
	        public void onClick(DialogInterface dialog, int whichButton)
			{
	        	//设置向导ID
	        	RequestSetNewcomerInfo();
			}
    	});
    	
    	b.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {                   
	        public void onClick(DialogInterface dialog, int whichButton)
			{	            	            	
			}
    	});
    	
    	AlertDialog dialog = b.create();
    	dialog.show();
		
	}
	
	/**
	 * Confirming closes all guider windows before exiting the app.
	 */
	public void ShowExitTipsDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this.mContext);
    	b.setIcon(R.drawable.icon);
    	b.setTitle(R.string.tips);
    	b.setMessage(R.string.exitMessage);
    	b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {                   
	        public void onClick(DialogInterface dialog, int whichButton)
			{
	        	guiderManager manager = guiderManager.instance();
				manager.shutAllGuiderWindow();
	        	platformLogin.SystemExit();
			}
    	});
    	
    	b.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {                   
	        public void onClick(DialogInterface dialog, int whichButton)
			{	            	            	
			}
    	});
    	
    	AlertDialog dialog = b.create();
    	dialog.show();
	}
	
	/**
	 * Back opens the exit confirmation instead of closing the dialog, and search is swallowed.
	 * Every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:            
		        break;            
			case KeyEvent.KEYCODE_BACK:            
				ShowExitTipsDialog();
		        break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	/**
	 * The four arrow bitmaps are loaded only to read their sizes, and the view then shows the
	 * matching drawable. In FREE mode it tries top, left, bottom and right in that order and uses
	 * the first side that passes its on-screen test. If none passes, the arrow keeps its previous
	 * image and position.
	 */
	public void setGuideAnimView(float mainwX, float mainwY, float iconWidth, float iconHeight, int arrowDirect)
	{
		gmBitmapResHouse.addBitmapAsset(mContext, "garrow_top", 0, 0, 0);
		gmBitmapResHouse.addBitmapAsset(mContext, "garrow_left", 0, 0, 0);
		gmBitmapResHouse.addBitmapAsset(mContext, "garrow_bottom", 0, 0, 0);
		gmBitmapResHouse.addBitmapAsset(mContext, "garrow_right", 0, 0, 0);
		Bitmap topBitmap = gmBitmapResHouse.getBitmapAsset("garrow_top").bitmap;
		Bitmap leftBitmap = gmBitmapResHouse.getBitmapAsset("garrow_left").bitmap;
		Bitmap bottomBitmap = gmBitmapResHouse.getBitmapAsset("garrow_bottom").bitmap;
		Bitmap rightBitmap = gmBitmapResHouse.getBitmapAsset("garrow_right").bitmap;
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				0, 0);
		
		if (ARROW_DIRECT_FREE == arrowDirect)
		{
			// Example: icon at (100, 40), size 60x30, top arrow 20x30 and mDis 0. Since 40 - 30 =
			// 10 > 0, the arrow goes on top at x = 30 + 100 - 10 = 120 and y = 10.
			if ((mainwY - topBitmap.getHeight() - mDis) > 0)
			{
				mGuideAnimView.setImageResource(R.drawable.garrow_top);
				// Halving the bitmap width is integer division, so a 21-pixel arrow shifts by 10,
				// not 10.5.
				int x = (int)(iconWidth/2.0f + mainwX - topBitmap.getWidth()/2);
				int y = (int)(mainwY - topBitmap.getHeight() - mDis);
				params.x = x; params.y = y;
				mGuideAnimView.setLayoutParams(params);
			}
			else if ((mainwX - leftBitmap.getWidth() - mDis) > 0)
			{
				mGuideAnimView.setImageResource(R.drawable.garrow_left);
				int x = (int)(mainwX - leftBitmap.getWidth() - mDis);
				int y = (int)(iconHeight/2.0f + mainwY - leftBitmap.getHeight()/2);
				params.x = x; params.y = y;
				mGuideAnimView.setLayoutParams(params);
			}
			else if ((bottomBitmap.getHeight() + mainwY + mDis) < Resource.SCREEN_HEIGHT)
			{
				mGuideAnimView.setImageResource(R.drawable.garrow_bottom);
				int x = (int)(iconWidth/2.0f + mainwX - bottomBitmap.getWidth()/2);
				int y = (int)(mainwY + iconHeight + mDis);
				params.x = x; params.y = y;
				mGuideAnimView.setLayoutParams(params);
			}
			else if ((rightBitmap.getWidth() + mainwX + mDis) < Resource.SCREEN_WIDTH)
			{
				mGuideAnimView.setImageResource(R.drawable.garrow_right);
				int x = (int)(mDis + mainwX);
				int y = (int)(iconHeight/2.0f + mainwY - rightBitmap.getHeight()/2);
				params.x = x; params.y = y;
				mGuideAnimView.setLayoutParams(params);
			}
		}
		else if (ARROW_DIRECT_TOP == arrowDirect)
		{
			// Forced directions skip the fit test and may place the arrow partly off screen.
			mGuideAnimView.setImageResource(R.drawable.garrow_top);
			int x = (int)(iconWidth/2.0f + mainwX - topBitmap.getWidth()/2);
			int y = (int)(mainwY - topBitmap.getHeight() - mDis);
			params.x = x; params.y = y;
			mGuideAnimView.setLayoutParams(params);			
		}
		else if (ARROW_DIRECT_LEFT == arrowDirect)
		{
			mGuideAnimView.setImageResource(R.drawable.garrow_left);
			int x = (int)(mainwX - leftBitmap.getWidth() - mDis);
			int y = (int)(iconHeight/2.0f + mainwY - leftBitmap.getHeight()/2);
			params.x = x; params.y = y;
			mGuideAnimView.setLayoutParams(params);
		}
		else if (ARROW_DIRECT_BOTTOM == arrowDirect)
		{			
			mGuideAnimView.setImageResource(R.drawable.garrow_bottom);
			// Used for icon 14: the arrow is centred under the icon, one icon height plus mDis
			// below its top edge.
			int x = (int)(iconWidth/2.0f + mainwX - bottomBitmap.getWidth()/2);
			int y = (int)(mainwY + iconHeight + mDis);
			params.x = x; params.y = y;
			mGuideAnimView.setLayoutParams(params);
		}
		else if (ARROW_DIRECT_RIGHT == arrowDirect)
		{
			mGuideAnimView.setImageResource(R.drawable.garrow_right);
			int x = (int)(mDis + mainwX);
			int y = (int)(iconHeight/2.0f + mainwY - rightBitmap.getHeight()/2);
			params.x = x; params.y = y;
			mGuideAnimView.setLayoutParams(params);
		}
		
	}
}
