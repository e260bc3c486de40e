/*
 * Shows the game's mail in a list with four tabs, each tab backed by a MailDataPack from GmCenter.
 * The field mMailPackType picks the current pack, and three places map it the same way: the tab
 * listener, the item click and the delete-all dialog (0, 1 and 2 pick battle, trade and player;
 * anything else picks system). MyAdapter draws the chosen pack newest-first. Tapping a mail opens
 * MailviewActivity with its type and id. The activity registers itself as a socket listener in
 * onCreate and refreshes the list when certain server responses arrive. The close button and the
 * back key both unregister it before finishing.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.gameres.MailDataPack;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements SocketMsgListener so NetBusiness can hand it socket messages between
 * PutSokcetListener in onCreate and RemoveSocketListener on close or back.
 */
public class MailActivity extends CommonActivity implements  SocketMsgListener {
    
    private ListView mMailListView;
    private MyAdapter mMyAdapter; 
    /**
     * Static, so it is shared across instances; onCreate resets it to false once the screen is
     * built.
     */
    public static boolean newMailCome = false;

    // 0 = battle, 1 = trade, 2 = player, 3 = system
    private int mMailPackType = 3 ; 
    
    private Button mBtnBattle; 
    private Button mBtnTrade; 
    private Button mBtnPlayer; 
    private Button mBtnSystem; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and listener setup only run when GmGlobal.isGameStart is set; otherwise the
        // activity finishes without registering as a listener.
        if (!GmGlobal.isGameStart){
            finish();
        }else {
            
            this.setContentView(R.layout.layout_mail);
      
            Button btnHelp = (Button) findViewById(R.id.btn_help);
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MailActivity.this, HelpDocumentActivity.class);
                    // Request code 0 is used for every child screen; onActivityResult ignores the
                    // code and looks only at the result code.
                    startActivityForResult(intent, 0);
                }
            });
            
            // 返回按钮
            Button btnClose = (Button) findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before finish() so the caller receives RESULT_CANCELED;
                    // the listener is removed so no socket message reaches the finished activity.
                    setResult(RESULT_CANCELED, null);
                    NetBusiness.RemoveSocketListener(MailActivity.this);
                    finish();
                }
            });
            
            mMailListView = (ListView)findViewById(R.id.lv_maillist);
            // The adapter starts on the system pack, which matches the initial mMailPackType of 3
            // and the focused system tab set in initData.
            mMyAdapter = new MyAdapter(getLayoutInflater());
            mMailListView.setAdapter(mMyAdapter);
            mMailListView.setOnItemClickListener(new MailItemClick());
            
            // Clears the global new-mail flag because the user is now looking at the mail list;
            // onMailChangeResp clears it again.
            Resource.NEWMAIL = false;
            initData();
            
            // Registered last, after the adapter exists, because socketHandleMsg calls
            // notifyDataSetChanged on mMyAdapter.
            NetBusiness.PutSokcetListener(this);
            newMailCome = false;  
       
        }
    }
    
    public void initData() {
        
        // 邮件分类标签
        MailPackTabClick mailPackTabListener = new MailPackTabClick(); 
        
        // Each tab's tag holds its pack type as an Integer; MailPackTabClick casts getTag() back
        // to Integer, so the tags must stay boxed ints from 0 to 3.
        mBtnBattle = (Button)this.findViewById(R.id.btn_battleReport); 
        mBtnBattle.setTag(0); 
        mBtnBattle.setOnClickListener(mailPackTabListener); 
        mBtnTrade = (Button)this.findViewById(R.id.btn_trade); 
        mBtnTrade.setTag(1); 
        mBtnTrade.setOnClickListener(mailPackTabListener); 
        mBtnPlayer = (Button)this.findViewById(R.id.btn_player); 
        mBtnPlayer.setTag(2); 
        mBtnPlayer.setOnClickListener(mailPackTabListener); 
        mBtnSystem = (Button)this.findViewById(R.id.btn_system); 
        mBtnSystem.setTag(3); 
        mBtnSystem.setOnClickListener(mailPackTabListener); 
        // Only the system tab starts with its focused background, in line with the default pack
        // type of 3.
        mBtnSystem.setBackgroundResource(R.drawable.mail_system_f); 
      
        
        Button CreateMail = (Button) findViewById(R.id.createMail);
        CreateMail.setText(R.string.createMail);
        CreateMail.setOnClickListener(new CreateMailClick());
    
        Button deleteallMail = (Button)findViewById(R.id.deleteallMail);
        deleteallMail.setText(R.string.deleteallMail);
        deleteallMail.setOnClickListener(new DeleteAllMailsClick());
    }
 
    /**
     * Builds a confirmation dialog whose message names the current pack. Confirming empties that
     * pack and redraws the list; cancelling does nothing beyond the default dismiss.
     */
    public void showDeleteAllMailTip(){
        AlertDialog.Builder deleteAllMail = new AlertDialog.Builder(this);
        deleteAllMail.setIcon(R.drawable.icon);
        deleteAllMail.setTitle(R.string.tips);
        String strMsg = ""; 
        if(mMailPackType == 0){
            strMsg = getString(R.string.deleteMailBattle);
        }
        else if(1 == mMailPackType){
            strMsg = getString(R.string.deleteMailTrade);
        }
        else if(2 == mMailPackType){
            strMsg = getString(R.string.deleteMailPlayer);
        }
        else {
            strMsg = getString(R.string.deleteMailSystem);
        }
        
        deleteAllMail.setMessage(strMsg);
        deleteAllMail.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  
                    // The pack is looked up again here rather than taken from the adapter; both
                    // follow mMailPackType, so they point at the same pack while the modal dialog
                    // is shown.
                    MailDataPack mailPack; 
                    if(mMailPackType == 0){
                        mailPack = GmCenter.instance().getMailPackBattle(); 
                    }
                    else if(1 == mMailPackType){
                        mailPack = GmCenter.instance().getMailPackTrade(); 
                    }
                    else if(2 == mMailPackType){
                        mailPack =  GmCenter.instance().getMailPackPlayer(); 
                    }
                    else {
                        mailPack =GmCenter.instance().getMailPackSystem(); 
                    }
                    
                    // After clearMails the adapter's getCount reads the now-empty pack size, so
                    // notifyDataSetChanged redraws an empty list.
                    mailPack.clearMails(); 
                    mMyAdapter.notifyDataSetChanged();
                }
            });
        deleteAllMail.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        deleteAllMail.show();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Passes every message straight to Handler's default handling and adds no behaviour of its
     * own.
     */
    public class MsgHandle extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
    
    
    @Override
    public boolean socketHandleMsg(Message msg) {

        // Returns true only when what is 61442 and arg1 is one of the listed values; every other
        // message falls through to false.
        switch (msg.what) {

        case 61442: {

            // 可能改变邮件列表的请求的返回
            if (15 == msg.arg1 ||
                813 == msg.arg1 ||
                2610 == msg.arg1 ||
                817 == msg.arg1 ||
                2613 == msg.arg1 ||
                42 == msg.arg1 ||
                43 == msg.arg1 ||
                815 == msg.arg1 ||
                2505 == msg.arg1 ||
                819 == msg.arg1 ||
                804 == msg.arg1 ||
                807 == msg.arg1 ||
                823 == msg.arg1 )   {
                return onMailChangeResp();
            }
        }
        break;
        }
        return false;
    }
    
    /**
     * Runs on every matching response and redraws the current pack from GmCenter, so changes made
     * by the server show without reopening the screen.
     */
    protected boolean onMailChangeResp() {
        Resource.NEWMAIL =false;
        mMyAdapter.notifyDataSetChanged();
        return true;
    }
    
    //用于从子画面传回数据类  
    @Override
    protected void onActivityResult(int requestCode, int resultCode,          
          Intent data)  {  
        // Only RESULT_OK from a child screen triggers a redraw, for example after a mail is viewed
        // or sent. Cancelled results leave the list as it is.
        switch (resultCode)  {  
        case RESULT_OK:  
            mMyAdapter.notifyDataSetChanged();
            break; 
        }  
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same teardown as the close button: unregister, set RESULT_CANCELED, then
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NetBusiness.RemoveSocketListener(this);
            this.setResult(RESULT_CANCELED, null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * A separate listener class for the delete-all button; it only opens the confirmation dialog.
     */
    public class DeleteAllMailsClick implements View.OnClickListener{
        @Override
        public void onClick(View v){
            showDeleteAllMailTip();
        } 
    }
    
    public class CreateMailClick implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // Opens the compose screen; a RESULT_OK coming back refreshes the list through
            // onActivityResult.
            Intent intent = new Intent();
            intent.setClass(MailActivity.this, MailreplyActivity.class);
            startActivityForResult(intent, 0);
        } 
    }
    
    /**
     * Maps the tapped row back to its mail, marks it read and opens the detail screen with the
     * extras it needs.
     */
    public class MailItemClick implements AdapterView.OnItemClickListener{
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            MailDataPack mailPack; 
            if(mMailPackType == 0){
                mailPack = GmCenter.instance().getMailPackBattle(); 
            }
            else if(1 == mMailPackType){
                mailPack = GmCenter.instance().getMailPackTrade(); 
            }
            else if(2 == mMailPackType){
                mailPack =  GmCenter.instance().getMailPackPlayer(); 
            }
            else {
                mailPack =GmCenter.instance().getMailPackSystem(); 
            }
            
            // 列表按时间倒序显示
            int nSize = mailPack.getSize(); 
            // Rows are shown in reverse storage order, the same way getView does it. With 5 mails,
            // row 0 maps to index 4 and row 4 maps to index 0.
            GmMail.MailOnePackage mailPackage = mailPack.get(nSize -1 -position);
            // The read flag is set on the shared mail object and the row's icon is changed in
            // place, so the row shows as read without waiting for a redraw.
            if (mailPackage.mReaded == 0) {                
                ((ImageView)view.findViewById(R.id.mailImageicon)).setBackgroundResource(R.drawable.mail_read);                 
                mailPackage.mReaded = 1;
            }
                        
            Intent intent = new Intent();
            // The extras carry the protobuf enum number of the type, an isforward flag that is
            // present only for forwarded mail, and an id from whichever sub-message matches the
            // type.
            intent.putExtra("type", mailPackage.mInformation.getType().getNumber());                      
          
       
            if ((mailPackage.mInformation.getForwarderId()!=0)) {                         
                intent.putExtra("isforward",true);
            }
            
            // The id source follows the same type grouping as getView: explore and envoy reports,
            // then battle, alliance-battle and scenario reports, then trade reports, then both
            // escape reports. Every other type falls back to the MyMessage id.
            if ((mailPackage.mInformation.getType() == ProtoBasis.eInfoType.EXPLORE_REPORT) || 
                        (mailPackage.mInformation.getType() == ProtoBasis.eInfoType.SEND_ENVOY_REPORT))                          
                    intent.putExtra("id",mailPackage.mInformation.getExploreReport().getMailId());                  
            else if((mailPackage.mInformation.getType() == ProtoBasis.eInfoType.BATTLE_REPORT) ||
                    (mailPackage.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT) ||
                    (mailPackage.mInformation.getType() == ProtoBasis.eInfoType.SCENARIO_BATTLE_REPORT))               
               intent.putExtra("id",mailPackage.mInformation.getReport().getId());
            else if (mailPackage.mInformation.getType() == ProtoBasis.eInfoType.TRANSACTION_REPORT)                
                intent.putExtra("id",mailPackage.mInformation.getTradeReport().getId());
            else if ((mailPackage.mInformation.getType() == ProtoBasis.eInfoType.TROOPS_ESCAPE_REPORT) ||
                    (mailPackage.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_TROOPS_ESCAPE))                
                intent.putExtra("id",mailPackage.mInformation.getEscReport().getId());                 
            else 
                intent.putExtra("id",mailPackage.mInformation.getMyMsg().getId());
           
            intent.setClass(MailActivity.this, MailviewActivity.class);
            startActivityForResult(intent, 0);
        } 
    }

    /**
     * Reads straight from the current MailDataPack with no copy of its own, so calling
     * notifyDataSetChanged after any change to the pack is enough to redraw.
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Points at one of GmCenter's four packs; it is replaced only by setMailDataPack.
         */
        private MailDataPack mDataPack;
        /* 用于将一个xml转为 View */
        private LayoutInflater mInflater;

        // 创建时，传入LayoutInflater
        public MyAdapter(LayoutInflater inflater) {
            mDataPack = GmCenter.instance().getMailPackSystem(); 
            mInflater = inflater;
        }
        
        /**
         * Uses the same mapping from type to pack as the rest of the activity, so any value above
         * 2 selects the system pack. It redraws straight away.
         */
        public void setMailDataPack(int nPackType){  
            if(nPackType == 0){
                mDataPack = GmCenter.instance().getMailPackBattle(); 
            }
            else if(1 == nPackType){
                mDataPack = GmCenter.instance().getMailPackTrade(); 
            }
            else if(2 == nPackType){
                mDataPack =  GmCenter.instance().getMailPackPlayer(); 
            }
            else {
                mDataPack =GmCenter.instance().getMailPackSystem(); 
            }
            notifyDataSetChanged();
            
        }
        
        @Override
        public int getCount() {
            return mDataPack.getSize(); 
        }

        @Override
        public Object getItem(int position) {
            // Positions outside 0 to size-1 return null rather than reaching into the pack.
            if (position < mDataPack.getSize() && position >= 0)
                return mDataPack.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position itself is used as the id; no id from the mail is exposed here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {       
            // Reverse indexing, as in MailItemClick. With a size of 3, position 0 draws index 2,
            // the last stored mail.
            int nDataSize = mDataPack.getSize(); 
            GmMail.MailOnePackage mailPack= mDataPack.get(nDataSize-1-position);
            
            // 复用已有的View，否则读取xml，生成一个View
            View itemView = (convertView != null) ? convertView
                    : mInflater.inflate(R.layout.mail_item, null);

            // A placeholder for the send time; each type branch below overwrites it through
            // setTime, which Date reads as milliseconds since the epoch.
            Date dt = new Date(); 
            // 从layout中取出图像控件，设置其图像
            
            ImageView mailImg = (ImageView)itemView.findViewById(R.id.mailImageicon);
            // Only an mReaded value of exactly 1 counts as read; any other value draws the unread
            // icon.
            if(1 == mailPack.mReaded) 
                mailImg.setBackgroundResource(R.drawable.mail_read);
            else
                mailImg.setBackgroundResource(R.drawable.mail_unread); 
            
            // 取出文本控件，设置其显示的文字
           TextView mailtitle = (TextView) itemView.findViewById(R.id.mailtitle);
           TextView mailSendername = (TextView)itemView.findViewById(R.id.mailSendername); 
           // The sender defaults to the system string. Only forwarded battle reports, player
           // messages and alliance messages replace it.
           mailSendername.setText(MailActivity.this.getString(R.string.system));
           // Covers battle and alliance-battle reports. Scenario battle reports have their own
           // branch below.
           if((mailPack.mInformation.getType() == ProtoBasis.eInfoType.BATTLE_REPORT) 
                    || (mailPack.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT)){                            
               
               ProtoPlayer.Report  report = mailPack.mInformation.getReport();  
               dt.setTime(report.getTime());                                     
               // The else after the switch belongs to this if, so forwarded reports get the
               // generic battle title and the forwarder's name as sender.
               if (mailPack.mInformation.getForwarderId()== 0)                
                       switch(report.getConcernment().getNumber())
                       {
                           // A concernment of 0 titles the report by outcome: success when the
                           // winner id equals the local player's id, failure otherwise.
                           case 0:
                                                                            
                                if (report.getWinner() != GmCenter.instance().getPlayer().mPlayerId)                                  
                                    mailtitle.setText(MailActivity.this.getString(R.string.battlefail));                                
                                else
                                    mailtitle.setText(MailActivity.this.getString(R.string.battlesuc));
                           break;
                       // A concernment of 1 builds the title as the battle report string, a space,
                       // then the alliance string in parentheses.
                       case 1:
                           String str = MailActivity.this.getString(R.string.battlereport);
                           str += " ";
                           str += "(";
                           str += MailActivity.this.getString(R.string.alliance);
                           str += ")";
                           mailtitle.setText(str);
                           break;
                       } else {
                           mailtitle.setText(MailActivity.this.getString(R.string.battlereport));
                           mailSendername.setText(mailPack.mInformation.getForwarderName());                 
                       }      
            }
            else if (mailPack.mInformation.getType()== ProtoBasis.eInfoType.SCENARIO_BATTLE_REPORT){        
                // Scenario reports always get the same title, whoever won.
                ProtoPlayer.Report  reportText = mailPack.mInformation.getReport();                
                dt.setTime(reportText.getTime());
               
                String str = MailActivity.this.getString(R.string.transcriptBattleReport);                    
                mailtitle.setText(str);
            }
            else if((mailPack.mInformation.getType() == ProtoBasis.eInfoType.EXPLORE_REPORT) || 
                    (mailPack.mInformation.getType() == ProtoBasis.eInfoType.SEND_ENVOY_REPORT))
            {                                 
                // The error code from the explore report chooses between the fail and success
                // titles in both cases below.
                ProtoPlayer.Explore  explore = mailPack.mInformation.getExploreReport();                                                                                            
                ProtoBasis.Instruction  instru = explore.getCmd();                   
                dt.setTime(explore.getTime());                         
                // The braceless nesting binds the first else to the error check and the second
                // else to this command check. END_EXPLORE uses the explore titles; any other
                // command uses the mission titles.
                if(instru.getCmd()== ProtoBasis.eCommand.END_EXPLORE)
                
                    if (explore.getErrCode() != ProtoBasis.eErrorCode.OK)
                        mailtitle.setText(MailActivity.this.getString(R.string.explorefail));                    
                    else
                        mailtitle.setText(MailActivity.this.getString(R.string.exploresuc));
                else
                if (explore.getErrCode() != ProtoBasis.eErrorCode.OK)
                    mailtitle.setText(MailActivity.this.getString(R.string.missionfail));
                else
                    mailtitle.setText(MailActivity.this.getString(R.string.missionsuc));
            }
            else
            if (mailPack.mInformation.getType()== ProtoBasis.eInfoType.TRANSACTION_REPORT)
            {
                // Trade reports take their time from getTradeTime rather than a getTime field.
                ProtoPlayer.TransactionReport  tradeReport = mailPack.mInformation.getTradeReport();                                        
                dt.setTime(tradeReport.getTradeTime());
               
                mailtitle.setText(MailActivity.this.getString(R.string.tradeReport));
            }
            else
            if (mailPack.mInformation.getType() == ProtoBasis.eInfoType.TROOPS_ESCAPE_REPORT ||
                    mailPack.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_TROOPS_ESCAPE)
            {
                ProtoPlayer.TroopsEscapeReport  escReport = mailPack.mInformation.getEscReport();                    
                dt.setTime(escReport.getTime());                                                                           
                // FC_PLAYER gives the player escape title; any other concernment gives the
                // alliance escape title.
                if (escReport.getConcernment() == ProtoBasis.eFlagConcernment.FC_PLAYER)                
                    mailtitle.setText(MailActivity.this.getString(R.string.titleCorpsEsc));                
                else
                    mailtitle.setText(MailActivity.this.getString(R.string.titleUnionCorpsEsc));                                         
            }
            else
            {
                // All remaining types are read as MyMessage, with its subject as the title and its
                // time as the send time.
                ProtoPlayer.MyMessage myMsg = mailPack.mInformation.getMyMsg();                              
                mailtitle.setText(myMsg.getSubject());
                dt.setTime(myMsg.getTime());
              
                //判断是否是联盟消息
                if (mailPack.mInformation.getType()== ProtoBasis.eInfoType.PLAYER_MESSAGE)                 
                    mailSendername.setText(myMsg.getFrom());                                
                else if (mailPack.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_MESSAGE) {
                        // Alliance messages show the sender's name with the alliance-manager
                        // string appended. Other message types keep the system sender.
                        String name =  myMsg.getFrom() + MailActivity.this.getString(R.string.allianceManager);              
                                             
                        mailSendername.setText(name);
                    }                                               
                    
            }
            
            // A new formatter is made for each row; it formats in the device's default time zone
            // and locale.
            SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            String dateTmp = df.format(dt);
            TextView mailSendtime = (TextView) itemView.findViewById(R.id.mailSendtime);
            mailSendtime.setText(dateTmp);                                    
            
            return itemView; // 返回该Item的布局
        }
    }
    
    /**
     * Switches tabs. It does nothing when the tapped tab is already current; otherwise it updates
     * the type, redraws all four tab backgrounds and repoints the adapter.
     */
    public class MailPackTabClick implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // Relies on the Integer tags set in initData; a view without such a tag would make
            // this cast fail.
            int tag = (Integer)v.getTag(); 
            if(tag != mMailPackType){
                mMailPackType = tag; 
                
                // All four tabs are reset to their unfocused image first, so only the tab set
                // below stays highlighted.
                mBtnBattle.setBackgroundResource(R.drawable.mail_battle_uf); 
                mBtnTrade.setBackgroundResource(R.drawable.mail_trade_uf); 
                mBtnPlayer.setBackgroundResource(R.drawable.mail_player_uf); 
                mBtnSystem.setBackgroundResource(R.drawable.mail_system_uf);
                
                if(mMailPackType == 0){
                    mBtnBattle.setBackgroundResource(R.drawable.mail_battle_f);
                }
                else if(1 == mMailPackType){
                    mBtnTrade.setBackgroundResource(R.drawable.mail_trade_f);
                }
                else if(2 == mMailPackType){
                    mBtnPlayer.setBackgroundResource(R.drawable.mail_player_f);
                }
                else  {
                    mBtnSystem.setBackgroundResource(R.drawable.mail_system_f);
                }
                // Runs after mMailPackType is updated, so the adapter, the item click and the
                // delete-all dialog all see the same pack.
                mMyAdapter.setMailDataPack(mMailPackType);
            }
        } 
    }
}
