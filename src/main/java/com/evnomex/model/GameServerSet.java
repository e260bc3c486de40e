/*
 * Keeps two server lists: the login history, read from and written to six-column CSV rows through
 * the CsvAble hooks, and the live list rebuilt from ProtoLogin.GameServer messages. After
 * SetAllGameServers, AdjustHistoServerInfo refreshes history entries from the live list by name
 * and drops the ones it lacks. SelectDefaultServer and PutDefaultServer read and set the default
 * flag, and WriteServerSet saves the history.
 */
package com.evnomex.model;

import com.evnomex.gameres.resconfig.CsvAble;
import com.evnomex.gameres.resconfig.KeyIndex;
import com.evnomex.protocol.ProtoLogin;

import java.util.ArrayList;
import java.util.List;

public class GameServerSet extends CsvAble{
	/**
	 * Columns per saved row, in the order that readLine parses and WriteServerSet writes them.
	 */
	public static final int SERVER_INFO_COUNT = 6;
	public static final int DEFUALT_SERVER = 1;
	public static final int NOT_DEFUALT_SERVER = 0;
	/**
	 *  服务器信息
	 */
	public static class ServerInfo{
		public int mServerID = 0;
		public String mServerName = "";
		public String mIPV4 = "";				//IPV4地址
		public String mDomain = "";
		public int mPort = 0;
		public int mIsDefault = 0;
		/**
		 * This field and the ones below come only from the live list and are never saved, so
		 * entries read from CSV keep these defaults until AdjustHistoServerInfo fills them.
		 */
		public boolean mIsNewServer = false;
		public int mBusyDegree = 0;
		public String mNoticeUrl = "";
		public String mActivityUrl = "";
	}
	/**
	 * data
	 */
	public ArrayList<ServerInfo> mHistoricalServers = new ArrayList<ServerInfo>();	//历史登录服务器
	public ArrayList<ServerInfo> mAllGameServers = new ArrayList<ServerInfo>();	//游戏服务器列表
	
