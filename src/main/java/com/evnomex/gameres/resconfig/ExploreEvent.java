/*
 * Parses event rows into EventEffect entries keyed by the event id in column 0, which
 * getEventEffect reads. Both load paths parse the same way.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class ExploreEvent extends CsvAble 
{
	public class EventEffect
	{
		public String mEventDesc;
		public String mResChangeDesc;
	}
	public IntMap<EventEffect> mEvents = new IntMap<EventEffect>();
	
	public EventEffect getEventEffect(int eventId)
	{
		return mEvents.get(eventId);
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
			EventEffect eventEffect = new EventEffect();
			int eventId = Integer.parseInt(tokens[0].trim());
			// The descriptions are copied untrimmed only when three cells exist. Otherwise both
			// stay null, but the entry is still stored.
			if(tokens.length > 2)
			{
				eventEffect.mEventDesc = tokens[1];
				eventEffect.mResChangeDesc = tokens[2];
			}
			mEvents.put(eventId, eventEffect);
		}
	}

	@Override
	protected void clear() 
	{
		mEvents.clear();
	}
}
