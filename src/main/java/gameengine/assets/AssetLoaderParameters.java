/*
 * Base for per-asset loader options, holding an optional callback to run once loading finishes.
 */
package gameengine.assets;

public class AssetLoaderParameters<T> {
	
	public static interface LoadedCallback {
		
		public void finishedLoading (AssetManager assetManager, String fileName, Class type);
	}
	
	/** 资源加载完毕，被调用 */
	public LoadedCallback loadedCallback;

}
