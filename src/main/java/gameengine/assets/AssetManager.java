package gameengine.assets;

import gameengine.assets.loaders.AsynchronousAssetLoader;
import gameengine.assets.loaders.GmTextureLoader;
import gameengine.assets.loaders.resolvers.InternalFileHandleResolver;
import gameengine.graphics.GmTexture;
import gameengine.utils.Disposable;
import gameengine.utils.GmRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads assets under string keys on a background thread and keeps them until unloaded.
 * <p>
 * load() only queues an asset; start() loads the queue on the loading thread, and when the queue
 * is empty the {@link CompleteListener} is told, once per start that found work or an empty
 * queue. The listener runs on the loading thread. Keys are counted: loading a key that is already
 * loaded or queued adds a reference, and unload() disposes the asset only when its last
 * reference goes.
 */
public class AssetManager implements Disposable {

	/** Told when the queue started by start() has been loaded. */
	public static interface CompleteListener {
		public void complete();
	}

	private final HashMap<Class, AsynchronousAssetLoader> loaders = new HashMap<Class, AsynchronousAssetLoader>();
	private final HashMap<String, Object> assets = new HashMap<String, Object>();
	private final HashMap<String, Integer> refCounts = new HashMap<String, Integer>();
	private final ArrayList<AssetDescriptor> queue = new ArrayList<AssetDescriptor>();

	private CompleteListener completeListener;
	private AssetErrorListener errorListener;
	/** Set while the loading thread runs. */
	private boolean loading = false;

	public AssetManager() {
		setLoader(GmTexture.class, new GmTextureLoader(new InternalFileHandleResolver()));
	}

	public synchronized <T, P extends AssetLoaderParameters<T>> void setLoader(Class<T> type,
			AsynchronousAssetLoader<T, P> loader) {
		loaders.put(type, loader);
	}

	public synchronized void setCompleteListener(CompleteListener listener) {
		completeListener = listener;
	}

	public synchronized void setErrorListener(AssetErrorListener listener) {
		errorListener = listener;
	}

	/**
	 * Queues an asset under key. It is read from filePath when that file exists, else from the
	 * resource assetId. Nothing is loaded before start().
	 */
	public synchronized <T> void load(String key, String filePath, int assetId, Class<T> type,
			AssetLoaderParameters<T> params) {
		if (loaders.get(type) == null) {
			throw new GmRuntimeException("No loader for type: " + type.getSimpleName());
		}
		Integer count = refCounts.get(key);
		if (count != null) {
			refCounts.put(key, count + 1);
			return;
		}
		refCounts.put(key, 1);
		queue.add(new AssetDescriptor<T>(key, filePath, assetId, type, params));
	}

	/** Starts loading the queue on the loading thread, unless it is already running. */
	public synchronized void start() {
		if (loading) {
			return;
		}
		loading = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				loadQueue();
			}
		}, "AssetManager");
		thread.setDaemon(true);
		thread.start();
	}

	private void loadQueue() {
		CompleteListener listener;
		while (true) {
			AssetDescriptor desc;
			synchronized (this) {
				if (queue.isEmpty()) {
					loading = false;
					listener = completeListener;
					break;
				}
				desc = queue.get(0);
			}

			Object asset = loadAsset(desc);

			boolean keep;
			synchronized (this) {
				// Unloaded while it was loading: the queue entry is already gone.
				keep = queue.remove(desc);
				if (keep && asset != null) {
					assets.put(desc.fileName, asset);
				}
			}
			if (!keep) {
				disposeAsset(asset);
			} else if (desc.params != null && desc.params.loadedCallback != null) {
				desc.params.loadedCallback.finishedLoading(this, desc.fileName, desc.type);
			}
		}
		if (listener != null) {
			listener.complete();
		}
	}

	@SuppressWarnings("unchecked")
	private Object loadAsset(AssetDescriptor desc) {
		AsynchronousAssetLoader loader;
		AssetErrorListener errors;
		synchronized (this) {
			loader = loaders.get(desc.type);
			errors = errorListener;
		}
		try {
			return loader.loadSync(this, desc.filePath, desc.assetId, desc.params);
		} catch (RuntimeException e) {
			if (errors != null) {
				errors.error(desc.fileName, desc.type, e);
			}
			return null;
		}
	}

	/** The asset loaded under key, or null when it is not loaded (yet). */
	@SuppressWarnings("unchecked")
	public synchronized <T> T get(String key, Class<T> type) {
		return (T) assets.get(key);
	}

	public synchronized boolean isLoaded(String key) {
		return assets.containsKey(key);
	}

	/**
	 * Drops one reference to key. The last one removes the asset from the queue, or disposes it
	 * when it has been loaded. Unknown keys are ignored.
	 */
	public void unload(String key) {
		Object asset = null;
		synchronized (this) {
			Integer count = refCounts.get(key);
			if (count == null) {
				return;
			}
			if (count > 1) {
				refCounts.put(key, count - 1);
				return;
			}
			refCounts.remove(key);
			for (int i = 0; i < queue.size(); i++) {
				if (queue.get(i).fileName.equals(key)) {
					queue.remove(i);
					break;
				}
			}
			asset = assets.remove(key);
		}
		disposeAsset(asset);
	}

	/** Number of assets queued and not loaded yet, the one being loaded included. */
	public synchronized int getQueuedAssets() {
		return queue.size();
	}

	/** Empties the queue and disposes every loaded asset, whatever its reference count. */
	public void clear() {
		ArrayList<Object> old;
		synchronized (this) {
			queue.clear();
			refCounts.clear();
			old = new ArrayList<Object>(assets.values());
			assets.clear();
		}
		for (int i = 0; i < old.size(); i++) {
			disposeAsset(old.get(i));
		}
	}

	@Override
	public void dispose() {
		clear();
	}

	private static void disposeAsset(Object asset) {
		if (asset instanceof Disposable) {
			((Disposable) asset).dispose();
		}
	}
}
