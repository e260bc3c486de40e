/*
 * Loads recall schemes from a CSV and keeps each parsed row twice: in a list in file order and in
 * a hash map keyed by scheme id, which getInfos reads.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *召回战役
 */
public class RecallCorps extends CsvAble
{

	/**
	 * The list keeps every row, duplicates included, while the map keeps only the last row put for
	 * each id.
	 */
	public ArrayList<RecallScheme> 		        mInfosList = new ArrayList<RecallScheme>();		//前台获取用
	public Map<Integer, RecallScheme>				mInfosMap 	= new HashMap<Integer, RecallScheme>();//业务处理用

	/**
	 *召回行动索引
	 */
	public class SchemeId
	{
		public static final int PLAYER_RECALL 		= 1;//君主召回
		public static final int UNION_RECALL		= 2;//联盟召回
	}

	public static class RecallScheme
	{
		public int mSchemeId 		= 0;  //方案id  
		public String mSchemeDesc 	= null;//方案描述 
		public int mConsGold   		= 0; //金铜钱消耗 
	}
	
	public int size()
	{
		return mInfosList.size();
	}

    public RecallScheme  getInfos(int schemeId)
	{

		// Returns null for an id that no row supplied.
		return mInfosMap.containsKey(schemeId)?
				mInfosMap.get(schemeId):null;
	}
	
	/**
	 *读一行记录
	 */
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		if (lineOfCsv > 0)
		{
			RecallScheme itemInfos = new RecallScheme();

			// A row with fewer than three fields is still added to both collections as scheme 0,
			// with no description and cost 0. The fields are parsed untrimmed.
			if (fields.length > 2)
			{
				itemInfos.mSchemeId 	= Integer.parseInt(fields[0]);
				itemInfos.mSchemeDesc   = fields[1];
				itemInfos.mConsGold  	= Integer.parseInt(fields[2]);
			}

			mInfosMap.put(itemInfos.mSchemeId, itemInfos);
			mInfosList.add(itemInfos);
		}
		
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields)
	{
	}

	@Override
	protected void clear()
	{
		mInfosList.clear();
		mInfosMap.clear();
	}
}
