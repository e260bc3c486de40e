/*
 * Runs one tutorial step where the player sends footmen from their own city to scout a map tile.
 * The target tile and guide parameters come in through the launching intent. The seek bar and the
 * count box mirror each other into mSelectCorps. The OK button (or sendExploreRequest) turns that
 * selection into an EXPLORE request tagged 27. socketHandleMsg routes the matching reply to
 * exploreResp, which records the march, deducts troops, closes the screen and advances the guide.
 * A background DlgThread waits until the highlighted view has a screen position, then has the
 * main-thread handler create the guide overlay.
 */
package com.evnomex.gameguider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City.GmCityInfo;
import com.evnomex.model.City.GmCorps;
import com.evnomex.model.City.GmSoldier;
import com.evnomex.model.City.GmTile;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent.GmMilitaryAction;
import com.evnomex.model.GmDelayEvent.MiliActionType;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player.GmPlayer;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.eForcesBranch;
import com.evnomex.protocol.ProtoBasis.eResType;
import com.evnomex.protocol.ProtoBasis.eTileType;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.protocol.ProtoPlayer.AttackData;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;
import com.evnomex.protocol.ProtoPlayer.Position;
import com.evnomex.protocol.ProtoPlayer.Productivity;

import gameengine.GmEnter;

public class ExploreGuider extends CommonActivity implements SocketMsgListener
{
	/**
	 * Static handle set in onCreate and cleared in shutExploreGuiderWindow, so it is null before
	 * creation and after the window is shut.
	 */
	public static ExploreGuider instance = null;

	private GmTile mGmTile = null;
	/**
	 * The player's chosen counts; only a type-0 (footman) entry is ever added here, by either the
	 * seek bar or the text box.
	 */
	private GmCorps mSelectCorps = new GmCorps();	
	private int footmanTotalNum = 0;			//最多可选步兵数量
	/**
	 * Set just before the text watcher moves the seek bar, so the resulting onProgressChanged
	 * skips writing the number back into the box; onProgressChanged and onStartTrackingTouch clear
	 * it again.
	 */
	private boolean isEditTextSet = false;		//是否输入框输入数字
	private MsgHandle mMsgHandle = new MsgHandle();
	
	private GuiderParameters.StartGuideParam mGuideParam = null;
	
	private EditText mForceCntEdit = null;
	private Button mExploreOKBtn = null;
	
	/**
	 * Which view the guide points at: 26 is the count box and 27 is the OK button, in both
	 * getGuideIconInfo and DlgThread.
	 */
	private int mCurIconID = 0;
	
	private DlgThread mDlgThread = null;
	
	/**
	 * Copies seek bar progress into the footman entry of mSelectCorps and, unless the change came
	 * from the text box, echoes it into the box.
	 */
	public class SeekBarChange implements OnSeekBarChangeListener
	{	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			
			EditText target = null;
			if(seekBar.getId() == R.id.sb_ftman)
			{
				target= (EditText) findViewById(R.id.et_footmanselsum);
				// Looked up by type 0; the entry is created on first use, so later moves just
				// overwrite mNumber.
				GmSoldier selSoldiers = mSelectCorps.get(0);
				if(null == selSoldiers)
				{
					selSoldiers = new GmSoldier();
					selSoldiers.mType = 0;
					mSelectCorps.add(selSoldiers);
				}
				selSoldiers.mNumber = progress;
			}
			//当isEditTextSet为true时说明已经文本框输入。
			if(!isEditTextSet)
			{
				target.setText(Integer.toString(progress));
			}
			isEditTextSet = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			isEditTextSet = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
				
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Both extras are read before anything else; mGmTile is dereferenced by every request and
		// response path, so a launch without "tileinfo" fails there.
		mGuideParam = (GuiderParameters.StartGuideParam)getIntent().getSerializableExtra("StartGuideParam");
		mGmTile = (GmTile)this.getIntent().getSerializableExtra("tileinfo");
		setContentView(R.layout.layout_explore);

