package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.TemporalAction;

/**
 * Waits the given seconds, then runs the wrapped action.
 */
public class Delay extends TemporalAction {

	static final ActionResetingPool<Delay> pool = new ActionResetingPool<Delay>(4, 100) {
		@Override
		protected Delay newObject() {
			return new Delay();
		}
	};

	protected float taken;
	protected float duration;

	public static Delay $(Action action, float duration) {
		Delay delay = pool.obtain();
		delay.duration = duration;
		delay.action = action;
		return delay;
	}

	@Override
	public void setTarget(Actor actor) {
		action.setTarget(actor);
		this.target = actor;
		taken = 0;
	}

	@Override
	public void act(float delta) {
		taken += delta;
		// The wrapped action gets its first delta once the wait is strictly exceeded; the listener
		// is told when that action is done.
		if (taken > duration) {
			action.act(delta);
			if (action.isDone())
				callActionCompletedListener();
		}
	}

	@Override
	public boolean isDone() {
		return taken > duration && action.isDone();
	}

	/** Restarts the wait and the wrapped action, so a repeating parent can run it again. */
	@Override
	public void reset() {
		super.reset();
		taken = 0;
		if (action != null) {
			action.reset();
		}
	}

	@Override
	public void finish() {
		pool.free(this);
		if (action != null) {
			action.finish();
		}
		action = null;
		super.finish();
	}

	@Override
	public Action copy() {
		return $(action.copy(), duration);
	}

	@Override
	public Actor getTarget() {
		return target;
	}
}
