/*
 * Parses id/description rows into ErrorInfo entries keyed by id for getErrorInfo. Both load paths
 * parse the same way.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class ErrorMessage extends CsvAble {
	public class ErrorInfo
	{
		public int mId = 0;
		public String mDesc = null;
	}
	public IntMap<ErrorInfo> mInfos = new IntMap<ErrorInfo>();

	public ErrorInfo getErrorInfo(int id)
	{
		return mInfos.get(id);
	}
	@Override
	protected void readLine(int lineIndex, String[] tokens, KeyIndex key) 
	{	
		readLine(lineIndex,tokens);
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens)
	{
        if(lineIndex>0)
        {
            ErrorInfo errorInfo = new ErrorInfo();
            // Both cells are trimmed. A row with fewer than two cells is stored under id 0 with a
            // null description, and a repeated id replaces the earlier entry.
            if(tokens.length > 1)
            {
                errorInfo.mId = Integer.parseInt(tokens[0].trim());
                errorInfo.mDesc = tokens[1].trim();
            }
            mInfos.put(errorInfo.mId, errorInfo);
        }
	}

	@Override
	protected void clear() 
	{
		mInfos.clear();
	}
}
