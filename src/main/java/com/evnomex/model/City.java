/*
 * Holds the client-side model of a player's city and nearby map tiles as nested serializable types
 * that are filled from ProtoPlayer protocol messages. GmCityInfo.setCityInfo rebuilds one city's
 * resources, buildings and garrison from a CityInfo message. It also resets the building ids in
 * GMID.BUILDINGID and refills the resource-boost and auto-supply entries of the timer queue held
 * by GmCenter. Buildings form a tree: the city keeps top-level GmBuilding entries, each of which
 * can hold children, and id lookups descend through each level's mSetBuildings. GmCorps and
 * GmTrainedSoldiers keep soldiers merged or listed by type, and GmTile mirrors one map tile taken
 * from a Tile message or another GmTile.
 */
package com.evnomex.model;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.MansionLevel;
import com.evnomex.model.GmDelayEvent.GmAutoSupplyTime;
import com.evnomex.model.GmDelayEvent.GmResEnhanceTime;
import com.evnomex.protocol.ProtoBasis.ResAmount;
import com.evnomex.protocol.ProtoBasis.eResType;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;
import com.evnomex.protocol.ProtoPlayer.Position;
import com.evnomex.protocol.ProtoPlayer.Tile;

import gameengine.math.Rectangle;
import gameengine.math.Vector2;
import gameengine.utils.IntArray;
import gameengine.utils.LongMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Groups nested model types and constants; City itself has no instance state.
 */
public class City
{
	public static final int HEARO_MAN_POWERFULL = 3841;
	public static final int HEARO_MAN_WISDOM = 3842;
	public static final int HEARO_MAN_YYAH = 3843;
	public static final int HEARO_WOMAN_SEXY = 3844;
	public static final int HEARO_WONMAN_DIGNIT = 3845;
	public static final int HEARO_WONMAN_PURITY = 3846;
	
	/**
	 * setCityInfo gives the city garrison CORPS_STATUS_NONTASK; the barracks garrison gets the
	 * same value, 242, written as a literal.
	 */
	public static final int CORPS_STATUS_TRAINING		= 241;
	public static final int CORPS_STATUS_NONTASK		= 242;
	
	public static class GmBuildParam implements java.io.Serializable
	{
		public static final long serialVersionUID = 1920288120L;
	
		public int mPosSeq = 0;
		public IntArray mBuildType = new IntArray();
	}
	
	
	public static class BuildCondition implements Serializable {
		public static final long serialVersionUID = 1920288137L;
		public int mBuildType = 0;
		public int mMaxCount = 1;
		public int mCurCount = 0;
	}
	
	public static class BuildLocation implements Serializable{
		public static final long serialVersionUID = 1920288131L;
		public Rectangle mPosRect 		= new Rectangle();
		public Vector2 mTouchTop 		= new Vector2();
		public Vector2 mTouchBt 		= new Vector2();
		public IntArray mMainBuildingTypes = new IntArray();
		public IntArray mSubBuildingTypes = new IntArray();
		public int mPosSeq 				= 0;
		public boolean mIsExist 		= false;
		public boolean mIsHasName 		= false;
		public long mBuildingId = -1;
	}
	
	public static final int WORLDCOORD_UNITDISC = 30;
	
	
	/**
	 * One city's state. setCityInfo overwrites it from a server message, and addBuilding and
	 * removeBuilding then keep the three building collections in step.
	 */
	public static class GmCityInfo  implements java.io.Serializable
	{
		public static final long serialVersionUID = 1920288130L;
	
		public Vector2 mPos				= new Vector2();
		/**
		 * Set to the same id as mCityId in setCityInfo, but held in an AtomicLong so single reads
		 * and writes of it are atomic across threads.
		 */
		public AtomicLong mBakCityId	= new AtomicLong();
		public int mStatus				= 0;
		public int mLoyalty				= 0;
		public long mLeaderId			= 0;
		public long mCityId 			= 0;
		public int mType				= 0;
		public String mCityName			= " ";
		
		public ConsumeRes mConsumeRes	= new ConsumeRes();
		public ConsumeRes mMaxRes		= new ConsumeRes();
		
		/**
		 * Taken from the mansion level config rather than from the message's capacity list, and
		 * changed only when the message contains a type 0 building.
		 */
		public float mCopperMax			= 0;
		
		public ProductivityRes mProductivityRes = new ProductivityRes();
		/**
		 * Same per-resource layout as mProductivityRes, but filled from the consume-rate list and
		 * scaled by 1000 in the same way.
		 */
		public ProductivityRes mConsumeRateRes = new ProductivityRes();

		
		/**
		 * Top-level buildings in message order; only buildings whose position has parent id 0 are
		 * stored here.
		 */
		public ArrayList<GmBuilding> mBuildings = new ArrayList<GmBuilding>();
		/**
		 * Id index over mBuildings only; children are reached through each building's own maps.
		 */
		public LongMap<GmBuilding> mIdToBuildings = new LongMap<GmBuilding>();
		/**
		 * Subset of mBuildings that already had children when added; removeBuilding and
		 * findBuildingById recurse only into these.
		 */
		public ArrayList<GmBuilding> mSetBuildings = new ArrayList<GmBuilding>();
		
		public GmCorps mCorps = new GmCorps();
		
		public int mDefensiveBattleArray = 0;

		/**
		 * Set to zero whenever the message reports no remaining time.
		 */
		public long mAutoSupplyRemainTime = 0;//秒
		public boolean mIsEnabledGoldAutoSupply = false;
		
