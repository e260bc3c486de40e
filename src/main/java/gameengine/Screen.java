package gameengine;

import gameengine.input.InputProcessor;

/**
 * 所有的游戏界面应该实现这个接口
 */
public interface Screen extends InputProcessor{
		
	/**
	 * Game forwards pause and resume only to the current screen, so stacked screens receive
	 * neither call.
	 */
	public abstract void pause();
	
	/**当被再次显示的时调用
	 * */
	public abstract void resume();
	
	
	/**
	 * 使页面界面生效的调用
	 * */
	public abstract void show();
	
	/**
	 * 当界面被隐藏的时候触发
	 * */
	public abstract void hide();
	
	/**
	 * 向堆栈中加入事件.
	 * 
	 * @param event
	 */
	public abstract void pushEvent(int event);

    /**pop一个游戏事件 
     */
	public abstract int  popEvent();
	
	
	/**
	 * Game calls this right after show with the current graphics size, and again on each window
	 * resize.
	 */
	public abstract void resize(int width, int height);
	
	/**isDispose
	 */
	public abstract boolean isDispose();
	
	/**刷新
	 * */
	public abstract void render (float delta);
	
	/**this screen will destroyed
	 * */
	public abstract void dispose();

}
