/*
 * Shows the player's and the union's running military actions and incoming attack alerts as rows
 * in one list, counts their timers down once a second, and handles the recall, end-task and report
 * buttons on each row. The init methods copy entries out of the player and union timer queues into
 * paired list/map fields, inflate one row per entry tagged with its id, and register a repeating
 * timer task. Each tick posts to a Handler, which walks the lists and redraws every row from the
 * entry's type, status and elapsed time. Server replies arrive through socketHandleMsg and finish
 * or cancel entries by rewriting their status, start time and duration, so the next tick redraws
 * them. Row buttons carry the id plus one as their tag, and the recall dialogs act on mTaskId or
 * mUnionTaskId, which the click listeners set just before opening them.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnomex.floatView.FloatViewManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.resconfig.ExploreEvent;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gameres.resconfig.RecallCorps;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;
import gameengine.utils.LongMap;

import java.util.ArrayList;

public class MiliActionActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener {
 /**
  * Player actions by mId, filled together with mMilitaryActions in initData; click listeners and
  * server replies look entries up here, while the tick walks the list so rows refresh in the order
  * they were added.
  */
 private LongMap<GmDelayEvent.GmMilitaryAction> mIdToMiliActions = new LongMap<GmDelayEvent.GmMilitaryAction>();
 private ArrayList<GmDelayEvent.GmMilitaryAction> mMilitaryActions = new ArrayList<GmDelayEvent.GmMilitaryAction>();
 /**
  * Alerts are keyed by mTaskId rather than mId, so the task id carried in a battle report finds
  * them directly.
  */
 private LongMap<GmDelayEvent.GmRedAlert> mIdToRedAlerts = new LongMap<GmDelayEvent.GmRedAlert>();
 private ArrayList<GmDelayEvent.GmRedAlert> mRedAlerts = new ArrayList<GmDelayEvent.GmRedAlert>();
 /**
  * Created with the activity; timerCall posts message 5 here, and handleMessage runs both refresh
  * passes.
  */
 private MsgHandle mMsgHandle = new MsgHandle();
 /**
  * Result dialog for an ended exploration; its dismiss listener clears it so the next result
  * builds a new one.
  */
 private Dialog mEndTaskResultDlg; 
 
 /**
  * Held only while open; its dismiss listener sets it back to null, so the next open rebuilds it
  * and reads the gold amounts again.
  */
 protected Dialog mPopRecallTipDlg;
 /**
  * Filled when the recall dialog is built and compared by its OK button; neither is refreshed
  * while the same dialog is reshown.
  */
 private int mHaveGold = 0;
 private int mNeedGold = 0;// having,needing gold amount 
 /**
  * Id of the player action the current recall or end request concerns; set by the click listeners,
  * and onCancelTaskResp acts only on replies whose id equals it.
  */
 private long mTaskId=0;
 
 /* union military action */
 private LongMap<GmDelayEvent.GmUnionMilitaryAction> mIdToUnionMiliActions = new LongMap<GmDelayEvent.GmUnionMilitaryAction>();
 /**
  * Union actions and alerts follow the same list/map pairing as the player fields above, filled by
  * initUnionData.
  */
 private ArrayList<GmDelayEvent.GmUnionMilitaryAction> mUnionMilitaryActions = new ArrayList<GmDelayEvent.GmUnionMilitaryAction>();
 private LongMap<GmDelayEvent.GmUnionRedAlert> mIdToUnionRedAlerts = new LongMap<GmDelayEvent.GmUnionRedAlert>();
 private ArrayList<GmDelayEvent.GmUnionRedAlert> mUnionRedAlerts = new ArrayList<GmDelayEvent.GmUnionRedAlert>();
 
 /**
  * Union recall dialog, with the same null-on-dismiss lifecycle as mPopRecallTipDlg.
  */
 protected Dialog mPopUnionRecallTipDlg = null;
 /**
  * Id of the union action being recalled, set by LookupUnionBattleClick and matched in
  * onUnionRecallCorpsResp.
  */
 private long mUnionTaskId = 0;
 private int mUnionHaveGold = 0;
 private int mUnionNeedGold = 0;
 private ImageView mPartline = null;

 /** Called when the activity is first created. */
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  
  // When the game has not started the activity finishes at once, and none of the views, listeners
  // or timer are set up.
  if (!GmGlobal.isGameStart)
  {
	  finish();
  }else{
  setContentView(R.layout.layout_miliaction);
  // help button
  Button btnHelp = (Button)findViewById(R.id.btn_help);
  btnHelp.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Intent intent = new Intent();
	            	intent.setClass(MiliActionActivity.this, HelpDocumentActivity.class);
	            	startActivityForResult(intent, 0);
	            }
       });

  // Shares its cleanup with the back key: the "militaryaction" timer task is cancelled and the
  // socket listener removed before finishing, so neither remains registered to this activity once
  // it closes.
  Button btnClose = (Button)findViewById(R.id.btn_close);
  btnClose.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) { 
	    	setResult(RESULT_CANCELED,null);
	    	TaskManager task = GmCenter.instance().getTaskManager();
			task.cancelTask("militaryaction"); 
	    	 
	        NetBusiness.RemoveSocketListener(MiliActionActivity.this);	 	    	
	    	MiliActionActivity.this.finish();
	        }
   });
  
  Button selectOk = (Button)findViewById(R.id.btn_selectok);
  selectOk.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
	  Intent intent = new Intent(); 
      intent.setClass(MiliActionActivity.this, VIPSetActivity.class);
	  startActivity(intent); 
   }
  });
  
  // initData must run before updateTimerCount, which walks the lists initData fills and looks up
  // the rows it created; the union pair comes after it, because initUnionData appends to the
  // layout that initData first empties.
  initData();
  updateTimerCount();
  
  initUnionData();  // union military
  updateUnionTimerCount();
  NetBusiness.PutSokcetListener(this);  // listen the recall socket msg 
  FloatViewManager.instance().removeGmFloatView(FloatViewManager.floatViewName);
  }
 }

 public String int2String(int intValue)   
 { 
	 String soutput = Integer.toString(intValue); 
    return soutput; 
 } 
 
	/**
	 * Maps a destination tile type to its localized name; a value outside the eight handled codes
	 * gives a single space, not null.
	 */
	protected String getDestTypeName(int destType){
		String name = " ";

		if(destType == 4){
			name = getString(R.string.t_farmland);
		}else if(destType == 2){
			name = getString(R.string.t_forest);
		}else if(destType == 5){
			name = getString(R.string.t_ironmine);
		}else if(destType == 3){
			name = getString(R.string.t_mineral);
		}else if(destType == 9){
			name = getString(R.string.t_lakes);
		}else if(destType == 6){
			name = getString(R.string.t_mountainfort);
		}else if(destType == 7){
			name = getString(R.string.t_maincity);
		}else if(destType == 8){
			name = getString(R.string.t_subcity);
		}
		return name;
	}
 
 
