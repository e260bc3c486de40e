/*
 * Holds a single process-wide model hub for the game session as a lazily created singleton. Each
 * getter builds its object on first request and returns that same object afterwards. The mail,
 * chat, blacklist and favorite packs also load their contents from a file whose path is built from
 * mPlayer.mPlayerId, so the player object must exist before any of them is first requested. The
 * other getters only construct their object. clearGmCenter drops the singleton, and
 * SynchroDataRequest reads the city id from the hub and sends a sync request through NetBusiness.
 */
package com.evnomex.model;

import android.graphics.Typeface;

import com.evnomex.gameres.BlacklistDataPack;
import com.evnomex.gameres.ChatDataPack;
import com.evnomex.gameres.FavoriteDataPack;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.net.NetBusiness;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.math.Vector2;

public class GmCenter {
	/**
	 * Single shared instance; null until the first instance() call, and null again after
	 * clearGmCenter().
	 */
	private static GmCenter gCenter = null;
	
	//这里登陆生成
	private GmTimerQueue mGmTimerQueue;			//gm事件定时器队列
	/**
	 * Both corner vectors are created once and updated in place by the setters, so a caller
	 * holding a vector returned by a getter sees later changes.
	 */
	private Vector2 mMinWorldPos = new Vector2(0, 0);	//世界中心左下角最小坐标
	private Vector2 mMaxWorldPos = new Vector2(0, 0);	//世界中心右下角最大坐标
	private MailDataPack mMailPackBattle;			//战报数据包
	private MailDataPack mMailPackTrade;			//交易邮件数据包
	private MailDataPack mMailPackPlayer;			//玩家邮件数据包
	private MailDataPack mMailPackSystem;			//系统邮件数据包
	/**
	 * These public fields can be read or assigned directly, which bypasses the file load done by
	 * the matching getter; reading one before its getter has run yields null.
	 */
	public ChatDataPack mWorldChat;				//世界频道
	public ChatDataPack mAllianceChat;				//联盟频道
	public ChatDataPack mDirectChat;				//私聊频道
	public BlacklistDataPack mBlacklistDataPack;	//黑名单列表
	public FavoriteDataPack mFavoriteDataPack;		//收藏夹
	//任务管理器
	private TaskManager mTaskManager;				//任务管理器
		
	//从服务器获得
	private City.GmCityInfo mGmCityInfo;			//城市信息
	private Player.GmTechsInfo mTechsInfo;			//科技信息
	private Player.GmPlayer mPlayer;
	private Player.GmLeader mLeader;				//统帅
	private Player.GmKnapsack mKnapsack;			//背包
	/**
	 * These public fields are likewise null until their getter, or a direct assignment, creates
	 * them.
	 */
	public Player.GmFriendsList mFriendsList;   	//好友列表
	public Player.GmSeekFriendsList mSeekFriendsList;//寻找好友列表
	public Player.GmRequestFriendsList mRequestFriendsList;//请求好友列表
	public Player.GmJobsList mJobsList;				//联盟任务列表
	public GmShoppingmall mShoppingmall;			//商场
	public Player.GmSimpleInfos mSimpleInfos;		//通过玩家id查看他人简要信息
	public Union.GmUnion gmUnion;					//普通联盟信息
	public Union.GmUnionMemberList mUnionMemberList;//联盟成员列表
	public Union.GmUnionTechAllInfo mUnionTechAllInfo;//联盟科技
	public Union.GmUnionManageApplyList mUnionManageApplyList;//联盟申请列表
	public Union.GmUnionList mUnionList;
	
	public Union.GmUnionResourceInfo mUnionResourceInfo;//联盟防御丹数据
	public Union.GmUnionCorps mUnionCorps;//联盟防御兵
	public Union.GmUnionTreasureList mUnionTreasureList;//联盟宝物
	public GmUnionTimerQueue mUnionTimerQueue;//联盟定时事件
	public Union.GmTerritoryList mTerritoryList;//联盟领土列表
	public Player.GmTranscriptInfo gmTranscriptInfo;//副本
	public Typeface mTypeface;//字体
	
	public Typeface getTypeface() {
		return mTypeface;
	}

	public void setTypeface(Typeface typeface) {
		this.mTypeface = typeface;
	}

	private GmCenter(){
		
	}
	
