/*
 * Hands out AndroidFileHandles for every file type; only Internal handles get the AssetManager,
 * and other types read as FileHandle does. The external storage folder is looked up once, at
 * construction.
 */
package androidplatform;

import android.content.res.AssetManager;
import android.os.Environment;

import gameengine.files.FileHandle;
import gameengine.files.Files;

/**
 * Files of an Android application: Internal paths name the APK's assets, External paths lie under
 * the external storage folder.
 */
public class AndroidFiles implements Files
{
  private final AssetManager assets;
  private final String sdcard;

  public AndroidFiles(AssetManager assets)
  {
    this.assets = assets;
    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    // Keeps a trailing slash so a file name can be appended directly, e.g. "/sdcard" becomes
    // "/sdcard/".
    sdcard = path.endsWith("/") ? path : path + "/";
  }

  @Override
  public FileHandle getFileHandle(String path, FileType type)
  {
    // Non-Internal handles get null assets, which AndroidFileHandle never uses because it passes
    // those reads to FileHandle.
    return new AndroidFileHandle(type == FileType.Internal ? assets : null, path, type);
  }

  @Override
  public FileHandle classpath(String path)
  {
    return getFileHandle(path, FileType.Classpath);
  }

  @Override
  public FileHandle internal(String path)
  {
    return getFileHandle(path, FileType.Internal);
  }

  @Override
  public FileHandle external(String path)
  {
    return getFileHandle(path, FileType.External);
  }

  @Override
  public FileHandle absolute(String path)
  {
    return getFileHandle(path, FileType.Absolute);
  }

  @Override
  public String getExternalStoragePath()
  {
    return sdcard;
  }

  @Override
  public boolean isExternalStorageAvailable()
  {
    // A read-only mount counts as unavailable, since only the MEDIA_MOUNTED state passes.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
}
