package com.evnomex.tools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the downloaded config package (gmres.zip) into the game's folder.
 */
public class ZipUtils {

	private static final String TAG = "ZipUtils";

	/**
	 * Unpacks every entry of the zip file at zipPath under the folder destDir, keeping the
	 * entries' relative paths. The folder is created when missing and files already there are
	 * overwritten. Returns false when the package cannot be read or written out in full.
	 */
	public static boolean unZip(String zipPath, String destDir) {
		File dest = new File(destDir);
		dest.mkdirs();
		byte[] buffer = new byte[8192];
		try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				if (!target.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator))
					continue;
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					int len;
					while ((len = zin.read(buffer)) != -1)
						out.write(buffer, 0, len);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipPath + " failed: " + e.getMessage());
			return false;
		}
		return true;
	}
}
