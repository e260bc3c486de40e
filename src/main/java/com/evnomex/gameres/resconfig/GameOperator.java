/*
 * Parses operator rows into OperatorInfo entries keyed by the platform text in column 0, which
 * getGmOperatorInfo returns. Only the plain readLine parses, so a keyed load leaves the map empty.
 */
package com.evnomex.gameres.resconfig;

import java.util.HashMap;
import java.util.Map;

public class GameOperator extends CsvAble 
{
    public static class OperatorInfo
    {
        public String mPlatform = "";
        public String mBlogUid  = "";
        public String mAuthCode = "";
        public String mChannel = "";
    }
	public Map<String,OperatorInfo> mGmOperatorInfo = new HashMap<String,OperatorInfo>();
	
	public OperatorInfo getGmOperatorInfo(String Platform)
	{
		return mGmOperatorInfo.get(Platform);
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens, KeyIndex key) 
	{
		//not impliment
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens) 
	{
		if(lineIndex>0)
		{
			OperatorInfo opt = new OperatorInfo();
			// Four cells are read as-is with no trim, so a lookup string must match the cell
			// exactly. A repeated platform replaces the earlier entry.
			opt.mPlatform 	= tokens[0];
			opt.mBlogUid  	= tokens[1];
			opt.mAuthCode 	= tokens[2];
            opt.mChannel   = tokens[3];
			mGmOperatorInfo.put(opt.mPlatform, opt);
		}
	}

	@Override
	protected void clear() 
	{
		mGmOperatorInfo.clear();
	}
}