		instance = this;
		Button selectOk = (Button) findViewById(R.id.btn_selectok);
		selectOk.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Corps.Builder corpsBuilder = Corps.newBuilder();
				boolean isSelect = false;		//是否已选择兵种
				// Each selected branch goes into the Corps, even with a zero count; only a
				// positive count marks the selection as valid.
				for (int i = 0; i < mSelectCorps.getCount(); i++)
				{
					ForcesBranch.Builder forceBuilder = ForcesBranch
							.newBuilder();
					GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
					if(gmSoldier.mNumber > 0)
					{
						isSelect = true;
					}
					forceBuilder.setNumber(gmSoldier.mNumber);
					forceBuilder.setType(eForcesBranch.valueOf(gmSoldier.mType));
					corpsBuilder.addForce(forceBuilder);	
				}

				if(isSelect)
				{
					//本城信息
					GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
					//玩家信息
					GmPlayer gmPlayer = GmCenter.instance().getPlayer();
					
					Instruction.Builder instruction = Instruction.newBuilder();
					instruction.setCmd(eCommand.EXPLORE);
					
					AttackData.Builder atkBuilder = AttackData.newBuilder();
					atkBuilder.setCmd(instruction);
					//攻击者
					long playerID = GmCenter.instance().getPlayer().mPlayerId;
					atkBuilder.setAggressor(playerID);
					//要攻击的部队
					atkBuilder.setCorps(corpsBuilder);
					//攻击者城池id
					atkBuilder.setCityId(gmCityInfo.mCityId);
					//攻击者城池名
					atkBuilder.setCityName(gmCityInfo.mCityName);
					//被攻击来源地
					Position.Builder fromPos = Position.newBuilder();
					fromPos.setX((int)gmCityInfo.mPos.x);
					fromPos.setY((int)gmCityInfo.mPos.y);
					atkBuilder.setCityPos(fromPos);
					atkBuilder.setAggressor(gmPlayer.mPlayerId);
					atkBuilder.setOwnerId(mGmTile.mOwerId);
					atkBuilder.setOwnerName(mGmTile.mOwerName);
					Position.Builder toPos = Position.newBuilder();
					toPos.setX((int)mGmTile.mPos.x);
					toPos.setY((int)mGmTile.mPos.y);
					atkBuilder.setDestPos(toPos);
					atkBuilder.setDestType(eTileType.valueOf(mGmTile.mType));
					
					int tileType = mGmTile.mType;
					//被攻击来源地(坐标)
					if (7 == tileType || 8 == tileType)
					{
						atkBuilder.setDestName(mGmTile.mCityName);
					}
					else
					{
						atkBuilder.setDestName(GameTypeName.getWildName(tileType));
					}
					
					// The 27 tag is the same value socketHandleMsg checks in arg1 to recognise
					// this reply.
					NetBusiness.attack(atkBuilder.build(), 27);//派兵请求
					showNetDialog(getString(R.string.dataRequesting));
				}
				else
				{
					Toast.makeText(ExploreGuider.this, getString(R.string.plsChooseCorps), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		mExploreOKBtn = selectOk;
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.sv_explore);
    	// Returning true swallows every touch, so the scroll view cannot be scrolled while the
    	// guide is shown.
    	scrollView.setOnTouchListener(new OnTouchListener()
    	{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		// initData must run before the thread starts, because DlgThread reads mForceCntEdit and
		// mExploreOKBtn; mCurIconID is set to 26 first, so the thread watches the count box.
		initData();

		NetBusiness.PutSokcetListener(this);
		setCurIconID(26);
		mDlgThread = new DlgThread();
		mDlgThread.start();
	}

	protected void initData()
	{
		// 本城可选兵牌
		GmCorps gmCorps = GmCenter.instance().getGmCityInfo().mCorps;
		if (null != gmCorps)
		{
			SeekBarChange barChange = new SeekBarChange();
			for (int i = 0; i < gmCorps.getCount(); i++)
			{
				GmSoldier gmSoldier = gmCorps.getByIndex(i);
				// 只把步兵取出，骑兵不能充当刺探兵牌
				if (0 == gmSoldier.mType)
				{
					SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
					// The bar's range is 0 to the city's footman count; with no footman entry the
					// bar keeps its layout defaults and footmanTotalNum stays 0.
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView) findViewById(R.id.tv_footmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					footmanTotalNum = gmSoldier.mNumber;
					// Fires onProgressChanged while isEditTextSet is false, so the box shows 5 and
					// mSelectCorps gets 5 footmen before the text watcher exists.
					seekBar.setProgress(5);
					//引导时，设置SeekBar不可用
					seekBar.setFocusable(false);
					break;
				}
			}
		}
		
		EditText footmanEdit = (EditText) findViewById(R.id.et_footmanselsum);
		footmanEdit.setFocusable(false);
		
		// footmanTotalNum is passed by value here, so it has to be computed above before this
		// call.
		footmanEdit.addTextChangedListener(new GmEditTextWatcher(footmanEdit,footmanTotalNum)
		{
			@Override
			public void relativeChanged()
			{
				EditText footmanEditText = (EditText) findViewById(R.id.et_footmanselsum);
				int count = 0;
				if(footmanEditText.getText().toString().length() > 0)
				{
					// An empty box counts as 0; any other text is parsed directly.
					count = Integer.parseInt((footmanEditText.getText().toString()));
				}
				
				SeekBar seekBar = (SeekBar) findViewById(R.id.sb_ftman);
				// Raising the flag first keeps the bar's callback from writing the same number
				// back into the box being edited.
				isEditTextSet = true;
				seekBar.setProgress(count);
				
				GmSoldier selSoldiers = mSelectCorps.get(0);
				if(null == selSoldiers)
				{
					selSoldiers = new GmSoldier();
					selSoldiers.mType = 0;
					mSelectCorps.add(selSoldiers);
				}
				selSoldiers.mNumber = count;
				
			}
		});
		
		// This goes through the watcher just attached, which moves the bar to 5 and stores 5
		// footmen, starting the guide with a preset selection.
		footmanEdit.setText(Integer.toString(5));
		mForceCntEdit = footmanEdit;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returns result code 0 and detaches from socket messages before the default back
			// handling closes the activity.
			setResult(0, null);
			NetBusiness.RemoveSocketListener(this);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean socketHandleMsg(Message msg)
	{
		boolean deal = false;  
		switch(msg.what)
		{
			//联网数据返回
			case 61442:
			{
				//远征响应 
				if( 27 == msg.arg1)
				{
					deal = true;
					ProtoPlayer.DelayTask answer = (ProtoPlayer.DelayTask)msg.obj;
					int errCode = msg.arg2;
					exploreResp(answer,errCode);
				}
			}
			break;
			//联网超时处理
			case 61446:
				// The timeout's outcome decides whether the message counts as handled.
				deal = netTimeout();
			break;
			default:
				deal = false;
			break;
		}
		return deal;
	}
	
	
	/**
	 * <p>Title: exploreResp</p>
	 * <p>Description: 刺探，远征处理函数</p>
	 * @param answer
	 * @param errcode
	 * @return
	 */
	protected boolean exploreResp(ProtoPlayer.DelayTask answer, int errcode)
	{
		// The overlay's waiting dialog is cancelled first, so it goes away on both success and
		// failure.
		GuiderDialog gd = GuiderDialogManager.instance().getGuiderDialog("ExploreGuider");
		gd.cancelNetDialog();
		if(null != answer && errcode == 0)
		{
				GmMilitaryAction action = new GmMilitaryAction();
				//处理成功
				GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();

				action.mFromId = cityInfo.mCityId;
				action.mFromName = cityInfo.mCityName;
				action.mFromPos.set(cityInfo.mPos);
				
				action.mCorps.setCorps(mSelectCorps);

				action.mDestLevel = mGmTile.mLevel;
				action.mDestPos.set(mGmTile.mPos);
				action.mDestType = mGmTile.mType;
				
				int tileType = action.mDestType;
				//目的城池 
				if(8 == tileType || 7 == tileType)
				{
					action.mDestName = mGmTile.mCityName;
				}
				else
				{
					action.mDestName = GameTypeName.getWildName(tileType);
				}
				
				action.mOwnerId = mGmTile.mOwerId;
				action.mOwnerName = mGmTile.mOwerName;
				action.mActionType = MiliActionType.MILIACTION_EXPLORE;
				
			    // Start time is in milliseconds from the monotonic nanoTime clock; for example,
			    // 5,000,000,000 ns becomes 5000.
			    long startTime = (System.nanoTime()/1000000);
			    action.mStartTime = startTime;
							
				action.mId = answer.getTaskId();
				action.mDuration = answer.getRemainTime();
				action.mEventStatus = 162;
				
				
				GmCorps gmCorps = GmCenter.instance().getGmCityInfo().mCorps;
				if(gmCorps != null)
				{
					  // The chosen counts are subtracted from the city's garrison, matched by
					  // soldier type; for example, 20 footmen minus 5 sent leaves 20 − 5 = 15.
					  for(int i = 0; i < mSelectCorps.getCount(); i++)
					  {
						  GmSoldier dlgSoldier = mSelectCorps.getByIndex(i);
						  GmSoldier soldier = gmCorps.get(dlgSoldier.mType);
						  if(soldier != null)
						  {
							  soldier.mNumber -= dlgSoldier.mNumber;
						  }
					  }
				}

		        GmTimerQueue timerQueue =  GmCenter.instance().getGmTimerQueue();
		        timerQueue.addMiliAction(action);
		        
		        TaskManager taskManager = GmCenter.instance().getTaskManager();
		        GenerateRes task = (GenerateRes)taskManager.getTask("generateres");

		        ProductivityRes res = new ProductivityRes();
		        // Each consumption rate is multiplied by 1000 into the matching field; for
		        // example, a FOOD yield of 0.25 gives mGrain 250.0. Types not in the reply keep
		        // whatever ProductivityRes starts with.
		        for(int i = 0;i < answer.getConsumeRateCount(); i++)
		        {
		        	Productivity pd = answer.getConsumeRate(i);
		        	if(eResType.COPPER == pd.getType())//铜钱
		        	{
		        		res.mCopper =  (float)(pd.getYield()* 1000.0);
		        	}
		        	else if(eResType.FOOD == pd.getType())//粮食
		        	{
		        		res.mGrain = (float)(pd.getYield()* 1000.0);
		        	}
		        	else if(eResType.IRON == pd.getType())//铁
		        	{
		        		res.mIron = (float)(pd.getYield()* 1000.0);
		        	}
		        	else if(eResType.POPULATION == pd.getType())//人口
		        	{
		        		res.mPopulation = (float)(pd.getYield()* 1000.0);
		        	}
		        	else if(eResType.STONE == pd.getType())//石头
		        	{
		        		res.mStone = (float)(pd.getYield()* 1000.0);
		        	}
		        	else if(eResType.WOOD == pd.getType())//木头
		        	{
		        		res.mWood = (float)(pd.getYield()* 1000.0);
		        	}
		        }
		        //设置消耗 
	        	task.setConsumeRateRes(res);
				
				// The main activity is notified only if GmEnter.app is set.
				MainActivity mainActivity = (MainActivity) GmEnter.app;
				if (mainActivity != null)
				{
					mainActivity.postMessage(8,169,0,null,null);
					mainActivity.postMessage(65541, 0, 0, null,null);
				}
				
				// The window is closed before the next guide step is requested; gd is a local
				// reference, so it can still be used after the dialog is closed.
				shutExploreGuiderWindow();
				
				//进入下一步引导
				int curGDNo = gd.getCurGuideDialogNo();
				gd.mainCmdParseResponse(curGDNo + 1);
		}
		else
		{
			//错误处理
			gd.showNetErrorDialog(null != answer ? answer.getErrCode().getNumber() : errcode);
		}
		// Always reports the reply as handled, whatever the outcome.
		return true;
	}
	
	/**
	 * Created as a field while the activity is built, so it runs on that thread's looper;
	 * DlgThread uses it to get the overlay created off its own thread.
	 */
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 103:
				{
					GuiderDialogManager.instance().createGuiderDialog(ExploreGuider.this, mGuideParam,"ExploreGuider");
				}
				break;
			}
		}
	}
	
