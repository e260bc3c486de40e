/*
 * Loads id, description and level rows from a CSV through the CsvAble base; filter() then keeps
 * rows whose level is at most the current leader's level, indexed both by position and by id. Rows
 * are staged in mDescInfosList, which filter() empties, so the rows must be loaded again before
 * filtering a second time. size and both getters read only the filtered collections.
 */
package com.evnomex.newfunction;

import com.evnomex.gameres.resconfig.CsvAble;
import com.evnomex.gameres.resconfig.KeyIndex;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class GameDescConfig extends CsvAble
{
	public static class DescInfos
	{
		public int mId = 0;
		public String mDesc = "";
		public int mLevel = 0;
	}
	
	public ArrayList<DescInfos> mDescInfosList = new ArrayList<DescInfos>();
	public IntMap<DescInfos> mFilterDescInfosMap = new IntMap<DescInfos>();
	public ArrayList<DescInfos> mFilterDescInfosList = new ArrayList<DescInfos>();
		
	public int size()
	{
		return mFilterDescInfosMap.size;
	}
	
	public DescInfos getDescInfosById(int id)
	{
		return mFilterDescInfosMap.get(id);
	}
	
	public DescInfos getDescInfosByIndex(int index)
	{
		return mFilterDescInfosList.get(index);
	}
	
	//未设置关键字
	@Override
	protected void readLine(int line, String[] records, KeyIndex keyIndex)
	{
		if (line <= 0)
			return;

		DescInfos descInfos = new DescInfos();
		if (records.length > 1)
		{
			descInfos.mId = Integer.parseInt(records[0].trim());
			descInfos.mDesc = records[1].trim();
			if (records.length > 2)
				descInfos.mLevel = Integer.parseInt(records[2].trim());
		}
		
		mDescInfosList.add(descInfos);
	}
	
	@Override
	protected void readLine(int line, String[] records)
	{
		if (line <= 0)
			return;

		DescInfos descInfos = new DescInfos();
		if (records.length > 1)
		{
			descInfos.mId = Integer.parseInt(records[0].trim());
			descInfos.mDesc = records[1].trim();
			if (records.length > 2)
				descInfos.mLevel = Integer.parseInt(records[2].trim());
		}
		
		mDescInfosList.add(descInfos);
	}
	
	@Override
	protected void clear()
	{
		this.mFilterDescInfosMap.clear();
		this.mFilterDescInfosList.clear();
	}
	
	protected void filter()
	{
		Player.GmLeader leader = GmCenter.instance().getLeader();
		for(int i = 0; i < this.mDescInfosList.size(); i++)
		{
			DescInfos descInfos = this.mDescInfosList.get(i);
			// Example: leader level 10 keeps rows of level 0 to 10 and drops a level 12 row; a row
			// without a level column has level 0 and passes for any leader level of 0 or more.
			if(descInfos.mLevel > leader.mLevel)
				continue;
			
			this.mFilterDescInfosList.add(descInfos);
			this.mFilterDescInfosMap.put(descInfos.mId, descInfos);
		}
		
		this.mDescInfosList.clear();
	}
}
