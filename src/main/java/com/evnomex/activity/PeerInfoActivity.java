/*
 * Shows the player's current peerage and the next one with the prestige and goods it needs, and
 * lets the player upgrade or buy a missing good. onCreate creates a named bitmap house, loads the
 * next peerage's goods icons into it, builds the list view and registers for socket messages;
 * onDestroy undoes these. The upgrade and buy buttons send network requests and show a waiting
 * dialog. socketHandleMsg passes the answers to handlers that close the dialog and then either
 * sync data and show a reward dialog or open a purchase screen. The upgrade click stores the
 * peerage id that the upgrade answer handler later reads.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.gameres.resconfig.TitleOfNobility;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ActivityJumper;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmGoods;
import com.evnomex.model.GmShoppingmall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

/**
 * Acts as its own socket listener, so network answers arrive through socketHandleMsg, while view
 * rebuilds requested from elsewhere go through postMessage and MsgHandle.
 */
public class PeerInfoActivity extends CommonActivity 
implements SocketMsgListener{

    /**
     * Set in onCreate and cleared in onDestroy; CloseClick finishes the activity through it, so it
     * must point at this activity while its views are clickable.
     */
    public static PeerInfoActivity instance = null;
    private BitmapResManager gmBitmapResManager = BitmapResManager.instance();
    private BitmapResManager.BitmapResHouse gmBitmapResHouse = null;
    
    /**
     * Key of the bitmap house that onCreate creates, LoadPeerInfoBitmapAssets fills,
     * initViewContent reads and onDestroy destroys.
     */
    private String bitmapHouseName = "PeerInfoActivity";
    private LinearLayout mViewlist = null;
    /**
     * Number of required goods placed side by side in one row of the goods grid built by
     * initViewContent.
     */
    private int PROPS_PER_LINE = 3;
    private Button mBtnUpgrade = null;
    /**
     * Peerage id captured by PeerUpClick when the upgrade request is sent; PeerUpTaskRespHandle
     * adds one to it to find the peerage just reached. It stays 0 until the first upgrade click.
     */
    private int mCurPeerID = 0;
    /**
     * Config number of the good whose buy button was last pressed, taken from the button tag and
     * sent with the commodity info request.
     */
    private int mCfgNo = 0;
    /**
     * Bundle keys shared by every branch of EnterBuyPage, for the goods id and for the serialized
     * goods object.
     */
    private String treasureIdKey = "treasureId";
    private String commodityKey = "commodity";

    /**
     * Goods list of the next peerage as of the last LoadPeerInfoBitmapAssets call; it stays null
     * when the player is already at the top peerage.
     */
    private ArrayList<Player.GmProps> mPropsList = null;
    
    /**
     * Handler created with the activity, so messages sent through postMessage run on the looper of
     * the thread that constructed the activity.
     */
    private MsgHandle mMsgHandle = new MsgHandle();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Leaves before any layout, bitmap house or socket registration when the game has not
        // started, so none of the later fields are set.
        if (GmGlobal.isGameStart == false) {
            finish();
            return;
        }

        setContentView(R.layout.layout_peerinfo);
        
        // Published before the view is built so the close handler and outside callers can reach
        // this activity.
        instance = this;
            
        gmBitmapResManager.createBitmapResHouse(bitmapHouseName);
        gmBitmapResHouse = gmBitmapResManager.getBitmapResHouse(bitmapHouseName);

        mViewlist = (LinearLayout) findViewById(R.id.ll_viewlist);
        
        // Icons are loaded before initViewContent because it reads the goods bitmaps from this
        // house.
        LoadPeerInfoBitmapAssets();
        
        initViewContent();
       
        // From here on socketHandleMsg receives network messages until onDestroy removes this
        // listener.
        NetBusiness.PutSokcetListener(this);
    }

    /**
     * Reads the player's peerage id and, when a next peerage exists, caches its goods list in
     * mPropsList and queues each good's icon URL into the bitmap house. At the top peerage nothing
     * is loaded and mPropsList keeps its earlier value.
     */
    public void LoadPeerInfoBitmapAssets() {
        Player.GmPlayer player = GmCenter.instance().getPlayer();

        int curPeerID = player.mPeerageId;

        TitleOfNobility titleOfNobility = ConfigRes.instance()
                .getTitleOfNobility(false);
        int maxPeerID = titleOfNobility.getPeerInfosSize();
        TitleOfNobility.PeerInfo peerInfo = null;
        // Example: with 10 peer infos, a player at id 9 loads the goods of id 10, while a player
        // at id 10 is at the top and loads nothing.
        if (curPeerID < maxPeerID) {
            peerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
            mPropsList = peerInfo.mPropsList;
            for (int i = 0; i < mPropsList.size(); ++i) {
                Player.GmProps props = mPropsList.get(i);
                String iconUrl = props.mIconUrl;
                gmBitmapResHouse.addBitmapAsset(this, iconUrl, 0, 0, 0);
            }
        }
    }
    
    /**
     * Rebuilds the whole panel from current player, leader and knapsack data. It wires the help,
     * close and upgrade buttons, then clears mViewlist and adds the current peerage line, then the
     * next peerage line or a top-peerage notice, then the prestige line and the goods grid. It is
     * called both from onCreate and from MsgHandle, so every step replaces what an earlier call
     * set.
     */
    public void initViewContent() {
        
        Player.GmPlayer player = GmCenter.instance().getPlayer();

        int curPeerID = player.mPeerageId;

        TitleOfNobility titleOfNobility = ConfigRes.instance()
                .getTitleOfNobility(false);
        int maxPeerID  = titleOfNobility.getPeerInfosSize();
        TitleOfNobility.PeerInfo  curPeerInfo = titleOfNobility.getPeerInfo(curPeerID);

        Button btn_help = (Button) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PeerInfoActivity.this, HelpDocumentActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        
        
        
        Button btnClose = (Button) findViewById(R.id.btn_close);
        CloseClick closeClick = new CloseClick();
        btnClose.setOnClickListener(closeClick);

        mBtnUpgrade = (Button) findViewById(R.id.btn_upgrade);
        // The upgrade handler is attached only when reputation and goods both suffice. Otherwise
        // the button is grey and any handler from an earlier build is removed. At the top peerage
        // the button is hidden.
        if (curPeerID < maxPeerID) {
            Player.GmLeader leader = GmCenter.instance().getLeader();
            TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
            // query goods
            boolean isEnough = QueryGoodsIsEnough();
            if (leader.mReputation >= nextPeerInfo.mPrestige && isEnough == true) {
                PeerUpClick peerUpClick = new PeerUpClick();
                mBtnUpgrade.setOnClickListener(peerUpClick);
                mBtnUpgrade.setTextColor(getResources().getColor(R.color.White));
            } else {
                mBtnUpgrade.setOnClickListener(null);
                mBtnUpgrade.setTextColor(getResources().getColor(R.color.Gray));
            }
        } 
        else {
            mBtnUpgrade.setVisibility(View.GONE);
        }
        
        // Cleared first so that a rebuild from MsgHandle does not append a second copy of the
        // rows.
        mViewlist.removeAllViews();
        
        TextView curPeerTview = new TextView(this);
        // The city count shows mSubCityCnt plus one, so a peerage with 2 sub cities reads 3.
        String curPeerDesc = new StringBuilder(getString(R.string.curPeerLabel)).
                append(curPeerInfo.mPeerName).
                append("   ").append("(").append(getString(R.string.cityCntLabel)).append(curPeerInfo.mSubCityCnt + 1).append("  ").
                append(getString(R.string.mountainCntLabel)).append(curPeerInfo.mMountainCnt).append("  ").
                append(getString(R.string.wildCntLabel)).append(curPeerInfo.mWildCnt).append(")").
                toString();
        curPeerTview.setText(curPeerDesc);
        curPeerTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mViewlist.addView(curPeerTview);
        
        if (curPeerID < maxPeerID) {
            TextView nextPeerTview = new TextView(this);
            TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
            String nextPeerDesc = new StringBuilder(getString(R.string.nextPeerLabel)).
                    append(nextPeerInfo.mPeerName).
                    append("   ").append("(").append(getString(R.string.cityCntLabel)).append(nextPeerInfo.mSubCityCnt + 1).append("  ").
                    append(getString(R.string.mountainCntLabel)).append(nextPeerInfo.mMountainCnt).append("  ").
                    append(getString(R.string.wildCntLabel)).append(nextPeerInfo.mWildCnt).append(")").
                    toString();
            nextPeerTview.setText(nextPeerDesc);
            nextPeerTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mViewlist.addView(nextPeerTview);
        }
        else
        {
            TextView topPeerTview = new TextView(this);
            String topPeerDesc = getString(R.string.topPeerTipDesc);
            topPeerTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            topPeerTview.setText(topPeerDesc);
            mViewlist.addView(topPeerTview);
        }
        
        if (curPeerID < maxPeerID) {
            TextView needPrestigeTview = new TextView(this);
            TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
            Player.GmLeader leader = GmCenter.instance().getLeader();
            String source = null;
            // The current reputation is drawn green once it meets the requirement and red
            // otherwise; the requirement after the slash is left uncoloured.
            if (leader.mReputation >= nextPeerInfo.mPrestige)
            {
                source = new StringBuilder(getString(R.string.needPrestigeLabel)).
                        append("<font color='#227700'>%1$b</font>").
                        append(" / %2$b").
                        toString();
            }
            else
            {
                source = new StringBuilder(getString(R.string.needPrestigeLabel)).
                        append("<font color='#FF0000'>%1$b</font>").
                        append(" / %2$b").
                        toString();
            }
            
            // Placeholders are filled by plain string replacement, not by formatting; for example
            // reputation 120 against a requirement of 100 gives a green 120 followed by / 100.
            String tmp1 = source.replace("%1$b", Integer.toString(leader.mReputation));
            
            needPrestigeTview.setText(Html.fromHtml(tmp1.replace("%2$b", 
                    Integer.toString(nextPeerInfo.mPrestige))));
            needPrestigeTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mViewlist.addView(needPrestigeTview);
        }
        
        if (curPeerID < maxPeerID) {
          TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
          ArrayList<Player.GmProps> propsList =  nextPeerInfo.mPropsList;
          // A next peerage with no required goods ends the build here, so no goods header or grid
          // is added; this is the last section, so no other rows are lost.
          if (propsList.size() <= 0) return;
          
          LinearLayout linearview = new LinearLayout(this);
          
          TextView peerupTipTview = new TextView(this);
          String strTmp = getString(R.string.needGoodsLabel);
          peerupTipTview.setText(strTmp);
          peerupTipTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
          linearview.addView(peerupTipTview);
          
          // Rows are the ceiling of the goods count over PROPS_PER_LINE: 7 goods give 7 / 3 = 2,
          // plus one for the remainder, so 3 rows holding 3, 3 and 1 goods.
          int propLine = propsList.size() / PROPS_PER_LINE;
          if (propsList.size() % PROPS_PER_LINE != 0){
              propLine++;
          }
          
          for (int i = 0; i < propLine; i++)
          {
              LinearLayout propLineView = new LinearLayout(this);
              propLineView.setOrientation(LinearLayout.HORIZONTAL);
              propLineView.setGravity(android.view.Gravity.BOTTOM);
              
              int j = 0;
              // The second bound stops the last row at the end of the list; the good at row i,
              // column j sits at index PROPS_PER_LINE * i + j.
              for (j = 0; ((j < PROPS_PER_LINE) && 
                      (PROPS_PER_LINE * i + j) < (propsList.size())); j++) 
              {                  
                LayoutInflater layoutIn = getLayoutInflater();
                View gemView = layoutIn.inflate(R.layout.gem_item, null);
                  
                Player.GmProps props = propsList.get(PROPS_PER_LINE * i + j);
                String iconName = props.mIconName;
                ImageView gemImg = (ImageView) gemView.findViewById(R.id.gem_image);
                // Reads the icon from the bitmap house filled by LoadPeerInfoBitmapAssets for the
                // same next peerage.
                gemImg.setImageBitmap(gmBitmapResHouse.getBitmapAsset(iconName).bitmap);
                
                TextView gemName = (TextView) gemView.findViewById(R.id.gem_name);
                
                Player.GmKnapsack knapsack = GmCenter.instance().getKnapsack();
                int cnt = knapsack.getConfigTreasureCnt(props.mConfigId);
                // A good held in a smaller amount than required is shown in red with the lack
                // label appended; an equal or larger amount shows the plain name.
                if (cnt < props.mAmount)
                {    
                    String tmpname = new StringBuilder(props.mName).append(" ").
                            append(getString(R.string.lackLabel)).toString();
                    String src = "<font color='#FF0000'>%1$b</font>";
                    gemName.setText(Html.fromHtml(src.replace("%1$b", tmpname)));
                }
                else
                {
                    String tmpname = props.mName;
                    gemName.setText(tmpname);
                }
                
                Button btnBuy = (Button) gemView.findViewById(R.id.btn_gembuy);
                // The config id rides on the button tag as an Integer, which BuyClick unboxes to
                // request that good's commodity info.
                btnBuy.setTag(props.mConfigId);
                BuyClick buyClick = new BuyClick();
                btnBuy.setOnClickListener(buyClick);
                
                propLineView.addView(gemView);
              }
              linearview.addView(propLineView);
          }
          mViewlist.addView(linearview);
        }
        
    }
    
    /**
     * Checks every good required by the next peerage against the knapsack count for its config id
     * and returns false if any falls short; an empty goods list returns true. Its only caller
     * reaches it when the current id is below the peer info count, since it reads the peer info at
     * the current id plus one.
     */
    private boolean QueryGoodsIsEnough() {
        boolean ret = true;
        Player.GmPlayer player = GmCenter.instance().getPlayer();
        int curPeerID = player.mPeerageId;
        
        Player.GmKnapsack knapsack = GmCenter.instance().getKnapsack();
        
        TitleOfNobility titleOfNobility = ConfigRes.instance().
                getTitleOfNobility(false);
        TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
        ArrayList<Player.GmProps> temp = null;
        temp = nextPeerInfo.mPropsList;
        for (int i = 0; i < temp.size(); ++i) {
            Player.GmProps props = temp.get(i);
            int cnt = knapsack.getConfigTreasureCnt(props.mConfigId);
            if (cnt < props.mAmount)
            {
                ret = false;
            }
        }
        return ret;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmap house and stops socket delivery; instance is cleared last, so
        // CloseClick and outside callers no longer reach this activity.
        gmBitmapResManager.destroyBitmapResHouse(bitmapHouseName);
        NetBusiness.RemoveSocketListener(this);
        instance = null;
    }
    
    private class CloseClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Finishes through the static instance, which onCreate set to this activity.
            instance.finish();
        }
    }

    @Override
    public boolean socketHandleMsg(Message msg) {
        boolean msgHandled = false;
        
        switch(msg.what) {
        case 61441:
            // For the 61441 event a zero arg2 is ignored; otherwise both requests fall to
            // netSendFail, whose result becomes the return value.
            if (msg.arg2 == 0) {
                break;
            }
            switch (msg.arg1) {
            case 66:
            case 111:
                 msgHandled = netSendFail();
                 break;
            default:
                break;
            }
            break;
        case 61442:
            switch (msg.arg1) {
            case 66:
                // The upgrade answer is processed but reported as not handled, while the commodity
                // answer is reported as handled.
                PeerUpTaskRespHandle((ProtoBasis.CommonAnswer)msg.obj);
                msgHandled = false;
                break;
            case 111:
                getCommodityInfoRespHandle((ProtoPlayer.CommodityByCfgNoAns)msg.obj);
                msgHandled = true;
                break;
            default:
                break;
            }
            break;
        case 61446:
            switch (msg.arg1) {
            case 66:
            case 111:
               // For the 61446 event both requests go to netTimeout, whose result becomes the
               // return value.
               msgHandled = netTimeout();
               break;
            default:
               break;
            }
            break;
        default:
            break;
        }
        return msgHandled;
    }
    
    /**
     * Closes the waiting dialog. On an OK answer it adds the resources of the job tied to peerage
     * mCurPeerID + 1 to the generated-resources task, asks the server to resync city and player
     * variables and the knapsack, and opens the peerup reward dialog for that peerage. A non-OK
     * answer shows its error code, a null answer only closes the dialog, and the result is true in
     * every case.
     */
    public boolean PeerUpTaskRespHandle(ProtoBasis.CommonAnswer answer)
    {
       cancelNetDialog();

       if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {             
           //Update data
           GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().
                   getTask("generateres");
           // Uses the id stored by PeerUpClick; for example a click at id 3 makes this peerage 4,
           // the same peerage whose job finish was requested.
           int nextPeerID = mCurPeerID + 1;
           TitleOfNobility titleOfNobility = ConfigRes.instance().
                   getTitleOfNobility(false);
           TitleOfNobility.PeerInfo peerInfo = titleOfNobility.getPeerInfo(nextPeerID);
           JobsOption.jobOption jobItem = ConfigRes.instance().
                   getJobsOption(false).getJobOption(peerInfo.mTaskID);
           generateRes.addGeneratedRes(jobItem.mRes);
           
           City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
           ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
           ProtoBasis.Instruction.Builder cmdBuilder = 
                 ProtoBasis.Instruction.newBuilder();
           cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
           varDatPackReq.setCityId(gmCityInfo.mCityId);
           varDatPackReq.setCmd(cmdBuilder);
           varDatPackReq.setSyncCorps(true);
           varDatPackReq.setSyncPlayerLevel(true);
           varDatPackReq.setSyncProd(true);
           varDatPackReq.setSyncRes(true);
           varDatPackReq.setSyncReputation(true);
           // The sync requests go out after the local resource update, and the reward dialog opens
           // without waiting for their answers.
           NetBusiness.getVarData(varDatPackReq.build(), 82);
           NetBusiness.getPlayerKnapsack(GmCenter.instance().getPlayer().mPlayerId);
           
           // Jump to peer up reward page
           PeerupRewardDialog.createDialog(this, PeerupRewardDialog.PEERUP_REWARD, nextPeerID);
       } else if (answer != null) {
           showErrorDialog(answer.getErrCode().getNumber());     
       }
       return true;
    }
    
    // 申请购买
    private class BuyClick implements View.OnClickListener{
        public void onClick(View v) {            
            // The tag was set to the good's config id in initViewContent; it is kept in mCfgNo
            // while the commodity info request is pending.
            mCfgNo = ((Integer)v.getTag()).intValue();
            NetBusiness.getCommodityInfo(mCfgNo);
            showNetDialog(getString(R.string.dataRequesting));
        }
    }
    
    /**
     * Opens a purchase screen chosen by goods type: types 1 to 5 go to EquipmentsActivity, type 6
     * to TreasureChestActivity and any other type to GenericPropActivity. Each screen gets the
     * goods id, the matching jump identifier and the serialized goods under the same keys, with
     * request code 1.
     */
    private void EnterBuyPage(GmGoods gmGoods) {
        if (gmGoods.mType == 1 || 
            gmGoods.mType == 2 || 
            gmGoods.mType == 3 || 
            gmGoods.mType == 4 ||
            gmGoods.mType == 5) {
            Intent intent = new Intent();
            intent.setClass(PeerInfoActivity.this, EquipmentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong(treasureIdKey, gmGoods.mId);
            bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getEquipmentFromOther);
            bundle.putSerializable(commodityKey, gmGoods);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } 
        else if (gmGoods.mType == 6) {
            Intent intent = new Intent();
            intent.setClass(PeerInfoActivity.this, TreasureChestActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong(treasureIdKey, gmGoods.mId);
            bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getTreasureChestFromOther);
            bundle.putSerializable(commodityKey, gmGoods);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } 
        else {
            Intent intent = new Intent();
            intent.setClass(PeerInfoActivity.this, GenericPropActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong(treasureIdKey, gmGoods.mId);
            bundle.putString(ActivityJumper.jumpIdentifier, ActivityJumper.getPropFromOther);
            bundle.putSerializable(commodityKey, gmGoods);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }     
    }
    
    /**
     * Closes the waiting dialog, converts an OK answer's commodity into a GmGoods through
     * GmShoppingmall and opens its purchase screen. A non-OK answer shows its error code, a null
     * one only closes the dialog, and the result is always true.
     */
    public boolean getCommodityInfoRespHandle(ProtoPlayer.CommodityByCfgNoAns answer)
    {
        cancelNetDialog();

        if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
            ProtoPlayer.Commodity commodity = answer.getGoods();
            GmGoods gmGoods = GmShoppingmall.setCommodityInfo(commodity);
            
            // 转入购买页面
            EnterBuyPage(gmGoods);
          
        } else if (answer != null) {
            showErrorDialog(answer.getErrCode().getNumber());        
        }
        
        return true;
    }
    
    /**
     * Sends the finish request for the next peerage's job in the player's city. It is attached
     * only when initViewContent found enough reputation and goods.
     */
    public class PeerUpClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            long cityId = GmCenter.instance().getGmCityInfo().mCityId;
            Player.GmPlayer player = GmCenter.instance().getPlayer();
            
            // Stored for PeerUpTaskRespHandle, which computes the reached peerage from this value
            // when the answer arrives.
            mCurPeerID = player.mPeerageId;
            
            TitleOfNobility titleOfNobility = ConfigRes.instance().
                    getTitleOfNobility(false);
            int nextPeerID = mCurPeerID + 1;
            TitleOfNobility.PeerInfo peerInfo = titleOfNobility.getPeerInfo(nextPeerID);
            
            NetBusiness.finishJob(peerInfo.mTaskID, cityId);
            showNetDialog(getString(R.string.dataRequesting));
        }
    }
   
    /**
     * Message 4 reloads the next peerage icons and rebuilds the panel; the load comes first
     * because the rebuild reads those icons.
     */
    public class MsgHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 4:
                // 重新加载资源
                LoadPeerInfoBitmapAssets();
                initViewContent();
                
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Lets other code request handler work such as a rebuild; the message is queued to MsgHandle
     * instead of run directly, so it executes on the handler's thread.
     */
    public void postMessage(int what, int arg1, int arg2, Object obj) { 
        Message msg = mMsgHandle.obtainMessage(); 
        msg.what = what; 
        msg.arg1 = arg1; 
        msg.arg2 = arg2; 
        msg.obj = obj; 
        mMsgHandle.sendMessage(msg); 

    }
}
