/*
 * Each run adds the alliance's population growth for one tick and subtracts its grain upkeep for
 * that tick. Both changes are applied in place to the shared resource record that GmCenter
 * returns. The population gain comes from the hourly rate of the level effect that matches the
 * alliance's level in the ConfigRes table. The grain drain is the alliance's stored consumption
 * rate times the tick length. A private helper works out a per-millisecond grain rate from four
 * corps slots and the forces-branch table.
 */
package com.evnomex.gmtask;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceLevel;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Union;

import gameengine.utils.GmTimerTask;

public class UnionResManage extends GmTimerTask 
{
	/**
	 * Tick length in milliseconds; run() multiplies per-millisecond rates by it, so changing it
	 * scales each tick's gain and drain proportionally.
	 */
	public static final int TIME_COUNT_UNION_RES = 5000;
	
	@Override
	public void run() 
	{
		Union.GmUnionResourceInfo urinfo = GmCenter.instance().getUnionResourceInfo();
		Union.GmUnion ui = GmCenter.instance().getUnionInfo();
		AllianceLevel allianceLevel = ConfigRes.instance().getAllianceLevel(false);
		// A level with no effect entry gives null here, and the population gain for the tick then
		// stays 0.
		AllianceLevel.LevelEffect lef = allianceLevel.getLevelEffect(ui.mLevel);
		// per-hour rate converted to per-millisecond, then scaled to one timer tick
		float addPopulation = 0;
		if(lef !=null)
			addPopulation = (float)lef.mPopulationPerHour/(60*60*1000.0f);
		addPopulation *= TIME_COUNT_UNION_RES;
		
		ConsumeRes addRes = new ConsumeRes();
		addRes.setPopulation(addPopulation);
		urinfo.add(addRes);
		
		// The rate is used as a per-millisecond value, so 0.0002 times 5000 gives 1 grain per
		// tick.
		float reduceGrain = ui.mGrainConsumeRate * TIME_COUNT_UNION_RES;

		ConsumeRes reduceRes = new ConsumeRes();
		reduceRes.setGrain(reduceGrain);
		urinfo.reduce(reduceRes);
	}
	
	/**
	 * Adds count times per-hour grain / 3,600,000 for slots 0 to 3, each paired with the
	 * forces-branch effect of the same index. For example, 100 soldiers with a consume of 36 give
	 * 3600 / 3,600,000 = 0.001 per millisecond.
	 */
	private float test_getGrainConsumeRate()
	{
		Union.GmUnionCorps ur = GmCenter.instance().getUnionCorps();
		City.GmSoldier t = ur.unionCorps.get(0);
		int infantryNum = 0;
		// An empty slot counts as zero soldiers.
		if(t!=null)infantryNum = t.mNumber;
		ForcesBranchStats.ForcesBranchEffect le = ConfigRes.instance().getForcesBranchStats(false).getEffect(0);		
		float temp = (float)le.mConsumeGrain * (float)infantryNum/ (60*60*1000.0f);
		int cavalryNum = 0;
		t = ur.unionCorps.get(1);
		if(t!=null)cavalryNum = t.mNumber;		
		le = ConfigRes.instance().getForcesBranchStats(false).getEffect(1);		
		temp += (float)le.mConsumeGrain * (float)cavalryNum/ (60*60*1000.0f);
		int bowerNum = 0;
		t = ur.unionCorps.get(2);
		if(t!=null)bowerNum = t.mNumber;		
		le = ConfigRes.instance().getForcesBranchStats(false).getEffect(2);		
		temp += (float)le.mConsumeGrain * (float)bowerNum/ (60*60*1000.0f);
		int chariotNum = 0;
		t = ur.unionCorps.get(3);
		if(t!=null)chariotNum = t.mNumber;		
		le = ConfigRes.instance().getForcesBranchStats(false).getEffect(3);		
		temp += (float)le.mConsumeGrain * (float)chariotNum/ (60*60*1000.0f);
		return temp;
	}
}
