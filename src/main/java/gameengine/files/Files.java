package gameengine.files;

/**
 * Creates file handles by storage type; getFileHandle is the general form of the four shortcut
 * methods.
 */
public interface Files
{
	/**
	 * Selects how a path is resolved; each shortcut below maps to exactly one value.
	 */
	public enum FileType
	{
		Classpath, Internal, External, Absolute,
	}

	/**
	 * Convenience for {@link #getFileHandle(String, FileType)} with
	 * {@link FileType#Classpath}.
	 */
	FileHandle classpath(String path);

	/**
	 * Convenience for {@link #getFileHandle(String, FileType)} with
	 * {@link FileType#Internal}.
	 */
	FileHandle internal(String path);

	/**
	 * Convenience for {@link #getFileHandle(String, FileType)} with
	 * {@link FileType#External}.
	 */
	FileHandle external(String path);

	/**
	 * Convenience for {@link #getFileHandle(String, FileType)} with
	 * {@link FileType#Absolute}.
	 */
	FileHandle absolute(String path);

	/** Returns a {@link FileHandle} for the specified file. */
	FileHandle getFileHandle(String path, FileType type);

	/** Returns true if the external storage is ready for file IO. */
	boolean isExternalStorageAvailable();

	/** Returns the external storage path directory. */
	String getExternalStoragePath();
}
