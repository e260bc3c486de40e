package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;

/**
 * Removes the target from its parent after the given seconds: the actor is marked, and its
 * parent group drops it in the same act pass.
 */
public class Remove extends Action {

	static final ActionResetingPool<Remove> pool = new ActionResetingPool<Remove>(4, 100) {
		@Override
		protected Remove newObject() {
			return new Remove();
		}
	};

	protected Actor target;
	protected float duration;
	protected float taken;
	protected boolean removed;

	public static Remove $(float duration) {
		Remove action = pool.obtain();
		action.target = null;
		action.duration = duration;
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		this.target = actor;
		taken = 0;
		removed = false;
	}

	@Override
	public void act(float delta) {
		taken += delta;
		// Fires once, after the wait is strictly exceeded; the listener is told then.
		if (!removed && taken > duration) {
			target.markToRemove(true);
			removed = true;
			callActionCompletedListener();
		}
	}

	@Override
	public void reset() {
		super.reset();
		taken = 0;
		removed = false;
	}

	@Override
	public boolean isDone() {
		return removed;
	}

	@Override
	public void finish() {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		return $(duration);
	}

	@Override
	public Actor getTarget() {
		return target;
	}
}