/* parse player military action msg */
 protected void initData()
 {
	 
  // Rebuilds the player's rows from the shared timer queue. Old rows are removed and all four
  // collections emptied first, so a second call, as onPushAppointDismiss makes, leaves no stale
  // rows. When both queue sizes are zero, nothing is added and no timer is registered.
  LinearLayout actionLayout = (LinearLayout)this.findViewById(R.id.ll_miliactionlist);  
  if (actionLayout.getChildCount()>0)
  {
   actionLayout.removeAllViews();
  }
  GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
  mMilitaryActions.clear();
  mIdToMiliActions.clear();
  mRedAlerts.clear();
  mIdToRedAlerts.clear();
  
  if (queue.getActionSize()>0 || queue.getRedAlertSize()>0)
  {
   int i = 0;   
   if (queue.getActionSize()>0)
   {
    mMilitaryActions.clear();
    mIdToMiliActions.clear();
    // getMiliActions fills the given list; the map is then built from that list, so lookups by mId
    // and the ordered walk in updateTimerCount see the same objects.
    queue.getMiliActions(mMilitaryActions);
    
    for (i = 0; i < mMilitaryActions.size(); i++)
    {
     GmDelayEvent.GmMilitaryAction militaryAction = mMilitaryActions.get(i);
     mIdToMiliActions.put(militaryAction.mId, militaryAction);
    }
    
    initMiliActions(actionLayout);
   }
   
   if (queue.getRedAlertSize()>0)
   {
    mRedAlerts.clear();
    mIdToRedAlerts.clear();
    queue.getRedAlerts(mRedAlerts); 
    
    for (i = 0 ; i<mRedAlerts.size();i++)
    {
     GmDelayEvent.GmRedAlert redAlert = mRedAlerts.get(i);
     // Keyed by mTaskId to match the tag initRedAlerts puts on the row.
     mIdToRedAlerts.put(redAlert.mTaskId, redAlert);
    }
    
    initRedAlerts(actionLayout);
   }
   
   /*
    * update remain time !!!
    */
   TaskManager task =GmCenter.instance().getTaskManager();
   // A new CommonTimerTask wrapping this activity is registered under the name "militaryaction"
   // with a 1000 ms delay and period; the close button and back key cancel it by the same name,
   // and initUnionData registers that name again.
   CommonTimerTask timerTask = new CommonTimerTask(this);
   task.addTask("militaryaction", timerTask, 1000, 1000);
  } 
 }
 
 protected void initMiliActions(LinearLayout linearLayout)
 {  
  // Inflates one row per player action in list order. curTime is System.nanoTime in milliseconds,
  // the clock this file also uses when it resets mStartTime, so elapsed time is curTime minus
  // mStartTime.
  LayoutInflater layoutIn = this.getLayoutInflater();
  long curTime = System.nanoTime()/1000000; long remainTime = 0;
  for(int i=0 ; i<mMilitaryActions.size() ;i++)
  {
   GmDelayEvent.GmMilitaryAction militaryAction = mMilitaryActions.get(i);
   View itemView = layoutIn.inflate(R.layout.miliaction_item,null);
   Button btn = (Button)itemView.findViewById(R.id.btn_selectok);
   // button tag is the action id plus one
   btn.setTag(militaryAction.mId+1); 

   
   TextView textView = (TextView)itemView.findViewById(R.id.tv_actiontype);
   // The listener depends on the action type: dispatch, explore and mission rows get recall or end
   // handlers, and attack rows get LookupBattleClick. Any other type leaves the button without a
   // listener and the type label at its layout default.
   if(GmDelayEvent.MiliActionType.MILIACTION_DISPATCH == militaryAction.mActionType )
   {
    textView.setText(this.getString(R.string.dispatch));	
    btn.setOnClickListener(new DispatchClick()); 
   }else if(GmDelayEvent.MiliActionType.MILIACTION_EXPLORE == militaryAction.mActionType)
   {
    textView.setText(this.getString(R.string.explore));
    btn.setOnClickListener(new ExploreClick());     
   }else if(GmDelayEvent.MiliActionType.MILIACTION_MISSION == militaryAction.mActionType )
   {
	textView.setText(this.getString(R.string.mission));
	btn.setOnClickListener(new MissionClick());     
   }else if(GmDelayEvent.MiliActionType.MILIACTION_ATTACK == militaryAction.mActionType )
   {
	 textView.setText(this.getString(R.string.attack));
	 btn.setOnClickListener(new LookupBattleClick());
   }
   
   textView =(TextView)itemView.findViewById(R.id.tv_target);
   // The target column shows the owner's name when one is set and the destination name otherwise.
   if(!militaryAction.mOwnerName.equals(""))
	  {  
	    textView.setText(militaryAction.mOwnerName);
	  }else
	  {
	    textView.setText(militaryAction.mDestName);
	  }
   // Example: from "A" at (12.7, 3.0) to "B" at (40, 8), this builds "A(12,3)-->B(40,8)"; the int
   // casts truncate the coordinates.
   String sourName = militaryAction.mFromName+"("+(int)militaryAction.mFromPos.x+","+(int)militaryAction.mFromPos.y+")";
   String destName = militaryAction.mDestName+"("+(int)militaryAction.mDestPos.x+","+(int)militaryAction.mDestPos.y+")";
   
   String miliDesc = sourName+"-->"+destName;
   textView = (TextView)itemView.findViewById(R.id.tv_miliDesc);
   textView.setTextColor(this.getResources().getColor(R.color.Orange) );
   textView.setText(miliDesc);   
   
   // Each soldier's count goes into the column for its mType 0, 2, 1 or 3. Other types are
   // ignored, and a column with no matching soldier keeps its layout default.
   for(int k =0;k<militaryAction.mCorps.getCount();k++)
	{
	 City.GmSoldier gmSoldier = militaryAction.mCorps.getByIndex(k);
	 if(gmSoldier.mType == 0)
	 {
	  TextView textView1=(TextView)itemView.findViewById(R.id.tv_footmannums);
	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }else if(2 == gmSoldier.mType)
	 {
	  TextView textView1=(TextView)itemView.findViewById(R.id.tv_arrowmannums);
	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }else if(1 == gmSoldier.mType)
	 {
		 TextView textView1=(TextView)itemView.findViewById(R.id.tv_cavalrymannums);	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }else if(3 == gmSoldier.mType)
	 {
	  TextView textView1=(TextView)itemView.findViewById(R.id.tv_tanknums);	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }
	}
    
   if (militaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_EXPLORE )
   {
    TextView PhaseDesc =(TextView) itemView.findViewById(R.id.tv_remaintimedesc);
    TextView remaintime =(TextView) itemView.findViewById(R.id.tv_remaintime);
    // Status 162 counts down to zero. Status 179 counts up: the value shown is mDuration plus
    // elapsed time, capped at EXPLORE_MAX_TIME. For example, mDuration 0 and 65,400 ms elapsed
    // show 65 s. Status 5 shows the cap.
    if (162 == militaryAction.mEventStatus)
    {
     long offTime = curTime-militaryAction.mStartTime;
     remainTime = (militaryAction.mDuration-offTime)/1000;
     if (remainTime<=0)
      remainTime =0;
    }else if (179 == militaryAction.mEventStatus)
    {
     long offTime = curTime-militaryAction.mStartTime;
     remainTime = (militaryAction.mDuration+offTime)/1000;
     if (remainTime>=GmDelayEvent.EXPLORE_MAX_TIME/1000)
     {
      remainTime = GmDelayEvent.EXPLORE_MAX_TIME/1000;

     }    
     PhaseDesc.setText(this.getString(R.string.exploring));
     // In statuses 179 and 5 the button is relabelled. ExploreClick then sends an end request for
     // 179 and ignores clicks for 5.
     btn.setText(R.string.fuckover);
     
    }else if (5 == militaryAction.mEventStatus){
   	 remainTime = GmDelayEvent.EXPLORE_MAX_TIME/1000;
     PhaseDesc.setText(this.getString(R.string.exploring));
     btn.setText(R.string.fuckover);
     
    }
    
    String strTime = GmTools.formatTime(remainTime);
    remaintime.setText(strTime);        
   }else
   {
    TextView textView1=(TextView)itemView.findViewById(R.id.tv_remaintime);
    // Non-explore rows count down. With mDuration 30,000 ms and 12,500 ms elapsed,
    // (30000-12500)/1000 gives 17, because integer division drops the half second. Negative
    // results show 0.
    long offTime = curTime-militaryAction.mStartTime;
    remainTime = (militaryAction.mDuration-offTime)/1000;
    if (remainTime <= 0)
     remainTime = 0;
    
    String strTime = GmTools.formatTime(remainTime);
    textView1.setText(strTime);
   }   
   
   // The row is tagged with the plain id, while its button holds id+1; getActionView finds rows by
   // this tag.
   itemView.setTag(militaryAction.mId);
   linearLayout.addView(itemView);
  }
 }
 
	/**
	 * Like getDestTypeName, but it handles only five tile types and returns null for any other,
	 * including 7, 8 and 9. initRedAlerts calls it only for types other than 7 and 8.
	 */
	protected String getTileName(int type){
		String name = null;

		if(4 == type){
			name = getString(R.string.t_farmland);
		}else if(2 == type){
			name = getString(R.string.t_forest);
		}else if(5 == type){
			name = getString(R.string.t_ironmine);
		}else if(3 == type){
			name = getString(R.string.t_mineral);
		}else if(6 == type){
			name = getString(R.string.t_mountainfort);
		}
		
		return name;
	}
	
 protected void initRedAlerts(LinearLayout linearLayout)
 {
  // One row per incoming alert, using the same row layout as player actions. The button is tagged
  // mTaskId+1 and starts hidden; the tick shows it, labelled for lookup, once the alert is in
  // status 194 and its duration has passed.
  LayoutInflater layoutIn = this.getLayoutInflater();
  long curTime = System.nanoTime()/1000000;
  for(int i=0;i<mRedAlerts.size();i++)
  {
   GmDelayEvent.GmRedAlert redAlert = mRedAlerts.get(i);
   View itemView= layoutIn.inflate(R.layout.miliaction_item,null);
   TextView textView = (TextView)itemView.findViewById(R.id.tv_actiontype);
   
   // The beattackTitle resource is a format string that receives the attacker's name.
   String tmpString = String.format(this.getString(R.string.beattackTitle),redAlert.mAggrName);
   textView.setText(tmpString);
   
   Button btn = (Button)itemView.findViewById(R.id.btn_selectok);
   btn.setTag(redAlert.mTaskId+1);
   btn.setOnClickListener(new LookupRedAlertBattle());
   btn.setVisibility(android.view.View.INVISIBLE);
   TextView textView1=(TextView) itemView.findViewById(R.id.tv_target);
   textView1.setText("");
   TextView textView2 = (TextView) itemView.findViewById(R.id.tv_miliDesc);
   String atkCityName = redAlert.mAggrCityName;
   // The description reads "attacker city(x,y)-->defended tile(x,y)", with coordinates truncated
   // to int as in the player rows.
   String atkCityPos = "("+(int)redAlert.mAggrCityPos.x+","+(int)redAlert.mAggrCityPos.y+")";
   String defTileName;
   int tileType = redAlert.mAtkTile.mType; 
   // main city (7) and sub city (8) show the city name
   if (7 == tileType || 8 == tileType)
    defTileName = redAlert.mAtkTile.mCityName;
   else
       defTileName = getTileName(tileType);  
   String defTilePos = "("+(int)redAlert.mAtkTile.mPos.x +","+(int)redAlert.mAtkTile.mPos.y+")";
   tmpString = atkCityName+atkCityPos+"-->"+defTileName+defTilePos;
   
   textView2.setTextColor(this.getResources().getColor(R.color.Orange));
   
   textView2.setText(tmpString);
   for(int j =0;j<redAlert.mCorps.getCount();j++)
   {
    City.GmSoldier gmSoldier = redAlert.mCorps.getByIndex(j);     
    if(gmSoldier.mType == 0)
    {
     TextView textView3=(TextView)itemView.findViewById(R.id.tv_footmannums);
     textView3.setText(Integer.toString(gmSoldier.mNumber));
    }else if(2 == gmSoldier.mType)
    {
     TextView textView3=(TextView)itemView.findViewById(R.id.tv_arrowmannums);
     textView3.setText(Integer.toString(gmSoldier.mNumber));
    }else if(1 == gmSoldier.mType)
    {
    	TextView textView3=(TextView)itemView.findViewById(R.id.tv_cavalrymannums);
     textView3.setText(Integer.toString(gmSoldier.mNumber));
    }else if(3 == gmSoldier.mType)
    {
     TextView textView3=(TextView)itemView.findViewById(R.id.tv_tanknums);
     textView3.setText(Integer.toString(gmSoldier.mNumber));
    }    
   }
   
   TextView textView3=(TextView)itemView.findViewById(R.id.tv_remaintime);
   long offTime = curTime-redAlert.mStartTime;
   // Same countdown as the player rows: remaining milliseconds divided by 1000, clamped at 0.
   long remainTime = (redAlert.mDuration-offTime)/1000;
   if (remainTime <= 0)
    remainTime = 0;
      
   String strTime = GmTools.formatTime(remainTime);
   textView3.setText(strTime);
   
   // add tag to this view !!!
   itemView.setTag(redAlert.mTaskId);
   linearLayout.addView(itemView);
  }
 }
 
 protected void completeAction(long taskId)
 {
  // Marks a player action or alert as finished. The status becomes 180 for explore, 188 for
  // mission, 166 for any other action type, or 194 for an alert; mStartTime is set to now and
  // mDuration to 0. A zero duration makes the tick's "offTime > mDuration" tests pass one
  // millisecond later, so the next tick draws the finished state. Ids in neither map are ignored.
  if (mIdToMiliActions.containsKey(taskId))
  {
   GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(taskId);
   if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_EXPLORE)
    militaryAction.mEventStatus = 180;
   else if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_MISSION)
	   militaryAction.mEventStatus = 188;
   else  
    militaryAction.mEventStatus = 166;
   
   militaryAction.mStartTime = System.nanoTime()/1000000;
   militaryAction.mDuration = 0;   
  }else 
  if (mIdToRedAlerts.containsKey(taskId))
  {
   GmDelayEvent.GmRedAlert redAlert = mIdToRedAlerts.get(taskId);
   redAlert.mEventStatus = 194;
   redAlert.mStartTime = System.nanoTime()/1000000;
   redAlert.mDuration = 0; 
  }
 }
 
 protected void cancelAction(long taskId)
 {
  // Same reset as completeAction but with status 189, which the tick shows as canceled for attack,
  // mission, dispatch and explore rows. Alerts are not in this map, so they cannot be canceled
  // here.
  GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(taskId);
  if (militaryAction!=null)
  {
   militaryAction.mEventStatus = 189;
   militaryAction.mStartTime = System.nanoTime()/1000000;
   militaryAction.mDuration = 0;   
  }
 } 
 
 protected View getActionView(long actionId)
 {
  // Linear search of the rows by the Long in each row's tag; returns null when none matches. Every
  // child checked before the match is unboxed, so each must carry a Long tag.
  LinearLayout actionLayout = (LinearLayout)this.findViewById(R.id.ll_miliactionlist);
  for(int i=0;i<actionLayout.getChildCount();i++)
  {
   View actView = actionLayout.getChildAt(i);
   long vtag = (Long)actView.getTag();
   if (actionId==vtag)
    return actView;
  }
  return null;
 }
 
 protected void updateTimerCount()
 {
  // Runs once per tick from MsgHandle. For each player action it finds the row by id and rewrites
  // the time text, phase text, colour and button from the action's type, status and elapsed time.
  // Some branches also advance the status, so explore and mission entries move through their
  // phases here, not through server messages.
  long curTime = System.nanoTime()/1000000;
  for(int i=0;i<mMilitaryActions.size();i++)
  {
   GmDelayEvent.GmMilitaryAction tmpAction = mMilitaryActions.get(i);
   
   long actionId = tmpAction.mId;
   // Rows and list entries are linked only through the id tag, so the row is looked up again on
   // every tick.
   View view = getActionView(actionId);
   TextView textView = (TextView)view.findViewById(R.id.tv_remaintime);
   if (textView!=null)
   {
	// set mili action remain time
	GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(actionId);
	long offTime = curTime-militaryAction.mStartTime;
	// For attack rows, status 166, 162 or 189 past the duration hides the countdown and shows a
	// fixed message. Only 166 shows the lookup button; setVisibility(0) is View.VISIBLE. Until the
	// duration has passed, any status keeps counting down.
	if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_ATTACK)
	{  
	 if ( offTime > militaryAction.mDuration&&  166 == militaryAction.mEventStatus)
	 {
		  Log.e("MiliAction","attack 1 !");
		  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
		  textView1.setVisibility(View.INVISIBLE);
		  TextView textView2= (TextView)view.findViewById(R.id.tv_remaintimedesc);
		  textView2.setText(this.getString(R.string.attackover));
		  textView2.setTextColor(this.getResources().getColor( R.color.Orange));
		  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
		  Button btn =(Button) relative.getChildAt(0);
		  btn.setVisibility(0);
		  btn.setText(this.getString(R.string.lookup));
	 }else
	if ( offTime > militaryAction.mDuration&&  162 == militaryAction.mEventStatus)
	{    
		 Log.e("MiliAction","attack 2 !");
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
	  textView1.setVisibility(View.INVISIBLE);
	  TextView textView2= (TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView2.setText(this.getString(R.string.WarWillStart));
	  textView2.setTextColor(this.getResources().getColor( R.color.Orange));
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setVisibility(View.INVISIBLE);
	}else if ( offTime > militaryAction.mDuration&&  189 == militaryAction.mEventStatus)
	{    
		Log.e("MiliAction","attack 3 !");
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
	  textView1.setVisibility(View.INVISIBLE);
	  textView= (TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView.setText(this.getString(R.string.TaskBeCanceled));
	  textView.setTextColor(this.getResources().getColor( R.color.Orange));
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setVisibility(View.INVISIBLE);
		
		
	}else
	{
	 // update remain time
	 long remainTime = (militaryAction.mDuration-offTime)/1000;
	 if (remainTime <= 0)
	  remainTime = 0;
	 
	 String strTime = GmTools.formatTime(remainTime);
	 textView.setText(strTime);
	 Log.e("MiliAction","time...!"+remainTime);
	}	
	  
	}else  if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_MISSION)
	{
	     // Missions run two timed phases. Status 162 counts down and, on reaching zero, switches
	     // to 187 with a fresh start time and MISSION_MAX_TIME as its duration. Status 187 counts
	     // down and, once below zero, moves to 5, whose branch on the next tick hides the timer
	     // and the button.
	     if (162 == militaryAction.mEventStatus ) {
	    	 long remainTime = (militaryAction.mDuration-offTime)/1000;
	    	 if (remainTime <= 0)
	    	  {remainTime = 0;
	    	  militaryAction.mEventStatus = 187;
	    	  militaryAction.mStartTime = System.nanoTime()/1000000;
	    	  militaryAction.mDuration = GmDelayEvent.MISSION_MAX_TIME;
	    	  Log.e("MiliAction","envoy max time ----->" + remainTime);
	    	  }
	    	 String strTime = GmTools.formatTime(remainTime);
			  textView.setText(strTime);
			  Log.e("MiliAction","envoy marching time ----->" + strTime);
	     }
	     else if (187==militaryAction.mEventStatus)
		 {    
			  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintimedesc);
			  textView1.setText(this.getString(R.string.envoying));
			  textView1=(TextView)view.findViewById(R.id.tv_remaintime);
			  // Here remainTime stays in milliseconds and is divided by 1000 only when formatted;
			  // the 162 branch divides first.
			  long remainTime = militaryAction.mDuration - offTime;
			  if (remainTime < 0) {remainTime = 0;militaryAction.mEventStatus = 5;}
		 String strTime = GmTools.formatTime(remainTime/1000);
		 textView1.setText(strTime);
	      RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
		  Button btn =(Button) relative.getChildAt(0);
		  btn.setText(this.getString(R.string.fuckover));
		  Log.e("MiliAction","envoy envoying time ----->"+ strTime );
		  
		 }else if( 5==militaryAction.mEventStatus)
		 {    
		  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintimedesc);
		  textView1.setText(this.getString(R.string.EnvoyWillOver));
		  textView1.setTextColor( this.getResources().getColor(R.color.Orange));
		   textView=(TextView)view.findViewById(R.id.tv_remaintime);
		   textView.setVisibility(View.INVISIBLE);		  
		  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
		  Button btn =(Button) relative.getChildAt(0);
		  btn.setVisibility(View.INVISIBLE);
		  
		 }else if (188==militaryAction.mEventStatus)
		 {      
		  // Status 188, set by completeAction for missions, hides the timer and button and shows
		  // the finished text.
		  textView.setVisibility(View.INVISIBLE);
		  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintimedesc);
		  textView1.setText(this.getString(R.string.envoyover));
		  textView1.setTextColor( this.getResources().getColor(R.color.Orange));
		  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
		  Button btn =(Button) relative.getChildAt(0);
		  btn.setVisibility(View.INVISIBLE);
		  
		 }else if (189 == militaryAction.mEventStatus)
		 {
		  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
		  textView1.setVisibility(View.INVISIBLE);
	  
		  textView1=(TextView)view.findViewById(R.id.tv_remaintimedesc);
		  textView1.setText(this.getString(R.string.TaskBeCanceled));
		  textView1.setTextColor(this.getResources().getColor( R.color.Orange));
		  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
		  Button btn =(Button) relative.getChildAt(0);
		  btn.setVisibility(View.INVISIBLE);
			
		 } 
	    	
	  }else if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_DISPATCH)
	  {
	 // Dispatch rows follow the attack pattern for 166, 162 and 189 past the duration, but keep
	 // the button hidden in every finished state.
	 if ( offTime > militaryAction.mDuration &&  166 == militaryAction.mEventStatus)
	 {    
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
	  textView1.setVisibility(View.INVISIBLE);

	  textView1= (TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView1.setText(this.getString(R.string.dispatchover));
	  textView1.setTextColor(this.getResources().getColor( R.color.Orange));
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setVisibility(View.INVISIBLE);
	 }else if ( offTime > militaryAction.mDuration &&  162 == militaryAction.mEventStatus )
	 {    
	  
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
	  textView1.setVisibility(View.INVISIBLE);
	  
	  textView1= (TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView1.setText(this.getString(R.string.CorpsWillArrive));
	  textView1.setTextColor(this.getResources().getColor( R.color.Orange));
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setVisibility(View.INVISIBLE);
	 }else if ( offTime > militaryAction.mDuration &&  189 == militaryAction.mEventStatus)
	 {    
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
	  textView1.setVisibility(View.INVISIBLE);
		   
	 textView= (TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView.setText(this.getString(R.string.TaskBeCanceled));
	  textView.setTextColor(this.getResources().getColor( R.color.Orange));
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setVisibility(View.INVISIBLE);
	 }else
	{
		  // update remain time
		  long remainTime = (militaryAction.mDuration-offTime)/1000;
		  if (remainTime <= 0)
		   remainTime = 0;
		  
		  String strTime = GmTools.formatTime(remainTime);
		  textView.setText(strTime);
		 }
	  }else if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_EXPLORE)
	  {
	 // When the 162 countdown reaches zero, the status switches to 179 with duration 0 and a fresh
	 // start time, so the 179 branch begins counting up from zero elapsed.
	 if (162 == militaryAction.mEventStatus)
	 {
	  long remainTime = (militaryAction.mDuration-offTime)/1000;
	  if (remainTime <= 0)
	  {
	   remainTime = 0;
	   militaryAction.mEventStatus = 179;
	   militaryAction.mStartTime = System.nanoTime()/1000000;
	   militaryAction.mDuration = 0;
	  }
	  
	  String strTime = GmTools.formatTime(remainTime);
	  textView.setText(strTime);
	 }else if (179==militaryAction.mEventStatus)
	 {    
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView1.setText(this.getString(R.string.exploring));
	  textView1 =(TextView)view.findViewById(R.id.tv_remaintime); 
	  // Counts up in milliseconds. With mDuration 0 and 90,500 ms elapsed it shows 90 s. Once the
	  // value reaches EXPLORE_MAX_TIME it is held there and the status becomes 5.
	  long remainTime = offTime + militaryAction.mDuration; 
	  if (remainTime>= GmDelayEvent.EXPLORE_MAX_TIME)
	  {
	    remainTime = GmDelayEvent.EXPLORE_MAX_TIME;
	    militaryAction.mEventStatus = 5;
	  }
	  
	  String strTime = GmTools.formatTime(remainTime/1000);
	  textView1.setText(strTime);
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setText(this.getString(R.string.fuckover));
	 }else if( 5==militaryAction.mEventStatus)
	 {    
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView1.setText(this.getString(R.string.ExploreWillOver));
	  textView1.setTextColor( this.getResources().getColor(R.color.Orange));
	   textView=(TextView)view.findViewById(R.id.tv_remaintime);
	   textView.setVisibility(View.INVISIBLE);		  
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setVisibility(View.INVISIBLE);
	  
	 }else if (180==militaryAction.mEventStatus)
	 {      
	  // Status 180 hides the whole button container rather than just the button.
	  textView.setVisibility(View.INVISIBLE);
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView1.setText(this.getString(R.string.exploreover));
	  textView1.setTextColor( this.getResources().getColor(R.color.Orange));
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  relative.setVisibility(View.INVISIBLE);
     }else if (189 == militaryAction.mEventStatus)
	 {
	  TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
	  textView1.setVisibility(View.INVISIBLE);
	  
	  textView1= (TextView)view.findViewById(R.id.tv_remaintimedesc);
	  textView1.setText(this.getString(R.string.TaskBeCanceled));
	  textView1.setTextColor(this.getResources().getColor( R.color.Orange));
	  RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
	  Button btn =(Button) relative.getChildAt(0);
	  btn.setVisibility(View.INVISIBLE);
	  
     } 
	    	
	  }
   }
  }
  
  // Alerts past their duration show the finished text with a visible lookup button at status 194,
  // or the war-start text with the button hidden at 192; in every other case they keep counting
  // down.
  for (int j=0;j<mRedAlerts.size();j++)
  {
   GmDelayEvent.GmRedAlert tmpRedAlert = mRedAlerts.get(j);
   
   long actionId = tmpRedAlert.mTaskId;
   View view = getActionView(actionId);   
    TextView textView = (TextView)view.findViewById(R.id.tv_remaintime);
  if (textView!=null)
  {
   // set red alert remain time
   GmDelayEvent.GmRedAlert redAlert = mIdToRedAlerts.get(actionId);
   long offTime = curTime-redAlert.mStartTime;
   if (offTime>redAlert.mDuration && 194 == redAlert.mEventStatus)
   {
    TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
    textView1.setVisibility(View.INVISIBLE);
    
    TextView textView2 =(TextView) view.findViewById(R.id.tv_remaintimedesc);
    textView2.setText(this.getString(R.string.attackover));
    textView2.setTextColor(this.getResources().getColor(R.color.Orange));
    
    RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
    Button btn = (Button)relative.getChildAt(0);
    btn.setText(this.getString(R.string.lookup));
    btn.setVisibility(android.view.View.VISIBLE);
 
   }
   else if (offTime>redAlert.mDuration && 192 == redAlert.mEventStatus)
   {    
    
    TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
    textView1.setVisibility(View.INVISIBLE);
    
    textView= (TextView)view.findViewById(R.id.tv_remaintimedesc);
    textView.setText(this.getString(R.string.WarWillStart));
    textView.setTextColor(this.getResources().getColor( R.color.Orange));
    RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
    Button btn =(Button) relative.getChildAt(0);
    btn.setVisibility(View.INVISIBLE);
   }else
   {
    // update remain time
    long remainTime = (redAlert.mDuration-offTime)/1000;
    if (remainTime <= 0)
    { 
     remainTime = 0;
     
    }
    
    String strTime = GmTools.formatTime(remainTime);
    textView.setText(strTime);
   }
  }
 }
 
 }
 
 /*
  * set time update process msg
  */
 @Override
 public void timerCall() {
  // Called by the timer task each period. It only posts message 5 to mMsgHandle, so both refresh
  // passes run on the handler's thread, the one the activity was created on, and not directly in
  // the caller.
  Message msg = mMsgHandle.obtainMessage();
  msg.what = 5;
  mMsgHandle.sendMessage(msg);
 }
 
 protected void onActivityResult(int requestCode, int resultCode,Intent data)
 {
  switch(resultCode)
  {
  }
 }
 
 public class MsgHandle extends Handler
 {
  public void handleMessage(Message msg)
  {
   super.handleMessage(msg);
   
   // Message 5 refreshes the player rows and then the union rows; other values get only Handler's
   // default handling.
   switch(msg.what)
   {
   case 5:
       updateTimerCount();
       updateUnionTimerCount();
    break;
   }
  }
 }
 
 public class LookupRedAlertBattle implements View.OnClickListener
 {
  public void onClick(View v)
  {
   // Removes the +1 from the button tag, finds the battle report mail for that task, and opens
   // MainActivity at screen 102 with the report's id and destination type. The report must already
   // be in the battle mail pack; the button becomes visible only after the alert reaches status
   // 194.
   long id = (Long)v.getTag() - 1;
   MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
   GmMail.MailOnePackage onePackage = dataPack.getbtReportByTaskID(id);
   
   ProtoPlayer.Information information = onePackage.mInformation;
   ProtoPlayer.Report report = information.getReport();
   
   Intent intent = new Intent();
   intent.putExtra("screenid", 102);
   intent.putExtra("arg1", report.getId());
   intent.putExtra("arg2", report.getDestType().getNumber());
   intent.setClass(MiliActionActivity.this, MainActivity.class);
   startActivityForResult(intent, 0);
  }
 }

 public class ExploreClick implements View.OnClickListener
 {
  public void onClick(View v)
  {
   // Status 162 opens the recall dialog for this action. Status 179 sends an end request tagged
   // 42, whose reply onEndExploreResp handles. Other statuses do nothing.
   long id = ((Long)v.getTag()) - 1;   
   GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(id);
   if (militaryAction!=null)
   {
    if (162 == militaryAction.mEventStatus)
    {
     mTaskId = id;
     
     showPopRecallDialog();   
    }else if (179==militaryAction.mEventStatus)
    {
     NetBusiness.endTask(militaryAction.mId,42); 
     showNetDialog(MiliActionActivity.this.getString(R.string.commitingdata));
    }
   } 
  }
 }
 
 public class MissionClick implements View.OnClickListener
 {
  public void onClick(View v)
  {
   // Status 162 opens the recall dialog and 187 sends an end request tagged 43; both record the id
   // in mTaskId. Replies tagged 43 are routed to onEndExploreResp, just as 42 is.
   long id = ((Long)v.getTag()) - 1;   
   GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(id);
   if (militaryAction!=null)
    switch (militaryAction.mEventStatus)
    {
     case 162:
     mTaskId = id;
     showPopRecallDialog(); 
     break;
    case 187:
     
     mTaskId = id;
     NetBusiness.endTask(mTaskId, 43); 
     showNetDialog(MiliActionActivity.this.getString(R.string.dataRequesting));
     break;
    }
  }
 }
 
 public class DispatchClick implements View.OnClickListener
 {
  public void onClick(View v)
  {
   // Recall is offered only while the dispatch is not in status 166 and its duration has not yet
   // elapsed; otherwise the click is ignored.
   long id = ((Long)v.getTag())-1;   
   GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(id);
   if (militaryAction!=null)
   {
    if (166!= militaryAction.mEventStatus)
    {
     long curTime = System.nanoTime()/1000000;
     long offTime = curTime - militaryAction.mStartTime;
     if (offTime < militaryAction.mDuration)
     {
      mTaskId=id;
      showPopRecallDialog();   
     } 
    }
   } 
  }
 }
 
 public class LookupBattleClick implements View.OnClickListener
 {
  public void onClick(View v)
  {
   long id = ((Long)v.getTag())-1;   
   GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(id);
   // The same button serves two cases. While the attack is under way (not status 166 and within
   // its duration) it opens the recall dialog, and a not-166 attack past its duration does
   // nothing. A missing entry or status 166 falls through to the report view.
   if (militaryAction!=null && 166!= militaryAction.mEventStatus)
   {
    long curTime = System.nanoTime()/1000000;
    long offTime = curTime - militaryAction.mStartTime;
    if (offTime < militaryAction.mDuration)
    {
     mTaskId=id;
     showPopRecallDialog();   
    } 
    return;
   }else
   {
	   // Opens the report for this task id in MainActivity at screen 102, as LookupRedAlertBattle
	   // does.
	   MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
	   GmMail.MailOnePackage onePackage = dataPack.getbtReportByTaskID(id);
       ProtoPlayer.Report report = onePackage.mInformation.getReport();	    
   
	    Intent intent = new Intent();
	    intent.putExtra("screenid", 102);
	    intent.putExtra("arg1", report.getId());
	    intent.putExtra("arg2", report.getDestType().getNumber());
	    intent.setClass(MiliActionActivity.this, MainActivity.class);
	   startActivityForResult(intent, 0);
	
	}
  }
 }
 
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  
        // Does the same cleanup as the close button, then passes the key to super so the default
        // back handling proceeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(RESULT_CANCELED, null);
        	TaskManager task = GmCenter.instance().getTaskManager();
			task.cancelTask("militaryaction"); 
      		NetBusiness.RemoveSocketListener(this);	
 
        }
        return super.onKeyDown(keyCode, event);
 }
 

 public boolean socketHandleMsg(Message msg)
 {
	    // Routes socket events by msg.what and msg.arg1, the request code given when the request
	    // was sent: 42 and 43 by the end-task calls, 74 by getVarData, 2028 by unionRecallCorps.
	    // Events 61441 with a nonzero arg2, and 61446, reach netSendFail and netTimeout only for
	    // codes 42, 43, 33 and 2028. Event 61442 carries replies, with the payload in obj and an
	    // error in arg2.
	    switch(msg.what)
	    {
	    case 61441:
	    	if ((msg.arg2)!=0){
	    		if ((42==msg.arg1) || (43==msg.arg1) || (33==msg.arg1) || (2028==msg.arg1))
					return netSendFail();
	    	}
	     break;
	    case 61446:
	    	if ((42 == msg.arg1) || (43==msg.arg1) || (33==msg.arg1) || (2028==msg.arg1))				
				return netTimeout();  	
	     break;
	    case 61442:
	    {
	    	// Codes 42 and 43 are both end-task replies and go to onEndExploreResp; every other
	    	// code is matched below. Code 2501 is handled but not returned, so it falls through to
	    	// return false.
	    	if ((42 != msg.arg1) && (43!=msg.arg1)){
		    	if (15 == msg.arg1){
		    		// One mail list holds both the player's and the union's battle reports.
		    		onUnionMailListResp((ProtoPlayer.Maillist) msg.obj, msg.arg2);
		    		return onMailListResp((ProtoPlayer.Maillist) msg.obj, msg.arg2);
		    	}     
		    	else if (74 == msg.arg1)
				{
		    		return onVarDatForMiliResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);
				}
		    	else if (33 == msg.arg1){
		    		return onCancelTaskResp((ProtoBasis.CommonAnswer) msg.obj, msg.arg2);
		    	}      		
		    	else if (817 == msg.arg1)
		    		return onBattleInfomationMsg((ProtoPlayer.Information)msg.obj, msg.arg2);
		    	else if (2028 == msg.arg1){
		    		return onUnionRecallCorpsResp((ProtoBasis.CommonAnswer) msg.obj, msg.arg2);
		    	}        		
		    	else if (2043 == msg.arg1){
		    		return onUnionVarDataResp((ProtoAlliance.AllianceVarDatPack) msg.obj, msg.arg2);
		    	}      		
		    	else if (2613 == msg.arg1)
		    		return onUnionBattleInfomation((ProtoPlayer.Information)msg.obj, msg.arg2);
		    	else if (2501 == msg.arg1)
		    		onPushAppointDismiss((ProtoAlliance.PushPersonnelChange) msg.obj, msg.arg2);
	    	}else
	    		return onEndExploreResp((ProtoPlayer.Explore)msg.obj, msg.arg2);
	    }
	        break;
	    }
	    
	    // Events and codes not handled above return false.
	    return false;
 }

 protected boolean onBattleInfomationMsg(ProtoPlayer.Information answer,int error)
 {
  if (answer!=null && error==0)
  {
	  
   // Only type 1 reports are used: a report whose task id matches a player action of any type, or
   // an alert, completes it. Returns true whether or not the reply was usable.
   int infoType = answer.getType().getNumber();
   switch(infoType){ 
     case 1://battle report
    	long taskId = answer.getReport().getTaskId();
   	 if (mIdToMiliActions.containsKey(taskId) || mIdToRedAlerts.containsKey(taskId))
   	    {
   	     completeAction(taskId); 
   	     Log.e("MiliAction","mili action report ...");
   	    }  
     break;
   
   }
  }
  return true;
 }
 
 protected boolean onCancelTaskResp(ProtoBasis.CommonAnswer answer,int error)
 {
  // Answers the CANCEL_TASK request sent by the recall dialog, and the network dialog closes in
  // every case. Replies for an id other than mTaskId are ignored. A match marks the action
  // canceled and requests fresh city data with code 74, whose reply is handled in
  // onVarDatForMiliResp.
  cancelNetDialog();
  if (answer!=null && error==0)
  {

   long taskId = answer.getCmd().getId();
   if (taskId == mTaskId)
   {
    cancelAction(mTaskId);
   
    // then request the var data for military
    long cityId = GmCenter.instance().getGmCityInfo().mCityId;
    ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
    
    ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
	cmdBuilder.setCmd(ProtoBasis.eCommand.GET_VAR_DAT_FOR_MILITARY);
	cmdBuilder.setId(mTaskId); 
	
    varDatPackReq.setCityId(cityId);
    varDatPackReq.setCmd(cmdBuilder);
    varDatPackReq.setSyncQueue(true);
    varDatPackReq.setSyncCorps(true);
    varDatPackReq.setSyncPlayerLevel(true);
    varDatPackReq.setSyncProd(true);
    varDatPackReq.setSyncRes(true);
    varDatPackReq.setSyncReputation(true);
    NetBusiness.getVarData(varDatPackReq.build(), 74);
   }
  }else
  {
    // A failed or empty reply shows the error code from arg2 and leaves the action's state
    // unchanged.
    showErrorDialog(error);
  }
  return true;
 }
 
 protected boolean onVarDatForMiliResp(ProtoPlayer.VarDatPackAnswer answer,int error)
 {
  if (answer!=null && error==0)
  {
   // The reply echoes the instruction id sent in onCancelTaskResp. Explore, mission and dispatch
   // actions with that id are completed, replacing status 189 with the type's finished status.
   // Attack actions and unknown ids are left alone.
   long taskId = answer.getCmd().getId();
   GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(taskId);
   if (militaryAction!=null)
   {
    if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_EXPLORE)
    {
     completeAction(taskId);  
    }else if (militaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_MISSION){      		 
      	 completeAction(taskId);
       }
    	else if (GmDelayEvent.MiliActionType.MILIACTION_DISPATCH == militaryAction.mActionType)
    	{    	 
    	 completeAction(taskId);	
    	}    
   }
  }
  return true;
 }
 
 protected boolean onEndExploreResp(ProtoPlayer.Explore answer, int error)
 {
  // Answers the end requests sent with codes 42 and 43. Mission and explore actions with the
  // returned task id are completed, and explore ones also get the result dialog. On error it shows
  // the error and returns false, the only handler here that can.
  cancelNetDialog();
  if (answer!=null && error==0)
  {
   long taskId = answer.getTaskId();
   Log.e("MiliAction","end explore/envoy task ID ----->"+taskId);
   GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(taskId);
   if (null != militaryAction )
   {  
	if (militaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_MISSION
		|| militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_EXPLORE) 
	{  
		    	completeAction(answer.getTaskId());   
		  }
		  if (militaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_EXPLORE){
			  //show end of task result dialog 
			  showEndTaskResultDialog(answer);
	   }
   }
   return true;
  }else
  {
    showErrorDialog(error);
    return false;
  }  
 }
 
 protected boolean onMailListResp(ProtoPlayer.Maillist answer, int error)
 { 
  if (answer!=null && error==0)
  {
   // Scans every mail: type 1 reports complete attack actions, and any alert, with the same task
   // id. Other action types and mail types are skipped. Returns true even when the list is null or
   // the reply carries an error.
   for(int i=0;i<answer.getMailListCount();i++)
   {
    ProtoPlayer.Information information = answer.getMailList(i);
    int infoType = information.getType().getNumber();
    switch(infoType)
    {    
    case 1:
     //mail_t_battlereport
     long taskId = information.getReport().getTaskId();
     if (mIdToMiliActions.containsKey(taskId))
     {
      GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(taskId);
      if (militaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_ATTACK )
       completeAction(taskId);  
     }else if (mIdToRedAlerts.containsKey(taskId))
     {
      completeAction(taskId);
     }
     break;
    }
   }
   return true;
  }
  return true;
 }
 
 /*
  * show recall dialog
  */

 public void showPopRecallDialog() {

  // The dialog is built only when none exists; a held but hidden one is shown again unchanged.
  // Every close path calls dismiss, and the dismiss listener then clears the field, so the next
  // open rebuilds the dialog with current amounts.
  if (mPopRecallTipDlg==null)
  {   
 	mPopRecallTipDlg = new Dialog(this, R.style.comdialog);
    
 	View popDlgView = getLayoutInflater().inflate(R.layout.unionrecall, null);
 	//close the recall dialog box
 	Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
 	closeDialog.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		   if (mPopRecallTipDlg!=null)
		    {
		    mPopRecallTipDlg.dismiss();
		    mPopRecallTipDlg=null;
		    }
		}
 	});
	// needing gold 
    mNeedGold = ConfigRes.instance().getRecallCorps(false).getInfos(1).mConsGold;    
    TextView RecallConsumeTips = (TextView)popDlgView.findViewById(R.id.RecallConsumeTips);
    // Not a format string: the three markers are replaced as plain text, and Html.fromHtml renders
    // the middle one in the given colour. With a cost of 50, the text becomes the tip text, an
    // orange 50, and then the gold label.
    String source = "%1$b<font color='#FFAE00'>%2$b</font>%3$b";
    String tmpTip1 = source.replace("%1$b", getString(R.string.RecallConsumeTip1));
    String tmpTip2 = tmpTip1.replace("%2$b", int2String(mNeedGold));
    RecallConsumeTips.setText(Html.fromHtml(tmpTip2.replace("%3$b", getString(R.string.GoldLabel))));
    
  // having gold 	
    TaskManager taskManager = GmCenter.instance().getTaskManager();
    // The cast assumes the task registered as "generateres" is a GenerateRes.
    GenerateRes generateRes = (GenerateRes) taskManager.getTask("generateres");
    ConsumeRes haveConsumeRes = new ConsumeRes();
    generateRes.getGeneratedRes(haveConsumeRes);      	        	  
    // The cost comes from recall scheme 1 of the config and the balance from the generated
    // resources; both are held as int for the comparison in the OK button.
    mHaveGold = (int)haveConsumeRes.mGold;
    TextView AccountSurplusTips = (TextView)popDlgView.findViewById(R.id.AccountSurplusTips);  	
    String tmpTip3 = source.replace("%1$b", getString(R.string.PlayerAccountSurplusTip1));
    String tmpTip4 = tmpTip3.replace("%2$b",int2String(mHaveGold));
    AccountSurplusTips.setText(Html.fromHtml(tmpTip4.replace("%3$b", getString(R.string.GoldLabel))));
    
    Button recallOk = (Button) popDlgView.findViewById(R.id.btn_recallOk);
    recallOk.setOnClickListener(new View.OnClickListener() {
     public void onClick(View v) {
      // Acts only while the selected action is still in status 162; otherwise the click sends
      // nothing and the dialog stays open. With too little gold it switches to the charge prompt;
      // otherwise it sends CANCEL_TASK for mTaskId, answered in onCancelTaskResp.
      GmDelayEvent.GmMilitaryAction militaryAction = mIdToMiliActions.get(mTaskId);
      if (militaryAction.mEventStatus == 162)
       {      	
      	
        // Equal amounts pass, so a balance exactly matching the cost is enough to send the
        // request.
        if (mHaveGold < mNeedGold){  
         mPopRecallTipDlg.dismiss(); 
         showGoldNotEnough(getString(R.string.accountLackTip));
        	}
        else{ 
        mPopRecallTipDlg.dismiss();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction
         .newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.CANCEL_TASK);
        cmd.setId(mTaskId);
        NetBusiness.CancelTask(cmd.build(),mTaskId);
        showNetDialog(MiliActionActivity.this.getString(R.string.dataRequesting));
        }
       }
     }
    });
    
    
    Button recallCancel = (Button) popDlgView.findViewById(R.id.btn_recallCancel);
    recallCancel.setOnClickListener(new View.OnClickListener() {
     public void onClick(View v) {
      if (mPopRecallTipDlg!=null)
      {
       mPopRecallTipDlg.dismiss();
       mPopRecallTipDlg=null;
      }
     }
    });
    
    mPopRecallTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
 			@Override
			public void onDismiss(DialogInterface dialog) {
			  if (mPopRecallTipDlg!=null){
			  mPopRecallTipDlg=null;
			  }
			}
		}); 
    
    mPopRecallTipDlg.setContentView(popDlgView);
    mPopRecallTipDlg.show(); }
  else if (!mPopRecallTipDlg.isShowing()){
   mPopRecallTipDlg.show();
  }
    
 }
 

 
 public void showGoldNotEnough(String text)
 {    	    	
	// The positive button opens ChargeActivity; the negative one only closes the alert.
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);   			
	alertDialog.setIcon(R.drawable.icon);        				
	alertDialog.setTitle(R.string.tips);
	alertDialog.setMessage(text);
	alertDialog.setPositiveButton(R.string.chargeTitle, new DialogInterface.OnClickListener() {				
		@Override
		public void onClick(DialogInterface dialog, int which) {
	        Intent intent = new Intent();
	        intent.setClass(MiliActionActivity.this, ChargeActivity.class);
	        startActivityForResult(intent, 0);		
		}
	});
	alertDialog.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {				
		@Override
		public void onClick(DialogInterface dialog, int which) {	
			
		}
	});
	alertDialog.show();              	    
 }   
  
 
 /*
  * end task result info, such as: end explore
  */

