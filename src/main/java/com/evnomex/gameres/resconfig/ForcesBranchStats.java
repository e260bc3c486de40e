/*
 * Parses per-branch combat stats into ForcesBranchEffect entries keyed by a branch code for
 * getEffect. On record 0 of a keyed load, addKey builds four key texts from the KeyIndex.
 * parseKeyField matches each later row's first cell against them to pick its code, and that cell
 * is also kept as mName. A load without a key leaves the list empty, so every row goes under code
 * 0.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class ForcesBranchStats extends CsvAble {
	
	public class ForcesBranchEffect
	{
        public String mName;
        public int mLife;
		public int mAttack;
		public int mDefense;
		public int mSpeed;
        public int mAttackDistance;
        public int mCarry;
        public int mConsumeGrain;
        public String mDesc;
	}
	public IntMap<ForcesBranchEffect> mEffects = new IntMap<ForcesBranchEffect>();
	//keys field from csvfile
	private ArrayList<ResFieldType.RESFIELD> mKeys = new ArrayList<ResFieldType.RESFIELD>();

	public ForcesBranchEffect getEffect(int branchName) {
		return mEffects.get(branchName);
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens, KeyIndex key) {

		// Record 0 builds the keys before any data row needs them; every record then goes through
		// the plain readLine.
		if (lineIndex == 0)
		{
			addKey(key,mKeys);
		}
		readLine(lineIndex, tokens);
	}

	@Override
	protected void readLine(int lineIndex, String[] tokens) {

		if(lineIndex>0)
		{
			ForcesBranchEffect forcesBranchEffect = new ForcesBranchEffect();
			//it is char,not intenger
			int branchName = 0;
			// The check only guarantees eight cells, so mDesc is read only when a ninth cell is
			// present.
			if(tokens.length > 7)
			{
                branchName  	= parseKeyField(mKeys, tokens[0]);
                forcesBranchEffect.mName 	    = tokens[0];
			 	forcesBranchEffect.mLife		= Integer.parseInt(tokens[1].trim());
			 	forcesBranchEffect.mAttack 		= Integer.parseInt(tokens[2].trim());
			 	forcesBranchEffect.mDefense 	= Integer.parseInt(tokens[3].trim());
				forcesBranchEffect.mSpeed		= Integer.parseInt(tokens[4].trim());
				forcesBranchEffect.mAttackDistance 	= Integer.parseInt(tokens[5].trim());
                forcesBranchEffect.mCarry 		= Integer.parseInt(tokens[6].trim());
                forcesBranchEffect.mConsumeGrain		= Integer.parseInt(tokens[7].trim());
                forcesBranchEffect.mDesc 	=  tokens.length > 8 ? tokens[8].trim() : "";
			}
			// A row with fewer than eight cells stores an empty entry under code 0, and a later
			// row with the same code replaces an earlier one.
			mEffects.put(branchName, forcesBranchEffect);
		}	
	}

    /**
     * Scans in footman, cavalry, archer, tank order (codes 0 to 3) and returns the code of the
     * first key text contained in the cell. It removes that entry so no later row can take the
     * same code; 0 means no match.
     */
    private int parseKeyField(ArrayList<ResFieldType.RESFIELD> keyArray, String key)
    {
        if(key == null || keyArray == null)
            return 0;

        for (int i = 0; i < keyArray.size(); i++)
        {
            ResFieldType.RESFIELD resField = keyArray.get(i);
            if (key.contains(resField.mKey))
            {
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
		mEffects.clear();
		mKeys.clear();
	}
}
