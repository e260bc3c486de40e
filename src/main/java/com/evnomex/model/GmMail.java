/*
 * Holds mail entries in memory and writes them to disk. MailInfo keeps one ordered list of every
 * entry plus five id-keyed maps, one per report family, and the family is chosen from the
 * Information type. Its add and remove methods update the list and the matching map together, so
 * each stored entry sits in both. The static saveMail methods take MailDataPack objects from
 * GmCenter and write them to per-player paths from GmFilePath; they do nothing when the player id
 * is 0.
 */
package com.evnomex.model;

import com.evnomex.gameres.MailDataPack;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.LongMap;

import java.util.ArrayList;
import java.util.Iterator;

public class GmMail
{
    /**
     * One stored mail: the Information it wraps, plus a mail type and a read flag holding
     * MAILE_UNREADED or MAILE_READED.
     */
    public static class MailOnePackage
    {
    	public static final int MAILE_UNREADED = 0;
    	public static final int MAILE_READED = 1;
    	
    	public short mMailType = 0;
    	public short mReaded = 0; //1 已读   0 没读
    	public ProtoPlayer.Information mInformation;
    	
    	public MailOnePackage()
    	{
    		
    	}
    	
    	/**
    	 * Returns the field as it is, which is null when no information was set.
    	 */
    	public ProtoPlayer.Information getInformation()
    	{
    		return (mInformation != null ? mInformation : null);
    	}
    }
	
    /**
     * mInfors keeps insertion order for access by index, and the maps give lookup by id. Ids need
     * only be unique within one family, so the same id may appear in two maps.
     */
    public static class MailInfo
    {
    	public ArrayList<MailOnePackage> mInfors;
    	
    	/**
    	 * Map choice by type: battle, alliance battle and scenario battle reports go in
    	 * mIdToReports by Report id; explore and envoy reports in mIdToExplore by mail id;
    	 * transactions in mIdToTrade; troop escapes in mIdToEsc; everything else in mIdToMailMsgs
    	 * by MyMessage id.
    	 */
    	public LongMap<MailOnePackage> mIdToMailMsgs;
    	public LongMap<MailOnePackage> mIdToReports;
    	public LongMap<MailOnePackage> mIdToExplore;
    	public LongMap<MailOnePackage> mIdToTrade;
    	public LongMap<MailOnePackage> mIdToEsc;
    	
    	
    	public MailInfo()
    	{
    		mInfors = new ArrayList<MailOnePackage>();
    		
    		mIdToMailMsgs = new LongMap<MailOnePackage>();
    		mIdToReports = new LongMap<MailOnePackage>();
    		mIdToExplore = new LongMap<MailOnePackage>();
    		mIdToTrade = new LongMap<MailOnePackage>();
    		mIdToEsc = new LongMap<MailOnePackage>();
    	}
    	
    	/**
    	 * Counts entries across all families, since every added entry is in the list.
    	 */
    	public int getSize()
    	{
    		return mInfors.size();
    	}
    	
    	/**
    	 * Indexes the combined list, so an out-of-range index throws.
    	 */
    	public MailOnePackage get(int index)
    	{
    		return mInfors.get(index);
    	}
    	
    	public MailOnePackage getReport(long id)
    	{
    		return mIdToReports.get(id);
    	}
        /**
         * Scans every battle report in map iteration order and returns the first one whose task id
         * matches, or null if none matches. Every stored entry must carry its Information, because
         * it is read without a null check.
         */
        public MailOnePackage getbtReportByTaskID(long taskID)
    	{
       	   LongMap.Entries<MailOnePackage> it=mIdToReports.entries(); 	  
       	   Iterator<LongMap.Entry<MailOnePackage>> iterator = it.iterator();
       	  while (iterator.hasNext()) 
       	  {
       		 LongMap.Entry<MailOnePackage> entry = iterator.next();
       		MailOnePackage oln = entry.value;
       		 ProtoPlayer.Report rp=oln.getInformation().getReport();
       		 long tID= rp.getTaskId();
       		if(taskID == tID)
       		{
       			return oln;
       		}
	      }
       		return null;
    	}
    	public MailOnePackage getExplore(long id)
    	{
    		return mIdToExplore.get(id);
    	}
    	