		/**
		 * A null message leaves every field and the timer queue untouched. Resource fields are
		 * overwritten only for types present in the message, so a type missing from a list keeps
		 * its value from the previous call.
		 */
		public void setCityInfo(ProtoPlayer.CityInfo cityinfo)
		{
			if(cityinfo != null)
			{
				// Collections are emptied before buildings are re-added, so calling this twice
				// does not duplicate building entries.
				mBuildings.clear();
				mIdToBuildings.clear();
				mSetBuildings.clear();
				GMID.BUILDINGID.clearBuildingId();
				Position cityPos = cityinfo.getPos();
				mPos.set(cityPos.getX(),cityPos.getY());
				mLoyalty		= cityinfo.getLoyalty();
				mLeaderId		= cityinfo.getLeaderId();
				mStatus			= cityinfo.getState().getNumber();
				mCityId			= cityinfo.getId();
				mCityName		= cityinfo.getName();
				mType			= cityinfo.getType().getNumber();
				mBakCityId.set(cityinfo.getId());
				mDefensiveBattleArray = cityinfo.getDefensiveBattleArray().getNumber();
				mAutoSupplyRemainTime = cityinfo.getAutoBuyFoodRemainTime();
				
				
				// Types other than the seven matched below are skipped, and mConsumeRes is not
				// reset first.
				int resCount = cityinfo.getResAmountCount();
				for (int j = 0; j < resCount; j++)
				{
					ResAmount resAmount = cityinfo.getResAmount(j);
					if (eResType.COPPER == resAmount.getType())
					{
						mConsumeRes.mCopper = resAmount.getAmount();
					}
					else if (eResType.FOOD == resAmount.getType())
					{
						mConsumeRes.mGrain = resAmount.getAmount();
					}
					else if (eResType.GOLD == resAmount.getType())
					{
						mConsumeRes.mGold = resAmount.getAmount();
					}
					else if (eResType.IRON == resAmount.getType())
					{
						mConsumeRes.mIron = resAmount.getAmount();
					}
					else if (eResType.POPULATION == resAmount.getType())
					{
						mConsumeRes.mPopulation = resAmount.getAmount();
					}
					else if (eResType.STONE == resAmount.getType())
					{
						mConsumeRes.mStone = resAmount.getAmount();
					}
					else if (eResType.WOOD == resAmount.getType())
					{
						mConsumeRes.mWood = resAmount.getAmount();
					}
				}
				
				int resMaxCount = cityinfo.getResCapacityCount();// 最大资源
				for (int j = 0; j < resMaxCount; j++)
				{
					// Uses the same type-to-field mapping as the loop above, but writes into
					// mMaxRes.
					ResAmount resAmount = cityinfo.getResCapacity(j);
					if (eResType.COPPER == resAmount.getType())
					{
						mMaxRes.mCopper = resAmount.getAmount();
					}
					else if (eResType.FOOD == resAmount.getType())
					{
						mMaxRes.mGrain = resAmount.getAmount();
					}
					else if (eResType.GOLD == resAmount.getType())
					{
						mMaxRes.mGold = resAmount.getAmount();
					}
					else if (eResType.IRON == resAmount.getType())
					{
						mMaxRes.mIron = resAmount.getAmount();
					}
					else if (eResType.POPULATION == resAmount.getType())
					{
						mMaxRes.mPopulation = resAmount.getAmount();
					}
					else if (eResType.STONE == resAmount.getType())
					{
						mMaxRes.mStone = resAmount.getAmount();
					}
					else if (eResType.WOOD == resAmount.getType())
					{
						mMaxRes.mWood = resAmount.getAmount();
					}
				}
				
				int resProductCount = cityinfo.getResProductCount();// 各项资源产量
				// The queue is shared through the GmCenter singleton. Its resource-boost entries
				// are cleared once here and then refilled with one entry for each FOOD, IRON,
				// STONE or WOOD product.
				GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
				gmTimerQueue.clearResEnhanceTime();
				for (int j = 0; j < resProductCount; j++)
				{
					ProtoPlayer.Productivity resAmount = cityinfo.getResProduct(j);
					if (eResType.COPPER == resAmount.getType())
					{
						// The yield is scaled by 1000 and narrowed to float; a yield of 0.25
						// stores 250.0f.
						mProductivityRes.mCopper = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.FOOD == resAmount.getType())
					{
						mProductivityRes.mGrain = (float)(resAmount.getYield() * 1000.0);
						
						// Each boosted resource gets a queue entry even when no effect is active.
						GmResEnhanceTime gmResEnhanceTime = new GmResEnhanceTime();
						gmResEnhanceTime.mResType = 4;
						// With a positive remaining time, the entry records the boost, a start
						// time in milliseconds from the monotonic nanoTime clock, and the
						// remaining time as its duration. Otherwise every field is zeroed, so the
						// queue holds an inactive entry.
						if(resAmount.getEffectRemainTime() > 0)
						{
							gmResEnhanceTime.mAddyield 		= resAmount.getAddYieldEffect();
							gmResEnhanceTime.mStartTime 	= System.nanoTime()/ 1000000L;
							gmResEnhanceTime.mDuration 		= resAmount.getEffectRemainTime();
							gmResEnhanceTime.mEventStatus 	= 183;
						}
						else
						{
							gmResEnhanceTime.mAddyield 		= 0;
							gmResEnhanceTime.mStartTime		= 0;
							gmResEnhanceTime.mDuration 		= 0;
							gmResEnhanceTime.mEventStatus 	= 0;
						}
						gmTimerQueue.addResEnhanceTime(gmResEnhanceTime);
					}
					else if (eResType.IRON == resAmount.getType())
					{
						mProductivityRes.mIron = (float)(resAmount.getYield() * 1000.0);
						
						// Builds the queue entry the same way as the FOOD branch, under its own
						// mResType.
						GmResEnhanceTime gmResEnhanceTime = new GmResEnhanceTime();
						gmResEnhanceTime.mResType = 5;
						if(resAmount.getEffectRemainTime() > 0)
						{
							gmResEnhanceTime.mAddyield 		= resAmount.getAddYieldEffect();
							gmResEnhanceTime.mStartTime 	= System.nanoTime()/ 1000000L;
							gmResEnhanceTime.mDuration 		= resAmount.getEffectRemainTime();
							gmResEnhanceTime.mEventStatus 	= 183;
						}
						else
						{
							gmResEnhanceTime.mAddyield 		= 0;
							gmResEnhanceTime.mStartTime 	= 0;
							gmResEnhanceTime.mDuration 		= 0;
							gmResEnhanceTime.mEventStatus 	= 0;
						}
						gmTimerQueue.addResEnhanceTime(gmResEnhanceTime);
					}
					else if (eResType.POPULATION == resAmount.getType())
					{
						// Copper and population products set a rate but add no boost entry.
						mProductivityRes.mPopulation = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.STONE == resAmount.getType())
					{
						mProductivityRes.mStone = (float)(resAmount.getYield() * 1000.0);

						// Builds the queue entry the same way as the FOOD branch, under its own
						// mResType.
						GmResEnhanceTime gmResEnhanceTime = new GmResEnhanceTime();
						gmResEnhanceTime.mResType = 3;
						if(resAmount.getEffectRemainTime() > 0)
						{
							gmResEnhanceTime.mAddyield 		= resAmount.getAddYieldEffect();
							gmResEnhanceTime.mStartTime 	= System.nanoTime()/ 1000000L;
							gmResEnhanceTime.mDuration 		= resAmount.getEffectRemainTime();
							gmResEnhanceTime.mEventStatus 	= 183;
						}
						else
						{
							gmResEnhanceTime.mAddyield 		= 0;
							gmResEnhanceTime.mStartTime 	= 0;
							gmResEnhanceTime.mDuration 		= 0;
							gmResEnhanceTime.mEventStatus 	= 0;
						}
						gmTimerQueue.addResEnhanceTime(gmResEnhanceTime);
					}
					else if (eResType.WOOD == resAmount.getType())
					{
						mProductivityRes.mWood = (float)(resAmount.getYield() * 1000.0);
						
						// Builds the queue entry the same way as the FOOD branch, under its own
						// mResType.
						GmResEnhanceTime gmResEnhanceTime = new GmResEnhanceTime();
						gmResEnhanceTime.mResType = 2;
						if(resAmount.getEffectRemainTime() > 0)
						{
							gmResEnhanceTime.mAddyield 		= resAmount.getAddYieldEffect();
							gmResEnhanceTime.mStartTime 	= System.nanoTime()/ 1000000L;
							gmResEnhanceTime.mDuration 		= resAmount.getEffectRemainTime();
							gmResEnhanceTime.mEventStatus 	= 183;
						}
						else
						{
							gmResEnhanceTime.mAddyield 		= 0;
							gmResEnhanceTime.mStartTime 	= 0;
							gmResEnhanceTime.mDuration 		= 0;
							gmResEnhanceTime.mEventStatus 	= 0;
						}
						gmTimerQueue.addResEnhanceTime(gmResEnhanceTime);
					}
				}

				int consumeRateCount = cityinfo.getConsumeRateCount();//各项资源消耗速度
				// There is no GOLD branch here, so a gold consume rate in the message matches
				// nothing and is skipped.
				for (int j = 0; j < consumeRateCount; j++)
				{
					ProtoPlayer.Productivity resAmount = cityinfo.getConsumeRate(j);
					if (eResType.COPPER == resAmount.getType())
					{
						mConsumeRateRes.mCopper = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.FOOD == resAmount.getType())
					{
						mConsumeRateRes.mGrain = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.IRON == resAmount.getType())
					{
						mConsumeRateRes.mIron = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.POPULATION == resAmount.getType())
					{
						mConsumeRateRes.mPopulation = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.STONE == resAmount.getType())
					{
						mConsumeRateRes.mStone = (float)(resAmount.getYield() * 1000.0);

					}
					else if (eResType.WOOD == resAmount.getType())
					{
						mConsumeRateRes.mWood = (float)(resAmount.getYield() * 1000.0);
					}
				}
				
				int buildCount = cityinfo.getBuildingsCount();
				for (int j = 0; j < buildCount; j++)
				{
					ProtoPlayer.Building building = cityinfo.getBuildings(j);
					Position buildingPos = building.getPos();
					long parentId 	= buildingPos.getParentId();
					// Only parentless buildings become top-level entries. The rest are built only
					// when a top-level building lists them as a sub-building.
					if (parentId == 0)
					{
						GmBuilding gmBuilding = new GmBuilding();
						
						gmBuilding.mBuildingId = building.getId();
						gmBuilding.mBuildingType = building.getType().getNumber();
						// mBuildSeq is taken from the X value of the building's position.
						gmBuilding.mBuildSeq = building.getPos().getX();
						gmBuilding.mBuildStatus = building.getState().getNumber();
						gmBuilding.mLevel = building.getLevel();
						
						// Type 13 records its id in GMID.BUILDINGID.ID_BARRACKS and copies its
						// garrison. A barracks with no forces keeps the empty corps it was
						// constructed with.
						if (13 == gmBuilding.mBuildingType)
						{
							GMID.BUILDINGID.ID_BARRACKS = gmBuilding.mBuildingId;
							
							Corps branches = building.getCorps();
							
							if(branches!=null && branches.getForceCount()>0)
							{
								gmBuilding.mCorps.clear();
								gmBuilding.mCorps.mId = branches.getId();
								gmBuilding.mCorps.mCorpsStatus = 242;
								// Forces go through GmCorps.add, so two entries of the same type
								// merge into one soldier with their numbers summed.
								for(int k=0;k<branches.getForceCount();k++)
								{
									ProtoPlayer.ForcesBranch forceBranch = branches.getForce(k);
									GmSoldier branch = new GmSoldier();
									branch.mType = forceBranch.getType().getNumber();
									branch.mNumber = forceBranch.getNumber();
									gmBuilding.mCorps.add(branch);
								}
							}
						}
						
						// The building's level selects a row of the mansion level config, and that
						// row's mMaxCopperStroed becomes mCopperMax; a level 3 building reads the
						// level 3 effect.
						if (0 == gmBuilding.mBuildingType)
						{
							GMID.BUILDINGID.ID_MANSION = gmBuilding.mBuildingId;
							int mansionLevel 				= gmBuilding.mLevel;
							MansionLevel.LevelEffect mansionLevelEffect = ConfigRes.instance().getMansionLevel(false).getLevelEffect(mansionLevel);
							mCopperMax = mansionLevelEffect.mMaxCopperStroed;
						}
						
						if 	(9 == gmBuilding.mBuildingType)
						{
							GMID.BUILDINGID.ID_COLLEGE = gmBuilding.mBuildingId;
						}
						
						if (12 == gmBuilding.mBuildingType)
						{
							GMID.BUILDINGID.ID_HIDDENDOOR = gmBuilding.mBuildingId;
						}
						
						// Traps and arrow towers are appended to lists rather than stored in a
						// single field, so each such building adds one id.
						if (16 == gmBuilding.mBuildingType)
						{
							GMID.BUILDINGID.ID_TRAPS.add(gmBuilding.mBuildingId);
						}
						if (15 == gmBuilding.mBuildingType)
						{
							GMID.BUILDINGID.ID_ARROWTOWERS.add(gmBuilding.mBuildingId);
						}
						if (6 == gmBuilding.mBuildingType)
						{
							GMID.BUILDINGID.ID_DEPOT = gmBuilding.mBuildingId;
						}
						

						// For each listed child id, the whole building list is scanned for the
						// matching entry. A child id with no match is skipped, and the cost grows
						// with the number of children times the number of buildings.
						int subBuildCount = building.getSubBuildingIdCount();
						for (int k = 0; k < subBuildCount; k++)
						{
							long subIndex = building.getSubBuildingId(k);
							int l=0;
							for(l=0;l<buildCount;l++)
							{
								ProtoPlayer.Building tmpBuildingType = cityinfo.getBuildings(l);
								if(tmpBuildingType.getId()!=subIndex) continue;
								// Children are built one level deep: their own sub-building ids
								// are not followed, so each child's mChildrenBuildings stays empty
								// here.
								GmBuilding gmBuilding1 = new GmBuilding();
								gmBuilding1.mParent = gmBuilding;
								
								gmBuilding1.mBuildingId = tmpBuildingType.getId();
								gmBuilding1.mBuildingType = tmpBuildingType.getType().getNumber();
								gmBuilding1.mBuildSeq = tmpBuildingType.getPos().getX();
								gmBuilding1.mBuildStatus = tmpBuildingType.getState().getNumber();
								gmBuilding1.mLevel = tmpBuildingType.getLevel();
								gmBuilding.addBuilding(gmBuilding1);
								// Stops at the first match, so a duplicated id in the message
								// yields only one child.
								break;
							}
						}
						
						// Added after its children are attached, which is what puts it into
						// mSetBuildings when it has any.
						addBuilding(gmBuilding);
					}				
				}
				Corps branches = cityinfo.getCorps();
				// The city garrison is emptied even when the message has no forces. In that case
				// mId and mCorpsStatus keep earlier values, because clear only empties the soldier
				// list.
				mCorps.clear();
				if(branches!=null && branches.getForceCount()>0)
				{
					mCorps.mId = branches.getId();
					mCorps.mCorpsStatus = CORPS_STATUS_NONTASK;
					for(int k=0;k<branches.getForceCount();k++)
					{
						ProtoPlayer.ForcesBranch forceBranch = branches.getForce(k);
						GmSoldier branch = new GmSoldier();
						branch.mType = forceBranch.getType().getNumber();
						branch.mNumber = forceBranch.getNumber();
						mCorps.add(branch);
					}
				}		
				
				// The auto-supply timer is re-added only when time remains. Its start time is in
				// seconds (nanoTime divided by 10^9), matching the duration, which divides the
				// message value by 1000; 90000 becomes 90.
				gmTimerQueue.clearAutoSupplyTime();
				if(cityinfo.getAutoBuyFoodRemainTime() > 0)
				{
					GmAutoSupplyTime gmAutoSupplyTime = new GmAutoSupplyTime();
					gmAutoSupplyTime.mCityId 		= cityinfo.getId();
					gmAutoSupplyTime.mStartTime 	= System.nanoTime()/ 1000000000L;
					gmAutoSupplyTime.mDuration 		= cityinfo.getAutoBuyFoodRemainTime() / 1000;
					gmAutoSupplyTime.mEventStatus 	= 212;
					
					GmCenter.instance().getGmTimerQueue().modifyAutoSupplyTime(gmAutoSupplyTime);
					
					mAutoSupplyRemainTime = cityinfo.getAutoBuyFoodRemainTime()/ 1000;
				}
				else
				{
					mAutoSupplyRemainTime = 0;
				}
				
				mIsEnabledGoldAutoSupply = cityinfo.getIsEnabledSpendGoldAutoBuy();
			}
		}
		/**
		 * Registers a top-level building in the list and the id map. It enters mSetBuildings only
		 * if it already has children at this moment, so children attached afterwards cannot be
		 * found by id through this city.
		 */
		public void addBuilding(GmBuilding building)
		{
			mBuildings.add(building);
			
			mIdToBuildings.put(building.mBuildingId, building);
			if(building.mChildrenBuildings.size()>0)
				mSetBuildings.add(building);
		}
		
