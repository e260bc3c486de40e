package gameengine.assets.loaders;

import gameengine.assets.AssetDescriptor;
import gameengine.assets.AssetLoaderParameters;
import gameengine.assets.AssetManager;
import gameengine.files.FileHandle;
import gameengine.utils.Array;

/**
 * Base of the loaders that the {@link AssetManager} runs on its loading thread. An asset is named
 * by a file name, a resource id, or both.
 */
public abstract class AsynchronousAssetLoader<T, P extends AssetLoaderParameters<T>> {
	private final FileHandleResolver resolver;

	public AsynchronousAssetLoader(FileHandleResolver resolver) {
		this.resolver = resolver;
	}

	/** The FileHandle for fileName, through this loader's resolver. */
	public FileHandle resolve(String fileName) {
		return resolver.resolve(fileName);
	}

	/** Does the part of the loading that may run off the drawing thread. */
	public abstract void loadAsync(AssetManager manager, String fileName, int assetId, P parameter);

	/** Loads the asset and returns it. */
	public abstract T loadSync(AssetManager manager, String fileName, int assetId, P parameter);

	/** The assets this one needs loaded first, or null for none. */
	public abstract Array<AssetDescriptor> getDependencies(String fileName, P parameter);
}