	/**
	 * Creates the hub on the first call and returns that same object on every later call, until
	 * clearGmCenter() resets the reference.
	 */
	public static GmCenter instance() {
		if (gCenter==null){
			gCenter = new GmCenter();
		}
		return gCenter;
	}
	
	
	/**
	 * Clears the task manager, then drops the singleton reference so the next instance() builds a
	 * fresh hub with every field unset. mTaskManager must already exist (through getTaskManager())
	 * for the first step to succeed. References to the old hub held elsewhere keep pointing at the
	 * old object.
	 */
	public void clearGmCenter(){
		mTaskManager.clear();
		gCenter=null;
	}
	
	/**
	 * Returns the stored vector itself, not a copy, so writing to it changes the hub's minimum
	 * world position.
	 */
	public Vector2 getMinWorldPos() {
		return mMinWorldPos;
	}
	
	/**
	 * Writes both coordinates into the existing vector rather than replacing it, which keeps
	 * previously returned references current.
	 */
	public void setMinWorldPos(int minX, int minY) {
		mMinWorldPos.set(minX, minY);
	}
	
	public Vector2 getMaxWorldPos() {
		return mMaxWorldPos;
	}
	
	/**
	 * Stores its two arguments as the maximum corner, in place, the same way setMinWorldPos does
	 * for the minimum.
	 */
	public void setMaxWorldPos(int minX, int minY) {
		mMaxWorldPos.set(minX, minY);
	}
	
	/**
	 * 获取战报数据包
	 * @return
	 */
	public MailDataPack getMailPackBattle() {
		// The first call builds the pack and loads it from the file; later calls return the cached
		// pack without reading the file again. The four mail getters differ only in the index
		// passed to GmFilePath.getMailPath.
		if (mMailPackBattle==null) {
			mMailPackBattle = new MailDataPack();
			
			//加载文件
			String path = GmFilePath.getMailPath(mPlayer.mPlayerId, 0);		//战斗邮件文件路径
			mMailPackBattle.loadFile(path);
		}
		return mMailPackBattle;
	}
	
	/**
	 * 获取交易邮件数据包
	 * @return
	 */
	public MailDataPack getMailPackTrade() {
		if (mMailPackTrade==null) {
			mMailPackTrade = new MailDataPack();
			
			//加载文件
			String path = GmFilePath.getMailPath(mPlayer.mPlayerId, 1);		//交易邮件文件路径
			mMailPackTrade.loadFile(path);
		}
		return mMailPackTrade;
	}
	
	/**
	 * 获取玩家邮件数据包
	 * @return
	 */
	public MailDataPack getMailPackPlayer() {
		if (mMailPackPlayer==null) {
			mMailPackPlayer = new MailDataPack();
			
			//加载文件
			String path = GmFilePath.getMailPath(mPlayer.mPlayerId, 2);		//玩家邮件文件路径
			mMailPackPlayer.loadFile(path);
		}
		return mMailPackPlayer;
	}
	
	/**
	 * 获取系统邮件数据包
	 * @return
	 */
	public MailDataPack getMailPackSystem() {
		if (mMailPackSystem==null) {
			mMailPackSystem = new MailDataPack();
			
			//加载文件
			String path = GmFilePath.getMailPath(mPlayer.mPlayerId, 3);		//系统邮件文件路径
			mMailPackSystem.loadFile(path);
		}
		return mMailPackSystem;
	}
	
	/**
	 * 获取世界频道聊天数据表,有则直接返回，没有则新建
	 */
	public ChatDataPack getWorldChatDataPack(){
		
		// The pack is built and loaded only when mWorldChat is null; if other code has already
		// assigned the public field, no file is read.
		if (mWorldChat==null) {
			mWorldChat = new ChatDataPack();
			
			//加载文件
			String path = GmFilePath.getWorldChatPath(mPlayer.mPlayerId);  //世界频道文件路径
			mWorldChat.loadFile(path);
		}
		
		return mWorldChat;
	}
	
	/**
	 * 获取联盟频道聊天数据表，有则直接返回，没有则新建
	 */
	
	public ChatDataPack getAllianceChatDataPack() {
		
		if (mAllianceChat==null) {
			mAllianceChat = new ChatDataPack();
			
			String path = GmFilePath.getAllianceChatPath(mPlayer.mPlayerId);
			mAllianceChat.loadFile(path);
		}
		
		return mAllianceChat;
	}
		
	/**
	 * 获取私聊频道聊天数据表，有则直接返回，没有则新建
	 */
	