		/**
		 * Removes the building from the top level, or else from the first child-holding building
		 * whose subtree contains it. Returns the removed building or null, and the removed
		 * building's children go with it.
		 */
		public GmBuilding removeBuilding(long id)
		{
			
			GmBuilding tmpBuilding = mIdToBuildings.get(id);
			if(tmpBuilding == null)
			{
				for(int i=0;i<mSetBuildings.size();i++)
				{
					tmpBuilding = mSetBuildings.get(i).removeBuilding(id);
					if(tmpBuilding!=null)
						break;
				}
			}
			else
			{
				mBuildings.remove(tmpBuilding);
				mIdToBuildings.remove(id);
				if(tmpBuilding.mChildrenBuildings.size()>0)
					mSetBuildings.remove(tmpBuilding);
			}
			
			return tmpBuilding;
		}
		
		/**
		 * Checks this level's id map, then recurses into child-holding buildings in order,
		 * returning the first hit or null.
		 */
		public GmBuilding findBuildingById(long id)
		{
			GmBuilding tmpBuilding = mIdToBuildings.get(id);
			if(tmpBuilding == null)
			{
				for(int i=0;i<mSetBuildings.size();i++)
				{
					tmpBuilding = mSetBuildings.get(i).findBuildingById(id);
					if(tmpBuilding!=null)
						break;
				}
			}
			return tmpBuilding;
		}
		
