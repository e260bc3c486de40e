/*
 * Keeps the client-side timers for one player's in-progress work: upgrades, soldier training,
 * military actions, red alerts, resource boosts, and single free-war, VIP and auto-supply timers.
 * Each list or timer object is its own lock, so readers, writers and the periodic check methods
 * can run on different threads. Getters hand data out by filling caller-supplied objects or lists
 * through the event types' set* methods. The check* methods compare elapsed System.nanoTime time
 * with each entry's start and duration. Once an entry has expired, they mark it and then queue a
 * sync request on the "syncnetdata" task, call NetBusiness, or reset player flags.
 */
package com.evnomex.model;

import com.evnomex.gmtask.TaskManager;
import com.evnomex.gmtask.TskUpdateNetData;
import com.evnomex.gmtask.TskUpdateNetData.UpdateNetObject;
import com.evnomex.model.City.GmCityInfo;
import com.evnomex.model.City.GmTimerSoldier;
import com.evnomex.model.City.GmTrainedSoldiers;
import com.evnomex.model.GmDelayEvent.GmAutoSupplyTime;
import com.evnomex.model.GmDelayEvent.GmFreeWarTime;
import com.evnomex.model.GmDelayEvent.GmMilitaryAction;
import com.evnomex.model.GmDelayEvent.GmRedAlert;
import com.evnomex.model.GmDelayEvent.GmResEnhanceTime;
import com.evnomex.model.GmDelayEvent.GmUpgradedTime;
import com.evnomex.model.GmDelayEvent.GmVIPTime;
import com.evnomex.model.GmDelayEvent.MiliActionType;
import com.evnomex.model.GmDelayEvent.UpgradedType;
import com.evnomex.net.NetBusiness;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eBattleArray;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.eTech;
import com.evnomex.protocol.ProtoPlayer.VarDatPackReq;

import gameengine.utils.LongArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Every access to a field below synchronizes on that field itself. No method here holds two of
 * these monitors at once, so there is no lock order to keep, but a result that reads two
 * collections is not one atomic snapshot.
 */
