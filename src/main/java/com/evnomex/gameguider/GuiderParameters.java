/*
 * Serializable parameter holders for the guider: StartGuideParam carries item, step, window ID,
 * positions and an extra object, and GameDramaGuider reads it back from an Intent extra.
 * WorldMapParam works out how many tiles cover the screen and which tile to start from so the view
 * centres on the city position from GmCenter, kept within the world bounds.
 */
package com.evnomex.gameguider;

import com.evnomex.gameres.TextureRes;
import com.evnomex.model.GmCenter;

import gameengine.GmEnter;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.math.Vector2;

import java.io.Serializable;

public class GuiderParameters
{
	public static class StartGuideParam implements Serializable
	{
		public static final long serialVersionUID = 0x08000000;		
		
		public int mGuideItemNo = 0;	
		public int mGuideStepNo = 0;
		public int mWindowID = 0;
			
		public float mMainwX = 0;
		public float mMainwY = 0;
		public float mDlgwX = 0;
		public float mDlgwY = 0;

		public Object mExtraObj = null;
		
		public int getGuideItemNo()
		{
			return mGuideItemNo;
		}
		
		public int getGuideStepNo()
		{
			return mGuideStepNo;
		}
		
		public void setExtraObject(Object object)
		{
			mExtraObj = object;
		}
		
		public Object getExtraObject()
		{
			return mExtraObj;
		}
	}
	
	public static class WorldMapParam implements Serializable
	{
		public static final long serialVersionUID = 0x08000001;
		
		/**
		 * These 0 to 99 defaults hold until setMapParam copies the bounds from GmCenter.
		 */
		private Vector2 mMinWorldPos = new Vector2(0,0);
		private Vector2 mMaxWorldPos = new Vector2(99,99);
		private int mTileXCount = 0;
		private int mTileYCount = 0;
		private Vector2 mStartWorldPos = new Vector2();
		
		public void setMapParam()
		{
			mMinWorldPos.set(GmCenter.instance().getMinWorldPos().x,GmCenter.instance().getMinWorldPos().y);
			mMaxWorldPos.set(GmCenter.instance().getMaxWorldPos().x,GmCenter.instance().getMaxWorldPos().y);
			
			int screenWidth = GmEnter.graphics.getWidth();
			int screenHeight = GmEnter.graphics.getHeight();
			
			AssetManager res = TextureRes.instance().getAssetManager();	
			GmTexture gtex = res.get("w_openspace1", GmTexture.class);
			int mTileWidth = gtex.getWidth();
			int mTileHeight = gtex.getHeight();
			
			// Rounds up so a partial tile at the edge still counts; an 800x480 screen with 96x96
			// tiles gives 9 by 5 tiles.
			mTileXCount = (int)Math.ceil(screenWidth / (double)mTileWidth);
	        mTileYCount = (int)Math.ceil(screenHeight / (double)mTileHeight);
	        
	        Vector2 cityWorldPos = GmCenter.instance().getGmCityInfo().mPos;
	        
	        // Integer halves put the city near the middle: city x 50 with 9 columns gives 50 - 4 =
	        // 46.
	        int startWorldX = mTileXCount / 2;
	        int startWorldY = mTileYCount / 2;
	        startWorldX = (int)cityWorldPos.x - startWorldX;
	        startWorldY = (int)cityWorldPos.y - startWorldY;
	        
	        // Clamping runs only when the bounds are ordered on both axes; the max check comes
	        // after the min check, so it wins if the map is narrower than the view. With max x 99,
	        // a city at x 97 first gives 93, and 93 + 9 > 99 moves it to 99 - 9 + 1 = 91, showing
	        // columns 91 to 99.
	        if(mMinWorldPos.x< mMaxWorldPos.x && mMinWorldPos.y< mMaxWorldPos.y)
			{
	        	if(startWorldX< (int)mMinWorldPos.x)
					startWorldX= (int)mMinWorldPos.x;
				if(startWorldY< (int)mMinWorldPos.y)
					startWorldY = (int)mMinWorldPos.y;
				if(startWorldX+mTileXCount>mMaxWorldPos.x)
					startWorldX = (int)mMaxWorldPos.x-mTileXCount + 1;
				if(startWorldY+mTileYCount>mMaxWorldPos.y)
					startWorldY = (int)mMaxWorldPos.y-mTileYCount + 1;
			}
	        mStartWorldPos.set(startWorldX, startWorldY);
		}
		
		public int getTileXCount()
		{
			return mTileXCount;
		}
		
		public int getTileYCount()
		{
			return mTileYCount;
		}
		
		public Vector2 getStartWorldPos()
		{
			// Returns the field itself, not a copy.
			return mStartWorldPos;
		}
	}

}
