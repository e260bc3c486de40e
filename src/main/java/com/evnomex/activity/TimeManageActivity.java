/*
 * Shows a live countdown of the upgrade and training timers held in GmTimerQueue, one inflated row
 * per timer. Each row has a speed-up button that opens SpeedupActivity. A CommonTimerTask
 * registered as "commontimer" fires every second and calls timerCall, which posts message 5 to
 * MsgHandle so that refreshTime updates the rows. Rows are found again by their tag: a Long
 * upgrade id or an Integer soldier type. When there are more rows than timers, the whole list is
 * rebuilt. onDestroy cancels the task.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;

import gameengine.utils.GmTools;

import java.util.ArrayList;

public class TimeManageActivity extends CommonActivity implements ICommonTimerCall
{

	private LinearLayout	mLinearLayout		= null;

	/**
	 * Created as a field during construction, so it is bound to the thread that builds the
	 * activity, and refreshTime runs on that thread.
	 */
	private MsgHandle		mMsgHandle			= new MsgHandle();

	/**
	 * Scratch buffers, refilled from the queue on every build and refresh; removeCompleteTime also
	 * counts them.
	 */
	private ArrayList<GmDelayEvent.GmUpgradedTime>	mUpgradedTimes		= new ArrayList<GmDelayEvent.GmUpgradedTime>();
	private City.GmTrainedSoldiers				mTrainedSoldiers	= new City.GmTrainedSoldiers();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returns before the timer task is registered, so no refresh ticks start.
		if(GmGlobal.isGameStart==false)
		{
			finish();
			return;
		}
		setContentView(R.layout.layout_timemanage);

		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(TimeManageActivity.this, HelpDocumentActivity.class);
				TimeManageActivity.this.startActivityForResult(intent, 0);
			}
		});

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TimeManageActivity.this.setResult(0, null);
				finish();
			}
		});

		mLinearLayout = (LinearLayout) findViewById(R.id.ll_timeList);
		initViewContent();
		// Started only after initViewContent has built the rows. The first tick comes after 1000
		// ms and then every 1000 ms; onDestroy cancels it by the same name.
		CommonTimerTask timerTask = new CommonTimerTask(this);
		TaskManager task = GmCenter.instance().getTaskManager();
		task.addTask("commontimer", timerTask, 1000L, 1000L);
	}

	/**
	 * Appends rows without clearing the layout, so a caller that rebuilds must call removeAllViews
	 * first, as removeCompleteTime does.
	 */
	private void initViewContent()
	{

		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();

		mUpgradedTimes.clear();
		queue.getUpgradeTimes(mUpgradedTimes);

		mTrainedSoldiers.clear();
		queue.getTrainedCorps(0L, mTrainedSoldiers);

		// Milliseconds from the monotonic clock. Remaining time is mStartTime + mDuration -
		// curTime: with a start of 10,000, a duration of 60,000 and now 40,000, that gives 30,000
		// ms, which is passed to formatTime as 30.
		long curTime = System.nanoTime() / 1000000;

		String name = "";
		String typeName = "";
		String time = "";

		UpgradeSpeedupClick upgradeSpeedupClick = new UpgradeSpeedupClick();
		TrainSpeedupClick trainSpeedupClick = new TrainSpeedupClick();
		TechSpeedupClick techSpeedupClick = new TechSpeedupClick();
		BattleArraySpeedupClick battleArraySpeedupClick = new BattleArraySpeedupClick();

		// 添加升级队列
		for (int i = 0; i < mUpgradedTimes.size(); i++)
		{
			GmDelayEvent.GmUpgradedTime upgradedTime = mUpgradedTimes.get(i);

			// The upgrade type picks both the name lookup here and the click handler further down.
			if (GmDelayEvent.UpgradedType.UPTYPE_BUILDING == upgradedTime.mUpgradeType)
			{
				typeName = GameTypeName.getBuildingName(upgradedTime.mSpecificType);
			}
			else if (GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY == upgradedTime.mUpgradeType)
			{
				typeName = GameTypeName.getZhenfaName(upgradedTime.mSpecificType);
			}
			else if (GmDelayEvent.UpgradedType.UPTYPE_TECH == upgradedTime.mUpgradeType)
			{
				typeName = GameTypeName.getTechsName(upgradedTime.mSpecificType);
			}

			name = getString(R.string.upgrade) + typeName;
			long offTime = (upgradedTime.mDuration - curTime + upgradedTime.mStartTime);

			// Zero or negative remaining time shows 00:00:00 rather than a negative value until
			// the timer leaves the queue.
			if (offTime > 0) 
			{
				time = GmTools.formatTime(offTime / 1000);
			}
			else 
			{
				time = "00:00:00";
			}

			LayoutInflater layoutIn = this.getLayoutInflater();
			View itemView = layoutIn.inflate(R.layout.timemanage_item, null);
			// A Long tag marks an upgrade row; training rows use an Integer tag, and the two
			// lookup methods tell them apart by tag type.
			itemView.setTag(Long.valueOf(upgradedTime.mId));
			TextView textView = (TextView) itemView.findViewById(R.id.tv_timeName);
			textView.setText(name);

			textView = (TextView) itemView.findViewById(R.id.tv_timeValue);
			textView.setText(time);

			Button button = (Button) itemView.findViewById(R.id.btn_speedUp);
			if (GmDelayEvent.UpgradedType.UPTYPE_BUILDING == upgradedTime.mUpgradeType)
			{
				// Building buttons carry the Long mUpTargetId, while battle-array and tech buttons
				// carry the Integer mSpecificType; each click handler casts to match.
				button.setTag(Long.valueOf(upgradedTime.mUpTargetId));
				button.setOnClickListener(upgradeSpeedupClick);
			}
			else if (GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY == upgradedTime.mUpgradeType)
			{
				button.setTag(Integer.valueOf(upgradedTime.mSpecificType));
				button.setOnClickListener(battleArraySpeedupClick);
			}
			else if (GmDelayEvent.UpgradedType.UPTYPE_TECH == upgradedTime.mUpgradeType)
			{
				button.setTag(Integer.valueOf(upgradedTime.mSpecificType));
				button.setOnClickListener(techSpeedupClick);
			}

			mLinearLayout.addView(itemView);
		}

		// 添加训练队列
		for (int i = 0; i < mTrainedSoldiers.getCount(); i++)
		{
			City.GmTimerSoldier soldier = mTrainedSoldiers.getByIndex(i);
			typeName = GameTypeName.getSoldierName(soldier.mSoldier.mType);
			name = getString(R.string.train) + typeName;

			long offTime = (soldier.mDuration - curTime + soldier.mStartTimes);
			if (offTime > 0)
			{

				time = GmTools.formatTime(offTime / 1000);
			}
			else
			{
				time = "00:00:00";
			}

			LayoutInflater layoutIn = this.getLayoutInflater();
			View itemView = layoutIn.inflate(R.layout.timemanage_item, null);
			// Tagged by soldier type, so getTrainItemView finds a training row by type and returns
			// the first match.
			itemView.setTag(Integer.valueOf(soldier.mSoldier.mType));

			TextView textView = (TextView) itemView.findViewById(R.id.tv_timeName);
			textView.setText(name);

			textView = (TextView) itemView.findViewById(R.id.tv_timeValue);
			textView.setText(time);

			Button button = (Button) itemView.findViewById(R.id.btn_speedUp);
			button.setTag(Integer.valueOf(soldier.mSoldier.mType));
			button.setOnClickListener(trainSpeedupClick);

			mLinearLayout.addView(itemView);
		}

	}

	/**
	 * Reloads the timers, rewrites only the time text of rows it can find by tag and skips any
	 * timer without a row. It then lets removeCompleteTime rebuild the list if rows have outlived
	 * their timers.
	 */
	private void refreshTime()
	{
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();

		mUpgradedTimes.clear();
		queue.getUpgradeTimes(mUpgradedTimes);

		mTrainedSoldiers.clear();
		queue.getTrainedCorps(0L, mTrainedSoldiers);

		long curTime = System.nanoTime() / 1000000;

		String time = "";

		// 刷新升级队列
		for (int i = 0; i < mUpgradedTimes.size(); i++)
		{
			GmDelayEvent.GmUpgradedTime upgradedTime = mUpgradedTimes.get(i);

			long offTime = (upgradedTime.mDuration - curTime + upgradedTime.mStartTime);
			if (offTime > 0)
			{
				time = GmTools.formatTime(offTime / 1000);
			}
			else
			{
				time = "00:00:00";
			}

			View view = getUpgradeItemView(upgradedTime.mId);
			if (view != null)
			{
				TextView textView = (TextView) view.findViewById(R.id.tv_timeValue);
				if (textView != null)
				{
					textView.setText(time);
				}
			}
		}

		// 刷新训练队列
		for (int i = 0; i < mTrainedSoldiers.getCount(); i++)
		{
			City.GmTimerSoldier soldier = mTrainedSoldiers.getByIndex(i);

			long offTime = (soldier.mDuration - curTime + soldier.mStartTimes);
			if (offTime > 0)
			{

				time = GmTools.formatTime(offTime / 1000);
			}
			else
			{
				time = "00:00:00";
			}

			View view = getTrainItemView(soldier.mSoldier.mType);
			if (view != null)
			{
				TextView textView = (TextView) view.findViewById(R.id.tv_timeValue);
				if (textView != null)
				{
					textView.setText(time);
				}
			}
		}

		removeCompleteTime();
	}

	/**
	 * Linear scan that returns the first child whose Long tag equals id, or null if none matches.
	 */
	private View getUpgradeItemView(long id)
	{

		View view = null;
		for (int i = 0; i < mLinearLayout.getChildCount(); i++)
		{

			View tempView = mLinearLayout.getChildAt(i);
			if (tempView.getTag() instanceof Long)
			{
				long tag = (Long) tempView.getTag();
				if (id == tag)
				{
					view = tempView;
					break;
				}
			}
		}

		return view;
	}

	private View getTrainItemView(int type)
	{

		View view = null;
		for (int i = 0; i < mLinearLayout.getChildCount(); i++)
		{

			View tempView = mLinearLayout.getChildAt(i);
			if (tempView.getTag() instanceof Integer)
			{
				int tag = (Integer) tempView.getTag();
				if (type == tag)
				{
					view = tempView;
					break;
				}
			}
		}

		return view;
	}

	private void removeCompleteTime()
	{
		// Rebuilds only when there are more rows than timers. For example, 3 rows against 1
		// upgrade and 1 training gives 3 > 2, so the list is cleared and rebuilt with 2 rows;
		// equal counts leave it untouched.
		if (mLinearLayout.getChildCount() > (mTrainedSoldiers.getCount() + mUpgradedTimes.size()))
		{
			mLinearLayout.removeAllViews();
			initViewContent();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Same name as in addTask, so no more ticks reach this activity after it is gone.
		GmCenter.instance().getTaskManager().cancelTask("commontimer");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes at once on return from SpeedupActivity or the help screen instead of waiting
		// up to a second for the next tick.
		refreshTime();
		switch (resultCode)
		{
		case 0:
		default:
			break;
		}
	}

	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

	/**
	 * Called by CommonTimerTask each tick; it posts message 5 rather than touching views itself,
	 * so the refresh runs on MsgHandle's thread.
	 */
	@Override
	public void timerCall()
	{
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 5;
		mMsgHandle.sendMessage(msg);
	}

	public class MsgHandle extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			// Message 5 is the only code handled; any other code is ignored.
			case 5:
			{
				refreshTime();
				break;
			}
			}
		}
	}

	/**
	 * Opens SpeedupActivity with speedupID 4 and the building id taken from the button tag.
	 */
	public class UpgradeSpeedupClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			long id = (Long) v.getTag();
			Intent intent = new Intent();
			intent.setClass(TimeManageActivity.this, SpeedupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("speedupID", 4);
			bundle.putLong("speedupBuildingID", id);
			intent.putExtras(bundle);
			TimeManageActivity.this.startActivityForResult(intent, 0);
		}
	}

	/**
	 * speedupID 1 with the soldier type as speedupTypeIndex.
	 */
	public class TrainSpeedupClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			int type = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.setClass(TimeManageActivity.this, SpeedupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("speedupID", 1);
			bundle.putInt("speedupTypeIndex", type);
			intent.putExtras(bundle);
			TimeManageActivity.this.startActivityForResult(intent, 0);
		}
	}

	/**
	 * speedupID 2 with the tech type as speedupTypeIndex.
	 */
	public class TechSpeedupClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			int type = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.setClass(TimeManageActivity.this, SpeedupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("speedupID", 2);
			bundle.putInt("speedupTypeIndex", type);
			intent.putExtras(bundle);
			TimeManageActivity.this.startActivityForResult(intent, 0);
		}
	}

	/**
	 * speedupID 3 with the battle-array type as speedupTypeIndex.
	 */
	public class BattleArraySpeedupClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			int type = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.setClass(TimeManageActivity.this, SpeedupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("speedupID", 3);
			bundle.putInt("speedupTypeIndex", type);
			intent.putExtras(bundle);
			TimeManageActivity.this.startActivityForResult(intent, 0);
		}
	}

}