private String initExploreResult(ProtoPlayer.Explore explore) {
	
	// Builds the text from the "explore" game text, the wild tile name, the destination
	// coordinates and the event's description, which then receives one value through
	// String.format. The value is the first reaped amount, or else the summed force numbers, or
	// else the chest item's name. For example, forces of 10 and 5 give 15. Returns null when the
	// event mark has no effect entry.
	GameText gameText = ConfigRes.instance().getGameText(false);
	ExploreEvent exploreEvent = ConfigRes.instance().getExploreEvent(false);

	int event = explore.getMark();
	ExploreEvent.EventEffect effect = exploreEvent.getEventEffect(event);

	String content = null;
	if (effect != null) {
		content = gameText.get("explore");
		content += GameTypeName.getWildName(0);
		content += "(" + explore.getDest().getX() + ","
				+ explore.getDest().getY() + ")";
		content += effect.mEventDesc;
		ProtoPlayer.Corps corps = explore.getCorps();

		if (explore.getReapCount() > 0) {
			ProtoBasis.ResAmount res = explore.getReap(0);
			content = String.format(content, res.getAmount());
		} else if (corps.getForceCount() > 0) {
			int lost = 0;
			for (int i = 0; i < corps.getForceCount(); ++i) {
				ProtoPlayer.ForcesBranch forces = corps.getForce(i);
				lost += forces.getNumber();
			}
			content = String.format(content, lost);
		} else if (explore.getChest().getId() != 0) {
			ItemsAttribute.ItemInfos itemInfos = ConfigRes.instance()
					.getItemsAttribute(false)
					.getItemInfosById(explore.getChest().getCfgNo());
			if (itemInfos != null) {
				content = String.format(content, itemInfos.mName);
			}
		}
	}
	return content;
}
 
