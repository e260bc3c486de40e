/*
 * Loads, per ordinal of a new branch town, a description and the copper, grain, wood, iron and
 * stone it consumes, stored in a map keyed by that ordinal.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.model.ConsumeRes;

import gameengine.utils.IntMap;

/*
 * 新的支城需要的资源
 * */
public class RequiredResForNewTown extends CsvAble
{

	public class ConsumeItem
	{
		public int mOrdinal = 0;				                //第几座支城
		public String mDesc = null;                             //描述数据
        /**
         * Each item builds its own ConsumeRes, so rows never share resource values.
         */
        public ConsumeRes mConsumeRes = new ConsumeRes();       //资源
	}

	public IntMap<ConsumeItem> mNewTowndes = new IntMap<ConsumeItem>();

	public ConsumeItem getConsumeItem(int ordinal)
	{
		return mNewTowndes.get(ordinal);
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		readLine(lineOfCsv, fields);
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields)
	{
		if (lineOfCsv > 0)
		{
			ConsumeItem resItem = new ConsumeItem();
			
			// Columns are assigned by position: 0 ordinal, 1 description, 2 copper, 3 grain, 4
			// wood, 5 iron, 6 stone. Columns past 6 are ignored, and missing ones keep what
			// ConsumeRes was built with; for example, a three-field row sets only the ordinal, the
			// description and copper.
			for(int i = 0; i < fields.length; i++)
			{
				if (0 == i)
				{
					resItem.mOrdinal = Integer.parseInt(fields[i]);
				}
				else if (1 == i)
				{
					resItem.mDesc = fields[i];
				}
                else if(2 == i)
                {
                    resItem.mConsumeRes.mCopper = Integer.parseInt(fields[i]);
                }
                else if(3 == i)
                {
                    resItem.mConsumeRes.mGrain = Integer.parseInt(fields[i]);
                }
				else if (4 == i)
				{
					resItem.mConsumeRes.mWood = Integer.parseInt(fields[i]);
				}
				else if (5 == i)
				{
					resItem.mConsumeRes.mIron = Integer.parseInt(fields[i]);
				}
				else if (6 == i)
				{
					resItem.mConsumeRes.mStone = Integer.parseInt(fields[i]);
				}
			}

			// An empty row leaves the ordinal at 0, so it is stored under key 0.
			mNewTowndes.put(resItem.mOrdinal, resItem);
		}
	}
	@Override
	protected void clear()
	{

        mNewTowndes.clear();
	}
}
