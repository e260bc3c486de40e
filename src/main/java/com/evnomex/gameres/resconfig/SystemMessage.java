/*
 * Loads message rows into an IntMap keyed by message id, each holding channel, content and remark
 * text.
 */
package com.evnomex.gameres.resconfig;

import gameengine.utils.IntMap;

public class SystemMessage extends CsvAble {

	public static class MessageInfos {
		public int mId = 0;						//消息ID
		public String mType = null;					//消息频道
		public String mContent = null;					//消息内容
		public String mDesc = null;					//说明
	}
	
	public IntMap<MessageInfos> mMessageInfos = new IntMap<MessageInfos>();
	
	
	public int size() {
		return mMessageInfos.size;
	}
	
	public MessageInfos getMessageInfos(int Id){
		return mMessageInfos.get(Id);
	}

	
	@Override
	protected void readLine(int rowCounter, String[] rowValues, KeyIndex keyIndex) {
		if (rowCounter > 0) {
			MessageInfos messageInfos = new MessageInfos();
			
			// A row with fewer than four cells is still stored, with id 0 and null strings, so it
			// lands on key 0.
			if (rowValues.length > 3) {
				messageInfos.mId = Integer.parseInt(rowValues[0].trim());
				messageInfos.mType = rowValues[1].trim();
				messageInfos.mContent = rowValues[2].trim();
				messageInfos.mDesc = rowValues[3].trim();
			}
			// A later row with the same id replaces the earlier one, so size counts distinct ids.
			mMessageInfos.put(messageInfos.mId, messageInfos);
		}
	}

	@Override
	protected void readLine(int rowCounter, String[] rowValues) {
	}

	@Override
	protected void clear() {
		mMessageInfos.clear();
	}

}
