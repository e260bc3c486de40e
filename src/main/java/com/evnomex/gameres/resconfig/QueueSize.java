/*
 * Holds queue counts for building, tech, training, military and alliance actions. Each count
 * starts at a built-in default and is overwritten by CSV rows of the form name, value.
 */
package com.evnomex.gameres.resconfig;

/**
 * 各类队列的数量
 */
public class QueueSize extends CsvAble
{
	/**
	 * A default stays in force for any name the file leaves out. clear resets none of these
	 * fields, so a value read earlier stays until a row overwrites it.
	 */
	public int mUpBlding        = 2;
	public int mUpTechBatry     = 2;
	public int mTrainSld        = 2;
	public int mUpVipBlding     = 3;
	public int mUpVipTechBatry  = 3;
	public int mTrainVipSld     = 3;
	public int mMiliAtk         = 2;
	public int mMiliExplore     = 2;
	public int mMiliMission     = 2;
	public int mMiliDispatch    = 2;
	public int mMiliVipAtk      = 3;
	public int mMiliVipExplore  = 3;
	public int mMiliVipMission  = 2;
	public int mMiliVipDispatch = 3;
	public int mAlAtk = 1;
	public int mAlReinforce = 1;
	public int mAlTrainSld = 2;
	public int mAlUpTechBatry = 2;
	
	
	/**
	 * This overload reads nothing; only the two-argument readLine sets values.
	 */
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex index)
	{
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields)
	{
		// Every row is examined, including row 0. A row needs at least two fields, or fields[1]
		// throws ArrayIndexOutOfBoundsException.
		if((null == fields[0]) || (null == fields[1]))
		{
			return;
		}

		// Names are matched case-insensitively against the untrimmed first column, while the value
		// is trimmed. For example, fields "TRAIN_SLD" and " 4 " set mTrainSld to 4, and a name
		// that matches no branch is ignored.
		if(fields[0].equalsIgnoreCase("up_blding"))
		{
			mUpBlding = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("up_tecbatry"))
		{
			mUpTechBatry = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("train_sld"))
		{
			mTrainSld = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("train_vip_sld"))
		{
			mTrainVipSld = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("up_vip_blding"))
		{
			mUpVipBlding = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("up_vip_tecbatry"))
		{
			mUpVipTechBatry = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_atk"))
		{
			mMiliAtk = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_explore"))
		{
			mMiliExplore = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_mission"))
		{
			mMiliMission = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_dispatch"))
		{
			mMiliDispatch = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_vip_atk"))
		{
			mMiliVipAtk = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_vip_explore"))
		{
			mMiliVipExplore = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_vip_mission"))
		{
			mMiliVipMission = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("mil_vip_dispatch"))
		{
			mMiliVipDispatch = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("al_atk"))
		{
			// The four al_ names set the last four counts, whose defaults are 1, 1, 2 and 2.
			mAlAtk = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("al_reinforce"))
		{
			mAlReinforce = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("al_trainsld"))
		{
			mAlTrainSld = Integer.parseInt(fields[1].trim());
		}
		else if(fields[0].equalsIgnoreCase("al_uptecbatry"))
		{
			mAlUpTechBatry = Integer.parseInt(fields[1].trim());
		}
	}

	@Override
	protected void clear() 
	{
	}
}
