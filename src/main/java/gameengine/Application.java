package gameengine;

import gameengine.audio.Audio;
import gameengine.files.Files;
import gameengine.graphics.GmGraphics;
import gameengine.graphics.GmTextureFactory;
import gameengine.input.Input;

/**
 * 基础
 */
public interface Application{
	/** Platform enumeration. */
	public enum ApplicationType {
		/**
		 * Values returned by getType for each platform.
		 */
		Android,
		Desktop,
		Applet,
		WebGL
	}

	/**
	 * Interface fields are implicitly public static final. The constants are not declared in
	 * numeric order: LOG_NONE is 0, LOG_INFO is 1 and LOG_ERROR is 2.
	 */
	static final int LOG_NONE = 0;
	static final int LOG_ERROR = 2;
	static final int LOG_INFO = 1;
	
	/** 关闭应用程序
	 */
	abstract public void exit();
	
	public GmGraphics getGraphics();

	public Audio getAudio();
	
	public Input getInput();
	
	public Files getFiles();
	

	/**
	 * Used together with the other getters to fill the static handles in GmEnter.
	 */
	public GmTextureFactory getTextureFactory();
	/**
	 * @return the ApplicationListener associated with this application.
	 */
	public ApplicationListener getAppListener();
	
	public ApplicationType getType();
	
	public int getVersion();
	public long getJavaHeap();

	public long getNativeHeap();
	public Preferences getPreferences (String name);

	public void postRunnable (Runnable runnable);

	/** Sets the current log level.
	 * @param level the log level. */
	public void setLogLevel (int level);


	/** Logs an info message.
	 * @param tag the tag to use
	 * @param message the message to log */
	public void log (String tag, String message);
	/** Logs an info message and an exception.
	 * @param tag the tag to use
	 * @param message the message to log
	 * @param exception the exception to log */
	public void log (String tag, String message, Exception exception);
	/** Logs an error message.
	 * @param tag the tag to use
	 * @param message the message to log */
	public void error (String tag, String message);
	/** Logs an error message and an exception.
	 * @param tag the tag to use
	 * @param message the message to log
	 * @param exception the exception to log */
	public void error (String tag, String message, Exception exception);
	
}
