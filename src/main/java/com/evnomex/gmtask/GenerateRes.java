/*
 * Accumulates produced resources on a 5-second tick. Callers supply per-second production rates, a
 * grain consumption rate and per-resource caps. Each run adds rate × 5 to a running total and
 * clamps the total to the caps. Every read and write of these fields goes through one lock, shared
 * by the timer thread and all callers. Getters fill a caller-supplied object instead of returning
 * internal ones. add, reduce and set of the totals also post a fixed message to the main activity.
 */
package com.evnomex.gmtask;

import com.evnomex.activity.MainActivity;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.ProductivityRes;

import gameengine.GmEnter;
import gameengine.utils.GmTimerTask;

public class GenerateRes extends GmTimerTask
{
	public static final int TSK_TIME_GENERATERRES = 1000 * 5;		// 生成资源的周期
	
	private ConsumeRes 		mGeneratedRes = new ConsumeRes();		// 已经生成的资源
	private ConsumeRes		mMaxGeneraterRes = new ConsumeRes();	// 最大生成资源
	private ProductivityRes mProductivityRes = new ProductivityRes();		// 生产力
	private ProductivityRes   mConsumeRateRes = new ProductivityRes();		// 消耗率
	/**
	 * Scratch object reused each tick to hold the increment, so run allocates nothing.
	 */
	private ConsumeRes		mUnitRes = new ConsumeRes();
	
	/**
	 * Single monitor guarding all five resource fields for both run and the accessors.
	 */
	private	Object	mObject = new Object();
	
	public void addGeneratedRes(ConsumeRes consumeRes)
	{
		if (consumeRes != null)
		{
			synchronized (mObject)
			{
				mGeneratedRes.add(consumeRes);
				// The notification is skipped while GmEnter.app is null, for example before the
				// activity exists.
				MainActivity mainactivity = (MainActivity) GmEnter.app;
				if (mainactivity != null) mainactivity.postMessage(8,
						197, 0, null, null);
			}
		}
	}
	
	public void reduceGeneratedRes(ConsumeRes consumeRes)
	{
		if (consumeRes != null)
		{
			synchronized (mObject)
			{
				mGeneratedRes.reduce(consumeRes);
				MainActivity mainactivity = (MainActivity) GmEnter.app;
				if (mainactivity != null) mainactivity.postMessage(8,
						197, 0, null, null);
			}
		}
	}
	
	/**
	 * Out-parameter getter: copies the current totals into the given object under the lock; a null
	 * argument does nothing.
	 */
	public void getGeneratedRes(ConsumeRes consumeRes)
	{
		if (consumeRes != null)
		{
			synchronized (mObject)
			{
				consumeRes.setConsumeRes(mGeneratedRes);
			}
		}
	}

	public void setGeneratedRes(ConsumeRes consumeRes)
	{
		if (consumeRes != null)
		{
			synchronized (mObject)
			{
				mGeneratedRes.setConsumeRes(consumeRes);
				MainActivity mainactivity = (MainActivity) GmEnter.app;
				if (mainactivity != null) mainactivity.postMessage(8,
						197, 0, null, null);
			}
		}
	}

	public void setMaxGeneratedRes(ConsumeRes consumeRes)
	{
		if (consumeRes != null)
		{
			synchronized (mObject)
			{
				mMaxGeneraterRes.setConsumeRes(consumeRes);
			}
		}
	}

	public void getMaxGeneratedRes(ConsumeRes consumeRes)
	{
		if (consumeRes != null)
		{
			synchronized (mObject)
			{
				consumeRes.setConsumeRes(mMaxGeneraterRes);
			}
		}
	}
	
	public void setProductivityRes(ProductivityRes productivityRes)
	{
		if (productivityRes != null)
		{
			synchronized (mObject)
			{
				mProductivityRes.setProductivityRes(productivityRes);
			}
		}
	}
	
	public void setConsumeRateRes(ProductivityRes productivityRes)
	{
		if (productivityRes != null)
		{
			synchronized (mObject)
			{
				mConsumeRateRes.setProductivityRes(productivityRes);
			}
		}
	}
	
	public void getProductivityRes(ProductivityRes productivityRes)
	{
		if (productivityRes != null)
		{
			synchronized (mObject)
			{
				productivityRes.setProductivityRes(mProductivityRes);
			}
		}
	}

	public void getConsumeRateRes(ProductivityRes productivityRes)
	{
		if (productivityRes != null)
		{
			synchronized (mObject)
			{
				productivityRes.setProductivityRes(mConsumeRateRes);
			}
		}
	}
	@Override
	public void run()
	{
		// 每隔5秒生成资源  每秒生产率和消耗率*5 = 每5秒生成资源
		synchronized (mObject)
		{
			// The division is integer and happens before the cast, so 5000 ms gives exactly 5.0; a
			// period that is not a multiple of 1000 would be truncated.
			float unitTime = (float) (TSK_TIME_GENERATERRES / 1000);
			mUnitRes.mCopper = mProductivityRes.mCopper * unitTime;
			mUnitRes.mIron = mProductivityRes.mIron * unitTime;
			mUnitRes.mPopulation = mProductivityRes.mPopulation * unitTime;
			mUnitRes.mStone = mProductivityRes.mStone * unitTime;
			mUnitRes.mWood = mProductivityRes.mWood * unitTime;
			// Gold and time are zeroed so the tick never adds to them.
			mUnitRes.mGold = 0.0f;
			mUnitRes.mTime = 0.0f;
			// Grain is the only resource with consumption. Example: 10/s produced and 12/s
			// consumed give (10 − 12) × 5 = −10 this tick, which lowers the total.
			mUnitRes.mGrain = (mProductivityRes.mGrain * unitTime) - (mConsumeRateRes.mGrain * unitTime);
			
			mGeneratedRes.add(mUnitRes);
			
			// Each total above the matching cap field is cut back to it; only grain also has a
			// lower bound.
			if (mGeneratedRes.mCopper > mMaxGeneraterRes.mCopper)
				mGeneratedRes.mCopper = mMaxGeneraterRes.mCopper;
			if (mGeneratedRes.mGrain > mMaxGeneraterRes.mGrain)
				mGeneratedRes.mGrain = mMaxGeneraterRes.mGrain;
			// Grain is floored at zero because its net change per tick can be negative.
			if (mGeneratedRes.mGrain < 0)
				mGeneratedRes.mGrain = 0;
			if (mGeneratedRes.mIron > mMaxGeneraterRes.mIron)
				mGeneratedRes.mIron = mMaxGeneraterRes.mIron;
			if (mGeneratedRes.mPopulation > mMaxGeneraterRes.mPopulation)
				mGeneratedRes.mPopulation = mMaxGeneraterRes.mPopulation;
			if (mGeneratedRes.mStone > mMaxGeneraterRes.mStone)
				mGeneratedRes.mStone = mMaxGeneraterRes.mStone;
			if (mGeneratedRes.mWood > mMaxGeneraterRes.mWood)
				mGeneratedRes.mWood = mMaxGeneraterRes.mWood;
		}
	}
}
