/*
 * Collects key and value text pairs from CSV data rows into a list kept in file order, which is
 * read back by position.
 */
package com.evnomex.gameres.resconfig;

import java.util.ArrayList;

public class MiscCfg extends CsvAble
{

	public static class MiscCfgInfos
	{
		public String mKey = null;
		public String mValue = null;
	}

	public ArrayList<MiscCfgInfos> 	mMiscCfgInfosList = new ArrayList<MiscCfgInfos>();	//按序号保存配置信息

	public int size()
	{
		return mMiscCfgInfosList.size();
	}

	public MiscCfgInfos getMiscCfgInfosByIndex(int index)
	{
		// Index 0 is the first data row; an index outside 0 to size()-1 makes ArrayList.get throw
		// IndexOutOfBoundsException.
		return mMiscCfgInfosList.get(index);
	}

	/**
	 *读一行记录
	 */
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
		if (lineOfCsv > 0)
		{
			MiscCfgInfos miscCfgInfos = new MiscCfgInfos();

			// A row with fewer than two fields is still appended, with a null key and value, so
			// every data row takes one position.
			if (fields.length > 1)
			{
				miscCfgInfos.mKey 	= fields[0].trim();
				miscCfgInfos.mValue = fields[1].trim();
			}

			mMiscCfgInfosList.add(miscCfgInfos);
		}
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields) {
	}

	@Override
	protected void clear()
	{

		mMiscCfgInfosList.clear();
	}
}