public void showEndTaskResultDialog(ProtoPlayer.Explore explore)
{
  // Same lifecycle as the recall dialog: built once with its result text and cleared by the
  // dismiss listener. While one is held, a new result is not shown; the held dialog is only
  // reshown if hidden.
  if (mEndTaskResultDlg==null)
  {   
	  mEndTaskResultDlg = new Dialog(this, R.style.comdialog); 
    
    View popDlgView = getLayoutInflater().inflate(R.layout.endtask_result, null);
    TextView taskResultDes = (TextView)popDlgView.findViewById(R.id.tv_taskResultDes);
    String result = initExploreResult(explore);
    taskResultDes.setText(result);
      
    //close the result dialog box
    Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_confirm);
    closeDialog.setOnClickListener(new View.OnClickListener() {
  public void onClick(View v) {
   if (mEndTaskResultDlg !=null)
   {
    mEndTaskResultDlg.dismiss();
    mEndTaskResultDlg=null;
   }
  }
    });
    
    mEndTaskResultDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
 			@Override
			public void onDismiss(DialogInterface dialog) {
			  if ( mEndTaskResultDlg !=null){
				  mEndTaskResultDlg =null;
			  }
			}
		}); 
    
    mEndTaskResultDlg.setContentView(popDlgView);
    mEndTaskResultDlg.show(); }
  else if (!mEndTaskResultDlg.isShowing()){
	  mEndTaskResultDlg.show();
  }
   
}

