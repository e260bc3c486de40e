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
	 * Appends the first len bytes of data to the file at path, creating the file and its folders
	 * when missing. The HTTP download hands its data over one buffer at a time, so each call adds
	 * to what earlier calls wrote.
	 *
	 * @return false when nothing could be written
	 */
	public static boolean writeBytesToFile(byte[] data, int len, String path) {
		if (data == null || path == null || len <= 0)
			return false;
		if (len > data.length)
			len = data.length;

		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write(data, 0, len);
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "write " + path + " failed: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Deletes the file or folder at path; a folder goes with everything in it.
	 *
	 * @return true when nothing is left at path
	 */
	public static boolean delete(String path) {
		if (path == null)
			return false;
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		if (!file.exists())
			return true;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					delete(child);
			}
		}
		return file.delete();
	}
}
