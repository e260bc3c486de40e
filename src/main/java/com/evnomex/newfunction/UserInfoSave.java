/*
 * Keeps one in-memory UserInfo with a name, a password and a counter, and stores it as a
 * serialized object in userinfo.dat under the app's data directory. getUserInfo loads the file
 * into the held instance; saveUserInfo writes the held instance back.
 */
package com.evnomex.newfunction;

import android.os.Environment;
import android.util.Log;

import com.evnomex.model.Resource;

import java.io.Serializable;

public class UserInfoSave {
	private static UserInfoSave mUserInfoSave = null;
	
	private UserInfo mUserInfo = new UserInfo();
	
	public static UserInfoSave instance() {
		if (mUserInfoSave == null) {
			mUserInfoSave = new UserInfoSave();
		}
		return mUserInfoSave;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		mUserInfo.setUserInfo(userInfo);
	}
	
	/**
	 * Leaves mTime unchanged.
	 */
	public void setUserInfo(String userName, String userPsw) {
		mUserInfo.setName(userName);
		mUserInfo.setPsw(userPsw);
	}
	
	/**
	 * Changes memory only; the new count is stored on the next saveUserInfo.
	 */
	public void addTime() {
		mUserInfo.mTime++;
	}
	
	public void saveUserInfo() {
		boolean success = FileManage.writeFile(getFilePath(), mUserInfo);
		if (success) {
			Log.e("zeno", "save userinfo suc");
		}
	}
	
	/**
	 * Returns the object read from disk, or null when nothing was read, in which case the held
	 * instance keeps its values.
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = null;
		userInfo = (UserInfo) FileManage.readFile(getFilePath(), userInfo);
		if (userInfo != null) {
			setUserInfo(userInfo);
		}
		return userInfo;
	}
	
	/**
	 * Environment.getDataDirectory is normally /data, giving /data/data/<package>/userinfo.dat.
	 */
	public String getFilePath() {
		String fileName = Environment.getDataDirectory().getPath()
				+ "/data/" + Resource.PACKAGE_NAME + "/" + "userinfo.dat";
		
		return fileName;
	}
	
	public static class UserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mName = "";
		public String mPsw = "";
		public int mTime = 0;
		
		public void setUserInfo(UserInfo userInfo) {
			this.mName = userInfo.mName;
			this.mPsw = userInfo.mPsw;
			this.mTime = userInfo.mTime;
		}
		public void setName(String userName) {
			this.mName = userName;
		}
		public void setPsw(String userPsw) {
			this.mPsw = userPsw;
		}
	}
}
