/*
 * Loads alliance exchange entries (id, name, contribution value) from CSV into a map keyed by
 * column 0. The unkeyed readLine loads nothing.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class AllianceExchange extends CsvAble {
	
	public static class ExchangeInfos
	{
		
		public int mId = 0;                   
		public String mName = null;
		public int mContribValue =0;
		
		
	}
	
	public IntMap<ExchangeInfos> mExchangeInfos = new IntMap<ExchangeInfos>();
	
	public int size() {
		return mExchangeInfos.size;
	}
	
	public ExchangeInfos getAllianceExchangeInfos(int id)
	{
		ExchangeInfos re = mExchangeInfos.get( id);
		return re;
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex keys) 
	{
	    if (row > 0)
	    {
	    	ExchangeInfos cif = new ExchangeInfos();
	    	// Rows with fewer than three columns are stored under id 0 with a null name, so every
	    	// short row goes to that one key.
	    	if (content.length > 2)
	    	{
	    		cif.mId = Integer.parseInt(content[0].trim());
	    		cif.mName = content[1].trim();
	    		cif.mContribValue = Integer.parseInt(content[2].trim());
	    	}
	    	mExchangeInfos.put( cif.mId, cif);
	    }
	}

	@Override
	protected void readLine(int row, String[] content) {
	
	}

	@Override
	protected void clear() {
		mExchangeInfos.clear();
	}
}
