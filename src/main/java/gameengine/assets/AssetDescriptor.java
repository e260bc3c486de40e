/*
 * Describes one asset to load: its file name, path, expected class, numeric id and optional loader
 * parameters, all fixed at construction. toString joins name, path and the class's simple name,
 * for example "bg.png, img, GmTexture".
 */
package gameengine.assets;

public class AssetDescriptor<T> {
	
	public final String fileName;
	public final Class<T> type;
	public final String filePath;
	public final AssetLoaderParameters params;
	public final int assetId;
	
	public AssetDescriptor (String fileName, String filePath, Class<T> assetType, int assetId) {
		// Delegates with null parameters; the longer constructor takes assetId before the type.
		this(fileName, filePath, assetId, assetType, null);
	}
	
	/**
	 * 
	 * @param fileName 资源的名字
	 * @param filePath
	 * @param assetId
	 * @param assetType 资源类型
	 * @param params
	 */
	public AssetDescriptor (String fileName, String filePath, int assetId, Class<T> assetType, AssetLoaderParameters<T> params) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.type = assetType;
		this.params = params;
		this.assetId = assetId;
	}
	
	public String toString () {
		StringBuffer buffer = new StringBuffer();
		buffer.append(fileName);
		buffer.append(", ");
		buffer.append(filePath);
		buffer.append(", ");
		buffer.append(type.getSimpleName());
		return buffer.toString();
	}
	
}
