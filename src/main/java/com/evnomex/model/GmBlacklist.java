/*
 * Keeps an ordered list of blacklist entries, each an ID and a name; add refuses a second entry
 * with an existing ID. Reads and removals by index ignore out-of-range indexes, returning null or
 * doing nothing.
 */
package com.evnomex.model;

import java.util.ArrayList;

public class GmBlacklist {
	public ArrayList<BlacklistData> mBlacklistDatas = new ArrayList<BlacklistData>();
	
	/**
	 * A duplicate ID is dropped silently, and the earlier entry stays.
	 */
	public void add(BlacklistData data) {
		for(int i=0; i<mBlacklistDatas.size(); i++){
			BlacklistData m = mBlacklistDatas.get(i);
            if(m.mId == data.mId)
            	return;
		}
		mBlacklistDatas.add(data);
	}
	
	public BlacklistData get(int index) {
		BlacklistData msg = null;
		if(index < mBlacklistDatas.size() && index >= 0){
			msg = mBlacklistDatas.get(index);
		}
		return msg;
	}
	
	public boolean find(long id) {
		boolean isExist = false;
		for(int i=0; i<mBlacklistDatas.size(); i++){
			BlacklistData m = mBlacklistDatas.get(i);
            if(m.mId == id) {
            	isExist = true;
            	return isExist;
            }
		}
		return isExist;
	}
	
	/**
	 * An int argument selects this index overload; pass a long, such as 5L, to remove by ID
	 * instead.
	 */
	public void remove(int index) {
		if(index < mBlacklistDatas.size() && index >= 0)
		mBlacklistDatas.remove(index);
	}
	
	/**
	 * Removes only the first entry with that ID.
	 */
	public void remove(long id) {
		for(int i=0; i<mBlacklistDatas.size(); i++){
			BlacklistData m = mBlacklistDatas.get(i);
            if(m.mId == id) {
            	mBlacklistDatas.remove(i);
            	break;
            }
		}
	}
	
	public void removeAll() {
		mBlacklistDatas.clear();
	}
	
	public int size(){
		return mBlacklistDatas.size();
	}
	
	
    public static class BlacklistData {
    	public long   	mId;
    	public String 	mName;
    	
    	public BlacklistData() {
    		// mName stays null until setName is called.
    		mId = 0;
    	}

    	public long getId() {
    		return mId;
    	}

    	public String getName() {
    		return mName;
    	}


    	public void setId(long id) {
    		mId = id;
    	}
    	
    	public void setName(String name) {
    		mName = name;
    	}
    }
}
