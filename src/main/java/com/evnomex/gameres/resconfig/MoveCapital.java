/*
 * Loads relocation price rows (id, name, price) from a CSV into a map keyed by id. Only the
 * three-argument readLine fills it; the two-argument overload does nothing.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

/**
 * 开放迁都消耗资源量
 */
public class MoveCapital extends CsvAble
{

	public static class MoveInfos
	{
		public int mId 		= 0;  
		public String mName = null; 
		public int mPrice   = 0; 
	}

    public IntMap<MoveInfos> mMoveCapitalInfos = new IntMap<MoveInfos>();

	public int size()
	{
		return mMoveCapitalInfos.size;
	}

	public MoveInfos getMoveInfosById(int mId)
	{
		return mMoveCapitalInfos.get(mId);
	}

	/**
	 *读一行记录
	 */
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		if (lineOfCsv > 0)
		{
			MoveInfos moveInfos = new MoveInfos();

			// Columns are trimmed before parsing. A row with fewer than three fields keeps mId 0
			// and price 0, so it is stored under key 0.
			if (fields.length > 2)
			{
				moveInfos.mId 	  = Integer.parseInt(fields[0].trim());
				moveInfos.mName   = fields[1].trim();
				moveInfos.mPrice  = Integer.parseInt(fields[2].trim());
			}

			mMoveCapitalInfos.put(moveInfos.mId, moveInfos);
		}
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields)
	{

	}

	@Override
	protected void clear()
	{
		mMoveCapitalInfos.clear();
	}
}
