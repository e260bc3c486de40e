/*
 * An Android screen for a barracks building inside a guided tutorial flow. onCreate reads the
 * building id and guide parameters from the intent, snapshots the city's soldiers in training,
 * builds four soldier rows plus the building's level and upgrade countdown, registers for socket
 * messages and schedules a timer task. Each tick reaches MsgHandle as message 4, and MsgHandle
 * runs setTimeview on its handler thread to recount remaining seconds and move finished trainees
 * into the normal corps. Matching server answers and guide messages rebuild the whole screen
 * through freshScreen. Every close path removes the socket listener, cancels the
 * "barracksupgrading" task, closes the guide dialog and clears the static instance.
 */
package com.evnomex.gameguider;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BarracksLevel;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

/**
 * Implements ICommonTimerCall so the CommonTimerTask built in onCreate can call timerCall, and
 * SocketMsgListener so NetBusiness can deliver answers to socketHandleMsg.
 */
public class BarracksGuider extends CommonActivity implements ICommonTimerCall,SocketMsgListener{
	private ConfigRes gameConfigRes = ConfigRes.instance();
	private int         curLevel;
	private int         buildingTopLevel;
	private BarracksLevel.LevelEffect levelInfo;   
	private ScrollView  scrollView	;
	/**
	 * One entry per soldier type, in type order 0 to 3, rebuilt by initSoldierInfo; a row's
	 * position also picks its image from soldierImgIds, so the two orders must stay aligned.
	 */
	private ArrayList<soldierInfo> BarracksSoldier = new ArrayList<soldierInfo>();
	private TextView    residueHour      ;
	private TextView    residueMinute    ;
	private TextView    residueSecond    ;
	/**
	 * Whole seconds left on the building upgrade, clamped at 0.
	 */
	private int        buildResidueTime ;
	private long        mainBuildingID;
	/**
	 * Out-parameter that getUpgradedTime fills; mId and mUpTargetId are reset to 0 before each
	 * query, so mId stays 0 when no upgrade event is found.
	 */
	private GmDelayEvent.GmUpgradedTime  mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
	/**
	 * Scroll offset applied after each layout; nothing in this class changes it from 0.
	 */
	private  int SvLocation=0;
	/**
	 * Intent extra key for the building id read in onCreate.
	 */
	private String buildingIDKey = "buildingID";
	private String speedupIDKey = "speedupID";
	private String speedupBuildingIDKey = "speedupBuildingID";
	private String speedupTypeIndexKey = "speedupTypeIndex";
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Filled by getTrainedCorps for the current city and indexed by soldier type through
	 * get(Type).
	 */
	private City.GmTrainedSoldiers TrainedCoprs = new City.GmTrainedSoldiers();
	private City.GmBuilding buildInfo;
	private TaskManager task = GmCenter.instance().getTaskManager();
	/**
	 * Indexed by row position, matching the type order built in initSoldierInfo.
	 */
	private int[]  soldierImgIds = {R.drawable.soldier_infantry, R.drawable.soldier_cavalry, R.drawable.soldier_bower, R.drawable.soldier_chariot};
	
    //引导参数
    private GuiderParameters.StartGuideParam mGuideParam = null;    
    
    //预训练按钮句柄
    private Button mTrainBtn = null;
    
	//关闭按钮
	private Button mCloseBtn = null;
		
	
    //消息句柄
    private MsgHandle mMsgHandle = new MsgHandle();
    
    //引导对话框线程
    private DlgThread mDlgThread = null;
    
    /**
     * Set in onCreate and cleared when the screen closes, so other code can reach the open
     * screen while it exists.
     */
    public static BarracksGuider instance;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//新手引导
    	mGuideParam = (GuiderParameters.StartGuideParam) getIntent().getSerializableExtra("StartGuideParam");
		mainBuildingID  = getIntent().getLongExtra(buildingIDKey, 0);
		setContentView(R.layout.layout_barracks);
		
