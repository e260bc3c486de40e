/*
 * Shows the upgrade screen for a defence building and sends its upgrade request to the server.
 * onCreate reads the level, type (15 or 16) and id from the intent. initData then fills in the
 * current and next level stats, the cost, the build time and the needed tech level. The confirm
 * button is either greyed out or given a handler. That handler checks the tech cap, queue room and
 * upIsCapcity before calling NetBusiness.upgradeBuilding. Server replies arrive through
 * socketHandleMsg; a successful upgradeResp queues a timer entry, returns RESULT_OK and finishes.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BuildingDesc;
import com.evnomex.gameres.resconfig.BuildingUpgradeRes;
import com.evnomex.gameres.resconfig.DefenseBuildingLevel;
import com.evnomex.gameres.resconfig.MansionLevel;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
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
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.utils.GmTools;

public class DefenBuildingUpgradeActivity extends CommonActivity implements
SocketMsgListener{
	/**
	 * Selects the config tables: 15 picks the tower tables and 16 the pitfall tables in onCreate
	 * and upIsCapcity, while initData treats every value other than 15 as the trap.
	 */
	private int       mBuildingType    = 0;
	/**
	 * Level before the upgrade; every cost, effect and queued level is looked up at mCurLevel + 1.
	 */
	private int       mCurLevel        = 0;
	private long          mBuildingId = 0;
	/**
	 * Cost of the next level, set by initData; stays null when the upgrade table has no entry for
	 * that level, and then the cost and time views are left untouched.
	 */
	private ConsumeRes      mConsumeRes;
	/**
	 * Lowest level of tech entry 8 whose mStrength exceeds mCurLevel, found by initData; stays 0
	 * when tech 8 is absent or no level qualifies.
	 */
	private int mNeedCityDefenceLevel = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    
		// Returning here skips the layout and the socket listener registration, so nothing needs
		// to be removed later.
		if (!GmGlobal.isGameStart) {
			finish();
			return;
		}

		setContentView(R.layout.layout_defenbuildingupgrade);

		// Missing extras fall back to level 1, type 0 and id 0.
		mCurLevel = getIntent().getIntExtra("level", 1);
		mBuildingType = getIntent().getIntExtra("buildingtype", 0);
		mBuildingId = getIntent().getLongExtra("buildingid", 0);

		Button helpBtn = (Button)findViewById(R.id.btn_help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                Intent intent = new Intent();
                intent.setClass(DefenBuildingUpgradeActivity.this, HelpDocumentActivity.class); 
                DefenBuildingUpgradeActivity.this.startActivityForResult(intent, 0);
            }
        });
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
				// The listener is removed before finishing so later socket messages are no longer
				// routed to this closed screen.
				setResult(Activity.RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(DefenBuildingUpgradeActivity.this);
                finish();
            }
        });
		
		
		// Must run before the button setup below, because it fills mNeedCityDefenceLevel, which
		// the tech check reads.
		initData();
		
		Button resbtn = (Button)findViewById(R.id.btn_selectok);
		
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes currentRes = new ConsumeRes();
		// Fills a fresh ConsumeRes with the player's current stock, which is then compared against
		// the next-level cost.
		generateRes.getGeneratedRes(currentRes);
		
		BuildingUpgradeRes buildUpgrade = null;
		// 15: arrow tower, 16: pitfall
		if(15 == mBuildingType)
		{
			buildUpgrade = ConfigRes.instance().getTowerUpgradeRes(false);
		}
		else if(16 == mBuildingType)
		{
			buildUpgrade = ConfigRes.instance().getPitfallUpgradeRes(false);
		}
		
		ConsumeRes needRes = buildUpgrade.get(mCurLevel+1);
		
		// compare returning false means the stock does not cover the cost, as the resourceLackTip
		// branch in upIsCapcity also shows; the greyed button gets no click listener, so tapping
		// it does nothing.
		if (!(currentRes.compare(needRes)))
		{
			resbtn.setFocusable(false);
			resbtn.setBackgroundResource(R.drawable.btn_com_nf);
			resbtn.setTextColor(getResources().getColor(R.color.Gray));
		}
		else 
		{ 
		    Player.GmTechs pTechs = GmCenter.instance().getGmTechsInfo().get(8);
		    // If tech entry 8 is missing the button stays enabled; the click handler repeats a
		    // related check against the tech's mStrength cap.
		    if (pTechs != null && pTechs.mLevel < mNeedCityDefenceLevel)
		    {
		        resbtn.setFocusable(false);
	            resbtn.setBackgroundResource(R.drawable.btn_com_nf);
	            resbtn.setTextColor(getResources().getColor(R.color.Gray));
		    }
		    else
		    {
    		    resbtn.setOnClickListener(new View.OnClickListener()
    		    {
    		        public void onClick(View v)
                    {
                        Player.GmTechsInfo pTechsInfo = GmCenter.instance().getGmTechsInfo();
                        Player.GmTechs pTechs = pTechsInfo.get(8);
                        
                        if (pTechs != null)
                        {
                            TechUpgradeRes techUpgRes = ConfigRes.instance().getTechDefenceUpgrade(false);
                            TechUpgradeRes.LevelUpgrade pl = techUpgRes.getLevelEffect(pTechs.mLevel);
                            // mStrength is the highest building level the current tech level
                            // allows, e.g. tech level 3 with mStrength 5: a level 5 building is
                            // blocked, a level 4 one may go to 5.
                            if (pl != null && mCurLevel >= pl.mStrength) {
                                Toast.makeText(DefenBuildingUpgradeActivity.this, 
                                        DefenBuildingUpgradeActivity.this.getString(R.string.lackCityDefenceLevel), 
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
                        int size = queue.getUpBuildingSize();
                        Player.GmPlayer player = GmCenter.instance().getPlayer();
                        QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
                        // upIsCapcity shows its own toast for max level or missing resources, so
                        // this branch is silent when it returns false.
                        if(DefenBuildingUpgradeActivity.this.upIsCapcity()){
                            // VIP players get the larger mUpVipBlding limit; e.g. a non-VIP limit
                            // of 2 with 2 building upgrades already queued shows the full-queue
                            // toast.
                            if (player.mIsVip) {
                                if (size >= queueSize.mUpVipBlding) {
                                    Toast.makeText(DefenBuildingUpgradeActivity.this, 
                                                    DefenBuildingUpgradeActivity.this.getString(R.string.UpqueueisfullTip), 
                                                    Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            else {
                                if (size >= queueSize.mUpBlding) {
                                    Toast.makeText(DefenBuildingUpgradeActivity.this, 
                                                    DefenBuildingUpgradeActivity.this.getString(R.string.UpqueueisfullTip), 
                                                    Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            long cityId = GmCenter.instance().getGmCityInfo().mCityId;
                            // Sends the request and returns without waiting; the answer comes back
                            // later through socketHandleMsg, which calls upgradeResp.
                            NetBusiness.upgradeBuilding(mBuildingId,cityId,
                                1,
                                6,0,0,mBuildingType);
                            
                            // upgradeResp closes this dialog with cancelNetDialog on both success
                            // and error.
                            DefenBuildingUpgradeActivity.this.showNetDialog(
                                DefenBuildingUpgradeActivity.this.getString(R.string.upgradeRequesting));
                            
                        }
                    }
                });
		    }
		} 
		
		// Registered last, after the button is wired, so replies to a request sent from this
		// screen reach socketHandleMsg.
		NetBusiness.PutSokcetListener(this);
	}
	
	/**
	 * Fills every view from the config tables and the player's current state, and sets mConsumeRes
	 * and mNeedCityDefenceLevel for later use.
	 */
	protected void initData()
	{
		ImageView imglogo = (ImageView)findViewById(R.id.iv_buildingsnap);

		DefenseBuildingLevel.LevelEffect levelEffect = null;
		DefenseBuildingLevel.LevelEffect nextLevelEffect = null;

		if(15 == mBuildingType)
		{
			DefenseBuildingLevel arrowTowerLevel = ConfigRes.instance().getArrowTowerLevel(false);
				
			// Either effect may be null; each is checked before its four stat views are filled.
			levelEffect = arrowTowerLevel.getLevelEffect(mCurLevel);
			nextLevelEffect = arrowTowerLevel.getLevelEffect(mCurLevel+1);
			
			BuildingUpgradeRes buildUpgrade = ConfigRes.instance().getTowerUpgradeRes(false);
			mConsumeRes = buildUpgrade.get(mCurLevel + 1);

			imglogo.setImageResource(R.drawable.s_arrowtower);		
		}
		else
		{
			DefenseBuildingLevel trapLevel = ConfigRes.instance().getTrapLevel(false);
			
			levelEffect = trapLevel.getLevelEffect(mCurLevel);
			nextLevelEffect = trapLevel.getLevelEffect(mCurLevel+1);

			BuildingUpgradeRes buildUpgrade = ConfigRes.instance().getPitfallUpgradeRes(false);
			mConsumeRes = buildUpgrade.get(mCurLevel + 1);

			imglogo.setImageResource(R.drawable.s_trap);	
		}

		TextView tvLevel = (TextView)findViewById(R.id.tv_level);
		tvLevel.setText(Integer.toString(mCurLevel));
		
		if(levelEffect != null)
		{
			TextView tvAttack = (TextView)findViewById(R.id.tv_attack);
			tvAttack.setText(Integer.toString(levelEffect.mAttack));

			TextView tvDefense = (TextView)findViewById(R.id.tv_defense);
			tvDefense.setText(Integer.toString(levelEffect.mDefense));

			TextView tvLife = (TextView)findViewById(R.id.tv_life);
			tvLife.setText(Integer.toString(levelEffect.mLife));
			
			TextView tvAttackDis = (TextView)findViewById(R.id.tv_attackdis);
			tvAttackDis.setText(Integer.toString(levelEffect.mAttackDis));
		}
		
		if(nextLevelEffect != null)
		{
			TextView tvAttack = (TextView)findViewById(R.id.tv_nextattack);
			tvAttack.setText(Integer.toString(nextLevelEffect.mAttack));

			TextView tvDefense = (TextView)findViewById(R.id.tv_nextdefense);
			tvDefense.setText(Integer.toString(nextLevelEffect.mDefense));

			TextView tvLife = (TextView)findViewById(R.id.tv_nextlife);
			tvLife.setText(Integer.toString(nextLevelEffect.mLife));
			
			TextView tvAttackDis = (TextView)findViewById(R.id.tv_nextattackdis);
			tvAttackDis.setText(Integer.toString(nextLevelEffect.mAttackDis));
		}
		
		Player.GmTechsInfo pTechsInfo = GmCenter.instance().getGmTechsInfo();
        Player.GmTechs pTechs = pTechsInfo.get(8);
		TextView tvNeedCityDefenceLevel = (TextView)findViewById(R.id.tv_needCityDefenceLevel);
		if (pTechs != null)
		{
		    // Falls back to 1 when no description exists for tech 8, so only level 1 is then
		    // examined.
		    int maxlevel = 1;
		    SkillTechDesc.descInfos pInfo = 
                ConfigRes.instance().getSkillTechDesc(false).getTechDescInfos(8);
            if (pInfo != null)
            {
                maxlevel = pInfo.mTopLevel;
            }
		    // Scans tech levels upward and stops at the first one that qualifies; e.g. mStrength
		    // values 3, 6, 9 for levels 1 to 3 with mCurLevel 6 gives 3, since 9 is the first
		    // value above 6.
		    for (int i = 1; i <= maxlevel; i++) {
		        TechUpgradeRes techUpgRes = ConfigRes.instance().getTechDefenceUpgrade(false);
                TechUpgradeRes.LevelUpgrade pl = techUpgRes.getLevelEffect(i);
                // lowest city defence tech level that allows a building above the current level
                if (pl != null && pl.mStrength > mCurLevel) {
                    mNeedCityDefenceLevel = i;
                    tvNeedCityDefenceLevel.setText(Integer.toString(mNeedCityDefenceLevel));
                    // Colors the requirement with ColorLack when the player's tech level is below
                    // it; the text stays empty when no level qualifies.
                    if (pTechs.mLevel < mNeedCityDefenceLevel)
                    {
                        tvNeedCityDefenceLevel.setTextColor(getResources().getColor(R.color.ColorLack));
                    }
                    break;
                }
            }
		}
		
		if(mConsumeRes != null)
		{
			TaskManager taskmgr = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes)taskmgr.getTask("generateres");
			ConsumeRes currentRes = new ConsumeRes();
			// Takes its own stock snapshot, separate from the one onCreate takes after this method
			// returns.
			generateRes.getGeneratedRes(currentRes);
			
			TextView tvWood = (TextView)findViewById(R.id.tv_reswood);
			// The cost is cast to int for display, so any fractional part is dropped; each
			// resource turns ColorLack on its own when the stock is short.
			tvWood.setText(Integer.toString((int)mConsumeRes.mWood));
			if (currentRes.mWood < mConsumeRes.mWood)
			{
				tvWood.setTextColor(getResources().getColor(R.color.ColorLack));
			}

			TextView tvStone= (TextView)findViewById(R.id.tv_resstone);
			tvStone.setText(Integer.toString((int)mConsumeRes.mStone));
			if (currentRes.mStone < mConsumeRes.mStone)
			{
				tvStone.setTextColor(getResources().getColor(R.color.ColorLack));
			}

			TextView tvIron = (TextView)findViewById(R.id.tv_resiron);
			tvIron.setText(Integer.toString((int)mConsumeRes.mIron));
			if (currentRes.mIron < mConsumeRes.mIron)
			{
				tvIron.setTextColor(getResources().getColor(R.color.ColorLack));
			}

			TextView tvGrain= (TextView)findViewById(R.id.tv_resgrain);
			tvGrain.setText(Integer.toString((int)mConsumeRes.mGrain));
			if (currentRes.mGrain < mConsumeRes.mGrain)
			{
				tvGrain.setTextColor(getResources().getColor(R.color.ColorLack));
			}

			TextView tvCopper = (TextView)findViewById(R.id.tv_rescopper);
			tvCopper.setText(Integer.toString((int)mConsumeRes.mCopper));
			if (currentRes.mCopper < mConsumeRes.mCopper)
			{
				tvCopper.setTextColor(getResources().getColor(R.color.ColorLack));
			}

			TextView tvPopulation= (TextView)findViewById(R.id.tv_respopulation);
			tvPopulation.setText(Integer.toString((int)mConsumeRes.mPopulation));
			if (currentRes.mPopulation < mConsumeRes.mPopulation)
			{
				tvPopulation.setTextColor(getResources().getColor(R.color.ColorLack));
			}
	
			TextView tvTime = (TextView)findViewById(R.id.tv_restimer);

			// Build time is cut by the mansion's mEscapeTime percentage, e.g. mTime 600 with
			// mEscapeTime 20 gives 600 * 80 / 100 = 480 before formatting.
			int mansionLevel =
				GmCenter.instance().getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_MANSION).mLevel;
			MansionLevel mansion = ConfigRes.instance().getMansionLevel(false);
			MansionLevel.LevelEffect effect = mansion.getLevelEffect(mansionLevel);
			float fnewtime = mConsumeRes.mTime * (100-effect.mEscapeTime) / 100.0F;
			String sTimeText = GmTools.formatTime((long)(fnewtime));
			tvTime.setText(sTimeText);
		
		}
	}
	
	/**
	 * Returns true only when the next level is within the type's mMaxLevel and the current stock
	 * covers its cost; otherwise it shows a toast and returns false. For example, mMaxLevel 10
	 * with mCurLevel 10 gives 11 > 10 and shows maxleveltips.
	 */
	protected boolean upIsCapcity() {
	    boolean ret = true;
		BuildingDesc buildDesc = ConfigRes.instance().getBuildingDesc(false);
		BuildingDesc.BuildingEffect buildingEffect = buildDesc.getEffect(mBuildingType);
		if (mCurLevel + 1 > buildingEffect.mMaxLevel) {
			Toast.makeText(this, getString(R.string.maxleveltips), Toast.LENGTH_LONG).show();
		} else {
			GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes currentRes = new ConsumeRes();
			generateRes.getGeneratedRes(currentRes);

			BuildingUpgradeRes buildUpgrade = null;
			if (15 == mBuildingType) {
				buildUpgrade = ConfigRes.instance().getTowerUpgradeRes(false);
			} else if (16 == mBuildingType) {
				buildUpgrade = ConfigRes.instance().getPitfallUpgradeRes(false);
			}

			ConsumeRes needRes = buildUpgrade.get(mCurLevel + 1);
			if (!(currentRes.compare(needRes))) {
				Toast.makeText(this, this.getString(R.string.resourceLackTip),
						Toast.LENGTH_LONG).show();
			} else {
			    return ret;
			}
		}
		return false;
	}
	
	
	/**
	 * Back still goes to the default handling, which closes the screen; this only sets the cancel
	 * result and drops the listener first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			setResult(Activity.RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}

        return super.onKeyDown(keyCode, event);
	}
	/**
	 * Only messages with arg1 8 are handled; returning true marks the message consumed, and
	 * anything else returns false.
	 */
	public boolean socketHandleMsg(Message msg)
	{
		boolean consume = false;
		switch (msg.what) {
		// A reply carrying ProtoPlayer.UpgradeAnswer in obj, with its status code in arg2.
		case 61442:
			if (8 == msg.arg1) {
				consume = upgradeResp((ProtoPlayer.UpgradeAnswer) msg.obj, msg.arg2);
			}
			break;

		case 61446:
			if (8 == msg.arg1) {
				consume = netTimeout();
			}
			break;
			
		case 61441:
			// Only a non-zero arg2 counts as a send failure here.
			if (msg.arg2 != 0 && 8 == msg.arg1)
			{
				consume = netSendFail();
			}
			break;
		default:
			break;
		}
		return consume;
	}
	
	/**
	 * Success needs a non-null answer and arg 0. It then records a timer entry for the target
	 * level, returns RESULT_OK, removes the listener, notifies MainActivity and finishes. Any
	 * other result shows an error dialog for arg and keeps the screen and its listener. The method
	 * returns true either way, so the message counts as consumed.
	 */
	protected boolean upgradeResp(ProtoPlayer.UpgradeAnswer msg, int arg) {
		Log.i("upgradelog", "---upgradeResp: -----------------------");
        cancelNetDialog();
        if (msg != null && arg == 0) {

            GmDelayEvent.GmUpgradedTime uptime = new GmDelayEvent.GmUpgradedTime();
            
            uptime.mUpTargetId = mBuildingId;
            uptime.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
            // The task id and remaining time come from the server's answer rather than from the
            // local config cost.
            uptime.mId = msg.getTaskId();
            uptime.mDuration = msg.getRemainTime();
            uptime.mCurLevel = mCurLevel + 1;
            // Start time in milliseconds taken from the monotonic nanoTime clock, so wall clock
            // changes do not shift it.
            uptime.mStartTime = System.nanoTime()/(1000 * 1000);
            uptime.mEventStatus = 161;
            uptime.mSpecificType = mBuildingType;

            GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
            queue.addUpgradeTime(uptime);

            this.setResult(Activity.RESULT_OK, null);
            NetBusiness.RemoveSocketListener(this);

            // The running app object is cast to MainActivity; the post is skipped when it is null.
            MainActivity activity = (MainActivity)GmEnter.app;
            if (activity != null) {
                activity.postMessage(
                        8,
                        168, 0, null, null);
            }
            finish();
            Log.i("upgradelog", "---upgradeResp---duration:" + uptime.mDuration);
        }
        else {
            showErrorDialog(arg);
        }
        return true;
    }
}
