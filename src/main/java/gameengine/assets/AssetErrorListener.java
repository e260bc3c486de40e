package gameengine.assets;

/**
 * Receives load failures with the asset's file name and type. throwable carries the cause.
 */
public interface AssetErrorListener {
	/** 当资源发生错误时触发该函数
	 *
	 * @param fileName 资源文件名字.
	 * @param type 资源类型
	 * @param throwable the {@link Throwable} giving details about the error. */
	public void error (String fileName, Class type, Throwable throwable);
}
