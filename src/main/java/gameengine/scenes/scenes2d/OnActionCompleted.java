/*
 * Callback interface that receives the Action that has completed.
 */
package gameengine.scenes.scenes2d;

public interface OnActionCompleted {

	public void completed(Action action);
	
}