/* union military action parser:
 * keeps the ui consistent with the player's military action
 * */

//union data parser
protected void initUnionData()
{
	  // Unlike initData, this does not clear the list, so it must run after initData, which
	  // empties the layout; union rows are appended after the player's.
	  LinearLayout actionLayout = (LinearLayout)this.findViewById(R.id.ll_miliactionlist);
	  GmUnionTimerQueue queue = GmCenter.instance().getUnionTimerQueue();
	  mUnionMilitaryActions.clear();
	  mIdToUnionMiliActions.clear();
	  mUnionRedAlerts.clear();
	  mIdToUnionRedAlerts.clear();
	  if (queue.getActionSize()>0 || queue.getRedAlertSize()>0)
	  {
		  GmTimerQueue playerqueue = GmCenter.instance().getGmTimerQueue();
		  // The divider is added only when player rows exist above it. It carries no tag, and
		  // union lookups go through getUnionActionView, which skips untagged children.
		  if (playerqueue.getActionSize()>0 || playerqueue.getRedAlertSize()>0)
		  {
			  ImageView partline = new ImageView(this);
			  partline.setImageResource(R.drawable.line);
			  actionLayout.addView(partline);
			  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 10);
			  params.setMargins(0, 5, 0, 5);
			  partline.setLayoutParams(params); 
		  }
	   
		  int i = 0;
	   
		  if (queue.getActionSize()>0)
		  {
			  mUnionMilitaryActions.clear();
			  mIdToUnionMiliActions.clear();
			  queue.getUnionMiliActions(mUnionMilitaryActions);
	    
			  for (i = 0; i < mUnionMilitaryActions.size(); i++)
			  {
				  GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mUnionMilitaryActions.get(i);
				  mIdToUnionMiliActions.put(unionMilitaryAction.mId, unionMilitaryAction);
			  }
	    
			  initUnionMiliActions(actionLayout);
		  }
	   
		  if (queue.getRedAlertSize()>0)
		  {
			  mUnionRedAlerts.clear();
			  mIdToUnionRedAlerts.clear();
			  queue.getUnionRedAlerts(mUnionRedAlerts); 
	    
			  for (i = 0 ; i<mUnionRedAlerts.size();i++)
			  {
				  GmDelayEvent.GmUnionRedAlert unionRedAlert = mUnionRedAlerts.get(i);
				  mIdToUnionRedAlerts.put(unionRedAlert.mTaskId, unionRedAlert);
			  }
	    
			  initUnionRedAlerts(actionLayout);
		  }
	   
		  // Registers the same "militaryaction" task name as initData, with the same 1000 ms delay
		  // and period.
		  TaskManager task = GmCenter.instance().getTaskManager();
		  CommonTimerTask timerTask = new CommonTimerTask(this);
		  task.addTask("militaryaction", timerTask, 1000, 1000);
	   }

} 
	    
