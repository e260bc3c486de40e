/*
 * Lets the player choose how many of each of four soldier types (codes 0 to 3) to send as an envoy
 * from the current city to a map tile passed in the launching intent. It sends that choice as a
 * SEND_ENVOY request tagged 28, and when the server's delayed-task answer arrives it records the
 * march locally. Each seek bar and its edit text are kept in step through the shared mSelectCorps
 * and the isEditTextSet flag. The activity registers as a socket listener at the end of onCreate
 * and unregisters on close, back, success and destroy. socketHandleMsg routes only messages tagged
 * 28, sending them to the failure, timeout or envoyResp path.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class EnvoyActivity extends CommonActivity implements SocketMsgListener {

    /**
     * Target tile deserialized from the "tileinfo" extra. Its position, type, owner and name feed
     * both the outgoing request and the local military action built in envoyResp.
     */
    private City.GmTile mGmTile;
    /**
     * Selection being built. Entries are created lazily, one per type, the first time that type's
     * seek bar or text field changes. get is called with the type code, as envoyResp does on the
     * city corps, so it can return null before the first change.
     */
    private City.GmCorps mSelectCorps = new City.GmCorps();

    /**
     * City totals per type, captured by initData and passed to each GmEditTextWatcher constructor.
     * A total stays 0 when the city corps is null or lacks that type.
     */
    private int footmanTotalNum = 0;
    private int cavalryTotalNum = 0;
    private int arrowmanTotalNum = 0;
    private int tankTotalNum = 0;

    /**
     * Set to true by a text watcher just before it moves its seek bar, so onProgressChanged does
     * not write the number back into the field being typed in. It is cleared after every progress
     * change and when a drag starts.
     */
    private boolean isEditTextSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // If the game has not started, the activity finishes and returns before any layout or
        // listener is set, so none of the handlers below can run.
        super.onCreate(savedInstanceState); 
        
        // 启动游戏失败，界面需要被关闭
        if (GmGlobal.isGameStart == false)
        {
            finish();
            return;
        }
        
        
        setContentView(R.layout.layout_envoy);
        
       
        // The tile arrives as a Serializable extra, so this is a deserialized object rather than
        // the caller's instance.
        mGmTile = (City.GmTile)(getIntent().getSerializableExtra("tileinfo"));

     // 帮助按钮，进入帮助界面
        Button btnHelp = (Button)findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EnvoyActivity.this, HelpDocumentActivity.class);
                startActivityForResult(intent, 0);
            }
        });


        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unregistering before finish stops socket replies from reaching a closing screen.
                // onDestroy unregisters again for other exit paths.
                setResult(0, null);
                NetBusiness.RemoveSocketListener(EnvoyActivity.this);
                finish();
            }
        });

        Button selectOk = (Button)findViewById(R.id.btn_selectok);
        selectOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every entry in the selection is added to the request, including those with a
                // count of 0. isSelect only records whether any count is positive. Example:
                // footman 0 and cavalry 5 sends both entries and proceeds.
                ProtoPlayer.Corps.Builder corpsBuilder = ProtoPlayer.Corps.newBuilder();

                boolean isSelect = false;
                for (int i = 0; i < mSelectCorps.getCount(); i++)
                {
                    ProtoPlayer.ForcesBranch.Builder forceBuilder = ProtoPlayer.ForcesBranch
                            .newBuilder();
                    City.GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
                    
                    if (gmSoldier.mNumber > 0) {
                        isSelect = true;
                    }
                    
                    forceBuilder.setNumber(gmSoldier.mNumber);
                    // valueOf maps the game's integer type code onto the protobuf enum of the same
                    // number.
                    forceBuilder.setType(ProtoBasis.eForcesBranch.valueOf(gmSoldier.mType));
                    corpsBuilder.addForce(forceBuilder);
                }

                if (isSelect)
                {
                    City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
                    Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();

                    ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
                    instruction.setCmd(ProtoBasis.eCommand.SEND_ENVOY);

                    ProtoPlayer.AttackData.Builder atkBuilder = ProtoPlayer.AttackData.newBuilder();
                    atkBuilder.setCmd(instruction);
                    long playerID = GmCenter.instance().getPlayer().mPlayerId;

                    atkBuilder.setAggressor(playerID);
                    atkBuilder.setCorps(corpsBuilder);
                    atkBuilder.setCityId(gmCityInfo.mCityId);
                    atkBuilder.setCityName(gmCityInfo.mCityName);

                    ProtoPlayer.Position.Builder fromPos = ProtoPlayer.Position.newBuilder();
                    // Positions are truncated to int by the cast, so an x of 12.7 is sent as 12.
                    fromPos.setX((int)gmCityInfo.mPos.x);
                    fromPos.setY((int)gmCityInfo.mPos.y);
                    atkBuilder.setCityPos(fromPos);
                    atkBuilder.setAggressor(gmPlayer.mPlayerId);
                    atkBuilder.setOwnerId(mGmTile.mOwerId);
                    atkBuilder.setOwnerName(mGmTile.mOwerName);

                    ProtoPlayer.Position.Builder toPos = ProtoPlayer.Position.newBuilder();
                    toPos.setX((int)mGmTile.mPos.x);
                    toPos.setY((int)mGmTile.mPos.y);
                    atkBuilder.setDestPos(toPos);
                    atkBuilder.setDestType(ProtoBasis.eTileType.valueOf(mGmTile.mType));

                    int tileType = mGmTile.mType;

                    // 城池类地块用城名，其余用野地名
                    if (7 == tileType || 8 == tileType)
                    {
                        atkBuilder.setDestName(mGmTile.mCityName);
                    }
                    else
                    {
                        atkBuilder.setDestName(GameTypeName.getWildName(tileType));
                    }

                    // 28 is the request tag that socketHandleMsg matches in msg.arg1 to recognise
                    // replies meant for this screen. The progress dialog shown next is closed by
                    // cancelNetDialog in envoyResp.
                    NetBusiness.attack(atkBuilder.build(), 28);
                    showNetDialog(getString(R.string.dataRequesting));
                }
                else
                {
                    // Reached when the selection is empty because no control was touched, or when
                    // every chosen count is 0.
                    Toast.makeText(EnvoyActivity.this, getString(R.string.plsChooseCorps), Toast.LENGTH_SHORT).show();
                }
            }
        });

        initData();
        NetBusiness.PutSokcetListener(this);
    }

    /**
     * Must run after setContentView. It fills the four totals before creating the text watchers
     * below, because each watcher receives its total at construction.
     */
    protected void initData() {

        City.GmCorps gmCorps = GmCenter.instance().getGmCityInfo().mCorps;

        // With a null corps the seek bars keep their layout maximum, get no listener, and the
        // totals stay 0.
        if (gmCorps != null)
        {
            // A single listener instance is shared by all four bars. It tells them apart by view
            // id.
            SeekBarChange barChange = new SeekBarChange();
            for (int i = 0; i < gmCorps.getCount(); i++)
            {
                City.GmSoldier gmSoldier = gmCorps.getByIndex(i);

                // Each branch sets the bar's maximum to the city's count, so dragging can never
                // select more than the city holds, and shows that count as the total.
                if (2 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar)findViewById(R.id.sb_arrow);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView)findViewById(R.id.tv_arrowmansum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    arrowmanTotalNum = gmSoldier.mNumber;
                }
                else if (1 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar)findViewById(R.id.sb_cavalry);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView)findViewById(R.id.tv_cavalrysum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    cavalryTotalNum = gmSoldier.mNumber;
                }
                else if (0 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar)findViewById(R.id.sb_ftman);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView)findViewById(R.id.tv_footmansum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    footmanTotalNum = gmSoldier.mNumber;
                }
                else if (3 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar)findViewById(R.id.sb_tank);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView)findViewById(R.id.tv_tanksum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    tankTotalNum = gmSoldier.mNumber;
                }
            }
        }

        // EditText
        EditText editText = (EditText)findViewById(R.id.et_footmanselsum);
        // relativeChanged parses the field, with empty text counting as 0. It moves the matching
        // bar with isEditTextSet raised, then stores the parsed count in the selection under type
        // 0.
        editText.addTextChangedListener(new GmEditTextWatcher(editText, footmanTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)findViewById(R.id.et_footmanselsum);

                int textValue = 0;

                if (editText.getText().toString().length() > 0)
                {
                    textValue = Integer.parseInt(editText.getText().toString());
                }

                SeekBar seekBar = (SeekBar)findViewById(R.id.sb_ftman);
                isEditTextSet = true;
                // SeekBar clamps the progress to its maximum. If the value equals the current
                // progress, no progress callback occurs and isEditTextSet stays true until the
                // next change or drag start.
                seekBar.setProgress(textValue);

                City.GmSoldier gmSoldier = mSelectCorps.get(0);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 0;
                    mSelectCorps.add(gmSoldier);
                }

                // This assignment runs after setProgress, so the parsed text value replaces
                // whatever onProgressChanged just stored for this type.
                gmSoldier.mNumber = textValue;
            }
        });

        EditText editText1 = (EditText)findViewById(R.id.et_cavalryselsum);
        // Same steps as the footman watcher, for cavalry: type 1, sb_cavalry and et_cavalryselsum.
        editText1.addTextChangedListener(new GmEditTextWatcher(editText1, cavalryTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)findViewById(R.id.et_cavalryselsum);

                int textValue = 0;

                if (editText.getText().toString().length() > 0)
                {
                    textValue = Integer.parseInt(editText.getText().toString());
                }

                SeekBar seekBar = (SeekBar)findViewById(R.id.sb_cavalry);
                isEditTextSet = true;
                seekBar.setProgress(textValue);

                City.GmSoldier gmSoldier = mSelectCorps.get(1);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 1;
                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = textValue;
            }
        });

        EditText editText2 = (EditText)findViewById(R.id.et_arrowmanselsum);
        // Same steps as the footman watcher, for arrowmen: type 2, sb_arrow and et_arrowmanselsum.
        editText2.addTextChangedListener(new GmEditTextWatcher(editText2, arrowmanTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)findViewById(R.id.et_arrowmanselsum);

                int textValue = 0;

                if (editText.getText().toString().length() > 0)
                {
                    textValue = Integer.parseInt(editText.getText().toString());
                }

                SeekBar seekBar = (SeekBar)findViewById(R.id.sb_arrow);
                isEditTextSet = true;
                seekBar.setProgress(textValue);

                City.GmSoldier gmSoldier = mSelectCorps.get(2);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 2;
                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = textValue;
            }
        });

        EditText editText3 = (EditText)findViewById(R.id.et_tankselsum);
        // Same steps as the footman watcher, for tanks: type 3, sb_tank and et_tankselsum.
        editText3.addTextChangedListener(new GmEditTextWatcher(editText3, tankTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)findViewById(R.id.et_tankselsum);

                int textValue = 0;

                if (editText.getText().toString().length() > 0)
                {
                    textValue = Integer.parseInt(editText.getText().toString());
                }

                SeekBar seekBar = (SeekBar)findViewById(R.id.sb_tank);
                isEditTextSet = true;
                seekBar.setProgress(textValue);

                City.GmSoldier gmSoldier = mSelectCorps.get(3);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 3;
                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = textValue;
            }
        });
    }

    /**
     * Maps a bar's id to its text field and type code, stores the progress as that type's selected
     * count, and mirrors the value into the field unless the change came from that field.
     */
    public class SeekBarChange implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            EditText editText = null;

            City.GmSoldier gmSoldier = null;
            // This listener is attached only to these four bars in initData, so one branch always
            // matches and editText is set before it is used below.
            if (seekBar.getId() == R.id.sb_ftman) // 步兵
            {
                editText = (EditText)findViewById(R.id.et_footmanselsum);

                gmSoldier = mSelectCorps.get(0);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 0;
                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }
            else if (seekBar.getId() == R.id.sb_cavalry) // 骑兵
            {
                editText = (EditText)findViewById(R.id.et_cavalryselsum);
                gmSoldier = mSelectCorps.get(1);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 1;
                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }
            else if (seekBar.getId() == R.id.sb_arrow) // 弓箭手
            {
                editText = (EditText)findViewById(R.id.et_arrowmanselsum);
                gmSoldier = mSelectCorps.get(2);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 2;
                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }
            else if (seekBar.getId() == R.id.sb_tank) // 战车
            {
                editText = (EditText)findViewById(R.id.et_tankselsum);
                gmSoldier = mSelectCorps.get(3);
                if (gmSoldier == null)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 3;
                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }

            // 进度由输入框触发时不回写输入框
            if (!isEditTextSet)
            {
                // Example: dragging the cavalry bar to 40 stores 40 for type 1 and writes "40"
                // into et_cavalryselsum.
                editText.setText(Integer.toString(progress));
            }

            // The flag is reset after every callback, so a text-driven change suppresses exactly
            // one write-back.
            isEditTextSet = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Clearing at drag start discards a stale true left by a text edit that did not change
            // the progress, so the first dragged value is still mirrored.
            isEditTextSet = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }
    
    @Override
    protected void onDestroy() {
        // Covers exits not handled by the buttons, such as the system destroying the activity.
        NetBusiness.RemoveSocketListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets the result and unregisters here. The call to super then handles
        // the key, which by default finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0,null);
            NetBusiness.RemoveSocketListener(this);
        }
        
        return super.onKeyDown(keyCode, event);
        
    }


    @Override
    public boolean socketHandleMsg(Message msg) {

        // msg.arg1 carries the request tag and msg.arg2 an error or status code. Only tag 28 is
        // handled. Returning true marks the message as consumed by this screen, and every other
        // case returns false.
        switch (msg.what)
        {
            case 61441: // 网络状态消息
                // A status message counts as a send failure only when arg2 is nonzero.
                if (0 != msg.arg2)
                {
                    if (28 == msg.arg1)
                    {
                        return netSendFail();
                    }

                }
                break;
            case 61442: // 收到了DelayTask消息
            {
                if (28 == msg.arg1)
                {
                    // msg.obj holds the server's DelayTask, and arg2 is passed on as the error
                    // code.
                    return envoyResp((ProtoPlayer.DelayTask)msg.obj, msg.arg2);
                }
            }
                break;

            case 61446:   // 请求超时
                if (28 == msg.arg1)
                {
                    return netTimeout();
                }
                break;

            default:
                break;
        }

        return false;
    }

    protected boolean envoyResp(ProtoPlayer.DelayTask answer, int error) {

        // The dialog is cancelled first so it closes on both the error path and the success path.
        cancelNetDialog();

        // On failure the activity stays open with its selection and listener intact, so the player
        // can press OK again.
        if (answer == null || error != 0)
        {
            // 派遣使者失败，显示错误信息
            showErrorDialog(error);
            return true;
        }

        // 构建军事事件
        GmDelayEvent.GmMilitaryAction action = new GmDelayEvent.GmMilitaryAction();
        // The origin of the march is the player's current city.
        City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
        action.mFromId = cityInfo.mCityId;
        action.mFromName = cityInfo.mCityName;
        action.mFromPos.set(cityInfo.mPos);

        action.mCorps.setCorps(mSelectCorps);
        action.mCorps.setCorps(mSelectCorps);

        // Destination level, position and type are copied from the tile, and the name follows the
        // same city-or-wild rule used in the request.
        action.mDestLevel = mGmTile.mLevel;
        action.mDestPos.set(mGmTile.mPos);
        action.mDestType = mGmTile.mType;

        int tileType = action.mDestType;
        if (7 == tileType || 8 == tileType)
        {
            action.mDestName = mGmTile.mCityName;
        }
        else
        {
            action.mDestName = GameTypeName.getWildName(tileType);
        }

        action.mOwnerId = mGmTile.mOwerId;
        action.mOwnerName = mGmTile.mOwerName;
        action.mActionType = GmDelayEvent.MiliActionType.MILIACTION_MISSION;
        // The start time is in milliseconds derived from System.nanoTime, a monotonic clock rather
        // than wall time. For example, 5,000,000,000 ns becomes 5000.
        action.mStartTime = System.nanoTime() / 1000000;
        // The server's task id and remaining time identify and time this action.
        action.mId = answer.getTaskId();
        action.mDuration = answer.getRemainTime();
        action.mEventStatus = 162;

        // 兵从城内出发
        City.GmCorps gmCorps = GmCenter.instance().getGmCityInfo().mCorps;
        if (gmCorps != null)
        {
            // Each selected count is subtracted from the city soldier of the same type. Types
            // missing from the city are skipped, and zero entries change nothing. Example: a city
            // with 100 footmen sending 30 is left with 70.
            for (int i = 0; i < mSelectCorps.getCount(); i++)
            {
                City.GmSoldier gmSoldier = mSelectCorps.getByIndex(i);

                City.GmSoldier orgSoldier = gmCorps.get(gmSoldier.mType);
                if (orgSoldier != null)
                {
                    orgSoldier.mNumber -= gmSoldier.mNumber;
                }
            }
        }

        // 放入军事事件队列中
        GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
        // Queues the action with the other timed military events.
        timerQueue.addMiliAction(action);
        
        // 重置发兵消耗速率
        TaskManager  taskManager = GmCenter.instance().getTaskManager();
        // The resource task is looked up by the name "generateres" and cast to GenerateRes.
        GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
        // A new object is used, so any resource type absent from the answer keeps whatever a fresh
        // ProductivityRes holds. If a type appears twice, the later entry wins.
        ProductivityRes curConsumeRateRes = new ProductivityRes();
        for (int i = 0; i < answer.getConsumeRateCount(); i++)
        {
            ProtoPlayer.Productivity resAmount = answer.getConsumeRate(i);

            if (ProtoBasis.eResType.COPPER == resAmount.getType())
            {
                // Each yield is multiplied by 1000 before it is stored. A yield of 0.002 becomes
                // 2.0.
                curConsumeRateRes.mCopper = (float)(resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.FOOD == resAmount.getType())
            {
                curConsumeRateRes.mGrain = (float)(resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.IRON == resAmount.getType())
            {
                curConsumeRateRes.mIron = (float)(resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.POPULATION == resAmount.getType())
            {
                curConsumeRateRes.mPopulation = (float)(resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.STONE == resAmount.getType())
            {
                curConsumeRateRes.mStone = (float)(resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.WOOD == resAmount.getType())
            {
                curConsumeRateRes.mWood = (float)(resAmount.getYield() * 1000.0);
            }

         } 
        // Replaces the task's consume rate as a whole, rather than adding to it.
        generateRes.setConsumeRateRes(curConsumeRateRes);
        
        setResult(0, null);
        // The listener is removed before finishing, so late socket messages tagged 28 no longer
        // reach this screen.
        NetBusiness.RemoveSocketListener(this);

        //刷新城主界面的士兵信息
        MainActivity mainActivity = (MainActivity)(GmEnter.app);

        // The city screen is told to refresh only when GmEnter.app is non-null.
        if (mainActivity != null)
        {
            mainActivity.postMessage(8, 169, 0, null, null);

        }
        
        // finish only schedules destruction, so the activity is still a valid context for the
        // toast shown afterwards.
        finish();

        // 派遣使者成功，提示用户
        Toast.makeText(this, getString(R.string.tEnvoySuccess), Toast.LENGTH_LONG).show();

        return true;
    }
}