public class GmTimerQueue {
	/**
	 * Holds upgrade tasks of three kinds, told apart by mUpgradeType (building, tech, battle
	 * array); entries are matched and removed by mId.
	 */
	private ArrayList<GmUpgradedTime> mUpgradeTimes = new ArrayList<GmUpgradedTime>();
	/**
	 * Unlike the lists, this collection is reached by index through getCount/getByIndex, by
	 * soldier type through get/remove, and by task id through removeById.
	 */
	private GmTrainedSoldiers mTrainedCorps = new GmTrainedSoldiers();
	/**
	 * Holds military actions of every kind in one list; the counting methods filter it by
	 * mActionType.
	 */
	private ArrayList<GmMilitaryAction> mMiliActions = new ArrayList<GmMilitaryAction>();
	/**
	 * Alerts are kept unique by mTaskId through addRedAlert.
	 */
	private ArrayList<GmRedAlert> mRedAlerts = new ArrayList<GmRedAlert>();
	private ArrayList<GmResEnhanceTime> mResEnhanceTimes = new ArrayList<GmResEnhanceTime>();
	/**
	 * The single timers below are mutated in place and never reassigned, which keeps them usable
	 * as stable lock objects.
	 */
	private GmFreeWarTime mFreeWarTime = new GmFreeWarTime();
	private GmVIPTime mVIPTime=new GmVIPTime();
	private GmAutoSupplyTime mAutoSupplyTime=new GmAutoSupplyTime();
	/**
	 * True while any alert is stored or any attack-type action is pending; the two counts are
	 * taken under separate locks, one after the other.
	 */
	public boolean isWarState(){
		return  (getRedAlertSize() > 0 || getAtkSize() > 0);
	}
	/**
	 * Counts building upgrades only; tech and battle-array entries are counted separately by
	 * getUpTecBatrySize.
	 */
	public int getUpBuildingSize(){
		int size=0;
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradedTime = mUpgradeTimes.get(i);	
				if(UpgradedType.UPTYPE_BUILDING == tmpUpgradedTime.mUpgradeType){
					size+=1;
				}
			}
		}
		return size;
	}
	/**
	 * Same count as getUpBuildingSize, narrowed to entries whose mFromCityId equals cityId.
	 */
	public int getUpBuildingSizeFromCity(int cityId){
		int size=0;
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradedTime = mUpgradeTimes.get(i);	
				if(UpgradedType.UPTYPE_BUILDING == tmpUpgradedTime.mUpgradeType&&
					tmpUpgradedTime.mFromCityId==cityId){
					size+=1;
				}
			}
		}
		return size;
	}
	/**
	 * Tech and battle-array upgrades are summed into one figure.
	 */
	public int getUpTecBatrySize(){
		int size=0;
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradedTime = mUpgradeTimes.get(i);	
				if(UpgradedType.UPTYPE_BATTLEARRAY == tmpUpgradedTime.mUpgradeType ||
				   UpgradedType.UPTYPE_TECH == tmpUpgradedTime.mUpgradeType){
					size+=1;
				}
			}
		}
		return size;
	}
	public int getTrainedSldSize(){
		synchronized (mTrainedCorps) {
			int size=mTrainedCorps.getCount();
			return size;
		}
	}
	/**
	 * Counts by a linear scan over the indexes, keeping only entries whose mFromCityId matches.
	 */
	public int getTrainedSldSizeFromCity(int cityId){
		int size=0;
		synchronized (mTrainedCorps) {
			for (int i = 0; i < mTrainedCorps.getCount(); i++) {
				GmTimerSoldier tmpSoldier = mTrainedCorps.getByIndex(i);	
				if(tmpSoldier.mFromCityId==cityId){
					size+=1;
				}
			}
		}
		return size;
	}
	/**
	 * Only MILIACTION_ATTACK entries count, and isWarState relies on this count.
	 */
	public int getAtkSize(){
		int size=0;
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);	
				if(MiliActionType.MILIACTION_ATTACK == tmpMilitaryAction.mActionType){
					size+=1;
				}
			}
		}
		return size;
	}
	/**
	 * Matches on both the source id mFromId and the action type; with no match the result is 0.
	 */
	public int getMiliActionkSize(long cityId,MiliActionType actionType){
		int size=0;
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);	
				if(cityId == tmpMilitaryAction.mFromId&&
							actionType == tmpMilitaryAction.mActionType){
					size+=1;
				}
			}
		}
		return size;
	}
	public int getMissionSize(){
		int size=0;
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);	
				if(MiliActionType.MILIACTION_MISSION == tmpMilitaryAction.mActionType){
					size+=1;
				}
			}
		}
		return size;
	}
	public int getExploreSize(){
		int size=0;
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);	
				if(MiliActionType.MILIACTION_EXPLORE == tmpMilitaryAction.mActionType){
					size+=1;
				}
			}
		}
		return size;
	}
	public int getDispatchSize(){
		int size=0;
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);	
				if(MiliActionType.MILIACTION_DISPATCH == tmpMilitaryAction.mActionType){
					size+=1;
				}
			}
		}
		return size;
	}
	
	/**
	 * No duplicate check is made here, unlike addRedAlert. If two entries share an mId, the
	 * id-based lookup, modify and remove methods reach only the first one.
	 */
	public void addUpgradeTime(GmUpgradedTime upTime) {
		synchronized (mUpgradeTimes) {
			mUpgradeTimes.add(upTime);
		}
	}
	
	public void addMiliAction(GmMilitaryAction action){
		synchronized (mMiliActions) {
			mMiliActions.add(action);
		}	
	}
	
	/**
	 * Holds the lock so the add cannot interleave with the check and remove methods that index the
	 * same collection.
	 */
	public void addTrainedCorps(long cityId, GmTimerSoldier soldier){
		synchronized (mTrainedCorps) {
			mTrainedCorps.add(soldier);
		}
	}
	/**
	 * Applies each stored alert onto a newly created GmRedAlert and appends it, so the caller gets
	 * new instances, not the stored objects. The caller's list is not cleared first. Callers whose
	 * argument is statically an ArrayList reach this overload rather than the List one.
	 */
	public void getRedAlerts(ArrayList<GmRedAlert> redAlerts){
		synchronized (mRedAlerts) {
			for (int i = 0; i < mRedAlerts.size(); i++) {
				GmRedAlert redAlert = new GmRedAlert();
				GmRedAlert tmpAlert = mRedAlerts.get(i);
				redAlert.setRedAlert(tmpAlert);
				redAlerts.add(redAlert);
			}
		}
	}
	/**
	 * Example: with alerts for tasks 7 and 9 stored, adding another alert whose mTaskId is 9
	 * returns early and leaves the list unchanged.
	 */
	public void addRedAlert(GmRedAlert redAlert){
		synchronized (mRedAlerts) {
			for (int i = 0; i < mRedAlerts.size(); i++) {
				GmRedAlert tmpRedAlert = mRedAlerts.get(i);
				if(tmpRedAlert.mTaskId==redAlert.mTaskId)
					return;
			}
			mRedAlerts.add(redAlert);
		}
	}
	/**
	 * Removes alerts whose mTaskId equals alertId; unlike the other remove methods it does not
	 * break after a match.
	 */
	public void removeRedAlert(long alertId){
		synchronized (mRedAlerts) {
			for (int i = 0; i < mRedAlerts.size(); i++) {
				GmRedAlert redAlert = mRedAlerts.get(i);	
				if(alertId == redAlert.mTaskId){
					mRedAlerts.remove(i);
				}
			}
		}
	}

	
	/**
	 * Finds the existing entry through the incoming soldier's mSoldier.mType and overwrites it in
	 * place. If get yields null, nothing is added, so a new entry must go through addTrainedCorps.
	 */
	public void modifyTrainedCorps(long cityId, GmTimerSoldier soldier){
		synchronized (mTrainedCorps) {
			GmTimerSoldier tmpSoldier = mTrainedCorps.get(soldier.mSoldier.mType);
			if(tmpSoldier != null) {
				tmpSoldier.setTimerSoldier(soldier);
			}
		}
	}
	public int getUpgradedSize(){
		synchronized (mUpgradeTimes) {
			int size=mUpgradeTimes.size();
			return size;
		}		
	}
	/**
	 * Fills the list the same way as the ArrayList overload, for any other List type.
	 */
	public void getRedAlerts(List<GmRedAlert> redAlerts){
		synchronized (mRedAlerts) {
			for (int i = 0; i < mRedAlerts.size(); i++) {
				GmRedAlert tmpRedAlert = mRedAlerts.get(i);
				GmRedAlert redAlert = new GmRedAlert();
				redAlert.setRedAlert(tmpRedAlert);
				redAlerts.add(redAlert);
			}
		}
	}
	/**
	 * Appends one new GmUpgradedTime per stored entry, filled by setUpgradedTime; the caller's
	 * list keeps its earlier contents.
	 */
	public void getUpgradeTimes(List<GmUpgradedTime> upgradedTimes) {
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradedTime = mUpgradeTimes.get(i);
				GmUpgradedTime upgradedTime = new GmUpgradedTime();
				upgradedTime.setUpgradedTime(tmpUpgradedTime);
				upgradedTimes.add(upgradedTime);
			}
		}
	}
	
	/**
	 * Fills upgradedTime from the first entry whose mId equals taskId. On a miss, the caller's
	 * object keeps whatever it already held.
	 */
	public void getUPgradedTime(int taskId, GmUpgradedTime upgradedTime) {
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradeTime = mUpgradeTimes.get(i);
				if(tmpUpgradeTime.mId == taskId) {
					upgradedTime.setUpgradedTime(tmpUpgradeTime);
					break;
				}
			}
		}
	}
	
	/**
	 * The match key depends on the type. A building is matched by mUpTargetId and specificType is
	 * ignored, while tech and battle array are matched by mSpecificType and targetId is ignored.
	 * Example: UPTYPE_TECH with specificType 3 copies the first tech entry whose mSpecificType is
	 * 3. For any other upType no branch can match.
	 */
	public void getUpgradedTime(long targetId, UpgradedType upType, int specificType, GmUpgradedTime upgradedTime) {
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradeTime = mUpgradeTimes.get(i);
				if(tmpUpgradeTime.mUpgradeType == upType &&
				  (UpgradedType.UPTYPE_BUILDING == upType) &&
				  (targetId == tmpUpgradeTime.mUpTargetId)) {
					upgradedTime.setUpgradedTime(tmpUpgradeTime);
					break;
				} else if(tmpUpgradeTime.mUpgradeType == upType &&
						  (UpgradedType.UPTYPE_BATTLEARRAY == upType) &&
						  (specificType == tmpUpgradeTime.mSpecificType)) {
					upgradedTime.setUpgradedTime(tmpUpgradeTime);
					break;
				} else if(tmpUpgradeTime.mUpgradeType == upType &&
						  (UpgradedType.UPTYPE_TECH == upType) &&
						  (specificType == tmpUpgradeTime.mSpecificType)) {
					upgradedTime.setUpgradedTime(tmpUpgradeTime);
					break;
				}
			}
		}
	}
	
	/**
	 * Overwrites, in place, the stored entry with the same mId; nothing is added when none
	 * matches.
	 */
	public void modifyUpgradedTime(GmUpgradedTime upgradeTime) {
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradeTime = mUpgradeTimes.get(i);
				if(tmpUpgradeTime.mId == upgradeTime.mId) {
					tmpUpgradeTime.setUpgradedTime(upgradeTime);
					break;
				}
			}
		}
	}
	
	public void addResEnhanceTime(GmResEnhanceTime resEnhanceTime) {
		synchronized (mResEnhanceTimes) {
			mResEnhanceTimes.add(resEnhanceTime);
		}
	}
	
	/**
	 * Does not stop at the first match, so if several entries share resType the last one applied
	 * wins. With no match, enhanceTime stays as it was passed in.
	 */
	public void getResEnhanceTimeByType(int resType, GmResEnhanceTime enhanceTime) {
		synchronized (mResEnhanceTimes) {
			for (int i = 0; i < mResEnhanceTimes.size(); i++) {
				GmResEnhanceTime tmpEnhanceTime = mResEnhanceTimes.get(i);
				if(resType == tmpEnhanceTime.mResType) {
					enhanceTime.setResEnhanceTime(tmpEnhanceTime);
				}
			}
		}
	}
	
	/**
	 * While the stored entry has status 183, the new boost extends it: the start time comes from
	 * the new one and the durations are summed. For example, stored 60000 plus new 30000 gives
	 * 90000, counted from the new start. In any other status the stored entry is overwritten
	 * whole. Every entry with this resType is updated, and none is added when missing.
	 */
	public void modifyResEnhanceTimeByType(int resType, GmResEnhanceTime enhanceTime) {
		synchronized (mResEnhanceTimes) {
			for (int i = 0; i < mResEnhanceTimes.size(); i++) {
				GmResEnhanceTime tmpEnhanceTime = mResEnhanceTimes.get(i);
				if(resType == tmpEnhanceTime.mResType) {
					if(tmpEnhanceTime.mEventStatus == 183) {
						tmpEnhanceTime.mStartTime = enhanceTime.mStartTime;
						tmpEnhanceTime.mDuration += enhanceTime.mDuration;
					} else {
						tmpEnhanceTime.setResEnhanceTime(enhanceTime);
					}
				}
			}
		}
	}
	
	public void getResEnhanceTimes(List<GmResEnhanceTime> resEnhanceTimes) {
		synchronized (mResEnhanceTimes) {
			for (int i = 0; i < mResEnhanceTimes.size(); i++) {
				GmResEnhanceTime tmpEnhanceTime = mResEnhanceTimes.get(i);
				GmResEnhanceTime enhanceTime = new GmResEnhanceTime();
				enhanceTime.setResEnhanceTime(tmpEnhanceTime);
				resEnhanceTimes.add(enhanceTime);
			}
		}
	}
	
	public void clearResEnhanceTime() {
		synchronized (mResEnhanceTimes) {
			mResEnhanceTimes.clear();
		}
	}
	
	/**
	 * Fills and returns the caller's object, so the result is the argument itself, not a new
	 * instance.
	 */
	public GmFreeWarTime getFreeWarTime(GmFreeWarTime freeWarTime) {
		synchronized (mFreeWarTime) {
			freeWarTime.setFreeWarTime(mFreeWarTime);
			return freeWarTime;
		}
	}
	
	/**
	 * Status 184 is the only status checkFreeWarEvent acts on. At that status the incoming
	 * duration is added and the stored start is kept; otherwise the incoming timer replaces the
	 * stored one whole.
	 */
	public void modifyFreeWarTime(GmFreeWarTime freeWarTime) {
		synchronized (mFreeWarTime) {
			if(mFreeWarTime.mEventStatus == 184) {
				mFreeWarTime.mDuration += freeWarTime.mDuration;
			} else {
				mFreeWarTime.setFreeWarTime(freeWarTime);
			}
		}
	}
	
	/**
	 * Zeroing the status takes the timer out of checkFreeWarEvent's reach; the player's mIsFreeWar
	 * flag is not touched here.
	 */
	public void clearFreeWarTime() {
		synchronized (mFreeWarTime) {
			mFreeWarTime.mStartTime = 0;
			mFreeWarTime.mDuration = 0;
			mFreeWarTime.mEventStatus = 0;
		}
	}
	
	public GmVIPTime getVIPTime(GmVIPTime VipTime) {
		synchronized (mVIPTime) {
			VipTime.setVIPTime(mVIPTime);
			return VipTime;
		}
	}
	
	/**
	 * Same extend-or-replace rule as modifyFreeWarTime, keyed on status 185, the status
	 * checkVIPEvent acts on.
	 */
	public void modifyVIPTime(GmVIPTime VipTime) {
		synchronized (mVIPTime) {
			if(mVIPTime.mEventStatus == 185) {
				mVIPTime.mDuration += VipTime.mDuration;
			} else {
				mVIPTime.setVIPTime(VipTime);
			}
		}
	}
	
	public GmAutoSupplyTime getAutoSupplyTime(GmAutoSupplyTime autoSupplyTime) {
		synchronized (mAutoSupplyTime) {
			autoSupplyTime.setTime(mAutoSupplyTime);
			return autoSupplyTime;
		}
	}
	
	/**
	 * Unlike clearFreeWarTime, this also zeroes the stored city id.
	 */
	public void clearAutoSupplyTime() {
		synchronized (mAutoSupplyTime) {
			mAutoSupplyTime.mCityId = 0;
			mAutoSupplyTime.mStartTime = 0;
			mAutoSupplyTime.mDuration = 0;
			mAutoSupplyTime.mEventStatus = 0;
		}
	}
	
	/**
	 * Adds the incoming duration while the stored status is 212; otherwise replaces the whole
	 * timer.
	 */
	public void modifyAutoSupplyTime(GmAutoSupplyTime autoSupplyTime) {
		synchronized (mAutoSupplyTime) {
			if(mAutoSupplyTime.mEventStatus == 212) {
				mAutoSupplyTime.mDuration += autoSupplyTime.mDuration;
			} else {
				mAutoSupplyTime.setTime(autoSupplyTime);
			}
		}
	}
	
	/**
	 * Counts actions of every type, unlike the type-filtered counts above.
	 */
	public int getActionSize() {
		synchronized (mMiliActions) {
			return mMiliActions.size();
		}
	}
	
	public int getRedAlertSize() {
		synchronized (mRedAlerts) {
			return mRedAlerts.size();
		}
	}
	
	public void getMiliActions(List<GmMilitaryAction> militaryActions) {
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);
				GmMilitaryAction action = new GmMilitaryAction();
				action.setMiliAction(tmpMilitaryAction);
				militaryActions.add(action);
			}
		}
	}

	/**
	 * Copies the first action whose mId matches; the output is unchanged on a miss.
	 */
	public void getMiliAction(int actionId, GmMilitaryAction militaryAction) {
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);
				if(tmpMilitaryAction.mId == actionId) {
					militaryAction.setMiliAction(tmpMilitaryAction);
					break;
				}
			}
		}
	}
	
	/**
	 * Only the first action of the given type is copied, even when several are pending.
	 */
	public void getMiliAction(MiliActionType actType, GmMilitaryAction militaryAction) {
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction tmpMilitaryAction = mMiliActions.get(i);
				if(tmpMilitaryAction.mActionType == actType) {
					militaryAction.setMiliAction(tmpMilitaryAction);
					break;
				}
			}
		}
	}
	
	/**
	 * Appends each entry's mSoldier.mId, the same id used by removeTrainedSoldierById and by the
	 * training sync request.
	 */
	public void getTrainedTaskIds(LongArray taskIds) {
		synchronized (mTrainedCorps) {
			for(int i = 0; i < mTrainedCorps.getCount(); i++) {
				GmTimerSoldier tmpSoldier = mTrainedCorps.getByIndex(i);
				taskIds.add(tmpSoldier.mSoldier.mId);
			}
		}
	}
	
	/**
	 * Unlike the list getters, this clears the caller's collection first, and does so before
	 * taking the lock.
	 */
	public void getTrainedCorps(long cityId, GmTrainedSoldiers trainedSoldiers) {
		trainedSoldiers.clear();
		synchronized (mTrainedCorps) {
			for(int i = 0; i < mTrainedCorps.getCount(); i++) {
				GmTimerSoldier soldier = new GmTimerSoldier();
				GmTimerSoldier tmpSoldier = mTrainedCorps.getByIndex(i);
				soldier.setTimerSoldier(tmpSoldier);
				trainedSoldiers.add(soldier);
			}
		}
	}
	
	/**
	 * Looks up by type only; soldier is left as passed in when get yields null.
	 */
	public void getTrainedSoldier(int cityId, int type, GmTimerSoldier soldier) {
		synchronized (mTrainedCorps) {
			GmTimerSoldier tmpSoldier = mTrainedCorps.get(type);
			if(tmpSoldier != null) {
				soldier.setTimerSoldier(tmpSoldier);
			}
		}
	}
	
	/**
	 * Removes only the first action with this mId.
	 */
	public void removeMiliAction(long actionId) {
		synchronized (mMiliActions) {
			for(int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction militaryAction = mMiliActions.get(i);
				if(militaryAction.mId == actionId) {
					mMiliActions.remove(i);
					break;
				}
			}
		}
	}
	
	public void removeUpgradeTime(long taskId) {
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime tmpUpgradeTime = mUpgradeTimes.get(i);
				if(tmpUpgradeTime.mId == taskId) {
					mUpgradeTimes.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * For each id in taskIds, removes the first upgrade with that mId and skips ids with no match.
	 * The cost grows with the product of both sizes.
	 */
	public void removeUpgradeTime(LongArray taskIds) {
		synchronized (mUpgradeTimes) {
			for(int j = 0; j< taskIds.size; j++) {
				for (int i = 0; i < mUpgradeTimes.size(); i++) {
					GmUpgradedTime tmpUpgradeTime = mUpgradeTimes.get(i);
					if(tmpUpgradeTime.mId == taskIds.get(j)) {
						mUpgradeTimes.remove(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Removes by soldier type through GmTrainedSoldiers.remove, not by task id.
	 */
	public void removeTrainedSoldier(int cityId, int type) {
		synchronized (mTrainedCorps) {
			mTrainedCorps.remove(type);
		}
	}
	
	public void removeTrainedSoldierById(int cityId, int taskId) {
		synchronized (mTrainedCorps) {
			mTrainedCorps.removeById(taskId);
		}
	}
	
	/**
	 * Removes the whole batch under one hold of the lock, so no check pass sees a partly removed
	 * batch.
	 */
	public void removeTrainedSoldierById(LongArray taskIds) {
		synchronized (mTrainedCorps) {
			for(int i = 0; i< taskIds.size; i++) {
				mTrainedCorps.removeById(taskIds.get(i));
			}
		}
	}
	
	/**
	 * Converts System.nanoTime to milliseconds, so mStartTime and mDuration must come from that
	 * same clock in ms. An alert fires only when elapsed time strictly exceeds its duration: with
	 * start 10000 and duration 3000 it fires at 13001, not 13000. Setting status 5 first stops
	 * later passes from queuing the request again; the alert itself stays in the list.
	 */
	public void checkRedAlertQueue() {
		long curTime = System.nanoTime()/1000000;
		synchronized (mRedAlerts) {
			GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			for(int i = 0; i < mRedAlerts.size(); i++) {
				GmRedAlert redAlert = mRedAlerts.get(i);
				long offTime = curTime - redAlert.mStartTime;
				if(offTime > redAlert.mDuration && redAlert.mEventStatus != 5) {
					redAlert.mEventStatus = 5;
					TaskManager taskManager = GmCenter.instance().getTaskManager();
					TskUpdateNetData updateNetData = (TskUpdateNetData)taskManager.getTask("syncnetdata");
					
					VarDatPackReq.Builder varDatPackReq = VarDatPackReq.newBuilder();
					Instruction.Builder cmdBuilder = Instruction.newBuilder();
					cmdBuilder.setCmd(eCommand.GET_VAR_DAT_FOR_MILITARY);
					cmdBuilder.setId(redAlert.mTaskId);
					varDatPackReq.setCityId(gmCityInfo.mCityId);
					varDatPackReq.setCmd(cmdBuilder);
					varDatPackReq.setSyncQueue(true);
					varDatPackReq.setSyncCorps(true);
					varDatPackReq.setSyncPlayerLevel(true);
					varDatPackReq.setSyncProd(true);
					varDatPackReq.setSyncRes(true);
					varDatPackReq.setSyncReputation(true);
					// Every arrow-tower and trap building id listed in GMID is added, so those
					// buildings are synced along with the queue.
					for(int j = 0; j < GMID.BUILDINGID.ID_ARROWTOWERS.size; j++) {
						long tmpId = GMID.BUILDINGID.ID_ARROWTOWERS.get(j);
						varDatPackReq.addSyncBuildingIds(tmpId);
					}
					for(int k = 0; k < GMID.BUILDINGID.ID_TRAPS.size; k++) {
						long tmpId = GMID.BUILDINGID.ID_TRAPS.get(k);
						varDatPackReq.addSyncBuildingIds(tmpId);
					}
					// The net object comes from obtainNetObject, is tagged with the alert's task
					// id, and is pushed with pushNetQueue; its other fields are set here and
					// passed through.
					UpdateNetObject netObject = updateNetData.obtainNetObject();
					netObject.mReqCmd = 74;
					netObject.mId = redAlert.mTaskId;
					netObject.mSendObject = varDatPackReq.build();
					netObject.mReqCmdCount = -1;
					netObject.mDuration = 50000L;
					updateNetData.pushNetQueue(netObject);
				}
			}
		}
	}
	
	/**
	 * Only entries at status 183 trigger a request, and each fires once because its status becomes
	 * 5. Unlike the other checks, it sends directly through NetBusiness.getVarData instead of the
	 * syncnetdata queue and does not request queue sync. Expired entries stay in the list.
	 */
	public void checkResEnhanceEvent() {
		long curTime = System.nanoTime()/1000000;
		synchronized (mResEnhanceTimes) {
			for (int i = 0; i < mResEnhanceTimes.size(); i++) {
				GmResEnhanceTime resEnhanceTime = mResEnhanceTimes.get(i);
				long offTime = curTime - resEnhanceTime.mStartTime;
				if(offTime > resEnhanceTime.mDuration) {
					if(resEnhanceTime.mEventStatus == 183) {
						resEnhanceTime.mEventStatus = 5;
						GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
						VarDatPackReq.Builder varDatPackReq = VarDatPackReq.newBuilder();
						Instruction.Builder cmdBuilder = Instruction.newBuilder();
						cmdBuilder.setCmd(eCommand.SYNC_STH);
						varDatPackReq.setCityId(gmCityInfo.mCityId);
						varDatPackReq.setCmd(cmdBuilder);
						varDatPackReq.setSyncCorps(true);
						varDatPackReq.setSyncPlayerLevel(true);
						varDatPackReq.setSyncProd(true);
						varDatPackReq.setSyncRes(true);
						varDatPackReq.setSyncReputation(true);
						NetBusiness.getVarData(varDatPackReq.build(), 82);
					}
				}
			}
		}
	}
	
	/**
	 * Divides by 1e9, so this timer's start and duration are in seconds, not the milliseconds the
	 * list checks use. Once the timer has expired at status 184, it is reset by applying a freshly
	 * built GmFreeWarTime, and the player's mIsFreeWar flag is cleared.
	 */
	public void checkFreeWarEvent() {
		long curTime = System.nanoTime()/1000000000;
		synchronized (mFreeWarTime) { 
			long offTime = curTime - mFreeWarTime.mStartTime;
			if(offTime > mFreeWarTime.mDuration && mFreeWarTime.mEventStatus == 184) {
				GmFreeWarTime freeWarTime = new GmFreeWarTime();
				mFreeWarTime.setFreeWarTime(freeWarTime);
				GmCenter.instance().getPlayer().mIsFreeWar = false;
			}
		}
	}
	/**
	 * Uses the same seconds-based test as checkFreeWarEvent, for status 185, and clears the
	 * player's mIsVip flag.
	 */
	public void checkVIPEvent() {
		long curTime = System.nanoTime()/1000000000;
		synchronized (mVIPTime) { 
			long offTime = curTime - mVIPTime.mStartTime;
			if(offTime > mVIPTime.mDuration && mVIPTime.mEventStatus == 185) {
				GmVIPTime VipTime = new GmVIPTime();
				mVIPTime.setVIPTime(VipTime);
				GmCenter.instance().getPlayer().mIsVip = false;
			}
		}
	}
	
	/**
	 * Uses the millisecond clock like the list checks. Each expired entry not yet at status 5 is
	 * marked 5 and queues one training sync keyed by mSoldier.mId; entries are not removed here.
	 */
	public void checkTrainedCorps(long cityId) {
		long curTime = System.nanoTime()/1000000;
		synchronized (mTrainedCorps) {
			if(mTrainedCorps.getCount() > 0) {
				for (int i = 0; i < mTrainedCorps.getCount(); i++) {
					GmTimerSoldier timerSoldier = mTrainedCorps.getByIndex(i);
					long offTime = curTime - timerSoldier.mStartTimes;
					if(offTime > timerSoldier.mDuration ) {
						if(timerSoldier.mEventStatus != 5) {
							timerSoldier.mEventStatus = 5;
							GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
							TaskManager taskManager = GmCenter.instance().getTaskManager();
							TskUpdateNetData updateNetData = (TskUpdateNetData)taskManager.getTask("syncnetdata");
							VarDatPackReq.Builder varDatPackReq = VarDatPackReq.newBuilder();
							Instruction.Builder cmdBuilder = Instruction.newBuilder();
							cmdBuilder.setCmd(eCommand.GET_VAR_DAT_FOR_TRAINING);
							cmdBuilder.setId(timerSoldier.mSoldier.mId);
							varDatPackReq.setCityId(gmCityInfo.mCityId);
							varDatPackReq.setCmd(cmdBuilder);
							varDatPackReq.setSyncQueue(true);
							varDatPackReq.setSyncCorps(true);
							varDatPackReq.setSyncPlayerLevel(true);
							varDatPackReq.setSyncProd(true);
							varDatPackReq.setSyncRes(true);
							varDatPackReq.setSyncReputation(true);
							UpdateNetObject netObject = updateNetData.obtainNetObject();
							netObject.mReqCmd = 73;
							netObject.mId = timerSoldier.mSoldier.mId;
							netObject.mSendObject = varDatPackReq.build();
							netObject.mReqCmdCount = -1;
							netObject.mDuration = 50000L;
							updateNetData.pushNetQueue(netObject);
						} 
					}
				}
			}
		}
	}
	
	/**
	 * Regular actions follow one rule: once expired and not yet at status 5, mark them 5 and queue
	 * a military sync. Explore and mission actions run their own two-step timers instead.
	 */
	public void checkMiliAction() {
		long curTime = System.nanoTime()/1000000;
		synchronized (mMiliActions) {
			for (int i = 0; i < mMiliActions.size(); i++) {
				GmMilitaryAction militaryAction = mMiliActions.get(i);
				long offTime = curTime - militaryAction.mStartTime;
				
				// Excluding explore and mission here makes them fall through to their own branches
				// even when expired; a regular action that has not expired matches no branch.
				if(offTime > militaryAction.mDuration &&
						MiliActionType.MILIACTION_EXPLORE != militaryAction.mActionType &&
						MiliActionType.MILIACTION_MISSION != militaryAction.mActionType) {
					if(militaryAction.mEventStatus != 5) {
						militaryAction.mEventStatus = 5;
						GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
						TaskManager taskManager = GmCenter.instance().getTaskManager();
						TskUpdateNetData updateNetData = (TskUpdateNetData)taskManager.getTask("syncnetdata");
						
						VarDatPackReq.Builder varDatPackReq = VarDatPackReq.newBuilder();
						Instruction.Builder cmdBuilder = Instruction.newBuilder();
						cmdBuilder.setCmd(eCommand.GET_VAR_DAT_FOR_MILITARY);
						cmdBuilder.setId(militaryAction.mId);
						varDatPackReq.setCityId(gmCityInfo.mCityId);
						varDatPackReq.setCmd(cmdBuilder);
						varDatPackReq.setSyncQueue(true);
						varDatPackReq.setSyncCorps(true);
						varDatPackReq.setSyncPlayerLevel(true);
						varDatPackReq.setSyncProd(true);
						varDatPackReq.setSyncRes(true);
						varDatPackReq.setSyncReputation(true);
						
						UpdateNetObject netObject = updateNetData.obtainNetObject();
						netObject.mReqCmd = 74;
						netObject.mId = militaryAction.mId;
						netObject.mSendObject = varDatPackReq.build();
						netObject.mReqCmdCount = -1;
						netObject.mDuration = 50000L;
						updateNetData.pushNetQueue(netObject);
					}
				} else if(MiliActionType.MILIACTION_EXPLORE == militaryAction.mActionType) {
					// Explore: on expiry at status 162 the action moves to 179, restarts its clock
					// and sets its duration to 0. It then ends when duration plus elapsed time
					// passes EXPLORE_MAX_TIME. For example, expiry seen at 5001 ms sets the start
					// to 5001, and endTask is called once now minus 5001 exceeds EXPLORE_MAX_TIME.
					if(militaryAction.mEventStatus == 162) {
						if(offTime > militaryAction.mDuration) {
							militaryAction.mEventStatus = 179;
							// The clock is read again rather than reusing curTime, so the new
							// start can be slightly later than the time the expiry test used.
							militaryAction.mStartTime = System.nanoTime()/1000000;
							militaryAction.mDuration = 0;
						}
					} else if(militaryAction.mEventStatus == 179 &&
							militaryAction.mDuration + offTime > GmDelayEvent.EXPLORE_MAX_TIME) {
						militaryAction.mEventStatus = 5;
						NetBusiness.endTask(militaryAction.mId, 42);
					}
				} else if(MiliActionType.MILIACTION_MISSION == militaryAction.mActionType) {
					// Mission: on expiry at status 162 the action moves to 187 with a fresh start
					// and MISSION_MAX_TIME as its duration. It is ended through endTask when that
					// second window passes. Ended explore and mission actions are marked 5 and
					// stay in the list.
					if(militaryAction.mEventStatus == 162) {
						if(offTime > militaryAction.mDuration) {
							militaryAction.mEventStatus = 187;
							militaryAction.mStartTime = System.nanoTime()/1000000;
							militaryAction.mDuration = GmDelayEvent.MISSION_MAX_TIME;
						}
					} else if(militaryAction.mEventStatus == 187 && offTime > militaryAction.mDuration) {
						militaryAction.mEventStatus = 5;
						NetBusiness.endTask(militaryAction.mId, 43);
					}
				}
			}
		}
	}
	
	/**
	 * Follows the same expire-once pattern as the other millisecond checks; the request also names
	 * the upgraded target so it is synced with the standard set.
	 */
	public void checkUpgradedQueue() {
		long curTime = System.nanoTime()/1000000;
		synchronized (mUpgradeTimes) {
			for (int i = 0; i < mUpgradeTimes.size(); i++) {
				GmUpgradedTime upgradedTime = mUpgradeTimes.get(i);
				long offTime = curTime - upgradedTime.mStartTime;
				if(offTime > upgradedTime.mDuration) {
					if(upgradedTime.mEventStatus != 5) {
						upgradedTime.mEventStatus = 5;
						GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
						TaskManager taskManager = GmCenter.instance().getTaskManager();
						TskUpdateNetData updateNetData = (TskUpdateNetData)taskManager.getTask("syncnetdata");
						VarDatPackReq.Builder varDatPackReq = VarDatPackReq.newBuilder();
						Instruction.Builder cmdBuilder = Instruction.newBuilder();
						cmdBuilder.setCmd(eCommand.GET_VAR_DAT_FOR_UPGRADE);
						cmdBuilder.setId(upgradedTime.mId);
						varDatPackReq.setCityId(gmCityInfo.mCityId);
						varDatPackReq.setCmd(cmdBuilder);
						varDatPackReq.setSyncQueue(true);
						varDatPackReq.setSyncCorps(true);
						varDatPackReq.setSyncPlayerLevel(true);
						varDatPackReq.setSyncProd(true);
						varDatPackReq.setSyncRes(true);
						varDatPackReq.setSyncReputation(true);
						// The extra sync target depends on the type: the building id for
						// buildings, or mSpecificType turned into an eTech or eBattleArray value.
						// mSpecificType must be a number that enum defines; other types get no
						// extra target.
						if(UpgradedType.UPTYPE_BUILDING == upgradedTime.mUpgradeType) {
							varDatPackReq.addSyncBuildingIds(upgradedTime.mUpTargetId);
						} else if(UpgradedType.UPTYPE_TECH == upgradedTime.mUpgradeType) {
							varDatPackReq.addSyncTech(eTech.valueOf(upgradedTime.mSpecificType));
						} else if(UpgradedType.UPTYPE_BATTLEARRAY == upgradedTime.mUpgradeType) {
							varDatPackReq.addSyncBattleArray(eBattleArray.valueOf(upgradedTime.mSpecificType));
						}
						UpdateNetObject netObject = updateNetData.obtainNetObject();
						netObject.mReqCmd = 72;
						netObject.mId = upgradedTime.mId;
						netObject.mSendObject = varDatPackReq.build();
						netObject.mReqCmdCount = -1;
						netObject.mDuration = 50000L;
						updateNetData.pushNetQueue(netObject);
					}
				}
			}
		}
	}
	
	/**
	 * Each clear method empties its collection under that collection's lock. A check pass on
	 * another thread therefore either finishes first or starts on the empty collection.
	 */
	public void clearRedAlert() {
		synchronized (mRedAlerts) {
			mRedAlerts.clear();
		}
	}
	
	public void clearUpgradedTime() {
		synchronized (mUpgradeTimes) {
			mUpgradeTimes.clear();
		}
	}
	
	public void clearMiliActions() {
		synchronized (mMiliActions) {
			mMiliActions.clear();
		}
	}
	
	public void clearTrainedCorps() {
		synchronized (mTrainedCorps) {
			mTrainedCorps.clear();
		}
	}
}
