/*
 * Builds the city's building slots from CSV, one City.BuildLocation per row, keyed by its sequence
 * number. The header row arrives through the keyed readLine and fills mKeys with pairs of a key
 * looked up from the header and a building type code. Each data row's building lists are then
 * matched against those keys by substring. getBuildLocation exposes the map itself, and
 * setBuidingLocation swaps it out wholesale. Loading only through the unkeyed readLine leaves
 * mKeys empty, so no building types are recorded.
 */
package com.evnomex.gameres.resconfig;

import com.evnomex.model.City;

import gameengine.utils.IntMap;

import java.util.ArrayList;

public class AnchorSpec extends CsvAble
{
	private ArrayList<ResFieldType.RESFIELD> mKeys = new ArrayList<ResFieldType.RESFIELD>();
	public IntMap<City.BuildLocation> mBuildLoc = new IntMap<City.BuildLocation>();
	
	public IntMap<City.BuildLocation> getBuildLocation()
	{
		return mBuildLoc;
	}
	
	public void setBuidingLocation( IntMap<City.BuildLocation> map )
	{
		mBuildLoc = map;
	}
	
	@Override
	protected void readLine( int row, String[] content, KeyIndex keys ) 
	{
		if ( row == 0 )
		{
			// Clearing first keeps a second header row from doubling the key list.
			if ( !mKeys.isEmpty() )
				mKeys.clear();
			addKey( keys, mKeys );
		}
		
		// Row 0 also reaches the unkeyed overload, which ignores it.
		readLine( row, content );

	}

	@Override
	protected void readLine( int row, String[] content )
	{
		if ( row > 0 )
		{
			City.BuildLocation bl = new City.BuildLocation();
			String[] subString;
			
			// Column 0 is the slot sequence; it serves as both the map key and mPosSeq.
			int seq = Integer.parseInt(content[0].trim());
			bl.mPosSeq = seq;
			
			//mainbuilding
			subString = content[1].trim().split( ";" );
			for ( int i = 0; i < subString.length; i++ )
			{
				// Names that match no key come back as -1 and are skipped. If only one part of a
				// two-part cell matches, one type is added.
				int type = parseKeyField( mKeys, subString[i].trim() );
				if ( -1 != type  )
					bl.mMainBuildingTypes.add( type );
			}
			
			//subbuilding
			if ( content[2] != null )
			{
				subString = content[2].trim().split( ";" );
				for ( int i = 0; i < subString.length; i++ )
				{
					int type = parseKeyField( mKeys, subString[i].trim() );
					if ( -1 != type  )
						bl.mSubBuildingTypes.add( type );
				}
			}
			
			//isExist
			if ( content[3].equalsIgnoreCase( "Y" ) )
				bl.mIsExist = true;
			else
				bl.mIsExist = false;
			//isHasName
			if ( content[4].equalsIgnoreCase( "Y" ) )
				bl.mIsHasName = true;
			else
				bl.mIsHasName = false;
			
			//rect
			subString = content[5].trim().split( ";" );
			// Column 5 holds x;y;width;height. For example, "10;20;64;48" gives a 64×48 rect at
			// (10,20). Fewer than four parts throws ArrayIndexOutOfBoundsException.
			bl.mPosRect.x = Integer.parseInt( subString[0].trim() );
			bl.mPosRect.y = Integer.parseInt( subString[1].trim() );
			bl.mPosRect.width = Integer.parseInt( subString[2].trim() );
			bl.mPosRect.height = Integer.parseInt( subString[3].trim() );
			
			//touch
			subString = content[6].trim().split( ";" );
			// Column 6 holds the touch area's top point and then its bottom point, as four numbers
			// in the same ;-separated form.
			bl.mTouchTop.x = Integer.parseInt( subString[0].trim() );
			bl.mTouchTop.y = Integer.parseInt( subString[1].trim() );
			bl.mTouchBt.x = Integer.parseInt( subString[2].trim() );
			bl.mTouchBt.y = Integer.parseInt( subString[3].trim() );
			
			mBuildLoc.put( seq, bl );
		}
	}

	private int parseKeyField( ArrayList<ResFieldType.RESFIELD> keyArray, String name )
	{
		if ( null == name || null == keyArray )
			return -1;
		
		for ( int i = 0; i < keyArray.size(); i++ )
		{
			ResFieldType.RESFIELD rf = keyArray.get(i);
			// The first key in list order that the name contains wins, so a name containing two
			// keys maps to whichever one addKey added earlier.
			if ( name.contains( rf.mKey )  ) //contains
				return rf.mType;
		}
		
		return -1;
	}

	
	private void addKey( KeyIndex keys, ArrayList<ResFieldType.RESFIELD> mKeys2 )
	{
		if ( null == keys || null == mKeys2 )
			return;
		
		// The type codes are not contiguous. They run 0–9, then 12 cottage, 13 barrack, 15 tower,
		// 16 pitfall and 14 gate; no key here maps to 10 or 11.
		ResFieldType.RESFIELD rf0 = new ResFieldType.RESFIELD( keys.get( "mansion" ), 0 );
		mKeys2.add( rf0 );
		
		ResFieldType.RESFIELD rf1 = new ResFieldType.RESFIELD( keys.get( "lumbermill" ), 1 );
		mKeys2.add( rf1 );
		
		ResFieldType.RESFIELD rf2 = new ResFieldType.RESFIELD( keys.get( "quarry" ), 2 );
		mKeys2.add( rf2 );
		
		ResFieldType.RESFIELD rf3 = new ResFieldType.RESFIELD( keys.get( "smeltry" ), 3 );
		mKeys2.add( rf3 );
		
		ResFieldType.RESFIELD rf4 = new ResFieldType.RESFIELD( keys.get( "grange" ), 4 );
		mKeys2.add( rf4 );
		
		ResFieldType.RESFIELD rf5 = new ResFieldType.RESFIELD( keys.get( "residence" ), 5 );
		mKeys2.add( rf5 );
		
		ResFieldType.RESFIELD rf6 = new ResFieldType.RESFIELD( keys.get( "depot" ), 6);
		mKeys2.add( rf6 );
		
		ResFieldType.RESFIELD rf7 = new ResFieldType.RESFIELD( keys.get( "cellarage" ), 7);
		mKeys2.add( rf7 );
		
		ResFieldType.RESFIELD rf8 = new ResFieldType.RESFIELD( keys.get( "market" ), 8);
		mKeys2.add( rf8 );
		
		ResFieldType.RESFIELD rf9 = new ResFieldType.RESFIELD( keys.get( "college" ), 9);
		mKeys2.add( rf9 );
		
		ResFieldType.RESFIELD rf10 = new ResFieldType.RESFIELD( keys.get( "cottage" ), 12 );
		mKeys2.add( rf10 );

		ResFieldType.RESFIELD rf11 = new ResFieldType.RESFIELD( keys.get( "barrack" ), 13 );
		mKeys2.add( rf11 );
		
		ResFieldType.RESFIELD rf12 = new ResFieldType.RESFIELD( keys.get( "tower" ), 15 );
		mKeys2.add( rf12 );
		
		ResFieldType.RESFIELD rf13 = new ResFieldType.RESFIELD( keys.get( "pitfall" ), 16 );
		mKeys2.add( rf13 );
		
		ResFieldType.RESFIELD rf14 = new ResFieldType.RESFIELD( keys.get( "gate" ), 14 );
		mKeys2.add( rf14 );
	}

	@Override
	protected void clear() {
		mKeys.clear();
		mBuildLoc.clear();
	}
	
}
