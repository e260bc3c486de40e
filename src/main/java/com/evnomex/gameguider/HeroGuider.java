/*
 * Shows the leader's character sheet: name, portrait chosen by role id, level, reputation, peerage
 * name and the base and bonus values of attack, speed, defense and luck. onCreate creates a named
 * bitmap house, sizes the portrait from the screen width, loads four portraits into it and then
 * builds the views that read them back by name. A background thread waits until the close button
 * has a positive screen position, then posts message 100 so the handler opens the beginner guide
 * dialog on the handler's thread. Leaving by back key or shutHeroGuiderWindow closes that dialog,
 * and onDestroy releases the bitmap house and stops the thread.
 */
package com.evnomex.gameguider;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;

/**
 * 角色资料界面类
 * 
 */

public class HeroGuider extends CommonActivity {
	
    //左上角英雄名字和头像部分
    private int  iconImgWidth = 0; //生产类型icon的（宽）
	private int  iconImgHeight = 0; //生产类型icon的（高）
	private int  faceImgWidth = 0; //生产类型herof的（宽）	
	private int  faceImgHeight = 0; //生产类型herof的（高）
	/**
	 * Fraction of the display width used as the portrait's side length; see calculateBitmapSize
	 * for the arithmetic.
	 */
	private double faceInWindow = 0.25; //人物头像在整个纵方向上的位置占比
	private double iconInWindow = 0.1; //icon占比
	
	private Player.GmLeader gmLeader = GmCenter.instance().getLeader(); // 玩家API
	private BitmapResManager gmBitmapResManager = BitmapResManager.instance(); //图片资源管理
	/**
	 * Key under which onCreate creates the bitmap house and onDestroy destroys it, so both calls
	 * must use this same name.
	 */
	private String bitmapHouseName = "heroBitmaps"; //资源屋名字
	private BitmapResManager.BitmapResHouse gmBitmapResHouse; //资源屋
	
	
	private PlayerLevelVsTownNum.LevelEffect levelRepEffect;// 角色爵位值
	
	
	private TextView AttackbaseValue; //基本攻击力数值
    private TextView AttackaddValue; //攻击力附加数值
    private TextView SpeedbaseValue; //基本攻击速度
    private TextView SpeedaddValue; //攻击速度附加数值
    private TextView AssignAttrValue; //可分配属性点数值
    private TextView DefensebaseValue; //基本防御力数值
    private TextView DefenseaddValue; //防御力附加数值
    private TextView LuckbaseValue; //基本运数值
    private TextView LuckaddValue; //运附加数值

    /** 消息提示 */
	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;

	//新手引导
	public static HeroGuider instance; 
	private GuiderParameters.StartGuideParam mGuideParam = null;
	private Button mCloseButton = null; //关闭按钮	
	private MsgHandle mMsgHandle = new MsgHandle(); 
	private DlgThread mDlgThread = null; //弹框线程

    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent iet = getIntent();
        mGuideParam = (GuiderParameters.StartGuideParam) iet.getSerializableExtra("StartGuideParam");
        
        // Static handle that shutHeroGuiderWindow uses; it is cleared again when the screen is
        // left by back key or by that method.
        HeroGuider.instance = this;
        gmBitmapResManager.createBitmapResHouse(bitmapHouseName);
        gmBitmapResHouse = gmBitmapResManager.getBitmapResHouse(bitmapHouseName);
        
		// Both sizes are square, with the height copied from the width, and they must be set
		// before loadBitmapRes, which decodes the portraits at the face size.
		iconImgWidth = calculateBitmapSize(iconInWindow);
		iconImgHeight = iconImgWidth; 
		faceImgWidth = calculateBitmapSize(faceInWindow);
		faceImgHeight = faceImgWidth; 
		
		// Loading must come before initHeroInterface, which fetches the portraits from the house
		// by name.
		loadBitmapRes();
        initHeroInterface();
        
