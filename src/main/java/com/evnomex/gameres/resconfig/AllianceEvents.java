/*
 * Loads alliance event definitions (id, name, star level, description) from CSV into a map keyed
 * by id. Only the keyed readLine fills the map.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class AllianceEvents extends CsvAble {
	
	public static class EventInfos
	{
		public int mId = 0;                   
		public String mName = null;
		public int mStarLevel =0;
		public String mDesc =null;
		
	}
	
	public IntMap<EventInfos> mEventInfos = new IntMap<EventInfos>();
	
	/**
	 * Reads the map's size field, which is the number of stored events.
	 */
	public int size() {
		return mEventInfos.size;
	}
	
	public EventInfos getAllianceEventInfos(int id)
	{
		EventInfos re = mEventInfos.get( id);
		return re;
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex keys) 
	{
	    if (row > 0)
	    {
	    	EventInfos cif = new EventInfos();
	    	// A row with fewer than four columns is still stored, under id 0 with a null name and
	    	// description.
	    	if (content.length > 3)
	    	{
	    		cif.mId = Integer.parseInt(content[0].trim());
	    		cif.mName = content[1].trim();
	    		cif.mStarLevel = Integer.parseInt(content[2].trim());
	    		cif.mDesc = content[3].trim();
	    	}
	    	
	    	mEventInfos.put( cif.mId, cif);
	    }
	}

	@Override
	protected void readLine(int row, String[] content) {
		
	}

	@Override
	protected void clear() {
		mEventInfos.clear();
	}
}
