/*
 * Wraps a list of protocol chat messages kept in insertion order. get and remove return null
 * instead of throwing when the index is outside 0..size()-1.
 */
package com.evnomex.model;

import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

/**
 * 聊天消息
 *
 */
public class GmChat {
	
	public ArrayList<ProtoPlayer.ChatData> mChatDatas = new ArrayList<ProtoPlayer.ChatData>();

	/**
	 * 添加聊天消息
	 * @param data
	 */
	public void add(ProtoPlayer.ChatData data){
		mChatDatas.add(data);
	}
	
	/**
	 * 获取聊天消息
	 * @param index
	 * @return
	 */
	public ProtoPlayer.ChatData get(int index){
		// Example: with 3 messages, index 3 or -1 yields null, and index 2 yields the last
		// message.
		if(index <mChatDatas.size() && index >= 0)
			return mChatDatas.get(index);
		else 
			return null;
	}
	
	/**
	 * 移除聊天消息
	 * @param index
	 * @return
	 */
	public ProtoPlayer.ChatData remove(int index){
		if(index <mChatDatas.size() && index >= 0)
			return mChatDatas.remove(index);
		else
			return null;
	}
	
	/**
	 * 清空聊天消息列表
	 */
	public void clear(){
		mChatDatas.clear();
	}
	
	/**
	 * 获取聊天消息总数
	 * @return
	 */
	public int size(){
		return mChatDatas.size();
	}
}