protected void initUnionMiliActions(LinearLayout linearLayout)
{  
  LayoutInflater layoutIn = this.getLayoutInflater();
  long curTime = System.nanoTime()/1000000;
  for(int i = 0; i < mUnionMilitaryActions.size(); i++)
  {
   GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mUnionMilitaryActions.get(i);
   View itemView = layoutIn.inflate(R.layout.unionmiliaction_item, null);
   Button btn = (Button)itemView.findViewById(R.id.btn_selectok);
   btn.setTag(unionMilitaryAction.mId + 1); 

   
   TextView textView = (TextView)itemView.findViewById(R.id.tv_actiontype);
   Player.GmPlayer gmPlayer = GmCenter.instance().getPlayer();
   // Attack and reinforce rows both use LookupUnionBattleClick. In both, the button ends up hidden
   // exactly when mUnionAuthority is 1.
   if(GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK == unionMilitaryAction.mActionType)
   {
    textView.setText(this.getString(R.string.attack));
    btn.setOnClickListener(new LookupUnionBattleClick());
    
    if (gmPlayer.mUnionAuthority != 3 && 
    		gmPlayer.mUnionAuthority != 2 &&
    		gmPlayer.mUnionAuthority == 1)
    {
    	btn.setVisibility(android.view.View.INVISIBLE);
    }
    
   } else if(GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE == unionMilitaryAction.mActionType)
   {
	 textView.setText(this.getString(R.string.reinforce));
	 btn.setOnClickListener(new LookupUnionBattleClick());
		    
	 if (gmPlayer.mUnionAuthority != 3 && 
	    		gmPlayer.mUnionAuthority != 2 &&
	    		gmPlayer.mUnionAuthority == 1)
	 {
	    btn.setVisibility(android.view.View.INVISIBLE);
	 }
   }
   
   textView =(TextView)itemView.findViewById(R.id.tv_target);
   // For union actions mDestPos is a territory id, not coordinates; the name shown comes from the
   // union city config entry with that id.
   int territoryId = unionMilitaryAction.mDestPos; 
   UnionCityInfo.UcityInfo ucityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(territoryId);
   textView.setText(ucityInfo.mCityName);    
  
   // corps info
   for(int k =0;k<unionMilitaryAction.mCorps.getCount();k++)
	{
	 City.GmSoldier gmSoldier = unionMilitaryAction.mCorps.getByIndex(k);
	 if(gmSoldier.mType == 0)
	 {
	  TextView textView1=(TextView)itemView.findViewById(R.id.tv_footmannums);
	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }else if(2 == gmSoldier.mType)
	 {
	  TextView textView1=(TextView)itemView.findViewById(R.id.tv_arrowmannums);
	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }else if(1 == gmSoldier.mType)
	 {
		 TextView textView1=(TextView)itemView.findViewById(R.id.tv_cavalrymannums);	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }else if(3 == gmSoldier.mType)
	 {
	  TextView textView1=(TextView)itemView.findViewById(R.id.tv_tanknums);	  
	  textView1.setText(Integer.toString(gmSoldier.mNumber));
	 }
	}
    
   // set remain time
   TextView textView1=(TextView)itemView.findViewById(R.id.tv_remaintime);
   // Same clamped countdown as the player rows; the union tick later switches finished rows to
   // fixed messages.
   long offTime = curTime - unionMilitaryAction.mStartTime;
   long remainTime = (unionMilitaryAction.mDuration-offTime)/1000;
   if (remainTime <= 0)
    remainTime = 0;
    
   String strTime = GmTools.formatTime(remainTime);
   textView1.setText(strTime);
  
   itemView.setTag(unionMilitaryAction.mId);
   linearLayout.addView(itemView);
  }
}

