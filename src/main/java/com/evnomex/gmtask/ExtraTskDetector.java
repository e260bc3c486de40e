/*
 * Periodic task that checks the leader's reputation against the nobility title table and raises
 * the global Resource.CANUPPEER flag once the player qualifies for the next title.
 */
package com.evnomex.gmtask;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.TitleOfNobility;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;

import gameengine.utils.GmTimerTask;
import gameengine.utils.IntMap;

public class ExtraTskDetector extends GmTimerTask
{
	public static final int TSK_EXTRA_DETECT = 1000 * 5;

	@Override
	public void run()
	{
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		int curPeerID = player.mPeerageId;
		Player.GmLeader leader = GmCenter.instance().getLeader();
		int curPeerValue = leader.mReputation;
		TitleOfNobility config = ConfigRes.instance()
				.getTitleOfNobility(false);
		IntMap<TitleOfNobility.PeerInfo> MapPeerInfos = config.mPeerInfos;
		// 声望达到下一级爵位要求时，标记可以升级爵位
		for (IntMap.Entry<TitleOfNobility.PeerInfo> entryPeer : MapPeerInfos.entries())
		{
			TitleOfNobility.PeerInfo item = entryPeer.value;
			int peerID = item.mID;
			// Only the entry whose ID is exactly one above the current peerage counts. Example:
			// peerage 3 and reputation 500 set the flag if entry 4 needs at most 500. run only
			// sets the flag to true, never back to false.
			if (curPeerValue >= item.mPrestige
					&& (peerID - curPeerID) == 1)
			{
				Resource.CANUPPEER = true;
			}
		}
	}
}
