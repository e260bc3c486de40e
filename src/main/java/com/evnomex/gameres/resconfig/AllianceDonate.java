/*
 * Loads the alliance donation table and splits rows by position. Rows 1–6 become resource
 * donations and rows 7–10 become force donations. Each row is keyed by the protobuf enum number of
 * its English name. The getters return null for a number that was never stored.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.protocol.ProtoBasis;

import java.util.HashMap;

public class AllianceDonate extends CsvAble
{
	public static class DonateInfos
	{
		public String en_Name = null;
		public String ch_Name = null;
		public int mMinUnit = 0;
		public int mContribValue = 0;
	}

	public HashMap<Integer, DonateInfos> mResDonateInfos = new HashMap<Integer, AllianceDonate.DonateInfos>();
	public HashMap<Integer, DonateInfos> mForceDonateInfos = new HashMap<Integer, AllianceDonate.DonateInfos>();

	public DonateInfos getResDonateInfos(int idx)
	{
		DonateInfos re = mResDonateInfos.get(idx);
		return re;
	}

	public DonateInfos getCorpsDonateInfos(int idx)
	{
		DonateInfos re = mForceDonateInfos.get(idx);
		return re;
	}

	@Override
	protected void readLine(int row, String[] content, KeyIndex keys)
	{
		if (row > 0)
		{
			DonateInfos cif = new DonateInfos();
			// Columns are 1 Chinese name, 2 English name, 3 minimum unit and 4 contribution;
			// column 0 is not read. A shorter row leaves en_Name null, and valueOf then throws.
			if (content.length > 4)
			{
				cif.ch_Name = content[1].trim();
				cif.en_Name = content[2].trim();
				cif.mMinUnit = Integer.parseInt(content[3].trim());
				cif.mContribValue = Integer.parseInt(content[4].trim());
			}

			// Row 0 and rows past 10 are not stored. The trimmed English name must match an enum
			// constant exactly, or valueOf throws IllegalArgumentException.
			if (row >= 1 && row <= 6)
			{
				ProtoBasis.eResType rt = ProtoBasis.eResType.valueOf(cif.en_Name);
				mResDonateInfos.put(rt.getNumber(), cif);
			} else if (row >= 7 && row <= 10)
			{
				ProtoBasis.eForcesBranch rt = ProtoBasis.eForcesBranch.valueOf(cif.en_Name);
				mForceDonateInfos.put(rt.getNumber(), cif);
			}
		}
	}

	/**
	 * Unkeyed loading stores nothing; only the keyed overload fills the maps.
	 */
	@Override
	protected void readLine(int row, String[] content)
	{
	}

	@Override
	protected void clear()
	{
		mResDonateInfos.clear();
		mForceDonateInfos.clear();
	}
}