		/**
		 * Scans only top-level buildings and returns the first one of the given type in message
		 * order, or null; children are not searched.
		 */
		public GmBuilding findBuildingByType(int Type)
		{
			for(int i=0;i<mBuildings.size();i++)
			{
				GmBuilding gmBuilding = mBuildings.get(i);
				if(gmBuilding.mBuildingType == Type)
					return gmBuilding;
			}
			return null;
		}
		
		/**
		 * An out-of-range index returns null instead of throwing.
		 */
		public GmBuilding getBuilding(int index)
		{
			if(index >= mBuildings.size() || index < 0)
				return null;

			return mBuildings.get(index);
		}
	}
	
	/**
	 * A node in the building tree. mParent points up, while mChildrenBuildings, mIdToBuildings and
	 * mSetBuildings mirror the city's three collections one level down.
	 */
	public static class GmBuilding implements java.io.Serializable
	{
		public static final long serialVersionUID = 1920288132L;
		
		public long mBuildingId;
		public int mBuildingType;
		public int mBuildSeq;
		public int mBuildStatus;
		public int mLevel;
		public GmBuilding mParent;
		public GmCorps mCorps = new GmCorps();
		public ArrayList<GmBuilding> mChildrenBuildings = new ArrayList<GmBuilding>();
		public ArrayList<GmBuilding> mSetBuildings 		= new ArrayList<GmBuilding>();
		public LongMap<GmBuilding> mIdToBuildings 		= new LongMap<GmBuilding>();
		
