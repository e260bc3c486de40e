/*
 * Loads the formation counter table from CSV. The header row fills mKeys with five formation keys
 * and their type codes. Each data row's first column is matched against those keys to find which
 * formation it describes, and that code becomes both the map key and mAttack. Columns 1–5 give the
 * values against fengshi, bagua, changshe, yulin and zhuixing, in that order.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class BattleArrayCounteraction extends CsvAble {

	public class BattleArrayEffect
	{
		public int mAttack;
		public int mFengshi;
		public int mBagua;
		public int mChangshe;
		public int mYulin;
		public int mZhuixing;
	}
	
	private ArrayList<ResFieldType.RESFIELD> mKeys = new ArrayList<ResFieldType.RESFIELD>();

	public IntMap<BattleArrayEffect> mEffects = new IntMap<BattleArrayEffect>();
	
	public BattleArrayEffect getEffect(int type)
	{
		BattleArrayEffect re = mEffects.get(type);
		return re;
	}
	
	@Override
	protected void readLine(int row, String[] content, KeyIndex keys) {
		// Keys are added without clearing first; clear() empties mKeys before a reload.
		if ( row == 0 )
			addKey( keys, mKeys );
		
		readLine( row, content );
	}

	@Override
	protected void readLine(int row, String[] content) {
		if (row > 0)
	    {
			BattleArrayEffect re = new BattleArrayEffect();
			// A row with fewer than six columns, or with a name that matches no remaining key, is
			// stored under 0.
			int idx = 0;
			if (content.length > 5)
	    	{
				// Keys are checked in addKey order (yulin, changshe, bagua, zhuixing, fengshi),
				// and the first one the name contains wins.
				idx = parseKeyField( mKeys, content[0] );
				re.mAttack = idx;
				re.mFengshi = Integer.parseInt(content[1]);
				re.mBagua = Integer.parseInt(content[2]);
				re.mChangshe = Integer.parseInt(content[3]);
				re.mYulin = Integer.parseInt(content[4]);
				re.mZhuixing = Integer.parseInt(content[5]);
	    	}

			mEffects.put(idx, re);
	    }
	}

	// each key matches only once: a matched key is removed from the list
	private int parseKeyField( ArrayList<ResFieldType.RESFIELD> keyArray, String name )
	{
		if ( null == name || null == keyArray )
			return 0;
		
		for ( int i = 0; i < keyArray.size(); i++ )
		{
			ResFieldType.RESFIELD rf = keyArray.get(i);
			if ( name.contains( rf.mKey )  ) //contains
			{
				keyArray.remove(i);
				return rf.mType;
			}
		}
		
		return 0;
	}

	
	private void addKey( KeyIndex keys, ArrayList<ResFieldType.RESFIELD> mKeys2 )
	{
		if ( null == keys || null == mKeys2 )
			return;
		
		// The codes are fengshi 1, bagua 2, changshe 3, yulin 4 and zhuixing 5, which leaves 0 for
		// no match.
		ResFieldType.RESFIELD rf0 = new ResFieldType.RESFIELD( keys.get( "yulin" ), 4 );
		mKeys2.add( rf0 );
		
		ResFieldType.RESFIELD rf1 = new ResFieldType.RESFIELD( keys.get( "changshe" ), 3 );
		mKeys2.add( rf1 );
		
		ResFieldType.RESFIELD rf2 = new ResFieldType.RESFIELD( keys.get( "bagua" ), 2 );
		mKeys2.add( rf2 );
		
		ResFieldType.RESFIELD rf3 = new ResFieldType.RESFIELD( keys.get( "zhuixing" ), 5 );
		mKeys2.add( rf3 );
		
		ResFieldType.RESFIELD rf4 = new ResFieldType.RESFIELD( keys.get( "fengshi" ), 1 );
		mKeys2.add( rf4 );
	}
	
	@Override
	protected void clear() {	
		mEffects.clear();
		mKeys.clear();
	}
}
