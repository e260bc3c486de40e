/*
 * Keeps named groups ("houses") of decoded bitmaps in a single shared manager, each group indexed
 * by a name taken from the file path and holding the bitmap plus a drawable built from it. Loading
 * first decodes the path as a file and, when that yields null, falls back to an Android drawable
 * resource whose id is looked up from the bare file name; optional scaling and a uniform alpha are
 * applied on the way. A house must be created with createBitmapResHouse before getBitmapResHouse
 * returns it, and destroyBitmapResHouse recycles every bitmap in it before dropping it.
 */
package com.evnomex.gameres;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.newfunction.GeneralFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BitmapResManager 
{
	// singleton ----------------
	public   static BitmapResManager gmBitmapResManager 	  = null;
	//---------------------------------------------------------------------------------------------
	public static BitmapResManager instance()
	{
		// Created lazily on the first call; every later call returns that same object, which is
		// also what the marker lookup in addBitmapAsset reads through the static field.
		if ( gmBitmapResManager == null )
		{
			gmBitmapResManager = new BitmapResManager();			
		}			
		return gmBitmapResManager;        
	}
	// end of singleton----------------
	
	//---------------------------------------------------------------------------------------------	
	// bitmap assets helper
	//---------------------------------------------------------------------------------------------	
	public char plusBitmapResMarker = '+';	
	/**
	 * One stored entry: the lookup name, the decoded bitmap, and a drawable wrapping that bitmap.
	 */
	public class BitmapAsset
	{
		public String name     = null;
		public Bitmap bitmap   = null;
		public BitmapDrawable drawable = null;		
	}	
	
	/**
	 * The map gives lookup by name and the list gives ordered iteration for release;
	 * addBitmapAsset puts each entry into both.
	 */
	public class BitmapResHouse
	{
		private Map<String, BitmapAsset>mBitmapAssetsMap  = new HashMap<String, BitmapAsset>();
		private ArrayList<BitmapAsset>  mBitmapAssetsList = new ArrayList<BitmapAsset>();
		//---------------------------------------------------------------------------------------------	
		public void addBitmapAsset(Context context, String pathName, int scaleW, int scaleH, int setAlpha)
		{
			// Directory and extension are dropped, e.g. "icons/sword.png" becomes "sword", so
			// same-named files in different directories share one key.
			String assetName = extractNameFromFilePath(pathName);
			if(mBitmapAssetsMap.containsKey(assetName) == false)
			{
				BitmapAsset bitmapAsset = new BitmapAsset();
				bitmapAsset.name = assetName;
				// A zero width or height means load at the image's own size, with no scaling.
				if(scaleW == 0 || scaleH == 0)
					bitmapAsset.bitmap = LoadBitmapUnexplicitPath(context, pathName, setAlpha);
				else
					bitmapAsset.bitmap = LoadScaleBitmapUnexplicitPath(context, pathName, scaleW, scaleH, setAlpha);
				// A failed load stores nothing and reports nothing; getBitmapAsset will return
				// null for that name.
				if(bitmapAsset.bitmap != null)
				{
					bitmapAsset.drawable = new BitmapDrawable(context.getResources(),bitmapAsset.bitmap);
					mBitmapAssetsList.add(bitmapAsset);
					mBitmapAssetsMap.put(bitmapAsset.name, bitmapAsset);
				}
			}
			else
			{
				// an asset with this name exists already; a differently sized or faded copy is stored under name + marker
				BitmapAsset bitmapAsset = mBitmapAssetsMap.get(assetName);
				Bitmap assetBitmap = bitmapAsset.bitmap;
		    	int property_w = assetBitmap.getWidth();
		    	int property_h = assetBitmap.getHeight();
		    	// A zero request size still counts as different, e.g. a stored 64x64 "sword" and a
		    	// request of 0, 0, alpha 0 gives 64 != 0, so a native-size copy is loaded as
		    	// "sword+".
		    	if(property_w != scaleW || property_h != scaleH || setAlpha != 0)
		    	{
		    		int bitmapIndex = mBitmapAssetsList.indexOf(bitmapAsset);
		    		BitmapAsset newBitmapAsset = new BitmapAsset();
		    		// The key always carries exactly one marker, so a further differing request
		    		// uses the same "sword+" key and map.put replaces the earlier variant in the
		    		// map while the list gains another entry.
		    		newBitmapAsset.name = assetName + BitmapResManager.gmBitmapResManager.plusBitmapResMarker;
		    		if(scaleW == 0 || scaleH == 0)
		    			newBitmapAsset.bitmap = LoadBitmapUnexplicitPath(context, pathName, setAlpha);
		    		else
		    			newBitmapAsset.bitmap = LoadScaleBitmapUnexplicitPath(context, pathName, scaleW, scaleH, setAlpha);
		    		if(newBitmapAsset.bitmap != null)
		    		{
		    			newBitmapAsset.drawable = new BitmapDrawable(context.getResources(),newBitmapAsset.bitmap);
		    			mBitmapAssetsList.add(newBitmapAsset);
		    			mBitmapAssetsMap.put(newBitmapAsset.name, newBitmapAsset);
		    		}
		    	}
			}
		}
		//---------------------------------------------------------------------------------------------			
		/*
		 * return: the bitmap resource if found by the specified name, otherwise return null.
		 */
		public BitmapAsset getBitmapAsset(String assetName)
		{
			// Variants must be asked for with the marker suffix; an unknown name gives null.
			if(mBitmapAssetsMap.containsKey(assetName) == true)
			{
				return mBitmapAssetsMap.get(assetName);
			}
			else
			{
				return null;
			}
		}
		//---------------------------------------------------------------------------------------------			
		public void releaseBitmapAssets(String assetName) // release one bitmap asset by the specified name
		{
			// Every list entry with that name is recycled and removed; i-- keeps the loop on the
			// element that shifted down into slot i.
			for(int i=0;i<mBitmapAssetsList.size();i++)
			{
				BitmapAsset bitmapAsset = mBitmapAssetsList.get(i);
				if(bitmapAsset.name.equals(assetName))
				{
					if(!bitmapAsset.bitmap.isRecycled())
					{
						bitmapAsset.bitmap.recycle();
					}
					mBitmapAssetsMap.remove(bitmapAsset.name);
					mBitmapAssetsList.remove(i--);
				}
			}	
		}
		//---------------------------------------------------------------------------------------------			
		public void releaseAllBitmapAssets() // release all of the bitmap assets
		{
			Log.e("","releaseAllBitmapAssets......");
			// Bitmaps are recycled before both collections are cleared; a drawable obtained
			// earlier from this house still points at its recycled bitmap, and Android throws if a
			// recycled bitmap is drawn.
			for(int i=0;i<mBitmapAssetsList.size();i++)
			{
				BitmapAsset bitmapAsset = mBitmapAssetsList.get(i);
				if(!bitmapAsset.bitmap.isRecycled())
				{
					bitmapAsset.bitmap.recycle();
				}				
			}	
			mBitmapAssetsMap.clear();
			mBitmapAssetsList.clear();
		}
		//---------------------------------------------------------------------------------------------	
		public void loadAllItemsBitmapAsset( Context context, int _scaleW, int _scaleH, int _setAlpha )
		{
			// Each item's iconUrl from the items configuration is loaded with the same size and
			// alpha, so icons sharing a base name reach the variant branch of addBitmapAsset.
			ArrayList<ItemsAttribute.ItemInfos> ItemsList = ConfigRes.instance().getItemsAttribute(false).mItemInfosList;
			for(int i=0;i<ItemsList.size();i++)
			{
				ItemsAttribute.ItemInfos itemInfos = ItemsList.get(i);
				String pathName = itemInfos.iconUrl;
				addBitmapAsset(context, pathName, _scaleW, _scaleH, _setAlpha);
			}
		}
  	}	
	/**
	 * Houses by name; public, so callers can also reach it directly.
	 */
	public  Map<String, BitmapResHouse> mBitmapResStorage = new HashMap<String, BitmapResHouse>();
	//---------------------------------------------------------------------------------------------
	public Map<String, BitmapResHouse> getBitmapResStorage()
	{
		return mBitmapResStorage;
	}
	//---------------------------------------------------------------------------------------------		
	public BitmapResHouse getBitmapResHouse(String houseName)
	{
		// Null when no house with that name has been created.
		if(mBitmapResStorage.containsKey(houseName) == true)
		{
			return mBitmapResStorage.get(houseName);
		}
		else
		{
			return null;
		}
	}
	//---------------------------------------------------------------------------------------------		
	public void createBitmapResHouse(String houseName)
	{
		// An existing house under that name is kept, together with its assets.
		if(mBitmapResStorage.containsKey(houseName) == false)
		{
			BitmapResHouse bitmapResHouse = new BitmapResHouse();
			mBitmapResStorage.put(houseName, bitmapResHouse);
		}
	}
	//---------------------------------------------------------------------------------------------	
	public void destroyBitmapResHouse(String houseName)
	{
		// All bitmaps are recycled first, then the house is removed; an unknown name does nothing.
		if(mBitmapResStorage.containsKey(houseName) == true)
		{
			BitmapResHouse bitmapResHouse = mBitmapResStorage.get(houseName);
			bitmapResHouse.releaseAllBitmapAssets();
			mBitmapResStorage.remove(houseName);
		}
	}
	
	//---------------------------------------------------------------------------------------------	
	//---------------------------------------------------------------------------------------------	
	//---------------------------------------------------------------------------------------------	
	//---------------------------------------------------------------------------------------------	
	
	//---------------------------------------------------------------------------------------------	
	// bitmap load helper method
	//---------------------------------------------------------------------------------------------	
    public Bitmap setAlpha(Bitmap sourceImg, int number) {
        // All pixels are copied into one int array, each alpha byte is replaced, and a new
        // ARGB_8888 bitmap is built from the array; the source bitmap is left unrecycled.
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                sourceImg.getWidth(), sourceImg.getHeight());
        // number is a percentage; convert it to an 8-bit alpha value
        number = number * 255 / 100;
        // With number 50: 50*255/100 = 127 (0x7F) in integer division, so pixel 0xFF336699 becomes
        // 0x7F336699. The old alpha is discarded, so fully transparent pixels also become half
        // opaque; number is expected to be a percentage from 0 to 100.
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (number << 24) | (argb[i] & 0xFFFFFF);
        }
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg
                .getHeight(), Bitmap.Config.ARGB_8888);
        return sourceImg;
    }   	
	//---------------------------------------------------------------------------------------------	
	public Bitmap LoadBitmapExplicitPath(String pathName, int setAlpha)
	{
		// decodeFile returns null for a missing or undecodable file; alpha is applied only to a
		// bitmap that decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(pathName);
		if(setAlpha != 0 && bitmap != null)
			bitmap = setAlpha(bitmap, setAlpha);
		return bitmap;
	}
	//---------------------------------------------------------------------------------------------	
	public Bitmap LoadBitmapByResId(Context context, int bitmapId, int setAlpha)
	{
		// An exception thrown here is caught and printed by LoadBitmapUnexplicitPath, which then
		// returns null.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);
		if(setAlpha != 0)
			bitmap = setAlpha(bitmap, setAlpha);
		return bitmap;
	}	
	//---------------------------------------------------------------------------------------------	
    public Bitmap LoadScaleBitmapExplicitPath(Context context, String pathName, int scaleW, int scaleH, int setAlpha)
    {
    	Bitmap bitmap = null;
    	Bitmap imgBitmap = BitmapFactory.decodeFile(pathName);
    	if(imgBitmap == null) return null;
    	// Filtering is off, so scaling picks nearest pixels.
    	bitmap = Bitmap.createScaledBitmap(imgBitmap, scaleW, scaleH, false);
    	if(setAlpha != 0)
    		bitmap = setAlpha(bitmap, setAlpha);
    	// createScaledBitmap can hand back the source itself when the size already matches, so the
    	// source is recycled only when a different bitmap is returned.
    	if(imgBitmap != bitmap)
    		imgBitmap.recycle();
    	return bitmap;
    }
	//---------------------------------------------------------------------------------------------	
    public Bitmap LoadScaleBitmapByResId(Context context, int bitmapId, int scaleW, int scaleH, int setAlpha)
    {
    	Bitmap bitmap = null;
    	Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(),bitmapId);
    	bitmap = Bitmap.createScaledBitmap(imgBitmap, scaleW, scaleH, false);
    	if(setAlpha != 0)
    		bitmap = setAlpha(bitmap, setAlpha);
    	if(imgBitmap != bitmap)
    		imgBitmap.recycle();
    	return bitmap;
    }	
    //---------------------------------------------------------------------------------------------
    // returns the file name without directory and extension; a path without extension is returned unchanged
    public static String extractNameFromFilePath(String filePath)
    {
    	// "res/icons/sword.png" becomes "sword.png" after the last '/' and then "sword"; with no
    	// dot, "icons/sword" comes back with its directories, since filePath is returned.
    	String assetName = filePath;
    	int d_len = assetName.lastIndexOf('/');
    	assetName = assetName.substring(d_len + 1);
    	d_len = assetName.lastIndexOf('.');
    	if(d_len != -1)
    		return assetName.substring(0, d_len);

		return filePath;
    } 
    //---------------------------------------------------------------------------------------------
    public Bitmap LoadBitmapUnexplicitPath(Context context, String pathName, int setAlpha)
    {
    	// On null, the base name is resolved to a drawable id and decoded as a resource; any
    	// exception from that lookup or decode is printed and yields null.
    	Bitmap bitmap = LoadBitmapExplicitPath(pathName, setAlpha);
    	if(bitmap == null)
    	{
			try
			{
				String assetName = extractNameFromFilePath(pathName);
				int ResId = GeneralFunction.getDrawableId(assetName);
				bitmap = LoadBitmapByResId(context, ResId, setAlpha);
			}
			catch (Exception e)
			{
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}	
				bitmap = null;
			}    		    		
    	}
    	return bitmap;
    }
    //---------------------------------------------------------------------------------------------
    public Bitmap LoadScaleBitmapUnexplicitPath(Context context, String pathName, int scaleW, int scaleH, int setAlpha)
    {
    	// Same fallback order as LoadBitmapUnexplicitPath, with scaling applied to whichever
    	// source decodes.
    	Bitmap bitmap = LoadScaleBitmapExplicitPath(context, pathName, scaleW, scaleH, setAlpha);
    	if(bitmap == null)
    	{
			try
			{
				String assetName = extractNameFromFilePath(pathName);
				int resId = GeneralFunction.getDrawableId(assetName);
				bitmap = LoadScaleBitmapByResId(context, resId, scaleW, scaleH, setAlpha);
			}
			catch (Exception e)
			{
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}	
				bitmap = null;
			}    		    		
    	}
    	return bitmap;
    }    
}