		/**
		 * Follows the same rule as the city's addBuilding: a child enters mSetBuildings only if it
		 * already has children. The child's mParent is not set here; setCityInfo sets it before
		 * calling.
		 */
		public void addBuilding(GmBuilding building)
		{
			mChildrenBuildings.add(building);
			mIdToBuildings.put(building.mBuildingId, building);
			if(building.mChildrenBuildings.size()>0)
				mSetBuildings.add(building);
		}
		
		/**
		 * Searches this building's direct children first, then recurses through mSetBuildings,
		 * returning the removed building or null.
		 */
		public GmBuilding removeBuilding(long id)
		{
			
			GmBuilding tmpBuilding = mIdToBuildings.get(id);
			if(tmpBuilding == null)
			{
				for(int i=0;i<mSetBuildings.size();i++)
				{
					tmpBuilding = mSetBuildings.get(i).removeBuilding(id);
					if(tmpBuilding!=null)
						break;
				}
			}
			else
			{
				mChildrenBuildings.remove(tmpBuilding);
				mIdToBuildings.remove(id);
				if(tmpBuilding.mChildrenBuildings.size()>0)
					mSetBuildings.remove(tmpBuilding);
			}
			
			return tmpBuilding;
		}
		
		/**
		 * Performs the same recursive search as GmCityInfo.findBuildingById, starting from this
		 * building.
		 */
		public GmBuilding findBuildingById(long id)
		{

			GmBuilding tmpBuilding = mIdToBuildings.get(id);
			if(tmpBuilding == null)
			{
				for(int i=0;i<mSetBuildings.size();i++)
				{
					tmpBuilding = mSetBuildings.get(i).findBuildingById(id);
					if(tmpBuilding!=null)
						break;
				}
			}
			return tmpBuilding;
		}
	}
	
