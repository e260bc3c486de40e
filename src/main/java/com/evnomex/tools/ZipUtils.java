package com.evnomex.tools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the downloaded config package (gmres.zip) into the game's folder.
 */
public class ZipUtils {

	private static final String TAG = "ZipUtils";
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Unpacks every entry of the zip file at zipPath under the folder destDir, keeping the
	 * entries' relative paths. The folder is created when missing and files already there are
	 * overwritten. An entry whose path would lead outside destDir is skipped.
	 *
	 * @return false when the archive could not be read or a file could not be written
	 */
	public static boolean unZip(String zipPath, String destDir) {
		if (zipPath == null || destDir == null)
			return false;
		File zipFile = new File(zipPath);
		if (!zipFile.isFile()) {
			Log.e(TAG, "no zip file " + zipPath);
			return false;
		}

		File dest = new File(destDir);
		if (!dest.exists())
			dest.mkdirs();

		String destCanonical;
		try {
			destCanonical = dest.getCanonicalPath() + File.separator;
		} catch (IOException e) {
			Log.e(TAG, "bad folder " + destDir + ": " + e.getMessage());
			return false;
		}

		boolean result = true;
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			byte[] buffer = new byte[BUFFER_SIZE];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				String targetCanonical = target.getCanonicalPath();
				if (!(targetCanonical + File.separator).startsWith(destCanonical)) {
					Log.e(TAG, "entry outside the folder skipped: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				if (!writeEntry(zin, target, buffer))
					result = false;
			}
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipPath + " failed: " + e.getMessage());
			result = false;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	private static boolean writeEntry(InputStream in, File target, byte[] buffer) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "write " + target.getPath() + " failed: " + e.getMessage());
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
}
