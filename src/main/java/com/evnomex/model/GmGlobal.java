/*
 * Static flags for game and screen state, plus the last player information record, readable and
 * writable from anywhere without synchronization.
 */
package com.evnomex.model;

import com.evnomex.protocol.ProtoPlayer;

public class GmGlobal
{
	public static boolean isGameStart = false;
	public static boolean isPopSeeBattle = false;
	public static boolean isInBattleScreen = false;
	public static boolean isComeCityScreen = false;
	public static ProtoPlayer.Information mInfromation = null;
	public static boolean isInTranscriptScreen = false;
}
