/*
 * Lets the player pick how many of each of four soldier types in the current city to send to a
 * target tile, then sends the move order to the server and applies the reply locally. The target's
 * id, position, name and tile type come in as intent extras. For each type a SeekBar and an
 * EditText are kept in step, and both write the chosen count into mSelectCorps. The OK button
 * builds an AttackData message from mSelectCorps and the city info and sends it with tag 51;
 * socketHandleMsg passes replies carrying that tag to dispatchResp. On success dispatchResp queues
 * a timed military action, subtracts the sent troops from the city, updates resource consumption
 * and closes with RESULT_OK.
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
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.math.Vector2;

public class DispatchActivity extends CommonActivity implements SocketMsgListener
{
    /**
     * Troops chosen so far, read with get(type) using the type codes from initData (0 footman, 1
     * cavalry, 2 arrowman, 3 tank). A type's entry is only created the first time its bar or edit
     * text changes, so untouched types are absent from the order.
     */
    private City.GmCorps mSelectCorps = new City.GmCorps();
    /**
     * Read from the "targetid" extra with default 0; it is only used as mOwnerId of the queued
     * action.
     */
    private int mTargetCityId = 0;
    /**
     * Replaced in onCreate by the "targetpos" extra; its x and y are cast to int wherever they are
     * sent or shown.
     */
    private Vector2 mTargetPos = new Vector2();
    private String mTargetName = "";
    /**
     * Read from the "targettype" extra with default -1, and turned into a tile type with
     * eTileType.valueOf when the order is built.
     */
    private int mTargetType = 0;

    // 兵力总数
    private int footmanTotalNum = 0;
    /**
     * Each total is set in initData from the city's count for that type and stays 0 if the city
     * has none. The totals are passed to the edit-text watchers, so they must be filled before
     * those watchers are created.
     */
    private int cavalryTotalNum = 0;
    private int arrowmanTotalNum = 0;
    private int tankTotalNum = 0;


    // 解决编辑框值设定时引起SeekBar值变化，由于SeekBar不能区分变化是由用户触摸引起还是编辑框变化引起的，故设定标志变量进行区分。
    private boolean isEditTextSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the game has not started the screen closes before any view or listener is set up,
        // so no socket listener is registered on this path.
        if (false == GmGlobal.isGameStart)
        {
            finish();
        }
        else
        {
            setContentView(R.layout.layout_dispatch);

            mTargetCityId = getIntent().getIntExtra("targetid", 0);
            // The position arrives as a Serializable extra and replaces the default Vector2.
            mTargetPos = (Vector2) getIntent().getSerializableExtra("targetpos");
            mTargetName = getIntent().getStringExtra("targetname");
            mTargetType = getIntent().getIntExtra("targettype", -1);


            Button btnHelp = (Button) findViewById(R.id.btn_help);
            btnHelp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(DispatchActivity.this, HelpDocumentActivity.class);
                    // Request code 0; onActivityResult does nothing with any result.
                    startActivityForResult(intent, 0);
                }
            });

            Button btnClose = (Button) findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Unregistering before finish stops later server replies from reaching a
                    // closing screen.
                    setResult(RESULT_CANCELED, null);
                    NetBusiness.RemoveSocketListener(DispatchActivity.this);
                    finish();
                }
            });

            Button selectOk = (Button) findViewById(R.id.btn_selectok);
            selectOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Every entry in mSelectCorps goes into the Corps message, including types set
                    // back to zero. The order is only sent if at least one type has a count above
                    // zero.
                    ProtoPlayer.Corps.Builder builder = ProtoPlayer.Corps.newBuilder();
                    ProtoPlayer.ForcesBranch.Builder forceBuilder;
                    City.GmSoldier gmSoldier;

                    boolean isSelect = false;
                    for (int i = 0; i < mSelectCorps.getCount(); ++i)
                    {
                        forceBuilder = ProtoPlayer.ForcesBranch.newBuilder();
                        gmSoldier = mSelectCorps.getByIndex(i);
                        if (gmSoldier.mNumber > 0)
                        {
                            isSelect = true;
                        }

                        forceBuilder.setNumber(gmSoldier.mNumber);
                        forceBuilder.setType(ProtoBasis.eForcesBranch.valueOf(gmSoldier.mType));
                        builder.addForce(forceBuilder);
                    }

                    if (isSelect)
                    {
                        City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();

                        ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
                        instruction.setCmd(ProtoBasis.eCommand.MOVE_TROOPS);

                        ProtoPlayer.AttackData.Builder atkBuilder = ProtoPlayer.AttackData.newBuilder();
                        atkBuilder.setCmd(instruction);
                        // The origin is the player's current city from GmCenter. Positions are
                        // cast to int, so x = 12.7 is sent as 12.
                        final long playerID = GmCenter.instance().getPlayer().mPlayerId;
                        atkBuilder.setAggressor(playerID);
                        atkBuilder.setCorps(builder);
                        atkBuilder.setCityId(gmCityInfo.mCityId);
                        atkBuilder.setCityName(gmCityInfo.mCityName);

                        final ProtoPlayer.Position.Builder fromPos = ProtoPlayer.Position.newBuilder();
                        fromPos.setX((int) gmCityInfo.mPos.x);
                        fromPos.setY((int) gmCityInfo.mPos.y);
                        atkBuilder.setCityPos(fromPos);

                        final ProtoPlayer.Position.Builder toPos = ProtoPlayer.Position.newBuilder();
                        toPos.setX((int) mTargetPos.x);
                        toPos.setY((int) mTargetPos.y);
                        atkBuilder.setDestPos(toPos);

                        atkBuilder.setDestType(ProtoBasis.eTileType.valueOf(mTargetType));
                        atkBuilder.setDestName(mTargetName);


                        // Tag 51 is the value socketHandleMsg checks in msg.arg1, so only replies
                        // to this request are handled by this screen.
                        NetBusiness.attack(atkBuilder.build(), 51);

                        // The request dialog stays open until dispatchResp calls cancelNetDialog.
                        showNetDialog(getString(R.string.dataRequesting));
                    }
                    else
                    {
                        // Shown when no type has a count above zero, which includes the case where
                        // no control was touched.
                        Toast.makeText(DispatchActivity.this, getString(R.string.plsChooseCorps), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // initData looks up views and uses mTargetPos, so it must run after setContentView and
            // after the extras are read.
            initData();

            // Registered last; every exit (close button, back key, successful reply, destroy)
            // removes it again.
            NetBusiness.PutSokcetListener(this);
        }
    }

    /**
     * Sets up the controls from the current city's corps: each type present gets a bar range of 0
     * to its count, a shown total and the shared bar listener. Then the route text is filled in
     * and a watcher is attached to each edit text to keep the bar and mSelectCorps in step with
     * typed values.
     */
    protected void initData()
    {
        City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
        City.GmCorps gmCorps = gmCityInfo.mCorps;

        // If the city has no corps, the bars keep their default range and every total stays 0, but
        // the description and the watchers are still set up.
        if (null != gmCorps)
        {
            // One listener serves all four bars and tells them apart by view id.
            SeekBarChange barChange = new SeekBarChange();
            for (int i = 0; i < gmCorps.getCount(); i++)
            {
                City.GmSoldier gmSoldier = gmCorps.getByIndex(i);
                if (2 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_arrow);
                    // The bar's range matches the troops available; with 120 footmen the footman
                    // bar runs from 0 to 120.
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView) findViewById(R.id.tv_arrowmansum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    arrowmanTotalNum = gmSoldier.mNumber;
                }
                else if (1 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_cavalry);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView) findViewById(R.id.tv_cavalrysum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    cavalryTotalNum = gmSoldier.mNumber;
                }
                else if (0 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView) findViewById(R.id.tv_footmansum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    footmanTotalNum = gmSoldier.mNumber;
                }
                else if (3 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_tank);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);
                    TextView textView = (TextView) findViewById(R.id.tv_tanksum);
                    textView.setText(Integer.toString(gmSoldier.mNumber));

                    tankTotalNum = gmSoldier.mNumber;
                }
            }
        }

        String formatDesc = getString(R.string.dispatchcorpsdesc);
        // Both ends are written as name(x,y) with int coordinates, for example a city at (12.7,
        // 34.2) becomes "name(12,34)". They fill the two placeholders of the dispatchcorpsdesc
        // format.
        String from = gmCityInfo.mCityName + "(" + (int)gmCityInfo.mPos.x + "," + (int)gmCityInfo.mPos.y + ")";
        String to = mTargetName + "(" + (int)mTargetPos.x + "," + (int)mTargetPos.y + ")";

        String desc = String.format(formatDesc, from, to);
        TextView textView = (TextView) findViewById(R.id.tv_dispatchcorpsdesc);
        textView.setText(desc);

        EditText editText = (EditText) findViewById(R.id.et_footmanselsum);
        // The total is read when the watcher is created, so it is the value set by the loop above.
        editText.addTextChangedListener(new GmEditTextWatcher(editText, footmanTotalNum)
        {
            @Override
            public void relativeChanged()
            {
                EditText editText = (EditText) findViewById(R.id.et_footmanselsum);
                int textValue = 0;
                // An empty field counts as 0, so clearing the text also moves the bar back to 0.
                if (editText.getText().toString().length() > 0)
                {
                    textValue = Integer.parseInt(String.valueOf(editText.getText().toString()));
                }
                SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
                // Setting the flag before setProgress tells onProgressChanged, which runs during
                // setProgress when the value changes, not to write the number back into this edit
                // text. Writing it back would fire this watcher again.
                isEditTextSet = true;
                seekBar.setProgress(textValue);

                // The typed value goes straight into mSelectCorps. The footman entry is created on
                // first use.
                City.GmSoldier gmSoldier = mSelectCorps.get(0);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 0;

                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber = textValue;
            }
        });

        EditText editText1 = (EditText) findViewById(R.id.et_cavalryselsum);
        editText1.addTextChangedListener(new GmEditTextWatcher(editText1, cavalryTotalNum)
        {
            @Override
            public void relativeChanged()
            {
                EditText editText = (EditText) findViewById(R.id.et_cavalryselsum);
                int textValue = 0;
                if (editText.getText().toString().length() > 0) {
                    textValue = Integer.parseInt(String.valueOf(editText.getText().toString()));
                }

                SeekBar seekBar = (SeekBar) findViewById(R.id.sb_cavalry);

                isEditTextSet = true;
                seekBar.setProgress(textValue);

                // Same steps as the footman watcher, using the cavalry entry (type 1).
                City.GmSoldier gmSoldier = mSelectCorps.get(1);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 1;

                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber = textValue;
            }
        });

        EditText editText2 = (EditText) findViewById(R.id.et_arrowmanselsum);
        editText2.addTextChangedListener(new GmEditTextWatcher(editText2, arrowmanTotalNum)
        {
            @Override
            public void relativeChanged()
            {
                EditText editText = (EditText) findViewById(R.id.et_arrowmanselsum);
                int textValue = 0;
                if (editText.getText().toString().length() > 0) {
                    textValue = Integer.parseInt(String.valueOf(editText.getText().toString()));
                }

                SeekBar seekBar = (SeekBar) findViewById(R.id.sb_arrow);
                isEditTextSet = true;
                seekBar.setProgress(textValue);

                // Same steps as the footman watcher, using the arrowman entry (type 2).
                City.GmSoldier gmSoldier = mSelectCorps.get(2);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 2;

                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber = textValue;
            }
        });

        EditText editText3 = (EditText) findViewById(R.id.et_tankselsum);
        editText3.addTextChangedListener(new GmEditTextWatcher(editText3, tankTotalNum)
        {
            @Override
            public void relativeChanged()
            {
                EditText editText = (EditText) findViewById(R.id.et_tankselsum);
                int textValue = 0;
                if (editText.getText().toString().length() > 0) {
                    textValue = Integer.parseInt(String.valueOf(editText.getText().toString()));
                }

                SeekBar seekBar = (SeekBar) findViewById(R.id.sb_tank);
                isEditTextSet = true;
                seekBar.setProgress(textValue);

                // Same steps as the footman watcher, using the tank entry (type 3).
                City.GmSoldier gmSoldier = mSelectCorps.get(3);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 3;

                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber = textValue;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // No result code from the help screen is acted on.
        switch (resultCode)
        {
            default:
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The listener is removed before super.onDestroy so no reply is delivered to a destroyed
        // activity.
        NetBusiness.RemoveSocketListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back cancels and unregisters the listener, then the default key handling closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_CANCELED, null);
            NetBusiness.RemoveSocketListener(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean socketHandleMsg(Message msg)
    {
        // Only messages tagged 51 in arg1 are handled. Anything else, or a 61441 with arg2 equal
        // to 0, falls through and returns false.
        switch (msg.what)
        {
            case 61441:
                if (msg.arg2 != 0)
                {
                    if (51 == msg.arg1)
                    {
                        return netSendFail();
                    }
                }
                break;

            case 61442:
                if(51 == msg.arg1)
                {
                    // For this kind of message, obj carries the server's DelayTask and arg2
                    // carries the error code.
                    ProtoPlayer.DelayTask answer = (ProtoPlayer.DelayTask)msg.obj;
                    return dispatchResp(answer, msg.arg2);
                }
            	break;

            case 61446:
                if(51 == msg.arg1)
                {
                    return netTimeout();
                }
               break;

            default:
               break;
         }

         return false;
    }

    /**
     * Handles the server's answer to the dispatch. On error it shows a dialog and leaves the
     * screen open. On success it updates local state to match what the server accepted, then
     * closes.
     */
    protected boolean dispatchResp(ProtoPlayer.DelayTask answer, int error)
    {
        cancelNetDialog();

        // After an error the screen and its socket listener stay in place, so the player can
        // change the counts and send again.
        if ((answer == null) || (error != 0))
        {
        	showErrorDialog(error);

        	return true;
        }

        // 把派兵信息写入定时队列和本地数据(需要同步服务器兵种数据)
        GmDelayEvent.GmMilitaryAction action = new GmDelayEvent.GmMilitaryAction();
        // The action describes the march from the current city to the target, including the chosen
        // troops.
        City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
        
        action.mFromId = cityInfo.mCityId;
        action.mFromName = cityInfo.mCityName;
        action.mFromPos.set(cityInfo.mPos);

        action.mCorps.setCorps(mSelectCorps);
        action.mCorps.setCorps(mSelectCorps);
        action.mDestLevel = 0;
        action.mDestPos.set(mTargetPos);
        action.mDestType = mTargetType;
        action.mDestName = mTargetName;
        action.mOwnerId = mTargetCityId;
        action.mOwnerName = mTargetName;

        action.mActionType = GmDelayEvent.MiliActionType.MILIACTION_DISPATCH;
        // The start time is in milliseconds from the monotonic nanoTime clock, not wall time; for
        // example, 5,000,000,000 ns becomes 5000 ms. The id and duration come from the server's
        // task.
        action.mStartTime = System.nanoTime() / 1000 / 1000;
        action.mId = answer.getTaskId();
        action.mDuration = answer.getRemainTime();
        action.mEventStatus = 162;

        // 把服务器用户部队信息同步
        City.GmCorps gmCorps = GmCenter.instance().getGmCityInfo().mCorps;
        City.GmSoldier gmSoldier;
        City.GmSoldier orgSoldier;
        // The sent counts are subtracted from the city's troops by type, so 120 footmen minus 50
        // sent leaves 70. Types chosen but missing from the city are skipped.
        if (null != gmCorps)
        {
            for (int i = 0; i < mSelectCorps.getCount(); i++)
            {
                gmSoldier = mSelectCorps.getByIndex(i);
                orgSoldier = gmCorps.get(gmSoldier.mType);
                if (null != orgSoldier)
                    orgSoldier.mNumber -= gmSoldier.mNumber;
            }
        }

        GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
        timerQueue.addMiliAction(action);

        TaskManager taskManager = GmCenter.instance().getTaskManager();
        // The resource generator task is looked up by the name "generateres" and cast to
        // GenerateRes.
        GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
        ProductivityRes curConsumeRateRes = new ProductivityRes(); //消耗速度
        
        ProtoPlayer.Productivity resAmount;
        // Each rate in the reply is multiplied by 1000 before it is stored, so a yield of 0.5
        // becomes 500.0. Resource types missing from the reply keep the value the new
        // ProductivityRes starts with, and the whole object then replaces the generator's rate.
        for (int i = 0; i < answer.getConsumeRateCount(); i++)
        {
            resAmount = answer.getConsumeRate(i);
            if (ProtoBasis.eResType.COPPER == resAmount.getType())
            {
                curConsumeRateRes.mCopper = (float) (resAmount.getYield() * 1000.0); //恢复为浮点数
            }
            else if (ProtoBasis.eResType.FOOD == resAmount.getType())
            {
                curConsumeRateRes.mGrain = (float) (resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.IRON == resAmount.getType())
            {
                curConsumeRateRes.mIron = (float) (resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.POPULATION == resAmount.getType())
            {
                curConsumeRateRes.mPopulation = (float) (resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.STONE == resAmount.getType())
            {
                curConsumeRateRes.mStone = (float) (resAmount.getYield() * 1000.0);
            }
            else if (ProtoBasis.eResType.WOOD == resAmount.getType())
            {
                curConsumeRateRes.mWood = (float) (resAmount.getYield() * 1000.0);
            }
        }

        generateRes.setConsumeRateRes(curConsumeRateRes);

        // 回传值返回
        Intent intent = new Intent();

        // An empty intent is returned with RESULT_OK, and the listener is removed before the
        // screen finishes.
        setResult(RESULT_OK, intent);
        NetBusiness.RemoveSocketListener(this);
        finish();

        // If GmEnter.app is set, it is treated as the MainActivity and sent message 8 with
        // argument 169.
        MainActivity mainActivity = (MainActivity) GmEnter.app;
        if (null != mainActivity)
        {
            mainActivity.postMessage(8, 169, 0, null, null);
        }

        finish();
        Toast.makeText(this, getString(R.string.tDispatchSuccess), Toast.LENGTH_LONG).show();

        return true;
    }

    /**
     * Shared listener for the four bars. It records the bar's value in mSelectCorps for the
     * matching type and copies it into the paired edit text, unless the change came from that edit
     * text.
     */
    public class SeekBarChange implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            EditText editText = null;
            City.GmSoldier gmSoldier;

            // Bar ids map to the same type codes as initData: footman 0, cavalry 1, arrowman 2,
            // tank 3.
            if (seekBar.getId() == R.id.sb_ftman)
            {
                editText = (EditText) findViewById(R.id.et_footmanselsum);

                gmSoldier = mSelectCorps.get(0);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 0;

                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }
            else if (seekBar.getId() == R.id.sb_cavalry)
            {
                editText = (EditText) findViewById(R.id.et_cavalryselsum);

                gmSoldier = mSelectCorps.get(1);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 1;

                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }
            else if (seekBar.getId() == R.id.sb_arrow)
            {
                editText = (EditText) findViewById(R.id.et_arrowmanselsum);
                gmSoldier = mSelectCorps.get(2);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 2;

                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }
            else if (seekBar.getId() == R.id.sb_tank)
            {
                editText = (EditText) findViewById(R.id.et_tankselsum);
                gmSoldier = mSelectCorps.get(3);
                if (null == gmSoldier)
                {
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 3;

                    mSelectCorps.add(gmSoldier);
                }

                gmSoldier.mNumber = progress;
            }

            // Text is written back only for changes not caused by an edit text. The flag is
            // cleared after every change, so it affects a single callback.
            if (false == isEditTextSet)
            {
                editText.setText(Integer.toString(progress));
            }

            isEditTextSet = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Clearing the flag when a touch starts makes sure that values from dragging are
            // copied into the edit text.
            isEditTextSet = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }
}
