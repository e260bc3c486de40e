/*
 * Keeps a list of map bookmarks, each a coordinate pair with a description. add treats the
 * coordinates as the key and updates the description of a matching bookmark instead of storing a
 * second entry. get and remove return null for out-of-range indexes.
 */
package com.evnomex.model;

import java.util.ArrayList;

/**
 * 收藏夹管理
 *
 */
public class GmFavorite {

	public static class FavoriteData{

		public int mPosX = 0;			//目的地x
		public int mPosY = 0;			//目的地y
		public String mDesc;			//目的描述
		
		/**
		 * Returns the int coordinate widened to float.
		 */
		public float getPosX(){
			return mPosX;
		}
		
		public float getPosY(){
			return mPosY;
		}
		
		public String getDesc(){
			return mDesc;
		}
		
		public void setPosX(int posX){
			this.mPosX = posX;
		}
		
		public void setPosY(int posY){
			this.mPosY = posY;
		}
		
		public void setDesc(String desc){
			this.mDesc = desc;
		}
	}
		
	
	public ArrayList<FavoriteData> mFavoriteDatas = new ArrayList<FavoriteData>();
	
	/**
	 * 添加收藏夹数据
	 * @param data
	 */
	public void add(FavoriteData data){
		// Linear scan: adding (10,20,"B") when (10,20,"A") is present leaves one entry described
		// "B", and the passed object itself is not stored.
		for(int i=0;i<this.mFavoriteDatas.size();i++){
			FavoriteData favoriteData = mFavoriteDatas.get(i);
			if(favoriteData.mPosX == data.mPosX && favoriteData.mPosY == data.mPosY){
				favoriteData.setDesc(data.mDesc);
				return;
			}
		}
		mFavoriteDatas.add(data);
	}
	
	/**
	 * 获取收藏点
	 * @param index
	 * @return
	 */
	public FavoriteData get(int index){
		if(index <mFavoriteDatas.size() && index >= 0)
			return mFavoriteDatas.get(index);
		else 
			return null;
	}
	
	/**
	 * 移除收藏点
	 * @param index
	 * @return
	 */
	public FavoriteData remove(int index){
		if(index <mFavoriteDatas.size() && index >= 0)
			return mFavoriteDatas.remove(index);
		else
			return null;
	}
	
	
	/**
	 * 获取收藏点总数
	 * @return
	 */
	public int size(){
		return mFavoriteDatas.size();
	}
}