	/**
	 * Keeps soldier counts in a list keyed by type. add merges entries of the same type, so each
	 * type appears once when the list is filled through add; setCorps from a message appends
	 * entries as they arrive.
	 */
	public static class GmCorps  implements Serializable {
		public static final long serialVersionUID = 1920288129L;
		public long mId 					= 0;
		public int mCorpsStatus 			= 0;
		public long mStartTimes 			= 0;
		public long mDuration 				= 0; 
		public ArrayList<GmSoldier> mGmSoldiers = new ArrayList<GmSoldier>();
		
		/**
		 * Copies each soldier field by field into a new GmSoldier, so later changes to the
		 * source's soldiers do not reach this corps. mLife is not copied.
		 */
		public void setCorps(GmCorps gmCorps)
		{
			mGmSoldiers.clear();
			for(int i=0;i<gmCorps.mGmSoldiers.size();i++)
			{
				GmSoldier tmpsoldier 	= new GmSoldier();
				GmSoldier soldier 		= gmCorps.mGmSoldiers.get(i);
				tmpsoldier.setGmSoldier(soldier);
				mGmSoldiers.add(tmpsoldier);
			}
			mId 			= gmCorps.mId;
			mCorpsStatus 	= gmCorps.mCorpsStatus;
			mStartTimes 	= gmCorps.mStartTimes;
			mDuration 		= gmCorps.mDuration;
		}
		
		/**
		 * Replaces the soldier list from the message and sets mId, leaving status and times
		 * unchanged. Entries are appended without merging, so repeated types stay separate.
		 */
		public void setCorps(ProtoPlayer.Corps corp)
		{
			mGmSoldiers.clear();
			for(int k=0;k<corp.getForceCount();k++)
			{
				ProtoPlayer.ForcesBranch forceBranch = corp.getForce(k);
				GmSoldier branch = new GmSoldier();
				branch.mType = forceBranch.getType().getNumber();
				branch.mNumber = forceBranch.getNumber();
				mGmSoldiers.add(branch);
			}
			mId = corp.getId();
		}
		public int getCount()
		{
			return mGmSoldiers.size();
		}
		
		/**
		 * Adds the count into an existing soldier of the same type and returns. Otherwise it
		 * stores the passed object itself, so the caller's GmSoldier becomes part of this corps.
		 * For example, 50 of type 2 plus 20 of type 2 leaves one entry with 70.
		 */
		public void add(GmSoldier branch)
		{
			
			for(int i=0;i<mGmSoldiers.size();i++)
			{
				GmSoldier tmpbranch = mGmSoldiers.get(i);
				if(branch.mType == tmpbranch.mType)
				{
					tmpbranch.mNumber+=branch.mNumber;
					return;
				}
			}
			mGmSoldiers.add(branch);
			
		}
		
		/**
		 * Subtracts from the first soldier of the same type with no lower bound, so 30 minus 50
		 * leaves -20. An absent type changes nothing, and an entry that reaches zero is kept.
		 */
		public void reduce(GmSoldier branch)
		{
			
			for(int i=0;i<mGmSoldiers.size();i++)
			{
				GmSoldier tmpbranch = mGmSoldiers.get(i);
				if(branch.mType == tmpbranch.mType)
				{
					tmpbranch.mNumber-=branch.mNumber;
					break;
				}
			}
		}
		
		/**
		 * Applies reduce once for each entry of the other corps.
		 */
		public void reducCorps(GmCorps corp)
		{
			
			for(int i=0;i<corp.getCount();i++)
			{
				GmSoldier tmpbranch = corp.getByIndex(i);
				this.reduce(tmpbranch);
			}
		}
		
		/**
		 * Applies add once for each entry of the other corps, so types new to this corps store the
		 * other corps' own objects.
		 */
		public void addCorps(GmCorps corp)
		{
			
			for(int i=0;i<corp.getCount();i++)
			{
				GmSoldier tmpbranch = corp.getByIndex(i);
				this.add(tmpbranch);
			}
		}
		
		/**
		 * Unlike add(GmSoldier), a new type is copied into a fresh GmSoldier, so the timer
		 * soldier's object is not shared.
		 */
		public void add(GmTimerSoldier branch)
		{
			
			for(int i=0;i<mGmSoldiers.size();i++)
			{
				GmSoldier tmpbranch = mGmSoldiers.get(i);
				
				if(branch.mSoldier.mType == tmpbranch.mType)
				{
					tmpbranch.mNumber+=branch.mSoldier.mNumber;
					return;
				}
			}
			GmSoldier tmpbranch = new GmSoldier();
			tmpbranch.setGmSoldier(branch);
			mGmSoldiers.add(tmpbranch);
		}
		
		/**
		 * Linear search that returns the first entry of the type, or null.
		 */
		public GmSoldier get(int type)
		{
			GmSoldier tmpSoldier = null;
			for(int i=0;i<mGmSoldiers.size();i++)
			{
				tmpSoldier = mGmSoldiers.get(i);
				
				if(type == tmpSoldier.mType)
				{
					return tmpSoldier;
				}
			}
			return null;
		}
		
