package gameengine.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers for time text and local files.
 */
public class GmTools {

	/**
	 * Formats a count of seconds as hours, minutes and seconds, "HH:mm:ss", each at least two
	 * digits: 474 gives "00:07:54" and 90061 gives "25:01:01". Zero or less gives "00:00:00".
	 */
	public static String formatTime(long seconds) {
		if (seconds < 0) seconds = 0;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
	}

	/** Formats a time in milliseconds since 1970 with a SimpleDateFormat pattern, in local time. */
	public static String date2String(long millis, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(new Date(millis));
	}

	/** True when a file or folder exists at the path; false for null or an empty path. */
	public static boolean fileExist(String path) {
		if (path == null || path.length() == 0) return false;
		return new File(path).exists();
	}

	/**
	 * Makes sure a file exists at the path, creating missing parent folders and an empty file.
	 * Returns true when the file exists afterwards.
	 */
	public static boolean createFile(String path) {
		if (path == null || path.length() == 0) return false;
		File file = new File(path);
		if (file.exists()) return true;
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) parent.mkdirs();
		try {
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			return false;
		}
	}
}
