/*
 * Shows the player's military actions and incoming red alerts as one list of rows, each with a
 * live countdown or count-up, and lets the player recall an action for gold. onCreate builds the
 * rows once from the game's timer queue through initData. Every timer tick runs timerCall, which
 * posts what 5 to MsgHandle so that updateTimerCount repaints the rows on the handler's thread and
 * moves statuses forward. Socket replies arrive through socketHandleMsg and mark actions finished
 * or cancelled through completeAction and cancelAction, which the next tick then shows. A
 * background DlgThread waits for the close button to be laid out, then posts what 100 so the guide
 * dialog is created.
 */
package com.evnomex.gameguider;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;
import gameengine.utils.LongMap;

import java.util.ArrayList;

/**
 * The activity is both the timer callback (ICommonTimerCall) and a socket listener, so its
 * teardown must cancel the "militaryaction" task and remove the listener, as onKeyDown and
 * shutMiliActionGuiderWindow both do.
 */
public class MiliActionGuider extends CommonActivity implements ICommonTimerCall, SocketMsgListener
{
	/**
	 * Static handle to the open guider: set in onCreate, cleared on back or on
	 * shutMiliActionGuiderWindow, and used by that method to finish the activity.
	 */
	public static MiliActionGuider instance;
	
	/**
	 * Military actions by mId, for constant-time lookup from socket replies and from
	 * updateTimerCount; filled together with mMilitaryActions in initData.
	 */
	private LongMap<GmDelayEvent.GmMilitaryAction> mIdToMiliActions = new LongMap<GmDelayEvent.GmMilitaryAction>();
	/**
	 * The same actions in queue order; row order in the list layout and the per-tick loop order
	 * both follow it.
	 */
	private ArrayList<GmDelayEvent.GmMilitaryAction> mMilitaryActions = new ArrayList<GmDelayEvent.GmMilitaryAction>();
	/**
	 * Red alerts by mTaskId, not mId, because the rows, the completion reports and the lookups all
	 * use the task id for alerts.
	 */
	private LongMap<GmDelayEvent.GmRedAlert> mIdToRedAlerts = new LongMap<GmDelayEvent.GmRedAlert>();
	private ArrayList<GmDelayEvent.GmRedAlert> mRedAlerts = new ArrayList<GmDelayEvent.GmRedAlert>();
	/**
	 * Recall confirmation dialog; non-null only while it exists, and its dismiss listener resets
	 * it so the next showPopRecallDialog builds a fresh one.
	 */
	protected Dialog mPopRecallTipDlg;
	/**
	 * Gold snapshots taken only when the recall dialog is built; a reused dialog compares the
	 * numbers from that moment.
	 */
	private int mHaveGold = 0;
	private int mNeedGold = 0;

	/**
	 * Id of the action the recall dialog acts on; it is sent in CANCEL_TASK and must equal the id
	 * echoed in the cancel reply for onCancelTaskResp to act.
	 */
	private long mTaskId = 0;
	
	private GuiderParameters.StartGuideParam mGuideParam = null; 
    private Button mCloseBtn = null;
	/**
	 * Created during construction on the main thread, so its messages run on the main looper,
	 * where view updates are allowed.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
    /**
     * Polling thread that triggers the guide dialog; its flag is cleared on back so the loop ends.
     */
    private DlgThread mDlgThread = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Order matters: the content view must be set before findViewById and initData, and
		// mCloseBtn must exist before DlgThread starts polling its position.
		super.onCreate(savedInstanceState);
        
        // Guide parameters come from the starting intent and are passed unchanged to
        // GuiderDialogManager when message 100 arrives.
        mGuideParam = (GuiderParameters.StartGuideParam)getIntent().getSerializableExtra("StartGuideParam");
        
        setContentView(R.layout.layout_miliaction);

        instance = this;

        mCloseBtn = (Button)findViewById(R.id.btn_close);
        
        initData();

	    // Registered after the rows exist, so socket replies that look up tasks find the maps
	    // already filled.
	    NetBusiness.PutSokcetListener(this);
        