    	public MailOnePackage getMailMsg(long id)
    	{
    		return mIdToMailMsgs.get(id);
    	}

    	public MailOnePackage getTradeReport(long id)
    	{
    		return mIdToTrade.get(id);
    	}
    	
    	public MailOnePackage getEscReport(long id)
    	{
    		return mIdToEsc.get(id);
    	}
    	
    	/**
    	 * pack.mInformation must be non-null. If the family map already holds that id, the method
    	 * returns false and changes nothing. Example: a second battle report with id 7 is
    	 * rejected, but a trade report with id 7 is accepted because it goes into another map.
    	 */
    	public boolean add(MailOnePackage pack)
    	{
    		if(pack.mInformation.getType() == ProtoBasis.eInfoType.BATTLE_REPORT ||
					pack.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT ||
					pack.mInformation.getType() == ProtoBasis.eInfoType.SCENARIO_BATTLE_REPORT)
				{
    			ProtoPlayer.Report rp = pack.mInformation.getReport();
    			MailOnePackage old = mIdToReports.get(rp.getId());
    			if(old != null)
    			{
    				return false;
    			}
    			// Appending to the list and putting into the map happen together, so both removal
    			// by index and removal by id can find the entry.
    			mInfors.add(pack);
    			mIdToReports.put(rp.getId(), pack);
				}
    		else if(pack.mInformation.getType() == ProtoBasis.eInfoType.EXPLORE_REPORT ||
					pack.mInformation.getType() == ProtoBasis.eInfoType.SEND_ENVOY_REPORT)
				{
    			ProtoPlayer.Explore ExploreReport = pack.mInformation.getExploreReport();
    			MailOnePackage old = mIdToExplore.get(ExploreReport.getMailId());
    			if(old != null)
    			{
    				return false;
    			}
    			
    			mInfors.add(pack);
    			mIdToExplore.put(ExploreReport.getMailId(), pack);
    		}
    		else if(pack.mInformation.getType() == ProtoBasis.eInfoType.TRANSACTION_REPORT)
    		{
    			ProtoPlayer.TransactionReport rp = pack.mInformation.getTradeReport();
    			MailOnePackage old = mIdToTrade.get(rp.getId());
    			
    			if(old != null)
    			{
    				return false;
    			}
    			
    			mInfors.add(pack);
    			mIdToTrade.put(rp.getId(), pack);
    		}
    		else if((pack.mInformation.getType() == ProtoBasis.eInfoType.TROOPS_ESCAPE_REPORT) ||
    				(pack.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_TROOPS_ESCAPE))
    		{
    			ProtoPlayer.TroopsEscapeReport rp = pack.mInformation.getEscReport();
    			
    			MailOnePackage old = mIdToEsc.get(rp.getId());
    			
    			if(old != null)
    			{
    				return false;
    			}
    			
    			mInfors.add(pack);
    			mIdToEsc.put(rp.getId(), pack);
    		}
    		else
    		{
    			// Any type not matched above, including unknown ones, is treated as a personal
    			// message and keyed by the MyMessage id.
    			ProtoPlayer.MyMessage msg = pack.mInformation.getMyMsg();
    			MailOnePackage old = mIdToMailMsgs.get(msg.getId());
    			
    			if(old != null)
    			{
    				return false;
    			}
    			
    			mInfors.add(pack);
    			mIdToMailMsgs.put(msg.getId(), pack);
    		}
    		
    		return true;
    	}

