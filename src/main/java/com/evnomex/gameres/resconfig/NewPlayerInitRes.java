/*
 * Builds starting resource settings from a CSV whose header row supplies key text for copper,
 * wood, iron, stone and grain. Each data row is matched by its first column against those keys to
 * pick the type under which its name, hourly output, current amount and storage cap are stored.
 * clear empties both collections, so a reload rebuilds the keys from its own header.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.gameres.resconfig.ResFieldType.RESFIELD;

import gameengine.utils.IntMap;

import java.util.ArrayList;

//新手初始可用资源
public class NewPlayerInitRes extends CsvAble 
{
	public class ResEffect
	{
		public String mName;//名字
		public int mOutputPerHour;//每小时产量
		public int mCurValue;//当前存在量
		public int mMaxStored;//最大存储量
	}
	
	private ArrayList<RESFIELD> mKeys = new ArrayList<RESFIELD>();
	public IntMap<ResEffect> mEffects = new IntMap<ResEffect>();
	
	public ResEffect getResEffect(int type)
	{
		return mEffects.get(type);
	}
	
	@Override
	protected void readLine(int lineOfCsv, String[] fields, KeyIndex keyIndex)
	{
		// The keys must exist before any data row is parsed, so they are built on row 0, which the
		// two-argument readLine then skips.
		if(lineOfCsv == 0)
		{
			addKey(keyIndex, mKeys);
		}
		
		readLine(lineOfCsv, fields);
	}

	@Override
	protected void readLine(int lineOfCsv, String[] fields) 
	{
		if(lineOfCsv > 0)
		{
		    ResEffect effect = new ResEffect();
	
	        int index = 0;
	        int type = 0;
	
	        // A row with three or fewer fields, or one whose name matches no remaining key, is
	        // stored under type 0.
	        if(fields.length > 3)
	        {
	            type = parseKeyField(mKeys, fields[index]);
	            effect.mName = fields[index++];
	            effect.mOutputPerHour = Integer.parseInt(fields[index++]);
	            effect.mCurValue = Integer.parseInt(fields[index++]);
	            effect.mMaxStored = Integer.parseInt(fields[index++]);
	        }
	        mEffects.put(type, effect);
		}
	}
	
    /**
     * Returns the type of the first remaining key, checked in the order copper, wood, iron, stone,
     * grain, whose text occurs anywhere in filedEnText. Returns 0 when none does or an argument is
     * null.
     */
    private int parseKeyField(ArrayList<RESFIELD> keyArray, String filedEnText)
    {
        if(null == filedEnText || null == keyArray)
        {
            return 0;
        }

        //这里只需要类别字符串就够了
        for(int i = 0; i < keyArray.size(); i++)
        {
            RESFIELD field = keyArray.get(i);
            if(filedEnText.contains(field.mKey))
            {
                // Removing the matched key lets each type be assigned at most once; a later row
                // containing the same key text falls through to another key or to type 0.
                keyArray.remove(i);
                return field.mType;
            }
        }

        return 0;
    }
    
    private void addKey(KeyIndex keyIndex, ArrayList<RESFIELD> keyArray)
    {
        if(null == keyIndex || null == keyArray)
        {
            return;
        }

        // The types are literals: copper 1, wood 2, stone 3, grain 4, iron 5.
        RESFIELD field = new RESFIELD(keyIndex.get("copper"), 1);
        keyArray.add(field);

        field = new RESFIELD(keyIndex.get("wood"), 2);
        keyArray.add(field);

        field = new RESFIELD(keyIndex.get("iron"), 5);
        keyArray.add(field);

        field = new RESFIELD(keyIndex.get("stone"), 3);
        keyArray.add(field);

        field = new RESFIELD(keyIndex.get("grain"), 4);
        keyArray.add(field);
    }

	@Override
	protected void clear() 
	{
		mEffects.clear();
		mKeys.clear();
	}
}
