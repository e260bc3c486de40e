/*
 * Reads reputation sources from a CSV into a map keyed by the id in column 0, each entry holding
 * that id, a method text and a reputation value.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 *获取声望的方法
 */
public class MethodOfGetReputation extends CsvAble
{
	public class ReputationEffect
	{
		public int mId;//序号
		public String mGetMethod;//获取方法
		public int mValue;//声望值
	}
	public IntMap<ReputationEffect> mEffects = new IntMap<ReputationEffect>();
	
	public ReputationEffect getReputationEffect(int id)
	{
		return mEffects.get(id);
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		readLine(lineOfCsv, fields);
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields) 
	{
		if(lineOfCsv > 0)
		{
		    ReputationEffect effect = new ReputationEffect();
	
	        int index = 0;
	        int id = Integer.parseInt(fields[index++]);
	
	        // With three or more fields the entry gets the id, the text in column 1 and the value
	        // in column 2. A shorter row is still stored under the parsed id but keeps mId 0, a
	        // null text and value 0.
	        if(fields.length > 2)
	        {
	        	effect.mId = id;
	        	effect.mGetMethod = fields[index++];
	            effect.mValue = Integer.parseInt(fields[index++]);
	        }
	        mEffects.put(id, effect);
		}
	}

	@Override
	protected void clear() 
	{
		mEffects.clear();	
	}
}
