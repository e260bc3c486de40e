/*
 * Maps an asset file name to an External file handle by passing it to the shared GmEnter.files.
 */
package gameengine.assets.loaders.resolvers;

import gameengine.GmEnter;
import gameengine.assets.loaders.FileHandleResolver;
import gameengine.files.FileHandle;

public class ExternalFileHandleResolver implements FileHandleResolver
{
	@Override
	public FileHandle resolve(String fileName)
	{
		return GmEnter.files.external(fileName);
	}
}