        //新手引导处理
		mDlgThread = new DlgThread();
		mDlgThread.start();
    }
    
	public String intToString(int intValue){
		int intNum = intValue;
    	String StringNum = "";
    	StringNum = Integer.toString(intNum);	
        return StringNum;
	}
	
	/**
	 * Pads to three digits for stat cells: 5 gives "005", 42 gives "042", and 123 or more is left
	 * as is.
	 */
	public String int2String(int intValue){
		int intNum = intValue;
    	String StringNum = "";
    	if (intNum < 10){
    		StringNum = "00" + Integer.toString(intNum);
    	}
    	else if ((intNum >= 10) && (intNum < 100)){
    		StringNum = "0" + Integer.toString(intNum);
    	}  
    	else {
    		StringNum = Integer.toString(intNum);
    	}
        return StringNum;
	}
	
	/**
	 * Returns the display width times percent, truncated to int; on a 480 pixel wide display, 0.25
	 * gives 120 and 0.1 gives 48.
	 */
	private int calculateBitmapSize(double percent){
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		display.getHeight();
		int width = (int) (display.getWidth() * percent);
		int result = width;
		return result;
	}
	
	/**
	 * Decodes all four role portraits at the face size, so initHeroInterface can pick one without
	 * knowing the role in advance.
	 */
	public void loadBitmapRes(){
		gmBitmapResHouse.addBitmapAsset(this, "hero_power", faceImgWidth,
				faceImgHeight, 0);
		gmBitmapResHouse.addBitmapAsset(this, "hero_purity", faceImgWidth,
				faceImgHeight, 0);
		gmBitmapResHouse.addBitmapAsset(this, "hero_wisdom", faceImgWidth,
				faceImgHeight, 0);
		gmBitmapResHouse.addBitmapAsset(this, "hero_yyah", faceImgWidth,
				faceImgHeight, 0);
	}
	
	/////////////////////////////////////////////////
	//新手引导需要
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo) {
		gameGuider.guideIconInfo iconInfo = null;
		int[] dstLocation = new int[2];
		switch(gIconNo) {
			case 38:
				iconInfo = new gameGuider.guideIconInfo();
				mCloseButton.getLocationOnScreen(dstLocation);
				iconInfo.mIconWidth = mCloseButton.getWidth();
		        iconInfo.mIconHeight = mCloseButton.getHeight();
		        iconInfo.mIconX = dstLocation[0];
		        iconInfo.mIconY = dstLocation[1];
		        break;
		}
		return iconInfo;
	}
	
	 /** 开辟线程等待界面就绪后弹出新手引导窗口 */
	private class DlgThread extends Thread {
	        /**
	         * Volatile so that onDestroy, running on another thread, can stop the polling loop.
	         */
	        private volatile boolean flag = true;

	        @Override
	        public void run() {
	                while (flag) {
	                	//仅当关闭按钮已显示在屏幕上后才开启新手弹出框
	                    int iWidth = 0, iHeigth = 0;
	                    int[] dstLocation = new int[2];
	        			mCloseButton.getLocationOnScreen(dstLocation);
	        			iWidth = dstLocation[0];
	        			iHeigth = dstLocation[1];
	                    
	                	// A location of (0,0) is read as "not laid out yet"; the first positive
	                	// position posts message 100 once and ends the loop.
	                	if (iWidth > 0 && iHeigth > 0) {
	                		postMessage(100, 0, 0, null);
	                		flag = false;
	                	}
	                }
	        }
	 }
		    
	/**
	 * Takes a Message from the handler's pool and queues it on MsgHandle, so the thread that built
	 * the activity handles it rather than the caller.
	 */
	public  void postMessage(int type, int arg1, int arg2, Object obj) {
	        Message msg = mMsgHandle.obtainMessage();
	        msg.what = type;
	        msg.arg1 = arg1;
	        msg.arg2 = arg2;
	        msg.obj = obj;
	        mMsgHandle.sendMessage(msg);
	 }

	/**
	 * Built in a field initializer, so it is tied to the looper of the thread that constructs the
	 * activity.
	 */
	public class MsgHandle extends Handler {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 100:
	                	//启动新手引导
	                	GuiderDialogManager.instance().createGuiderDialog(HeroGuider.this, mGuideParam, "HeroGuider");
	                	break;
	            }
	        }
	}
		    
	//////////////////////////////////////////////////////

    protected void initHeroInterface() {
        setContentView(R.layout.layout_hero);
		mCloseButton = (Button) this.findViewById(R.id.btn_close);
		
        //英雄名字
		TextView leaderName = (TextView) this.findViewById(R.id.tv_title);
		leaderName.setText(gmLeader.mLeaderName);
		
		//人物头像
		LinearLayout heroFaceLayout = (LinearLayout) this.findViewById(R.id.hero_face);
		// Roles 1 to 4 map to the power, yyah, wisdom and purity portraits; any other id leaves
		// the layout's own background.
		int roleId = GmCenter.instance().getPlayer().mRoleId;
		switch (roleId) 
		{
		case 1:
			heroFaceLayout.setBackgroundDrawable(gmBitmapResHouse.getBitmapAsset("hero_power").drawable);
			break;
		case 2:
			heroFaceLayout.setBackgroundDrawable(gmBitmapResHouse.getBitmapAsset("hero_yyah").drawable);
			break;
		case 3:
			heroFaceLayout.setBackgroundDrawable(gmBitmapResHouse.getBitmapAsset("hero_wisdom").drawable);
			break;
		case 4:
			heroFaceLayout.setBackgroundDrawable(gmBitmapResHouse.getBitmapAsset("hero_purity").drawable);
			break;
		default:
			break;
		}

    	
    	//英雄等级
        TextView heroLevel = (TextView) this.findViewById(R.id.heroLevel);
        heroLevel.setText(intToString(gmLeader.mLevel));

        //英雄声望
        TextView heroReputation = (TextView) this.findViewById(R.id.heroReputation);
        heroReputation.setText(intToString(gmLeader.mReputation));

        //英雄爵位及爵位名称
        TextView BanneretLevel = (TextView) this.findViewById(R.id.BanneretLevel);
		// 根据爵位ID获取名称
		PlayerLevelVsTownNum BanneretLevelBase = ConfigRes.instance()
				.getPlayerLevelVsTownNum(false);
		// Looks up the peerage entry by the player's peerage id in the config table and shows its
		// name.
		levelRepEffect = BanneretLevelBase.getLevelEffect(GmCenter.instance().getPlayer().mPeerageId);	
        BanneretLevel.setText(levelRepEffect.mPeerageName);
        
        //英雄攻击力
        AttackbaseValue = (TextView) this.findViewById(R.id.heroAttackbaseValue);
        // Base values and computed bonuses use the three-digit padded form, while level,
        // reputation and free points use the plain form.
        AttackbaseValue.setText(int2String(gmLeader.mAttack));
        AttackaddValue = (TextView) this.findViewById(R.id.heroAttackaddValue);
        AttackaddValue.setText(int2String(gmLeader.computePlusAttack()));        

        //英雄攻击速度
        SpeedbaseValue = (TextView) this.findViewById(R.id.heroSpeedbaseValue);
        SpeedbaseValue.setText(int2String(gmLeader.mSpeed));
        SpeedaddValue = (TextView) this.findViewById(R.id.heroSpeedaddValue);
        SpeedaddValue.setText(int2String(gmLeader.computePlusSpeed()));      
   
        //可分配属性点
        AssignAttrValue = (TextView) this.findViewById(R.id.AssignAttrValue);
        AssignAttrValue.setText(intToString(gmLeader.mUnAttrPoints));
        
        //防御力
        DefensebaseValue = (TextView) this.findViewById(R.id.heroDefensebaseValue);
        DefensebaseValue.setText(int2String(gmLeader.mDefense));
        DefenseaddValue = (TextView) this.findViewById(R.id.heroDefenseaddValue);
        DefenseaddValue.setText(int2String(gmLeader.computePlusDefense()));  
        
        //运数值
        LuckbaseValue = (TextView) this.findViewById(R.id.heroLuckbaseValue);
        LuckbaseValue.setText(int2String(gmLeader.mLucky));
        LuckaddValue = (TextView) this.findViewById(R.id.heroLuckaddValue);
        LuckaddValue.setText(int2String(gmLeader.computePlusLuck()));             

    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On back the screen reports a cancelled result, closes its guide dialog, finishes and
			// clears the static handle; the key is still passed on to super.
			this.setResult(RESULT_CANCELED, null);
			GuiderDialogManager.instance().closeGuiderDialog("HeroGuider");
			finish();
			HeroGuider.instance = null;
		}
		return super.onKeyDown(keyCode, event);
	}
		
    @Override  
    public void onConfigurationChanged(Configuration newConfig){  
        super.onConfigurationChanged(newConfig);  
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the poller in case the button never reached a positive position.
    	if (mDlgThread != null) {
    		mDlgThread.flag = false;
    	}
    	// Drops a pending message 100 so no guide dialog is opened for a destroyed activity.
    	mMsgHandle.removeMessages(100);
    	gmBitmapResManager.destroyBitmapResHouse(bitmapHouseName);
    }
    
    /**
     * Uses the static instance, so it must be called while the screen is open and at most once,
     * because it sets instance to null.
     */
    public void shutHeroGuiderWindow(){
	    GuiderDialogManager.instance().closeGuiderDialog("HeroGuider");
		instance.finish();
		instance = null;
	}

}
