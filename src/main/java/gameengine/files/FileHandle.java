package gameengine.files;

import gameengine.GmEnter;
import gameengine.utils.GmRuntimeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A file named by a path and a {@link Files.FileType}. Classpath paths are read through the class
 * loader, Absolute paths as given and External paths under the external storage folder. Internal
 * files (the application's assets) need the platform's subclass.
 */
public class FileHandle
{
	/** Largest number of bytes that can be read before reset() on a stream from read(). */
	static final int MARK_LIMIT = 8192;

	protected final String path;
	protected final Files.FileType type;

	public FileHandle(String path, Files.FileType type)
	{
		this.path = path.replace('\\', '/');
		this.type = type;
	}

	public String path()
	{
		return path;
	}

	public Files.FileType type()
	{
		return type;
	}

	/** The file on disk: the path itself, or for External the path under the external storage folder. */
	public File file()
	{
		if (type == Files.FileType.External)
			return new File(GmEnter.files.getExternalStoragePath(), path);
		return new File(path);
	}

	/**
	 * Opens the file for reading. The stream starts marked at its first byte, so reset() without a
	 * mark() returns there (as an Android asset stream does), as long as fewer than 8192 bytes
	 * have been read.
	 *
	 * @throws GmRuntimeException when the file cannot be opened
	 */
	public InputStream read()
	{
		InputStream in;
		if (type == Files.FileType.Classpath)
		{
			in = FileHandle.class.getResourceAsStream("/" + path);
			if (in == null)
				throw new GmRuntimeException("File not found: " + path + " (" + type + ")");
		}
		else if (type == Files.FileType.Internal)
		{
			throw new GmRuntimeException("Internal files need the platform's FileHandle: " + path);
		}
		else
		{
			try
			{
				in = new FileInputStream(file());
			}
			catch (Exception e)
			{
				throw new GmRuntimeException("Error reading file: " + path + " (" + type + ")", e);
			}
		}
		return markAtStart(in);
	}

	/** Wraps the stream so that it supports mark/reset and marks its first byte. */
	protected static InputStream markAtStart(InputStream in)
	{
		BufferedInputStream buffered = new BufferedInputStream(in, MARK_LIMIT);
		buffered.mark(MARK_LIMIT);
		return buffered;
	}

	public String toString()
	{
		return path;
	}
}
