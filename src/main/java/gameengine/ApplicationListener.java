package gameengine;

/**
 * 应用程序监听器
 */
public interface ApplicationListener {

	/** 应用程序启动时被调用一次,在这里初始化游戏对象
	 */
	abstract public void create ();

	/** 应用程序窗口尺寸变化时调用 */
	abstract public void resize (int width, int height);

	/** 呈现一帧时调用
	 */
	abstract public void render ();

	/** 当应用程序被暂停时调用，相反的回调是 {@link #resume()}. */
	abstract public void pause ();

	/** Called when the Application is resumed from a paused state. */
	abstract public void resume ();

	/**
	 * Called when the Application is destroyed. */
	public void dispose ();
}
