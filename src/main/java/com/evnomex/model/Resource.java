/*
 * Static, process-wide settings and session state: server endpoints, login details, screen scale
 * and size, and feature flags. It also holds a lock-guarded list of network event ids that any
 * thread can add to, query, remove from or clear.
 */
package com.evnomex.model;

import gameengine.utils.IntArray;

public class Resource
{
	public static final String SAVE_USERINFO  = "gmuserinfo";	//存储用户数据文件名
	public static final String SAVE_AUTOLOGIN = "autologin";	//存储是否自动登录文件名
	public static final String LOGIN_REMOTEIP = "login.example";	//登录服务器
  	public static final String VER_VERIFY_REMOTEIP = "version.example";	//版本测试服务器
	
	public static final int LOGIN_PORT = 9800;
	/**
	 * Uses the same port number as LOGIN_PORT.
	 */
	public static final int VER_VERIFY_PORT = 9800;//版本测试端口
	
	public static boolean isProxy = false;//是否使用代理
	public static boolean isReceiveBroadcast = false;//是否接受平台广播
	
	public static String USER_NAME = "test";//用户名
	public static String USER_PASSWORD = "123456";//用户密码
	public static int    USER_ID = 0;
	public static String VERSION_NAME = "1.0";//版本名
	public static int VERSION_CODE = 1;//版本号
	public static String SESSION_KEY = "abcdef";//登陆秘钥
	public static String PACKAGE_NAME = "";//包名
	public static boolean isAutoLogin = false;
	public static boolean accLogOut   = false;
	
	public static String PLATFORM_UIN="";	//平台登入后返回的id

	public static int GAMEWORLD_SERVERID = 0;
	public static String GAMEWORLD_REMOTEIP = "gameserver.example";
	public static int GAMEWORLD_PORT = 9801;

	public static String CHAT_REMOTEIP = "127.0.0.1";
	public static int CHAT_PORT = 8080;
	
	public static boolean NEWMAIL = false;
	public static boolean NEWCHATINFO = false;
	
	public static boolean ISDEBUG          = false;//是否是debug模式
	public static float   SCALE            = 1; //缩放比例
	public static float   SCREEN_WIDTH     = 0f; //设备宽， 已经乘过了缩放系数
	public static float   SCREEN_HEIGHT    = 0f; //设备高， 已经乘过了缩放系数
	
	public static boolean TASKFINISH = false;//是否有任务完成了
	
	public static boolean CANUPPEER = false;//界面开关。用来在在不同界面直接切换
	
	/**
	 * Each of the four methods below locks this array before touching it, so calls from different
	 * threads do not interleave. A containNetEvent followed by a removeNetEvent takes the lock
	 * twice, so another thread may act in between the two calls.
	 */
	private static IntArray NET_EVENTS = new IntArray();

	public static void putNetEvent(int id) {
		synchronized (NET_EVENTS) {
			NET_EVENTS.add(id);
		}
	}
	
	public static boolean containNetEvent(int id) {
		synchronized (NET_EVENTS) {
		   return NET_EVENTS.contains(id);
		}
	}
	
	public static void removeNetEvent(int id) {
		synchronized (NET_EVENTS) {
			NET_EVENTS.removeValue(id);
		}
	}
	
	
	/**
	 * Removes every id while holding the same lock as the other methods.
	 */
	public static void clearNetEvent() {
		synchronized (NET_EVENTS) {
			NET_EVENTS.clear();
		}
	}
}
