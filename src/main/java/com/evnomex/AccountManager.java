/*
 * Keeps one lazily created account record and one cached operator configuration for the app.
 * createAccount builds the record once from the device details that DeviceUtils reads and from the
 * screen size in Resource, and getAccount returns null until that has happened. exportNetAccount
 * copies a record into a ProtoLogin.Account message for the login request. readGameOperator loads
 * OperatorCfg.csv on its first call, and again on any call that asks for a reload.
 */
package com.evnomex;

import android.content.Context;
import android.util.Log;

import com.evnomex.gameres.resconfig.GameOperator;
import com.evnomex.model.Resource;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.tools.DeviceUtils;

/**
 * 帐户管理器，加载读取用户信息
 */
public class AccountManager
{
	public static final String GAME_OPERATOR_PATH = "";
	/**
	 * Set only by instance() on its first call and returned by every later call.
	 */
	public static AccountManager gmAccountManager = null;
	
	/**
	 * Stays null until createAccount runs, so callers of getAccount must handle null before then.
	 */
	private AccountInfo mAccountInfo = null;
	/**
	 * Replaced by a fresh object on each reload, so references that callers already hold keep the
	 * old data.
	 */
	private GameOperator mGameOperator = null;
	
	/**
	 * Holds a server id, name, IPv4 text and port. It is a non-static inner class, so each
	 * instance needs an enclosing AccountManager.
	 */
	public class GameServerInfo
	{
		public int mSeverID = 0;
		public String mSeverName = "";
		public String mIPV4 = "";
		public int mPort = 0;
	}
	
	/**
	 * mSignuptime and mFirstServer are kept here but are not copied by exportNetAccount.
	 */
	public class AccountInfo
	{
		public int mActID = 0;
		public String mActName = "";
		public String mPassword = "";
		public String mEmail = "";
		public long mSignuptime = 0;
		public String mIDCardNo = "";
		public String mPlatform = "";
		public String mBlogUid = "";
		public String mAuthCode = "";
		
		/**
		 * Default channel value, sent as-is unless a caller overwrites it.
		 */
		public String mChannel = "201361";
		public String mPhoneNumber = "";
		public String mModel = "";
		public String mResolution = "";
		public String mOSVersion = "";
		public String mManufacturer = "";
		public String mIMEI = "";
		public String mMAC = "";
		
		public GameServerInfo mFirstServer = null;
	}
	
	public static AccountManager instance()
	{
		if (gmAccountManager == null)
		{
			gmAccountManager = new AccountManager();
		}
		return gmAccountManager;
	}
	
	/**
	 * Example: a first call with false loads the CSV, a second call with false returns the same
	 * object, and a call with true builds and loads a new one.
	 */
	public GameOperator readGameOperator(boolean is_reload)
	{
		if ((mGameOperator == null) || (is_reload == true))
		{
			mGameOperator = new GameOperator();
			mGameOperator.loadInternalFile("OperatorCfg.csv");
		}
		return mGameOperator;
	}
	
	public AccountInfo getAccount()
	{
		return mAccountInfo;
	}
	
	/**
	 * Only the first call builds the record. Later calls ignore the context and return the same
	 * object, so the device fields reflect the first call.
	 */
	public AccountInfo createAccount(Context contexts)
	{
		if (mAccountInfo == null)
		{
			//新建帐户，填入设备信息
			mAccountInfo = new AccountInfo();
			// Must run before the lines below, because they read the static fields this call
			// fills.
			DeviceUtils.ReadDeviceDetail(contexts);
			mAccountInfo.mModel = DeviceUtils.DeviceDetail.MODEL;
			int width = (int)Resource.SCREEN_WIDTH;
			int height = (int)Resource.SCREEN_HEIGHT;
			// The casts drop any fraction, so a width of 1280.0 and a height of 720.0 give
			// "1280*720".
			mAccountInfo.mResolution = String.valueOf(width)+"*"+String.valueOf(height);
			Log.i("guhu", "device resolution -----> error:" + mAccountInfo.mResolution);
			mAccountInfo.mOSVersion = DeviceUtils.DeviceDetail.OS_VERSION;
			mAccountInfo.mManufacturer = DeviceUtils.DeviceDetail.MANUFACTURER;
			mAccountInfo.mIMEI = DeviceUtils.DeviceDetail.IMEI;
			mAccountInfo.mMAC = DeviceUtils.DeviceDetail.MAC_ADDRESS;
		}
		return mAccountInfo;
	}
	
	/**
	 * Copies each account field into the builder. The client version is Resource.VERSION_CODE as a
	 * decimal string, so 15 becomes "15". A null argument throws a NullPointerException on the
	 * first field read.
	 */
	public ProtoLogin.Account exportNetAccount(AccountInfo action_info)
	{
		ProtoLogin.Account.Builder build = ProtoLogin.Account.newBuilder();
		build.setId(action_info.mActID);
		build.setName(action_info.mActName);
		build.setPassword(action_info.mPassword);
		build.setEmail(action_info.mEmail);
		build.setIdCardNo(action_info.mIDCardNo);
		build.setPlatform(action_info.mPlatform);
		build.setUid(action_info.mBlogUid);
		build.setAuthCode(action_info.mAuthCode);
		build.setChannel(action_info.mChannel);
		build.setPhoneNo(action_info.mPhoneNumber);
		build.setPhoneModel(action_info.mModel);
		build.setPhoneResolution(action_info.mResolution);
		build.setPhoneOs(action_info.mOSVersion);
		build.setPhoneManufacturer(action_info.mManufacturer);
		build.setPhoneImei(action_info.mIMEI);
		build.setPhoneMac(action_info.mMAC);
		build.setClientVersion(Integer.toString(Resource.VERSION_CODE));
		return build.build();
	}
	
}