protected void initUnionRedAlerts(LinearLayout linearLayout)
{
  LayoutInflater layoutIn = this.getLayoutInflater();
  long curTime = System.nanoTime()/1000000;
  for(int i=0;i<mUnionRedAlerts.size();i++)
  {
   GmDelayEvent.GmUnionRedAlert unionRedAlert = mUnionRedAlerts.get(i);
   View itemView= layoutIn.inflate(R.layout.unionmiliaction_item, null);
   TextView textView = (TextView)itemView.findViewById(R.id.tv_actiontype);
   
   // Built like initRedAlerts, but the target shows the battle site city name and the hidden
   // button opens the union report screen.
   String tmpString = String.format(this.getString(R.string.beattackTitle),unionRedAlert.mAggrName);
   textView.setText(tmpString);
   
   Button btn = (Button)itemView.findViewById(R.id.btn_selectok);
   btn.setTag(unionRedAlert.mTaskId + 1);
   btn.setOnClickListener(new LookupUnionRedAlertBattle());
   btn.setVisibility(android.view.View.INVISIBLE);
   
   TextView textView1=(TextView) itemView.findViewById(R.id.tv_target);
   String region = this.getString(R.string.battleSiteDesc);
   tmpString = String.format(region, unionRedAlert.mCityName);
   textView1.setText(tmpString);   
   
   for(int j =0;j<unionRedAlert.mCorps.getCount();j++)
   {
    City.GmSoldier gmSoldier = unionRedAlert.mCorps.getByIndex(j);
    if(gmSoldier.mType == 0)
    {
     TextView textView2 =(TextView)itemView.findViewById(R.id.tv_footmannums);
     textView2.setText(Integer.toString(gmSoldier.mNumber));
    }
    else if(2 == gmSoldier.mType)
    {
     TextView textView2 =(TextView)itemView.findViewById(R.id.tv_arrowmannums);
     textView2.setText(Integer.toString(gmSoldier.mNumber));
    }
    else if(1 == gmSoldier.mType)
    {
    	TextView textView2 =(TextView)itemView.findViewById(R.id.tv_cavalrymannums);
     textView2.setText(Integer.toString(gmSoldier.mNumber));
    }
    else if(3 == gmSoldier.mType)
    {
     TextView textView2=(TextView)itemView.findViewById(R.id.tv_tanknums);
     textView2.setText(Integer.toString(gmSoldier.mNumber));
    }   
   }
   
   TextView textView2=(TextView)itemView.findViewById(R.id.tv_remaintime);
   long offTime = curTime - unionRedAlert.mStartTime;
   long remainTime = (unionRedAlert.mDuration-offTime)/1000;
   if (remainTime <= 0)
    remainTime = 0;
      
   String strTime = GmTools.formatTime(remainTime);
   textView2.setText(strTime);
 
   itemView.setTag(unionRedAlert.mTaskId);
   linearLayout.addView(itemView);
  }
} 
 
 // show union recall dialog
 public void showPopUnionRecallDialog() {

	  // Same lifecycle as showPopRecallDialog, but priced by recall scheme 2 and checked against
	  // the union's gold instead of the player's.
	  if (mPopUnionRecallTipDlg == null)
	  {   
		  
	 mPopUnionRecallTipDlg = new Dialog(this, R.style.comdialog);
    
     View popDlgView = getLayoutInflater().inflate(R.layout.unionrecall,null);
     //close the recall dialog box
     Button closeDialog = (Button)popDlgView.findViewById(R.id.btn_closeDialog);
     closeDialog.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
		  if (mPopUnionRecallTipDlg!=null)
		  {
			  mPopUnionRecallTipDlg.dismiss();
			  mPopUnionRecallTipDlg = null;
		  }
		 }
     });
     
     // Cost and union balance are read once here, when the dialog is built, and compared in the OK
     // handler below.
     RecallCorps.RecallScheme recallScheme = ConfigRes.instance().getRecallCorps(false).getInfos(2);
     mUnionNeedGold = recallScheme.mConsGold;
     TextView RecallConsumeTips = (TextView)popDlgView.findViewById(R.id.RecallConsumeTips);
     String source = "%1$b<font color='#FFAE00'>%2$b</font>%3$b";
     String tmpTip1 = source.replace("%1$b", getString(R.string.RecallConsumeTip1));
     String tmpTip2 = tmpTip1.replace("%2$b", Integer.toString(mUnionNeedGold));
     String tmpTip3 = tmpTip2.replace("%3$b", getString(R.string.GoldLabel));
     RecallConsumeTips.setText(Html.fromHtml(tmpTip3)); 
     
     Union.GmUnionResource unionRes = new Union.GmUnionResource();
     GmCenter.instance().getUnionResourceInfo().getUnionResource(unionRes);
     mUnionHaveGold = (int)unionRes.mGold;
     TextView AccountSurplusTips = (TextView)popDlgView.findViewById(R.id.AccountSurplusTips);
     tmpTip1 = source.replace("%1$b", getString(R.string.AccountSurplusTip1));
     tmpTip2 = tmpTip1.replace("%2$b", Integer.toString(mUnionHaveGold));
     AccountSurplusTips.setText(Html.fromHtml(tmpTip2.replace("%3$b", getString(R.string.GoldLabel))));
    
     Button recallOk = (Button) popDlgView.findViewById(R.id.btn_recallOk);
     recallOk.setOnClickListener(new View.OnClickListener() {
     public void onClick(View v) {
    
      
        // There is no status check here; LookupUnionBattleClick opens the dialog only for an
        // action not in status 178 that is still within its duration. The request carries
        // mUnionTaskId both as the instruction id and as the task id, and is tagged 2028, so
        // onUnionRecallCorpsResp answers it.
        if (mUnionHaveGold < mUnionNeedGold){  
         mPopUnionRecallTipDlg.dismiss(); 
         showGoldNotEnough(getString(R.string.accountLackTip));
        }
        else
        {     
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction
         .newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_RECALL);
        cmd.setId(mUnionTaskId);
        
        ProtoAlliance.AllianceRecallCorps.Builder recallBuilder = ProtoAlliance.AllianceRecallCorps.newBuilder();
        
        recallBuilder.setCmd(cmd);
        recallBuilder.setTaskId(mUnionTaskId);
        NetBusiness.unionRecallCorps(recallBuilder.build(), 2028);
        mPopUnionRecallTipDlg.dismiss();
        showNetDialog(MiliActionActivity.this.getString(R.string.dataRequesting));
        }
      }
    });
    
    
    Button recallCancel = (Button) popDlgView.findViewById(R.id.btn_recallCancel);
    recallCancel.setOnClickListener(new View.OnClickListener() {
     public void onClick(View v) {
      if (mPopUnionRecallTipDlg!=null)
      {
    	  mPopUnionRecallTipDlg.dismiss();
    	  mPopUnionRecallTipDlg=null;
      }
     }
    });
    
    mPopUnionRecallTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
		  if (mPopUnionRecallTipDlg!=null){
			  mPopUnionRecallTipDlg=null;
		  }
		}
	}); 
    
    mPopUnionRecallTipDlg.setContentView(popDlgView);
    mPopUnionRecallTipDlg.show(); }
  else if (!mPopUnionRecallTipDlg.isShowing())
  {
	  mPopUnionRecallTipDlg.show();
  }
} 

 // find the union action view by its tag; views without a tag are skipped
 protected View getUnionActionView(long actionId, LinearLayout actionLayout)
 {
  for(int i = 0; i < actionLayout.getChildCount(); i++)
  {
   View actView = actionLayout.getChildAt(i);
   if (actView.getTag() != null){
     long tagID = ((Long)actView.getTag()).longValue();
     if (actionId == tagID)
      return actView;
   }
  }
  return null;
 }
 
 /*
  * update time for union player's military action
  */
 protected void updateUnionTimerCount()
 {
	 // Tick pass for the union rows, mirroring the player pass with union statuses. Past the
	 // duration, 178 shows a finished message, 191 the war-start or arrival notice, and 190
	 // canceled; only an attack at 178 shows the lookup button. Union entries change status only
	 // through server replies, never in this pass.
	 LinearLayout actionLayout = (LinearLayout)this.findViewById(R.id.ll_miliactionlist);
 
	 long curTime = System.nanoTime()/1000000;
	 for(int i=0;i<mUnionMilitaryActions.size();i++)
	 {
		 GmDelayEvent.GmUnionMilitaryAction tmpAction = mUnionMilitaryActions.get(i);
   
		 long actionId = tmpAction.mId;
		 View view = getUnionActionView(actionId, actionLayout);
		 TextView textView = (TextView)view.findViewById(R.id.tv_remaintime);
		 if (textView!=null)
		 {
			 // set union mili action remain time
			 GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(actionId);
			 long offTime = curTime-unionMilitaryAction.mStartTime;
			 if (unionMilitaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK)
			 {
				 if ( offTime > unionMilitaryAction.mDuration&&  178 == unionMilitaryAction.mEventStatus)
				 {
					 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
					 textView1.setVisibility(View.INVISIBLE);
					 TextView textView2= (TextView)view.findViewById(R.id.tv_remaintimedesc);
					 textView2.setText(this.getString(R.string.attackover));
					 textView2.setTextColor(this.getResources().getColor( R.color.Orange));
					 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
					 Button btn =(Button) relative.getChildAt(0);
					 btn.setText(this.getString(R.string.lookup));
					 // setVisibility(0) is View.VISIBLE, so the lookup button appears for finished
					 // union attacks.
					 btn.setVisibility(0);
				 }else
					 if ( offTime > unionMilitaryAction.mDuration&&  191 == unionMilitaryAction.mEventStatus)
					 {    
						 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
						 textView1.setVisibility(View.INVISIBLE);
						 TextView textView2= (TextView)view.findViewById(R.id.tv_remaintimedesc);
						 textView2.setText(this.getString(R.string.WarWillStart));
						 textView2.setTextColor(this.getResources().getColor( R.color.Orange));
						 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
						 Button btn =(Button) relative.getChildAt(0);
						 btn.setVisibility(View.INVISIBLE);
					 }else if ( offTime > unionMilitaryAction.mDuration&&  190 == unionMilitaryAction.mEventStatus)
					 {    
						 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
						 textView1.setVisibility(View.INVISIBLE);
						 textView= (TextView)view.findViewById(R.id.tv_remaintimedesc);
						 textView.setText(this.getString(R.string.TaskBeCanceled));
						 textView.setTextColor(this.getResources().getColor( R.color.Orange));
						 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
						 Button btn =(Button) relative.getChildAt(0);
						 btn.setVisibility(View.INVISIBLE);
		    
					 }else
					 {
						 // update remain time
						 long remainTime = (unionMilitaryAction.mDuration-offTime)/1000;
						 if (remainTime <= 0)
							 remainTime = 0;
		   
						 String strTime = GmTools.formatTime(remainTime);
						 textView.setText(strTime);
		   
					 }
			 }else if (unionMilitaryAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE)
			 {
				 if ( offTime > unionMilitaryAction.mDuration &&  178 == unionMilitaryAction.mEventStatus)
				 {    
					 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
					 textView1.setVisibility(View.INVISIBLE);
					 TextView textView2= (TextView)view.findViewById(R.id.tv_remaintimedesc);
					 textView2.setText(this.getString(R.string.actionover));
					 textView2.setTextColor(this.getResources().getColor( R.color.Orange));
					 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
					 Button btn =(Button) relative.getChildAt(0);
					 btn.setVisibility(View.INVISIBLE);
				 }else if ( offTime > unionMilitaryAction.mDuration &&  191== unionMilitaryAction.mEventStatus)
				 {    
					 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
					 textView1.setVisibility(View.INVISIBLE);
	  
					 textView1= (TextView)view.findViewById(R.id.tv_remaintimedesc);
					 textView1.setText(this.getString(R.string.CorpsWillArrive));
					 textView1.setTextColor(this.getResources().getColor( R.color.Orange));
					 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
					 Button btn =(Button) relative.getChildAt(0);
					 btn.setVisibility(View.INVISIBLE);
				 }else if ( offTime > unionMilitaryAction.mDuration &&  190 == unionMilitaryAction.mEventStatus)
				 {    
					 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
					 textView1.setVisibility(View.INVISIBLE);
		   
					 textView= (TextView)view.findViewById(R.id.tv_remaintimedesc);
					 textView.setText(this.getString(R.string.TaskBeCanceled));
					 textView.setTextColor(this.getResources().getColor( R.color.Orange));
					 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
					 Button btn =(Button) relative.getChildAt(0);
					 btn.setVisibility(View.INVISIBLE);
				 }else
				 {
					 // update remain time
					 long remainTime = (unionMilitaryAction.mDuration-offTime)/1000;
					 if (remainTime <= 0)
						 remainTime = 0;
		  
					 String strTime = GmTools.formatTime(remainTime);
					 textView.setText(strTime);
				 }
			 }
		 }
	 }
	 // Union alerts use the same 194 and 192 rules as player alerts and otherwise count down.
	 for (int j=0;j<mUnionRedAlerts.size();j++)
	 {
		 GmDelayEvent.GmUnionRedAlert tmpRedAlert = mUnionRedAlerts.get(j);
   
		 long actionId = tmpRedAlert.mTaskId;
		 View view = getUnionActionView(actionId, actionLayout);  
		 TextView textView = (TextView)view.findViewById(R.id.tv_remaintime);
		 if (textView!=null)
		 {
			 // set red alert remain time
			 GmDelayEvent.GmUnionRedAlert unionRedAlert = mIdToUnionRedAlerts.get(actionId);
			 long offTime = curTime-unionRedAlert.mStartTime;
			 if (offTime > unionRedAlert.mDuration && 194 == unionRedAlert.mEventStatus)
			 {
    
				 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
				 textView1.setVisibility(View.INVISIBLE);
    
				 TextView textView2 =(TextView) view.findViewById(R.id.tv_remaintimedesc);
				 textView2.setText(this.getString(R.string.attackover));
				 textView2.setTextColor(this.getResources().getColor(R.color.Orange));
    
				 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
				 Button btn = (Button)relative.getChildAt(0);
				 btn.setText(this.getString(R.string.lookup));
				 btn.setVisibility(android.view.View.VISIBLE);
			 }
			 else if (offTime > unionRedAlert.mDuration && 192 == unionRedAlert.mEventStatus)
			 {    
				 TextView textView1=(TextView)view.findViewById(R.id.tv_remaintime);
				 textView1.setVisibility(View.INVISIBLE);
    
				 textView= (TextView)view.findViewById(R.id.tv_remaintimedesc);
				 textView.setText(this.getString(R.string.WarWillStart));
				 textView.setTextColor(this.getResources().getColor( R.color.Orange));
				 RelativeLayout relative =  (RelativeLayout) view.findViewById(R.id.rl_selectok);
				 Button btn =(Button) relative.getChildAt(0);
				 btn.setVisibility(View.INVISIBLE);
			 }else
			 {
				 // update remain time
				 long remainTime = (unionRedAlert.mDuration-offTime)/1000;
				 if (remainTime <= 0)
				 { 
					 remainTime = 0;
	     
				 }
   
				 String strTime = GmTools.formatTime(remainTime);
				 textView.setText(strTime);
			 }
		 }
	 }
 }


