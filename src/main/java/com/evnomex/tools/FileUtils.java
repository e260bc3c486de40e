package com.evnomex.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the download receivers and the config folder.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * Appends the first len bytes of data to the file at path, creating its folders when missing.
	 * The HTTP download hands its data over one buffer at a time, so each call adds to what
	 * earlier calls wrote.
	 */
	public static void writeBytesToFile(byte[] data, int len, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(data, 0, len);
		} catch (IOException e) {
			Log.e(TAG, "write " + path + " failed: " + e.getMessage());
			throw new RuntimeException("write " + path + " failed", e);
		}
	}

	/**
	 * Deletes the file or folder at path; a folder goes with everything in it.
	 */
	public static void delete(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		file.delete();
	}
}
