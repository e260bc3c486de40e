package androidplatform;

import android.content.res.AssetManager;

import gameengine.files.FileHandle;
import gameengine.files.Files;
import gameengine.utils.GmRuntimeException;

import java.io.InputStream;

/**
 * FileHandle that reads Internal files from the APK's assets.
 */
public class AndroidFileHandle extends FileHandle
{
  private final AssetManager assets;

  public AndroidFileHandle(AssetManager assets, String path, Files.FileType type)
  {
    super(path, type);
    this.assets = assets;
  }

  /**
   * Internal files come from the assets; the other types as in FileHandle. The stream supports
   * reset() to its first byte without a mark(), like every stream FileHandle gives.
   */
  @Override
  public InputStream read()
  {
    if (type != Files.FileType.Internal)
      return super.read();
    try
    {
      return markAtStart(assets.open(path));
    }
    catch (Exception e)
    {
      throw new GmRuntimeException("Error reading file: " + path + " (" + type + ")", e);
    }
  }
}
