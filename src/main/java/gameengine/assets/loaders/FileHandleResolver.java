/*
 * Maps an asset file name to the FileHandle used to read it.
 */
package gameengine.assets.loaders;

import gameengine.files.FileHandle;

public interface FileHandleResolver {
	
	/** @return 返回文件名对应的{@link FileHandle} */
	public FileHandle resolve (String fileName);

}
