/*
 * Action is the abstract base for behaviour bound to an Actor. The actor sets its target, calls
 * act with each frame's delta, and once isDone is true calls finish, which notifies the optional
 * completion listener.
 */
package gameengine.scenes.scenes2d;

/**
 * 场景动作基类，可继承此类实现具体动作
 */
public abstract class Action {

	/**
	 * 此动作作用的对象
	 */
	public abstract void setTarget(Actor actor);

	/**
	 * 获取此动作作用的对象
	 */
	public abstract Actor getTarget();

	/**
	 * 利用增量时间更新此动作内容
	 * 
	 * @param delta
	 */
	public abstract void act(float delta);

	/**
	 * 重置动作，释放当前监听
	 */
	public void reset() {
		listener = null;
	}

	/**
	 * 获取此动作是否执行完毕
	 * 
	 * @return
	 */
	public abstract boolean isDone();


	/**
	 * Unlike callActionCompletedListener, this keeps the listener set, so calling it twice
	 * notifies twice.
	 */
	public void finish() {
		if (listener != null) {
			listener.completed(this);
		}
	}

	/**
	 * 回调动作完成监听器
	 */
	public void callActionCompletedListener() {
		if (listener != null) {
			listener.completed(this);
		}
		// Cleared after the call, so a repeat call does nothing until a new listener is set.
		listener = null;
	}

	/**
	 * 设置动作完成监听器
	 * 
	 * @param listener
	 */
	public Action setCompletionListener(OnActionCompleted listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 获取动作完成监听器
	 * 
	 * @return
	 */
	public OnActionCompleted getCompletionListener() {
		return listener;
	}

	/**
	 * 复制此动作
	 * 
	 * @return 复制结果
	 */
	public abstract Action copy();

	protected OnActionCompleted listener = null;
}