		public GmSoldier getByIndex(int index)
		{
			if(index >= mGmSoldiers.size() || index < 0)
				return null;
			return mGmSoldiers.get(index);
		}
		
		/**
		 * Removes and returns the first entry of the type, or null if none matches.
		 */
		public GmSoldier remove(int type)
		{
			GmSoldier tmpSoldier = null;
			for(int i=0;i<mGmSoldiers.size();i++)
			{
				tmpSoldier = mGmSoldiers.get(i);
				if(type==tmpSoldier.mType)
					return mGmSoldiers.remove(i);
			}
			return null;
		}
		public GmSoldier removeByIndex(int index)
		{
			if(index >= mGmSoldiers.size() || index < 0)
				return null;
			
			return mGmSoldiers.remove(index);
		}
		public void clear()
		{
			if(mGmSoldiers.isEmpty()==false)
				mGmSoldiers.clear();
		}
	}
	
	/**
	 * Each setGmSoldier overload copies id, type, number and level from another soldier, a timer
	 * soldier or a message; none of them sets mLife.
	 */
	public static class GmSoldier  implements Serializable {

		public static final long serialVersionUID = 1920288066L;
		
		public long mId 	= 0;
		public int mType 	= 0;
		public int mNumber	= 0;
		public int mLevel	= 0;
		public int mLife	= 0;
		public void setGmSoldier(GmSoldier gmSoldier)
		{
			mNumber = gmSoldier.mNumber;
			mId 	= gmSoldier.mId;
			mType 	= gmSoldier.mType;
			mLevel 	= gmSoldier.mLevel;
		}
		
		public void setGmSoldier(GmTimerSoldier timerGmSoldier)
		{
			mNumber = timerGmSoldier.mSoldier.mNumber;
			mId 	= timerGmSoldier.mSoldier.mId;
			mType 	= timerGmSoldier.mSoldier.mType;
			mLevel 	= timerGmSoldier.mSoldier.mLevel;
		}
		
		public void setGmSoldier(ForcesBranch forcesBranch)
		{	
			mId 	= forcesBranch.getId();
			mNumber = forcesBranch.getNumber();
			mType 	= forcesBranch.getType().getNumber();
			mLevel 	= forcesBranch.getLevel();
		}
	}
	
	
	/**
	 * Unlike GmCorps, entries are never merged. Several timer soldiers of one type can coexist,
	 * and the type-based get and remove act on the first of them.
	 */
	public static class GmTrainedSoldiers  implements Serializable {
		public static final long serialVersionUID = 1920288067L;
		public ArrayList<GmTimerSoldier> mTrainedSoldiers = new ArrayList<GmTimerSoldier>();
		
		/**
		 * Deep-copies each entry through setTimerSoldier into a new GmTimerSoldier, replacing the
		 * current list.
		 */
		public void setTrainedSoldiers(GmTrainedSoldiers gmTrainedSoldiers)
		{
			mTrainedSoldiers.clear();
			for(int i=0;i<gmTrainedSoldiers.mTrainedSoldiers.size();i++)
			{
				GmTimerSoldier tmpsoldier 	= new GmTimerSoldier();
				GmTimerSoldier soldier 		= gmTrainedSoldiers.mTrainedSoldiers.get(i);
				tmpsoldier.setTimerSoldier(soldier);
				mTrainedSoldiers.add(tmpsoldier);
			}
			
		}
		
		public void add(GmTimerSoldier soldier)
		{
			mTrainedSoldiers.add(soldier);
		}
		
		public GmTimerSoldier remove(int type)
		{
			GmTimerSoldier tmpSoldier = null;
			for(int i=0;i<mTrainedSoldiers.size();i++)
			{
				tmpSoldier = mTrainedSoldiers.get(i);
				if(type==tmpSoldier.mSoldier.mType)
					return mTrainedSoldiers.remove(i);
			}
			return null;
		}
		
		/**
		 * Matches on the soldier's id rather than its type, and removes the first match.
		 */
		public GmTimerSoldier removeById(long id)
		{
			GmTimerSoldier tmpSoldier = null;
			for(int i=0;i<mTrainedSoldiers.size();i++)
			{
				tmpSoldier = mTrainedSoldiers.get(i);
				if(id==tmpSoldier.mSoldier.mId)
					return mTrainedSoldiers.remove(i);
			}
			return null;
		}
		
		public GmTimerSoldier removeByIndex(int index)
		{
			if(index >= mTrainedSoldiers.size() || index < 0)
				return null;
			return mTrainedSoldiers.remove(index);
		}
		public void clear()
		{
			if(mTrainedSoldiers.isEmpty()==false)
				mTrainedSoldiers.clear();
		}
		
		public GmTimerSoldier get(int type)
		{
			GmTimerSoldier tmpSoldier = null;
			for(int i=0;i<mTrainedSoldiers.size();i++)
			{
				tmpSoldier = mTrainedSoldiers.get(i);
				
				if(type == tmpSoldier.mSoldier.mType)
				{
					return tmpSoldier;
				}
			}
			return null;
		}
		
		/**
		 * Matches on the soldier's id rather than its type.
		 */
		public GmTimerSoldier getById(long id)
		{
			GmTimerSoldier tmpSoldier = null;
			for(int i=0;i<mTrainedSoldiers.size();i++)
			{
				tmpSoldier = mTrainedSoldiers.get(i);
				
				if(id == tmpSoldier.mSoldier.mId)
				{
					return tmpSoldier;
				}
			}
			return null;
		}
		