	/**
	 * tools
	 */
	public ArrayList<ServerInfo> getHistoricalServers(){
		return mHistoricalServers;
	}
	public int getHistoServerSize(){
		return mHistoricalServers.size();
	}
	/**
	 * Returns the first name match or null; getGameServer does the same lookup on the live list.
	 */
	public ServerInfo getHistoServer(String servername){
		for(int i=0; i<mHistoricalServers.size(); i++){
			ServerInfo srv = mHistoricalServers.get(i);
			if(srv.mServerName.equals(servername)){
				return srv;
			}
		}

		return null;
	}
	public ArrayList<ServerInfo> getAllGameServers(){
		return mAllGameServers;
	}
	public int getAllServerSize(){
		return mAllGameServers.size();
	}
	public ServerInfo getGameServer(String servername){
		for(int i=0; i<mAllGameServers.size(); i++){
			ServerInfo srv = mAllGameServers.get(i);
			if(srv.mServerName.equals(servername)){
				return srv;
			}
		}
		
		return null;
	}
	/**
	 * 删除无效历史服务器
	 * @param servername 服务器名
	 */
	public void removeHistoricalServer(String servername){
		// Removes every match; stepping i back re-checks the index that the next entry shifted
		// into.
		for(int i=0; i<mHistoricalServers.size(); i++){
			ServerInfo srv = mHistoricalServers.get(i);
			if(srv.mServerName.equals(servername)){
				mHistoricalServers.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * 读配置
	 */
	@Override
	protected void readLine(int row, String[] content, KeyIndex key){
		//不做处理
	}
	
	@Override
	protected void readLine(int row, String[] content){
		// Non-numeric ID, port or flag text makes Integer.parseInt throw NumberFormatException;
		// the text columns are kept untrimmed.
		if(content.length >0){
			ServerInfo srv = new ServerInfo();
			srv.mServerID = Integer.parseInt(content[0].trim());
			srv.mServerName = content[1];
			srv.mIPV4 = content[2];
			srv.mDomain = content[3];
			srv.mPort = Integer.parseInt(content[4].trim());
			srv.mIsDefault = Integer.parseInt(content[5].trim());	//是否默认服务器，0-否，1-是
			this.mHistoricalServers.add(srv);
		}
	}
	/**
	 * 清理
	 */
	@Override
	protected void clear(){
		// Empties only the history and leaves the live list as it is; PutDefaultServer relies on
		// this.
		mHistoricalServers.clear();
	}
	/**
	 * 写配置文件
	 */
	public void WriteServerSet(String filename){
		int row = mHistoricalServers.size();
		String[][] content = new String[row][];
		for(int i=0; i<mHistoricalServers.size(); i++){
			ServerInfo srv = mHistoricalServers.get(i);
			content[i] = new String[SERVER_INFO_COUNT];
			content[i][0] = String.valueOf(srv.mServerID);
			content[i][1] = srv.mServerName;
			content[i][2] = srv.mIPV4;
			content[i][3] = srv.mDomain;
			content[i][4] = String.valueOf(srv.mPort);
			content[i][5] = String.valueOf(srv.mIsDefault);
		}
		this.writeFile(filename,content);
	}

	public void SetAllGameServers(List<ProtoLogin.GameServer> gmServers){
		// Replaces the list rather than merging into it; these entries keep mIsDefault at 0.
		mAllGameServers.clear();
		for(int i=0; i<gmServers.size(); i++){
			ServerInfo srv = new ServerInfo();
			ProtoLogin.GameServer gmsrv = gmServers.get(i);
			srv.mServerID = gmsrv.getId();
			srv.mServerName = gmsrv.getName();
			srv.mIPV4 = gmsrv.getIpv4();
			srv.mDomain = gmsrv.getDomainName();
			srv.mPort = gmsrv.getPort();
			srv.mIsNewServer = gmsrv.getIsNew();
			srv.mBusyDegree = gmsrv.getBusyDegree();
			srv.mNoticeUrl = gmsrv.getUrl();
			srv.mActivityUrl = gmsrv.getActivityUrl();
			mAllGameServers.add(srv);
		}
	}
	
	/**
	 * 调整历史服务器信息
	 * 从游戏服务器信息更新相关数据
	 * unvalid的服务器将被移除
	 */
	public void AdjustHistoServerInfo(){
		// Needs SetAllGameServers first, because with an empty live list every entry is removed.
		// Example: with history [A, B, C] and B not live, at i = 1 B goes, i drops to 0, and the
		// increment returns it to 1, where C now sits.
		for(int i=0; i<mHistoricalServers.size(); i++){
			ServerInfo histosrv = mHistoricalServers.get(i);
			String servername = histosrv.mServerName;
			ServerInfo gmsrv = this.getGameServer(servername);
			// The ID and default flag keep their history values.
			if(null != gmsrv){
				histosrv.mServerName = gmsrv.mServerName;
				histosrv.mIPV4 = gmsrv.mIPV4;
				histosrv.mDomain = gmsrv.mDomain;
				histosrv.mPort = gmsrv.mPort;
				histosrv.mIsNewServer = gmsrv.mIsNewServer;
				histosrv.mBusyDegree = gmsrv.mBusyDegree;
				histosrv.mNoticeUrl = gmsrv.mNoticeUrl;
				histosrv.mActivityUrl = gmsrv.mActivityUrl;
			}else{
				this.removeHistoricalServer(servername);
				i--;
			}
		}
	}
	/**
	 * 从历史登录服务器中挑选默认服务器
	 */
	public ServerInfo SelectDefaultServer(){
		// Returns null when no entry is flagged, so callers must handle having no default.
		for(int i=0; i<mHistoricalServers.size(); i++){
			ServerInfo srv = mHistoricalServers.get(i);
			if(GameServerSet.DEFUALT_SERVER == srv.mIsDefault){
				return srv;
			}
		}
		
		return null;
	}
	/**
	 * 将默认服务器设为历史服务器列表中唯一的服务器
	 */
	public void PutDefaultServer(ServerInfo defServer){
		// The list is cleared below anyway, so these flag changes last only on the entry objects.
		// Afterwards the history holds just defServer, flagged as default.
		for(int i=0;i<mHistoricalServers.size(); i++){
			ServerInfo srv = mHistoricalServers.get(i);
			if(defServer.mServerID == srv.mServerID){
				srv.mIsDefault = GameServerSet.DEFUALT_SERVER;
				mHistoricalServers.remove(i);
				i--;
			}else{
				srv.mIsDefault = GameServerSet.NOT_DEFUALT_SERVER;
			}
		}
		defServer.mIsDefault = GameServerSet.DEFUALT_SERVER;
		clear();
		mHistoricalServers.add(defServer);
	}
	
}
