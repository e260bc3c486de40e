// Stand-in for the game's servers, which can't be had here: its log lines.
package standin;

/** Log lines of the stand-in, on standard error with a common prefix; off with -Dstandin.quiet=true. */
final class Log {
	private static final boolean QUIET = Boolean.getBoolean("standin.quiet");

	private Log() {
	}

	static void info(String msg) {
		if (!QUIET)
			System.err.println("[standin] " + msg);
	}
}