		public GmTimerSoldier getByIndex(int index)
		{
			if(index >= mTrainedSoldiers.size() || index < 0)
				return null;
			return mTrainedSoldiers.get(index);
		}
		
		public int getCount()
		{
			return mTrainedSoldiers.size();
		}
	}
	

	
	public static class GmTimerSoldier  implements Serializable {

		public static final long serialVersionUID = 1920288067L;
		public long mPlayerId 		= 0;
		public long mFromCityId 	= 0;
		public GmSoldier mSoldier = new GmSoldier();
		public long mStartTimes 	= 0;
		public long mDuration 		= 0; 
		public int mEventStatus 	= 0;
		/**
		 * Copies the soldier, start time, duration and status, but not mPlayerId or mFromCityId,
		 * which keep their own values.
		 */
		public void setTimerSoldier(GmTimerSoldier gmTimerSoldier)
		{
			mSoldier.setGmSoldier(gmTimerSoldier.mSoldier);
			mStartTimes = gmTimerSoldier.mStartTimes;
			mDuration = gmTimerSoldier.mDuration;
			mEventStatus = gmTimerSoldier.mEventStatus;
		}
	}
	
	/**
	 * Client copy of one map tile. The two setTile overloads fill it from another GmTile or from a
	 * Tile message, and they copy different sets of fields.
	 */
	public static class GmTile  implements java.io.Serializable
	{
		public static final long serialVersionUID = 1920288118L;
		
		public int mId 					= 0;
		public long mOwerId 			= 0;
		public long mUnionId 			= 0;
		public int mLevel 				= 0;
		public int mType 				= 0;
		public int mLoyalty 			= 0;
		public Vector2 mPos 			= new Vector2();
		public String mUnionName 		= "union";
		public String mOwerName 		= " ";
		public String mCityName 		= " ";
		public long mCityId 			= 0;
		public boolean mIsFreeWar 		= false;
		public boolean mIsVip 			= false;
		public GmCorps mCorps			= new GmCorps();	
		public ProductivityRes mProductivityRes = new ProductivityRes();
		
		public String mOwnerCityName	= "";
		public int mState				= 0;
		public int mOwnerPeerage		= 0;

		
		/**
		 * mProductivityRes is assigned by reference, so both tiles share one object afterwards.
		 * mUnionName is not copied, while mIsVip is.
		 */
		public void setTile(GmTile tileinfo)
		{
			mId 			= tileinfo.mId;
			mOwerId 		= tileinfo.mOwerId;
			mType 			= tileinfo.mType;
			mLoyalty 		= tileinfo.mLoyalty;
			mLevel 			= tileinfo.mLevel;
			mPos.set(tileinfo.mPos);
			mOwerName 		= tileinfo.mOwerName;
			mProductivityRes = tileinfo.mProductivityRes;
			mCorps.setCorps(tileinfo.mCorps);
			mUnionId 		= tileinfo.mUnionId;
			mCityId 		= tileinfo.mCityId;
			mCityName 		= tileinfo.mCityName;
			mIsFreeWar 		= tileinfo.mIsFreeWar;
			mIsVip 			= tileinfo.mIsVip;
			mOwnerCityName 	= tileinfo.mOwnerCityName;
			mState 			= tileinfo.mState;
			mOwnerPeerage 	= tileinfo.mOwnerPeerage;
		}
		
		/**
		 * mIsVip is not read from the message and keeps its previous value.
		 */
		public void setTile(Tile tileinfo)
		{
			mId 			= tileinfo.getId();
			mOwerId 		= tileinfo.getOwnerId();
			mType 			= tileinfo.getType().getNumber();
			mLoyalty 		= tileinfo.getLoyalty();
			mPos.set(tileinfo.getPos().getX(),tileinfo.getPos().getY());
			mOwerName 		= tileinfo.getOwnerName();
			mLevel 			= tileinfo.getLevel();
			mUnionName 		= tileinfo.getAllianceName();
			mCityName 		= tileinfo.getCityName();
			mUnionId	 	= tileinfo.getAllianceId();
			mCityId 		= tileinfo.getCityId();
			mIsFreeWar 		= tileinfo.getDuringAvoidWar();
			mOwnerCityName  = tileinfo.getOwnerCityName();
			mState			= tileinfo.getState().getNumber();
			mOwnerPeerage	= tileinfo.getOwnerPeerage();
			
			// Only resource types present in the message are overwritten, and the others keep
			// earlier values. Gold has no branch, and yields are scaled by 1000 as in the city.
			int resProductCount = tileinfo.getResProductCount();
			if (resProductCount > 0)
			{
				for (int j = 0; j < resProductCount; j++)
				{
					ProtoPlayer.Productivity resAmount = tileinfo.getResProduct(j);
					if (eResType.COPPER == resAmount.getType())
					{
						mProductivityRes.mCopper = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.FOOD == resAmount.getType())
					{
						mProductivityRes.mGrain = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.IRON == resAmount.getType())
					{
						mProductivityRes.mIron = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.POPULATION == resAmount.getType())
					{
						mProductivityRes.mPopulation = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.STONE == resAmount.getType())
					{
						mProductivityRes.mStone = (float)(resAmount.getYield() * 1000.0);
					}
					else if (eResType.WOOD == resAmount.getType())
					{
						mProductivityRes.mWood = (float)(resAmount.getYield() * 1000.0);
					}
				}
			}

			// Replaces the tile's garrison through setCorps, which keeps the corps' status and
			// times unchanged.
			mCorps.setCorps(tileinfo.getCorps());
		}
	}

	
}