		instance = this;
		mCloseBtn = (Button)findViewById(R.id.btn_close);
		// buildInfo must be set before curLevel, initViewContent and setTimeview read it.
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		
	    // Fills TrainedCoprs before initSoldierInfo reads counts and times from it.
	    gmCenter.getGmTimerQueue().getTrainedCorps(gmCenter.getGmCityInfo().mCityId, TrainedCoprs);
		initSoldierInfo();
		curLevel = buildInfo.mLevel;
		levelInfo = gameConfigRes.getBarracksLevel(false).getLevelEffect(curLevel);
		// The top level comes from the building description's effect 13 and is read only here;
		// freshScreen keeps this value.
		buildingTopLevel = gameConfigRes.getBuildingDesc(false).getEffect(13).mMaxLevel;
		initViewContent();
		NetBusiness.PutSokcetListener(this);
		// Registered under "barracksupgrading", the same name that the back key, the close button
		// and shutBarracksGuiderWindow cancel.
		CommonTimerTask timerTask = new CommonTimerTask(this);
		task.addTask("barracksupgrading", timerTask, 1000, 1000);
		
    	//新手引导
        GuiderDialogManager.instance().createGuiderDialog(this, mGuideParam, "BarracksGuider");
	}
		
	
	
    public String int2String(int num)
{
	String showStr = Integer.toString(num);
	return showStr;
}
    /**
     * Pads to two digits for the h:m:s display, e.g. 7 gives "07" and 12 stays "12"; the char '0'
     * plus a String concatenates rather than adding.
     */
    public String int2Time(int num)
    {
    	if(num<10)
    	{
    		String showStr = Integer.toString(num);
    		showStr= '0'+showStr;
    		return showStr;
    	}
    	else
    	{
	String showStr = Integer.toString(num);
	return showStr;
    	}
}
   /**
    * Turns a whole number into a percent label, e.g. 15 gives "15%".
    */
   public String generatePercent(int per)
 {
	   String showStr = Integer.toString(per);
	   showStr = showStr+"%";
     return showStr;
  }
  /**
   * Recomputes each row's remaining seconds from the training snapshot and marks rows with time
   * left as training (241). A row whose time reaches 0 keeps its status, so setTimeview can still
   * see 241 with 0 seconds and complete it.
   */
  public void freshSoldierView()
  {
	    for(int j=0;j<BarracksSoldier.size();++j)
	      {
	    	int type=BarracksSoldier.get(j).Type;
	    	int cnt=getTrainCorpsTimebyType(type);
	    	if(cnt >0)
	    	{
	    		BarracksSoldier.get(j).Status= 241;
	    	}
			BarracksSoldier.get(j).residueTime=cnt;
	      }
  }
  
  
  /**
   * Runs once per timer tick on MsgHandle's thread: refreshes the training rows, then the building
   * upgrade countdown.
   */
  public void setTimeview()
  {     
	  freshSoldierView(); 
	  for(int i=0; i<BarracksSoldier.size();i++)
	   {
		soldierInfo info=BarracksSoldier.get(i);
        if(241 == info.Status)
        {
		   int curSec=BarracksSoldier.get(i).residueTime;
		   // Training done: the duration is zeroed so later ticks compute 0 seconds and
		   // freshSoldierView no longer marks the row as training. The count then moves into the
		   // normal corps, e.g. 20 in training plus 100 normal gives 100 + 20 = 120 normal and 0
		   // in training.
		   if(curSec<=0)
		   {
			  // training finished: move the trained soldiers into the normal corps
			  curSec = 0;
			  info.Status= 242;
			  int trainingNum = 0;
			  int normalNum = 0;
			  // The four cases differ only in the type passed.
			  switch(BarracksSoldier.get(i).Type)
			  {
			  case 0:
				setTrainCorpsTimebyType(0,0);
			  //数量
				trainingNum = getTrainCorpsCntbyType(0);
				normalNum = getNormalCorpsCntbyType(0);
				setTrainCorpsCntbyType(0, 0);
				normalNum += trainingNum;
				setNormalCorpsCntbyType(0, normalNum);
				break;
			  case 1:
				setTrainCorpsTimebyType(1,0);
			  //数量
				trainingNum = getTrainCorpsCntbyType(1);
				normalNum = getNormalCorpsCntbyType(1);
				setTrainCorpsCntbyType(1, 0);
				normalNum += trainingNum;
				setNormalCorpsCntbyType(1, normalNum);
				break;
			  case 2:
				setTrainCorpsTimebyType(2,0);
			  //数量
				  trainingNum = getTrainCorpsCntbyType(2);
				  normalNum = getNormalCorpsCntbyType(2);
				  setTrainCorpsCntbyType(2, 0);
				  normalNum += trainingNum;
				  setNormalCorpsCntbyType(2, normalNum);
				break;
			  case 3:
				setTrainCorpsTimebyType(3,0);
			  //数量
				trainingNum = getTrainCorpsCntbyType(3);
				normalNum = getNormalCorpsCntbyType(3);
				setTrainCorpsCntbyType(3, 0);
				normalNum += trainingNum;
				setNormalCorpsCntbyType(3, normalNum);
				break;
				}
		   }				  
		   time timer=new time(curSec);
            // time set in textview
           if(BarracksSoldier.get(i).residueHour!=null&&
        	  BarracksSoldier.get(i).residueMinute!=null&&
        	  BarracksSoldier.get(i).residueSecond!=null)
           {
            BarracksSoldier.get(i).residueHour.setText(int2Time(timer.Hour));
            BarracksSoldier.get(i).residueMinute.setText(int2Time(timer.Minute));
            BarracksSoldier.get(i).residueSecond.setText(int2Time(timer.Second));
           }
        }	   
	   }
	   // Remaining seconds = (duration - (now - start)) / 1000, with now in milliseconds from
	   // System.nanoTime, so the upgrade's start time must use that same clock. E.g. duration
	   // 600000, 150000 ms elapsed gives 450 s, shown as 00:07:30. At 0 the building is marked not
	   // upgrading, which stops this countdown on later ticks.
	   if (buildInfo.mBuildStatus == 1) {
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();	
	    mUpgradedTime.mId = 0;
	    mUpgradedTime.mUpTargetId = 0;
	    queue.getUpgradedTime(mainBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
	    long startTime = mUpgradedTime.mStartTime;
	    long curTime = System.nanoTime()/1000000;
	    long goTime = (curTime - startTime);
	    long DurationTime = mUpgradedTime.mDuration;
	    buildResidueTime=(int)((DurationTime-goTime)/1000);
	    if(buildResidueTime <= 0){
	    	buildResidueTime = 0;
	    	mUpgradedTime.mDuration = 0;
	    	buildInfo.mBuildStatus = 0;
	    }
	    time textTimer=new time(buildResidueTime);
        residueHour.setText(int2Time(textTimer.Hour));
        residueMinute.setText(int2Time(textTimer.Minute));
        residueSecond.setText(int2Time(textTimer.Second));
	    
	   }    
	  
   }
   
  
  /**
   * Reads the live city corps entry for the type; a missing entry counts as 0.
   */
  public int getNormalCorpsCntbyType(int Type)
  {
	  City.GmCityInfo gmCityInfo = gmCenter.getGmCityInfo();	
	  City.GmSoldier soldier = 	gmCityInfo.mCorps.get(Type);
	  if (null != soldier) {
          return soldier.mNumber;
	  }
	  return 0;
  }
  /**
   * Writes the live city corps entry; a missing entry leaves nothing changed.
   */
  public void setNormalCorpsCntbyType(int Type, int cnt)
  {
	  City.GmCityInfo gmCityInfo = gmCenter.getGmCityInfo();	
	  City.GmSoldier soldier = 	gmCityInfo.mCorps.get(Type);
	  if (null != soldier) {
		  soldier.mNumber = cnt;
	  }
  }
  /**
   * Count in training from the snapshot; 0 when the snapshot or the type's entry is missing.
   */
  public int getTrainCorpsCntbyType(int Type)
  {
	  int cnt = 0;
	  if (null != TrainedCoprs) {
		  City.GmTimerSoldier soldier = TrainedCoprs.get(Type);
		  if (null != soldier) {
			  cnt = soldier.mSoldier.mNumber;
		  }
	  }
	   return cnt;
  }
  public void setTrainCorpsCntbyType(int Type, int cnt)
  {
	  if (null != TrainedCoprs) {
		  City.GmTimerSoldier soldier = TrainedCoprs.get(Type);
		  if (null != soldier) {
			  soldier.mSoldier.mNumber = cnt;
		  }
	  }
  }
  /**
   * Remaining seconds = (duration - elapsed ms) / 1000, truncated and clamped at 0, e.g. 30000 ms
   * duration with 12500 ms elapsed gives 17.
   */
  public int getTrainCorpsTimebyType(int Type)
  {
	  int leftTime = 0;
	  if (null != TrainedCoprs) {
		  City.GmTimerSoldier soldier = TrainedCoprs.get(Type);
		  if (null != soldier) {
		        long curTime = System.nanoTime() / 1000000;
		        long startTime = soldier.mStartTimes;
		        long DurationTime = soldier.mDuration;
		        long goTime = curTime - startTime;
		        leftTime = (int)((DurationTime - goTime)/1000);
		        if (leftTime <= 0) {
		        	leftTime = 0;
		        }
		  }
	  }
	  return leftTime;
  }
  /**
   * Sec is stored straight into mDuration, which getTrainCorpsTimebyType treats as milliseconds;
   * this class passes only 0.
   */
  public void setTrainCorpsTimebyType(int Type,int Sec)
  {
	  if (null != TrainedCoprs) {
		  City.GmTimerSoldier soldier = TrainedCoprs.get(Type);
		  if (null != soldier) {
		        soldier.mDuration = Sec;
		  }
	  }
  }
  /**
   * Builds the four rows in the fixed order infantry, cavalry, bower, chariot. A row counts as
   * training (241) when it has soldiers in training; time >= 0 always holds because the time is
   * clamped. mId comes from the training entry and stays 0 without one, and varCorpsTrainResp
   * matches answers against it.
   */
  public void initSoldierInfo()
  {
	  BarracksSoldier.clear();
	  soldierInfo a_soldier=new soldierInfo();
	  City.GmTimerSoldier mSoldier = TrainedCoprs.get(0);
	  if (null != mSoldier) {
		  a_soldier.mId = mSoldier.mSoldier.mId;
	  }
	  a_soldier.Type=0;
	  a_soldier.kindName=getString(R.string.infantry);
  	  int cnt=getTrainCorpsCntbyType(0);
  	  int time=getTrainCorpsTimebyType(0);
  	 if (cnt > 0 && time >= 0) {
  		a_soldier.Status=241;
	    a_soldier.residueTime=time;
  		a_soldier.training=cnt;
  	 }
  	 else  {
  		a_soldier.Status=242;
  	 }
     a_soldier.innate=getNormalCorpsCntbyType(0);
	 BarracksSoldier.add(a_soldier);
	 
	 a_soldier=new soldierInfo();
	 mSoldier = TrainedCoprs.get(1);
	 if (null != mSoldier) {
		  a_soldier.mId = mSoldier.mSoldier.mId;
	  }
	  a_soldier.Type=1;
	  a_soldier.kindName=getString(R.string.cavalry);
   	  cnt=getTrainCorpsCntbyType(1);
   	  time=getTrainCorpsTimebyType(1);
   	 if (cnt > 0 && time >= 0) {
   		a_soldier.Status=241;
	    a_soldier.residueTime=time;
   		a_soldier.training=cnt;
   	 }
   	 else  {
   		a_soldier.Status=242;
   	 }
      a_soldier.innate=getNormalCorpsCntbyType(1);
	 BarracksSoldier.add(a_soldier);
	 
	 a_soldier=new soldierInfo();
	 mSoldier = TrainedCoprs.get(2);
	 if (null != mSoldier) {
		  a_soldier.mId = mSoldier.mSoldier.mId;
	  }
	  a_soldier.Type=2;
	  a_soldier.kindName=getString(R.string.bower);
   	  cnt=getTrainCorpsCntbyType(2);
   	  time=getTrainCorpsTimebyType(2);
   	 if (cnt > 0 && time >= 0) {
   		a_soldier.Status=241;
	    a_soldier.residueTime=time;
   		a_soldier.training=cnt;
   	 }
   	 else  {
   		a_soldier.Status=242;
   	 }
      a_soldier.innate=getNormalCorpsCntbyType(2);
	 BarracksSoldier.add(a_soldier);
	 
	 a_soldier=new soldierInfo();
	 mSoldier = TrainedCoprs.get(3);
	 if (null != mSoldier) {
		  a_soldier.mId = mSoldier.mSoldier.mId;
	  }
	  a_soldier.Type=3;
	  a_soldier.kindName=getString(R.string.chariot);
   	  cnt=getTrainCorpsCntbyType(3);
   	  time=getTrainCorpsTimebyType(3);
   	 if (cnt > 0 && time >= 0) {
   		a_soldier.Status=241;
	    a_soldier.residueTime=time;
   		a_soldier.training=cnt;
   	 }
   	 else  {
   		a_soldier.Status=242;
   	 }
      a_soldier.innate=getNormalCorpsCntbyType(3);
	 BarracksSoldier.add(a_soldier);
	 
  }
  
  /**
   * Fills the level, speed and next-level texts, inflates one item per row, then sets up the
   * upgrade countdown and button; BarracksSoldier must already hold its rows.
   */
  public void initViewContent()
  {   
	    scrollView = (ScrollView)findViewById( R.id.sv_building3) ;
	    LinearLayout SoldierBox=(LinearLayout)findViewById(R.id.ll_building3);
	    TextView   curlevelShow = (TextView)findViewById(R.id.curbuildingLevel);
	    curlevelShow.setText(int2String(buildInfo.mLevel));
	    TextView   curSpeedShow = (TextView)findViewById(R.id.curtrainSpeedadd);
	    curSpeedShow.setText(generatePercent(levelInfo.mEscapeTime));
	    TextView   nexttrainSpeedaddDesc = (TextView)findViewById(R.id.nexttrainSpeedaddDesc);
	    TextView   nexttrainSpeedadd = (TextView)findViewById(R.id.nexttrainSpeedadd);
	    // The next level's bonus is shown only below the top level; at the top, a tip replaces it.
	    if(curLevel<=buildingTopLevel-1)
	    {
	    	int nextLevel = curLevel + 1;
			BarracksLevel.LevelEffect nextlevelInfo = gameConfigRes.getBarracksLevel(false).getLevelEffect(nextLevel);
	    	nexttrainSpeedadd.setText(generatePercent(nextlevelInfo.mEscapeTime));
	    }
	    else
	    {
	    	nexttrainSpeedaddDesc.setText(getString(R.string.BuildingUptoTopTip));
	    	nexttrainSpeedaddDesc.setTextColor(this.getResources().getColor(R.color.Orange));
	    	nexttrainSpeedadd.setVisibility(View.GONE);
	    }
	    
	    
	    for(int i=0 ;i<BarracksSoldier.size();i++)
	     {
		   LayoutInflater layoutIn=this.getLayoutInflater();
		   View soldiersItem=layoutIn.inflate(R.layout.soldier_item,null);
		   ImageView curSoldierImage = (ImageView)soldiersItem.findViewById(R.id.soldierImageicon);
		   curSoldierImage.setImageResource(soldierImgIds[i]);
		   TextView SoliderName=(TextView)soldiersItem.findViewById(R.id.soldieritemname); 
		   TextView Innate=(TextView)soldiersItem.findViewById(R.id.soldierQuantity);
		   LinearLayout timeView=(LinearLayout)soldiersItem.findViewById(R.id.trainingView);
		   TextView Training=(TextView)soldiersItem.findViewById(R.id.trainingQuantity);
		   Button trainSpeed=(Button)soldiersItem.findViewById(R.id.btn_trainSpeed);
		   int soldierId = BarracksSoldier.get(i).Type;
		   // Each train button's id becomes its soldier type (0 to 3), and the upgrade button gets
		   // id 4, so the ids do not collide.
		   trainSpeed.setId(soldierId);
		   
		   // The first row's button is kept for the guide overlay and DlgThread.
		   if (0 == i) {
			   mTrainBtn = trainSpeed;
		   }
		   
		   SoliderName.setText(BarracksSoldier.get(i).kindName);
		   Innate.setText(int2String(BarracksSoldier.get(i).innate));
		  
		   // Idle rows hide their timer and get a train listener; training rows get a speedup
		   // listener and keep their three timer TextViews, which setTimeview updates.
		   if(242==BarracksSoldier.get(i).Status)
		   {
			   timeView.setVisibility(View.GONE);
			   trainSpeed.setText(R.string.train);
			  
			   trainClick trainClickListener=new trainClick();
			   trainSpeed.setOnClickListener(trainClickListener);   
		   }
		   else if(241==BarracksSoldier.get(i).Status)
		   {
			   Training.setText(int2String(BarracksSoldier.get(i).training));
			   trainSpeed.setText(R.string.speedup);
			   
			   trainSpeedupClick speedClickListener=new trainSpeedupClick();
			   trainSpeed.setOnClickListener(speedClickListener);
			   
			   // remaining training time
			   int residueTime=BarracksSoldier.get(i).residueTime;
			   time timer=new time(residueTime);			   		   		   
			   BarracksSoldier.get(i).residueHour  =(TextView)soldiersItem.findViewById(R.id.residueHour);
			   BarracksSoldier.get(i).residueHour.setText(int2Time(timer.Hour));
			   
			   BarracksSoldier.get(i).residueMinute =(TextView)soldiersItem.findViewById(R.id.residueMinute);
			   BarracksSoldier.get(i).residueMinute.setText(int2Time(timer.Minute));
			   
			   BarracksSoldier.get(i).residueSecond =(TextView)soldiersItem.findViewById(R.id.residueSecond);
			   BarracksSoldier.get(i).residueSecond.setText(int2Time(timer.Second));
			   
			     
		   }
		   SoldierBox.addView(soldiersItem);
		   

	     }
	     // 建造的倒计时
		LinearLayout timeLayout = (LinearLayout)findViewById(R.id.barracksResiduetime);   
	    residueHour     =(TextView)findViewById(R.id.barracksResidueHour);
	    residueMinute   =(TextView)findViewById(R.id.barracksResidueMinute);
	    residueSecond   =(TextView)findViewById(R.id.barracksResidueSecond);
	    
	    Button btnUpgrade = (Button)findViewById(R.id.barracksUpgrade);
	    btnUpgrade.setId(4);
		// check whether the building is upgrading
	    GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();	
	    mUpgradedTime.mId = 0;
	    mUpgradedTime.mUpTargetId = 0;
	    queue.getUpgradedTime(mainBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
		 // mId <= 0 means the queue holds no upgrade event for this building, so the countdown is
		 // hidden.
		 if(mUpgradedTime.mId<=0)
		 {   
			 // building not upgrading
			 buildInfo.mBuildStatus = 0;
			 timeLayout.setVisibility(View.GONE);
			 btnUpgrade.setText(R.string.upgrade);
			 // No upgrade button at the top level.
			 if( curLevel >= buildingTopLevel )
			 {
				btnUpgrade.setVisibility(View.GONE);
			 }
		   
		 }
		 else
		 {   
			 //building upgrading
			 buildInfo.mBuildStatus = 1;
			
			long startTime = mUpgradedTime.mStartTime;
			long curTime = System.nanoTime()/1000000;
		    long goTime = (curTime - startTime);
		    long DurationTime = mUpgradedTime.mDuration;
		    buildResidueTime=(int)((DurationTime-goTime)/1000);
		    if(buildResidueTime <= 0){
		    	buildResidueTime = 0;
		    }
		    time textTimer=new time(buildResidueTime);
	        residueHour.setText(int2Time(textTimer.Hour));
	        residueMinute.setText(int2Time(textTimer.Minute));
	        residueSecond.setText(int2Time(textTimer.Second));

			btnUpgrade.setText(R.string.speedup);
			buildSpeedupClick speedupClickListener=new buildSpeedupClick();
			btnUpgrade.setOnClickListener(speedupClickListener);
			 
		 }
	    // Posted so the scroll is applied after the new layout has been measured.
	    scrollView.post(new Runnable() {
	        public void run() {
	        	scrollView.scrollTo(0,SvLocation);
	        }
	    });

    }
   /**
    * Splits seconds into h:m:s, e.g. 3725 gives 1 h 2 m 5 s; getTimeSec reverses this, and
    * getTimeMinute drops the seconds.
    */
   private  class time
   {
	  int Hour;
	  int Minute;
	  int Second;
      public time(int Sec)
      {
     	   Hour=Sec/3600;
     	   Sec=Sec%3600;
     	   Minute=Sec/60;
     	   Sec=Sec%60;
     	   Second=Sec;
      }
      public time(int hour,int min,int sec)
	{
		Hour=hour;
		Minute=min;
		Second=sec;
	}
      
      public int getTimeSec()
      {
   	   int sec=3600*Hour+60*Minute+Second;
	   return sec;
      }
      public int getTimeMinute()
      {
    	  int min=60*Hour+Minute;
   	   return min;
      }
   }
   /**
    * innate is the normal corps count, training the count in training and residueTime the seconds
    * left.
    */
   private class soldierInfo
	{
	  public int Status;//     241:training  242:trained
	  public int innate;
	  public int training;
	  public int Type;
	  public String kindName;
	  public long mId;
	  public int residueTime;
	  public TextView residueHour;
	  public TextView residueMinute;
	  public TextView residueSecond;
	}
   public  @Override
   void onConfigurationChanged(Configuration newConfig){
     super.onConfigurationChanged(newConfig);
   }
   /**
    * The back key runs the same cleanup as the close button before finishing.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键
	           NetBusiness.RemoveSocketListener(this);
	           task.cancelTask("barracksupgrading");
	           GuiderDialogManager.instance().closeGuiderDialog("BarracksGuider");
	           if (instance == this) instance = null;

	           setResult(RESULT_CANCELED, null);
	           
	           finish();
		   }
		   return super.onKeyDown(keyCode, event);
	}
   
   public  class timeTextviewListener implements TextView.OnEditorActionListener
   {

	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	   
   }
  
   /**
    * Rebuilds the whole screen from fresh data: a new content view, so the close button is wired
    * again; checkTrainedCorps runs before the snapshot is reread. The socket listener and timer
    * task are not registered again here.
    */
   public void freshScreen()
   {	   
		setContentView(R.layout.layout_barracks);
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		           NetBusiness.RemoveSocketListener(BarracksGuider.this);
		           task.cancelTask("barracksupgrading");
		           GuiderDialogManager.instance().closeGuiderDialog("BarracksGuider");
		           if (instance == BarracksGuider.this) instance = null;
		           setResult(RESULT_CANCELED, null);
		           finish();
			}
		});
		mCloseBtn = btnClose;
	   gmCenter.getGmTimerQueue().checkTrainedCorps(gmCenter.getGmCityInfo().mCityId);
	   buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		
	   gmCenter.getGmTimerQueue().getTrainedCorps(gmCenter.getGmCityInfo().mCityId, TrainedCoprs);
		initSoldierInfo();
		curLevel = buildInfo.mLevel;
		levelInfo = gameConfigRes.getBarracksLevel(false).getLevelEffect(curLevel);
		initViewContent();
   }
   public class buildSpeedupClick implements View.OnClickListener{

		public void onClick(View v) {
	    }
		
	}
   
   public class trainClick implements View.OnClickListener{

		public void onClick(View v) {
		}
	   
   }
   
   public class trainSpeedupClick implements View.OnClickListener{

		public void onClick(View v) {
		}
	   
   }
   
   
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a RESULT_OK for request code 1 rebuilds the screen.
		switch(resultCode)
		{
		 case RESULT_OK:
			switch(requestCode)
			{
			 case 1:
				freshScreen();
				break;
			default:
				break;
			}
			break;
	    default:
			break;
		}
		
	}

	/**
	 * Hands the tick to MsgHandle as message 4, so setTimeview updates views on the handler's
	 * thread rather than the caller's.
	 */
	public void timerCall() {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		mMsgHandle.sendMessage(msg);		
	}
	
	/**
	 * Routes answers by msg.what and msg.arg1; other messages return false.
	 */
	public boolean socketHandleMsg(Message msg) {
		boolean result = false;

		switch (msg.what) {
		case 61442:
			if (72 == msg.arg1) {
				result = varUpgradeResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);
			}
			else if (73 == msg.arg1) {
				result = varCorpsTrainResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);			
			}
			break;

		case 61446:
			result = netTimeout();
			break;
		}

		return result;		
	}	
	/**
	 * Rebuilds only on a successful answer whose command id equals the current upgrade event id;
	 * returns true in every case.
	 */
	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer answer, int result) {
		if (null != answer) {
			if (result == 0) {
				if(answer.getCmd().getId()==mUpgradedTime.mId)
				{
					freshScreen();
				}
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds once when a successful answer's command id matches any row's mId.
	 */
	protected boolean varCorpsTrainResp(ProtoPlayer.VarDatPackAnswer answer, int result) {
		if (null != answer) {
			if (result == 0) {
				for(int i=0 ;i<BarracksSoldier.size();i++)
			    {
				  soldierInfo Info = BarracksSoldier.get(i);
			      if (answer.getCmd().getId() == Info.mId) {
				   freshScreen();
				   return true;
			   }
			 }
		  }
		  
		}
		return true;
	}
	
	/**
	 * Lets other code queue a message for MsgHandle on its thread.
	 */
	public void postMessage(int msg, int arg1, int arg2, Object obj)
	{
	Message Msg = mMsgHandle.obtainMessage();
	Msg.what = msg;
	Msg.arg1 = arg1;
	Msg.arg2 = arg2;
	Msg.obj  = obj;
	mMsgHandle.sendMessage(Msg);
	}
    
   /**
   * 关闭活动窗口
   */
   public void shutBarracksGuiderWindow()
   {
	  // Cleanup mirrors the back key, then finishes the screen held in the static instance.
	  GmCenter.instance().getTaskManager().cancelTask("barracksupgrading");
  	  NetBusiness.RemoveSocketListener(this);
   	//新手引导
   	  GuiderDialogManager.instance().closeGuiderDialog("BarracksGuider");
   	  instance.finish();
   	  instance = null;

   }
    
    /**
    * 新手引导-获得具体的对象
    * @param gIconNo
    * @return
    */
	   public gameGuider.guideIconInfo	getGuideIconInfo(int gIconNo)
    {
    	// Returns on-screen bounds for the guide: icons 19 and 21 map to the first train button,
    	// 22 to the close button, and any other number gives null.
    	gameGuider.guideIconInfo guideIcon = null;
    	int[] pos = new int[2];

    	if(19 == gIconNo || 21 == gIconNo)
    	{
			guideIcon = new gameGuider.guideIconInfo();
			mTrainBtn.getLocationOnScreen(pos);
			guideIcon.mIconWidth	= mTrainBtn.getWidth();
			guideIcon.mIconHeight	= mTrainBtn.getHeight();
			guideIcon.mIconX		= pos[0];
			guideIcon.mIconY		= pos[1];    		
	    }
    	else if(22 == gIconNo)
    	{
			guideIcon = new gameGuider.guideIconInfo();
			mCloseBtn.getLocationOnScreen(pos);
			guideIcon.mIconWidth	= mCloseBtn.getWidth();
			guideIcon.mIconHeight	= mCloseBtn.getHeight();
			guideIcon.mIconX		= pos[0];
			guideIcon.mIconY		= pos[1];
    	}
    	
    	return guideIcon;
    }
    
	/**
	 * 引导对话框线程
	 */
	private class DlgThread extends Thread
	{
		/**
		 * Cleared once the post is sent, so each thread posts 103 at most once.
		 */
		private boolean flag = true;
		
		public void run()
		{
			// Polls every 100 ms until the first train button has positive screen coordinates,
			// meaning it has been laid out.
			while(flag)
			{								
				int[] pos = new int[2];			
				mTrainBtn.getLocationOnScreen(pos);	
				int iconX		= pos[0];
				int iconY		= pos[1];
				
				if(iconX > 0 && iconY > 0)
				{
					postMessage(103, 0, 0, null);					
					flag = false;					
				}
				
				try
				{
					Thread.sleep(100);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}			
		}
	}
    
    /**
     * 消息句柄
     */
    public class MsgHandle extends Handler
    {
    	 /**
    	  * 4 is the timer tick; 104 and 105 rebuild the screen and start a new DlgThread; 103
    	  * advances the guide dialog to the number after its current one.
    	  */
    	 public void handleMessage(Message msg) 
         {
    		 if (4 == msg.what) { 
    			   //每秒刷新
    			  BarracksGuider.this.setTimeview();
			 }
    		 else if (104 == msg.what) {   
    			 BarracksGuider.this.freshScreen();	 
    			 
    			 //引导线程
    			 mDlgThread = new DlgThread();
    			 mDlgThread.start();    			 
    		 }
    		 else if (103 == msg.what)//引导对话框 
    		 {
    			 GuiderDialog dialog = GuiderDialogManager.instance().getGuiderDialog("BarracksGuider");
					
				 int curDlgNo = dialog.getCurGuideDialogNo();
				 dialog.DialogCmdParseResponse(curDlgNo + 1);    				 
    		 }
    		 else if(105 == msg.what)
    		 {
    			 BarracksGuider.this.freshScreen();   
    			 
    			 //引导线程    			
    			 mDlgThread = new DlgThread();
    			 mDlgThread.start();   
    		 }   		 
         }
    	
    }

}
