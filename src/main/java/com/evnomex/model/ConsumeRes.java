/*
 * Mutable, serializable record of seven float resource amounts plus a float time value. It offers
 * element-wise set, add, subtract, reset, copy and a sufficiency test. add, reduce, setConsumeRes
 * and clear change the receiver and read only the argument. createConsumeRes instead builds a new
 * instance that has no link to its source.
 */
package com.evnomex.model;

import java.io.Serializable;

public class ConsumeRes implements Serializable 
{
	public static final long serialVersionUID = 1920288128L;
	public float		mIron		= 0;
	public float		mStone		= 0;
	public float		mWood		= 0;
	public float		mPopulation	= 0;
	public float		mGrain		= 0;
	public float		mCopper		= 0;
	public float		mGold		= 0;

	public float		mTime		= 0;
	
	public void setIron(float iron)
	{
		mIron = iron;
	}
	
	public void setStone(float stone)
	{
		mStone = stone;
	}
	
	public void setWood(float wood)
	{
		mWood =  wood;
	}
	
	public void setPopulation(float population)
	{
		mPopulation = population;
	}
	
	public void setGrain(float grain)
	{
		mGrain = grain;
	}
	
	public void setCopper(float copper)
	{
		mCopper = copper;
	}
	
	public void setGold(float gold)
	{
		mGold = gold;
	}
	
	/**
	 * Takes an int but stores it in the float field.
	 */
	public void setTime(int time)
	{
		mTime = time;
	}
	
	public float getIron()
	{
		return mIron;
	}
	
	public float getStone()
	{
		return mStone;
	}
	
	public float getWood()
	{
		return mWood;
	}
	
	public float getPopulation()
	{
		return mPopulation;
	}
	
	public float getGrain()
	{
		return mGrain;
	}
	
	public float getCopper()
	{
		return mCopper;
	}
	
	public float getGold()
	{
		return mGold;
	}
	
	public float getTime()
	{
		return mTime;
	}
	
	/**
	 * Leaves out gold and time, and cuts each value toward zero, so wood 12.9 prints as
	 * "-wood:12".
	 */
	public String getString()
	{
		String strInfo = "";
		strInfo += "-wood:" + (int)mWood;
		strInfo += "-copper:" + (int)mCopper;
		strInfo += "-grain:" + (int)mGrain;
		strInfo += "-iron:" + (int)mIron;
		strInfo += "-population:" + (int)mPopulation;
		strInfo += "-mstone:" + (int)mStone;
		
		return strInfo;
	}
	
	/**
	 * 外部设置
	 * @param res
	 */
	public void setConsumeRes(ConsumeRes res)
	{
		// Copies all eight fields, gold and time included, unlike getString.
		mWood = res.mWood;
		mCopper = res.mCopper;
		mGold = res.mGold;
		mGrain = res.mGrain;
		mIron = res.mIron;
		mPopulation = res.mPopulation;
		mStone = res.mStone;
		mTime = res.mTime;
	}
	
	/**
	 * 外部加的途中调用
	 * @param res
	 */
	public void add(ConsumeRes res)
	{
		mWood += res.mWood;
		mCopper += res.mCopper;
		mGold += res.mGold;
		mGrain += res.mGrain;
		mIron += res.mIron;
		mPopulation += res.mPopulation;
		mStone += res.mStone;
		mTime += res.mTime;
	}
	
	/**
	 * 外部减的途中调用
	 * @param res
	 */
	public void reduce(ConsumeRes res)
	{
		mWood -= res.mWood;
		mCopper -= res.mCopper;
		mGold -= res.mGold;
		mGrain -= res.mGrain;
		mIron -= res.mIron;
		mPopulation -= res.mPopulation;
		mStone -= res.mStone;
		mTime -= res.mTime;
	}
	
	/**
	 * 清除数据，回到初始化状态
	 */
	public void clear()
	{
		mWood = 0;
		mCopper = 0;
		mGold = 0;
		mGrain = 0;
		mIron = 0;
		mPopulation = 0;
		mStone = 0;
		mTime = 0;
	}

	/**
	 * 资源足够的state
	 * @return
	 */
	public boolean compare(ConsumeRes res)
	{
		// True only when each of the seven resources is at least res's amount; time is ignored.
		// Using !(a < b) means a NaN on either side passes that field. Wood 10 against 10 passes;
		// 9.5 against 10 fails.
		return (!(mWood < res.mWood) && !(mCopper < res.mCopper) && !(mGrain < res.mGrain) && !(mIron < res.mIron) && !(mPopulation < res.mPopulation) && !(mStone < res.mStone) && !(mGold < res.mGold));
	}
	
	/**
	 * Returns a new instance with all eight fields copied; res must be non-null.
	 */
	public static ConsumeRes createConsumeRes(ConsumeRes res)
	{
		ConsumeRes newRes = new ConsumeRes();
		newRes.mWood = res.mWood;
		newRes.mCopper = res.mCopper;
		newRes.mGold = res.mGold;
		newRes.mGrain = res.mGrain;
		newRes.mIron = res.mIron;
		newRes.mPopulation = res.mPopulation;
		newRes.mStone = res.mStone;
		newRes.mTime = res.mTime;
		
		return newRes;
	}
}
