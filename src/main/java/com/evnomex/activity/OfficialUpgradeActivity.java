/*
 * Shows a building's current and next level effects, upgrade cost and upgrade time, and lets the
 * player request the upgrade. The building is found by an ID passed in the intent extras, and the
 * cost and time are read from the mansion level tables. A one-second timer posts message 4 to a
 * Handler, which re-runs the view setup so that affordability is refreshed while resources build
 * up. The confirm button re-checks the cost and the upgrade queue limit before it sends the
 * request. A successful socket answer adds a delayed upgrade event to the timer queue, tells the
 * main activity and finishes with RESULT_OK; the socket listener and the "officialupgrade" timer
 * are removed on every exit path.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.MansionLevel;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class OfficialUpgradeActivity extends  CommonActivity implements  ICommonTimerCall,SocketMsgListener {
    private int               mBuildingType;

    private ConfigRes         gameConfigRes = ConfigRes.instance();
    private GmCenter gmCenter = GmCenter.instance();

    private long mainBuildingID;
    /**
     * Extras key under which the caller passes the long ID of the building to upgrade.
     */
    private String buildingIDKey="buildingID";

    private int  curLevel;
    private int  nextLevel;

    private City.GmBuilding   buildInfo;

    private MansionLevel.LevelEffect   curLevelEffect;
    private MansionLevel.LevelEffect   nextLevelEffect;
    private ConsumeRes                UpgradeConsumeRes;

    private MsgHandle mMsgHandle = new MsgHandle();
    private TaskManager task = GmCenter.instance().getTaskManager();

    /**
     * Shared by initViewContent and checkConsumeResIsEnough, which only ever clear it, so each
     * re-evaluation must set it back to true first.
     */
    private  boolean                  isEnoughres=true;   //资源不够则置为false
    private  time                     consumeTime;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the game has not started, the activity finishes before any view lookup, listener or
        // timer is set up, so none of them need to be removed.
        if(GmGlobal.isGameStart){
            setContentView(R.layout.layout_officialupgrade);
        }
        else{finish();return;}

        Button btnHelp=(Button)findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(OfficialUpgradeActivity.this, HelpDocumentActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        Button btnClose=(Button)findViewById(R.id.btn_close);
        // Close removes the socket listener and the timer task before finishing, so neither keeps
        // calling into a finished activity.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NetBusiness.RemoveSocketListener(OfficialUpgradeActivity.this);
                task.cancelTask("officialupgrade");
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is absent.
        mainBuildingID = bundle.getLong(buildingIDKey);
        buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
        mBuildingType = buildInfo.mBuildingType;
        curLevel=buildInfo.mLevel;
        // The upgrade always targets the next level; its effect and cost are looked up by that
        // level number.
        nextLevel=curLevel+1;
        curLevelEffect=gameConfigRes.getMansionLevel(false).getLevelEffect(curLevel);
        nextLevelEffect=gameConfigRes.getMansionLevel(false).getLevelEffect(nextLevel);
        UpgradeConsumeRes=gameConfigRes.getMasionUpgradeRes(false).get(nextLevel);

        //get mansion building level
        int mansionBuildingLevel = gmCenter.getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_MANSION).mLevel;
        // The mansion's own level effect gives a percentage cut of the upgrade time, e.g. mTime
        // 3600 with mEscapeTime 20 gives 3600*80/100 = 2880 seconds.
        MansionLevel.LevelEffect MansionEffect=gameConfigRes.getMansionLevel(false).getLevelEffect(mansionBuildingLevel);
        //calculate time
        float timeSec=UpgradeConsumeRes.mTime*(100-MansionEffect.mEscapeTime)/100.0f;
        // The cast drops any fractional second, and the time constructor splits it, e.g. 2880 into
        // 0 h, 48 min, 0 s.
        consumeTime=new time((int)timeSec);

        initViewContent();

        // Registers for socket callbacks so socketHandleMsg receives the upgrade answer.
        NetBusiness.PutSokcetListener(this);
        CommonTimerTask timerTask = new CommonTimerTask(this);
        // Schedules timerCall using the 1000 ms values, under the name that close, back, success
        // and onDestroy all cancel.
        task.addTask("officialupgrade",timerTask,1000L, 1000L);

        City.GmCityInfo cityInfo = gmCenter.getGmCityInfo();
        Log.e("", "backup city id ..." + cityInfo.mBakCityId);
        Log.e("", "current city id ..." + cityInfo.mCityId);
    }

    public String int2String(int intValue){
        return Integer.toString(intValue);
    }

    /**
     * Pads single-digit clock fields to two characters, e.g. 7 gives "07" and 48 gives "48".
     */
    public String int2Time(int intValue){
        if(intValue<10)
            return "0"+Integer.toString(intValue);
        else
            return Integer.toString(intValue);
    }

    /**
     * Runs on creation and then on every timer tick through freshScreen. It fills the level
     * columns, compares each of six costs with the held resources and shows either the confirm
     * button or the resource-lack tip.
     */
    public void initViewContent(){
        TextView curlevelValue = (TextView)findViewById(R.id.curlevelValue);
        curlevelValue.setText(int2String(curLevel));

        TextView populaceUpper = (TextView)findViewById(R.id.populaceUpper);
        populaceUpper.setText(int2String(curLevelEffect.mMaxPopulation));

        TextView copperUpper = (TextView)findViewById(R.id.copperUpper);
        copperUpper.setText(int2String(curLevelEffect.mMaxCopperStroed));

        TextView copperOutput = (TextView)findViewById(R.id.copperOutput);
        copperOutput.setText(int2String(curLevelEffect.mCopperOutput));

        TextView nextlevelValue = (TextView)findViewById(R.id.nextlevelValue);
        nextlevelValue.setText(int2String(nextLevel));

        TextView  nextpopulaceUpper = (TextView)findViewById(R.id.nextpopulaceUpper);
        nextpopulaceUpper.setText(int2String(nextLevelEffect.mMaxPopulation));

        TextView  nextcopperUpper = (TextView)findViewById(R.id.nextcopperUpper);
        nextcopperUpper.setText(int2String(nextLevelEffect.mMaxCopperStroed));

        TextView  nextcopperOutput = (TextView)findViewById(R.id.nextcopperOutput);
        nextcopperOutput.setText(int2String(nextLevelEffect.mCopperOutput));
        TaskManager taskManager = GmCenter.instance().getTaskManager();
        // The "generateres" task fills a ConsumeRes with the amounts currently held; the cast
        // assumes that task is registered under that name.
        GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
        ConsumeRes haveConsumeRes=new ConsumeRes();
        generateRes.getGeneratedRes(haveConsumeRes);

        TextView  resWoodneed = (TextView)findViewById(R.id.resWoodneed);
        // Restores the default color before the check, so a line that was marked lacking on an
        // earlier tick returns to normal once it is affordable.
        resetNeedColor(resWoodneed);
        float     haveWood=haveConsumeRes.mWood;
        // The test is strictly less-than, so holding exactly the cost counts as enough, e.g. 500
        // wood against a cost of 500.
        if(haveWood<UpgradeConsumeRes.mWood){
            isEnoughres=false;
            resWoodneed.setTextColor(getResources().getColor(R.color.ColorLack));
        }
        // The cost is shown truncated to an int, while the comparison above uses the float values.
        resWoodneed.setText(int2String((int)UpgradeConsumeRes.mWood));

        TextView  resGrainneed = (TextView)findViewById(R.id.resGrainneed);
        resetNeedColor(resGrainneed);
        float     haveGrain=haveConsumeRes.mGrain;
        if(haveGrain<UpgradeConsumeRes.mGrain){
            isEnoughres=false;
            resGrainneed.setTextColor(getResources().getColor(R.color.ColorLack));
        }
        resGrainneed.setText(int2String((int)UpgradeConsumeRes.mGrain));

        TextView  resIronneed = (TextView)findViewById(R.id.resIronneed);
        resetNeedColor(resIronneed);
        float     haveIron=haveConsumeRes.mIron;
        if(haveIron<UpgradeConsumeRes.mIron){
            isEnoughres=false;
            resIronneed.setTextColor(getResources().getColor(R.color.ColorLack));
        }
        resIronneed.setText(int2String((int)UpgradeConsumeRes.mIron));

        TextView  resStoneneed = (TextView)findViewById(R.id.resStoneneed);
        resetNeedColor(resStoneneed);
        float     haveStone=haveConsumeRes.mStone;
        if(haveStone<UpgradeConsumeRes.mStone){
            isEnoughres=false;
            resStoneneed.setTextColor(getResources().getColor(R.color.ColorLack));
        }
        resStoneneed.setText(int2String((int)UpgradeConsumeRes.mStone));
        // copper need
        TextView  resCoppercashneed = (TextView)findViewById(R.id.resCoppercashneed);
        resetNeedColor(resCoppercashneed);
        float     haveCopper=haveConsumeRes.mCopper;
        if(haveCopper<UpgradeConsumeRes.mCopper){
            isEnoughres=false;
            resCoppercashneed.setTextColor(getResources().getColor(R.color.ColorLack));
        }
        resCoppercashneed.setText(int2String((int)UpgradeConsumeRes.mCopper));

        TextView  resPersonneed = (TextView)findViewById(R.id.resPersonneed);
        resetNeedColor(resPersonneed);
        //get free person
        float     havePopulation=haveConsumeRes.mPopulation;
        if(havePopulation<UpgradeConsumeRes.mPopulation){
            isEnoughres=false;
            resPersonneed.setTextColor(getResources().getColor(R.color.ColorLack));
        }
        resPersonneed.setText(int2String((int)UpgradeConsumeRes.mPopulation));

        TextView  TimerHourneed = (TextView)findViewById(R.id.TimerHourneed);
        TimerHourneed.setText(int2Time(consumeTime.Hour));

        TextView  TimerMinneed = (TextView)findViewById(R.id.TimerMinneed);
        TimerMinneed.setText(int2Time(consumeTime.Minute));

        TextView  TimerSecneed = (TextView)findViewById(R.id.TimerSecneed);
        TimerSecneed.setText(int2Time(consumeTime.Second));

        TextView resourceLackTip =(TextView)findViewById(R.id.resourceLackTip);
        Button  upgradeConfirm  = (Button)findViewById(R.id.upgradeConfirm);

        // The confirm button gets its listener only when all six checks pass; otherwise it is
        // hidden and the tip is shown.
        if(isEnoughres){
            resourceLackTip.setVisibility(View.GONE);
            upgradeConfirm.setVisibility(View.VISIBLE);
            upgradeConfirm.setOnClickListener(new confirmClick());
        }else{
            resourceLackTip.setVisibility(View.VISIBLE);
            resourceLackTip.setTextColor(getResources().getColor(R.color.ColorLack));
            upgradeConfirm.setVisibility(View.GONE);
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Cleans up the listener and the timer even when the activity is destroyed without going
     * through close, back or success.
     */
    public void onDestroy() {
        NetBusiness.RemoveSocketListener(this);
        task.cancelTask("officialupgrade");
        super.onDestroy();
    }

    /**
     * On the first call the view's original ColorStateList is stored as its tag; later calls
     * restore it, so the lack color never sticks across refreshes.
     */
    private void resetNeedColor(TextView view) {
        if(view.getTag() == null)
            view.setTag(view.getTextColors());
        else
            view.setTextColor((ColorStateList)view.getTag());
    }

    public class  confirmClick implements  View.OnClickListener{
        /**
         * Resources may have been spent since the screen was last drawn, so the cost is re-checked
         * here; if it is now short, the screen is redrawn instead of sending a request.
         */
        public void onClick(View v) {
            boolean enoughres=checkConsumeResIsEnough();
            if(!enoughres){
                freshScreen();
            }
            else {
                GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
                int size = queue.getUpBuildingSize();
                boolean isVip = GmCenter.instance().getPlayer().mIsVip;
                QueueSize queueConfig = ConfigRes.instance().getQueueSize(false);
                
                // VIP players are checked against mUpVipBlding and others against mUpBlding; when
                // the count of queued building upgrades has reached that limit, a toast is shown
                // and nothing is sent.
                if (isVip)
                {
                    if(size >= queueConfig.mUpVipBlding)
                    {
                        String errorstring=getString(R.string.UpqueueisfullTip);
                        Toast.makeText(OfficialUpgradeActivity.this, errorstring, Toast.LENGTH_SHORT).show();
                        return ;
                    }
                }
                else
                {
                    if(size >= queueConfig.mUpBlding)
                    {
                        String errorstring=getString(R.string.UpqueueisfullTip);
                        Toast.makeText(OfficialUpgradeActivity.this, errorstring, Toast.LENGTH_SHORT).show();
                        return ;
                    }
                }
                NetBusiness.upgradeBuilding(mainBuildingID, gmCenter.getGmCityInfo().mCityId, 1, 0, 0,0,0);
                //freeze screen while requesting
                showNetDialog(getString(R.string.upgradeRequesting));
                return ;
            }
        }
    }

    /**
     * Reloads the building level and upgrade cost, then checks whether the
     * currently held resources cover the cost.
     */
    public boolean checkConsumeResIsEnough(){
        // Besides returning the result, this refreshes buildInfo, the levels, the effects and the
        // cost fields, so upgradeRespHandle later records the reloaded curLevel.
        isEnoughres=true;
        //1 get current level
        buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
        curLevel=buildInfo.mLevel;
        //2 get config information
        nextLevel=curLevel+1;
        curLevelEffect=gameConfigRes.getMansionLevel(false).getLevelEffect(curLevel);
        nextLevelEffect=gameConfigRes.getMansionLevel(false).getLevelEffect(nextLevel);
        UpgradeConsumeRes=gameConfigRes.getMasionUpgradeRes(false).get(nextLevel);

        //3 get now con sumes
        TaskManager taskManager = GmCenter.instance().getTaskManager();
        GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
        ConsumeRes haveConsumeRes=new ConsumeRes();
        generateRes.getGeneratedRes(haveConsumeRes);
        //4 check
        float     haveWood=haveConsumeRes.mWood;
        if(haveWood<UpgradeConsumeRes.mWood){
            isEnoughres=false;
        }
        float     haveGrain=haveConsumeRes.mGrain;
        if(haveGrain<UpgradeConsumeRes.mGrain){
            isEnoughres=false;
        }
        float     haveIron=haveConsumeRes.mIron;
        if(haveIron<UpgradeConsumeRes.mIron){
            isEnoughres=false;
        }
        float     haveStone=haveConsumeRes.mStone;
        if(haveStone<UpgradeConsumeRes.mStone){
            isEnoughres=false;
        }
        float     haveCopper=haveConsumeRes.mCopper;
        if(haveCopper<UpgradeConsumeRes.mCopper){
            isEnoughres=false;
        }
        float     havePopulation=haveConsumeRes.mPopulation;
        if(havePopulation<UpgradeConsumeRes.mPopulation){
            isEnoughres=false;
        }


        return isEnoughres;
    }

    public void freshScreen(){
        // The reset is needed because initViewContent only sets the flag to false; without it, one
        // shortfall would keep the confirm button hidden for good.
        isEnoughres=true;
        initViewContent();
    }

    public  boolean  onKeyDown(int keyCode, KeyEvent event){
        // Back does the same cleanup as the close button; any other key goes straight to the
        // default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            NetBusiness.RemoveSocketListener(this);
            task.cancelTask("officialupgrade");
            setResult(RESULT_CANCELED, null);
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }


    /**
     * Marks the building held in buildInfo with status 1 once the server has accepted the upgrade.
     */
    public void freshCityInfo() {
        //1 modify city building
        buildInfo.mBuildStatus = 1; //1 = 升级

    }
    /**
     * Message 4 comes from timerCall, and the screen refresh then runs on the looper this Handler
     * was created on, which is the one that built the activity.
     */
    public class MsgHandle extends Handler {
        public void handleMessage(Message msg) {
            if(4 == msg.what)
                freshScreen();
        }
    }
    /**
     * Returns true only on an OK answer. A null answer just closes the wait dialog, and a non-OK
     * answer also shows the numeric error code.
     */
    public boolean upgradeRespHandle(ProtoPlayer.UpgradeAnswer answer)
    {
        boolean  isUpgrade=false;
        cancelNetDialog();
        if(answer == null ||ProtoBasis.eErrorCode.OK != answer.getErrCode())
        {
            if(answer != null)
                showErrorDialog(answer.getErrCode().getNumber());
        }else
        {
            //3   delete  timer
            NetBusiness.RemoveSocketListener(this);
            // The timer is stopped before the activity finishes, so no refresh is posted while the
            // upgrade is being recorded.
            task.cancelTask("officialupgrade");

            freshCityInfo();
            //4   insertdown upgraded citybuildingTimeQueue
            GmDelayEvent.GmUpgradedTime  gmUpgradedTime=new GmDelayEvent.GmUpgradedTime();
            // The delayed event uses the server's task ID and remaining time, with this activity's
            // building ID, city ID and level.
            gmUpgradedTime.mId=answer.getTaskId();
            gmUpgradedTime.mFromCityId=gmCenter.getGmCityInfo().mCityId;
            gmUpgradedTime.mUpTargetId=mainBuildingID;
            gmUpgradedTime.mUpgradeType= GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
            gmUpgradedTime.mCurLevel= curLevel;
            // The start time is taken from the monotonic clock in milliseconds, not from
            // wall-clock time.
            gmUpgradedTime.mStartTime=System.nanoTime()/1000000;
            gmUpgradedTime.mDuration= answer.getRemainTime();
            gmUpgradedTime.mEventStatus= 161;
            gmUpgradedTime.mSpecificType=0;
            GmTimerQueue queue  = GmCenter.instance().getGmTimerQueue();
            queue.addUpgradeTime(gmUpgradedTime);
            // GmEnter.app is cast to MainActivity, and the null check skips the notify step when
            // it is not set.
            MainActivity mainActivity = (MainActivity)GmEnter.app;
            if (mainActivity != null) {
                mainActivity.postMessage(8, 168, 0, null, null);
            }
            // RESULT_OK tells the caller the upgrade was accepted; close and back return
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            isUpgrade=true;
        }
        return isUpgrade;
    }


    /**
     * Returns true when the message was handled here. Each case acts only when arg1 is 8, and the
     * send-failure case also needs a nonzero arg2; anything else returns false.
     */
    public boolean socketHandleMsg(Message msg) {
        switch(msg.what)
        {
            case 61441:
                if(0 != msg.arg2 && 8 == msg.arg1)
                {
                    return netSendFail();
                }
                break;
            case 61442:
                if(8 != msg.arg1)
                    break;
                upgradeRespHandle((ProtoPlayer.UpgradeAnswer)msg.obj);
                return true;
            case 61446:
                if(8 != msg.arg1)
                    break;
                return netTimeout();
        }
        return false;
    }

    @Override
    public void timerCall() {
        Message msg = mMsgHandle.obtainMessage();
        msg.what = 4;
        mMsgHandle.sendMessage(msg);
    }


   /**
    * Splits a second count into hours, minutes and seconds for the three timer fields.
    */
   private class time{
        int Hour;
        int Minute;
        int Second;
        public time(int Sec) {
            // e.g. 3725 seconds gives Hour 1, then the remainder 125 gives Minute 2 and Second 5.
            Hour = Sec/3600;
            int nowSec=Sec % 3600;
            Minute = nowSec/60;
            Second = nowSec%60;
        }
        public time(int hour,int min,int sec) {
            Hour = hour;
            Minute = min;
            Second = sec;
        }
        /**
         * Inverse of the seconds constructor: 1 h 2 min 5 s gives 3725.
         */
        public int getTimeSec() {
            return Hour*3600+Minute*60+Second;
        }
        /**
         * Whole minutes with seconds dropped, e.g. 1 h 2 min 5 s gives 62.
         */
        public int getTimeMinute() {
            return Hour*60+Minute;
        }
    }

}
