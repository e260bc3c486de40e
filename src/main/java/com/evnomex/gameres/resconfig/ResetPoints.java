/*
 * Reads point-reset price rows (id, name, gold or copper price) from a CSV into a map keyed by id
 * for lookups. Only the three-argument readLine parses rows.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 * 开放洗点功能时需要的金铜钱量
 */
public class ResetPoints extends CsvAble
{
	public static class ResetInfos
	{
		public int mId 		= 0;  //id     
		public String mName = null; //名称 
		public int mPrice   = 0; //金铜钱       
	}

	public IntMap<ResetInfos> 		mResetPointsInfos 	= new IntMap<ResetInfos>();

	public int size()
	{
		return mResetPointsInfos.size;
	}

	public ResetInfos getResetInfosById(int mId)
	{
		return mResetPointsInfos.get(mId);
	}

	/**
	 *读一行记录
	 */
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		if (lineOfCsv > 0)
		{
			ResetInfos resetInfos = new ResetInfos();
			// Each column is trimmed. A row with fewer than three fields is stored under id 0 with
			// a null name and price 0.
			if (fields.length > 2)
			{
				resetInfos.mId 	  = Integer.parseInt(fields[0].trim());
				resetInfos.mName  = fields[1].trim();
				resetInfos.mPrice = Integer.parseInt(fields[2].trim());
			}

			mResetPointsInfos.put(resetInfos.mId, resetInfos);
		}
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields)
	{

	}

	@Override
	protected void clear()
	{
		mResetPointsInfos.clear();
	}
}