        mDlgThread = new DlgThread();
        mDlgThread.start();
	}
	
	
	public String int2String(int data)
	{
		return Integer.toString(data);
	}
	
    /**
     * Maps a destination type code to its label through an if-chain; any code not listed, 1 for
     * example, falls through to a single space rather than null.
     */
    protected String getDestTypeName(int destType)
    {
    	 String destTypeName = " ";
    	 
	     if (4 == destType)
	     {
	    	 destTypeName = getString(R.string.t_farmland);
	     }
	     else if (2 == destType)
	     {
	    	 destTypeName = getString(R.string.t_forest);
	     }
	     else if (5 == destType)
	     {
	    	 destTypeName = getString(R.string.t_ironmine);
	     }
	     else if (3 == destType)
	     {
	    	 destTypeName = getString(R.string.t_mineral);
	     }
	     else if (9 == destType)
	     {
	    	 destTypeName = getString(R.string.t_lakes);
	     }
	     else if (6 == destType)
	     {
	    	 destTypeName = getString(R.string.t_mountainfort);
	     }
	     else if (7 == destType)
	     {
	    	 destTypeName = getString(R.string.t_maincity);
	     }
	     else if (8 == destType)
	     {
	    	 destTypeName = getString(R.string.t_subcity);
	     }
	     
	     return destTypeName;
    }

    /**
     * Builds the rows only when the timer queue holds at least one action or alert; with an empty
     * queue the layout is left untouched and no timer task is registered, so updateTimerCount
     * never runs.
     */
    protected void initData()
    {
    	GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
        if (timerQueue.getActionSize() > 0 || timerQueue.getRedAlertSize() > 0)
        {
        	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_miliactionlist);
        	
        	// Clears any earlier rows so a second call does not duplicate them; each id must match
        	// exactly one row for getActionView.
        	if (linearLayout.getChildCount() > 0)
        	{
        		linearLayout.removeAllViews();
        	}

            if (timerQueue.getActionSize() > 0)
            {
            	mMilitaryActions.clear();
            	mIdToMiliActions.clear();
        	    // The list and the map are cleared first and then refilled from the queue, so both
        	    // always hold the same set of actions.
        	    timerQueue.getMiliActions(mMilitaryActions);
				for (int i = 0; i < mMilitaryActions.size(); i++)
				{
					GmDelayEvent.GmMilitaryAction gmAction = mMilitaryActions.get(i);
					mIdToMiliActions.put(gmAction.mId, gmAction);
				}
            	
        	    initMiliActions(linearLayout);
            }
            if (timerQueue.getRedAlertSize() > 0)
            {
            	mRedAlerts.clear();
            	mIdToRedAlerts.clear();
            	timerQueue.getRedAlerts(mRedAlerts);
	           	for (int i = 0; i < mRedAlerts.size(); i++)
	           	{
	           		GmDelayEvent.GmRedAlert gmRedAlert = mRedAlerts.get(i);
	           		// Alerts are keyed by mTaskId, which must not collide with any military
	           		// action's mId, because getActionView returns the first row whose tag matches.
	           		mIdToRedAlerts.put(gmRedAlert.mTaskId, gmRedAlert);
	           	}
           	
        	    initRedAlerts(linearLayout);
            }
    	    
	    	TaskManager taskManager = GmCenter.instance().getTaskManager();
		    CommonTimerTask ccommonTimerTask = new CommonTimerTask(this);
		    // Registers the repeating tick under the name "militaryaction"; onKeyDown and
		    // shutMiliActionGuiderWindow cancel it by that same name.
		    taskManager.addTask("militaryaction", ccommonTimerTask, 1000, 1000);            
        }
    }
    
    /**
     * Inflates one row per military action, fills its type label, target, route, troop counts and
     * initial time, and tags it with mId so updateTimerCount can find it later.
     */
    protected void initMiliActions(LinearLayout linearLayout)
    {	
    	LayoutInflater layoutIn = getLayoutInflater();
	
    	// System.nanoTime divided by 1,000,000 gives monotonic milliseconds; mStartTime is set on
    	// this same scale in completeAction and elsewhere, so the subtraction below stays
    	// meaningful.
    	long currTime = System.nanoTime();
    	currTime /= (1000 * 1000);
    	
    	long timerCount = 0;

		for (int i = 0; i < mMilitaryActions.size(); i++)
		{
			GmDelayEvent.GmMilitaryAction	gmAction = mMilitaryActions.get(i);
			
	    	View view = layoutIn.inflate(R.layout.miliaction_item, null);
			
			Button btnSelectOk = (Button)view.findViewById(R.id.btn_selectok);
			// The confirm button carries the id plus one, while the row itself is tagged with the
			// plain id at the end of the loop.
			btnSelectOk.setTag(Long.valueOf(gmAction.mId + 1));

			TextView actionType = (TextView)view.findViewById(R.id.tv_actiontype);
	    	if (GmDelayEvent.MiliActionType.MILIACTION_DISPATCH == gmAction.mActionType)
	    	{
	    		actionType.setText(getString(R.string.dispatch));
	    	}
	    	else if  (GmDelayEvent.MiliActionType.MILIACTION_EXPLORE == gmAction.mActionType)
	    	{
	    		actionType.setText(getString(R.string.explore));
	    	}
	    	else if (GmDelayEvent.MiliActionType.MILIACTION_MISSION == gmAction.mActionType)
	    	{
	    		actionType.setText(getString(R.string.mission));
	    	}
	    	else if (GmDelayEvent.MiliActionType.MILIACTION_ATTACK == gmAction.mActionType)
	    	{
	    		actionType.setText(getString(R.string.attack));
	    	}
			
			TextView tv_target = (TextView)view.findViewById(R.id.tv_target);
			// An action aimed at another player's tile shows the owner's name; with an empty owner
			// name the destination name is shown.
			if (!gmAction.mOwnerName.equals(""))
			{
				tv_target.setText(gmAction.mOwnerName);
			}
			else
			{
				tv_target.setText(gmAction.mDestName);
			}
			
			// Route text is "from(x,y)-->dest(x,y)" with coordinates cut to int, e.g. positions
			// 12.7,8.2 and 30.0,5.9 give "(12,8)" and "(30,5)".
			String sourName = gmAction.mFromName + "(" + (int)gmAction.mFromPos.x + "," + (int)gmAction.mFromPos.y + ")";
			String destName = gmAction.mDestName + "(" + (int)gmAction.mDestPos.x + "," + (int)gmAction.mDestPos.y + ")";
			
			String miliDesc = sourName + "-->" + destName;

			TextView tv_miliDesc = (TextView)view.findViewById(R.id.tv_miliDesc);
			tv_miliDesc.setTextColor(getResources().getColor(R.color.Orange));
			tv_miliDesc.setText(miliDesc);

			// Each soldier entry fills the count view for its type code (0, 2, 1 and 3 map to the
			// footman, arrowman, cavalry and tank views); any other code is skipped, and a type
			// with no entry keeps the layout's default text.
			for (int j = 0; j < gmAction.mCorps.getCount(); j++)
			{
				City.GmSoldier gmSoldier = gmAction.mCorps.getByIndex(j);
				if (gmSoldier.mType == 0)
				{
					TextView tv_footmannums = (TextView)view.findViewById(R.id.tv_footmannums);
					tv_footmannums.setText(Integer.toString(gmSoldier.mNumber));
				}
				else if (2 == gmSoldier.mType)
				{
					TextView tv_arrowmannums = (TextView)view.findViewById(R.id.tv_arrowmannums);
					tv_arrowmannums.setText(Integer.toString(gmSoldier.mNumber));
				}
				else if (1 == gmSoldier.mType)
				{
					TextView tv_cavalrymannums = (TextView)view.findViewById(R.id.tv_cavalrymannums);
					tv_cavalrymannums.setText(Integer.toString(gmSoldier.mNumber));
				}
				else if (3 == gmSoldier.mType)
				{
					TextView tv_tanknums = (TextView)view.findViewById(R.id.tv_tanknums);
					tv_tanknums.setText(Integer.toString(gmSoldier.mNumber));
				}
			}

			// 显示剩余时间
	    	if (gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_EXPLORE)
	    	{
				// Explorations show time by status: 162 counts down, 179 counts up toward the cap,
				// and 5 shows the full cap.
				TextView remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
                TextView remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
                long diff = 0;
                
                if (gmAction.mEventStatus == 162)
                {
                	// Remaining seconds are (duration - elapsed) / 1000, floored at zero: start
                	// 10,000 ms, now 25,000 ms and duration 60,000 ms give 45 seconds.
                	diff = currTime - gmAction.mStartTime;
                	timerCount = (gmAction.mDuration - diff) / 1000;
                	if (timerCount <= 0)
	                {
	                	timerCount = 0;
	                }
                }
                else if (gmAction.mEventStatus == 179)
                {
	                // Under 179 the time counts up as duration plus elapsed and is capped at
	                // EXPLORE_MAX_TIME seconds; the row also gets the exploring note and a
	                // relabelled button.
	                diff = currTime - gmAction.mStartTime;
                	timerCount = (gmAction.mDuration + diff) / 1000;
                	if (timerCount >= GmDelayEvent.EXPLORE_MAX_TIME / 1000)
	                {
	                	timerCount = GmDelayEvent.EXPLORE_MAX_TIME / 1000;
	                }
	                remaintimeNote.setText(getString(R.string.exploring));
	                btnSelectOk.setText(R.string.fuckover);
                }
                else if (gmAction.mEventStatus == 5)
                {
                	// Status 5 shows the capped exploring time straight away, with the same note
                	// and button label as 179.
                	timerCount = GmDelayEvent.EXPLORE_MAX_TIME / 1000;
                	remaintimeNote.setText(getString(R.string.exploring));
	                btnSelectOk.setText(R.string.fuckover);
                }
                String strTime = GmTools.formatTime(timerCount);
                remaintime.setText(strTime);
	    	}
	    	else
	    	{
				TextView remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
				
                // Every other action type uses the plain countdown, floored at zero so an overdue
                // action shows zero and never a negative time.
                long diff = currTime - gmAction.mStartTime;
                timerCount = (gmAction.mDuration - diff) / 1000;
                if (timerCount <= 0)
                {
                	timerCount = 0;
                }
		
                String strTime = GmTools.formatTime(timerCount);
				remaintime.setText(strTime);
	    	}
	    	
	    	// The row tag is what getActionView compares against, so it must be the same id used
	    	// as the key in mIdToMiliActions.
	    	view.setTag(gmAction.mId);
			linearLayout.addView(view);			
		}
    }
    
    /**
     * Tile labels for alert targets; unlike getDestTypeName, any code not listed, including 7 and
     * 8, returns null, so the caller handles those city codes itself.
     */
    protected String getTileName(int tileType)
    {
    	String tileTypeName = null;
    	if (4 == tileType)
    	{
    		tileTypeName = getString(R.string.t_farmland);
    	}
    	else if (2 == tileType)
    	{
    		tileTypeName = getString(R.string.t_forest);
    	}
    	else if (5 == tileType)
    	{
    		tileTypeName = getString(R.string.t_ironmine);
    	}
    	else if (3 == tileType)
    	{
    		tileTypeName = getString(R.string.t_mineral);
    	}
    	else if (6 == tileType)
    	{
    		tileTypeName = getString(R.string.t_mountainfort);
    	}
    	else if (9 == tileType)
    	{
    		tileTypeName = getString(R.string.t_lakes);
    	}
    	
    	return tileTypeName;
	}
    
    /**
     * Builds one row per red alert with the same item layout; the confirm button is hidden from
     * the start and only becomes visible once updateTimerCount sees status 194 past its deadline.
     */
    protected void initRedAlerts(LinearLayout linearLayout)
    {
    	LayoutInflater layoutIn = getLayoutInflater();
    	long currTime = System.nanoTime();
    	currTime /= (1000 * 1000);
		for (int i = 0; i < mRedAlerts.size(); i++)
		{
			GmDelayEvent.GmRedAlert	gmAction = mRedAlerts.get(i);
			
	    	View view = layoutIn.inflate(R.layout.miliaction_item, null);
	    	
			TextView actionType = (TextView)view.findViewById(R.id.tv_actiontype);
			// The title comes from a format resource with the aggressor's name as its single
			// argument.
			String tempString = String.format(getString(R.string.beattackTitle), gmAction.mAggrName);
			actionType.setText(tempString);
			
			Button btnSelectOk = (Button)view.findViewById(R.id.btn_selectok);			
			btnSelectOk.setTag(Long.valueOf(gmAction.mTaskId + 1));
			btnSelectOk.setVisibility(View.INVISIBLE);

			TextView tv_target = (TextView)view.findViewById(R.id.tv_target);
			tv_target.setText("");
			
			TextView tv_miliDesc = (TextView)view.findViewById(R.id.tv_miliDesc);
			String atkCityName = gmAction.mAggrCityName;
			String atkCitypPos = "(" + (int)gmAction.mAggrCityPos.x + "," + (int)gmAction.mAggrCityPos.y + ")";
			
			String defTileName = null;
			String defTilePos = null;
			// The defended tile gives either the city name or the tile-type label, followed by its
			// (x,y) position cut to int.
			int defTileType = gmAction.mAtkTile.mType;
			// main city (7) and sub city (8) show the city name instead of the tile type
			if (defTileType == 7 || defTileType == 8)
			{
				defTileName = gmAction.mAtkTile.mCityName;
			}
			else
			{
				defTileName = getTileName(defTileType);
			}
			defTilePos = "(" + (int)gmAction.mAtkTile.mPos.x + "," + (int)gmAction.mAtkTile.mPos.y + ")"; 
			
			tempString = atkCityName + atkCitypPos + "-->" + defTileName + defTilePos;
			tv_miliDesc.setTextColor(getResources().getColor(R.color.Orange));
			tv_miliDesc.setText(tempString);
			
			for (int j = 0; j < gmAction.mCorps.getCount(); j++)
			{
				City.GmSoldier gmSoldier = gmAction.mCorps.getByIndex(j);
				if (gmSoldier.mType == 0)
				{
					TextView tv_footmannums = (TextView)view.findViewById(R.id.tv_footmannums);
					tv_footmannums.setText(Integer.toString(gmSoldier.mNumber));
				}
				else if (2 == gmSoldier.mType)
				{
					TextView tv_arrowmannums = (TextView)view.findViewById(R.id.tv_arrowmannums);
					tv_arrowmannums.setText(Integer.toString(gmSoldier.mNumber));
				}
				else if (1 == gmSoldier.mType)
				{
					TextView tv_cavalrymannums = (TextView)view.findViewById(R.id.tv_cavalrymannums);
					tv_cavalrymannums.setText(Integer.toString(gmSoldier.mNumber));
				}
				else if (3 == gmSoldier.mType)
				{
					TextView tv_tanknums = (TextView)view.findViewById(R.id.tv_tanknums);
					tv_tanknums.setText(Integer.toString(gmSoldier.mNumber));
				}
			}
			TextView remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
			
            // Same countdown as for actions: milliseconds left divided by 1000 and floored at
            // zero.
            long diff = currTime - gmAction.mStartTime;
            long count = (gmAction.mDuration - diff) / 1000;
            if (count <= 0)
            {
            	count = 0;
            }
		
		    String strTime = GmTools.formatTime(count);
			remaintime.setText(strTime);

			view.setTag(gmAction.mTaskId);
			linearLayout.addView(view);			
		}
    }
    
    /**
     * Marks a task finished by id, looking first among military actions and then among red alerts;
     * an unknown id changes nothing.
     */
    protected void completeAction(long taskId)
    {
    	if (mIdToMiliActions.containsKey(taskId))
    	{
			GmDelayEvent.GmMilitaryAction gmAction = mIdToMiliActions.get(taskId);
			if (gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_EXPLORE)    			
			{
				// The finished status depends on the type: 180 for exploration, 188 for mission,
				// and 166 for dispatch and attack.
				gmAction.mEventStatus = 180;
			}
			else if (gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_MISSION )
			{
				gmAction.mEventStatus = 188;
			}
			else
			{
				gmAction.mEventStatus = 166;
			}
			// Start becomes now and duration becomes 0, so on the next tick the elapsed time
			// already exceeds the duration, and the timed "over" branches in updateTimerCount fire
			// at once.
			gmAction.mStartTime = System.nanoTime() / (1000 * 1000);
			gmAction.mDuration = 0;
    	}
    	else if (mIdToRedAlerts.containsKey(taskId))
    	{
			GmDelayEvent.GmRedAlert gmAction = mIdToRedAlerts.get(taskId);
			gmAction.mEventStatus = 194;
			gmAction.mStartTime = System.nanoTime() / (1000 * 1000);
			gmAction.mDuration = 0;
    	}
    }
    
    /**
     * Marks a military action as cancelled (status 189) and resets its timing the same way as
     * completeAction; red alerts cannot be cancelled here.
     */
    protected void cancelAction(long taskId)
    {
		if (mIdToMiliActions.containsKey(taskId))
		{
			GmDelayEvent.GmMilitaryAction gmAction = mIdToMiliActions.get(taskId);
			gmAction.mEventStatus = 189;
			gmAction.mStartTime = System.nanoTime() / (1000 * 1000);
			gmAction.mDuration = 0;	
		}
    }
    
    /**
     * Linear scan of the list's rows for the first child whose Long tag equals taskId; returns
     * null when no row matches, so every row must be tagged with its id.
     */
    protected View getActionView(long taskId)
    {
    	View view = null; 
    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_miliactionlist);
    	for (int i = 0; i < linearLayout.getChildCount(); i++)
    	{
    		view = linearLayout.getChildAt(i);
    		long tagID = (Long)view.getTag();
    		if (taskId == tagID)
    		{
    			break;
    		}
    		view = null;
    	}
    	return view;
    }
    
    /**
     * Runs once per tick on the handler thread and drives a small state machine per row: it
     * redraws the times, switches notes and buttons once deadlines pass, and for missions and
     * explorations moves the status forward.
     */
    protected void updateTimerCount()
    {
    	// Same millisecond clock as the init methods; all elapsed values below are measured from
    	// each action's mStartTime.
    	long currTime = System.nanoTime();
    	currTime /= (1000 * 1000);
        long diff = 0;

        long timerCount = 0;
        
        for (int i = 0; i < mMilitaryActions.size(); i++)
        {
        	GmDelayEvent.GmMilitaryAction gmAction = mMilitaryActions.get(i);     
        	long taskId = gmAction.mId;
        	
        	// The row comes from its tag and the action from the map, so a status changed by
        	// completeAction through the map is what this pass sees.
        	View view = getActionView(taskId);
			TextView remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
			
			GmDelayEvent.GmMilitaryAction tGmAction = mIdToMiliActions.get(taskId);
			if (remaintime != null)
			{
                diff = currTime - tGmAction.mStartTime;
				// Attack rows: status 166, 162 or 189 switch the row only after the elapsed time
				// passes the duration; otherwise the countdown continues.
				if (tGmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_ATTACK)
				{
					// Past the deadline with status 166, the time is hidden, the over note is
					// shown and the button is shown with the lookup label; this relies on the
					// button being the first child of rl_selectok.
					if (diff > tGmAction.mDuration && 166 == tGmAction.mEventStatus)
					{
						Log.e("milidebug", "attack 1 !");
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.attackover));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.VISIBLE);
			            btn_ok.setText(getString(R.string.lookup));
					}
					else if (diff > tGmAction.mDuration && 162 == tGmAction.mEventStatus)
					{
						Log.e("milidebug", "attack 2 !");
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.WarWillStart));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
					else if (diff > tGmAction.mDuration && 189 == tGmAction.mEventStatus)
					{
						Log.e("milidebug", "attack 3 !");
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.TaskBeCanceled));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
					else
					{
						// Countdown fallback, also used while a 166, 162 or 189 attack has not yet
						// passed its deadline.
						timerCount = (tGmAction.mDuration - diff) / 1000;
						if (timerCount <= 0)
						{
							timerCount = 0;
						}
						String strTime = GmTools.formatTime(timerCount);
		            	remaintime.setText(strTime);
		            	Log.e("milidebug", "time...!" + timerCount);
					}
				}
				else if (tGmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_MISSION)
				{
					// Missions chain two timed phases: status 162 counts down the travel time,
					// then status 187 counts down EXPLORE_MAX_TIME, then status 5 shows the
					// will-be-over note.
					if (162 == tGmAction.mEventStatus)
					{
						timerCount = (tGmAction.mDuration - diff) / 1000;
						if (timerCount <= 0)
						{
							// At zero the mission enters 187 with a fresh start time and
							// EXPLORE_MAX_TIME as its duration, so the next tick starts the second
							// countdown from the full cap.
							timerCount = GmDelayEvent.EXPLORE_MAX_TIME / 1000;
							tGmAction.mEventStatus = 187;
							tGmAction.mStartTime = System.nanoTime() / (1000 * 1000);
							tGmAction.mDuration = GmDelayEvent.EXPLORE_MAX_TIME;
						}
						String strTime = GmTools.formatTime(timerCount);
		            	remaintime.setText(strTime);										
					}
                    else if (187 == tGmAction.mEventStatus)
                    {
						TextView tv_remaintimdesc = (TextView)view.findViewById(R.id.tv_remaintimedesc);
                        tv_remaintimdesc.setText(getString(R.string.envoying));
        				TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
        				
        				// diff is reused as milliseconds left: with duration 300,000 and 120,000
        				// elapsed it becomes 180,000, shown as 180 seconds.
        				diff = tGmAction.mDuration - diff;
                        if (diff < 0)
                        {
                        	diff = 0;
                        	// Once the second phase runs out, status 5 takes over on the next
                        	// tick; this tick shows zero.
                        	tGmAction.mEventStatus = 5;
                        }
        				String strTime = GmTools.formatTime(diff / 1000);
        				tv_remaintime.setText(strTime);
        				
        	            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
        	            Button btn_ok = (Button)relative.getChildAt(0);
        	            btn_ok.setText(getString(R.string.fuckover));
                    }
                    else if (5 == tGmAction.mEventStatus)
                    {
                    	TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.EnvoyWillOver));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));

						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
                    }
					else if (188 == tGmAction.mEventStatus)
					{
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.envoyover));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
					else if (189 == tGmAction.mEventStatus)
					{
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.TaskBeCanceled));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
				}
				else if (tGmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_DISPATCH)
				{
					// Dispatch rows mirror attack rows, except that the 166 case hides the button
					// and shows the dispatch-over note.
					if (diff > tGmAction.mDuration && 166 == tGmAction.mEventStatus)
					{
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.dispatchover));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
					else if (diff > tGmAction.mDuration && 162 == tGmAction.mEventStatus)
					{
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.CorpsWillArrive));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
					else if (diff > tGmAction.mDuration && 189 == tGmAction.mEventStatus)
					{
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.TaskBeCanceled));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
					else
					{
						timerCount = (tGmAction.mDuration - diff) / 1000;
						if (timerCount <= 0)
						{
							timerCount = 0;
						}
						String strTime = GmTools.formatTime(timerCount);
		            	remaintime.setText(strTime);
					}

				}
				else if (tGmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_EXPLORE)
				{
					// Explorations count down with status 162, then count up with status 179 until
					// the cap, then show status 5; completeAction's 180 and cancelAction's 189 end
					// the row.
					if (162 == tGmAction.mEventStatus)
                    {
						timerCount = (tGmAction.mDuration - diff) / 1000;
						if (timerCount <= 0)
						{
							timerCount = 0;
							// At zero the row moves to 179 with start set to now and duration 0,
							// so the count-up below starts from zero elapsed.
							tGmAction.mEventStatus = 179;
							tGmAction.mStartTime = System.nanoTime() / (1000 * 1000);
							tGmAction.mDuration = 0;
						}
						String strTime = GmTools.formatTime(timerCount);
		            	remaintime.setText(strTime);										
                    }
                    else if (179 == tGmAction.mEventStatus)
                    {
						TextView tv_remaintimedesc = (TextView)view.findViewById(R.id.tv_remaintimedesc);
                        tv_remaintimedesc.setText(getString(R.string.exploring));
        				TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
        				
        				// Count-up value is duration plus elapsed; since the 162-to-179 switch
        				// sets duration to 0, this is simply the time since that switch.
        				diff = tGmAction.mDuration + diff;
                        // At or past EXPLORE_MAX_TIME the value is held at the cap and the status
                        // becomes 5, which on the next tick shows the will-be-over note and hides
                        // the button.
                        if (diff >= GmDelayEvent.EXPLORE_MAX_TIME)
                        {
                        	diff = GmDelayEvent.EXPLORE_MAX_TIME;
                        	tGmAction.mEventStatus = 5;
                        }
        				String strTime = GmTools.formatTime(diff / 1000);
        				tv_remaintime.setText(strTime);
        				
        	            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
        	            Button btn_ok = (Button)relative.getChildAt(0);
        	            btn_ok.setText(getString(R.string.fuckover));
                    }
                    else if (5 == tGmAction.mEventStatus)
                    {
                    	TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.ExploreWillOver));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));

						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
                    }
                    else if (180 == tGmAction.mEventStatus)
                    {
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.exploreover));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            // A finished exploration hides the whole select panel, not just its
			            // button, so no action remains for that row.
			            relative.setVisibility(View.INVISIBLE);
					}
					else if (189 == tGmAction.mEventStatus)
					{
						TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
						tv_remaintime.setVisibility(View.INVISIBLE);
						
						TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
						tv_remaintimeNote.setText(getString(R.string.TaskBeCanceled));
						tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
						
			            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
			            Button btn_ok = (Button)relative.getChildAt(0);
			            btn_ok.setVisibility(View.INVISIBLE);
					}
				}
			}
        }
        
        // Red alert rows: status 194 (set by completeAction) shows the over note with a visible
        // lookup button, status 192 shows the war-will-start note, and anything else keeps
        // counting down.
        for (int i = 0; i < mRedAlerts.size(); i++)
        {
        	GmDelayEvent.GmRedAlert gmAction = mRedAlerts.get(i);     
        	long taskId = gmAction.mTaskId;
        	
        	View view = getActionView(taskId);
			TextView remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
			
			GmDelayEvent.GmRedAlert tGmAction = mIdToRedAlerts.get(taskId);
			if (remaintime != null)
			{
				diff = currTime - tGmAction.mStartTime;
				// The 194 branch needs elapsed > duration; completeAction sets the duration to 0,
				// so this fires on the first tick after the report arrives.
				if (diff > tGmAction.mDuration && 194 == tGmAction.mEventStatus)
				{
					TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
					tv_remaintime.setVisibility(View.INVISIBLE);
					
					TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
					tv_remaintimeNote.setText(getString(R.string.attackover));
					tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
					
		            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
		            Button btn_ok = (Button)relative.getChildAt(0);
		            btn_ok.setText(getString(R.string.lookup));
		            btn_ok.setVisibility(View.VISIBLE);
				}
				else if (diff > tGmAction.mDuration && 192 == tGmAction.mEventStatus)
				{
					TextView tv_remaintime = (TextView)view.findViewById(R.id.tv_remaintime);
					tv_remaintime.setVisibility(View.INVISIBLE);
					
					TextView tv_remaintimeNote = (TextView)view.findViewById(R.id.tv_remaintimedesc);
					tv_remaintimeNote.setText(getString(R.string.WarWillStart));
					tv_remaintimeNote.setTextColor(getResources().getColor(R.color.Orange));
					
		            RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.rl_selectok);
		            Button btn_ok = (Button)relative.getChildAt(0);
		            btn_ok.setVisibility(View.INVISIBLE);
				}
				else
				{
				    // Milliseconds left become seconds, floored at zero, e.g. 4,500 ms left shows
				    // as 4 seconds.
				    diff = tGmAction.mDuration - diff;
					timerCount = diff / 1000;
					if (timerCount <= 0)
					{
						timerCount = 0;
					}
					String strTime = GmTools.formatTime(timerCount);
	            	remaintime.setText(strTime);
				}
			}	
        }
    }
    
	/**
	 * Called from the timer task; it does no view work itself but hands what 5 to MsgHandle so
	 * updateTimerCount runs on the main looper.
	 */
	public void timerCall()
	{
		Message msg = Message.obtain(mMsgHandle);
		msg.what = 5;
		mMsgHandle.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode) 
		{

        }
    }
	
    /**
     * On back, tears down everything this activity started before the default handling finishes
     * it; other keys only pass through to super.
     */
    public boolean onKeyDown(int keyCoder, KeyEvent event)   
    {
    	if (keyCoder == KeyEvent.KEYCODE_BACK)
		{
			// Result code 0 equals Activity.RESULT_CANCELED, with no result data.
			setResult(0, null);
				
    		// Cancelling the tick first stops further what 5 messages; removing the listener stops
    		// socket replies from reaching this instance.
    		GmCenter.instance().getTaskManager().cancelTask("militaryaction");
    		NetBusiness.RemoveSocketListener(this);
    		mDlgThread.flag = false;
    		// Stops the polling thread and drops any what 100 message already queued, so the guide
    		// dialog is not created after leaving.
    		mMsgHandle.removeMessages(100);
    		GuiderDialogManager.instance().closeGuiderDialog("MiliActionGuider");
    		instance = null;
		}
		
		return super.onKeyDown(keyCoder, event);   
    }
    
	/**
	 * Socket dispatcher: what 61446 is a network timeout, and what 61442 carries a reply whose
	 * command code is in arg1, its error code in arg2 and its protobuf message in obj; returns
	 * false for messages it does not take.
	 */
	public boolean socketHandleMsg(Message msg)
	{
		    boolean havehandle = true;	
			switch (msg.what)
			{
            // Timeout handling is left to netTimeout, and its result becomes this method's return
            // value.
            case 61446:
            	havehandle = netTimeout();
			    break;				
			// Codes 42 and 43 both end an exploration or mission; 74 is the var-data reply that
			// onCancelTaskResp asks for, and 33 is the cancel reply.
			case 61442:
				if (42 == msg.arg1 || 43 == msg.arg1)
				{
					havehandle = onEndExploreResp((ProtoPlayer.Explore)msg.obj, msg.arg2);
				}
				else if (15 == msg.arg1)
				{
					havehandle = onMailListResp((ProtoPlayer.Maillist)msg.obj, msg.arg2);
				}
				else if (74 == msg.arg1)
				{
					havehandle = onVarDatForMiliResp((ProtoPlayer.VarDatPackAnswer)msg.obj, msg.arg2);
				}
				else if (33 == msg.arg1)
				{
					havehandle = onCancelTaskResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
				}
				else if (817 == msg.arg1)
				{
					havehandle = onBattleInfomationMsg((ProtoPlayer.Information)msg.obj, msg.arg2);
				}
				else
				{
					// Replies with an unlisted command code are reported as not handled.
					havehandle = false;
				}
				break;
			default:
				havehandle = false;
				break;							
			}
			
			return havehandle;
	}
	
	/**
	 * A pushed information message of type 1 carries a report whose task id finishes the matching
	 * action or alert; ids not in either map, and other types, are ignored, and the method returns
	 * true either way.
	 */
	protected boolean onBattleInfomationMsg(ProtoPlayer.Information information, int errorCode)
	{
		if (information != null && errorCode == 0)
		{
			int type = information.getType().getNumber();
			
			switch (type)
			{
			case 1:
				{
					long taskID = information.getReport().getTaskId();
					// The guard keeps completeAction from being called for tasks this list does
					// not show.
					if (mIdToMiliActions.containsKey(taskID) || mIdToRedAlerts.containsKey(taskID))
					{
					    completeAction(taskID);
					    Log.e("milidebug", "mili action report ...");
					}
				}
				break;
			}
		}
		return true;
	}
	
	/**
	 * Handles the cancel reply: it always closes the waiting dialog, then acts only on a
	 * successful reply whose id equals mTaskId.
	 */
	protected boolean onCancelTaskResp(ProtoBasis.CommonAnswer answer, int errorCode)
	{
		cancelNetDialog();
		if (answer != null && errorCode == 0)
		{
	        long taskID = answer.getCmd().getId();
	        
	        // After marking the action cancelled, it asks for the city's variable data with every
	        // sync flag set; the reply comes back as command 74 and is handled in
	        // onVarDatForMiliResp.
	        if (taskID == mTaskId)
	        {
		        cancelAction(mTaskId);
		        
		        long cityID = GmCenter.instance().getGmCityInfo().mCityId;
				// The request carries the GET_VAR_DAT_FOR_MILITARY instruction with the same task
				// id, so the reply can be matched to the action.
				ProtoPlayer.VarDatPackReq.Builder req = ProtoPlayer.VarDatPackReq.newBuilder();
				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.GET_VAR_DAT_FOR_MILITARY);
				cmdBuilder.setId(mTaskId);
				req.setCityId(cityID);
				req.setCmd(cmdBuilder);
				req.setSyncQueue(true);
				req.setSyncCorps(true);
				req.setSyncPlayerLevel(true);
				req.setSyncProd(true);
				req.setSyncRes(true);	
				req.setSyncReputation(true);
				NetBusiness.getVarData(req.build(), 74);
	        }
		}
		return true;
	}
	
	/**
	 * Finishes the action named in the var-data reply when it is an exploration, mission or
	 * dispatch; attacks and unknown ids are left alone.
	 */
	protected boolean onVarDatForMiliResp(ProtoPlayer.VarDatPackAnswer answer, int errorCode)
	{
		if (answer != null && errorCode == 0)
		{
			long taskId = answer.getCmd().getId();
			GmDelayEvent.GmMilitaryAction gmAction = mIdToMiliActions.get(taskId);
			// For an action that onCancelTaskResp just cancelled, completeAction here replaces the
			// 189 status with the finished status for its type.
			if (gmAction != null && 
					( gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_EXPLORE || 
					  gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_MISSION ||
					  gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_DISPATCH))
			{
			    completeAction(taskId);
			}
		}
		return true;
	}

	// response to ending an exploration or a mission early
	protected boolean onEndExploreResp(ProtoPlayer.Explore explore, int errorCode)
	{
		// Only a successful reply for a mission or exploration finishes the action; a null reply
		// or a non-zero error code shows the error dialog and reports the message as not handled.
		boolean havehandle = true;
		cancelNetDialog();
		if (explore != null && errorCode == 0)
		{
			long taskId = explore.getTaskId();
			GmDelayEvent.GmMilitaryAction gmAction = mIdToMiliActions.get(taskId);
			if (gmAction != null && 
				(gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_MISSION || gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_EXPLORE))
            {				
                completeAction(explore.getTaskId());				        			    
            }
		}
		else
		{
			showErrorDialog(errorCode);
			havehandle = false;
		}
		
		return havehandle;
	}
	
	/**
	 * Goes through a mail list and, for each type 1 report, finishes the attack or red alert with
	 * that task id; other action types and other mail types are skipped.
	 */
	protected boolean onMailListResp(ProtoPlayer.Maillist maillist, int errorCode)
	{
		if (maillist != null && errorCode == 0)
		{
		    int mailCount = maillist.getMailListCount();
		    for (int i = 0; i < mailCount; i++)
		    {
                ProtoPlayer.Information information = maillist.getMailList(i);
                int type = information.getType().getNumber();
                
                switch (type)
                {
                case 1:
                    {
                    	long taskID = information.getReport().getTaskId();
                    	// Military actions are checked first, so an id present in both maps is
                    	// handled as an action, and only attacks are finished from mail.
                    	if (mIdToMiliActions.containsKey(taskID))
                    	{
                    		GmDelayEvent.GmMilitaryAction gmAction = mIdToMiliActions.get(taskID);
                    		if (gmAction.mActionType == GmDelayEvent.MiliActionType.MILIACTION_ATTACK)
                    		{
        					    completeAction(taskID);
                    		}                    		
                    	}
                    	else if (mIdToRedAlerts.containsKey(taskID))
                    	{
        					completeAction(taskID);                    		
                    	} 
                    }
                    break;
                }
		    }
		}
		return true;
	}

	
	/**
	 * Shows the recall confirmation, building it only when none exists; otherwise it re-shows the
	 * existing dialog if it is hidden, keeping the gold figures from when it was built.
	 */
	public void showPopRecallDialog()
	{
		if (mPopRecallTipDlg == null)
		{
			mPopRecallTipDlg = new Dialog(this, R.style.comdialog);

			LayoutInflater dlgInflate = getLayoutInflater();
			View popDlgView = dlgInflate.inflate(R.layout.unionrecall, null);

            Button closeDialog= (Button) popDlgView.findViewById(R.id.btn_closeDialog);
            // The close button dismisses the dialog and clears the field, so the next call builds
            // it again.
            closeDialog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mPopRecallTipDlg != null) {
						mPopRecallTipDlg.dismiss();
						mPopRecallTipDlg = null;
					}
				}
			});
			
			/*which corpsBack cost*/
			mNeedGold = ConfigRes.instance().getRecallCorps(false).getInfos(1).mConsGold;
			
			// The cost shown is the gold of info entry 1 from the recall configuration, read each
			// time the dialog is built.
			TextView RecallConsumeTips = (TextView)popDlgView.findViewById(R.id.RecallConsumeTips);
			// Placeholders are replaced with plain String.replace rather than formatted, and the
			// middle value is wrapped in a coloured font tag, e.g. tip "Cost: ", 50 and "gold"
			// give "Cost: <font color='#FFAE00'>50</font>gold" before Html.fromHtml.
			String source = "%1$b<font color='#FFAE00'>%2$b</font>%3$b";

			String tmpTip1 = source.replace("%1$b", getString(R.string.RecallConsumeTip1));
			String tmpTip2 = tmpTip1.replace("%2$b", int2String(mNeedGold));
			tmpTip1 = tmpTip2.replace("%3$b", getString(R.string.GoldLabel));
			RecallConsumeTips.setText(Html.fromHtml(tmpTip1));
			
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			// The player's current gold is read from the resources held by the "generateres" task.
			GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
			ConsumeRes haveConsumeRes = new ConsumeRes();
			generateRes.getGeneratedRes(haveConsumeRes);
			
			mHaveGold = (int)haveConsumeRes.mGold;
			
			TextView AccountSurplusTips = (TextView)popDlgView.findViewById(R.id.AccountSurplusTips);
			tmpTip1 = source.replace("%1$b", getString(R.string.PlayerAccountSurplusTip1));
			tmpTip2 = tmpTip1.replace("%2$b", int2String(mHaveGold));
			tmpTip1 = tmpTip2.replace("%3$b", getString(R.string.GoldLabel));
			AccountSurplusTips.setText(Html.fromHtml(tmpTip1));
			
			/*ok recall*/
			Button recallOk = (Button)popDlgView.findViewById(R.id.btn_recallOk);
			// Confirming acts only when the action under mTaskId has status 162; for any other
			// status the click does nothing and the dialog stays open.
			recallOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					GmDelayEvent.GmMilitaryAction gmAction = mIdToMiliActions.get(mTaskId);
					if (gmAction.mEventStatus == 162)
					{
						// Too little gold dismisses the dialog and shows a notice, and no request
						// is sent.
						if (mHaveGold < mNeedGold)
						{
							mPopRecallTipDlg.dismiss();
							
							showOperationDialog(getString(R.string.accountLackTip));
						}
						else
						{
							mPopRecallTipDlg.dismiss();
								
							ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
							cmd.setCmd(ProtoBasis.eCommand.CANCEL_TASK);
							cmd.setId(mTaskId);
							// Sends CANCEL_TASK for mTaskId and shows the waiting dialog, which
							// onCancelTaskResp closes when the reply arrives.
							NetBusiness.CancelTask(cmd.build(), mTaskId);
								
							MiliActionGuider.this.showNetDialog(
							getString(R.string.dataRequesting));
						}
					}
				}
			});
			
			/*cancel*/
			Button recallCancel = (Button)popDlgView.findViewById(R.id.btn_recallCancel);
			recallCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mPopRecallTipDlg != null) {
						mPopRecallTipDlg.dismiss();
						mPopRecallTipDlg = null;
					}
				}
			});

			// However the dialog goes away, the field is cleared, so the null check in
			// showPopRecallDialog always rebuilds after a dismiss.
			mPopRecallTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (mPopRecallTipDlg != null) {
						mPopRecallTipDlg = null;
					}
				}
			});

			mPopRecallTipDlg.setContentView(popDlgView);
			mPopRecallTipDlg.show();
		}
		else
		{
			// An existing dialog that is already on screen is not shown a second time.
			if (!mPopRecallTipDlg.isShowing())
			{
				mPopRecallTipDlg.show();			
			}
		}
	}
    
    /**
     * Closes the guider from code with the same task, listener and guide-dialog teardown as the
     * back key, then finishes through the static instance.
     */
    public void shutMiliActionGuiderWindow()
    {
        GmCenter.instance().getTaskManager().cancelTask("militaryaction");
		NetBusiness.RemoveSocketListener(this);
        GuiderDialogManager.instance().closeGuiderDialog("MiliActionGuider");

	    // Uses the static instance rather than this, so it must run while instance is still set,
	    // which is from onCreate until back or this call.
	    instance.finish();
	    instance = null;
    }
    
    /**
     * Reports the screen position and size of a guide target; only icon number 30, the close
     * button, is known, and any other number returns null.
     */
    public gameGuider.guideIconInfo getGuideIconInfo(int iconNo)
	{
    	gameGuider.guideIconInfo iconInfo = null;
    	
        int[] iconXY = new int[2];
		switch (iconNo)
		{
		case 30:
			iconInfo = new gameGuider.guideIconInfo();
			
			mCloseBtn.getLocationOnScreen(iconXY);
			iconInfo.mIconWidth =mCloseBtn.getWidth();
			iconInfo.mIconHeight =mCloseBtn.getHeight();
			iconInfo.mIconX = iconXY[0];
			iconInfo.mIconY = iconXY[1];
			break;
		default:
			break;
		}
		
		return iconInfo;
	}

    // waits until the close button is laid out on screen, then asks for the guide dialog
    private class DlgThread extends Thread
    {
        /**
         * volatile so that clearing it from onKeyDown on the main thread is seen by the polling
         * loop.
         */
        private volatile boolean flag = true;
    	public void run()
    	{
    		while(flag)
    		{
    			int[] iconXY = new int[2];
    			mCloseBtn.getLocationOnScreen(iconXY);
    			int x = iconXY[0];
    			int y = iconXY[1];
    			// Screen coordinates stay at zero until the button is laid out and placed, so both
    			// must be positive before the guide dialog is asked for.
    			if (x > 0 && y > 0)
    			{
    				// The dialog must be created on the main thread, so the thread only posts what
    				// 100 and stops looping.
    				postMessage(100, 0, 0, null);
    				flag = false;
    			}

				try
				{
					// Polls every 100 ms; an interrupt is only logged and the loop goes on while
					// the flag holds.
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
     * Fills a pooled message from the handler and sends it; it can be called from the polling
     * thread because Handler.sendMessage may be called from any thread.
     */
    public void postMessage(int what, int arg1, int arg2, Object obj)
    {
        Message msg = mMsgHandle.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mMsgHandle.sendMessage(msg);
    }
    
    
	/**
	 * Main-thread dispatcher for this screen: what 5 repaints the timers and what 100 opens the
	 * guide dialog.
	 */
	private class MsgHandle extends Handler
	{
    	public void handleMessage(Message msg)  
    	{  
    		super.handleMessage(msg);  
    		if (5 == msg.what)
    		{
    			updateTimerCount();
    		}
    		else if (100 == msg.what)
            {
                // Opens the guide dialog under the name "MiliActionGuider", the same name used to
                // close it on back and in shutMiliActionGuiderWindow.
                GuiderDialogManager.instance().createGuiderDialog(MiliActionGuider.this, mGuideParam, "MiliActionGuider");
            }
    	}
	};
}