    	/**
    	 * Removes the entry from the map first. Only if it was there is the list searched, by
    	 * reference (==), and the first match dropped. An unknown id changes nothing, and the
    	 * search is linear in the list size.
    	 */
    	public void removeReport(long id)
    	{
    		MailOnePackage old = mIdToReports.remove(id);
    		if(old != null)
    		{
    			for(int i = 0; i < mInfors.size(); i++)
    			{
    				MailOnePackage tmpone = mInfors.get(i);
    				
    				if(tmpone == old)
    				{
    					mInfors.remove(i);
    					break;
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Same map-then-list removal as removeReport, applied to the trade map.
    	 */
    	public void removeTradeReport(long id)
    	{
    		MailOnePackage old = mIdToTrade.remove(id);
    		if(old != null)
    		{
    			for(int i = 0; i < mInfors.size(); i++)
    			{
    				MailOnePackage tmpone = mInfors.get(i);
    				
    				if(tmpone == old)
    				{
    					mInfors.remove(i);
    					break;
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Same map-then-list removal as removeReport, applied to the escape map.
    	 */
    	public void removeEscReport(long id)
    	{
    		MailOnePackage old = mIdToEsc.remove(id);
    		if(old != null)
    		{
    			for(int i = 0; i < mInfors.size(); i++)
    			{
    				MailOnePackage tmpone = mInfors.get(i);
    				
    				if(tmpone == old)
    				{
    					mInfors.remove(i);
    					break;
    				}
    			}
    		}
    	}
    	
    	
    	/**
    	 * Same map-then-list removal as removeReport, applied to the explore map, keyed by mail
    	 * id.
    	 */
    	public void removeExplore(long id)
    	{
    		MailOnePackage old = mIdToExplore.remove(id);
    		if(old != null)
    		{
    			for(int i = 0; i < mInfors.size(); i++)
    			{
    				MailOnePackage tmpone = mInfors.get(i);
    				
    				if(tmpone == old)
    				{
    					mInfors.remove(i);
    					break;
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Same map-then-list removal as removeReport, applied to the message map.
    	 */
    	public void removeMailMsg(long id)
    	{
    		MailOnePackage old = mIdToMailMsgs.remove(id);
    		if(old != null)
    		{
    			for(int i = 0; i < mInfors.size(); i++)
    			{
    				MailOnePackage tmpone = mInfors.get(i);
    				
    				if(tmpone == old)
    				{
    					mInfors.remove(i);
    					break;
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Removes up to count entries starting at index and stops early when the list runs out.
    	 * Example: with size 5, index 3 and count 4, only two entries go. A count of 0 or less, or
    	 * an index at or past the size, removes nothing.
    	 */
    	public void remove(int index, int count)
    	{
    	   	// removing shifts the following entries down, so always take the one at index
    	   	for(int i = 0; index < mInfors.size() &&  i < count; i++)
				{
    	   		MailOnePackage tmpone = mInfors.remove(index);

					// This type dispatch must match the one in add; otherwise the id stays in the
					// wrong map and blocks a later add of the same id.
					if(tmpone.mInformation.getType() == ProtoBasis.eInfoType.BATTLE_REPORT ||
						tmpone.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT ||
						tmpone.mInformation.getType() == ProtoBasis.eInfoType.SCENARIO_BATTLE_REPORT)
					{
						ProtoPlayer.Report rp = tmpone.mInformation.getReport();
						
						mIdToReports.remove(rp.getId());
					}
					else if(tmpone.mInformation.getType() == ProtoBasis.eInfoType.EXPLORE_REPORT ||
							tmpone.mInformation.getType() == ProtoBasis.eInfoType.SEND_ENVOY_REPORT)
					{
						ProtoPlayer.Explore ExploreReport = tmpone.mInformation.getExploreReport();
						
						mIdToExplore.remove(ExploreReport.getMailId());
					}
					else if(tmpone.mInformation.getType() == ProtoBasis.eInfoType.TRANSACTION_REPORT)
					{
						ProtoPlayer.TransactionReport tradeReport = tmpone.mInformation.getTradeReport();
						mIdToTrade.remove(tradeReport.getId());
					}
					else if(tmpone.mInformation.getType() == ProtoBasis.eInfoType.TROOPS_ESCAPE_REPORT ||
							tmpone.mInformation.getType() == ProtoBasis.eInfoType.ALLIANCE_TROOPS_ESCAPE)
					{
						ProtoPlayer.TroopsEscapeReport EscReport = tmpone.mInformation.getEscReport();
						mIdToEsc.remove(EscReport.getId());
					}
					else
					{
						ProtoPlayer.MyMessage msg = tmpone.mInformation.getMyMsg();
						mIdToMailMsgs.remove(msg.getId());
					}
				}
    	}
    	
    	/**
    	 * Empties the list and all five maps together, keeping them consistent.
    	 */
    	public void clear()
    	{
    		mInfors.clear();
    		mIdToExplore.clear();
    		mIdToMailMsgs.clear();
    		mIdToReports.clear();
    		mIdToTrade.clear();
    		mIdToEsc.clear();
    	}
    }
    
    /**
     * Writes all four packs, each to its own file. GmCenter must return a non-null player.
     */
    public static void saveMail()
    {
    	Player.GmPlayer player = GmCenter.instance().getPlayer();
    	if(player.mPlayerId != 0)
    	{
			MailDataPack mailPackBattle = GmCenter.instance().getMailPackBattle();
			String path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_BATTLE); 
			mailPackBattle.writeFile(path);
			
			MailDataPack mailPackTrade = GmCenter.instance().getMailPackTrade();
			path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_TRADE); 
			mailPackTrade.writeFile(path);
			
			MailDataPack mailPackPlayer = GmCenter.instance().getMailPackPlayer();
			path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_PLAYER); 
			mailPackPlayer.writeFile(path);
			
			MailDataPack mailPackSystem = GmCenter.instance().getMailPackSystem();
			path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_SYSTEM); 
			mailPackSystem.writeFile(path);
    	}
    }
    
    /**
     * Writes only the one pack chosen by the numeric type. Types 1 and 9 go to the player pack
     * when forwarded, and to the battle pack otherwise. Type 8 goes to the trade pack, type 5 to
     * the player pack, and any other type to the system pack. Example: type 9 with forwarder id 0
     * is written to mailbattle.dat.
     */
    public static void saveMail(ProtoPlayer.Information infor)
    {
    	Player.GmPlayer player = GmCenter.instance().getPlayer();
    	if(player.mPlayerId != 0)
    	{
	        int infoType = infor.getType().getNumber(); 
	        
	        if(1 == infoType || 9 == infoType)
	        {
	    		// A non-zero forwarder id sends these types to the player pack instead of the
	    		// battle pack.
	    		if(infor.getForwarderId() != 0)
	    		{
	    			MailDataPack mailPackPlayer = GmCenter.instance().getMailPackPlayer();
	    			String path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_PLAYER); 
	    			mailPackPlayer.writeFile(path);
	    		}
	    		else
	    		{
	    			MailDataPack mailPackBattle = GmCenter.instance().getMailPackBattle();
	    			String path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_BATTLE); 
	    			mailPackBattle.writeFile(path);
	    		}
	        }
	        else if(8 == infoType)
	        {
    			MailDataPack mailPackTrade = GmCenter.instance().getMailPackTrade();
    			String path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_TRADE); 
    			mailPackTrade.writeFile(path);
	        }
	        else if(5 == infoType)
	        {
    			MailDataPack mailPackPlayer = GmCenter.instance().getMailPackPlayer();
    			String path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_PLAYER); 
    			mailPackPlayer.writeFile(path);
	        }
	        else
	        {
    			MailDataPack mailPackSystem = GmCenter.instance().getMailPackSystem();
    			String path = GmFilePath.getMailPath(player.mPlayerId,GmFilePath.MAIL_PACK_SYSTEM); 
    			mailPackSystem.writeFile(path);
	        }
    	}
    }
}
