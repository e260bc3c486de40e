/*
 * Abstract Action base that holds a wrapped action and a target actor, and exposes the wrapped
 * action.
 */
package gameengine.scenes.scenes2d;

public abstract class TemporalAction extends Action {
	protected Action action;
	protected Actor target;

	public Action getAction() {
		return action;
	}
}