protected void completeUnionAction(long taskId)
{
  // Union counterpart of completeAction: any union action gets status 178 and an alert gets 194,
  // with the start set to now and the duration to 0, so the next tick shows them finished. Ids in
  // neither map are ignored.
  if (mIdToUnionMiliActions.containsKey(taskId))
  {
   GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(taskId);
   unionMilitaryAction.mStartTime = System.nanoTime()/1000000;
   unionMilitaryAction.mDuration = 0;
   unionMilitaryAction.mEventStatus = 178;  
  }else if (mIdToUnionRedAlerts.containsKey(taskId))
  {
   GmDelayEvent.GmUnionRedAlert unionRedAlert = mIdToUnionRedAlerts.get(taskId);
   
   unionRedAlert.mStartTime = System.nanoTime()/1000000;
   unionRedAlert.mDuration = 0; 
   unionRedAlert.mEventStatus = 194;
  }
 }
 
 protected boolean onUnionMailListResp(ProtoPlayer.Maillist answer, int error)
 { 
  if (answer!=null && error==0)
  {
   // Looks only at type 9 mails. Like onMailListResp, it completes attack actions, skipping
   // reinforce ones, and any alert with the same task id.
   for(int i=0;i<answer.getMailListCount();i++)
   {
    ProtoPlayer.Information information = answer.getMailList(i);
    int infoType = information.getType().getNumber();
    switch(infoType)
    {    
    case 9:
     //mail_t_union_battlereport
     long taskId = information.getReport().getTaskId();
     if (mIdToUnionMiliActions.containsKey(taskId))
     {
      GmDelayEvent.GmUnionMilitaryAction militaryAction = mIdToUnionMiliActions.get(taskId);
      if (militaryAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK)
       completeUnionAction(taskId);
     }else if (mIdToUnionRedAlerts.containsKey(taskId))
     {
      completeUnionAction(taskId);
	 }
     break;
    }
   }
   return true;
  }
  return true;
 }
 
  protected void CancelUnionAction(long taskId)
 {
  // Status 190 is the value the union tick shows as canceled; unknown ids are ignored.
  GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(taskId);
  if (unionMilitaryAction!=null)
  {
   unionMilitaryAction.mStartTime = System.nanoTime()/1000000;
   unionMilitaryAction.mDuration = 0; 
   unionMilitaryAction.mEventStatus = 190;
  }
 } 
 
 
protected boolean onUnionRecallCorpsResp(ProtoBasis.CommonAnswer answer,int error)
{
  cancelNetDialog();
  if (answer!=null && error==0)
  { 
   // On a match with mUnionTaskId the action is marked canceled and AL_GET_VAR_DAT is requested
   // with the same id; onUnionVarDataResp then completes reinforce actions from that reply.
   long taskId = answer.getCmd().getId();
   if (taskId == mUnionTaskId)
   {
    CancelUnionAction(mUnionTaskId); 
    // when union recallcorps, need to update corps info, 
    // request ALGetVarData 
	ProtoBasis.CommonReq.Builder req = ProtoBasis.CommonReq.newBuilder();
	ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
	cmdBuilder.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
	cmdBuilder.setId(mUnionTaskId);
	req.setCmd(cmdBuilder);
	NetBusiness.getAllianceVarData(req.build());
   }
  }else
  {
	// The error shown is the answer's own error code when a reply object arrived, and the arg2
	// error otherwise.
	showErrorDialog(answer != null ? answer.getErrCode().getNumber() : error);
  }
  return true;
}
 
 protected boolean onUnionVarDataResp(ProtoAlliance.AllianceVarDatPack answer,int error)
 {
	 cancelNetDialog();
	 if (answer!=null && error==0)
	 {
		 // Only reinforce actions are completed, so status 178 replaces the 190 set by
		 // CancelUnionAction and the tick shows the finished text. Union attacks stay in 190.
		 long taskId = answer.getCmd().getId();
		 GmDelayEvent.GmUnionMilitaryAction militaryAction = mIdToUnionMiliActions.get(taskId);
		 if (militaryAction!=null)
		 {
			 if (GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE == militaryAction.mActionType)
			 {
				 completeUnionAction(taskId);
			 }
		 }
	 }
	 return true;
 }
 
 /*
 * union battle information
 */
 protected boolean  onUnionBattleInfomation(ProtoPlayer.Information answer,int error)
 {
  if (answer!=null && error==0)
  {
   // Type 9 reports complete any union action or alert with the report's task id; other types are
   // ignored.
   int infoType = answer.getType().getNumber();
   switch(infoType){   
   case 9://union_battle report
    long taskId = answer.getReport().getTaskId();
    if (mIdToUnionMiliActions.containsKey(taskId) || mIdToUnionRedAlerts.containsKey(taskId))
    {
    	completeUnionAction(taskId);  
    }  
    break;
   
   }
  }
  return true;
 }
 
 private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer,int error){
		// Rebuilds every row, player rows first because initData clears the layout.
		// initUnionMiliActions then reads mUnionAuthority again when deciding button visibility,
		// and both calls register the timer task again.
		if (answer!=null && error==0)
		{
			//to update the ui element
			initData();   
			initUnionData();
		}
 } 
 
public class LookupUnionRedAlertBattle implements View.OnClickListener
 {
  public void onClick(View v)
  {
   // Same as LookupRedAlertBattle, but opens screen 104.
   long id = (Long)v.getTag() - 1;
   MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
   GmMail.MailOnePackage onePackage = dataPack.getbtReportByTaskID(id);
   
   ProtoPlayer.Information information = onePackage.mInformation;
   ProtoPlayer.Report report = information.getReport();
   
   Intent intent = new Intent();
   intent.putExtra("screenid", 104);
   intent.putExtra("arg1", report.getId());
   intent.putExtra("arg2", report.getDestType().getNumber());
   intent.setClass(MiliActionActivity.this, MainActivity.class);
   startActivityForResult(intent, 0);
  }
 }
 
 public class LookupUnionBattleClick implements View.OnClickListener
 {
  public void onClick(View v)
  {
   long id = ((Long)v.getTag())-1;   
   GmDelayEvent.GmUnionMilitaryAction unionMilitaryAction = mIdToUnionMiliActions.get(id);
   // Mirrors LookupBattleClick with 178 as the finished status. An action within its duration
   // opens the union recall dialog; a finished or missing one opens the report at screen 104,
   // found in the same battle mail pack.
   if (unionMilitaryAction !=null && 178!= unionMilitaryAction.mEventStatus)
   {
    long curTime = System.nanoTime()/1000000;
    long offTime = curTime - unionMilitaryAction.mStartTime;
    if (offTime < unionMilitaryAction.mDuration)
    {
     mUnionTaskId=id;
     showPopUnionRecallDialog();   
    } 
    return;
   }
   else
   {
	   MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
	   GmMail.MailOnePackage onePackage = dataPack.getbtReportByTaskID(id);
       ProtoPlayer.Report report = onePackage.mInformation.getReport();
	    
	   Intent intent = new Intent();
	   intent.putExtra("screenid", 104); 
	   intent.putExtra("arg1", report.getId());
	   intent.putExtra("arg2", report.getDestType().getNumber());
	   intent.setClass(MiliActionActivity.this, MainActivity.class);
	   startActivityForResult(intent, 0);
    }
  }
 }
}
