/*
 * Parses per-branch training costs into ConsumeRes entries keyed by a numeric code. The code comes
 * from matching each row's first cell against four key texts that addKey takes from the KeyIndex
 * at record 0, so the table needs loadFile(name, key). Without a key, every row falls under code 0
 * and the last one wins.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.model.ConsumeRes;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class ForceTrainingRequried extends CsvAble 
{

	public IntMap<ConsumeRes> mConsumeRes = new IntMap<ConsumeRes>();
	private ArrayList<ResFieldType.RESFIELD> mKeys = new ArrayList<ResFieldType.RESFIELD>();

	public ConsumeRes getConsumeRes(int branchName)
	{
		return mConsumeRes.get(branchName);
	}
	
	@Override
	protected void readLine(int lineIndex, String[] tokens, KeyIndex key) 
	{
		if (lineIndex == 0)
		{
			addKey(key,mKeys);
		}
		readLine(lineIndex, tokens);	
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens) 
	{
		if(lineIndex>0)
		{
			ConsumeRes consume = new ConsumeRes();
			int type = 0;
			// A row needs eight cells; a shorter row stores a zeroed ConsumeRes under code 0.
			if(tokens.length > 7)
			{
                type 					= parseKeyField(mKeys, tokens[0]);//兵种
			 	consume.mWood 			= Integer.parseInt(tokens[1].trim());//木
			    consume.mStone 			= Integer.parseInt(tokens[2].trim());//石
			    consume.mIron 			= Integer.parseInt(tokens[3].trim());//铁
			    consume.mGrain			= Integer.parseInt(tokens[4].trim());//粮
			    consume.mCopper 		= Integer.parseInt(tokens[5].trim());//铜币
			    consume.mPopulation 	= Integer.parseInt(tokens[6].trim());//人口
			    consume.mTime			= Integer.parseInt(tokens[7].trim());//时间
			}
			mConsumeRes.put(type, consume);
		}	
	}

    private int parseKeyField(ArrayList<ResFieldType.RESFIELD> keyArray, String key)
    {
        if(key == null || keyArray == null)
            return 0;

        for (int i = 0; i < keyArray.size(); i++)
        {
            ResFieldType.RESFIELD resField = keyArray.get(i);
            if (key.contains(resField.mKey))
            {
                // A matched entry is removed, so each key text matches at most one row per load,
                // and a row that matches none gets 0. clear() empties mKeys so a reload rebuilds
                // them.
                keyArray.remove(i);
                return resField.mType;
            }
        }
        return 0;
    }

	private void addKey(KeyIndex key, ArrayList<ResFieldType.RESFIELD> keyArray)
	{
		if(key == null || keyArray == null)
			return;
		
		ResFieldType.RESFIELD resField = null;
		
		// Codes 0 to 3 follow the order footman, cavalry, archer, tank. parseKeyField checks them
		// in this order and takes the first whose text the cell contains.
		resField = new ResFieldType.RESFIELD(key.get("footman"), 0);
		keyArray.add(resField);
		resField = new ResFieldType.RESFIELD(key.get("cavalry"), 1);
		keyArray.add(resField);
		resField = new ResFieldType.RESFIELD(key.get("archer"), 2);
		keyArray.add(resField);
		resField = new ResFieldType.RESFIELD(key.get("tank"), 3);
		keyArray.add(resField);
	}
	
	@Override
	protected void clear() 
	{
		mConsumeRes.clear();
		mKeys.clear();
	}
}
