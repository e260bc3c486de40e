/*
 * Loads resource purchase prices from a CSV, each row giving an id, English and Chinese names, a
 * unit amount and a price. Every parsed row is kept both in a map keyed by id and in a list in
 * file order.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

/**
 * 开放购买各项资源消耗的金铜钱(购买资源部分)
 */
public class ResPrice extends CsvAble
{
	public static class ResPriceInfos
	{
		public int mId 		= 0;  
		public String en_Name = null; 
		public String ch_Name = null; 
		public int mUnitNum   = 0; 
		public int mPrice     = 0;
	}

    public IntMap<ResPriceInfos> 	mResPriceInfos = new IntMap<ResPriceInfos>();
	public ArrayList<ResPriceInfos> mResPriceInfosList = new ArrayList<ResPriceInfos>(); //按序号保存资源价格信息

	/**
	 * Counts the entries of the id map; getResPriceInfosByIndex instead indexes the list, which
	 * gains one element per data row.
	 */
	public int size()
	{
		return mResPriceInfos.size;
	}

	public ResPriceInfos getResPriceInfosById(int mId)
	{
		return mResPriceInfos.get(mId);
	}

	public ResPriceInfos getResPriceInfosByIndex(int index)
	{
		return mResPriceInfosList.get(index);
	}

	/**
	 *读一行记录
	 */
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		if (lineOfCsv > 0)
		{
			ResPriceInfos resPriceInfos = new ResPriceInfos();

			// Every column is trimmed. A row with fewer than five fields is still stored in both
			// containers, as id 0 with null names and zero amounts.
			if (fields.length > 4)
			{
				resPriceInfos.mId 		= Integer.parseInt(fields[0].trim());
                resPriceInfos.en_Name   = fields[1].trim();
				resPriceInfos.ch_Name 	= fields[2].trim();
				resPriceInfos.mUnitNum  = Integer.parseInt(fields[3].trim());
				resPriceInfos.mPrice    = Integer.parseInt(fields[4].trim());
			}

			mResPriceInfos.put(resPriceInfos.mId, resPriceInfos);
			mResPriceInfosList.add(resPriceInfos);
		}
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields)
	{

	}

	@Override
	protected void clear()
	{
		mResPriceInfos.clear();
		mResPriceInfosList.clear();
	}
}