	/**
	 * Fills a pooled Message and queues it on mMsgHandle, so callers on any thread get
	 * handleMessage on the handler's thread.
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
	
	public void setCurIconID(int iconID)
	{
		mCurIconID = iconID;
	}
	
	/**
	 * <p>Title: shutExploreGuiderWindow</p>
	 * <p>Description: 关闭侦察弹出框</p>
	 */
	public void shutExploreGuiderWindow()
	{
		NetBusiness.RemoveSocketListener(this);
		GuiderDialogManager.instance().closeGuiderDialog("ExploreGuider");
		instance.finish();
		instance = null;
	}

	/**
	 * Returns the screen position and size of the view for guide icon 26 or 27, and null for any
	 * other number; the position reads zero until the view has been laid out.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo)
	{
		gameGuider.guideIconInfo result = null;
		int[] location = new int[2];
		if(26 == gIconNo )
		{
			result = new gameGuider.guideIconInfo();
			mForceCntEdit.getLocationOnScreen(location);
			result.mIconWidth = mForceCntEdit.getWidth();
			result.mIconHeight = mForceCntEdit.getHeight();
			
			result.mIconX = location[0];
			result.mIconY = location[1];
		}
		else if(27 == gIconNo)
		{
			result = new gameGuider.guideIconInfo();
			mExploreOKBtn.getLocationOnScreen(location);
			result.mIconWidth = mExploreOKBtn.getWidth();
			result.mIconHeight = mExploreOKBtn.getHeight();
			
			result.mIconX = location[0];
			result.mIconY = location[1];
		}
		
		return result;
	}
	
	/**
	 * Builds and sends the same EXPLORE request as the OK button, without showing the waiting
	 * dialog.
	 */
	public void sendExploreRequest()
	{
		Corps.Builder corpsBuilder = Corps.newBuilder();
		boolean isSelect = false;		//是否已选择兵种
		for (int i = 0; i < mSelectCorps.getCount(); i++)
		{
			ForcesBranch.Builder forceBuilder = ForcesBranch
					.newBuilder();
			GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
			if(gmSoldier.mNumber > 0)
			{
				isSelect = true;
			}
			forceBuilder.setNumber(gmSoldier.mNumber);
			forceBuilder.setType(eForcesBranch.valueOf(gmSoldier.mType));
			corpsBuilder.addForce(forceBuilder);	
		}

		if(isSelect)
		{
			//本城信息
			GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			//玩家信息
			GmPlayer gmPlayer = GmCenter.instance().getPlayer();
			
			Instruction.Builder instruction = Instruction.newBuilder();
			instruction.setCmd(eCommand.EXPLORE);
			
			AttackData.Builder atkBuilder = AttackData.newBuilder();
			atkBuilder.setCmd(instruction);
			//攻击者
			long playerID = GmCenter.instance().getPlayer().mPlayerId;
			atkBuilder.setAggressor(playerID);
			//要攻击的部队
			atkBuilder.setCorps(corpsBuilder);
			//攻击者城池id
			atkBuilder.setCityId(gmCityInfo.mCityId);
			//攻击者城池名
			atkBuilder.setCityName(gmCityInfo.mCityName);
			//被攻击来源地
			Position.Builder fromPos = Position.newBuilder();
			fromPos.setX((int)gmCityInfo.mPos.x);
			fromPos.setY((int)gmCityInfo.mPos.y);
			atkBuilder.setCityPos(fromPos);
			atkBuilder.setAggressor(gmPlayer.mPlayerId);
			atkBuilder.setOwnerId(mGmTile.mOwerId);
			atkBuilder.setOwnerName(mGmTile.mOwerName);
			Position.Builder toPos = Position.newBuilder();
			toPos.setX((int)mGmTile.mPos.x);
			toPos.setY((int)mGmTile.mPos.y);
			atkBuilder.setDestPos(toPos);
			atkBuilder.setDestType(eTileType.valueOf(mGmTile.mType));
			
			int tileType = mGmTile.mType;
			//被攻击来源地(坐标)
			if (7 == tileType || 8 == tileType)
			{
				atkBuilder.setDestName(mGmTile.mCityName);
			}
			else
			{
				atkBuilder.setDestName(GameTypeName.getWildName(tileType));
			}
			
			NetBusiness.attack(atkBuilder.build(), 27);//派兵请求
		}
		else
		{
			Toast.makeText(this, getString(R.string.plsChooseCorps), Toast.LENGTH_SHORT).show();
		}
	}
	
	private class DlgThread extends Thread
	{
		private boolean flag = true;
		public void run()
		{
			// Polls every 100 ms until the watched view has a position; for any mCurIconID other
			// than 26 or 27, location stays at zero and the loop keeps going.
			while(flag)
			{
				int[] location = new int[2];
				if(26 == mCurIconID)
				{
					mForceCntEdit.getLocationOnScreen(location);
				}
				else if(27 == mCurIconID)
				{
					mExploreOKBtn.getLocationOnScreen(location);
				}
				
				int x = location[0];
				int y = location[1];
				// Both coordinates must be positive, taken as a sign that the view has been placed
				// on screen; the overlay is requested once and the loop then ends.
				if(x > 0 && y >0)
				{
					postMessage(103,0,0,null);
					flag = false;
				}
				
				try
				{
					sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
		}
	}
}
