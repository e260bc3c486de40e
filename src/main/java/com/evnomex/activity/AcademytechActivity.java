/*
 * Shows one technology, chosen by the "speedupID" extra, with its current and next level, copper
 * cost and upgrade time, and lets the player request its upgrade from the server. onCreate wires
 * the help and close buttons, reads the player's tech info and calls initViewContent, which picks
 * the upgrade table entry for the next level, compares its copper cost with the resources the
 * "generateres" task reports, and scales the time by the college level. The learn button checks
 * copper and the tech queue limit again before sending the request. The reply arrives through
 * socketHandleMsg, and on success upgradeRespHandle queues a timer event and closes with
 * RESULT_OK. The activity registers as a socket listener in onCreate and removes itself on close,
 * on back, or after a successful reply.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.CollegeLevel;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class AcademytechActivity extends CommonActivity implements 
	SocketMsgListener{
	
	private ConfigRes gameConfigRes = ConfigRes.instance();
	/**
	 * Starts true; initViewContent clears it when copper falls short, and checkConsumeResIsEnough
	 * resets it before its own check.
	 */
	private boolean isEnoughres = true;
    /**
     * Upgrade entry for nextLevel of the chosen tech, set in initViewContent and read again by
     * checkConsumeResIsEnough when learn is clicked.
     */
    private TechUpgradeRes.LevelUpgrade upgradeRes;
    
	/**
	 * The player's level of this tech, 0 when it was never learned; nextLevel is always curLevel +
	 * 1 and is the level used to index the upgrade tables.
	 */
	private int curLevel ;  
	private int nextLevel ;  
	
	/**
	 * Copied from speedupID; sent as the tech type in the request and stored as the specific type
	 * of the timer event.
	 */
	private int upgradeTechtype;
	
	private GmCenter gmCenter = GmCenter.instance();
	private Player.GmTechs gmTech = null;
	private Player.GmTechsInfo TechsInfo ;
	/**
	 * Key of the int extra naming the tech to show; Bundle.getInt returns 0 when the key is
	 * absent, so a missing extra shows tech 0.
	 */
	private String speedupIDKey = "speedupID";
	private int speedupID = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Leaves before any view, listener or socket registration is set up when the game is not
        // running.
        if (false == GmGlobal.isGameStart) {
        	this.finish();
        	return;
        }
		
		this.setContentView(R.layout.layout_academytech);
		
		//帮助按钮
		Button btnHelp = (Button) this.findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(AcademytechActivity.this, HelpDocumentActivity.class);
				AcademytechActivity.this.startActivityForResult(intent, 0);
			}});
		
		//关闭按钮
		Button btnClose = (Button) this.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Unregisters before finishing so later socket messages are no longer routed to
				// this closed screen.
				NetBusiness.RemoveSocketListener(AcademytechActivity.this);
				AcademytechActivity.this.setResult(RESULT_CANCELED, null);
				AcademytechActivity.this.finish();
			}});				
		
	
		// Must be read before initViewContent, which looks up speedupID in it.
		TechsInfo = gmCenter.getGmTechsInfo();
	
				
		Bundle bundle = getIntent().getExtras();
  		speedupID = bundle.getInt(speedupIDKey);
		
		this.initViewContent();		
		
		// Registered last, after the views are ready, so the reply to a learn request reaches
		// socketHandleMsg.
		NetBusiness.PutSokcetListener(this);
	}
	

     public String int2String(int intValue){
    	 return Integer.toString(intValue);
     }

     /**
      * Pads single digits for the timer fields, so 5 becomes "05" and 12 stays "12".
      */
     public String int2Time(int intValue){
    	 if(intValue<10){
    		 return "0" + Integer.toString(intValue);
    	 }
    	 return Integer.toString(intValue);
     }
     
	 public void initViewContent() {
	        
		TextView kindName =(TextView) findViewById(R.id.tv_title);
		kindName.setText(R.string.techKindname);
		
		ImageView techImg = (ImageView) findViewById(R.id.techImg);
		TextView techName = (TextView) findViewById(R.id.techName);
		TextView techcurLevel = (TextView) findViewById(R.id.techcurLevel);
		TextView technextLevel = (TextView) findViewById(R.id.technextLevel);
		TextView techDescription = (TextView) findViewById(R.id.techDescription);
		int techType = speedupID;
		SkillTechDesc.descInfos techInfos = ConfigRes.instance().getSkillTechDesc(false).getTechDescInfos(techType);
		techDescription.setText(techInfos.mDesc);
  			
		
		// A null entry means the tech was never learned, giving level 0 and, later, the "learn"
		// button text instead of "upgrade".
		gmTech = TechsInfo.get(speedupID);
		if(gmTech != null){
			curLevel = gmTech.mLevel;
		}
		else{
			curLevel = 0;
		}
		
		nextLevel = curLevel + 1 ;
		upgradeTechtype = speedupID;

		// Each case maps the tech id to its icon, name and upgrade table; every case looks up
		// nextLevel because the cost and time shown are for the level being bought.
		switch(speedupID){
		
		    case 0:
		    	 techImg.setImageResource(R.drawable.tech_lumber);
		    	 techName.setText(R.string.techlumber);
		    	 upgradeRes = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 1:
		    	 techImg.setImageResource(R.drawable.tech_smelt);
		    	 techName.setText(R.string.techsmelt);	 
		    	 upgradeRes = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(nextLevel); 
		    	 break;
		    case 2:
		    	 techImg.setImageResource(R.drawable.tech_dig);
		    	 techName.setText(R.string.techdig);	  
		    	 upgradeRes = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(nextLevel); 
		    	 break;
		    case 3:
		    	 techImg.setImageResource(R.drawable.tech_plant);
		    	 techName.setText(R.string.techplant);	  
		    	 upgradeRes = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 4:
		    	 techImg.setImageResource(R.drawable.tech_detect);
		    	 techName.setText(R.string.techdetect);	  
		    	 upgradeRes = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 5:
		    	 techImg.setImageResource(R.drawable.tech_march);
		    	 techName.setText(R.string.techmarch);	 
		    	 upgradeRes = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 6:
		    	 techImg.setImageResource(R.drawable.tech_attack);
		    	 techName.setText(R.string.techattack);
		    	 upgradeRes = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 7:
		    	 techImg.setImageResource(R.drawable.tech_guard);
		    	 techName.setText(R.string.techguard);
		    	 upgradeRes = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 8:
		    	 techImg.setImageResource(R.drawable.tech_defence);
		    	 techName.setText(R.string.techdefence);	  
		    	 upgradeRes= gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 9:
		    	 techImg.setImageResource(R.drawable.tech_mintage);
		    	 techName.setText(R.string.techmintage);	  
		    	 upgradeRes = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		    case 10:
		    	 techImg.setImageResource(R.drawable.tech_marksmanship);
		    	 techName.setText(R.string.techmarksmanship);	  
		    	 upgradeRes = gameConfigRes.getTechMarksmanshipUpgrade(false).getLevelEffect(nextLevel);
		    	 break;
		}
		
		
		techcurLevel.setText(this.int2String(curLevel));
		technextLevel.setText(this.int2String(nextLevel));
		
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		
		//产生资源任务
		GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
	    ConsumeRes haveConsumeRes = new ConsumeRes();
	    // Fills haveConsumeRes with the amounts the "generateres" task currently reports.
	    generateRes.getGeneratedRes(haveConsumeRes);
	  
		TextView resCoppercashneed = (TextView) findViewById(R.id.resCoppercashneed);
		float haveCopper = haveConsumeRes.mCopper;
		// Only copper is compared; when short, the cost is still shown but coloured with
		// ColorLack.
		if(haveCopper<upgradeRes.mConsumeRes.mCopper){
			isEnoughres = false;
			resCoppercashneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}
		resCoppercashneed.setText(this.int2String((int)upgradeRes.mConsumeRes.mCopper));
		
		//按学院等级缩短科技升级时间
		int academyLevel = gmCenter.getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_COLLEGE).mLevel;
		 
	    CollegeLevel.LevelEffect levelEffect = gameConfigRes.getCollegeLevel(false).getLevelEffect(academyLevel);
		// Shortens the base time by the college's percentage, e.g. mTime 3600 and mRateSpeedup 20
		// give 3600 * 80 / 100 = 2880 seconds.
		float upTime = (upgradeRes.mConsumeRes.mTime*(100-levelEffect.mRateSpeedup))/100.0f;
		
		// The cast drops any fraction; 2880 seconds splits into 0 h 48 m 0 s and is shown as "00",
		// "48", "00".
		time timer = new time((int)upTime);
		TextView TimerHourneed = (TextView) findViewById(R.id.TimerHourneed);
		TimerHourneed.setText(int2Time(timer.Hour));
		
		TextView TimerMinneed = (TextView) findViewById(R.id.TimerMinneed);
		TimerMinneed.setText(int2Time(timer.Minute));

		TextView TimerSecneed = (TextView) findViewById(R.id.TimerSecneed);
		TimerSecneed.setText(int2Time(timer.Second));
		
		TextView resourceLackTip = (TextView) findViewById(R.id.resourceLackTip);
	    Button learnConfirm = (Button) findViewById(R.id.btn_techLearn);
	 
		// With enough copper the lack tip is hidden and the button gets its click handler;
		// otherwise the button is hidden, so no request can be sent from this screen.
		if(isEnoughres){
			
			resourceLackTip.setVisibility(View.GONE);
			if(curLevel>0){
			    learnConfirm.setText(R.string.upgrade);
			}else{
				learnConfirm.setText(R.string.learn);
			}
			
			learnConfirm.setOnClickListener(new learnClick());
			
		}else{
			resourceLackTip.setTextColor(this.getResources().getColor(R.color.ColorLack));
			learnConfirm.setVisibility(View.GONE);
		}
		
	 }
	  
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	  
	 }
	
	    //捕捉返回键点击事件
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back does the same cleanup as the close button, then still passes the key to the
			// superclass.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				NetBusiness.RemoveSocketListener(AcademytechActivity.this);
				AcademytechActivity.this.setResult(RESULT_CANCELED, null);
				AcademytechActivity.this.finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	
		/**
		 * Empty hook called on a successful upgrade reply.
		 */
		public void freshCityInfo(){
			
		}
		
		/**
		 * Dismisses the network dialog first on every call; on an OK answer it builds and queues a
		 * tech upgrade timer event, notifies MainActivity and finishes with RESULT_OK, returning
		 * true; on an error answer it shows the error code and returns false, and a null answer
		 * just returns false.
		 */
		public boolean upgradeRespHandle(ProtoPlayer.UpgradeAnswer upgradeAnswer){
			
		    boolean result = false;
		    
		    this.cancelNetDialog();
		    
			if (null != upgradeAnswer && ProtoBasis.eErrorCode.OK == upgradeAnswer.getErrCode()) {
				
				NetBusiness.RemoveSocketListener(AcademytechActivity.this);
				this.freshCityInfo();
				
				//创建科技升级事件
				GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
			
				City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
				mUpgradedTime.mId =upgradeAnswer.getTaskId();
				mUpgradedTime.mFromCityId = cityInfo.mCityId;
				mUpgradedTime.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_TECH;
				mUpgradedTime.mSpecificType = upgradeTechtype;
				mUpgradedTime.mCurLevel = curLevel;
				// nanoTime divided by 1,000,000 gives monotonic milliseconds, not wall-clock time,
				// so the start must be compared against the same clock.
				mUpgradedTime.mStartTime = System.nanoTime()/1000000L;
				// Duration comes from the server's remaining time, not from the time computed for
				// display.
				mUpgradedTime.mDuration= upgradeAnswer.getRemainTime();
				mUpgradedTime.mEventStatus = 161;
				
				GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
				queue.addUpgradeTime(mUpgradedTime);

				// GmEnter.app is cast to MainActivity; when it is null the notify step is skipped.
				MainActivity mainActivity = (MainActivity) GmEnter.app;
				if (null != mainActivity) {
					mainActivity.postMessage(8, 168, 0, null, null);
				}
				
				setResult(RESULT_OK);
				finish();
				
				result = true;
			} else if (null != upgradeAnswer) {
				this.showErrorDialog(upgradeAnswer.getErrCode().getNumber());
			}

			return result;
			
		}

		
		@Override
		public boolean socketHandleMsg(Message msg){
			
			boolean result = false;
			// Acts only on messages whose arg1 is 8; any other message leaves the result false.
			switch (msg.what) {
			case 61441:
				// For this code, a failure is passed to netSendFail only when arg2 is nonzero.
				if (msg.arg2 != 0) {
					if (8 == msg.arg1) {
						result = this.netSendFail();
					}
				}
				break;

			case 61442:

				// obj carries the UpgradeAnswer; the message is reported handled whatever the
				// answer holds.
				if (8 == msg.arg1) {
					result = true;
					this.upgradeRespHandle((ProtoPlayer.UpgradeAnswer)msg.obj);
				}

				break;
			case 61446:

				if (8 == msg.arg1) {
					result = this.netTimeout();
				}
				break;

			} 

			return result;
			
		}
		
	    /**
	     * Rechecks copper at click time against the upgradeRes picked in initViewContent, since
	     * the resource amounts can change while the screen is open.
	     */
	    public boolean checkConsumeResIsEnough(){
			
	    	 isEnoughres = true;
	    	  
	    	 GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
	  	     ConsumeRes haveConsumeRes = new ConsumeRes();
	  	     generateRes.getGeneratedRes(haveConsumeRes);
	  	  
			 float haveCopper = haveConsumeRes.mCopper;
			 if(haveCopper < upgradeRes.mConsumeRes.mCopper){
				 isEnoughres = false;
			 }
			   
		    return isEnoughres;
			
		}
	
		
		/**
		 * Handles the learn click: if copper suffices, checks the tech queue against the VIP or
		 * normal limit, then sends the request; e.g. with a limit of 1 and one tech upgrade
		 * already queued, the request is refused with a toast.
		 */
		public class learnClick implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				
				if(checkConsumeResIsEnough()){ 
					
					//检查队列
					GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
					int size = queue.getUpTecBatrySize();
					boolean isVIP = GmCenter.instance().getPlayer().mIsVip;
					QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
					if(isVIP){
						if(size >= queueSize.mUpVipTechBatry)
						{
							Toast.makeText(AcademytechActivity.this, getString(R.string.techQueueisfullTip), Toast.LENGTH_SHORT).show();
							return;
						}
					}else{
						if(size >= queueSize.mUpTechBatry)
						{
							Toast.makeText(AcademytechActivity.this, getString(R.string.techQueueisfullTip), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					// Sends the city id and the tech type; the network dialog stays up until
					// upgradeRespHandle cancels it.
					NetBusiness.upgradeBuilding(0L,GmCenter.instance().getGmCityInfo().mCityId, 2, upgradeTechtype, 0, 0, 0);
	
					AcademytechActivity.this.showNetDialog(getString(R.string.upgradeRequesting));
				}
  			}
		}
		
		
	    /**
	     * Splits a count of seconds into hours, minutes and seconds; 3725 gives 1 h 2 m 5 s.
	     * getTimeSec reverses the split, while getTimeMinute drops the seconds.
	     */
	    private class time{
			
			int Hour;
			int Minute;
			int Second;
			
			public time(int Sec){
				Hour = Sec/3600;
				int temp = Sec%3600;
				Minute = temp/60;
				Second = temp%60;
			}
			
			public time(int hour,int min,int sec){
				Hour = hour;
				Minute = min;
				Second = sec;
			}

			public int getTimeSec(){
				return  (Hour*3600+Minute*60+Second);
			}
			
			public int getTimeMinute(){
				return (Hour*60+Minute);
			}
		}
	  
	
		
}
