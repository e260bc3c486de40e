/*
 * Produces a GmTexture for the asset manager. It takes a ready texture from the parameter, or else
 * decodes a file or a resource id through GmEnter.texturefac, and then may rescale it. loadAsync
 * just runs the synchronous path and leaves the result only in mTexture.
 */
package gameengine.assets.loaders;

import gameengine.GmEnter;
import gameengine.assets.AssetDescriptor;
import gameengine.assets.AssetLoaderParameters;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureFactory;
import gameengine.utils.Array;
import gameengine.utils.GmTools;

public class GmTextureLoader extends AsynchronousAssetLoader<GmTexture, GmTextureLoader.GmTextureParameter> {
	/**
	 * Result of the latest load, reset to null at the start of every loadSync.
	 */
	GmTexture mTexture = null;
	
	public GmTextureLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	public void loadAsync (AssetManager manager, String fileName, int assetId, GmTextureParameter parameter) {
		loadSync(manager, fileName, assetId, parameter);
	}

	/** 加载纹理，根据纹理的文件名或资源id */
	public GmTexture loadSync (AssetManager manager, String fileName, int assetId, GmTextureParameter parameter) {
		mTexture = null;
		
		// The middle test is always true once parameter is non-null, so this branch runs whenever
		// parameter carries a texture.
		if( null != parameter && (null==parameter || null!=parameter.mTexture) ){//用别人创建好的纹理
			mTexture = parameter.mTexture;
		}else{//去创建纹理
			GmTextureFactory.Option opt = new GmTextureFactory.Option();
			
			// A file that exists wins over the resource id; ids of 0 or less are skipped, which
			// leaves mTexture null.
			if( fileName!=null && GmTools.fileExist(fileName)){
				mTexture = GmEnter.texturefac.decodeFile(fileName,opt);
			}else if( assetId>0 ){
				mTexture = GmEnter.texturefac.decodeResource(assetId, opt);	
			}
		}
		
		//纹理放大/缩小
		int widthScale = 0;
		int heightScale = 0;
		float scale = 1;
		if(null != parameter && mTexture != null){
			widthScale = parameter.mWidthScaleTo;
			heightScale = parameter.mHeightScaleTo;
			scale = parameter.mScale;
		}
		// The target size is used only while scale is 1; any other scale takes the next branch,
		// which ignores the size.
		if(  null!=parameter && mTexture!=null && widthScale>0 && heightScale>0 && scale == 1 ){//缩放到指定宽高
			GmTexture scaledTexture = GmEnter.texturefac.createScaledTexture(mTexture, widthScale, heightScale, false);
			// The original is disposed once the scaled copy exists, even when it came from
			// parameter.mTexture.
			mTexture.dispose();	//释放掉原先的纹理	
			mTexture = scaledTexture;
		}
		else if( null!=parameter && mTexture!=null && scale != 1 ) {
			// Sizes are truncated: a 200x100 texture at scale 0.3 becomes 60x30.
			int width = (int)( mTexture.getWidth() * scale );
			int height = (int)( mTexture.getHeight() * scale );
			GmTexture scaledTexture = GmEnter.texturefac.createScaledTexture(mTexture, width, height, false);
			mTexture.dispose();	//释放掉原先的纹理	
			mTexture = scaledTexture;
		}
		
		// Fallback when nothing was obtained, so the caller gets what the factory builds from a
		// null argument.
		if ( null==mTexture ) {
			mTexture = GmEnter.texturefac.createTexture(null);
		}

		return mTexture;
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName,  GmTextureParameter parameter) {
		return null;
	}
	
	static public class GmTextureParameter extends AssetLoaderParameters<GmTexture> {
		/** 是否创建多级纹理映射 */
		public boolean genMipMaps = false;
		
		public GmTexture mTexture = null;
		//指定放大/缩小后的长和宽，若为0，则表示不放大或缩小
		public int mWidthScaleTo = 0;
		public int mHeightScaleTo = 0;
		
		public float mScale = 1;
	}
}