	public ChatDataPack getDirectChatDataPack() {
		if (mDirectChat == null) {
			mDirectChat = new ChatDataPack();
			
			String path = GmFilePath.getDirectChatPath(mPlayer.mPlayerId);
			mDirectChat.loadFile(path);
		}
		
		return mDirectChat;
	}
		
	/**
	 *  获取黑名单列表数据表
	 */
	public BlacklistDataPack getBlacklistDataPack(){
		
		if (mBlacklistDataPack==null) {
			mBlacklistDataPack = new BlacklistDataPack();
			
			//加载文件
			String path = GmFilePath.getBlacklistPath(mPlayer.mPlayerId); 
			mBlacklistDataPack.loadFile(path);
		}
		
		return mBlacklistDataPack;
	}
	
	/**
	 *  获取收藏夹数据表
	 */
	public FavoriteDataPack getFavoriteDataPack(){
		
		if (mFavoriteDataPack==null) {
			mFavoriteDataPack = new FavoriteDataPack();
			
			//加载文件
			String path = GmFilePath.getFavoritePath(mPlayer.mPlayerId);
			mFavoriteDataPack.loadFile(path);
		}
		
		return mFavoriteDataPack;
	}
	
	
	/**
	 * 获取任务管理器
	 * @return
	 */
	public TaskManager getTaskManager() {
		// Created without any file load. clearGmCenter() calls clear() on this object, so it has
		// to exist before a reset.
		if (mTaskManager==null) {
				mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}
	
	/**
	 * 获取事件定时器队列
	 * @return
	 */
	public GmTimerQueue getGmTimerQueue() {
		if (mGmTimerQueue==null) {
			mGmTimerQueue = new GmTimerQueue();
		}
		return mGmTimerQueue;
	}
	
	/**
	 * 获取城市信息
	 * @return
	 */
	public City.GmCityInfo getGmCityInfo() {
		// Created on first access. SynchroDataRequest goes through this getter, so it always has a
		// city object to read mCityId from.
		if (mGmCityInfo==null) {
			mGmCityInfo = new City.GmCityInfo();
		}
		return mGmCityInfo;
	}
	
	/**
	 * 获取科技信息管理
	 * @return
	 */
	public Player.GmTechsInfo getGmTechsInfo() {
		if (mTechsInfo==null) {
			mTechsInfo = new Player.GmTechsInfo();
		}
		return mTechsInfo;
	}	
	
	/**
	 * 获取角色信息
	 * @return
	 */
	public Player.GmPlayer getPlayer() {
		// This only creates the object. The file-backed packs build their paths from its mPlayerId
		// at their first load, using whatever value the field holds at that moment.
		if (mPlayer==null) {
			mPlayer = new Player.GmPlayer();
		}
		return mPlayer;
	}	
	
	/**
	 * 获取统帅管理
	 * @return
	 */
	public Player.GmLeader getLeader() {
		if (mLeader==null) {
			mLeader = new Player.GmLeader();
		}
		return mLeader;
	}
	
	/**
	 * 获取背包管理
	 * @return
	 */
	public Player.GmKnapsack getKnapsack() {
		if (mKnapsack==null) {
			mKnapsack = new Player.GmKnapsack();
		}
		return mKnapsack;
	}
	
	/**
	 * 获取好友管理
	 * @return
	 */
	public Player.GmFriendsList getFriendsList() {
		if (mFriendsList==null) {
			mFriendsList = new Player.GmFriendsList();
		}
		return mFriendsList;
	}
	
	/**
	 * 获取寻求好友列表管理
	 */
	public Player.GmSeekFriendsList getSeekFriendsList(){
		if(mSeekFriendsList==null){
			mSeekFriendsList = new Player.GmSeekFriendsList();
		}
		return mSeekFriendsList;
	}
	
	/**
	 * 获取请求添加通讯人管理
	 */
	public Player.GmRequestFriendsList getRequestFriendsList(){
		if(mRequestFriendsList==null){
			mRequestFriendsList = new Player.GmRequestFriendsList();
		}
		return mRequestFriendsList;
	}
	
	/**
	 * 获取联盟任务列表
	 */
	public Player.GmJobsList getJobsList() {
		if(mJobsList==null){
			mJobsList = new Player.GmJobsList();
		}
		return mJobsList;
	}
	
	/**
	 * 获取商城
	 * @return
	 */
	public GmShoppingmall getShoppingmall() {
		if (mShoppingmall==null) {
			mShoppingmall = new GmShoppingmall();
		}
		return mShoppingmall;
	}
	
	/**
	 * 获取通过玩家id查看他人简要信息管理
	 */
	public Player.GmSimpleInfos getSimpleInfos(){
		if(mSimpleInfos==null){
			mSimpleInfos = new Player.GmSimpleInfos();
		}
		return mSimpleInfos;
	}
	
	/**
	 * 获取联盟信息管理
	 */
	public Union.GmUnion getUnionInfo(){
		// Backs the public field gmUnion; the getter name differs from the field name.
		if(gmUnion==null){
			gmUnion = new Union.GmUnion();
		}
		return gmUnion;
	}
	
	/**
	 * 获取联盟成员列表
	 */
	public Union.GmUnionMemberList getUnionMemberList(){
		if(mUnionMemberList==null){
			mUnionMemberList = new Union.GmUnionMemberList();
		}
		return mUnionMemberList;
	}
	
	/**
	 * 获取联盟科技信息
	 */
	public Union.GmUnionTechAllInfo getGmUnionTechAllInfo(){
		if(mUnionTechAllInfo==null){
			mUnionTechAllInfo = new Union.GmUnionTechAllInfo();
		}
		return mUnionTechAllInfo;
	}
	
	/**
	 * 获取联盟申请列表
	 */
	public Union.GmUnionManageApplyList getUnionManageApplyList(){
		if(mUnionManageApplyList==null){
			mUnionManageApplyList = new Union.GmUnionManageApplyList();
		}
		return mUnionManageApplyList;
	}
	
	/**
	 * 获取联盟防御丹数据
	 */
	public Union.GmUnionResourceInfo getUnionResourceInfo(){
		if(mUnionResourceInfo==null){
			mUnionResourceInfo = new Union.GmUnionResourceInfo();
		}
		return mUnionResourceInfo;
	}
	
	/**
	 * 获取联盟防御兵数据
	 */
	public Union.GmUnionCorps getUnionCorps(){
		if(mUnionCorps==null){
			mUnionCorps = new Union.GmUnionCorps();
		}
		return mUnionCorps;
	}
	
	
	/**
	 * 获取联盟列表
	 */
	public Union.GmUnionList getUnionList(){
		if(mUnionList==null){
			mUnionList = new Union.GmUnionList();
		}
		return mUnionList;
	}
	
	/**
	 * 获取联盟宝物列表
	 */
	public Union.GmUnionTreasureList getUnionTreasureList(){
		if(mUnionTreasureList==null){
			mUnionTreasureList=new Union.GmUnionTreasureList();
		}
		return mUnionTreasureList;
	}
	
	/**
	 * 获取联盟定时队列
	 */
	public GmUnionTimerQueue getUnionTimerQueue(){
		if(mUnionTimerQueue==null){
			mUnionTimerQueue = new GmUnionTimerQueue();
		}
		return mUnionTimerQueue;
	}
	
	/**
	 * 获取联盟领地信息
	 * @return
	 */
	public Union.GmTerritoryList getTerritoryList(){
		if(mTerritoryList==null){
			mTerritoryList = new Union.GmTerritoryList();
		}
		return mTerritoryList;
	}
	
	/**
	 * 获取副本信息流
	 */
	public Player.GmTranscriptInfo getTransciptInfo() {
		if(gmTranscriptInfo==null){
			gmTranscriptInfo = new Player.GmTranscriptInfo();
		}
		return gmTranscriptInfo;
	}
	
	/**
	 * 请求变量数据包
	 */
	public void SynchroDataRequest(){
		// Calls instance() rather than using this. Both refer to the same object unless
		// clearGmCenter() has run since this hub was obtained.
		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
		ProtoPlayer.VarDatPackReq.Builder builder = ProtoPlayer.VarDatPackReq.newBuilder();
		ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
		cmd.setCmd(ProtoBasis.eCommand.SYNC_STH);
		// If the city info was just created by getGmCityInfo(), mCityId holds the value given by
		// the GmCityInfo constructor.
		builder.setCityId(cityInfo.mCityId);
		builder.setCmd(cmd);
		// All five sync flags set here are turned on, so a single request asks for every one of
		// these categories.
		builder.setSyncCorps(true);
		builder.setSyncPlayerLevel(true);
		builder.setSyncProd(true);
		builder.setSyncRes(true);
		builder.setSyncReputation(true);
		NetBusiness.getVarData(builder.build(), 82);	//82: 变量数据包请求消息类型
	}
}
