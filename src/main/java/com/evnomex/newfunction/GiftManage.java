/*
 * Runs a gift countdown for the current online-time job. It picks the first unfinished job from
 * GmCenter, looks up its duration in GiftConfig.csv, and stores job id, start second and duration
 * in one shared GiftTimeInfo. Reads and writes of that object copy fields under its lock, so
 * callers work on a snapshot. saveRecordFile stores the remaining seconds with today's date per
 * player, and syncTimeFromRecord restores them when the date and job id still match.
 */
package com.evnomex.newfunction;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.Player;

import gameengine.utils.GmTools;

import java.io.Serializable;
import java.util.List;

public class GiftManage {
	public static final long JOB_FINISH_FLAG = 1000;
	
	private static GiftManage mGiftManage = null;
	
	private boolean mTodayIsEnd = false;
	
	private GiftConfig mGiftConfig = null;
	
	private GiftTimeInfo mGiftTimeInfo = new GiftTimeInfo();
	
	public static GiftManage instance() {
		if (mGiftManage == null) {
			mGiftManage = new GiftManage();
		}
		return mGiftManage;
	}
	
	/**
	 * Resets the fields and drops the singleton, so the next instance() builds a fresh manager
	 * with a new GiftTimeInfo.
	 */
	public void clear() {
		mTodayIsEnd = false;
		mGiftConfig = null;
		mGiftTimeInfo = null;
		mGiftManage = null;
	}
	
	public boolean isTodayEnd() {
		return mTodayIsEnd;
	}
	public void setTodayStatus(boolean isEnd) {
		mTodayIsEnd = isEnd;
	}
	
	/**
	 * Parses the CSV only on first use or when isReload is true; otherwise the cached config is
	 * returned.
	 */
	public GiftConfig getGiftConfig(boolean isReload) {
		if (mGiftConfig == null || isReload == true) {
			mGiftConfig = new GiftConfig();
			mGiftConfig.loadFile(ConfigRes.CONFIGRES_PATH + "/GiftConfig.csv");
		}
		return mGiftConfig;
	}
	
	public void setGiftTimeInfo(GiftTimeInfo info) {
		// Copies fields into the shared object under its lock instead of replacing the reference,
		// so the monitor other callers lock on stays the same.
		synchronized(mGiftTimeInfo) {
			mGiftTimeInfo.setGiftInfo(info);
		}
	}
	
	/**
	 * Fills the caller's object under the same lock, giving a consistent job id, start and
	 * duration.
	 */
	public void getGiftTimeInfo(GiftTimeInfo info) {
		synchronized(mGiftTimeInfo) {
			info.setGiftInfo(mGiftTimeInfo);
		}
	}
	
	/**
	 * Returns the id of the first online-time job, in list order, whose mStatus is not 3. Returns
	 * -1 when the list is empty or every job has status 3.
	 */
	public int getCurJobId() {
		int jobId = -1;
		List<Player.GmJob> jobsList = GmCenter.instance().getJobsList().mOnLineTimeJobsList;
		
		for (int i = 0; i < jobsList.size(); i++) {
			Player.GmJob job = jobsList.get(i);
			if (3 != job.mStatus) {
				jobId = job.mId;
				break;
			}
		}
		return jobId;
	}
	
	public GiftConfig.GiftInfos getGiftInfos(int jobId) {
		GiftConfig giftConfig = getGiftConfig(false);
		return giftConfig.getGiftInfosById(jobId);
	}
	
	/**
	 * Starts a countdown for the current job. Returns false and changes nothing when getCurJobId
	 * gives -1 or the config has no entry for that id.
	 */
	public boolean setGiftTimeInfo() {
		boolean success = false;
		int jobId = getCurJobId();
		if (jobId >= 0) {
			GiftConfig.GiftInfos giftInfos = getGiftInfos(jobId);
			if (giftInfos != null) {
				GiftTimeInfo info = new GiftTimeInfo();
				info.mJobId = jobId;
				// Start time is whole seconds from System.nanoTime, which counts from an arbitrary
				// origin, so it is only comparable with values taken the same way in this process.
				info.mStartTime = System.nanoTime() / 1000000000;
				info.mDuration = giftInfos.mTime;
				setGiftTimeInfo(info);
				success = true;
			}
		}
		return success;
	}
	
	public String getRecordFilePath() {
		String path = GmFilePath.getGmfilePath();
		return path + GmCenter.instance().getPlayer().mPlayerId + "/" + "gifttime.txt";
	}
	
	public void syncTimeFromRecord() {
		try {
			RecordInfo recordInfo = new RecordInfo();
			GiftTimeInfo info = new GiftTimeInfo();
			getGiftTimeInfo(info);
			
			recordInfo = (RecordInfo) FileManage.readFile(getRecordFilePath(), recordInfo);
			if (recordInfo != null) {
				String date = GmTools.date2String(System.currentTimeMillis(), "yyyy-MM-dd");
				
				// Restores only a record from today for the same job. The current start time is
				// kept; only the duration is replaced by the saved remaining seconds, clamped at
				// 0.
				if (date.equals(recordInfo.mDate) && (recordInfo.mId == info.mJobId)) {
					info.mDuration = recordInfo.mDuration;
					if (info.mDuration < 0) {
						info.mDuration = 0;
					}
					setGiftTimeInfo(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveRecordFile() {
		String date = GmTools.date2String(System.currentTimeMillis(), "yyyy-MM-dd");
		GiftTimeInfo info = new GiftTimeInfo();
		getGiftTimeInfo(info);
		
		RecordInfo recordInfo = new RecordInfo();
		recordInfo.mDate = date;
		recordInfo.mId = info.mJobId;
		
		// Example: start 1000, duration 600, now 1250 gives offset 250, and 350 is saved. At 1650
		// the offset 650 is within the 100-second slack, and 0 is saved. At 1800 the offset 800
		// exceeds 700, and nothing is written.
		long curTime = System.nanoTime() / 1000000000;
		long offset = curTime - info.mStartTime;
		if (offset <= (info.mDuration + 100)) {
			recordInfo.mDuration = Math.max(info.mDuration - offset, 0);
			FileManage.writeFile(getRecordFilePath(), recordInfo);
		}
	}
	
	public static class GiftTimeInfo {
		public int mJobId = 0;
		public long mStartTime = 0;
		public long mDuration = 0;
		
		public void setGiftInfo(GiftTimeInfo info) {
			this.mJobId = info.mJobId;
			this.mStartTime = info.mStartTime;
			this.mDuration = info.mDuration;
		}
	}

	/**
	 * Serialized form written to gifttime.txt; mDuration holds remaining seconds, not the
	 * configured total.
	 */
	public static class RecordInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mDate = "";
		public int mId = 0;
		public long mDuration = 0;
		
		public void setRecordInfo(RecordInfo info) {
			this.mDate = info.mDate;
			this.mId = info.mId;
			this.mDuration = info.mDuration;
		}
	}
}
