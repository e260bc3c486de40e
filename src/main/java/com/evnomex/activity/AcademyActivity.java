/*
 * Shows the academy building screen: eleven technologies, each with its level, current and next
 * bonus and any running upgrade countdown, plus the academy's own level, learning speed bonus and
 * upgrade countdown. onCreate reads the building id from the intent, builds the TechsView model
 * from the player's tech records, config tables and the timer queue, and then inflates one row per
 * model item. A repeating task posts message 4 to the handler each tick, and setTimeview
 * recomputes remaining times on the UI thread. Taps open learn, upgrade or speed-up screens with
 * request code 1. An OK result, or a server reply whose command id matches a tracked upgrade,
 * rebuilds model and views through freshScreen.
 */
package com.evnomex.activity;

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
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.CollegeLevel;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class AcademyActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener {

    private String test = "guhu";

    /**
     * Config singleton that supplies the college level table, the building descriptors and one
     * upgrade table per technology.
     */
    private ConfigRes gameConfigRes = ConfigRes.instance();

    /**
     * Keys for intent extras. buildingIDKey is read from the launching intent here and is also
     * sent to the upgrade screen.
     */
    private String buildingIDKey = "buildingID";
    /**
     * Carries a speed-up kind to SpeedupActivity, or the tech type to AcademytechActivity.
     */
    private String speedupIDKey = "speedupID";
    /**
     * Carries the academy building id to SpeedupActivity when the building itself is sped up.
     */
    private String speedupBuildingIDKey = "speedupBuildingID";
    /**
     * Carries the tech type to SpeedupActivity when a technology upgrade is sped up.
     */
    private String speedupTypeIndexKey = "speedupTypeIndex";

    private GmCenter gmCenter = GmCenter.instance();
    /**
     * Id of the academy building, taken from the launching intent. It is used to look up the
     * building record and the building's upgrade event in the timer queue.
     */
    private long mainBuildingID;
    /**
     * Building record from the city info. This screen writes its mBuildStatus as 0 or 1, depending
     * on whether the timer queue holds an upgrade event for the building.
     */
    private City.GmBuilding buildInfo;

    /**
     * Vertical scroll offset saved before another screen opens. After initViewContent rebuilds the
     * rows, it is reapplied so the list keeps its position.
     */
    private int SvLocation = 0;

    private ScrollView scrollView;


    /**
     * Maximum academy level, read from building descriptor entry 9. At this level the upgrade
     * button is hidden and the next-level bonus is replaced by a tip.
     */
    private int buildingTopLevel = 0;


    /**
     * Built together with the activity, so handleMessage runs on that thread's looper, which is
     * where the timer ticks update the views.
     */
    private MsgHandle mMsgHandle = new MsgHandle();

    /**
     * Shared task manager. The countdown task is registered under "academyupgrading", and close,
     * back and destroy all cancel that same key.
     */
    private TaskManager task = GmCenter.instance().getTaskManager();

    /**
     * Player tech records looked up by tech type 0 to 10. A null entry is treated as an unlearned
     * tech at level 0.
     */
    private Player.GmTechsInfo TechsInfo;
    /**
     * One model item per technology. initTechsView appends them in type order, so index i holds
     * type i, and initViewContent relies on that to pick techImgIds[i].
     */
    private ArrayList<techItem> TechsView = new ArrayList<techItem>();

    /**
     * Academy building level. It is refreshed from buildInfo in onCreate and freshScreen.
     */
    private int curLevel;

    /**
     * College table row for curLevel. Its mRateSpeedup is shown as the current learning speed
     * bonus.
     */
    private CollegeLevel.LevelEffect levelEffect;
    /**
     * The academy's own building upgrade event, replaced on every tick while the building is
     * upgrading. varUpgradeResp compares its mId with the command id of a server reply.
     */
    private GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();

    /**
     * Number of technologies built by initTechsView. The switch covers types 0 to 10 and
     * techImgIds holds 11 icons, so both must grow with this count.
     */
    private int techCount = 11;
    /**
     * Academy countdown labels. They are bound in initViewContent and written by setTimeview, so
     * they are set before the first tick can use them.
     */
    private TextView ResidueHour;
    private TextView ResidueMinute;
    private TextView ResidueSecond;

    /**
     * Icon per tech type, indexed by type in the same order as the switch in initTechsView.
     */
    private int[] techImgIds = {R.drawable.tech_lumber, R.drawable.tech_smelt, R.drawable.tech_dig, R.drawable.tech_plant,
            R.drawable.tech_detect, R.drawable.tech_march, R.drawable.tech_attack, R.drawable.tech_guard,
            R.drawable.tech_defence, R.drawable.tech_mintage, R.drawable.tech_marksmanship};

    /**
     * Checks that the game has started, then reads the building and its college row, builds the
     * model and views, registers for socket messages and starts the per-second tick. initTechsView
     * must run before initViewContent, because the views read each item and attach their countdown
     * labels to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // If the game has not started, the screen closes before any layout is set or any game data
        // is read.
        if (GmGlobal.isGameStart == false) {
            finish();
            return;
        }

        this.setContentView(R.layout.layout_academy);

        Button btnhelp = (Button) this.findViewById(R.id.btn_help);
        btnhelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Help is opened with request code 0. onActivityResult refreshes only for request
                // code 1, so returning from help changes nothing.
                Intent intent = new Intent();
                intent.setClass(AcademyActivity.this, HelpDocumentActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        Button btnClose = (Button) this.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters from the socket and cancels the tick before finishing, so neither
                // keeps calling into a closed screen.
                NetBusiness.RemoveSocketListener(AcademyActivity.this);
                task.cancelTask("academyupgrading");
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        btnClose.getWindowToken();
        // The launching intent must carry extras. Bundle.getLong returns 0 when the key is absent.
        Bundle bundle = this.getIntent().getExtras();

        mainBuildingID = bundle.getLong(buildingIDKey);

        // The building record is dereferenced at once for its level, so the id must belong to a
        // building in the city info.
        buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);

        curLevel = buildInfo.mLevel;

        // The college row for the current level feeds the current speed bonus shown in
        // initViewContent.
        levelEffect = gameConfigRes.getCollegeLevel(false).getLevelEffect(curLevel);

        // The maximum level comes from descriptor entry 9 and is read once here; freshScreen does
        // not reload it.
        buildingTopLevel = gameConfigRes.getBuildingDesc(false).getEffect(9).mMaxLevel;

        TechsInfo = gmCenter.getGmTechsInfo();

        // Builds the model first: levels, bonuses, and status and remaining time for each
        // technology.
        initTechsView();
        // Inflates the rows from the model and sets up the academy panel, including the
        // ResidueHour, ResidueMinute and ResidueSecond labels that the tick writes.
        initViewContent();
        // Registers this screen so that socketHandleMsg receives server replies.
        NetBusiness.PutSokcetListener(this);

        // The timer task calls back into timerCall. It is registered under the key that every exit
        // path cancels.
        CommonTimerTask timerTask = new CommonTimerTask(this);
        task.addTask("academyupgrading", timerTask, 1000, 1000);
    }

    /**
     * Decimal text of an int, used for levels and for bonuses shown as plain values.
     */
    public String int2String(int num) {
        return Integer.toString(num);
    }

    /**
     * Pads to two digits for the countdown: 7 gives "07" and 12 gives "12". Callers pass values
     * that are already clamped to zero or more.
     */
    public String int2Time(int num) {
        return num < 10 ? "0" + Integer.toString(num) : Integer.toString(num);
    }

    /**
     * Appends a percent sign: 15 gives "15%".
     */
    public String generatePercent(int Num) {
        String strPercent = Integer.toString(Num) + "%";
        return strPercent;
    }

    /**
     * Runs once per tick on the handler thread. It first refreshes every tech item's status and
     * remaining seconds from the timer queue, then writes the labels of upgrading techs, then
     * updates the academy countdown while the building is marked as upgrading.
     */
    private void setTimeview() {
        // freshTechsView recomputes mTime from the queue, so the labels below show the current
        // remaining time and not a local decrement.
        freshTechsView();
        for (int i = 0; i < TechsView.size(); i++) {
            techItem temp = TechsView.get(i);
            // Only rows in the upgrading state show a timer. Rows in status 0 keep their labels,
            // but initViewContent hid their time view.
            if (1 == temp.mTechStatus) {

                int curSec = temp.mTime;
                // When an upgrade has run out, the row shows 00:00:00 and is marked status 0 in
                // the model. Its button keeps the speed-up listener until freshScreen rebuilds the
                // rows.
                if (curSec <= 0) {
                    curSec = 0;
                    temp.mTechStatus = 0;
                }
                // Splits the seconds for display: 3725 s gives 01, 02 and 05.
                time thisTime = new time(curSec);
                TechsView.get(i).residueHour.setText(int2Time(thisTime.Hour));
                TechsView.get(i).residueMinute.setText(int2Time(thisTime.Minute));
                TechsView.get(i).residueSecond.setText(int2Time(thisTime.Second));

            }
        }

        // Once this block sets mBuildStatus to 0, the academy countdown stops updating until
        // initViewContent finds a running event again.
        if (buildInfo.mBuildStatus == 1) {

            long startTime;
            long time_temp;
            long goTime;
            int residueTime;
            GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();


            // A fresh object with mId 0 each tick means that when the queue has no event, mId
            // stays 0 and the else branch runs. The field is also the value varUpgradeResp matches
            // against.
            mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
            mUpgradedTime.mId = 0;
            mUpgradedTime.mUpTargetId = 0;

            // Looks up the building-type event for this building id, with -1 in the tech slot.
            queue.getUpgradedTime(mainBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
            if (mUpgradedTime.mId > 0) {
                startTime = mUpgradedTime.mStartTime;
                // Elapsed milliseconds measured with System.nanoTime() divided by 1000000.
                // mStartTime is compared on that same scale.
                time_temp = System.nanoTime() / 1000000;
                goTime = time_temp - startTime;

                // Integer division truncates. With mDuration 600000 ms and 125500 ms elapsed,
                // 474500 / 1000 gives 474 s, shown as 00:07:54.
                residueTime = (int) ((mUpgradedTime.mDuration - goTime) / 1000);
                // A finished or overdue upgrade shows zeros and marks the building as idle.
                if (residueTime <= 0) {
                    residueTime = 0;
                    buildInfo.mBuildStatus = 0;
                }
            } else {
                // No event for the building means it is not upgrading, so the timer shows zeros
                // and the status is cleared.
                residueTime = 0;
                buildInfo.mBuildStatus = 0;
            }

            time thisTime = new time(residueTime);
            ResidueHour.setText(int2Time(thisTime.Hour));
            ResidueMinute.setText(int2Time(thisTime.Minute));
            ResidueSecond.setText(int2Time(thisTime.Second));

        }
    }

    /**
     * Linear search of TechsView by mType. It returns null when no item has that type. The click
     * listeners pass v.getId(), which initViewContent set to the tech type.
     */
    public techItem getTechItemByTechtype(int itype) {
        techItem tempItem;
        for (int i = 0; i < TechsView.size(); i++) {
            tempItem = TechsView.get(i);
            if (tempItem.mType == itype) {
                return tempItem;
            }
        }
        return null;
    }


    /**
     * Rebuilds TechsView from scratch. For each type 0 to 10 it sets the name and description
     * strings, takes the level from TechsInfo (0 if absent), reads the top level and bonus
     * strengths from that tech's config table, and reads any running upgrade from the timer queue.
     * The eleven cases differ only in the table and string resources used.
     */
    public void initTechsView() {


        GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
        // Cleared first so that freshScreen does not append a second set of items.
        TechsView.clear();

        for (int i = 0; i < techCount; i++) {
            Player.GmTechs gmTech;
            TechUpgradeRes.LevelUpgrade techupgrade;
            techItem techitem;
            techitem = new techItem();
            // This local object shadows the field and is new for each tech. After the switch, its
            // mId decides whether the tech is upgrading.
            GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();

            switch (i) {
                case 0://伐木
                    // Tech records are looked up by type index.
                    gmTech = TechsInfo.get(0);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    // Asks for the tech-type event with building id -1 and tech index 0.
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 0, mUpgradedTime);
                    // mId starts as the event id. It is replaced by the record id when the tech
                    // has a record, and freshTechsView later sets it back to the event id on each
                    // tick.
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 0;
                    techitem.mName = getString(R.string.techlumber);
                    techitem.mIncrementDesc = getString(R.string.woodCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    // This local shadows the academy level field. Because all cases share one
                    // switch block scope, it is declared here and reused by the later cases.
                    int curLevel = techitem.mLevel;
                    // Top level for this tech, compared with its level to choose how the bonuses
                    // are filled.
                    techitem.mTopLevel = gameConfigRes.getTechLumberUpgrade(false).getTechTopLevel();

                    // Three ranges. Level 0 or below gives current bonus 0 and next from row 1. A
                    // level below the top reads both rows: level 3 with top 10 takes current from
                    // row 3 and next from row 4. At or above the top, only the current row is
                    // read.
                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel).mStrength;
                        // -1 marks that there is no next level. initViewContent hides the next
                        // value when level is at least the top level, so this marker is not
                        // displayed.
                        techitem.nextImprove = -1;
                    }
                    break;

                case 1: //炼铁
                    // Same steps as case 0, using the metallurgy table and the smelting strings.
                    gmTech = TechsInfo.get(1);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 1, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 1;
                    techitem.mName = getString(R.string.techsmelt);
                    techitem.mIncrementDesc = getString(R.string.ironCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechMetallurgyUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 2://开采
                    // Same steps again, with the excavation table.
                    gmTech = TechsInfo.get(2);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 2, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 2;
                    techitem.mName = getString(R.string.techdig);
                    techitem.mIncrementDesc = getString(R.string.stoneCurincrementdesc);

                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechExcavationUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 3://种植
                    gmTech = TechsInfo.get(3);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 3, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 3;
                    techitem.mName = getString(R.string.techplant);
                    techitem.mIncrementDesc = getString(R.string.grainCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechGrowUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 4://斥候
                    gmTech = TechsInfo.get(4);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 4, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 4;
                    techitem.mName = getString(R.string.techdetect);
                    techitem.mIncrementDesc = getString(R.string.detectCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechDetectUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 5://急行军
                    gmTech = TechsInfo.get(5);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 5, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 5;
                    techitem.mName = getString(R.string.techmarch);
                    techitem.mIncrementDesc = getString(R.string.rapidMarchCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechMarchingUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 6://攻击
                    gmTech = TechsInfo.get(6);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 6, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 6;
                    techitem.mName = getString(R.string.techattack);
                    techitem.mIncrementDesc = getString(R.string.attackCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechAtkUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 7://守护
                    gmTech = TechsInfo.get(7);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 7, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 7;
                    techitem.mName = getString(R.string.techguard);
                    techitem.mIncrementDesc = getString(R.string.guardCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechGuardUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 8://防御
                    // Same steps, with the defence table. initViewContent shows type 8 bonuses as
                    // plain numbers and not as percentages.
                    gmTech = TechsInfo.get(8);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 8, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 8;
                    techitem.mName = getString(R.string.techdefence);
                    techitem.mIncrementDesc = getString(R.string.defenceCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechDefenceUpgrade(false).getTechTopLevel();

                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 9://铸币
                    gmTech = TechsInfo.get(9);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 9, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 9;
                    techitem.mName = getString(R.string.techmintage);
                    techitem.mIncrementDesc = getString(R.string.copperCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechCoinageUpgrade(false).getTechTopLevel();
                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;

                case 10://射术
                    gmTech = TechsInfo.get(10);
                    mUpgradedTime.mId = 0;
                    mUpgradedTime.mUpTargetId = 0;
                    queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 10, mUpgradedTime);
                    techitem.mId = mUpgradedTime.mId;
                    techitem.mType = 10;
                    techitem.mName = getString(R.string.techmarksmanship);
                    techitem.mIncrementDesc = getString(R.string.marksmanshipCurincrementdesc);
                    if (gmTech != null) {
                        techitem.mId = gmTech.mId;
                        techitem.mLevel = gmTech.mLevel;
                    } else {
                        techitem.mLevel = 0;
                    }
                    curLevel = techitem.mLevel;
                    techitem.mTopLevel = gameConfigRes.getTechMarksmanshipUpgrade(false).getTechTopLevel();
                    if (curLevel <= 0) {
                        techitem.curImprove = 0;
                        techupgrade = gameConfigRes.getTechMarksmanshipUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel > 0 && curLevel < techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechMarksmanshipUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techupgrade = gameConfigRes.getTechMarksmanshipUpgrade(false).getLevelEffect(curLevel + 1);
                        techitem.nextImprove = techupgrade.mStrength;
                    } else if (curLevel >= techitem.mTopLevel) {
                        techitem.curImprove = gameConfigRes.getTechMarksmanshipUpgrade(false).getLevelEffect(curLevel).mStrength;
                        techitem.nextImprove = -1;
                    }
                    break;
            }

            // A positive event id means this tech is upgrading. Remaining seconds are computed the
            // same way as for the academy and are clamped at 0, while the status stays 1.
            if (mUpgradedTime.mId > 0) {
                techitem.mTechStatus = 1;
                long startTime = mUpgradedTime.mStartTime;
                long time_temp = System.nanoTime() / 1000000;
                long goTime = time_temp - startTime;
                int residueTime = (int) ((mUpgradedTime.mDuration - goTime) / 1000);
                if (residueTime <= 0) {
                    residueTime = 0;
                }
                techitem.mTime = residueTime;
            } else {
                techitem.mTechStatus = 0;
                techitem.mTime = 0;
            }
            // Appended in loop order, which keeps index equal to type.
            TechsView.add(techitem);
        }
    }

    /**
     * Called on every tick. It re-queries each tech's event by mType and updates only mId,
     * mTechStatus and mTime. Levels and bonuses change only when freshScreen rebuilds the model.
     */
    public void freshTechsView() {
        GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
        for (int i = 0; i < TechsView.size(); i++) {
            techItem temp = TechsView.get(i);
            int ittype = temp.mType;

            // A new object per item with mId 0, so a missing event reads as no upgrade.
            GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();

            mUpgradedTime.mId = 0;
            mUpgradedTime.mUpTargetId = 0;

            queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, ittype, mUpgradedTime);
            // Sets mId to the event id, or to 0 when there is none. varUpgradeResp matches server
            // command ids against this value.
            temp.mId = mUpgradedTime.mId;

            // For example, an event of 300000 ms started 299400 ms ago gives 0 s after truncation,
            // and the row then shows 00:00:00.
            if (mUpgradedTime.mId > 0) {
                temp.mTechStatus = 1;

                long startTime = mUpgradedTime.mStartTime;
                long time_temp = System.nanoTime() / 1000000;
                long goTime = time_temp - startTime;
                int residueTime = (int) ((mUpgradedTime.mDuration - goTime) / 1000);
                if (residueTime <= 0) {
                    residueTime = 0;
                }
                temp.mTime = residueTime;

            } else {
                // With no event, the item becomes idle with zero time.
                temp.mTechStatus = 0;
                temp.mTime = 0;
            }

        }

    }

    /**
     * Replaces every row in the tech container with a freshly inflated one, chooses each row's
     * button by status and level, fills the academy panel from curLevel and the building's upgrade
     * event, and restores the saved scroll offset. It is called from onCreate and from freshScreen
     * after the model is rebuilt.
     */
    public void initViewContent() {


        scrollView = (ScrollView) this.findViewById(R.id.sv_building3);
        // A local count of model items that shadows the field. Rows follow the model's size.
        int techCount = TechsView.size();

        LinearLayout techitemBox = (LinearLayout) this.findViewById(R.id.ll_building4);

        // Removing the old rows lets repeated calls replace rows instead of stacking them.
        techitemBox.removeAllViews();

        for (int i = 0; i < techCount; i++) {
            LayoutInflater layoutIn = getLayoutInflater();
            // Inflated without a parent and added to the container at the end of the loop.
            View techItem = layoutIn.inflate(R.layout.tech_item, null);

            ImageView techImg = (ImageView) techItem.findViewById(R.id.techImageicon);
            // Depends on item i being tech type i.
            techImg.setImageResource(techImgIds[i]);


            TextView techitemName = (TextView) techItem.findViewById(R.id.techitemname);
            TextView techitemLevel = (TextView) techItem.findViewById(R.id.techitemlevel);

            TextView techCurincrementdesc = (TextView) techItem.findViewById(R.id.techCurincrementdesc);
            TextView techCurincrement = (TextView) techItem.findViewById(R.id.techCurincrement);
            LinearLayout layout = (LinearLayout) techItem.findViewById(R.id.tv_NextTechDesc);
            TextView Nextincrementdesc = (TextView) techItem.findViewById(R.id.Nextincrementdesc);
            TextView tv_colon = (TextView) techItem.findViewById(R.id.tv_colon);
            TextView techNextincrement = (TextView) techItem.findViewById(R.id.techNextincrement);

            LinearLayout residueTimeView = (LinearLayout) techItem.findViewById(R.id.residueTimeView);
            // The row's countdown labels are stored on the model item so that setTimeview can
            // update them. Each rebuild replaces them with the new row's labels.
            TechsView.get(i).residueHour = (TextView) techItem.findViewById(R.id.residueHour);
            TechsView.get(i).residueMinute = (TextView) techItem.findViewById(R.id.residueMinute);
            TechsView.get(i).residueSecond = (TextView) techItem.findViewById(R.id.residueSecond);


            Button learnButton = (Button) techItem.findViewById(R.id.btn_techLearn);

            int ittype = TechsView.get(i).mType;
            int itlevel = TechsView.get(i).mLevel;
            int ittoplevel = TechsView.get(i).mTopLevel;
            int itstatus = TechsView.get(i).mTechStatus;

            techitemName.setText(TechsView.get(i).mName);
            techitemLevel.setText(int2String(itlevel));
            // Overwrites the button's layout id with the tech type. All click listeners recover
            // the type through v.getId().
            learnButton.setId(ittype);

            // Idle techs get an upgrade or learn background, depending on whether the level is
            // above 0, and open the tech screen on click. Upgrading techs show the timer and open
            // the speed-up screen.
            if (itstatus == 0) {

                if (itlevel > 0) {
                    learnButton.setBackgroundResource(R.drawable.btnpress_upgrade);
                } else {
                    learnButton.setBackgroundResource(R.drawable.btnpress_learn);
                }

                residueTimeView.setVisibility(View.GONE);
                techLearnClick btnListener = new techLearnClick();
                learnButton.setOnClickListener(btnListener);
            } else if (1 == itstatus) {
                residueTimeView.setVisibility(View.VISIBLE);
                learnButton.setBackgroundResource(R.drawable.btnpress_speed);

                // Shows the remaining time right away, so the row is filled before the first tick.
                float curSec = TechsView.get(i).mTime;
                time thisTime = new time((int) curSec);
                TechsView.get(i).residueHour.setText(int2Time(thisTime.Hour));
                TechsView.get(i).residueMinute.setText(int2Time(thisTime.Minute));
                TechsView.get(i).residueSecond.setText(int2Time(thisTime.Second));

                techSpeedupClick btnListener = new techSpeedupClick();
                learnButton.setOnClickListener(btnListener);
            }

            // 防御科技的加成按数值显示，其余按百分比显示
            if (ittype == 8) {
                techCurincrementdesc.setText(TechsView.get(i).mIncrementDesc);
                int curImprove = TechsView.get(i).curImprove;
                techCurincrement.setText(int2String(curImprove));

                // At top level the next value, the colon and the button are hidden, and the
                // description shows the max-level tip in orange.
                if (itlevel >= ittoplevel) {
                    Nextincrementdesc.setText(getString(R.string.TechUptoTopTip));
                    Nextincrementdesc.setTextColor(getResources().getColor(R.color.Orange));
                    techNextincrement.setVisibility(View.GONE);
                    learnButton.setVisibility(View.GONE);
                    tv_colon.setVisibility(View.GONE);
                } else {
                    int nextImprove = TechsView.get(i).nextImprove;
                    techNextincrement.setText(int2String(nextImprove));
                }

            } else {
                techCurincrementdesc.setText(TechsView.get(i).mIncrementDesc);
                int curImprove = TechsView.get(i).curImprove;
                techCurincrement.setText(generatePercent(curImprove));
                if (itlevel >= ittoplevel) {
                    Nextincrementdesc.setText(getString(R.string.TechUptoTopTip));
                    Nextincrementdesc.setTextColor(getResources().getColor(R.color.Orange));
                    tv_colon.setVisibility(View.GONE);
                    techNextincrement.setVisibility(View.GONE);
                    learnButton.setVisibility(View.GONE);
                } else {
                    int nextImprove = TechsView.get(i).nextImprove;
                    techNextincrement.setText(generatePercent(nextImprove));
                }
            }
            techitemBox.addView(techItem);
        }


        // Academy panel: the current level, then the current and next learning speed bonus.
        TextView curbuildingLevel = (TextView) this.findViewById(R.id.curbuildingLevel);
        curbuildingLevel.setText(int2String(curLevel));


        TextView curlearnSpeedadd = (TextView) this.findViewById(R.id.curlearnSpeedadd);
        TextView nextlearnSpeedaddDesc = (TextView) this.findViewById(R.id.nextlearnSpeedaddDesc);
        TextView nextlearnSpeedadd = (TextView) this.findViewById(R.id.nextlearnSpeedadd);

        // A next level exists only below the top. With top 20, level 19 shows row 20's bonus, and
        // level 20 shows the max-level tip.
        if (curLevel <= buildingTopLevel - 1) {
            int nextLevel = curLevel + 1;
            CollegeLevel.LevelEffect nextLevelEffect = gameConfigRes.getCollegeLevel(false).getLevelEffect(nextLevel);
            nextlearnSpeedadd.setText(generatePercent(nextLevelEffect.mRateSpeedup));

        } else {
            // Replaces the next-bonus label with the max-level tip and hides the value.
            nextlearnSpeedaddDesc.setText(getString(R.string.BuildingUptoTopTip));
            nextlearnSpeedaddDesc.setTextColor(getResources().getColor(R.color.Orange));
            nextlearnSpeedadd.setVisibility(View.GONE);
        }
        curlearnSpeedadd.setText(generatePercent(levelEffect.mRateSpeedup));
        LinearLayout academyTimeView = (LinearLayout) this.findViewById(R.id.academyResiduetime);
        ResidueHour = (TextView) this.findViewById(R.id.academyResidueHour);
        ResidueMinute = (TextView) this.findViewById(R.id.academyResidueMinute);
        ResidueSecond = (TextView) this.findViewById(R.id.academyResidueSecond);


        Button btn_Upgrade = (Button) this.findViewById(R.id.academyUpgrade);


        // A separate local event object. The field of the same name is refreshed on the next tick.
        GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();

        GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();

        mUpgradedTime.mId = 0;
        mUpgradedTime.mUpTargetId = 0;
        queue.getUpgradedTime(mainBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);

        // No building event means the academy is idle: the timer is hidden, the button reads
        // upgrade, and the button is hidden at the top level.
        if (mUpgradedTime.mId <= 0) {


            buildInfo.mBuildStatus = 0;
            academyTimeView.setVisibility(View.GONE);

            btn_Upgrade.setText(R.string.upgrade);

            academyUpgradeClick btnListener = new academyUpgradeClick();
            btn_Upgrade.setOnClickListener(btnListener);
            if (curLevel >= buildingTopLevel) {
                btn_Upgrade.setVisibility(View.GONE);
            }
        } else {
            // A running event marks the building as upgrading, shows the remaining time now, and
            // switches the button to speed-up.
            academyTimeView.setVisibility(View.VISIBLE);
            buildInfo.mBuildStatus = 1;

            long startTime = mUpgradedTime.mStartTime;
            long time_temp = System.nanoTime() / 1000000;
            long goTime = time_temp - startTime;
            int residueTime = (int) ((mUpgradedTime.mDuration - goTime) / 1000);
            if (residueTime <= 0) {
                residueTime = 0;
            }
            time thisTime = new time(residueTime);
            ResidueHour.setText(int2Time(thisTime.Hour));
            ResidueMinute.setText(int2Time(thisTime.Minute));
            ResidueSecond.setText(int2Time(thisTime.Second));

            btn_Upgrade.setText(R.string.speedup);
            academySpeedupClick btnListener = new academySpeedupClick();
            btn_Upgrade.setOnClickListener(btnListener);
        }

        // Posted so that the scroll runs after the new rows have been laid out, when the content
        // height includes them.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, SvLocation);
            }
        });
    }

    /*
     * 点击科技学习按钮
     * */
    public class techLearnClick implements View.OnClickListener {
        /**
         * Finds the model item for the tapped row through the button id. At top level it shows a
         * toast. Otherwise it saves the scroll offset and opens AcademytechActivity with the tech
         * type and request code 1, so an OK result refreshes the screen.
         */
        @Override
        public void onClick(View v) {
            int techType = v.getId();
            techItem thistech = getTechItemByTechtype(techType);

            int itlevel = thistech.mLevel;
            int ittoplevel = thistech.mTopLevel;
            if (itlevel >= ittoplevel) {
                Toast.makeText(AcademyActivity.this, AcademyActivity.this.getString(R.string.TechUptoTopTip), Toast.LENGTH_SHORT).show();
            } else {
                SvLocation = scrollView.getScrollY();
                Intent intent = new Intent();
                intent.setClass(AcademyActivity.this, AcademytechActivity.class);
                Bundle bundle = new Bundle();
                // The same value as techType, sent under the speedupID key.
                int speedupID = v.getId();
                bundle.putInt(speedupIDKey, speedupID);
                intent.putExtras(bundle);

                startActivityForResult(intent, 1);
            }
        }
    }

    /*
     * 点击学院升级按钮
     * */
    public class academyUpgradeClick implements View.OnClickListener {
        /**
         * Opens the academy upgrade screen with the building id, or shows the max-level toast when
         * curLevel has reached the top.
         */
        @Override
        public void onClick(View v) {
            if (curLevel >= buildingTopLevel) {
                Toast.makeText(AcademyActivity.this, AcademyActivity.this.getString(R.string.BuildingUptoTopTip), Toast.LENGTH_SHORT).show();
            } else {
                SvLocation = scrollView.getScrollY();
                Intent intent = new Intent();
                intent.setClass(AcademyActivity.this, AcademyUpgradeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong(buildingIDKey, mainBuildingID);
                intent.putExtras(bundle);

                startActivityForResult(intent, 1);
            }
        }
    }


    /**
     * Opens SpeedupActivity for the academy building, sending the kind value 4 and the building
     * id. Request code 1 lets an OK result trigger freshScreen.
     */
    public class academySpeedupClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SvLocation = scrollView.getScrollY();
            Intent intent = new Intent();
            intent.setClass(AcademyActivity.this, SpeedupActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(speedupIDKey, 4);
            bundle.putLong(speedupBuildingIDKey, mainBuildingID);
            intent.putExtras(bundle);

            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens SpeedupActivity for an upgrading tech, sending the kind value 2 and the tech type
     * taken from the button id.
     */
    public class techSpeedupClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SvLocation = scrollView.getScrollY();
            Intent intent = new Intent();
            intent.setClass(AcademyActivity.this, SpeedupActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt(speedupIDKey, 2);
            int techType = v.getId();
            bundle.putInt(speedupTypeIndexKey, techType);
            intent.putExtras(bundle);

            startActivityForResult(intent, 1);
        }
    }

    /**
     * Passes straight to the superclass; no rows are rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Also removes any queued tick message, so setTimeview cannot run on views after destroy.
     */
    @Override
    protected void onDestroy() {
        NetBusiness.RemoveSocketListener(AcademyActivity.this);
        task.cancelTask("academyupgrading");
        mMsgHandle.removeMessages(4);
        super.onDestroy();
    }

    /**
     * Back does the same cleanup as the close button and then finishes with RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NetBusiness.RemoveSocketListener(AcademyActivity.this);
            task.cancelTask("academyupgrading");
            setResult(RESULT_CANCELED, null);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the building record, the academy level, the college row and the tech records, then
     * rebuilds the model before the views. initViewContent reads the fresh model and levelEffect.
     */
    public void freshScreen() {
        buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);

        curLevel = buildInfo.mLevel;

        levelEffect = gameConfigRes.getCollegeLevel(false).getLevelEffect(curLevel);

        TechsInfo = gmCenter.getGmTechsInfo();

        initTechsView();
        initViewContent();
    }

    /**
     * Only RESULT_OK with request code 1, from the learn, upgrade and speed-up screens, triggers a
     * refresh. Help results and cancels are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (1 == requestCode) {// 升级或加速
                    freshScreen();
                }

                break;
            case RESULT_CANCELED:

                break;
            default:
                break;

        }

    }

    /**
     * Views are not touched here. The tick is forwarded as message 4, so setTimeview runs in the
     * handler.
     */
    @Override
    public void timerCall() {
        Message msg = mMsgHandle.obtainMessage();
        msg.what = 4;
        mMsgHandle.sendMessage(msg);
    }

    /**
     * Handles only what == 4, the timer tick.
     */
    public class MsgHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (4 == msg.what) {
                setTimeview();
            }

        }
    }

    /**
     * Acts only on what 61442 with arg1 72. It passes the answer object and arg2 as the error
     * code, and returns false for any other message.
     */
    @Override
    public boolean socketHandleMsg(Message msg) {
        switch (msg.what) {
            case 61442:
                if (72 == msg.arg1) {
                    return varUpgradeResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Returns true on every path. A null answer or a nonzero error code is ignored. The command id
     * is compared with the academy's event id and with each tech item's mId, and a match rebuilds
     * the screen through freshScreen.
     */
    protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer answer, int errCode) {
        if (answer == null || errCode != 0) {
            return true;
        }
        // Matching works because setTimeview and freshTechsView keep these ids in step with the
        // timer queue on each tick.
        long commandId = answer.getCmd().getId();
        if (commandId != mUpgradedTime.mId) {// 不是建筑，可能是科技
            long TechownId = 0;
            // Only tech ids that match trigger a refresh. With no match, the reply is still
            // reported as handled.
            for (int i = 0; i < TechsView.size(); i++) {
                techItem temp = TechsView.get(i);
                TechownId = temp.mId;
                if (commandId == TechownId) {
                    freshScreen();
                    return true;
                }
            }
        } else {
            freshScreen();
            return true;
        }
        return true;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds for the countdown labels.
     */
    private class time {
        int Hour;
        int Minute;
        int Second;

        /**
         * Example: 3725 s gives 1 hour, 125 s left, so 2 minutes and 5 seconds. Hours are not
         * limited to 24.
         */
        public time(int Sec) {
            Hour = Sec / 3600;
            int remainSec = Sec % 3600;
            Minute = remainSec / 60;
            Second = remainSec % 60;
        }

        /**
         * Builds from parts as given, without normalising values above 59.
         */
        public time(int hour, int min, int sec) {
            Hour = hour;
            Minute = min;
            Second = sec;
        }

        /**
         * Inverse of the seconds constructor: 1:02:05 gives 3725.
         */
        public int getTimeSec() {
            return Hour * 3600 + Minute * 60 + Second;
        }

        /**
         * Whole minutes without the seconds: 1:02:05 gives 62.
         */
        public int getTimeMinute() {
            return Hour * 60 + Minute;
        }

    }

    /**
     * Model for one technology row. initTechsView fills it, freshTechsView updates its status,
     * time and id each tick, and initViewContent binds its countdown labels.
     */
    public class techItem {
        public long mId = 0;//升级ID
        public int mType = 0;//科技类型
        public String mName = null;//科技名称
        public int mTechStatus = 0;//0:未升级，1:升级中
        public int mLevel = 0;//当前科技等级
        public int mTopLevel = 0;//科技最高等级
        public String mIncrementDesc = null;//当前等级加成描述
        public int curImprove = 0; //当前加成
        /**
         * Bonus at the next level, or -1 when the tech is at or above its top level.
         */
        public int nextImprove = 0;
        /**
         * Labels of this item's current row, replaced on every initViewContent call.
         */
        public TextView residueHour;
        public TextView residueMinute;
        public TextView residueSecond;

        /**
         * Recomputed from the timer queue on every tick and clamped at 0.
         */
        public int mTime = 0;//剩余时间（秒）

    }
}
