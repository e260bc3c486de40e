/*
 * Lets the player choose how many soldiers of four types (0 to 3) from the current city to donate
 * to their union, then sends that donation to the server. initViewContent fills each type's
 * description from the alliance-donate config and caps each seek bar at the owned count. After
 * that, the seek bar and text handlers write into the shared mSelectCorps selection and the shared
 * isEditTextSet flag, and refreshGetContribValue recomputes the shown contribution after each
 * change. confirmClick sends the selection, socketHandleMsg routes the replies, and
 * donateCorpsResp applies a successful answer to the player, city and union data before closing
 * with RESULT_OK. Replies arrive only while the activity is registered as a socket listener, and
 * it unregisters when it closes.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceDonate;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

public class UnionArmyDonateActivity extends CommonActivity implements SocketMsgListener
{
    /**
     * Selected soldier counts, one entry per type. The seek bar and text handlers create entries
     * on first use; confirmClick sends them and donateCorpsResp applies them.
     */
    private City.GmCorps mSelectCorps = new City.GmCorps();
    private GmCenter gmCenter = GmCenter.instance();
    private ConfigRes gmConfigRes = ConfigRes.instance();
    /**
     * Per-type donation rules (minimum unit and contribution per unit), loaded in initViewContent.
     * The seek bar handler, the text handlers and refreshGetContribValue all read them, so they
     * must be set before any listener fires.
     */
    private AllianceDonate mAllianceDonate = null;

    private Button btn_ok = null;
    private TextView tv_getContribValue = null;
    /**
     * Contribution the current selection would earn. refreshGetContribValue rebuilds it from
     * scratch each time.
     */
    private int getContribValue = 0;
    /**
     * Owned counts per type, copied from the city's corps in initViewContent. A type the city has
     * no entry for stays at 0. These values set the seek bar maximums and cap the text fields.
     */
    private int footmanTotalNum = 0;
    private int cavalryTotalNum = 0;
    private int arrowmanTotalNum = 0;
    private int tankTotalNum = 0;
    /**
     * A text handler sets this just before it moves a seek bar, so onProgressChanged does not
     * write the number back into the same EditText, which would fire its watcher again.
     * onProgressChanged and onStartTrackingTouch clear it.
     */
    private boolean isEditTextSet = false;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a running game, the shared city and player data this screen reads is not in
        // place, so the activity closes before inflating its layout.
        if (!GmGlobal.isGameStart)
        {
            finish();
            return;
        }

        setContentView(R.layout.layout_unionarmydonate);

        Button btnHelp = (Button)findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(UnionArmyDonateActivity.this, HelpDocumentActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button cancels and unregisters from socket messages, so no reply is
                // delivered to a finishing activity.
                setResult(RESULT_CANCELED, null);
                NetBusiness.RemoveSocketListener(UnionArmyDonateActivity.this);
                finish();
            }
        });

        initViewContent();
        // Registers this activity so that socketHandleMsg receives server replies, including the
        // donation answer.
        NetBusiness.PutSokcetListener(this);
    }


    /**
     * Binds the confirm button, fills the four description texts, sizes the seek bars from the
     * city's soldiers and attaches a text watcher to each count field.
     */
    public void initViewContent()
    {
        tv_getContribValue  = (TextView)findViewById(R.id.tv_contirbPtGet);
        btn_ok = (Button)findViewById(R.id.btn_selectok);
        confirmClick  confirmListener  = new confirmClick();
        btn_ok.setOnClickListener(confirmListener);

        mAllianceDonate = gmConfigRes.getAllianceDonate(false);
        TextView tvDonateDesc  = null;

        // The template holds the tokens replace1 and replace2. They are swapped for the type's
        // minimum unit and its contribution per unit, wrapped in orange font markup, and rendered
        // with Html.fromHtml. For example, mMinUnit 100 and mContribValue 5 show 100 and 5 in
        // those places.
        String beforeDesc = getString(R.string.donateDesc);
        String key1 = "replace1";
        String key2 = "replace2";
        // Indexes 0 to 3 match the footman, cavalry, arrow and tank views. A null config entry
        // leaves that description as laid out.
        AllianceDonate.DonateInfos mInfos = mAllianceDonate.getCorpsDonateInfos(0);
        if (mInfos != null){
            tvDonateDesc  = (TextView)findViewById(R.id.tv_ftmancontrib);
            String first = "<font color = #ffae00> " + mInfos.mMinUnit + " </font>";
            String second = "<font color = #ffae00> " + mInfos.mContribValue +" </font>";
            String afterDesc = beforeDesc.replace(key1, first);
            afterDesc = afterDesc.replace(key2, second);
            tvDonateDesc.setText(Html.fromHtml(afterDesc));
        }
        mInfos = mAllianceDonate.getCorpsDonateInfos(1);
        if (mInfos != null){
            tvDonateDesc  = (TextView)findViewById(R.id.tv_cavalrycontrib);
            String first = "<font color = #ffae00> " + mInfos.mMinUnit + " </font>";
            String second = "<font color = #ffae00> " + mInfos.mContribValue +" </font>";
            String afterDesc = beforeDesc.replace(key1, first);
            afterDesc = afterDesc.replace(key2, second);
            tvDonateDesc.setText(Html.fromHtml(afterDesc));
        }
        mInfos = mAllianceDonate.getCorpsDonateInfos(2);
        if (mInfos != null){
            tvDonateDesc  = (TextView)findViewById(R.id.tv_arrowcontrib);
            String first = "<font color = #ffae00> " + mInfos.mMinUnit + " </font>";
            String second = "<font color = #ffae00> " + mInfos.mContribValue +" </font>";
            String afterDesc = beforeDesc.replace(key1, first);
            afterDesc = afterDesc.replace(key2, second);
            tvDonateDesc.setText(Html.fromHtml(afterDesc));
        }
        mInfos = mAllianceDonate.getCorpsDonateInfos(3);
        if (mInfos != null){
            tvDonateDesc  = (TextView)findViewById(R.id.tv_tankcontrib);
            String first = "<font color = #ffae00> " + mInfos.mMinUnit + " </font>";
            String second = "<font color = #ffae00> " + mInfos.mContribValue +" </font>";
            String afterDesc = beforeDesc.replace(key1, first);
            afterDesc = afterDesc.replace(key2, second);
            tvDonateDesc.setText(Html.fromHtml(afterDesc));
        }


        // Each soldier in the city's corps sets its type's seek bar maximum and total label. A
        // type with no entry keeps a total of 0, and its seek bar gets no change listener.
        City.GmCityInfo  gmCityInfo = gmCenter.getGmCityInfo();
        City.GmCorps gmCorps = gmCityInfo.mCorps;
        if (gmCorps != null)
        {
            SeekBarChange barChange = new SeekBarChange();
            for (int i=0; i<gmCorps.getCount(); i++) {
                City.GmSoldier gmSoldier = gmCorps.getByIndex(i);
                if (gmSoldier.mType == 0)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
                    // Seek bar progress is counted in soldiers, not in units, so the bar runs from
                    // 0 to the owned count.
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);

                    footmanTotalNum = gmSoldier.mNumber;
                    TextView textView = (TextView)findViewById(R.id.tv_footmansum);
                    textView.setText(Integer.toString(footmanTotalNum));
                }
                else if (1 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_cavalry);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);

                    cavalryTotalNum = gmSoldier.mNumber;
                    TextView textView = (TextView)findViewById(R.id.tv_cavalrysum);
                    textView.setText(Integer.toString(cavalryTotalNum));
                }
                else if (2 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_arrow);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);

                    arrowmanTotalNum = gmSoldier.mNumber;
                    TextView textView = (TextView)findViewById(R.id.tv_arrowmansum);
                    textView.setText(Integer.toString(arrowmanTotalNum));
                }
                else if (3 == gmSoldier.mType)
                {
                    SeekBar seekBar = (SeekBar) findViewById(R.id.sb_tank);
                    seekBar.setMax(gmSoldier.mNumber);
                    seekBar.setOnSeekBarChangeListener(barChange);

                    tankTotalNum = gmSoldier.mNumber;
                    TextView textView = (TextView)findViewById(R.id.tv_tanksum);
                    textView.setText(Integer.toString(tankTotalNum));
                }
            }
        }

        // The watchers are created after the loop because each takes its type's total, which is
        // known only once the corps has been read.
        EditText editText = (EditText)findViewById(R.id.et_footmanselsum);
        editText.addTextChangedListener(new GmEditTextWatcher(editText, footmanTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)UnionArmyDonateActivity.this.findViewById(R.id.et_footmanselsum);
                // Empty text counts as zero soldiers.
                int value = 0;
                if (editText.getText().toString().length() > 0){
                    value = Integer.parseInt(editText.getText().toString());
                }
                SeekBar seekBar = (SeekBar) UnionArmyDonateActivity.this.findViewById(R.id.sb_ftman);
                // The flag is set before setProgress. The progress listener then runs, snaps the
                // entry's number to whole units and skips rewriting this EditText. The lines below
                // then store the typed value itself as the count. Android calls onProgressChanged
                // only when the progress actually changes, so if it does not change, the flag
                // stays set until the next change or touch.
                isEditTextSet = true;
                seekBar.setProgress(value);
                // The entry for type 0 is created on first use, so later edits update the same
                // entry.
                City.GmSoldier gmSoldier =  mSelectCorps.get(0);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 0;
                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber =value;
                refreshGetContribValue();
            }
        });
        // Same handling as the footman field, for cavalry (type 1) and seek bar sb_cavalry.
        EditText editText1 = (EditText)findViewById(R.id.et_cavalryselsum);
        editText1.addTextChangedListener(new GmEditTextWatcher(editText1, cavalryTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)UnionArmyDonateActivity.this.findViewById(R.id.et_cavalryselsum);
                int value  = 0;
                if (editText.getText().toString().length() > 0){
                    value = Integer.parseInt(editText.getText().toString());
                }
                SeekBar seekBar  =  (SeekBar) UnionArmyDonateActivity.this.findViewById(R.id.sb_cavalry);
                isEditTextSet = true;
                seekBar.setProgress(value);
                City.GmSoldier gmSoldier =  mSelectCorps.get(1);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 1;
                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber =value;
                refreshGetContribValue();
            }
        });
        // Same handling as the footman field, for arrowmen (type 2) and seek bar sb_arrow.
        EditText editText2 = (EditText)findViewById(R.id.et_arrowmanselsum);
        editText2.addTextChangedListener(new GmEditTextWatcher(editText2, arrowmanTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)UnionArmyDonateActivity.this.findViewById(R.id.et_arrowmanselsum);
                int value  = 0;
                if (editText.getText().toString().length() > 0){
                    value = Integer.parseInt(editText.getText().toString());
                }
                SeekBar seekBar  =  (SeekBar) UnionArmyDonateActivity.this.findViewById(R.id.sb_arrow);
                isEditTextSet = true;
                seekBar.setProgress(value);
                City.GmSoldier gmSoldier =  mSelectCorps.get(2);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 2;
                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber =value;
                refreshGetContribValue();
            }
        });
        // Same handling as the footman field, for tanks (type 3) and seek bar sb_tank.
        EditText editText3 = (EditText)findViewById(R.id.et_tankselsum);
        editText3.addTextChangedListener(new GmEditTextWatcher(editText3, tankTotalNum) {
            @Override
            public void relativeChanged() {
                EditText editText = (EditText)UnionArmyDonateActivity.this.findViewById(R.id.et_tankselsum);
                int value  = 0;
                if (editText.getText().toString().length() > 0){
                    value = Integer.parseInt(editText.getText().toString());
                }
                SeekBar seekBar  =  (SeekBar) UnionArmyDonateActivity.this.findViewById(R.id.sb_tank);
                isEditTextSet = true;
                seekBar.setProgress(value);
                City.GmSoldier gmSoldier =  mSelectCorps.get(3);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 3;
                    mSelectCorps.add(gmSoldier);
                }
                gmSoldier.mNumber =value;
                refreshGetContribValue();
            }
        });
    }


    /**
     * Sums, over types 0 to 3, the whole units selected times the contribution per unit, then
     * shows the total. For example, 250 footmen with mMinUnit 100 and mContribValue 5 give 250/100
     * = 2 units, and 2*5 = 10. The leftover 50 earn nothing because integer division drops them.
     */
    private void refreshGetContribValue()
    {
        // Reset first, so a type that is unselected or has no config adds nothing instead of
        // carrying over the previous total.
        getContribValue = 0;
        AllianceDonate.DonateInfos mInfos = mAllianceDonate.getCorpsDonateInfos(0);
        // A type with no entry in mSelectCorps is skipped.
        City.GmSoldier gmSoldier = mSelectCorps.get(0);
        if (mInfos != null && gmSoldier != null){
            getContribValue = (gmSoldier.mNumber / mInfos.mMinUnit) * mInfos.mContribValue;
        }
        mInfos = mAllianceDonate.getCorpsDonateInfos(1);
        gmSoldier = mSelectCorps.get(1);
        if (mInfos != null && gmSoldier != null){
            getContribValue += (gmSoldier.mNumber / mInfos.mMinUnit) * mInfos.mContribValue;
        }
        mInfos = mAllianceDonate.getCorpsDonateInfos(2);
        gmSoldier = mSelectCorps.get(2);
        if (mInfos != null && gmSoldier != null){
            getContribValue += (gmSoldier.mNumber / mInfos.mMinUnit) * mInfos.mContribValue;
        }
        mInfos = mAllianceDonate.getCorpsDonateInfos(3);
        gmSoldier = mSelectCorps.get(3);
        if (mInfos != null && gmSoldier != null){
            getContribValue += (gmSoldier.mNumber / mInfos.mMinUnit) * mInfos.mContribValue;
        }
        tv_getContribValue.setText(Integer.toString(getContribValue));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }



    // 2016 is the donate-corps command id
    public boolean socketHandleMsg(Message pbMsg)
    {
        // Returning true tells the caller this activity consumed the message. Other codes and
        // commands fall through to false.
        switch (pbMsg.what)
        {
            case 61441:
                // Code 61441 matters here only when arg1 is the donate command and arg2 is
                // non-zero; netSendFail then decides the return value.
                if (0 != pbMsg.arg2 && 2016 == pbMsg.arg1)
                {
                    return netSendFail();
                }
                break;

            // For code 61442, the donate answer is taken from obj. A reply to any other command
            // goes to unionActivityExit, and the method still returns false.
            case 61442:
            {
                if (2016 == pbMsg.arg1)
                {
                    donateCorpsResp((ProtoAlliance.DonateAnswer) pbMsg.obj);
                    return true;
                }
                else
                {
                    unionActivityExit(pbMsg);
                }
                break;
            }
            // Code 61446 for the donate command is handed to netTimeout.
            case 61446:
            {
                if (2016 == pbMsg.arg1)
                {
                    return netTimeout();

                }
                break;
            }
            default:
                break;
        }
        return false;
    }


    /**
     * Applies a donate answer to the locally held game data and closes with RESULT_OK. Returns
     * false on a null or error answer.
     */
    private boolean donateCorpsResp(ProtoAlliance.DonateAnswer pbAnswer)
    {
        // The request dialog opened in confirmClick is dismissed first, so it closes on both
        // success and error.
        cancelNetDialog();

        // On an error answer, a dialog shows the error code's number and the screen stays open so
        // the selection can be changed. A null answer shows nothing.
        if ((null == pbAnswer) || (ProtoBasis.eErrorCode.OK != pbAnswer.getErrCode()))
        {
            if (pbAnswer != null)
            {
                showErrorDialog(pbAnswer.getErrCode().getNumber());
            }
            return false;
        }
        Player.GmPlayer player = gmCenter.getPlayer();
        // The player's contribution grows by the value in the server's answer, not by the locally
        // computed getContribValue.
        player.mUnionContrib += pbAnswer.getContribValue();

        // Each donated type's count is subtracted from the city's soldier entry of the same type;
        // a type the city no longer holds is skipped. For example, 300 footmen owned and 200
        // donated leaves 100.
        City.GmCorps corps = GmCenter.instance().getGmCityInfo().mCorps;
        if(corps != null)
        {
            for (int i=0; i<mSelectCorps.getCount(); i++)
            {
                City.GmSoldier donateSoldier = mSelectCorps.getByIndex(i);
                City.GmSoldier nowSoldier = corps.get(donateSoldier.mType);
                if (nowSoldier != null){
                    nowSoldier.mNumber -= donateSoldier.mNumber;
                }
            }
        }
        // Each selected entry is passed to the union corps' add, including entries whose count is
        // 0.
        Union.GmUnionCorps gmUnionCorps = gmCenter.getUnionCorps();
        for (int i=0; i<mSelectCorps.getCount(); i++)
        {
            City.GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
            gmUnionCorps.unionCorps.add(gmSoldier) ;
        }
        setResult(RESULT_OK, null);
        // Unregistering before finish matches the close and back-key paths.
        NetBusiness.RemoveSocketListener(this);
        finish();
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering here also covers ways the activity is destroyed that skip the close
        // button, back key and success paths.
        NetBusiness.RemoveSocketListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key cancels like the close button, and the event still goes to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NetBusiness.RemoveSocketListener(this);
            setResult(RESULT_CANCELED, null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public class MsgHandle extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps a type's selected count in step with its seek bar, rounding down to whole units unless
     * the bar is at the owned maximum.
     */
    public class SeekBarChange implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            City.GmSoldier gmSoldier = null;

            // Seek bar ids map to types 0 to 3; the four branches differ only in their ids and
            // totals.
            if (seekBar.getId() == R.id.sb_ftman){
                gmSoldier = mSelectCorps.get(0);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 0;
                    mSelectCorps.add(gmSoldier);
                }
                EditText et_footmanselsum = (EditText)findViewById(R.id.et_footmanselsum);
                // If the type has no config entry, its selection entry is created but its number
                // is left unchanged.
                AllianceDonate.DonateInfos mInfos = mAllianceDonate.getCorpsDonateInfos(0);
                if (mInfos != null){
                    // At the maximum, the full owned count is kept even if it is not a whole
                    // number of units; otherwise progress is rounded down. With mMinUnit 100 and a
                    // total of 237: progress 237 stores 237, 236 stores 200, and 99 stores 0.
                    if (progress == footmanTotalNum){
                        gmSoldier.mNumber = progress;
                    }
                    else{
                        gmSoldier.mNumber = (progress / mInfos.mMinUnit) * mInfos.mMinUnit;
                    }
                    // When a text handler moved the bar, the EditText already holds the typed
                    // value, so writing it back is skipped.
                    if (!isEditTextSet){
                        et_footmanselsum.setText(Integer.toString(gmSoldier.mNumber));
                    }
                }
            }else if (seekBar.getId() == R.id.sb_cavalry){
                gmSoldier = mSelectCorps.get(1);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 1;
                    mSelectCorps.add(gmSoldier);
                }
                EditText et_cavalryselsum = (EditText)findViewById(R.id.et_cavalryselsum);
                AllianceDonate.DonateInfos mInfos = mAllianceDonate.getCorpsDonateInfos(1);
                if (mInfos != null) {
                    if (progress == cavalryTotalNum) {
                        gmSoldier.mNumber = progress;
                    } else {
                        gmSoldier.mNumber = (progress / mInfos.mMinUnit) * mInfos.mMinUnit;
                    }
                    if (!isEditTextSet){
                        et_cavalryselsum.setText(Integer.toString(gmSoldier.mNumber));
                    }
                }
            }else if (seekBar.getId() == R.id.sb_arrow){
                gmSoldier = mSelectCorps.get(2);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 2;
                    mSelectCorps.add(gmSoldier);
                }
                EditText et_arrowmanselsum = (EditText)findViewById(R.id.et_arrowmanselsum);
                AllianceDonate.DonateInfos mInfos = mAllianceDonate.getCorpsDonateInfos(2);
                if (mInfos != null) {
                    if (progress == arrowmanTotalNum) {
                        gmSoldier.mNumber = progress;
                    } else {
                        gmSoldier.mNumber = (progress / mInfos.mMinUnit) * mInfos.mMinUnit;
                    }
                    if (!isEditTextSet) {
                        et_arrowmanselsum.setText(Integer.toString(gmSoldier.mNumber));
                    }
                }
            }else if (seekBar.getId() == R.id.sb_tank){
                gmSoldier = mSelectCorps.get(3);
                if (gmSoldier == null){
                    gmSoldier = new City.GmSoldier();
                    gmSoldier.mType = 3;
                    mSelectCorps.add(gmSoldier);
                }
                EditText et_tankselsum = (EditText)findViewById(R.id.et_tankselsum);
                AllianceDonate.DonateInfos mInfos = mAllianceDonate.getCorpsDonateInfos(3);
                if (mInfos != null) {
                    if (progress == tankTotalNum) {
                        gmSoldier.mNumber = progress;
                    } else {
                        gmSoldier.mNumber = (progress / mInfos.mMinUnit) * mInfos.mMinUnit;
                    }
                    if (!isEditTextSet){
                        et_tankselsum.setText(Integer.toString(gmSoldier.mNumber));
                    }
                }
            }

            // Cleared after each change so that later drags update the text field again.
            isEditTextSet = false;
            refreshGetContribValue();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // A new drag starts with the flag cleared, so the text field follows the bar even if
            // an earlier setProgress left the flag set.
            isEditTextSet = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    /**
     * Clamps a typed count when an editor action fires. The result is zero if the type owns less
     * than one unit, the largest whole-unit amount within the total when too many are typed, and
     * otherwise the typed value rounded down to whole units. With mMinUnit 100 and a total of 350:
     * 500 becomes 300, 260 becomes 200, and anything typed becomes 0 if the total is 80.
     */
    public class EditTextListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(v != null){
                int value  = 0;
                if (v.getText().toString().length() > 0){
                    value = Integer.parseInt(v.getText().toString());
                }
                AllianceDonate.DonateInfos mInfos = null;
                SeekBar seekBar = null;
                if (v.getId() == R.id.et_footmanselsum){
                    mInfos = mAllianceDonate.getCorpsDonateInfos(0);
                    if (mInfos != null){
                        if (footmanTotalNum < mInfos.mMinUnit){
                            value = 0;
                        }
                        else if (value > footmanTotalNum){
                            value = (footmanTotalNum / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        else{
                            value = (value / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        v.setText(Integer.toString(value));
                        seekBar =  (SeekBar) findViewById(R.id.sb_ftman);
                        seekBar.setProgress(value / mInfos.mMinUnit);

                        // A value under one unit leaves the stored entry as it was, but
                        // refreshGetContribValue still runs.
                        if (value >= mInfos.mMinUnit){
                            City.GmSoldier gmSoldier =  mSelectCorps.get(0);
                            if (gmSoldier == null){
                                gmSoldier = new City.GmSoldier();
                                gmSoldier.mType = 0;
                                mSelectCorps.add(gmSoldier);
                            }
                            gmSoldier.mNumber =value;
                        }
                        refreshGetContribValue();
                    }
                }
                else if (v.getId() == R.id.et_cavalryselsum){
                    mInfos = mAllianceDonate.getCorpsDonateInfos(1);
                    if (mInfos != null) {
                        if (cavalryTotalNum < mInfos.mMinUnit){
                            value = 0;
                        }
                        else if (value > cavalryTotalNum) {
                            value = (cavalryTotalNum / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        else{
                            value = (value / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        v.setText(Integer.toString(value));
                        seekBar =  (SeekBar) findViewById(R.id.sb_cavalry);
                        seekBar.setProgress(value / mInfos.mMinUnit);

                        if (value >= mInfos.mMinUnit){
                            City.GmSoldier gmSoldier =  mSelectCorps.get(1);
                            if (gmSoldier == null){
                                gmSoldier = new City.GmSoldier();
                                gmSoldier.mType = 1;
                                mSelectCorps.add(gmSoldier);
                            }
                            gmSoldier.mNumber =value;
                        }
                        refreshGetContribValue();
                    }
                }
                else if (v.getId() == R.id.et_arrowmanselsum){
                    mInfos = mAllianceDonate.getCorpsDonateInfos(2);
                    if (mInfos != null) {
                        if (arrowmanTotalNum < mInfos.mMinUnit){
                            value = 0;
                        }
                        else if (value > arrowmanTotalNum) {
                            value = (arrowmanTotalNum / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        else{
                            value = (value / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        v.setText(Integer.toString(value));
                        seekBar =  (SeekBar) findViewById(R.id.sb_arrow);
                        seekBar.setProgress(value / mInfos.mMinUnit);

                        if (value >= mInfos.mMinUnit){
                            City.GmSoldier gmSoldier =  mSelectCorps.get(2);
                            if (gmSoldier == null){
                                gmSoldier = new City.GmSoldier();
                                gmSoldier.mType = 2;
                                mSelectCorps.add(gmSoldier);
                            }
                            gmSoldier.mNumber =value;
                        }
                        refreshGetContribValue();
                    }
                }
                else if (v.getId() == R.id.et_tankselsum){
                    mInfos = mAllianceDonate.getCorpsDonateInfos(3);
                    if (mInfos != null) {
                        if (tankTotalNum < mInfos.mMinUnit){
                            value = 0;
                        }
                        else if (value > tankTotalNum) {
                            value = (tankTotalNum / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        else{
                            value = (value / mInfos.mMinUnit) * mInfos.mMinUnit;
                        }
                        v.setText(Integer.toString(value));
                        seekBar =  (SeekBar) findViewById(R.id.sb_tank);
                        seekBar.setProgress(value / mInfos.mMinUnit);

                        if (value >= mInfos.mMinUnit){
                            City.GmSoldier gmSoldier =  mSelectCorps.get(3);
                            if (gmSoldier == null){
                                gmSoldier = new City.GmSoldier();
                                gmSoldier.mType = 3;
                                mSelectCorps.add(gmSoldier);
                            }
                            gmSoldier.mNumber =value;
                        }
                        refreshGetContribValue();
                    }
                }
            }
            // Returning false lets the default editor action handling run as well.
            return false;
        }
    }

    /**
     * Builds and sends the donate request from mSelectCorps, or shows a toast when no entry is
     * above zero.
     */
    public class confirmClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ProtoAlliance.DonateCorps.Builder pbDonate = null;

            pbDonate = ProtoAlliance.DonateCorps.newBuilder();

            boolean isSelect = false;
            for (int i=0; i<mSelectCorps.getCount(); i++)
            {
                ProtoPlayer.ForcesBranch.Builder forceBranch = ProtoPlayer.ForcesBranch.newBuilder();
                City.GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
                // Entries with zero are still added to the request; a single entry above zero is
                // enough to send it.
                if (gmSoldier.mNumber > 0){
                    isSelect = true;
                }
                forceBranch.setNumber(gmSoldier.mNumber);
                // eForcesBranch.valueOf maps the stored type number to the protocol enum.
                forceBranch.setType(ProtoBasis.eForcesBranch.valueOf(gmSoldier.mType));
                pbDonate.addForce(forceBranch);
            }
            if (isSelect) {
                City.GmCityInfo gmCityInfo = gmCenter.getGmCityInfo();
                // The request carries the current city's id and the AL_DONATE_CORPS instruction,
                // and the answer comes back through socketHandleMsg.
                pbDonate.setCityId(gmCityInfo.mCityId);

                ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
                cmd.setCmd(ProtoBasis.eCommand.AL_DONATE_CORPS);
                pbDonate.setCmd(cmd);

                NetBusiness.donateCorps(pbDonate.build());

                // donateCorpsResp cancels this dialog when the answer arrives.
                showNetDialog(getString(R.string.dataRequesting));
            }else{
                Toast.makeText(UnionArmyDonateActivity.this, getString(R.string.haveNoDonateArmy), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
