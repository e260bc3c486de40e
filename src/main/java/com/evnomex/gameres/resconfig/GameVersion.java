/*
 * Parses version rows into VersionInfo records keyed by platform name, so a client can look up the
 * version and update details for its own platform. Only the two-argument readLine fills the map,
 * and clear empties it.
 */
package com.evnomex.gameres.resconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报版本类型
 */
public class GameVersion extends CsvAble {
	/**
	 * A later row with the same platform name replaces the earlier one.
	 */
	public Map<String,VersionInfo> mGmVersionInfo=new HashMap<>();
	
	public static class VersionInfo {
		//游戏平台
		public String mPlatform=""; 
		//当前版本号
		public int   mMajorVer=0;
		//详细版本号
		public int   mMinorVer=0;
		//是否强制升级
		public int   mIsCompulsive=0;
		//升级地址
		public String mUrl="";
		//更新信息
		public String mAbout="";
		
		
	}
	
	public VersionInfo  getGmVersionInfo(String platform){
	  // Returns null when no row named this platform.
	  return mGmVersionInfo.get(  platform);
	}
	

	@Override
	protected void readLine(int i, String[] contents, KeyIndex index) {

	}

	@Override
	protected void readLine(int i, String[] contents) {
		if (i > 0)
		{
			VersionInfo verInfo = new VersionInfo();
			//读取当前版本号
			verInfo.mMajorVer  = Integer.parseInt(contents[0].trim());
			//读取详细版本号
			verInfo.mMinorVer = Integer.parseInt(contents[1].trim());
			//平台名称
			verInfo.mPlatform = contents[2];
			//强制还是非强制更新
			verInfo.mIsCompulsive = Integer.parseInt(contents[3].trim());
			//更新的地址
			verInfo.mUrl = contents[4];
		// Column 5 is never read. mAbout is taken from column 6 only when the row has at least
		// seven columns; otherwise it stays an empty string.
		if(contents.length>6){
			//更新信息
			verInfo.mAbout = contents[6];
		}			
			mGmVersionInfo.put(verInfo.mPlatform,verInfo);			
		}
	}

	@Override
	protected void clear() {
		mGmVersionInfo.clear(); 
	}
	
	
	
	
	

}
